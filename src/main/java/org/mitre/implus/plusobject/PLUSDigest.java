package org.mitre.implus.plusobject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.ServletContext;

import org.mitre.e549.digests.Bucket;
import org.mitre.e549.digests.Cluster;
import org.mitre.e549.digests.Digest;
import org.mitre.e549.digests.Histogram;
import org.mitre.implus.PLUSException;
import org.mitre.implus.PLUSUtils;

/**
 *  A PLUSDigest is a PLUSDataObject that wraps a Digest of clusters and
 *  their histograms. It is always a <b>SURROGATE</b> object: it can be
 *  neither loaded from nor written to a database.
 * <p>
 *
 */
public class PLUSDigest extends PLUSDataObject {
    protected Digest    digest;

    /**
     * These are mutable statics, so changing them affects every image created afterwards.
     */
    public static int DEFAULT_WIDTH  = 500;
    public static int DEFAULT_HEIGHT = 400;

    public PLUSDigest(String name, Digest digest) {
        super(name);
        setDigest(digest);
        setObjectSubtype("digest");
    }

    /**
     *  Set the Digest.
     */
    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    /**
     *  Get the digest.
     */
    public Digest getDigest() {
        return digest;
    }

    /**
     *  PLUSDigests ALWAYS use surrogates, so answer this thing.
     */
    public boolean isSurrogate() {
        // Callers rely on this to avoid loading or writing, both of which throw below.
        return true;
    }

    /**
     *  Always throws, PLUSDigests cannot be loaded!
     */
    public PLUSObject load()
            throws SQLException, PLUSException  {
          throw new PLUSException("PLUSDigest objects cannot be loaded!");
    }

    /**
     *  PLUSDigest never exist in the DB, so they can't be written either.
     */
    public void writeToDB() throws SQLException, PLUSException {
        throw new PLUSException("PLUSDigest is always a surrogate, and cannot be written to a database.");
    }

    public String renderAsHTML() {
        // Without a context no image can be written, so this returns only a notice.
        return renderAsHTML(null);
    }

    public static boolean histogramEmpty(Histogram h) {
        // A histogram counts as empty when no bucket has a positive frequency. A histogram with
        // zero buckets also counts as empty.
        for (int x=0; x<h.size(); x++) {
                Bucket b = h.getBucket(x);
                if (b.getFrequency() > 0)
                    return false;
        }

        return true;
    }

    /**
     *  PLUSDigest.renderAsHTML method: renders the PLUSDigest as HTML with a
     *  rendering to more easily "see" what's going on in the Digest.
     * @param context In order to write images, we kinda' need this :)
     * @return An HTML string.
     */
    public String renderAsHTML(ServletContext context) {
        if (context == null)
            return new String("<p><b>PLUSDigest cannot be " +
                    "rendered as HTML without a ServletContext!</b></p>");

        StringBuffer result = new StringBuffer(
                    "<p>Contents of &quot;<i>" + escapeHTML(this.getName()) + "</i>&quot;");
        
        ArrayList<StringBuffer> tables = new ArrayList<StringBuffer>();

        for (int i=0; i<this.digest.size(); i++) {
            Cluster cluster = this.digest.getCluster(i);
            StringBuffer buf = new StringBuffer("");
            // Clusters are shown numbered from 1, so index 0 appears as "Cluster 1".
            buf.append("<h4>Cluster " + (i + 1) + "</h4><p>");
            int ctr = 0;

            // in each cluster, we're going to grab the histograms
            // and render them as images

            for (String attr : cluster.getAttrs()) {
                Histogram histogram = cluster.getHistogram(attr);

                ctr++;

                // An empty histogram produces a notice and no image file.
                if (histogramEmpty(histogram)) {
                    buf.append("<p>No records available for <i>" + escapeHTML(attr) + "</i> in this cluster");
                    continue;
                }

                // Index 0 is used as the file path and index 1 as the image's web path. Each
                // attribute gets its own file.
                String[] fnames = PLUSUtils.getLocalWriteableImageName(context);
                String fsFilename = fnames[0];
                String httpFilename = fnames[1];

                // If the image cannot be written, the error is printed and the attribute is left
                // out except for the HTML comment. The loop continues.
                try {
                    buf.append("\n<!-- Creating image from " + fsFilename + " -->\n");
                    histogram.createImage(
                            fsFilename,
                            PLUSDigest.DEFAULT_WIDTH,
                            PLUSDigest.DEFAULT_HEIGHT);

                    buf.append("<p>Attribute: <b>" + escapeHTML(attr) + "</b><br/>");

                    buf.append("<img alt='Cluster for " + escapeHTML(attr) + "' src='" + httpFilename + "'>");
                } catch (IOException exc) {
                    System.err.println("Exception generating histogram image for PLUSDigest: " + exc);
                    exc.printStackTrace();
                }
            }

            tables.add(buf);

            // Each cluster's block is appended in order, prefixed by a paragraph tag.
            result.append("<p>" + buf);
        }

        return result.toString();
    }

}
