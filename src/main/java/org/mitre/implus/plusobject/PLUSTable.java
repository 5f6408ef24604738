/*
 * Holds the result of an arbitrary SQL query as lowercased column names plus a list of
 * PrimitiveTuple rows, and renders it as an HTML table. populate runs the stored resultOfSQL on a
 * pooled connection and rebuilds both lists. The SQL constructor calls populate at once, while
 * objects built by loadTable are filled the first time renderAsHTML finds populated false.
 * Redacted columns are dropped from both headers and cells.
 */
package org.mitre.implus.plusobject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.mitre.implus.DB;
import org.mitre.implus.PLUSException;
import org.mitre.implus.PrimitiveTuple;
import org.mitre.implus.workflowengine.Workflow;

public class PLUSTable extends PLUSRelational {
	protected ArrayList<PrimitiveTuple> tuples;
	private boolean populated = false;

	@SuppressWarnings("unused")
	protected PLUSTable(PLUSRelational other) {
		columnNames = new ArrayList<String>();
		tuples = new ArrayList<PrimitiveTuple>();
		copy(other);
	}

	protected PLUSTable() {
		columnNames = new ArrayList<String>();
		tuples = new ArrayList<PrimitiveTuple>();
		setObjectSubtype("table");
	}

	
	public PLUSTable(String tableName, String SQL) {
		columnNames = new ArrayList<String>();
		tuples = new ArrayList<PrimitiveTuple>();
		setObjectSubtype("table");
		this.resultOfSQL = SQL;			// NO VALIDATION OF ANY KIND AT THIS POINT

		columnNames = new ArrayList<String>();
		tuples = new ArrayList<PrimitiveTuple>();

		this.setName(tableName);

		// Failures are only printed, leaving empty lists and populated false, so renderAsHTML
		// retries the query later.
		try {
			populate();
		} catch (Exception e) {
			System.err.println("Error populating PLUSTable on creation: "  + e);
			e.printStackTrace();
		}

	}

	public void populate() throws SQLException {
		// Both lists are replaced, so calling populate again discards earlier rows rather than
		// appending to them.
		columnNames = new ArrayList<String>();
		tuples = new ArrayList<PrimitiveTuple>();

		Connection conn = DB.conn.getJDBCConnection();
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			ResultSet rs;
			Workflow.debug("PLUSTable#populate(): Executing " + resultOfSQL);

			stmt.executeQuery(resultOfSQL);
			rs = stmt.getResultSet();
			boolean more = rs.next();
			if (!more)
				Workflow.debug("PLUSTable.populate: Uh-oh.  Nothing came back.");


			// Metadata is read even when no row came back, so an empty result still yields its
			// column names.
			ResultSetMetaData md = rs.getMetaData();

			int cols = md.getColumnCount();
			for (int x=1; x<=cols; x++) {
				String colName = md.getColumnName(x);
				colName = colName.toLowerCase();
				columnNames.add(colName);
			}

			while (more) {
				PrimitiveTuple pt = new PrimitiveTuple();
				// fill receives the column count and the cursor positioned on the current row; the
				// cursor moves on only after the row is added.
				pt.fill(cols, rs);
				tuples.add(pt);
				more = rs.next();
			}
			rs.close();
		} finally {
			if (stmt != null)
				stmt.close();
			DB.conn.returnConnection(conn);
		}
		// Reached only when the query and reads succeed; an exception leaves populated false.
		populated=true;
	}

	public PrimitiveTuple get(int row) {
		// Row indexes are 0-based; an index outside the list makes ArrayList throw
		// IndexOutOfBoundsException.
		return tuples.get(row);
	}

	public String get(int row, int col) {
		return get(row).get(col);
	}
	
	public String renderAsHTML() {
		StringBuffer buf = new StringBuffer("");
		if (!populated) {
			try { populate(); } catch (Exception e) {
				e.printStackTrace();
				return new String ("<p><b>Failed to populate PLUSTable from database! <!-- " + e + "\n" + e.getCause() + "-->");
			}
		}
		buf.append("<table class='plustable' border='1' cellpadding='2' cellspacing='2'><tr>");

		// Indexes of redacted columns are kept so the matching cells can be skipped in every row;
		// for example, with names a, ssn, b and ssn redacted, index 1 is skipped.
		ArrayList<Integer> redactColumns = new ArrayList<Integer>();
		for (int x=0; x<columnNames.size(); x++) {
			String colName = columnNames.get(x);
			if (isRedacted(colName))
				redactColumns.add(x);
			else
				buf.append("<th>&nbsp;" + escapeHTML(colName.toUpperCase()) + "&nbsp;</th>");
		}
		buf.append("</tr>");

		for (int x=0; x<tuples.size(); x++) {
			PrimitiveTuple pt = tuples.get(x);
			buf.append("<tr>");
			for (int y=0; y<pt.values.size(); y++) {
				if (redactColumns.contains(y))
					continue;
				buf.append("<td>" + escapeHTML(pt.values.get(y)) + "</td>\n");
			}
			buf.append("</tr>");
		}
		buf.append("</table>");
		return buf.toString();
	}
	


	public String toString() {    return "<PLUSTable " + getName() + ">";     }

	@SuppressWarnings("deprecation")
	public static PLUSTable loadTable(PLUSObject obj) throws PLUSException, SQLException {
		// The relational record loaded for obj is copied into a new table whose rows are not read
		// until renderAsHTML runs.
		return new PLUSTable( PLUSRelational.load(obj) );
	}

	@SuppressWarnings("deprecation")
	public static PLUSRelational load(PLUSObject object) throws PLUSException, SQLException {
		return loadTable(object);
	}
}
