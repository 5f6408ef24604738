package org.mitre.implus.pass;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSActivity;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSWorkflow;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns PASS provenance XML into PLUS nodes, edges, activities and one workflow
 * per file. Parse state lives in fields, so an instance handles one file at a time.
 */
public class SAXParserPASS extends DefaultHandler {

	private static final String PASS_XML_ROOT = "pass:pass-data";
	private static final String PASS_XML_NODE = "pass:provenance";
	private static final String PASS_XML_ID = "pnode";
	private static final String PASS_XML_VERSION ="version";
	private static final String PASS_XML_RECORD = "pass:record";
	private static final String PASS_XML_KEY = "pass:record-type";
	private static final String PASS_XML_VALUE = "pass:data";
	private static final String PASS_XML_EDGE = "pass:xref";

	// Record keys and node types.
	private static final String PASS_KEY_NAME = "NAME";
	private static final String PASS_KEY_TYPE = "TYPE";
	private static final String PASS_TYPE_FILE = "FILE";
	private static final String PASS_TYPE_PROC = "PROC";
	
	// Edge types
	private static final String PASS_TYPE_INPUT = "INPUT";
	
	// Annotation types
	private static final String PASS_TYPE_ARGV = "ARGV";
	private static final String PASS_TYPE_ENV = "ENV";	
	

	private final String schemaLang = "http://www.w3.org/2001/XMLSchema";
	private final String schemaLoc = "http://www.eecs.harvard.edu/syrah/pass/2.0/pass.xsd";
	private final String schemaPath = "workloads//PASS//pass.xsd";
	protected static final String WORKFLOW_NAME_PREFIX = "PASS_Import_";
	
	/**
	 * Set when a parse starts and reset to null when it ends; every node and edge created
	 * meanwhile is tagged with it.
	 */
	protected String workflowId;

	// Resulting PASS node that we're currently collecting data for
	private PASSNode currentNode = null;
	private PASSNode otherNode = null;
	private String recordKey = null;
	/**
	 * Text of the element being read, trimmed when it ends; cleared when an element starts and by
	 * parseValueEnd.
	 */
	private String dataString = null;
	
	// One PLUS activity per input file pnode.
	private TreeMap<String, PLUSActivity> activityMap = new TreeMap<String, PLUSActivity>();
	
	protected Locator locator;  // Used for logging XML file problems
	
	private static Logger log = Logger.getLogger(SAXParserPASS.class.getName());
	private static Level logLevel = Level.INFO;
	private static FileHandler logFileHandler;
	private static String logFileName = "PASSImport.log";

	public SAXParserPASS() {
		initLogging();
	}
	
