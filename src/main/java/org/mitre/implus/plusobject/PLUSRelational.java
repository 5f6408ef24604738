package org.mitre.implus.plusobject;

import java.sql.SQLException;
import java.util.ArrayList;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;

/**
 * A data item that refers to relational data: a table (the result of an SQL query) or one tuple
 * (a row found by its key). Details are kept in plus_data_detail_relational.
 */
public class PLUSRelational extends PLUSDataObject {
	protected String tableName;
	protected String keyFieldName;
	protected String keyFieldValue;
	protected String resultOfSQL;
	protected ArrayList<String> columnNames = new ArrayList<String>();

	protected PLUSRelational() {
	}

	public void copy(PLUSRelational other) {
		super.copy(other);
		tableName = other.tableName;
		keyFieldName = other.keyFieldName;
		keyFieldValue = other.keyFieldValue;
		resultOfSQL = other.resultOfSQL;
		columnNames = other.columnNames;
	}

	public String getTableName() { return tableName; }
	public void setTableName(String tableName) { this.tableName = tableName; }
	public String getKeyFieldName() { return keyFieldName; }
	public void setKeyFieldName(String keyFieldName) { this.keyFieldName = keyFieldName; }
	public String getKeyFieldValue() { return keyFieldValue; }
	public void setKeyFieldValue(String keyFieldValue) { this.keyFieldValue = keyFieldValue; }
	public ArrayList<String> getColumnNames() { return columnNames; }
	public String getResultOfSQL() { return resultOfSQL; }

	/**
	 * A column is redacted in a surrogate when it is named in the comma-separated metadata entry
	 * "sensitive".
	 */
	public boolean isRedacted(String column) {
		Object sensitive = getMetadata().get("sensitive");
		if (!isSurrogate() || sensitive == null)
			return false;
		for (String s : sensitive.toString().split(" *, *"))
			if (s.equalsIgnoreCase(column))
				return true;
		return false;
	}

	public void writeToDB() throws PLUSException, SQLException {
		super.writeToDB();
		if (GlobalConfig.SAVE_TO_CSV)
			return;
		execute("INSERT INTO plus_data_detail_relational (oid, table_name, key_field, key_value, sql_text) VALUES (?, ?, ?, ?, ?)",
				getId(), tableName, keyFieldName, keyFieldValue, resultOfSQL);
	}

	/**
	 * The relational details of a loaded object.
	 * @deprecated callers want PLUSTable.loadTable or PLUSTuple.loadTuple.
	 */
	@Deprecated
	public static PLUSRelational load(PLUSObject obj) throws PLUSException, SQLException {
		PLUSRelational r = new PLUSRelational();
		r.copy(obj);
		int rows = query("SELECT table_name, key_field, key_value, sql_text FROM plus_data_detail_relational WHERE oid=?", obj.getId(), rs -> {
			r.tableName = rs.getString(1);
			r.keyFieldName = rs.getString(2);
			r.keyFieldValue = rs.getString(3);
			r.resultOfSQL = rs.getString(4);
		});
		if (rows == 0)
			throw new PLUSException("No relational detail for " + obj.getId());
		return r;
	}
}
