package org.mitre.implus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One row of a result, every column as a string.
 */
public class PrimitiveTuple {
	public ArrayList<String> values = new ArrayList<String>();

	/** Reads the current row of rs, columns 1 to cols. */
	public void fill(int cols, ResultSet rs) throws SQLException {
		values = new ArrayList<String>();
		for (int x = 1; x <= cols; x++)
			values.add(rs.getString(x));
	}

	public String get(int col) {
		return values.get(col);
	}
}
