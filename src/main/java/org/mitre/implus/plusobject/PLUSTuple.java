/*
 * Represents one row of a named database table, identified by a key column and key value, as
 * parallel lists of lowercased column names and string values. populate checks in the
 * USER_TAB_COLUMNS dictionary that the key column exists, then selects the row by key and fills
 * names and values. Getters and renderAsHTML call populate lazily while populated is false.
 * writeUnderlyingTuple goes the other way, reading the table's column types and inserting the held
 * values as a new row.
 */
package org.mitre.implus.plusobject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.mitre.implus.DB;
import org.mitre.implus.PLUSException;
import org.mitre.implus.workflowengine.Workflow;

public class PLUSTuple extends PLUSRelational {
	private boolean populated = false;
	protected String[] columnMetadata;		// should parallel columnNames
	protected String[] colValues;

	// the "cast" constructor used by load(), for instances where we already have the object, but need to subtype it
	@SuppressWarnings({ "deprecation", "unused" })
	private PLUSTuple(PLUSRelational r) {
		// Used by loadTuple to turn an already loaded relational record into a tuple; populated
		// starts false, so the first lookup reads the row from the table.
		setObjectSubtype("tuple");
		copy(r);
	}

	protected PLUSTuple() { 
		setObjectSubtype("tuple");
	}

	public void copy(PLUSTuple other) {
		super.copy(other);
		
		// References are shared, not duplicated, so setColumnValue on a clone also changes the
		// original's array.
		this.columnMetadata = other.columnMetadata;
		this.colValues = other.colValues;
		this.columnNames = other.columnNames;		
	}

	public PLUSTuple clone() {
		PLUSTuple t = new PLUSTuple();
		t.copy(this);
		return t;
	}

	/**
	 * Builds the tuple from the row of tableName whose idFieldName equals idValue.
	 */
	public PLUSTuple(String tableName, String idFieldName, String idValue)  throws SQLException {
		setTableName(tableName);
		setKeyFieldName(idFieldName);
		setKeyFieldValue(idValue);
		setObjectSubtype("tuple");
		this.setName(buildName());
		// populate runs immediately, so a missing key column or row makes the constructor throw
		// SQLException.
		populate();
	}

	public PLUSTuple(String[] colNames, String colValues[], 
			String tableName, String idFieldName, String idValue, boolean writeToDatabase) throws Exception {
		
		this.columnNames = new ArrayList<String>();
		for (int x=0; x<colNames.length; x++)
			columnNames.add(colNames[x]);
		
		// The array is kept as given; its order must match colNames because values are bound by
		// position on insert.
		this.colValues = colValues;
		
		setTableName(tableName);
		setKeyFieldName(idFieldName);
		setKeyFieldValue(idValue);
		setObjectSubtype("tuple");
		this.setName(buildName());
		
		// Without writing, populated stays false, so a later getColumnNames, getColumnIndex or
		// renderAsHTML reloads names and values from the table row with idValue, replacing those
		// passed in.
		if (writeToDatabase) {
			writeUnderlyingTuple();
		}
	}

	
	protected String buildName() {
		// For example, table emp, key field id and value 7 give the name emp id=7 (tuple).
		return getTableName() + " " + getKeyFieldName() + "=" + getKeyFieldValue() + " (tuple)";
	}

	public int getColumnIndex(String columnName) {
		if (columnName == null || columnName.equals(""))
			return -1;
		// A failed populate is reported and turned into -1, the same result as an unknown name.
		if (!populated) {
			try { populate(); } catch (Exception e) {
				System.err.println("Error creating PLUSAnonTable and populating: " + e);
				e.printStackTrace();
				return -1;
			}
		}

		for (int x=0; x<columnNames.size(); x++) {
			// The comparison ignores case, so ID finds the column stored as id.
			if (columnName.toLowerCase().equals(columnNames.get(x).toLowerCase())) {
				return x;
			}
		}
		return -1;
	}

