package org.mitre.e549.digests;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;

/** The clustering and disclosure rules on small hand-made result sets with known answers. */
public class DigestRulesTest {

    /** A scrollable result set of integer columns, filled by hand. */
    static CachedRowSet rows(String[] cols, int[][] values) throws SQLException {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(cols.length);
        for (int c = 1; c <= cols.length; c++) {
            md.setColumnName(c, cols[c - 1]);
            md.setColumnLabel(c, cols[c - 1]);
            md.setColumnType(c, Types.INTEGER);
        }
        CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
        rs.setMetaData(md);
        for (int[] row : values) {
            rs.moveToInsertRow();
            for (int c = 1; c <= row.length; c++)
                rs.updateInt(c, row[c - 1]);
            rs.insertRow();
        }
        rs.moveToCurrentRow();
        rs.beforeFirst();
        return rs;
    }

    /** Distance between the first columns of two rows. */
    static final DistanceFn FIRST_COLUMN = new DistanceFn() {
        public double distance(ResultSet t, int r1, int r2) {
            try {
                t.absolute(r1);
                int a = t.getInt(1);
                t.absolute(r2);
                return Math.abs(a - t.getInt(1));
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    };

    private static String clusters(ResultSet rs, int n) throws SQLException {
        rs.last();
        AgglomerativeCluster ac = new AgglomerativeCluster(rs.getRow(), FIRST_COLUMN, rs);
        ac.build(n);
        StringBuilder b = new StringBuilder();
        for (AgglomerativeCluster.Node root : ac.getClusterRoots()) {
            b.append('[');
            for (AgglomerativeCluster.Node m = root; m != null; m = m.next())
                b.append(m == root ? "" : " ").append(m.id);
            b.append(']');
        }
        return b.toString();
    }

    @Test
    public void closestPairsMergeFirstAndEveryRowStaysOnce() throws SQLException {
        CachedRowSet rs = rows(new String[] { "v" }, new int[][] { { 0 }, { 1 }, { 10 }, { 11 }, { 30 } });
        assertEquals("[1][2][3][4][5]", clusters(rs, 5));
        assertEquals("[1 2][3 4][5]", clusters(rs, 3));
        // {1 2} joins {3 4}: both members of the second chain move to the merged cluster
        assertEquals("[1 2 3 4][5]", clusters(rs, 2));
        // pairs already inside one cluster (1-3, 2-4, 1-4) are skipped before 4-5 merges
        assertEquals("[1 2 3 4 5]", clusters(rs, 1));
    }

    private static String disclosure(CachedRowSet rs, double privacy, int expectedClusters) throws SQLException {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            Digest d = Surrogates.createSurrogate(rs, FIRST_COLUMN, privacy, Collections.singleton("q"));
            assertEquals(expectedClusters, d.size());
        } finally {
            System.setOut(old);
        }
        return b.toString().trim();
    }

    @Test
    public void maxDisclosureOfTheLastColumn() throws SQLException {
        // q is the quasi identifier (and clusters the rows), s the sensitive last column.
        // Priors: s=1 2/5, s=2 3/5. Two clusters {1,1,1,2 / q=1} and {q=10: s 1,2,2}: row (1,1) has
        // posterior 1/2, so (1/2-2/5)/(3/5) = 1/6; row (10,2) has 2/3, (2/3-3/5)/(2/5) = 1/6.
        CachedRowSet rs = rows(new String[] { "q", "s" },
                new int[][] { { 1, 1 }, { 1, 2 }, { 10, 1 }, { 10, 2 }, { 10, 2 } });
        String out = disclosure(rs, 0.75, 2);
        assertEquals(1.0 / 6, Double.parseDouble(out.replace("max disclosure: ", "")), 1e-9);
        // One cluster per row: q=1 splits membership over two rows, so the same 1/6
        assertEquals(1.0 / 6, Double.parseDouble(disclosure(rs, 0.0, 5).replace("max disclosure: ", "")), 1e-9);
        // A single cluster tells nothing beyond the priors
        assertEquals("max disclosure: 0.0", disclosure(rs, 1.0, 1));
        // Distinct q values pin each row's s: full disclosure
        CachedRowSet pinned = rows(new String[] { "q", "s" }, new int[][] { { 1, 1 }, { 5, 2 }, { 9, 2 } });
        assertEquals("max disclosure: 1.0", disclosure(pinned, 0.0, 3));
    }
}
