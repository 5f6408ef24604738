/*
 * Holds the fields all stored lineage objects share, plus the static code that stores, loads and
 * searches them. writeToDB inserts the object row, its privileges and its String metadata once, or
 * writes a CSV entry instead; subclasses call it first and then add their detail row. load goes
 * through a static cache to loadFromDB, which reads the shared rows into a bare object and passes
 * it to the subclass loader picked by type or subtype. A user whose privileges fall short gets a
 * thrown surrogate instead.
 */
package org.mitre.implus.plusobject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.mitre.implus.DB;
import org.mitre.implus.DBCapable;
import org.mitre.implus.GlobalConfig;
import org.mitre.implus.Metadata;
import org.mitre.implus.PLUSException;
import org.mitre.implus.PLUSUtils;
import org.mitre.implus.XMLAble;
import org.mitre.implus.csv.CSVCapable;
import org.mitre.implus.csv.CSVEntry;
import org.mitre.implus.csv.CSVManager;
import org.mitre.implus.surrogate.SurrogateDetail;
import org.mitre.implus.surrogate.SurrogateGeneratingFunction;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.PrivilegeSet;
import org.mitre.implus.user.User;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The base of everything stored in the lineage store: data items, invocations, activities and
 * workflows. Rows live in plus_object; privileges in plus_object_privilege; string metadata in
 * plus_metadata; each subclass keeps its own details.
 */
public abstract class PLUSObject implements XMLAble, DBCapable, CSVCapable, Cloneable {
	protected String id;
	protected String name;
	protected String objectType = "object";
	protected String objectSubtype = "object";
	protected String ownerId;
	protected long created;
	protected float uncertainty = 1.0f;
	protected PrivilegeSet privileges = new PrivilegeSet();
	protected Metadata metadata = new Metadata();
	/**
	 * Surrogate function classes in the order added; only the first is used, and the list is
	 * stored as class names joined by commas.
	 */
	protected ArrayList<Class> sgfs = new ArrayList<Class>();
	protected SurrogateDetail surrogateDetail;
	/**
	 * True once the object is in the store, whether written here or read by loadFromDB; writeToDB
	 * refuses a second write.
	 */
	protected boolean written = false;

	/**
	 * Loaded objects by id, shared by every caller and user; load returns the same instance until
	 * flushCache or setSGFInstanceRemoveAllOthersForTesting drops it, so changes to a loaded
	 * object are seen by later loads.
	 */
	private static Hashtable<String, PLUSObject> cache = new Hashtable<String, PLUSObject>();

	public PLUSObject() {
		// Each new object gets a fresh id and creation time; copy and loadFromDB replace both.
		id = PLUSUtils.generateID();
		created = System.currentTimeMillis();
	}

	public PLUSObject(String name) {
		this();
		setName(name);
	}

	public PLUSObject(PLUSObject other) {
		copy(other);
	}

	/** Takes every field of other, its id included. */
	public void copy(PLUSObject other) {
		id = other.id;
		name = other.name;
		objectType = other.objectType;
		objectSubtype = other.objectSubtype;
		ownerId = other.ownerId;
		created = other.created;
		uncertainty = other.uncertainty;
		// Privileges and the surrogate detail are shared with other rather than copied, while
		// metadata and the function list get their own containers, so later puts or adds do not
		// reach other.
		privileges = other.privileges;
		metadata = new Metadata();
		metadata.copy(other.metadata);
		sgfs = new ArrayList<Class>(other.sgfs);
		surrogateDetail = other.surrogateDetail;
		// The written flag comes along too, so a copy of a stored object cannot be written again.
		written = other.written;
	}

