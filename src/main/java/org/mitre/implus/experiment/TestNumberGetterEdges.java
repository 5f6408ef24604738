package org.mitre.implus.experiment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class TestNumberGetterEdges {

    /**
     * Sums for the current group of rows. They are reset whenever the connectivity in the fourth
     * field changes.
     */
    private int buildtime = 0,premark=0,postmark=0,counter=0;
    private double surtime = 0;
    private BufferedReader in;
    private BufferedWriter out;
    private String curdag, curstyle;

    public void setBR (BufferedReader b) {
        in = b;
    }

    public void setBW (BufferedWriter b) {
        out = b;
    }

    /**
     * Reads one tab-separated data row and adds it to the running sums. StringTokenizer skips
     * empty fields, so a blank cell shifts every later field and breaks the fixed positions used
     * below.
     */
    private void parseLine (String line) {
        StringTokenizer st = new StringTokenizer(line,"\t");
        String style = st.nextToken();
        // Nodes and protection
        st.nextToken();
        st.nextToken();
        String dagcon = st.nextToken();
        // The first row only starts a group, so the average is never written with counter at zero.
        if (curdag == null)  {
            curdag = dagcon;
            curstyle = style;
        }
        // A new connectivity closes the previous group and writes its averages.
        if (!dagcon.equals(curdag)) {
            writeGroup();
            curdag = dagcon;
            curstyle = style;
        }

        // DAG-ID
        st.nextToken();
        buildtime += Integer.parseInt(st.nextToken());

        st.nextToken();
        premark += Integer.parseInt(st.nextToken());
        postmark += Integer.parseInt(st.nextToken());

        st.nextToken();
        // surtime adds up EdgeVoting, NewEdgeComputing, VisibleSetAvg times VisibleSets,
        // PruneInferredEdges and AddComputedEdges.
        surtime += Integer.parseInt(st.nextToken());

        st.nextToken(); st.nextToken(); st.nextToken();
        surtime += Integer.parseInt(st.nextToken());
        int visiblesets = Integer.parseInt(st.nextToken());

        st.nextToken(); st.nextToken();
        // An average times its count gives back a total, e.g. 2.5 across 4 visible sets adds 10.
        // This field must parse as a double; the others must be whole numbers.
        surtime += ( new Double(st.nextToken())).doubleValue()*visiblesets;
        surtime += Integer.parseInt(st.nextToken());

        surtime += Integer.parseInt(st.nextToken());

        counter ++;
    }

    /**
     * Writes the averages of the current group, headed by the style of its first row. Integer
     * division truncates the build and mark averages; surtime is a double, so it keeps its fraction.
     */
    private void writeGroup () {
        try {
            out.write(curstyle+"\t"+curdag+"\t"+
                      (buildtime/counter)+"\t"+(surtime/counter)+"\t"+
                      (premark/counter)+"\t"+(postmark/counter)+"\n");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        buildtime = counter = premark = postmark =0;
        surtime = 0;
    }

    public static TestNumberGetterEdges goNow (String[] args) {
        try {
            String flag="",value="";
            File infile = null, outfile = null;
            // Expects exactly two flag/value pairs. Flags other than -i and -o are ignored.
            if (args.length != 4) {
                printUsage();
                return null;
            }
            TestNumberGetterEdges tng = new TestNumberGetterEdges();
            for (int i=0, j=args.length;i<j;i+=2) {
                flag = args[i]; value = args[i+1];
                if (flag.charAt(0) != '-')
                    throw new RuntimeException ("Error input arguments");
                switch (flag.charAt(1)) {
                    case 'i':
                        infile = new File (value);
                        break;
                    case 'o':
                        outfile = new File (value);
                }
            }
            tng.setBR(new BufferedReader (new FileReader(infile)));
            tng.setBW(new BufferedWriter (new FileWriter(outfile)));
            return tng;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    public void run () {
        // Closing the writer flushes it, also when a row fails to parse.
        try (BufferedReader r = in; BufferedWriter w = out) {
            // first line is the header
            String line = in.readLine();
            // Skips the header line before parsing.
            line = in.readLine();
            while (line != null) {
                // DAGAholic ends its report with an empty line
                if (line.trim().length() > 0)
                    parseLine(line);
                line = in.readLine();
            }
            if (counter > 0)
                writeGroup();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private static void printUsage () {
      System.err.print("\nUsage: TestNumberGetter -i <infile> -o <outfile>");
    }

    public static void main (String[] args) {
        TestNumberGetterEdges tng = TestNumberGetterEdges.goNow(args);
        if (tng != null)
            tng.run();
    }

}
