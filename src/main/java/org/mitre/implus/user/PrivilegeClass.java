package org.mitre.implus.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.mitre.implus.DB;
import org.mitre.implus.PLUSException;
import org.mitre.implus.XMLAble;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a PLUS Privilege Class -- a security label model.
 * Each PrivilegeClass can "dominate" another.
 * 
 * <b><code>public</code></b> Element renderAsXMLElement(Document)<br/>
 * <b><code>public</code></b> <code>boolean</code> dominates(PrivilegeClass)<br/>
 * 
 */
public class PrivilegeClass implements XMLAble {
	
	protected String name;
	protected String id;
	protected String description;
	public static PrivilegeClass GOD=null;
	public static PrivilegeClass NATIONAL_SECURITY=null;
	public static PrivilegeClass PRIVATE_MEDICAL=null;
	public static PrivilegeClass EMERGENCY_HIGH=null;
	public static PrivilegeClass EMERGENCY_LOW=null;
	public static PrivilegeClass PUBLIC=null;
	
	private static String dominateSQL = new String("SELECT d.pid_dominates, p1.name, d.pid_dominated, p2.name, p2.description FROM plus_privilege_ordering d, plus_privilege p1, plus_privilege p2 WHERE d.pid_dominates = p1.pid AND d.pid_dominated = p2.pid AND pid_dominates = ?");
	private static Hashtable<String,Boolean> cache=null;
	public static Hashtable<String, PrivilegeClass> loadCache = null;
	
	protected static String prepareSQL = new String("SELECT d.pid_dominates, p1.name, d.pid_dominated, p2.name, p2.description FROM plus_privilege_ordering d, plus_privilege p1, plus_privilege p2 WHERE d.pid_dominates = p1.pid AND d.pid_dominated = p2.pid AND pid_dominates = ?");
	
	
	
	static {
		 // If any load throws, the class fails to initialize with that error as its cause.
		 try {
			 loadCache = new Hashtable<String,PrivilegeClass>();
			 GOD = load("urn:uuid:implus:111111111111111111111111111111111111");
			 NATIONAL_SECURITY = load("urn:uuid:implus:000000000000000000000000000000000014");
			 PRIVATE_MEDICAL = load("urn:uuid:implus:000000000000000000000000000000000013");
			 EMERGENCY_LOW = load("urn:uuid:implus:000000000000000000000000000000000012");
			 EMERGENCY_HIGH = load("urn:uuid:implus:000000000000000000000000000000000011");
			 PUBLIC = load("urn:uuid:implus:000000000000000000000000000000000015");
			} catch (Exception exc) { 
				 System.err.println("*****************************");
				 System.err.println("Failed static initialization of PrivilegeClasses: "+exc);
				 exc.printStackTrace();
				 System.err.println("*****************************"); 
				 throw new ExceptionInInitializerError(exc);
			}
			 // The dominance cache is created only after the constants load, so nothing run during
			 // those loads may call dominates.
			 cache = new Hashtable<String,Boolean>();
			 prepareSQL = new String("SELECT d.pid_dominates, p1.name, d.pid_dominated, p2.name, p2.description FROM plus_privilege_ordering d, plus_privilege p1, plus_privilege p2 WHERE d.pid_dominates = p1.pid AND d.pid_dominated = p2.pid AND pid_dominates = ?");
	}

	/**
	 * Constructor -- creates a default Security Level.
	 * @param level value denoting level, clamped to the range 0 to 10
	 */
	public PrivilegeClass(int level) {
		if (level < 0) level = 0;
		if (level > 10) level = 10;
		// Level 10 takes the last two digits, so every id has the same length: level 3 ends in
		// "...0003", level 10 in "...0010".
		if (level == 10)
			id = "urn:uuid:implus:000000000000000000000000000000000010";
		else
			id = "urn:uuid:implus:00000000000000000000000000000000000"+level;
		name="Security Level "+level;
		description="Security Level "+level;
	}// end constructor
	
	/** 
	 * Constructor.
	 * @param pid
	 * @param name
	 * @param description
	 * @throws PLUSException 
	 * @throws SQLException 
	 */
	protected PrivilegeClass(String pid, String name, String description) throws SQLException, PLUSException {
		setName(name);
		setId(pid);
		setDescription(description);
	}// end constructor
	
	/* Accessor for ID */
	public String getId() { return this.id; }
	/* Accessor for Description */
	public String getDescription() { return description; }
	/* Mutator for Description */
	public void setDescription(String description) { this.description = description; }

	/** Mutator for the PID, used when loading from the DB. */
	public void setId(String pid) { this.id = pid; }

	public String getName() { return this.name; }
	public void setName(String name) { this.name = name; }
	
	/**
	 * This overloads rather than overrides Object.equals, so collections and Hashtable keys still
	 * compare by reference. Ids are compared, not names.
	 */
	public boolean equals(PrivilegeClass p) {
		if (p == null) return false;
		return this.getId().equals(p.getId());
	}// end equals
	
	public String toString() { return new String("[["+getName()+"]]"); }
	
