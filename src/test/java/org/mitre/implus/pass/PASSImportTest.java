package org.mitre.implus.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.mitre.implus.DB;

/** PASSImport's validating path, run as its main runs it: one parser over several files. */
public class PASSImportTest {

    /** The first column of the first row of sql run with args. */
    static String first(String sql, String... args) throws Exception {
        Connection c = DB.conn.getJDBCConnection();
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                ps.setString(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getString(1);
        } finally {
            DB.conn.returnConnection(c);
        }
    }

    static String rec(String type, String data) {
        return "<pass:record><pass:record-type>" + type + "</pass:record-type><pass:data>" + data + "</pass:data></pass:record>";
    }

    static String workflowOf(File f) throws Exception {
        return first("SELECT oid FROM plus_object WHERE type='workflow' AND name LIKE ?", "PASS_Import_%" + f.getName());
    }

    @Test
    public void importsGoodFilesAndRejectsOneThatBreaksTheSchema() throws Exception {
        String sample = Files.readString(Path.of("workloads/PASS/sample.xml"));
        File good = Files.writeString(Files.createTempFile("good", ".xml"), sample).toFile();
        // Other pnodes and reader name; the third provenance lacks its version, after the reader took in.txt's activity.
        String reader = "sort" + System.nanoTime();
        File bad = Files.writeString(Files.createTempFile("bad", ".xml"), sample.replaceAll("pnode=\"1(\\d)\"", "pnode=\"7$1\"")
                .replace(">sort<", ">" + reader + "<").replace("pnode=\"72\" version=\"1\">", "pnode=\"72\">")).toFile();
        // Other pnodes: this JVM already holds the sample's.
        File next = Files.writeString(Files.createTempFile("next", ".xml"), sample.replaceAll("pnode=\"1(\\d)\"", "pnode=\"9$1\"")).toFile();

        SAXParserPASS parser = new SAXParserPASS();
        assertTrue(parser.validateFile(good));
        assertFalse(parser.validateFile(bad));
        assertTrue(parser.validateFile(next));
        // in.txt v0 is stored before v1 adds a note; the text holds an entity; log.txt starts at version 2.
        File more = Files.writeString(Files.createTempFile("more", ".xml"), sample.substring(0, sample.indexOf("  <pass:provenance"))
                + "<pass:provenance pnode=\"60\" version=\"0\">" + rec("TYPE", "FILE") + rec("NAME", "in &amp; out.txt") + "</pass:provenance>"
                + "<pass:provenance pnode=\"60\" version=\"1\">" + rec("NOTE", "edited") + "</pass:provenance>"
                + "<pass:provenance pnode=\"61\" version=\"1\">" + rec("TYPE", "PROC") + rec("NAME", "cat")
                + "<pass:record><pass:record-type>INPUT</pass:record-type><pass:xref pnode=\"60\" version=\"1\"/></pass:record></pass:provenance>"
                + "<pass:provenance pnode=\"62\" version=\"2\">" + rec("TYPE", "FILE") + rec("NAME", "log.txt")
                + "<pass:record><pass:record-type>INPUT</pass:record-type><pass:xref pnode=\"61\" version=\"1\"/></pass:record></pass:provenance></pass:pass-data>").toFile();
        assertTrue(parser.validateFile(more));
        String moreRun = workflowOf(more);
        assertEquals("input to:in & out.txt>cat,generated:cat>log.txt", first("SELECT GROUP_CONCAT(CONCAT(e.type, ':', a.name, '>', b.name) ORDER BY e.id) "
                + "FROM plus_edge e JOIN plus_object a ON a.oid=e.from_oid JOIN plus_object b ON b.oid=e.to_oid WHERE e.workflow=?", moreRun));
        assertEquals("edited", first("SELECT m.value FROM plus_edge e JOIN plus_metadata m ON m.oid=e.from_oid WHERE e.workflow=? AND m.name='NOTE'", moreRun));
        // The failed file's activity was not written by a later import.
        assertEquals("0", first("SELECT COUNT(*) FROM plus_activity JOIN plus_object USING (oid) WHERE name=?", reader));

        assertEquals("0", first("SELECT COUNT(*) FROM plus_workflow w JOIN plus_object o USING (oid) WHERE o.name LIKE ?",
                "PASS_Import_%" + bad.getName()));
        for (File f : new File[] { good, next }) {
            String wf = workflowOf(f);
            assertEquals("1", first("SELECT COUNT(*) FROM plus_workflow WHERE oid=?", wf));
            // in.txt -> sort -> out.txt v1 -> out.txt v2 <- append <- in.txt; append is a forward reference.
            assertEquals("input to:in.txt>sort,generated:sort>out.txt,Version:out.txt>out.txt,Unknown:append>out.txt,input to:in.txt>append",
                    first("SELECT GROUP_CONCAT(CONCAT(e.type, ':', a.name, '>', b.name) ORDER BY e.id) FROM plus_edge e "
                            + "JOIN plus_object a ON a.oid=e.from_oid JOIN plus_object b ON b.oid=e.to_oid WHERE e.workflow=?", wf));
            // Both processes are invocations of the one activity for in.txt, named after its first reader.
            assertEquals("sort,sort", first("SELECT GROUP_CONCAT(a.name) FROM plus_invocation i "
                    + "JOIN plus_object a ON a.oid=i.activity JOIN plus_activity p ON p.oid=a.oid WHERE i.workflow=?", wf));
            // ARGV and ENV records become the invocation's metadata.
            assertEquals("arg0=sort arg1=-o arg2=out.txt arg3=in.txt HOME=/home/u PATH=/bin:/usr/bin",
                    first("SELECT GROUP_CONCAT(CONCAT(m.name, '=', m.value) ORDER BY m.name SEPARATOR ' ') FROM plus_metadata m "
                            + "JOIN plus_invocation i USING (oid) WHERE i.workflow=? AND m.name NOT IN ('pnode', 'version')", wf));
        }
    }
}
