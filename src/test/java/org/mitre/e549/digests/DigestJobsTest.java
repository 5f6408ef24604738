package org.mitre.e549.digests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;

import org.junit.Test;
import org.mitre.implus.DB;
import org.mitre.implus.extensions.GenericDigestDistanceFunction;
import org.mitre.implus.plusobject.PLUSDigest;

/** The digests programs: clustering, histograms, surrogate digests and their images. */
public class DigestJobsTest {

    interface Job { void run() throws Exception; }

    /** What the job prints to System.out. */
    static String out(Job job) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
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
        for (String line : printed.split("\n")) {
            if (line.startsWith("Cluster ")) clusters++;
            else if (line.contains(", ")) rows.add(line.trim());
        }
        assertEquals(4, clusters);
        List<String> expected = new ArrayList<String>();
        ResultSet rs = Database.getSmallData();
        while (rs.next()) expected.add(rs.getInt(1) + ", " + rs.getInt(2) + ", " + rs.getInt(3));
        assertEquals(10, expected.size());
        Collections.sort(rows);
        Collections.sort(expected);
        assertEquals(expected, rows);
    }

    @Test
    public void generateHistogramsPrintsTheSyntaxErrorOfItsQuery() throws Exception {
        String printed = out(() -> GenerateHistograms.main(new String[0]));
        assertTrue(printed, printed.contains("SQL syntax") && printed.contains("'primary, secondary from young_adult_outcomes"));
        assertFalse(printed.contains("Cluster"));
    }

    @Test
    public void surrogateOfPatientDataPrintsDisclosureAndHistograms() throws Exception {
        ResultSet data = DB.conn.getJDBCConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY).executeQuery("SELECT * from patient_data order by diagnosis desc");
        Digest[] digest = new Digest[1];
        String printed = out(() -> digest[0] = Surrogates.createSurrogate(data, new GenericDigestDistanceFunction(),
                0.5, new HashSet<String>(Arrays.asList("age", "zip"))));
        System.out.print(printed);
        double max = Double.parseDouble(printed.trim().replace("max disclosure: ", ""));
        assertTrue(max >= 0 && max <= 1);
        data.last();
        int rows = data.getRow(), total = 0;
        for (int i = 0; i < digest[0].size(); i++) {
            Cluster c = digest[0].getCluster(i);
            total += c.getSize();
            assertEquals(6, c.getAttrs().size());
            for (String attr : c.getAttrs()) {
                Histogram h = c.getHistogram(attr);
                long n = 0;
                for (int j = 0; j < h.size(); j++) {
                    n += h.getBucket(j).getFrequency();
                    System.out.println("cluster " + i + " " + attr + " " + h.getBucket(j).getMinimum() + "=>" + h.getBucket(j).getFrequency());
                }
                assertEquals(c.getSize(), n);
            }
        }
        assertEquals(rows, total);
        assertEquals((int) ((1 - rows) * 0.5 + rows), digest[0].size());
    }

    static Histogram histogram(Object... minFreq) {
        ArrayList<Bucket<?>> buckets = new ArrayList<Bucket<?>>();
        for (int i = 0; i < minFreq.length; i += 2)
            buckets.add(new Bucket((Comparable) minFreq[i], (Comparable) minFreq[i], (Integer) minFreq[i + 1]));
        return new Histogram(buckets);
    }

    /** A GIF of the given size with at least one bar drawn in the chart's bar colour. */
    static void assertChart(File f, int width, int height) throws Exception {
        byte[] head = Arrays.copyOf(Files.readAllBytes(f.toPath()), 4);
        assertEquals("GIF8", new String(head, "US-ASCII"));
        BufferedImage img = ImageIO.read(f);
        assertEquals(width, img.getWidth());
        assertEquals(height, img.getHeight());
        boolean bar = false;
        for (int x = 0; x < width && !bar; x++)
            for (int y = 0; y < height && !bar; y++)
                bar = (img.getRGB(x, y) & 0xffffff) == 0x96b4ff;
        assertTrue(f + " has no bar", bar);
    }

    @Test
    public void createImageWritesGifsForNumbersAndLabels() throws Exception {
        File numbers = File.createTempFile("dig-num", ".gif"), labels = File.createTempFile("dig-lab", ".gif");
        histogram(23, 2, 25, 1, 31, 4).createImage(numbers.getPath(), 400, 300);
        assertChart(numbers, 400, 300);
        histogram("Pneumonia", 2, "Influenza", 5).createImage(labels.getPath(), 500, 400);
        assertChart(labels, 500, 400);
    }

    @Test
    public void renderAsHTMLWritesOneImagePerNonEmptyHistogram() throws Exception {
        File root = Files.createTempDirectory("dig-web").toFile();
        ServletContext context = (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
                new Class<?>[] { ServletContext.class },
                (proxy, m, args) -> m.getName().equals("getRealPath") ? root.getPath() + args[0] : "/implus");
        HashMap<String, Histogram> hs = new HashMap<String, Histogram>();
        hs.put("age", histogram(23, 2, 47, 1));
        hs.put("dx", histogram("flu", 3));
        hs.put("zip", histogram(60601, 0));
        PLUSDigest digest = new PLUSDigest("ward digest", new Digest(new ArrayList<Cluster>(
                Collections.singletonList(new Cluster(hs, 3)))));

        String html = digest.renderAsHTML(context);
        assertTrue(html, html.contains("<h4>Cluster 1</h4>") && html.contains("No records available for <i>zip</i>"));
        Matcher img = Pattern.compile("src='/implus/(images/[^']+\\.gif)'").matcher(html);
        int images = 0;
        for (; img.find(); images++)
            assertChart(new File(root, img.group(1)), PLUSDigest.DEFAULT_WIDTH, PLUSDigest.DEFAULT_HEIGHT);
        assertEquals(2, images);

        assertTrue(digest.renderAsHTML(null).contains("cannot be rendered as HTML without a ServletContext"));
    }
}
