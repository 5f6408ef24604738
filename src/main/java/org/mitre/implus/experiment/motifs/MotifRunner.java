/*
 * For one filtering class, builds each of seven motif shapes in turn, stores it in the database
 * and reads its DAG back for a public user and for an implus user. One tab-separated row per motif
 * goes to the report. The first sixteen metric columns come from the public DAG's metadata, and
 * the rest are counts and SurrogateMeasureUtil measures that compare the two DAGs. main runs four
 * such sets, each to its own file, and then disconnects the shared DB connection.
 */
package org.mitre.implus.experiment.motifs;

import java.io.BufferedWriter;
import java.io.FileWriter;

import org.mitre.implus.DB;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.Metadata;
import org.mitre.implus.experiment.SurrogateMeasureUtil;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideAll;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideFirst;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferAll;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferFirst;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

public class MotifRunner {
	/**
	 * Iterations per motif type. At 1, every DAG-ID ends in "-1", for example "Chain-1".
	 */
	public static final int SET_SIZE = 1;
	protected Class[] motifTypes = { Tree.class, InvertedTree.class, Chain.class, Diamond.class, Bottleneck.class, Bipartite.class, Lattice.class };
	protected String setName;
	protected Class sgf;

	public MotifRunner(String setName, Class sgf) throws Exception {
		this.setName = setName;
		this.sgf = sgf;
	}

	public void run(String outputFilename) throws Exception {
		BufferedWriter w = new BufferedWriter(new FileWriter(outputFilename));
		// Only the first sixteen names are metadata keys. The last twelve are computed below, in
		// this order, so the subtraction at the metadata loop depends on that count.
		String[] columns = { "BuildDAG", "EstDBAccessTime", "preMarkEdges", "postMarkEdges", "inferredEdges", "EdgeVoting", "Votes-Show", "Votes-Hide", "Votes-Infer", "NewEdgeComputing", "VisibleSets", "VisibleSetMin", "VisibleSetMax", "VisibleSetAvg", "PruneInferredEdges", "AddComputedEdges", "base nodes", "base edges", "mod nodes", "mod edges", "aveDisclosure", "aveObfuscation", "aveUtility", "aveInDeg", "aveOutDeg", "aveDeg", "aveShortestPath", "connectedPairs" };
		w.write("SetName\tMotifType\tNodes\tDAG-ID\t");
		for (int x = 0; x < columns.length; x++) {
			w.write(columns[x] + "\t");
		}
		w.write("\n");
		try {
			for (int x = 0; x < SET_SIZE; x++) {
				for (int y = 0; y < motifTypes.length; y++) {
					Class c = motifTypes[y];
					System.out.println(setName + " creating " + x + " iteration of " + c.getSimpleName());
					Motif motif = (Motif) c.newInstance();
					motif.setSGF(sgf);
					motif.writeToDB();
					LineageDAG dumbdag = motif.getDAG(User.DEFAULT_USER_PUBLIC);
					LineageDAG basedag = motif.getDAG(User.DEFAULT_USER_IMPLUS);
					Metadata m = dumbdag.getMetadata();
					// The Nodes column is the object count minus one, so a motif holding 10
					// objects reports 9.
					w.write(setName + "\t" + c.getSimpleName() + "\t" + (motif.getObjects().size() - 1) + "\t" + c.getSimpleName() + "-" + (x + 1) + "\t");
					// 28 columns minus 12 gives 16, so the loop stops just before "base nodes".
					for (int z = 0; z < columns.length - 12; z++) {
						w.write(m.get(columns[z]) + "\t");
					}
					System.out.println("Base Nodes:" + basedag.countNodes() + " Base Edges:" + basedag.countEdges() + " Mod Nodes:" + dumbdag.countNodes() + " Mod Edges:" + dumbdag.countEdges());
					System.out.println("Disclosure " + SurrogateMeasureUtil.getAveDisclosure(basedag, dumbdag) + "\t");
					w.write(basedag.countNodes() + "\t");
					w.write(basedag.countEdges() + "\t");
					w.write(dumbdag.countNodes() + "\t");
					w.write(dumbdag.countEdges() + "\t");
					w.write(SurrogateMeasureUtil.getAveDisclosure(basedag, dumbdag) + "\t");
					System.out.println("Obfuscation " + SurrogateMeasureUtil.getAveObfuscation(basedag, dumbdag) + "\t");
					w.write(SurrogateMeasureUtil.getAveObfuscation(basedag, dumbdag) + "\t");
					w.write(SurrogateMeasureUtil.getPathUtility(basedag, dumbdag) + "\t");
					double[] degreeinfo = SurrogateMeasureUtil.getDegreeInfo(basedag);
					// Entries 0, 1 and 2 fill aveInDeg, aveOutDeg and aveDeg, in that order.
					w.write(degreeinfo[0] + "\t" + degreeinfo[1] + "\t" + degreeinfo[2] + "\t");
					w.write(SurrogateMeasureUtil.getAverageShortestPath(basedag) + "\t");
					w.write(SurrogateMeasureUtil.getNumberConnectedPairs(basedag) + "\t");
					w.write("\r\n");
					// Clears the object cache before the next motif is built.
					PLUSObject.flushCache();
				}
			}
		} finally {
			// Runs even when a motif fails, so the rows already written are flushed to the file.
			w.close();
		}
	}

	public static void main(String[] args) throws Exception {
		MotifRunner mr = new MotifRunner("SurgicalHideFirst", SurgicalHideFirst.class);
		mr.run("c:\\hide-first.txt");

		mr = new MotifRunner("SurgicalHideAll", SurgicalHideAll.class);
		mr.run("c:\\hide-all.txt");

		mr = new MotifRunner("SurgicalInferFirst", SurgicalInferFirst.class);
		mr.run("c:\\infer-first.txt");

		mr = new MotifRunner("SurgicalInferAll", SurgicalInferAll.class);
		mr.run("c:\\infer-all.txt");

		DB.conn.disconnect();
	}

}
