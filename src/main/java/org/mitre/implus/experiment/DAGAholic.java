/*
 * Builds random lineage graphs of string nodes, saves them through the objects' writeToDB calls,
 * and measures how surrogate generation functions change what a restricted user sees. The
 * constructor does all generation and database writing; the instance then keeps the node and edge
 * lists so that getDAG, dumpXML and resetSGF work on the same graph afterwards. runSet builds
 * SET_SIZE graphs, and for each builds one base DAG and four public-user DAGs, one per surrogate
 * function, which report writes as tab-separated rows. main runs paperExperiments, which calls
 * runSet per style and disconnects the database.
 */
package org.mitre.implus.experiment;

import att.grappa.Graph;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mitre.implus.DB;
import org.mitre.implus.GlobalConfig;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.Metadata;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideAll;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideFirst;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferAll;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferFirst;
import org.mitre.implus.graph.GraphOptions;
import org.mitre.implus.graph.GraphRenderer;
import org.mitre.implus.plusobject.PLUSActivity;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSWorkflow;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.User;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates synthetic PLUS DAGs
 */
public class DAGAholic {

    /**
     * Nodes in creation order; index 0 is the entry point's output and the root getDAG starts
     * from, and every edge made here runs from a lower index to a higher one, so the graph has no
     * cycles.
     */
    ArrayList<PLUSObject> nodeList;
    ArrayList<PLUSEdge> edgeList;
    /**
     * Every edge made, keyed by its toString; the second edge pass checks it to skip pairs already
     * joined.
     */
    Hashtable<String, PLUSEdge> edgeHash = new Hashtable<String, PLUSEdge>();
    /**
     * Requested node count, also passed on by getDAG when it builds a DAG.
     */
    public int nodes;
    /**
     * Last DAG built by getDAG; replaced on each call.
     */
    LineageDAG dag = null;
    /**
     * Shared by all instances and unseeded, so each run gives different graphs.
     */
    public static Random randGen = new Random();
    /**
     * Number of graphs runSet builds.
     */
    public static final int SET_SIZE = 100;
    /**
     * Node count of every graph runSet builds.
     */
    public static final int SET_NODE_COUNT = 200;

    public DAGAholic(int nodes, float pctChance, Class sgf, int protect)
            throws Exception {
        this("DAGAholic Workflow " + new Date().toString(), nodes, pctChance, sgf, protect);
    }

    /**
     * Uses a protect value of 3, so about three in ten eligible nodes are marked.
     */
    public DAGAholic(String wfName, int nodes, float pctChance, Class sgf)
            throws Exception {
        this(wfName, nodes, pctChance, sgf, 3);
    }

