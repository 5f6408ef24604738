/*
 * Generates a 20-node synthetic DAG with DAGAholic and writes one report row per surrogate
 * function into a temp file. TestNumberGetterEdges then averages that report into a single output
 * line. The test checks the row width, the node count and the averaged preMarkEdges value.
 */
package org.mitre.implus.experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideFirst;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferAll;
import org.mitre.implus.user.User;

public class DAGAholicTest {
	/** A small synthetic DAG reported for two functions, then averaged by TestNumberGetterEdges. */
	@Test
	public void reportOfASyntheticDAGIsAveraged() throws Exception {
		DAGAholic d = new DAGAholic("test", 20, 0.3f, SurgicalHideFirst.class, 5);
		String[] columns = ("BuildDAG EstDBAccessTime preMarkEdges postMarkEdges inferredEdges EdgeVoting Votes-Show "
				+ "Votes-Hide Votes-Infer NewEdgeComputing VisibleSets VisibleSetMin VisibleSetMax VisibleSetAvg "
				+ "PruneInferredEdges AddComputedEdges a b c d e f g h i j k l").split(" ");
		File report = File.createTempFile("synthetic", ".txt"), avg = File.createTempFile("avg", ".txt");
		BufferedWriter w = new BufferedWriter(new FileWriter(report));
		w.write("header\n");
		// The reference DAG is taken once, before resetSGF swaps in each function, and every
		// report row is compared against it.
		LineageDAG base = d.getDAG(User.DEFAULT_USER_IMPLUS);
		int premark = 0;
		for (Class f : new Class[] { SurgicalHideFirst.class, SurgicalInferAll.class }) {
			d.resetSGF(f);
			LineageDAG dumb = d.getDAG(User.DEFAULT_USER_PUBLIC);
			// The two preMarkEdges values are summed so the integer mean, premark / 2, can be
			// checked against the averaged column.
			premark += ((Number) dumb.getMetadata().get("preMarkEdges")).intValue();
			DAGAholic.report(w, columns, "test\t20\t5\t0.3\t1\t", dumb, base, dumb.getMetadata());
		}
		w.write("\r\n");
		w.close();
		List<String> rows = Files.readAllLines(report.toPath());
		assertEquals(20, base.countNodes());
		// Each row holds the five tab-separated prefix fields plus one field for each of the 28
		// column names.
		assertEquals(5 + 28, rows.get(1).split("\t").length);

		// Without -o, goNow returns null; with an output path, it returns a task whose run writes
		// the averaged line.
		assertNull(TestNumberGetterEdges.goNow(new String[] { "-i", report.getPath() }));
		TestNumberGetterEdges.goNow(new String[] { "-i", report.getPath(), "-o", avg.getPath() }).run();
		List<String> out = Files.readAllLines(avg.toPath());
		assertEquals(1, out.size());
		String[] f = out.get(0).split("\t");
		assertEquals("test", f[0]);
		assertEquals("0.3", f[1]);
		assertEquals(premark / 2, Integer.parseInt(f[4]));
		report.delete();
		avg.delete();
	}
}
