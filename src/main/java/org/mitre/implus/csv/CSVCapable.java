package org.mitre.implus.csv;

/**
 * Anything that can be written as lines of CSV files.
 */
public interface CSVCapable {
	public CSVEntry[] writeToCSV();
}