	/** 
	 * Method to see if this PrivilegeClass dominates another PrivilegeClass 
	 * @throws PLUSException
	 * @throws SQLException
	 */
	public boolean dominates(PrivilegeClass other) throws PLUSException, SQLException {
		String key;
		
		// Equivalence makes "dominates" === true
		if (this.equals(other)) return true;
		
		// Is it in the cache?
		String otherId = other.getId();

		// The key is ordered, "thisId,otherId", because dominance runs one way. Both true and
		// false results are kept for the life of the class and never cleared.
		String checkCache = new String(this.getId()+","+otherId);
		if (cache.containsKey(checkCache)) { return cache.get(checkCache).booleanValue(); }
		
		Connection conn = DB.conn.getJDBCConnection();
		PreparedStatement checkDominate = DB.conn.getPreparedStatement(conn, dominateSQL);
		checkDominate.setString(1, this.getId());
		ResultSet rs = checkDominate.executeQuery();
		
		// build a list of all of the directly dominated items
		ArrayList<PrivilegeClass> recurseList = new ArrayList<PrivilegeClass>();
		// Columns 3 to 5 of dominateSQL are the dominated pid, name and description.
		while (rs.next()) {
			String dominatedId = rs.getString(3);
			String dominatedName = rs.getString(4);
			String description = rs.getString(5);

			if (otherId.equals(dominatedId)) {
				rs.close();
				
				// Put in the cache, we found it!
				key = new String(this.getId()+","+otherId);
				cache.put(key, new Boolean(true));
				DB.conn.returnConnection(conn);
				return true;
			}
			
			// push this on the recurse list
			recurseList.add(new PrivilegeClass(dominatedId, dominatedName, description));
			
		}// end while we have records
		rs.close();
		// The connection goes back before recursing, so each level of recursion holds at most one
		// connection.
		DB.conn.returnConnection(conn);
		
		// Now we know that no elements in this list are directly dominated by this object!
		// Here we recurse to determine dominance by transitivity
		// We are potentially saving ourselves the expense of a lot of recursion by having checked first
		PrivilegeClass p;
		// The ordering table must be acyclic: a negative result is cached only after all recursion
		// ends, so a cycle would recurse without end.
		for(int x=0;x<recurseList.size();x++) {
			// Get the PrivilegeClass and Recurse!
			p = recurseList.get(x);
			if (p.dominates(other)) {
				// Put in the cache, we found it (by recursion)!
				cache.put(new String(this.getId()+","+otherId), new Boolean(true));
				return true;
			}
		}// end for all of the PrivilegeClasses this one directly dominates.  Note we've already
		// checked for equality on recursive calls above.
		
		
		// Put into cache that we did not find it!
		cache.put(new String(this.getId()+","+otherId), new Boolean(false));
		
		return false;
	}// end dominates

	public Element renderAsXMLElement(Document doc) {
		Element e = doc.createElement("implus:PrivilegeClass");
		e.setAttribute("name", getName());
		e.setAttribute("pid", getId());
		Element d = doc.createElement("implus:description");
		d.appendChild( doc.createTextNode(getDescription()) );
		e.appendChild( d );
		return e;
	}
	
	public static ArrayList<PrivilegeClass> list() throws SQLException, PLUSException {
		ArrayList<PrivilegeClass> result = new ArrayList<PrivilegeClass>();
		
		// Each call builds fresh instances in name order and does not fill the load cache.
		String sql = new String("SELECT pid, name, description from plus_privilege ORDER BY name");
		Connection conn = DB.conn.getJDBCConnection();
		PreparedStatement ps = DB.conn.getPreparedStatement(conn, sql);
		ps.executeQuery();
		ResultSet rs = ps.getResultSet();
		String pid;
		String name;
		String descr;
		
		while (rs.next()) {
			pid = rs.getString(1);
			name = rs.getString(2);
			descr = rs.getString(3);
			result.add( new PrivilegeClass(pid, name, descr) );
		}
		rs.close();
		DB.conn.returnConnection(conn);
		
		return result;
	}// end list
	
	public static PrivilegeClass load(String id) throws SQLException, PLUSException {
		PrivilegeClass p;
		
		// In the cache?
		p = loadCache.get(id);
		// Cached instances are shared, so a setter called on one returned object changes what
		// later loads of that id return.
		if (p != null) return p;
		
		String sql = new String("SELECT name, description from plus_privilege WHERE pid=?");
		Connection conn = DB.conn.getJDBCConnection();
		PreparedStatement ps = DB.conn.getPreparedStatement(conn, sql);
		ps.setString(1, id);
		
		ps.executeQuery();
		ResultSet rs = ps.getResultSet();
		String name;
		String desc;
		
		if (rs.next()) {
			name = rs.getString(1);
			desc = rs.getString(2);
			rs.close();
		} else {
			// An unknown id fails rather than returning null.
			rs.close();
			DB.conn.returnConnection(conn);
			throw new PLUSException("No such privilege class "+id+"!");
		}
		DB.conn.returnConnection(conn);
		p = new PrivilegeClass(id, name, desc);
		loadCache.put(id, p);
		return p;
	}// end load
	
}// end class PrivilegeClass
