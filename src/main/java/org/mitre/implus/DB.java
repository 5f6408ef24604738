package org.mitre.implus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Handles abstractions to the MySQL schema
 * including pooling connections and
 * establishing connections
 */
public class DB {

    /**
     * Created at class load, so the pool is opened and the patches run before any caller uses this
     * class.
     */
    public static DB conn = new DB();
  
    private String connectString;

    protected JDCConnectionPool pool;
    
    /**
     * Run any early patches
     */
    private void runDatabasePatches(){
    	// get conn
    	Connection c = this.getJDBCConnection();
    	try{
    		Statement stmt = c.createStatement();
    		// On every run after the first, this fails with a duplicate-column error, which is
    		// silenced. Other errors are printed, and the connection is returned either way.
    		stmt.executeUpdate("ALTER TABLE plus_object ADD COLUMN believability float");
    	}catch(Exception e){
    		String msg = e+"";
    		if(!msg.toLowerCase().contains("duplicate"))
    			System.out.println(e);
    	}
    	this.returnConnection(c);
    }


    /**
     * Uses the configured connect string and credentials if present,
     * otherwise the defaults. This governs the "connectString".
     */
    public DB() {
    	String username;
    	String password;
    	String driver;
    	// A configured connect string switches all four settings to the CONFIG_ values, and any of
    	// those left unset stay null.
    	if(GlobalConfig.CONFIG_CONNECT_STRING!=null){
    		
    		connectString = GlobalConfig.CONFIG_CONNECT_STRING;
    		username = GlobalConfig.CONFIG_USERNAME;
    		password = GlobalConfig.CONFIG_PASSWORD;
    		driver = GlobalConfig.CONFIG_DRIVER;
    	}else{
    		connectString = GlobalConfig.MYSQL_CONNECT_STRING;
    		username = GlobalConfig.DEFAULT_USERNAME;
    		password = GlobalConfig.DEFAULT_PASSWORD;
    		driver = GlobalConfig.MYSQL_DRIVER;
    	}
    	
		// initialize DB connection pool
		pool = new JDCConnectionPool(connectString, username, password, driver);
		
		runDatabasePatches();
    }
 
    /**
     * Utility function that returns the connection string which identifies the
     * target database instance
     */
    public String getConnectString() {
        return connectString;
    }

    public PreparedStatement getPreparedStatement ( Connection conn, String sql )
                throws SQLException {
        return pool.getPreparedStatement(conn, sql, false);
    }

    public PreparedStatement getPreparedStatement (Connection conn, String sql, boolean rePrepare)
        throws SQLException {
    	return pool.getPreparedStatement(conn, sql, rePrepare);
    }

    /**
     * Utility function to allocate an ID from the guid sequence
     * @return the next ID
     */
    public int nextID() throws SQLException {
    	Integer currentID = null;

        Connection c = this.getJDBCConnection();
        Statement stmt = c.createStatement(); 
        // Relies on a guid_sequence existing and on the nextval ... FROM dual syntax.
        ResultSet rs = stmt.executeQuery("SELECT guid_sequence.nextval FROM dual");
        rs.next();
        currentID = rs.getInt(1);
        returnConnection(c);

        return currentID;
    }

    /**
     * get a new jdbc connection from the pool  
     * @return Connection, or null if none could be obtained
     */
	public Connection getJDBCConnection() {
		try {
			return pool.getConnection();
		} catch (SQLException e) {
			System.err.println("DB#getJDBCConnection(): " + e);
			e.printStackTrace();
			return null;
		}
	}

    /**
     * return the given connection to the pool for future use
     * @param conn
     */
    public void returnConnection(Connection conn){
    	if(conn == null) {
    		return;
    	}
		try {
			// The cast means only connections taken from this pool can be returned.
			pool.returnConnection((JDCConnection)conn);
		} catch (Exception e) {
			System.err.println("Can't return connection " + conn + ": " + e);
			e.printStackTrace();
		}		
    }
    
	/**
	 * Release all owned connections.
	 */
    public void disconnect() {
        try {
        	pool.exit();
        } catch (Exception e) {
            System.err.println("DB#disconnect: Error exiting from connection pool: " + e);
            e.printStackTrace();
        }
    }

    /**
     * On garbage collection, do our best to release pooled connections
     */
    @Override
    protected void finalize() throws Throwable {
        // Failures here are swallowed so finalization never throws.
        try {
            disconnect();
            pool.exit();
        } catch (Throwable e) {
            
        }
    }

}