    public DAGAholic(String wfName, int nodes, float pctChance, Class sgf, int protect)
            throws Exception {
        // Only chances in [0, 1) are accepted: nextDouble is always below 1, so with a chance of 1
        // or more every roll in the edge loops would succeed.
        if (pctChance >= 1.0f || pctChance < 0) {
            throw new Exception("Illegal pctChance!");
        }
        this.nodes = nodes;
        nodeList = new ArrayList<PLUSObject>();
        edgeList = new ArrayList<PLUSEdge>();

        // Dummy up a workflow
        PLUSWorkflow wf = new PLUSWorkflow();
        wf.setName(wfName);
        wf.setWhenStart((new Date()).toString());
        wf.setWhenEnd((new Date()).toString());

        // Dummy up some actors
        int aCount = (int) Math.sqrt(nodes);
        PLUSActor[] actors = new PLUSActor[aCount];
        for (int x = 0; x < aCount; x++) {
            actors[x] = new PLUSActor("Group " + (x + 1));
            actors[x].writeToDB();
        }

        // Dummy up some Nodes
        for (int x = 0; x < nodes; x++) {
            PLUSString node = new PLUSString("Node " + (x + 1) + " with " + pctChance + " connectivity.");
            // Each node gets privilege class 5 and the surrogate function passed in, which
            // resetSGF can later replace.
            node.getPrivileges().addPrivilege(new PrivilegeClass(5));
            node.useSurrogateComputation(sgf);
            node.setContent("The quick brown fox jumps over the lazy dog");
            // Takes the magnitude of a random int modulo aCount to choose an owner, spreading
            // nodes roughly evenly over the actors.
            int r = randGen.nextInt();
            if (r < 0) {
                r *= -1;
            }
            r = r % aCount;
            node.setOwner(actors[r]);
            nodeList.add(node);
        }

        // Dummy up some Edges based on the Fan-out pctChance
        int curNode = 0;
        // Chain pass: each round links curNode to the node after it and possibly to further
        // consecutive nodes, then jumps to the last one linked. Every node from 1 on thus gets
        // exactly one in edge here; with 5 nodes, a round from 0 linking 0→1 and 0→2, then a round
        // from 2 linking 2→3 and 2→4, gives nodes 1 to 4 one in edge each.
        while (curNode + 1 < nodes) {
            // Always connect to the thing one beyond the current
            PLUSEdge edge = new PLUSEdge(nodeList.get(curNode).getId(),
                    nodeList.get(curNode + 1).getId(),
                    wf.getId(), "used by");
            edgeList.add(edge);
            edgeHash.put(edge.toString(), edge);

            int next = curNode + 1;

            // Scale the connection chance by how far through the nodes we are
            float effectiveChance = pctChance;
            // The chance grows in step with position: with pctChance 0.5 and 200 nodes, node 40
            // rolls against 0.5 × 0.2 = 0.1. At node 0, or when pctChance is 0, the product is 0
            // and the floor of 0.01 is used instead.
            float pctThrough = (float) curNode / nodes;
            effectiveChance = pctChance * pctThrough;
            if (effectiveChance <= 0.0f) {
                effectiveChance = 0.01f;
            }

            int connectionsMade = 0;

            // Random chance to connect further ahead
            while (randGen.nextDouble() <= effectiveChance && ++next < nodes) {
                connectionsMade++;

                edge = new PLUSEdge(nodeList.get(curNode).getId(), nodeList.get(next).getId(),
                        wf.getId(), "used by");
                edgeList.add(edge);
                edgeHash.put(edge.toString(), edge);
            }

            // Continue from the last node connected to; the nodes skipped over stay leaves
            curNode = next;
        }

        // Use random protects
        for (int i = 0; i < nodeList.size(); i++) {
            PLUSObject object = nodeList.get(i);

            // countEdgesByTo scans the whole edge list, so this pass costs nodes × edges
            // comparisons.
            int edgesin = countEdgesByTo(object.getId());

            // Nodes without in edges are never protected
            if (edgesin > 0) {

                // nextInt(10) gives 0 to 9, so rand < protect hits with chance protect/10; a
                // protect of 10 or more marks every node that has an in edge, 0 or less marks
                // none.
                int rand = randGen.nextInt(10);

                // About protect in 10 of the other nodes get protected
                if (rand < protect) {
                    object.setName("hi there ##");
                }
            }
        }

        System.out.println("finished randomprotect");

        /*
        Alternate method to generate the edges:
        each node, from the last down, keeps rolling against pctChance
        to gain an in edge from a random earlier node.
         */
        for (int x = nodes - 1; x > 0; x--) {
            int futilityIndex = 0;
            // Each successful roll asks for one more in edge; the loop ends on the first failed
            // roll, or once three or more rolls have been made and the latest found no new source
            // in its tries.
            while (randGen.nextDouble() <= pctChance) {
                int tries = 0;
                boolean added = false;
                futilityIndex++;
                // The pre-increment allows nine attempts per roll.
                while (!added && ++tries < 10) {

                    // Scales a double in [0, 1) to 0–999, then takes it modulo x to get a source
                    // below x: with x = 7, a draw of 0.4321 gives 432 % 7 = 5.
                    int fromIdx = (int) (randGen.nextDouble() * 1000);
                    fromIdx = fromIdx % x;

                    PLUSEdge edge = new PLUSEdge(nodeList.get(fromIdx).getId(), nodeList.get(x).getId(),
                            wf.getId(), "used by");

                    // Skips a pair already joined by either pass, so no edge is stored twice.
                    if (!edgeHash.containsKey(edge.toString())) {
                        edgeList.add(edge);
                        edgeHash.put(edge.toString(), edge);
                        added = true;
                    }
                }

                if (!added && futilityIndex > 2) {
                    break;
                }
            }
        }

        // The workflow is written first, then all nodes, then all edges, which carry the ids of
        // the workflow and of both nodes.
        wf.writeToDB();

        System.out.println(nodeList.size() + " nodes and " + edgeList.size() + " edges");

        System.out.println("Writing nodes....");
        for (int x = 0; x < nodeList.size(); x++) {
            nodeList.get(x).writeToDB();
        }

        System.out.println("Writing edges....");
        for (int x = 0; x < edgeList.size(); x++) {
            edgeList.get(x).writeToDB();
        }

        // Create a generic entry point to the workflow
        PLUSActivity gen = new PLUSActivity("Generic Entry Point");
        gen.setInputs(0);
        gen.setOutputs(1);
        gen.setDescription("Activity stub used for testing");
        gen.writeToDB();

        // Make an invocation
        PLUSInvocation entryPoint = new PLUSInvocation("Entry Point");
        entryPoint.setWorkflowId(wf.getId());
        entryPoint.setActivityId(gen.getId());

        // Its output is the first node
        entryPoint.addOutput("first", nodeList.get(0).getId());

        entryPoint.writeToDB();

    }