	/**
	 * Returns column name by index, null if index is not in bounds.
	 * @param index   0-based
	 * @return String name or null if index is bad
	 */
	public String getColumnName(int index) {
		if (index >= columnNames.size() || index < 0)
			return null;
		return columnNames.get(index);
	}
	
	
	
	public void setColumnValue(int index, String value) {
		// There is no bounds check: an index outside colValues throws
		// ArrayIndexOutOfBoundsException.
		colValues[index] = value;
	}

	/**
	 * If index is in bounds, returns column value in tuple form, or null if index is out of bounds.
	 * @param index
	 * @return value or null if index is out of bounds.
	 */
	public String getColumnValue(int index) {
		if (index >= colValues.length || index < 0)
			return null;
		return colValues[index];
	}


	/**
	 * Inserts this tuple's values into the underlying table, after reading the table's
	 * column types.
	 * @throws SQLException   
	 */
	public void writeUnderlyingTuple() throws SQLException {


		String desc = "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, NULLABLE from USER_TAB_COLUMNS where TABLE_NAME=? order by column_id";
		
		Workflow.debug("DB: Describing table " + tableName + " via " + desc);
		
		Connection conn = DB.conn.getJDBCConnection();
		PreparedStatement descStmt = conn.prepareStatement(desc);
		// Unquoted Oracle table names are stored in upper case in the data dictionary, so the name
		// is upper-cased before the lookup.
		descStmt.setString(1, tableName.toUpperCase());
		
		/**
		 * Read column metadata from table.
		 * THIS DOESN'T work if the metadata has CHANGED. 
		 * This way ensures our write ops are parallel to column names.
		 */
		this.columnMetadata = new String[this.columnNames.size()];
		
		ResultSet rs = descStmt.executeQuery();
		// A table with no dictionary rows is refused before any insert is attempted.
		if (!rs.next()) {
			rs.close();
			descStmt.close();
			DB.conn.returnConnection(conn);
			throw new SQLException("No column metadata for table " + tableName);
		}
		int columns = columnNames.size();
		// One type is stored per dictionary row, in column_id order. With three column names and a
		// four-column table, x reaches 3 and the method throws, while a shorter table leaves the
		// trailing entries null.
		for(int x=0; /*true*/ ; x++) {
			if (x >= columns) {
				rs.close();
				descStmt.close();
				DB.conn.returnConnection(conn);
				throw new SQLException("More column metadata then there are columns!");
			}
			// Index 2 is DATA_TYPE, the second selected column.
			this.columnMetadata[x] = rs.getString(2);  // offset to the type always
			System.out.println("Got metadata " + columnMetadata[x]);
			if (!rs.next()) break;
		}
		rs.close();
		descStmt.close();
		

		StringBuffer insertSQL = new StringBuffer("INSERT INTO " + tableName + " VALUES(");
		// There is one placeholder per column name, so three names give VALUES(?, ?, ?).
		for (int y=0; y<columnNames.size(); y++) {
			insertSQL.append("?");
			if (y < columnNames.size()-1) { insertSQL.append(", "); }
		}
		insertSQL.append(")");
		Workflow.debug("PLUSTuple: Executing " + insertSQL);

		PreparedStatement stmt = conn.prepareStatement(insertSQL.toString());
		for (int y=0; y<columnNames.size(); y++) {
			// Values are bound as strings by position, so colValues needs at least as many entries
			// as columnNames.
			stmt.setString(y+1, colValues[y]);
		}
		int count = stmt.executeUpdate();
		
		// An unexpected count is only logged; the method still returns normally.
		if (count != 1) {
			System.err.println("WARNING:  Inserting DBTuple yielded " + count + " records.");
		}
		stmt.close();
		DB.conn.returnConnection(conn);
		// Marking populated stops later getters from re-reading the row just inserted.
		populated = true;

	}
	
	public ArrayList<String> getColumnNames() {
		try {
			if (!populated)  populate();
		}
		catch (Exception e) {
			System.err.println("PLUSTuple: failed to populate!");
			e.printStackTrace();
		}
		return super.getColumnNames();
	}
	
