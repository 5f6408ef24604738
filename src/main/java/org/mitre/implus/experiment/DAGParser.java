/*
 * SAX handler that turns the node and edge elements of an exported DAG into Node and Edge objects
 * and hands each one to the SurrogateExperimentManager given at construction. characters gathers
 * element text into buf, which startElement trims into bufstring and clears at each start tag.
 */
package org.mitre.implus.experiment;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class implements the XML SAX DefaultHandler methods to parse the PLUSDAG export files
 */
public class DAGParser extends DefaultHandler {

    /**
     * Text since the last start tag, already escaped; null until the first startElement, which SAX
     * always calls before any characters.
     */
    private String buf;
    private String bufstring;
    private Node node;
    private Edge edge;
    private SurrogateExperimentManager sem;

    public DAGParser(SurrogateExperimentManager s) {
        super();
        sem = s;
    }

    private void clearBuf() {
        buf = "";
    }

    @Override
    public void characters(char[] chars, int start, int length)
            throws SAXException {

        int i;
        // Leading whitespace is dropped only while the buffer is empty, so text split over several
        // calls keeps its inner spaces.
        boolean seenNonSpace = this.buf.length() > 0;

        //eliminate white space before the text; trailing white space is trimmed when the text is kept
        String str = "";
        for (i = 0; i < length && length >= 1; i++) {
            if (seenNonSpace || !Character.isWhitespace(chars[start + i])) {
                str += chars[start + i];
                seenNonSpace = true;
            }
        }
        if (str.length() > 0) {
            String buf = this.buf;

            // Clean up the new text for SQL; the text already in the buffer was cleaned before
            if (str.indexOf("&") != -1) {
                str = str.replaceAll("&", " and ");
            }
            if (str.indexOf("<") != -1) {
                str = str.replaceAll("<", "&lt;");
            }
            if (str.indexOf(">") != -1) {
                str = str.replaceAll(">", "&gt;");
            }
            if (str.indexOf("'") != -1) {
                str = str.replaceAll("'{1,}", "''");
            }
            this.buf = buf + str;
        }

    }

    @Override
    public void endDocument()
            throws SAXException {
    }

    @Override
    public void startDocument()
            throws SAXException {
    }

    @Override
    public void startElement(String uri, String local, String qname, Attributes attrs)
            throws SAXException {
        try {

            // NOTE: XML is case sensitive !!!!!
            if (buf != null && !buf.equals("")) {
                bufstring = buf.trim();
            }
            clearBuf();

            // Matches on the local name, which SAX fills in only when the parser is
            // namespace-aware; a node needs an oid and an edge needs from and to, or the element
            // is skipped.
            if (local.equals("node")) {
                if (attrs != null && attrs.getValue("oid") != null) {
                    node = new Node(attrs.getValue("oid"));
                    sem.addNode(node);
                }
            } else if (local.equals("edge")) {
                if (attrs != null &&
                        attrs.getValue("from") != null &&
                        attrs.getValue("to") != null) {
                    edge = new Edge(attrs.getValue("from"), attrs.getValue("to"));
                    sem.addEdge(edge);
                }
            }
        } catch (NullPointerException npe) {
            System.err.print("\nThere is an error in element: " + local);
            npe.printStackTrace();
            throw npe;
        } catch (RuntimeException re) {
            System.err.print("\nThere is an error in element: " + local);
            re.printStackTrace();
            throw re;
        }

    }

    @Override
    public void endElement(String uri, String local, String qname)
            throws SAXException {
    }
}