    /**
     * Replaces the surrogate generation function of every node, for testing
     */
    public void resetSGF(Class c) {
        try {
            // A failure is thrown on, so no report is labelled with a function that not every
            // node uses.
            java.util.ListIterator nli = nodeList.listIterator();

            // Only the in-memory nodes change; this method makes no writeToDB call, and getDAG,
            // called afterwards, starts again from these same objects.
            while (nli.hasNext()) {
                PLUSObject n = (PLUSObject) nli.next();
                n.setSGFInstanceRemoveAllOthersForTesting(c);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts, by a linear scan of edgeList, the edges whose target id equals tooid; returns 0 when
     * none match.
     */
    protected int countEdgesByTo(String tooid) {
        int i = 0;
        ListIterator ei = edgeList.listIterator();
        while (ei.hasNext()) {
            PLUSEdge edge = (PLUSEdge) ei.next();
            if (edge.getTo().equals(tooid)) {
                i++;
            }
        }
        return i;
    }

    /**
     * Renders d into a Grappa graph, saves it in DOT form to a fixed temporary file, then runs
     * Graphviz dot to produce dir/filename as a JPEG. The temporary file is overwritten on every
     * call, so calls must not overlap.
     */
    public void writeJPG(LineageDAG d, String dir, String filename)
            throws Exception {
        GraphRenderer r = new GraphRenderer();
        att.grappa.Graph g = r.renderAsGraph(d, new GraphOptions());

        String dotFile = GlobalConfig.TMP_DIR + File.separator + "tmp.dot";
        BufferedWriter writer = new BufferedWriter(new FileWriter(dotFile));
        g.printGraph(writer);
        writer.close();

        // The -o flag and the output path form a single argument, which dot accepts.
        String[] command = { GlobalConfig.GRAPHVIZ_DOT, "-Tjpg", "-o" + dir + File.separator + filename, dotFile };

        // dot's output goes to this program's own, so no unread pipe can stall it.
        Process p = new ProcessBuilder(command).inheritIO().start();
        // Blocks until dot exits, so any image it wrote is complete when this returns.
        p.waitFor();

    }

    /**
     * Rebuilds the DAG for User.DEFAULT_USER_GOD, which also replaces the dag field, renders it
     * into a fresh DOM and writes it, indented, to filename.
     */
    public void dumpXML(String filename)
            throws Exception {
        // Create new XML document
        DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();

        factory.setNamespaceAware(true);
        factory.setValidating(false);

        DocumentBuilder builder = factory.newDocumentBuilder();
        Document d = builder.newDocument();

        dag = getDAG(User.DEFAULT_USER_GOD);

        Element root = dag.renderAsXMLElement(d);
        d.appendChild(root);

        TransformerFactory tfactory =
                TransformerFactory.newInstance();
        Transformer xform = tfactory.newTransformer();
        xform.setOutputProperty(OutputKeys.INDENT, "yes");
        // A processor-specific key setting two-space indentation; OutputKeys.INDENT alone does not
        // set the amount.
        xform.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        Source src = new DOMSource(d);
        // The whole document is serialized to a string first, then written to the file in one
        // call.
        StringWriter writer = new StringWriter();
        Result result = new StreamResult(writer);
        xform.transform(src, result);

        BufferedWriter fwriter = new BufferedWriter(new FileWriter(filename));
        fwriter.write(writer.toString());
        fwriter.close();

    }

    /**
     * Builds a new LineageDAG rooted at node 0 for the given user, with nodes + 1 for both numeric
     * arguments, and populates it. Each call makes a fresh DAG, so callers can hold DAGs for
     * different users or surrogate functions side by side; the dag field keeps only the last.
     */
    public LineageDAG getDAG(User user)
            throws Exception {
        dag = new LineageDAG(nodeList.get(0), user, nodes + 1, nodes + 1, false);
        dag.populate();
        return dag;
    }

    /**
     * Builds and saves one graph per entry in nodeSizes, with the default protect value.
     */
    public static void generateScalingExperiment(Class sgf)
            throws Exception {
        System.out.println("Finished generating scaling experiment.");
        int[] nodeSizes = {
            10, 50, 100, 500, 1000
        };
        float connectivity1 = 0.15f;
        float connectivity2 = 0.30f;
        float connectivity3 = 0.45f;
        float connectivity4 = 0.60f;
        float connectivity = connectivity1;

        for (int x = 0; x < nodeSizes.length; x++) {
            // The switch sets connectivity before its first use, so the starting value never
            // reaches a graph: sizes 10, 50, 100, 500 and 1000 get 0.30, 0.45, 0.60, 0.15 and 0.30
            // in turn.
            switch (x % 4) {
                case 0:
                    connectivity = connectivity2;
                    break;
                case 1:
                    connectivity = connectivity3;
                    break;
                case 2:
                    connectivity = connectivity4;
                    break;
                case 3:
                    connectivity = connectivity1;
                    break;
            }
            String name = "Scaling: " + nodeSizes[x] + " nodes conn=" + connectivity;
            // The constructor saves the graph, so the instance is not kept.
            DAGAholic obj = new DAGAholic(name, nodeSizes[x], connectivity, sgf);
        }

        System.out.println("Finished generating scaling experiment.");
    }

    /**
     * Writes one tab-separated results file named after setName; for each of SET_SIZE graphs of
     * SET_NODE_COUNT nodes it writes four rows, one per surrogate function, each compared with the
     * same base DAG.
     */
    public static void runSet(String setName, Class sgf)
            throws Exception {
        // Open up a file for writing
        BufferedWriter w =
                new BufferedWriter(new FileWriter(
                        "c:\\work\\plusv2\\testoutput\\" + setName + ".txt"));

        // Write 'em up
        String[] columns = {
            // Performance measures
            "BuildDAG",
            "EstDBAccessTime",
            "preMarkEdges",
            "postMarkEdges",
            "inferredEdges",
            "EdgeVoting",
            "Votes-Show",
            "Votes-Hide",
            "Votes-Infer",
            "NewEdgeComputing",
            "VisibleSets",
            "VisibleSetMin",
            "VisibleSetMax",
            "VisibleSetAvg",
            "PruneInferredEdges",
            "AddComputedEdges",
            // Graph metrics
            "base nodes",
            "base edges",
            "mod nodes",
            "mod edges",
            // Measures from the paper
            "aveDisclosure",
            "aveObfuscation",
            "aveUtility",
            "aveInDeg",
            "aveOutDeg",
            "aveDeg",
            "aveShortestPath",
            "connectedPairs"
        };
        // These five header fields match the five tab-ended fields of each row's name string: set
        // and function name, node count, protect, chance, and the graph number counted from 1.
        w.write("SetName\tNodes\tprotection\tConnectivity\tDAG-ID\t");
        for (int x = 0; x < columns.length; x++) {
            w.write(columns[x] + "\t");
        }
        w.write("\n");

        int x = 0;
        float chance = 0.0f;
        int protect = 4;
        try {
            while (x < SET_SIZE) {
                // Integer division steps the chance every ten graphs: 0.1 for graphs 0–9, 0.2 for
                // 10–19, and so on up to the last block, whose float sum reaches 1.0f and is
                // replaced by 0.93 because the constructor rejects 1.
                chance = (float) ((x / 10) * 0.1) + 0.1f;
                if (chance == 1.0f) {
                    chance = 0.93f;
                }

                // protect cycles from 1 to 9: graph 0 gets 1, graph 8 gets 9, graph 9 gets 1
                // again.
                protect = x % 9 + 1;
                System.out.println("\n************************************************************");
                System.out.println("Starting on DAG #" + x + " with chance " + chance);
                System.out.println("************************************************************\n");

                System.out.println("x" + x + " protect " + protect);

                DAGAholic obj = new DAGAholic(SET_NODE_COUNT, chance, sgf, protect);

                // Run the reports
                LineageDAG dumbdag;
                LineageDAG basedag;
                Metadata m;

                String name;

                System.out.println("Doing SurgicalHideFirst");

                // This first row uses the surrogate function given to the constructor, so its
                // SurgicalHideFirst label matches only when sgf is that class, as it is in
                // paperExperiments.
                dumbdag = obj.getDAG(User.DEFAULT_USER_PUBLIC);
                // The base DAG is built once per graph, for the IMPLUS default user, and serves as
                // the reference for all four rows.
                basedag = obj.getDAG(User.DEFAULT_USER_IMPLUS);
                m = dumbdag.getMetadata();
                name = setName + "SurgicalHideFirst" + "\t" + SET_NODE_COUNT + "\t" + protect + "\t" + chance + "\t" + (x + 1) + "\t";

                report(w, columns, name, dumbdag, basedag, m);

                System.out.println("Doing SurgicalInferFirst");
                // Swaps the function on every node before the public view is rebuilt; the graph
                // and the base DAG stay the same.
                obj.resetSGF(SurgicalInferFirst.class);
                dumbdag = obj.getDAG(User.DEFAULT_USER_PUBLIC);
                m = dumbdag.getMetadata();
                name = setName + "SurgicalInferFirst" + "\t" + SET_NODE_COUNT + "\t" + protect + "\t" + chance + "\t" + (x + 1) + "\t";
                report(w, columns, name, dumbdag, basedag, m);

                System.out.println("Doing SurgicalHideAll");
                obj.resetSGF(SurgicalHideAll.class);
                dumbdag = obj.getDAG(User.DEFAULT_USER_PUBLIC);
                m = dumbdag.getMetadata();
                name = setName + "SurgicalHideAll" + "\t" + SET_NODE_COUNT + "\t" + protect + "\t" + chance + "\t" + (x + 1) + "\t";
                report(w, columns, name, dumbdag, basedag, m);

                System.out.println("Doing SurgicalInferAll");
                obj.resetSGF(SurgicalInferAll.class);
                dumbdag = obj.getDAG(User.DEFAULT_USER_PUBLIC);
                m = dumbdag.getMetadata();
                name = setName + "SurgicalInferAll" + "\t" + SET_NODE_COUNT + "\t" + protect + "\t" + chance + "\t" + (x + 1) + "\t";
                report(w, columns, name, dumbdag, basedag, m);

                x++;
            }
        } finally {
            // Clean up and we're done
            w.write("\r\n");
            w.flush();
            w.close(); // Always attempt to free resources
        }
    }

    /**
     * Writes one row: the name, then the metadata measures, the four node and edge counts and
     * eight values from SurrogateMeasureUtil, each followed by a tab, ending in CRLF and a flush.
     */
    public static void report(BufferedWriter w, String[] columns, String name, LineageDAG dumbdag, LineageDAG basedag, Metadata m) {
        try {
            w.write(name);

            // Write Measure Info
            for (int z = 0; z < columns.length - 12; z++) {
                w.write(m.get(columns[z]) + "\t");
            }

            // Write Metric Info
            System.out.println("Base Nodes:" + basedag.countNodes() + " Base Edges:" + basedag.countEdges() + " Mod Nodes:" + dumbdag.countNodes() + " Mod Edges:" + dumbdag.countEdges());
            w.write(basedag.countNodes() + "\t" + basedag.countEdges() + "\t" + dumbdag.countNodes() + "\t" + dumbdag.countEdges() + "\t");

            // Measures taken from the paper
            //Measure Average Disclosure
            //for each connected pair, determines disclosure to neighbors
            w.write(SurrogateMeasureUtil.getAveDisclosure(basedag, dumbdag) + "\t");
            //Measure Average Obfuscation
            //for each connected pair, determines obfuscation between nearest neighbors
            w.write(SurrogateMeasureUtil.getAveObfuscation(basedag, dumbdag) + "\t");

            //Measure Path Utility
            //for each connected pair, determines overall obfuscation
            w.write(SurrogateMeasureUtil.getPathUtility(basedag, dumbdag) + "\t");

            //Measure Degree Utility (Ave In-Deg, Out-Deg, Deg on base graph)
            //average (in-, out-, undirected) node degree on base graph = mathematical graph utility
            double[] degreeinfo = SurrogateMeasureUtil.getDegreeInfo(basedag);
            // Entries 0, 1 and 2 fill the aveInDeg, aveOutDeg and aveDeg columns, in that order.
            w.write(degreeinfo[0] + "\t" + degreeinfo[1] + "\t" + degreeinfo[2] + "\t");

            //Measure Reachability on base graph
            //average shortest path length on base graph = mathematical graph utility
            w.write(SurrogateMeasureUtil.getAverageShortestPath(basedag) + "\t");

            //Measure connectedness on base graph
            //number of connected node pairs on base graph = mathematical graph utility
            w.write(SurrogateMeasureUtil.getNumberConnectedPairs(basedag) + "\t");

            // Done, write the next line
            w.write("\r\n");
            w.flush();
            System.out.println("Finished writing");
        } catch (IOException ioe) {
            // The IOException is printed rather than thrown, so runSet goes on, and the row may be
            // left partial.
            ioe.printStackTrace();
        }

    }

    /**
     * Runs runSet for each row of styles, a set name paired with a surrogate function class, then
     * disconnects the database.
     */
    public static void paperExperiments()
            throws Exception {
        Class sgf;

        Object[][] styles = {
            {"Synthetic", SurgicalHideFirst.class}
        };

        for (int x = 0; x < styles.length; x++) {
            // Just a warm fuzzy
            System.gc();

            String name = (String) styles[x][0];
            sgf = (Class) styles[x][1];

            System.out.println("\n\n=====================================");
            System.out.println("=====================================");
            System.out.println("RUNNING SET " + (x + 1) + " STYLE " + name);
            System.out.println("=====================================");
            System.out.println("=====================================\n\n");

            runSet(name, sgf);
        }

        System.out.println("Finished");
        DB.conn.disconnect();

    }

    /**
     * Runs the experiments, disconnects again and ends the JVM with status 0.
     */
    public static void main(String[] args)
            throws Exception {

        paperExperiments();

        DB.conn.disconnect();
        System.exit(0);
    }
}