	// Initialize logging.  Our own log goes to logFileName in the
	// current working directory.
	private void initLogging() {
		
		// Get the top-level (global) logger and set it to only display warnings
		// or more severe messages via it's handlers.  
		Handler[] loggingHandlers  = Logger.getLogger("").getHandlers();
		// These are the root logger's handlers, so this quiets INFO output from every logger in
		// the process that propagates to root.
		for(Handler logh : loggingHandlers){
			logh.setLevel(Level.WARNING);
		}
		
		// Get rid of any existing handlers on our logger.
		// Then configure it to our preferred log level.
		for (Handler logh : log.getHandlers()) {
			log.removeHandler(logh);
			logh.close();
		}
		
		if (logFileName != null) {
			try {
				// Each construction opens a new handler on this file in the working directory and
				// replaces the one held in the static field.
				logFileHandler = new FileHandler(logFileName);
				logFileHandler.setFormatter(new SimpleFormatter());
				log.addHandler(logFileHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		log.setLevel(logLevel);
	}
	
	
	/**
	 * @param filename
	 * @return name to use for a PLUS workflow
	 */
	private String getWorkflowName(String filename) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
		String currentDate = dateFormat.format(new Date());
		// Format is PASS_Import_ then yyMMdd_HHmmss, an underscore, then the file name, so imports
		// of the same file get different names.
		return WORKFLOW_NAME_PREFIX + currentDate + "_" + filename;
	}

	/** Parsing is done--resolve references and write activities.
	 * 
	 */
	private boolean postParse() {
		
		// Resolve forward references to parent nodes
		resolveForwardReferences();

		// Write out any Activities that we found
		try {
			// Write failures are printed and returned as false; the caller still goes on to write the
			// workflow.
			writeActivities();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (PLUSException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Handles forward references to nodes by creating and storing
	 * a node for each unresolved reference.
	 * 
	 * Note this must be run after all nodes have been parsed, not
	 * as a part of parsing a node and it's edges.
	 */
	private void resolveForwardReferences() {
		
		/* Copy forwardReferences into set we can iterate over */
		// FIXME: work out if we can avoid these memory hits
		TreeSet<String> forwardRefs = new TreeSet<String>(PASSNode.getForwardReferences());
		
		if (forwardRefs.isEmpty()) {
			System.out.println("No unresolved forward references.");
			return;
		}
		
		System.out.println(forwardRefs.size() + " unresolved forward references");
		// Every reference still unresolved after the parse gets a bare node from its pnode and
		// version. The count printed afterwards shows how many remain.
		for (String ref : forwardRefs) {
			// Create and store a PASSNode using the pnode and version
			// of the unresolved reference
			String pnode = PASSNode.getPnode(ref);
			Long version = PASSNode.getVersion(ref);
			PASSNode node = new PASSNode(pnode, version, workflowId);
			node.store();
		}		
		
		System.out.println(PASSNode.getForwardReferences().size() + " unresolved references" + " after trying to resolve them.");
	}
	
	
	/** Write PLUS activities to the database--one for each input file pnode.
	 */
	private void writeActivities() throws SQLException, PLUSException {
		
		System.out.println("Writing " + activityMap.size() + " activities");
		
		// activityMap might have duplicate values. Reduce to a set.
		TreeSet<PLUSActivity> uniqueActivities = new TreeSet<PLUSActivity>(activityMap.values());
		// The TreeSet has no comparator, so PLUSActivity must be comparable; equal activities are
		// written once.
		for (PLUSActivity activity : uniqueActivities) {
			activity.writeToDB();
		}
		System.out.println("Wrote " + uniqueActivities.size() + " activities.");
		// The next file parsed by this instance starts with none.
		activityMap.clear();
	}
	
	public Schema getSchema(File schemaFile) {
		SchemaFactory jaxp = SchemaFactory.newInstance(schemaLang);
		try {
			Schema retSchema = jaxp.newSchema(schemaFile); 
			return retSchema;
		} catch (SAXException e) {
			System.err.println("Parsing failed for schema: " + schemaFile.toString());
			e.printStackTrace();
			// A bad schema ends the whole process rather than returning.
			System.exit(1);
		}
		return null;		
	}

	public Schema getSchema(URL schemaURL) {
		SchemaFactory jaxp = SchemaFactory.newInstance(schemaLang);
		try {
			Schema retSchema = jaxp.newSchema(schemaURL); 
			return retSchema;
		} catch (SAXException e) {
			System.err.println("Parsing failed for schema: " + schemaURL.toString());
			e.printStackTrace();
			System.exit(1);
		}
		return null;		
	}

	/**
	 * Validates the file against the PASS XML schema, feeding the
	 * parse events to this handler, and writes the resulting workflow.
	 * @param file
	 * @return false if validation or a write failed
	 * @throws IOException
	 */
	public boolean validateFile(File file) throws IOException {
		assert(file != null);
		assert(file.exists());
		
		// Relative path, so it resolves against the working directory.
		Schema schema = getSchema(new File(schemaPath));
		Validator validator = schema.newValidator();
		// Validated parse events are delivered to this handler's callbacks.
		SAXResult sax = new SAXResult(this);
		FileReader reader = new FileReader(file);
		InputSource input = new InputSource(reader);
		SAXSource source;
		try {
			// Do not resolve external entities from the input file
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			source = new SAXSource(xmlReader, input);
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			return false;
		}

		// Create the workflow for this import.
		String workflowName = getWorkflowName(file.getName()); 
		PLUSWorkflow workflow = new PLUSWorkflow();
		workflow.setName(workflowName);
		workflow.setWhenStart(new java.util.Date().toString());
		// Must be set before validation starts, because node and edge handlers read it during the
		// parse.
		workflowId = workflow.getId();
		// Activities of an earlier file that stopped before writing them are not this file's.
		activityMap.clear();
		
		try { 
			// On a validation failure this returns false before postParse, and the workflow is not
			// written.
			validator.validate(source, sax);
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		}
		
		// Runs only after the whole document, since forward references are known only then.
		boolean ret = postParse();

		// Write out workflow info.
		workflow.setWhenEnd(new Date().toString());
		try {
			workflow.writeToDB();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			ret = false;
		} catch (PLUSException PLUSe) {
			PLUSe.printStackTrace();
			ret = false;
		}
		
		workflowId = null;
		return ret;
	}

	public boolean parseFile(File file) {
		return parseFile(file, getWorkflowName(file.getName()));
	}
	
	public boolean parseFile(File file, String workflowName) {
		boolean ret = true;
		assert(file != null);
		assert(file.exists());
		assert(file.canRead());
		assert(file.isFile());
		assert(workflowName != null);
		
		PLUSWorkflow workflow = new PLUSWorkflow();
		workflow.setName(workflowName);
		workflow.setWhenStart(new Date().toString());
		workflowId = workflow.getId();
		activityMap.clear();
				
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// DTD validation errors go to error(), which DefaultHandler leaves empty, so only fatal
		// errors stop the parse.
		spf.setValidating(true);
		try {
			// Do not resolve external entities from the input file
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(file, this);
		} catch (SAXException se) {
			se.printStackTrace();
			ret = false;
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
			ret = false;
		} catch (IOException io) {
			io.printStackTrace();
			ret = false;
		}

		// Runs even after a failed parse, so whatever was parsed before the error still gets
		// references resolved and activities written.
		if (!postParse())
			ret = false;
		
		/* Create PLUS workflow */
		workflow.setWhenEnd(new Date().toString());		
		try {
			workflow.writeToDB();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			ret=false;
		} catch (PLUSException PLUSe) {
			PLUSe.printStackTrace();
			ret=false;
		}
		workflowId = null;
		return ret;
	}
	
	public void setDocumentLocator(Locator locator) {  
		this.locator = locator;
	}

	/* Invoked by parser at start of an element */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		dataString = null;
		
        // Root, node, record and record-type names match ignoring case; xref and data names must
        // match exactly.
        if (qName.equalsIgnoreCase(PASS_XML_ROOT)) {
			;
		} else if (qName.equalsIgnoreCase(PASS_XML_NODE)) {
			parseNodeStart(attributes);
		} else if (qName.equalsIgnoreCase(PASS_XML_RECORD)) {
			;
		} else if (qName.equalsIgnoreCase(PASS_XML_KEY)) {
			;
		} else if (qName.equals(PASS_XML_EDGE)) {
			parseEdgeStart(attributes);
		} else if (qName.equals(PASS_XML_VALUE)) {
			;
		} 
	}
	
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may deliver one element's text in several chunks. They are joined here and
        // trimmed when the element ends.
        String tmpString = new String(ch, start, length);
        dataString = (dataString == null) ? tmpString : dataString + tmpString;
    } 
    
    // Invoked by parser at end of an element
    public void endElement(String uri, String localName, String qName) throws SAXException {
		if (dataString != null)
			dataString = dataString.trim();
		if (qName.equalsIgnoreCase(PASS_XML_ROOT)) {
			; 
		} else if (qName.equalsIgnoreCase(PASS_XML_NODE)) {
			parseNodeEnd();
		} else if (qName.equalsIgnoreCase(PASS_XML_RECORD)) {
			;
		} else if (qName.equalsIgnoreCase(PASS_XML_KEY)) {
			// The record-type text becomes the key for the data or xref elements that follow it.
			recordKey = dataString;
		} else if (qName.equals(PASS_XML_EDGE)) {
			parseEdgeEnd();
		} else if (qName.equals(PASS_XML_VALUE)) {
			parseValueEnd();
		} 
    }
    
    /* Start a node: create the PASSNode and, for versions past 1,
     * write an edge from the prior version.  Nodes may refer to
     * nodes we haven't seen yet; those forward references are
     * resolved after the whole file has been parsed.
     */
    protected void parseNodeStart(Attributes attributes) throws SAXException {
		String pnode = getPnode(attributes);
		// A missing version attribute makes parseLong throw NumberFormatException.
		Long version = getVersion(attributes);
    	currentNode = new PASSNode(pnode, version, workflowId);
    	System.out.println("parseNodeStart: creating " + currentNode.getCanonicalName());
    	
    	// Create previous version if necessary, do not try to go make older versions!
    	if (version.longValue() == 0) { return; }
    	if (version == 1) { return; }
    	
    	PASSNode priorVersion = new PASSNode(pnode, version, workflowId, true);
    	// No edge when the looked-up prior node reports version 0.
    	if (priorVersion.getVersion().longValue() == 0) { return; }
    	
    	String edgeType;
    	// An active node links its versions with "triggered"; any other node uses "Version".
    	if (currentNode.getActiveOrPassive() == PASSNode.ActiveOrPassive.ACTIVE) {
    		edgeType = "triggered";
    	} else {
    		edgeType = "Version";
    	}

    	// The edge runs from the prior version to the new one.
    	PLUSEdge edge = new PLUSEdge(priorVersion.getId(), currentNode.getId(), workflowId, edgeType);
		try {
			edge.writeToDB();
		} catch (SQLException sqle) {
			throw new SAXException(sqle);
		} catch (PLUSException PLUSe) {
			throw new SAXException(PLUSe);
		}

    }
    
    protected void parseEdgeStart(Attributes attributes) {
		String pnode = getPnode(attributes);
		Long version = getVersion(attributes);
    	String canonicalName = PASSNode.getCanonicalName(pnode, version);
    	
    	// Create from end of edge, note we may NOT get the from Passive/Active immediately
    	otherNode = new PASSNode(pnode, version, workflowId, false);
    	// The node must carry the canonical name of the referenced pnode/version
    	assert(otherNode.getCanonicalName().equals(canonicalName));    	
    }

    protected void parseNodeEnd() {
		/* Store node in database */
		currentNode.store();
		log.info(currentNode.getCanonicalName() + " " + currentNode.getId() +
				" stored.");
		currentNode = null;    	
    }

    protected void parseEdgeEnd() throws SAXException {
    	// recordKey is the most recent record-type and must have been seen before this xref.
    	String edgeType = getPLUSEdgeType(otherNode, currentNode, recordKey);
    	
    	/* An active node reading input gets the PLUS activity of that input's pnode */
		if (currentNode.isActive() && recordKey.equals(PASS_TYPE_INPUT)) {
			String fileCanonicalName = otherNode.getCanonicalName();
			String filePnode = otherNode.getPnode();
			TreeSet<String> forwardRefs = new TreeSet<String>(PASSNode.getForwardReferences());
			
			// If other file is v0, use its v1 version
			if (otherNode.getVersion().equals(0L)) {
				// A version 0 file is checked against the forward references under its version 1
				// name.
				fileCanonicalName = PASSNode.getCanonicalName(otherNode.getPnode(), 1L);
			}
			
			// Checked only when assertions are enabled.
			assert((forwardRefs.contains(fileCanonicalName) || otherNode.isPassive())) : 
				otherNode.getCanonicalName() + " " + otherNode.getName() + " is not Passive";
			PLUSActivity activity = activityMap.get(filePnode);
			if (activity == null) {
				activity = new PLUSActivity(currentNode.getName());
				activityMap.put(filePnode, activity);
			}
			currentNode.setActivityId(activity.getId());
		}
		
		// The edge runs from the referenced node to the node being parsed.
		PLUSEdge edge = new PLUSEdge(otherNode.getId(), currentNode.getId(), workflowId, edgeType);
		try {
			edge.writeToDB();
		} catch (SQLException sqle) {
			throw new SAXException(sqle);
		} catch (PLUSException PLUSe) {
			throw new SAXException(PLUSe);
		}

		String fromNode = otherNode.getCanonicalName() + " " + otherNode.getId() + " " + otherNode.getName();
		String toNode = currentNode.getCanonicalName() + " " + currentNode.getId() + " " + currentNode.getName();
		log.info("Edge " + fromNode + "->" + toNode);
    }
    
    protected void parseValueEnd() {
		assert(currentNode != null);
    	
		// A record-type must precede each data element, or recordKey is null here.
		if (recordKey.equals(PASS_KEY_NAME)) {
			currentNode.setName(dataString);
		} else if (recordKey.equals(PASS_KEY_TYPE)) {
			if (dataString.equals(PASS_TYPE_FILE)) {
				// TYPE values other than FILE and PROC leave the node's active/passive state
				// unchanged.
				currentNode.makePassive();
			} else if (dataString.equals(PASS_TYPE_PROC)) {
				currentNode.makeActive();
			}
		} else if (recordKey.equalsIgnoreCase(PASS_TYPE_ARGV)) {
			parseArguments(dataString);
		} else if (recordKey.equalsIgnoreCase(PASS_TYPE_ENV)) {
			parseEnvironment(dataString);
		} else {
			currentNode.annotate(recordKey, dataString);
		}
		
		log.fine("    " + currentNode.getName() + " " + recordKey + " : " + dataString);
		// Cleared so text does not carry over into the next record.
		dataString = null;    	
    }
    
    protected void parseArguments(String argStr) {
    	assert(argStr != null);
    	// Example: "ls  -l" gives arg0="ls", arg1="", arg2="-l", because repeated spaces produce
    	// empty items. Trailing empties are dropped.
    	String[] args = argStr.split(" "); // Space separated
    	int argnum = 0;
    	for (String arg :  args) {
    		currentNode.annotate("arg" + argnum, arg);
    		argnum++;
    	}
    }
    
	// The environment is space separated KEY=value pairs; a value runs
	// up to the next " KEY=" or the end of the string.
	protected void parseEnvironment(String env) {
		final String keyPattern = "[A-Z_]+";
		final String valuePattern = ".*?";
		
		// Example: "PATH=/bin:/usr/bin HOME=/home/u x" gives PATH="/bin:/usr/bin" and
		// HOME="/home/u x". Keys are only uppercase letters and underscores, so "x1=y" does not
		// start a new pair.
		Pattern envPattern = Pattern.compile("(" + keyPattern + ")=(" + valuePattern + ")(?= " + keyPattern + "=|$)");
		Matcher envMatcher = envPattern.matcher(env);
		while (envMatcher.find()) {
			String key = envMatcher.group(1);
			String value = envMatcher.group(2);
			currentNode.annotate(key, value);
		}
	}
	
	/**
	 * Looks at both nodes and returns the PLUS edge type appropriate for
	 * them.
	 * 
	 * For INPUT edges
	 * Active -> Passive = generated
	 * Passive -> Active = input to
	 * Active -> Active = triggered
	 * otherwise Unknown
	 * 
	 * For other edges you just pass through the edgeString
	 *
	 * @param from
	 * @param to
	 * @param edgeString
	 * @return the edge type
	 */
	protected String getPLUSEdgeType(PASSNode from, PASSNode to, String edgeString) {
		assert(from != null);
		assert(to != null);
		assert(edgeString != null);
		// Passive to passive is rejected only when assertions are on; otherwise it falls to
		// INVALID.
		assert(!(from.isPassive() && to.isPassive()));
		
		EdgeOperation op;
		if (from.isActive() && to.isPassive()) {
			op = EdgeOperation.WRITE;
		} else if (from.isPassive() && to.isActive()) {
			op = EdgeOperation.READ;
		} else if (from.isActive() && to.isActive()) {
			op = EdgeOperation.EXEC;
		} else {  // FIXME: log something
			op = EdgeOperation.INVALID;
		}
	
		// Replace PASS INPUT edge with specific type
		if (edgeString.equalsIgnoreCase(PASS_TYPE_INPUT)) {
			switch (op) {
			case WRITE:
				return "generated";
			case READ:
				return "input to";
			case EXEC:
				return "triggered";
			case INVALID:
			default:
				return "Unknown";
			}
		} else {
			return edgeString;
		}
	}
	

	protected static String getPnode(Attributes attributes) {
		// Null when the attribute is absent.
		return attributes.getValue(PASS_XML_ID);
	}
	
	protected static Long getVersion(Attributes attributes) {
		String versionStr = attributes.getValue(PASS_XML_VERSION);
		return Long.parseLong(versionStr);
	}

	
	protected String getLocation() {
		String location = "";
        
		if (locator != null) {
			location = locator.getSystemId();
			// Gives a prefix such as "file:/in.xml line 12, column 5: ", or "" when there is no
			// locator.
			location = location + " line " + locator.getLineNumber();
			location = location + ", column " + locator.getColumnNumber();	
			location = location + ": ";
		}
		
		return location;
	}
	
	/**
	 * Data direction of an edge, derived from the active/passive state of its two ends.
	 */
	enum EdgeOperation {INVALID, READ, WRITE, EXEC};
}
