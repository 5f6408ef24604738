package org.mitre.implus.csv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.mitre.implus.GlobalConfig;

/**
 * Appends each entry of an object as a CSV line to CSV_DIR/table.csv.
 */
public class CSVManager {
	public static synchronized void write(CSVCapable obj) {
		for (CSVEntry e : obj.writeToCSV()) {
			try (FileWriter w = new FileWriter(new File(GlobalConfig.CSV_DIR, e.getTable() + ".csv"), true)) {
				w.write(e + "\n");
			} catch (IOException exc) {
				System.err.println("CSVManager: cannot write " + e.getTable() + ": " + exc);
			}
		}
	}
}
