/*
 * Runs the digests programs' main methods with System.out captured and checks what they print. The
 * clustering program must print four cluster headers whose rows together list each row of the
 * small data set exactly once, and the histogram program must print the SQL syntax error of its
 * query.
 */
package org.mitre.e549.digests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.mitre.implus.extensions.GenericDigestDistanceFunction;

/** The digests programs: clustering and histograms. */
public class DigestJobsTest {

    interface Job { void run() throws Exception; }

    /** What the job prints to System.out. */
    static String out(Job job) throws Exception {
        // Restored in finally so that later tests print normally even when the job throws.
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Autoflush on, so everything printed is in b before toString reads it.
        System.setOut(new PrintStream(b, true));
        try {
            job.run();
        } finally {
            System.setOut(old);
        }
        return b.toString();
    }

    @Test
    public void agglomerativeClusterMainPrintsFourClustersOfEveryRow() throws Exception {
        String printed = out(() -> AgglomerativeCluster.main(new String[0]));
        List<String> rows = new ArrayList<String>();
        int clusters = 0;
        // Lines starting "Cluster " are headers; other lines with ", " are rows such as "a, b, c".
        for (String line : printed.split("\n")) {
            if (line.startsWith("Cluster ")) clusters++;
            else if (line.contains(", ")) rows.add(line.trim());
        }
        assertEquals(4, clusters);
        List<String> expected = new ArrayList<String>();
        ResultSet rs = Database.getSmallData();
        while (rs.next()) expected.add(rs.getInt(1) + ", " + rs.getInt(2) + ", " + rs.getInt(3));
        assertEquals(10, expected.size());
        // Sorted on both sides, since clusters list rows in a different order than the query
        // returns them.
        Collections.sort(rows);
        Collections.sort(expected);
        assertEquals(expected, rows);
        // Each attribute's difference counts: opposite signs (age +5, income or column 3 -5) do not cancel
        ResultSet two = DigestRulesTest.rows(new String[] { "age", "income", "dx" }, new int[][] { { 20, 10, 5 }, { 25, 5, 0 } });
        // |20-25| + |10-5| + |5-0| = 15, where summing the signed differences would give -5.
        assertEquals(15, Database.getSmallFn().distance(two, 1, 2), 0);
        assertEquals(10, new GenericDigestDistanceFunction().distance(two, 1, 2), 0);
    }

    @Test
    public void generateHistogramsPrintsTheSyntaxErrorOfItsQuery() throws Exception {
        // out returns normally here, so main reports the syntax error by printing it rather than
        // throwing.
        String printed = out(() -> GenerateHistograms.main(new String[0]));
        assertTrue(printed, printed.contains("SQL syntax") && printed.contains("'primary, secondary from young_adult_outcomes"));
        assertFalse(printed.contains("Cluster"));
    }
}
