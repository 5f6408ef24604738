/*
 * Builds a five-object workflow chain in the store, applies PropogateBelievability to one object
 * at a time, and reads the believability column back from plus_object to check the result. Each
 * propogate call builds a god-user LineageDAG rooted at the given object, so privileges never cut
 * the lineage. The calls run in sequence on one store, so each assertion depends on the values
 * earlier calls left behind. The tests check two rules: the object itself takes the value given,
 * and its descendants keep the lowest value they have seen.
 */
package org.mitre.implus.believability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.mitre.implus.DB;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSWorkflow;
import org.mitre.implus.user.User;

/** Believability as WorkflowImporter stores it: on an object and, as a minimum, on its descendants. */
public class PropogateBelievabilityTest {

    /**
     * Reads the raw column for o, returning null where the column is SQL NULL; rs.next() is called
     * without a check, so o must already be stored.
     */
    static Float stored(PLUSObject o) throws Exception {
        Connection c = DB.conn.getJDBCConnection();
        try {
            PreparedStatement ps = c.prepareStatement("SELECT believability FROM plus_object WHERE oid=?");
            ps.setString(1, o.getId());
            ResultSet rs = ps.executeQuery();
            rs.next();
            float f = rs.getFloat(1);
            // getFloat gives 0 for NULL, so wasNull is what tells an unset value apart from a
            // stored zero.
            return rs.wasNull() ? null : f;
        } finally {
            // The connection goes back to the pool even when the query throws.
            DB.conn.returnConnection(c);
        }
    }

    static void propogate(PLUSObject o, float b) throws Exception {
        PropogateBelievability.propogate(o, b, new LineageDAG(o, User.DEFAULT_USER_GOD));
    }

    @Test
    public void storesOnTheObjectAndTheLowestOnWhatDescendsFromIt() throws Exception {
        // photo -> mismatch -> suspicious -> end, tip -> suspicious
        PLUSWorkflow wf = new PLUSWorkflow();
        wf.writeToDB();
        PLUSString photo = new PLUSString("photo"), mismatch = new PLUSString("mismatch"), tip = new PLUSString("tip"),
                suspicious = new PLUSString("suspicious"), end = new PLUSString("END");
        for (PLUSString s : new PLUSString[] { photo, mismatch, tip, suspicious, end })
            s.writeToDB();
        new PLUSEdge(photo, mismatch, wf).writeToDB();
        new PLUSEdge(mismatch, suspicious, wf).writeToDB();
        new PLUSEdge(tip, suspicious, wf).writeToDB();
        new PLUSEdge(suspicious, end, wf).writeToDB();

        // Setting mismatch to 0.7 leaves photo upstream untouched, so it reads null, while end,
        // reached through suspicious, gets 0.7.
        propogate(mismatch, 0.7f);
        assertNull(stored(photo));
        assertEquals(0.7f, stored(mismatch), 1e-6);
        assertEquals(0.7f, stored(end), 1e-6);

        // tip at 0.4 lowers suspicious and end to min(0.7, 0.4) = 0.4; photo at 0.9 sets photo
        // alone, because mismatch keeps min(0.7, 0.9) = 0.7.
        propogate(tip, 0.4f);
        propogate(photo, 0.9f);
        assertEquals(0.9f, stored(photo), 1e-6);
        assertEquals(0.7f, stored(mismatch), 1e-6);
        assertEquals(0.4f, stored(suspicious), 1e-6);
        assertEquals(0.4f, stored(end), 1e-6);

        // The object itself takes the value given, higher or not.
        propogate(suspicious, 0.8f);
        // Raising suspicious to 0.8 overwrites its own value, but end keeps min(0.4, 0.8) = 0.4.
        assertEquals(0.8f, stored(suspicious), 1e-6);
        assertEquals(0.4f, stored(end), 1e-6);
    }
}