	private static boolean hasColumn(Connection conn, String table, String column) throws SQLException {
		// A null table or column counts as absent, which makes populate throw its No column error.
		if (table == null || column == null)
			return false;
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM USER_TAB_COLUMNS WHERE TABLE_NAME=? AND COLUMN_NAME=?");
		try {
			ps.setString(1, table.toUpperCase());
			ps.setString(2, column.toUpperCase());
			ResultSet rs = ps.executeQuery();
			boolean found = rs.next() && rs.getInt(1) > 0;
			rs.close();
			return found;
		} finally {
			ps.close();
		}
	}

	public void populate() throws SQLException { 
		Connection conn = DB.conn.getJDBCConnection();
		if (!hasColumn(conn, tableName, getKeyFieldName())) {
			DB.conn.returnConnection(conn);
			throw new SQLException("No column " + getKeyFieldName()
					+ " in table " + tableName);
		}
		ResultSet rs;  // result set over the tuple
		// Table and key column names go into the SQL text after hasColumn has confirmed the key
		// column; only the key value is bound as a parameter.
		String sql = "SELECT * FROM " + tableName + " WHERE "
		+ getKeyFieldName() + "=?";

		Workflow.debug("Executing " + sql);
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setObject(1, getKeyFieldValue());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				Workflow.debug("PLUSTuple.populate: Uh-oh.  Nothing came back.");
				throw new SQLException("No row in " + tableName + " where "
						+ getKeyFieldName() + "=" + getKeyFieldValue());
			}
			ResultSetMetaData md = rs.getMetaData();

			int cols = md.getColumnCount();
			// Both names and values are rebuilt from the result, overwriting anything set by a
			// constructor.
			this.columnNames = new ArrayList<String>();
			this.colValues = new String[cols];
			for (int x=1; x<=cols; x++) {
				this.columnNames.add(md.getColumnName(x).toLowerCase());
				colValues[x-1] = rs.getString(x);
			}

			// Only the first row is kept; extra matches just produce a warning.
			if (rs.next())
				System.err.println("Warning: "
				+ "PLUSTuple " + tableName + "/"
				+ getKeyFieldName() + "=" + getKeyFieldValue()
				+ " is not unique!");

			rs.close();
		} finally {
			if (stmt != null)
				stmt.close();
			DB.conn.returnConnection(conn);
		}
		// This is set only after the query succeeded; any exception above leaves populated false
		// and reaches the caller.
		populated = true;
	}

	@SuppressWarnings("deprecation")
	public static PLUSTuple loadTuple(PLUSObject obj) throws PLUSException, SQLException {
		return new PLUSTuple(PLUSRelational.load(obj));
	}

	public String renderAsHTML() {
		if (!populated) {
			try { populate(); } catch (Exception e) {
				System.err.println("Error creating PLUSAnonTable and populating: " + e);
				e.printStackTrace();
				return new String("<b>Cannot populate PLUSTuple</b>");
			}
		}
		StringBuffer buf = new StringBuffer("");
		buf.append("<table class='plustuple' border='1' cellpadding='15' cellspacing='15'><tr>");

		ArrayList<Integer> redactCols = new ArrayList<Integer>();   // 0-based // created in this order
		for (int x=0; x<columnNames.size(); x++) {
			String colName = columnNames.get(x);
			if (isRedacted(colName)) 
				redactCols.add(x);
			else
				buf.append("<th>&nbsp;" + escapeHTML(columnNames.get(x)) + "&nbsp;</th>");
		}
		buf.append("</tr><tr>");
		// Cells are skipped by the same indexes as headers, which keeps the single value row
		// aligned with the header row.
		for (int x=0; x<colValues.length; x++) {
			if (!redactCols.contains(x))
				buf.append("<td>" + escapeHTML(colValues[x]) + "</td>");
		}
		buf.append("</tr></table>");
		return buf.toString();
	}

	@SuppressWarnings("deprecation")
	public static PLUSRelational load(PLUSObject object) throws PLUSException, SQLException {
		// Delegates to loadTuple, so load on this class yields a PLUSTuple.
		return loadTuple(object);
	}
}
