/*
 * Holds process-wide settings as static fields, filled once when the class loads. The static block
 * picks OS-dependent defaults and locates implus.cfg under IMPLUS_HOME, then HOME, then a fixed
 * default. It then calls loadPreferences, which parses key=value lines into options and copies
 * known keys over the fields. The getCustomOption methods read options afterwards.
 */
package org.mitre.implus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Contains all global options 
 */
public class GlobalConfig {
	
	
    // What file do we read preferences from?
    public static String DEFAULT_PREFERENCES_FILE = "c:\\implus.cfg";
    
    // Where do we store temporary files?
    public static String TMP_DIR="c:";
    
    // Where is the dot binary
    public static String GRAPHVIZ_DOT = "/usr/bin/dot";
    
    // Do we have a custom connect string
    
    public static final String MYSQL_CONNECT_STRING = "jdbc:mysql://dbhost.example:3306/implus";
    /**
     * Stays null unless the preferences file sets connect_string; a non-null value makes DB take
     * all its connection settings from the CONFIG_ fields.
     */
    public static String CONFIG_CONNECT_STRING = null;
    
    public static final String DEFAULT_USERNAME = "implus";
    public static String CONFIG_USERNAME = null;
    
    public static final String DEFAULT_PASSWORD = "CHANGE_ME";
    public static String CONFIG_PASSWORD = null;
    
    public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";
    public static String CONFIG_DRIVER = MYSQL_DRIVER;
    
    // Are we running in DEBUG mode?
    public static boolean DEBUG = true;
    
    // where are csv files exported to
    public static String CSV_DIR = ".";
    
    // Save to the DB
    public static boolean SAVE_TO_DB = true; 
    
    // Save to a file
    public static boolean SAVE_TO_CSV = false;
    
    // Any other options
    public static Hashtable<String, String> options = new Hashtable<String, String>();
    
    static {
    	
    	
    	// Set OS sensitive default values
    	String os = System.getProperty("os.name");
    	// A missing os.name falls back to the Windows-style defaults above.
    	if(os==null)
    		os = "windows";
    	
    	os = os.toLowerCase();
    	if(os.contains("nix")){
    		GRAPHVIZ_DOT = "/usr/bin/dot";
    		TMP_DIR = "/tmp";
    	}
    	
    	// Catches systems whose os.name lacks "nix" but which use slash paths.
    	if("/".equals(File.separator)){
    		TMP_DIR="/tmp";
    		
    	}
    	
    	
    	// check if we have ENV variables telling us where to go
    	
    	// IMPLUS_HOME takes precedence
    	String implusHome = System.getenv("IMPLUS_HOME");
    	if(implusHome!=null){
    		DEFAULT_PREFERENCES_FILE = implusHome+File.separator+"implus.cfg";
    		System.out.println("GlobalConfig: Setting preferences file to implus.cfg in "+implusHome);
    	}else{
    		String home = System.getenv("HOME");
    		if(home != null){
    			DEFAULT_PREFERENCES_FILE = home+File.separator+"implus.cfg";
    			System.out.println("GlobalConfig: Setting preferences file to implus.cfg in "+home);

    		}
    	}
    	// Load the preference file
        try {
			// Runs after options is initialized, since static initializers execute in textual
			// order; a missing or unreadable file only prints an error and leaves the defaults.
			loadPreferences(new File(DEFAULT_PREFERENCES_FILE));
		} catch (Exception e) {
			System.err.println("IMPLUS failed to load preferences file: "+e.getMessage());
		}
    	
    }
    public static boolean debug() {
        return DEBUG;
    }
    
    public static boolean getCustomOptionAsBoolean(String optionName) throws PLUSException {
        String val =  getCustomOption(optionName);
        if (val == null)
            throw new PLUSException("No such option "+optionName);
        val = val.toLowerCase().trim();
        // Only no, false and 0 (any case, trimmed) mean false; any other text, such as off, means
        // true. A missing option throws.
        if (val.equals("no") || val.equals("false") || val.equals("0"))
            return false;
        return true;
    }

    public static String[] getCustomOptionAsList(String optionName) {
        String val = getCustomOption(optionName);
        
        if (val == null || "".equals(val))
            return new String[0];
        
        // Splits on commas or semicolons with surrounding spaces: "a , b;c" gives a, b and c.
        return val.split(" *[;,] *");
    }
    public static String getCustomOption(String optionName) {
        if (optionName == null )
            return null;
        // Keys are stored lowercased and trimmed, so lookups are case-insensitive.
        String on = optionName.toLowerCase().trim();
        return options.get(on);
    }
    
    
    /**
     * Loads the preferences file into options.
     * 
     * @param file
     */
    public static void loadPreferences(File file) throws Exception{
    	BufferedReader r = new BufferedReader(new FileReader(file));
    	String line = null;
    	while( (line=r.readLine())!=null){
    		// strip comments starting with '#'
    		line = line.trim().replaceAll("\\#.*", "");
    		if("".equals(line))
    			continue;
    		
    		StringTokenizer tok = new StringTokenizer(line, "=");
    		// Lines need exactly one key and one value: "key=" yields one token and "k=a=b" three,
    		// and both are skipped.
    		if(tok.countTokens()!=2)
    			continue;
    		String key = tok.nextToken().toLowerCase().trim();
    		// Only the key is trimmed; the line was trimmed at its ends, so "username = x" stores
    		// the value " x" with a leading space.
    		String val = tok.nextToken();
    		options.put(key, val);
    		
    		
    	}
    	r.close();
    	
    	if(GlobalConfig.getCustomOption("connect_string")!=null)
    		CONFIG_CONNECT_STRING = GlobalConfig.getCustomOption("connect_string");
    	
    	if(GlobalConfig.getCustomOption("username")!=null)
    		CONFIG_USERNAME = GlobalConfig.getCustomOption("username");
    	
    	if(GlobalConfig.getCustomOption("password")!=null)
    		CONFIG_PASSWORD = GlobalConfig.getCustomOption("password");
    	
    	if(GlobalConfig.getCustomOption("driver")!=null)
    		CONFIG_DRIVER = GlobalConfig.getCustomOption("driver");
    	
    	
    	// get dot and watch for null
    	if(getCustomOption("dot")!=null)
    		GRAPHVIZ_DOT = getCustomOption("dot");
    	
    	// CSV dir
    	if(getCustomOption("csv_dir")!=null)
    		CSV_DIR = getCustomOption("csv_dir");
    	
    	// Debug?
    	try{
    		// An absent debug option throws and is swallowed, so DEBUG keeps its earlier value;
    		// the same holds for the two save flags below.
    		DEBUG = getCustomOptionAsBoolean("debug");
    	}catch(Exception e){}
    	
    	// Save to CSV?
    	try{
    		SAVE_TO_CSV = getCustomOptionAsBoolean("save_to_csv");
    	}catch(Exception e){}
    
    	try{
    		SAVE_TO_DB = getCustomOptionAsBoolean("save_to_db");
    	} catch (Exception e){}
    
    }
    
   
}
