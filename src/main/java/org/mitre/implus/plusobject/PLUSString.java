/*
 * Holds a text value as a data object with subtype string and moves it between memory, HTML, CSV
 * and the plus_data_detail_string table. writeToDB either hands the object to CSVManager or writes
 * the parent record first and then a content row keyed by the object id. load rebuilds the object
 * from a loaded PLUSObject and fills content from that table. The written flag, cleared by
 * setContent, guards against writing the same content twice.
 */
package org.mitre.implus.plusobject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.mitre.implus.DB;
import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;
import org.mitre.implus.csv.CSVEntry;
import org.mitre.implus.csv.CSVManager;

public class PLUSString extends PLUSDataObject {
	String content;

	private PLUSString(PLUSObject other) {
		copy(other);
		setObjectSubtype("string");
	}

	protected PLUSString() { }

	public PLUSString(String name, String content) {
		super(name);

		this.setContent(content);
		setObjectSubtype("string");
	}

	public PLUSString(String content) {
		super(content);
		setContent(content);
		setObjectSubtype("string");
	}

	public PLUSString clone() {
		PLUSString s = new PLUSString();
		s.copy(this);
		return s;
	}

	public void copy(PLUSString other) {
		super.copy(other);
		this.setContent(other.getContent());
	}

	/**
	 * String.valueOf turns a null content into the text null, so callers such as renderAsHTML get
	 * a string rather than null.
	 */
	public String getContent() {	return String.valueOf(content);  }

	public void  setContent(String content) {
		// Clearing written lets changed content pass the guard in writeToDB again.
		this.written = false;
		this.content = content;
	}

	public String renderAsHTML() {
		String c = getContent();
		// Ampersands are escaped first, because doing it after the angle brackets would turn &lt;
		// into &amp;lt;.
		c = c.replaceAll("\\&", "&amp;").replaceAll("\\<", "&lt;").replaceAll("\\>", "&gt;");
		return "<pre>" + c + "\n</pre><br>";
	}
	
	public CSVEntry[] writeToCSV() {
		ArrayList<CSVEntry> list = new ArrayList<CSVEntry>();
		// The string's own id-and-content entry comes before the parent's entries.
		list.add(new CSVEntry("PLUSString", new String[] { getId(), getContent()}));
		list.addAll(Arrays.asList(super.writeToCSV()));
		return list.toArray((new CSVEntry[list.size()]));
	}

	private static final String insertSQL = "INSERT INTO plus_data_detail_string VALUES(?, ?)";
	public void writeToDB() throws PLUSException, SQLException {
		if (written)
			throw new PLUSException("Already written");
		if (GlobalConfig.SAVE_TO_CSV) {
			CSVManager.write(this);
			written = true;
			return;
		}
		
		// The parent record goes in before the detail row that carries the same id.
		super.writeToDB();
		
		Connection conn = DB.conn.getJDBCConnection();
		PreparedStatement ps = DB.conn.getPreparedStatement(conn, insertSQL);
		ps.setString(1, getId());
		String content = getContent();
		ps.setString(2, content);
		int c = 0;
		try {
			c = ps.executeUpdate();
		}
		finally {
			DB.conn.returnConnection(conn);
		}
		
		if (c <= 0)
			throw new PLUSException("Failed to write PLUSString!");
	}
	
	public static PLUSString load(PLUSObject obj) throws PLUSException, SQLException   {
		PLUSString str = new PLUSString(obj);
		
		String oid = str.getId();
		str.setObjectSubtype("string");
		String sql = "SELECT content FROM plus_data_detail_string WHERE oid=?";
		
		// With no row the content stays empty.
		str.setContent("");
		query(sql, oid, rs -> str.setContent(rs.getString("content")));
		return str;
	}
	
}
