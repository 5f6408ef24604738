package org.mitre.implus.csv;

/**
 * One CSV line, bound for the file named after its table.
 */
public class CSVEntry {
	protected String table;
	protected String[] values;

	public CSVEntry(String table, String[] values) {
		this.table = table;
		this.values = values;
	}

	public String getTable() {
		return table;
	}

	/** The values as one CSV line: each quoted, inner quotes doubled. */
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (int x = 0; x < values.length; x++) {
			if (x > 0)
				b.append(",");
			b.append('"').append(String.valueOf(values[x]).replace("\"", "\"\"")).append('"');
		}
		return b.toString();
	}
}