	public PLUSObject clone() {
		try {
			// super.clone shares every reference field; metadata and the function list are then
			// replaced by new containers, while privileges stay shared.
			PLUSObject c = (PLUSObject) super.clone();
			c.metadata = new Metadata();
			c.metadata.copy(metadata);
			c.sgfs = new ArrayList<Class>(sgfs);
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getObjectType() { return objectType; }
	public void setObjectType(String objectType) { this.objectType = objectType; }
	public String getObjectSubtype() { return objectSubtype; }
	public void setObjectSubtype(String objectSubtype) { this.objectSubtype = objectSubtype; }
	public PLUSObjectType getType() { return new PLUSObjectType(objectType, objectSubtype); }
	public String getOwnerId() { return ownerId; }
	/**
	 * Only the actor's id is kept; a null owner clears it.
	 */
	public void setOwner(PLUSActor owner) { this.ownerId = owner == null ? null : owner.getId(); }
	public long getCreated() { return created; }
	public void setCreated(long created) { this.created = created; }
	public float getUncertainty() { return uncertainty; }
	public void setUncertainty(float uncertainty) { this.uncertainty = uncertainty; }
	public PrivilegeSet getPrivileges() { return privileges; }
	public Metadata getMetadata() { return metadata; }
	public void setMetadata(Metadata metadata) { this.metadata = metadata; }
	public SurrogateDetail getSurrogateDetail() { return surrogateDetail; }
	public void setSurrogateDetail(SurrogateDetail detail) { this.surrogateDetail = detail; }
	public boolean wasWritten() { return written; }

	/** The owner, or null when the object has none. */
	public PLUSActor getOwner() throws PLUSException, SQLException {
		return PLUSActor.load(ownerId);
	}

	/** The uncertainty as text, for display. */
	public String getCertainty() {
		// For example, the default uncertainty 1.0f gives "1.0".
		return String.valueOf(uncertainty);
	}

	public boolean isDataItem() { return false; }
	public boolean isInvocation() { return false; }
	public boolean isActivity() { return false; }
	public boolean isSurrogate() { return surrogateDetail != null; }

	/** Adds a surrogate function; the first one added makes this object's surrogates. */
	public void useSurrogateComputation(Class sgf) {
		// A class already in the list is ignored, so the first function stays first.
		if (!sgfs.contains(sgf))
			sgfs.add(sgf);
	}

	/** Makes sgf this object's only surrogate function, in the store too once written. */
	public void setSGFInstanceRemoveAllOthersForTesting(Class sgf) throws SQLException {
		sgfs.clear();
		sgfs.add(sgf);
		// The stored sgf column changes only for an object already written while the database is
		// in use; otherwise only the list in memory changes.
		if (written && GlobalConfig.SAVE_TO_DB)
			execute("UPDATE plus_object SET sgf=? WHERE oid=?", sgfNames(), id);
		// Dropping the cached instance makes the next load read the object again.
		cache.remove(id);
	}

	/** A new instance of the first surrogate function, or null when there is none. */
	public SurrogateGeneratingFunction getSurrogateFunction() throws PLUSException {
		if (sgfs.isEmpty())
			return null;
		try {
			// The class needs a no-argument constructor reachable by reflection; any failure, the
			// cast included, becomes a PLUSException.
			return (SurrogateGeneratingFunction) sgfs.get(0).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new PLUSException("Cannot create surrogate function " + sgfs.get(0) + ": " + e);
		}
	}

	private String sgfNames() {
		StringBuilder b = new StringBuilder();
		for (Class c : sgfs)
			b.append(b.length() > 0 ? "," : "").append(c.getName());
		return b.toString();
	}

	public String toString() {
		return name + " (" + objectType + "/" + objectSubtype + ")";
	}

	public Element renderAsXMLElement(Document doc) {
		Element e = doc.createElement("implus:object");
		e.setAttribute("oid", id);
		e.setAttribute("type", objectType);
		e.setAttribute("subtype", objectSubtype);
		Element n = doc.createElement("implus:name");
		n.appendChild(doc.createTextNode(String.valueOf(name)));
		e.appendChild(n);
		if (ownerId != null)
			e.setAttribute("owner", ownerId);
		if (isSurrogate())
			e.setAttribute("surrogate", "true");
		return e;
	}

	public CSVEntry[] writeToCSV() {
		return new CSVEntry[] { new CSVEntry("PLUSObject", new String[] { id, name, objectType, objectSubtype,
				String.valueOf(ownerId), String.valueOf(created), String.valueOf(uncertainty), sgfNames() }) };
	}

	/** Writes the object row, its privileges and its string metadata. */
	public void writeToDB() throws PLUSException, SQLException {
		if (written)
			throw new PLUSException("PLUSObject " + id + " already written!");
		// Surrogates are per-user views and are not stored.
		if (isSurrogate())
			throw new PLUSException("A surrogate cannot be written: " + id);
		// In CSV mode the CSV entry replaces all database inserts, and written is still set so the
		// object counts as stored.
		if (GlobalConfig.SAVE_TO_CSV) {
			CSVManager.write(this);
			written = true;
			return;
		}
		execute("INSERT INTO plus_object (oid, name, type, subtype, owner_aid, created, uncertainty, sgf) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				id, name, objectType, objectSubtype, ownerId, created, uncertainty, sgfNames());
		for (PrivilegeClass p : privileges.getPrivileges())
			execute("INSERT INTO plus_object_privilege (oid, pid) VALUES (?, ?)", id, p.getId());
		// Only String values are stored; other metadata values are skipped and will be missing
		// after a load.
		for (Object key : metadata.keySet())
			if (metadata.get(key) instanceof String)
				execute("INSERT INTO plus_metadata (oid, name, value) VALUES (?, ?, ?)", id, key, metadata.get(key));
		written = true;
	}

	/** Runs one SQL update with the values as its parameters, on a pooled connection. */
	public static void execute(String sql, Object... values) throws SQLException {
		Connection c = DB.conn.getJDBCConnection();
		try {
			PreparedStatement ps = DB.conn.getPreparedStatement(c, sql);
			for (int x = 0; x < values.length; x++)
				ps.setObject(x + 1, values[x]);
			ps.executeUpdate();
		} finally {
			// The connection goes back to the pool even when the statement fails.
			DB.conn.returnConnection(c);
		}
	}

	/** Takes one row of a query's result. */
	interface RowReader {
		void read(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs a query whose one parameter is oid, on a pooled connection, and hands each row to
	 * reader; returns how many rows there were.
	 */
	static int query(String sql, String oid, RowReader reader) throws SQLException {
		Connection c = DB.conn.getJDBCConnection();
		try {
			PreparedStatement ps = DB.conn.getPreparedStatement(c, sql);
			ps.setString(1, oid);
			ResultSet rs = ps.executeQuery();
			int rows = 0;
			// The row count lets a caller tell a missing detail row from a found one; loaders that
			// ignore it keep their default field values.
			for (; rs.next(); rows++)
				reader.read(rs);
			rs.close();
			return rows;
		} finally {
			DB.conn.returnConnection(c);
		}
	}

	/** Edges out of this object. */
	public ArrayList<PLUSEdge> getFLING() throws PLUSException, SQLException {
		return PLUSEdge.loadEdges("from_oid", id);
	}

	/** Edges into this object. */
	public ArrayList<PLUSEdge> getBLING() throws PLUSException, SQLException {
		return PLUSEdge.loadEdges("to_oid", id);
	}

	public static void flushCache() {
		cache.clear();
	}

	/**
	 * Loads an object as its own subclass. A user who may not see it gets the surrogate its first
	 * surrogate function makes (thrown in a SurrogateProvidedException), or a PLUSException when it
	 * has none.
	 */
	public static PLUSObject load(String oid, User user) throws PLUSException, SQLException, SurrogateProvidedException {
		// The cache is consulted before the privilege check, so one cached instance serves every
		// user and only the check differs.
		PLUSObject obj = cache.get(oid);
		if (obj == null) {
			obj = loadFromDB(oid);
			cache.put(oid, obj);
		}
		// A user sees the real object only when their privilege set dominates the object's.
		if (user.getPrivileges().dominates(obj.getPrivileges()))
			return obj;
		SurrogateGeneratingFunction f = obj.getSurrogateFunction();
		if (f == null)
			throw new PLUSException("User " + user + " may not see " + oid);
		// A new surrogate is made on each refused load and reaches the caller as an exception, not
		// as a return value.
		throw new SurrogateProvidedException(f.generateSurrogate(obj, user));
	}

	private static PLUSObject loadFromDB(String oid) throws PLUSException, SQLException {
		// PLUSObject is abstract, so an empty anonymous subclass holds the shared fields until a
		// subclass loader copies them.
		PLUSObject base = new PLUSObject() { };
		Connection c = DB.conn.getJDBCConnection();
		try {
			PreparedStatement ps = DB.conn.getPreparedStatement(c,
					"SELECT name, type, subtype, owner_aid, created, uncertainty, sgf FROM plus_object WHERE oid=?");
			ps.setString(1, oid);
			ResultSet rs = ps.executeQuery();
			// A missing row ends the load with a PLUSException before anything is cached.
			if (!rs.next()) {
				rs.close();
				throw new PLUSException("No such object " + oid);
			}
			base.setId(oid);
			base.setName(rs.getString(1));
			base.setObjectType(rs.getString(2));
			base.setObjectSubtype(rs.getString(3));
			base.ownerId = rs.getString(4);
			base.setCreated(rs.getLong(5));
			base.setUncertainty(rs.getFloat(6));
			String sgf = rs.getString(7);
			rs.close();
			// The sgf column is split on commas back into classes, and an unknown class name
			// aborts the load through the ClassNotFoundException handler.
			if (sgf != null && !"".equals(sgf))
				for (String cls : sgf.split(","))
					base.useSurrogateComputation(Class.forName(cls));

			ps = DB.conn.getPreparedStatement(c, "SELECT pid FROM plus_object_privilege WHERE oid=?");
			ps.setString(1, oid);
			rs = ps.executeQuery();
			while (rs.next())
				base.getPrivileges().addPrivilege(PrivilegeClass.load(rs.getString(1)));
			rs.close();
		} catch (ClassNotFoundException e) {
			throw new PLUSException("Unknown surrogate function for " + oid + ": " + e.getMessage());
		} finally {
			DB.conn.returnConnection(c);
		}
		// Metadata is read through query on its own pooled connection, after the first connection
		// has been returned.
		query("SELECT name, value FROM plus_metadata WHERE oid=?", oid, rs -> base.getMetadata().put(rs.getString(1), rs.getString(2)));
		// Marked as stored before the subclass loaders run, because their copy call passes the
		// flag on.
		base.written = true;

		String sub = base.getObjectSubtype();
		PLUSObject result;
		// Type is tested before subtype, so invocations, activities and workflows are chosen by
		// type alone, data items by subtype, and anything else is returned as the bare object.
		if ("invocation".equals(base.getObjectType()))
			result = PLUSInvocation.load(base);
		else if ("activity".equals(base.getObjectType()))
			result = PLUSActivity.load(base);
		else if ("workflow".equals(base.getObjectType()))
			result = PLUSWorkflow.load(base);
		else if ("string".equals(sub))
			result = PLUSString.load(base);
		else if ("table".equals(sub))
			result = PLUSTable.loadTable(base);
		else if ("tuple".equals(sub))
			result = PLUSTuple.loadTuple(base);
		else if ("fileimage".equals(sub))
			result = PLUSFileImage.load(base);
		else
			result = base;
		result.written = true;
		return result;
	}

	/** The objects whose name holds term that user may see, as surrogates where they must be. */
	public static ArrayList<PLUSObject> search(String term, User user) throws PLUSException, SQLException {
		ArrayList<String> oids = new ArrayList<String>();
		Connection c = DB.conn.getJDBCConnection();
		try {
			PreparedStatement ps = DB.conn.getPreparedStatement(c, "SELECT oid FROM plus_object WHERE name LIKE ? ORDER BY name");
			// term is wrapped in % wildcards, so "tab" matches "mytable"; any % or _ inside term
			// also acts as a LIKE wildcard.
			ps.setString(1, "%" + term + "%");
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				oids.add(rs.getString(1));
			rs.close();
		} finally {
			DB.conn.returnConnection(c);
		}
		ArrayList<PLUSObject> results = new ArrayList<PLUSObject>();
		for (String oid : oids) {
			try {
				// Each id goes through load, so the cache and the privilege check apply as for a
				// single load; any PLUSException, a failed load included, drops that id.
				results.add(load(oid, user));
			} catch (SurrogateProvidedException e) {
				// Objects the user may not see but that have a surrogate function appear as that
				// surrogate, kept in name order with the rest.
				results.add(e.getProvidedSurrogate());
			} catch (PLUSException e) {
				// not visible to this user
			}
		}
		return results;
	}
}
