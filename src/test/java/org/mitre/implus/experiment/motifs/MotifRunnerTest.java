package org.mitre.implus.experiment.motifs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.Metadata;
import org.mitre.implus.experiment.SurrogateMeasureUtil;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideFirst;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferAll;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

public class MotifRunnerTest {
	static final String[] METADATA = { "BuildDAG", "EstDBAccessTime", "preMarkEdges", "postMarkEdges", "inferredEdges",
			"EdgeVoting", "Votes-Show", "Votes-Hide", "Votes-Infer", "NewEdgeComputing", "VisibleSets", "VisibleSetMin",
			"VisibleSetMax", "VisibleSetAvg", "PruneInferredEdges", "AddComputedEdges" };

	/** Chain 0 -> 1 -> 2 -> 3 -> 4 with 2 protected: its two edges become the inferred 1 -> 3. */
	@Test
	public void chainThroughTheRunnersSteps() throws Exception {
		Motif motif = (Motif) Chain.class.newInstance();
		motif.setSGF(SurgicalInferAll.class);
		motif.writeToDB();
		LineageDAG dumb = motif.getDAG(User.DEFAULT_USER_PUBLIC);
		LineageDAG base = motif.getDAG(User.DEFAULT_USER_IMPLUS);
		Metadata m = dumb.getMetadata();
		for (String name : METADATA)
			assertNotNull(name, m.get(name));
		assertEquals(5, motif.getObjects().size() - 1);
		assertEquals(2, ((Number) m.get("Votes-Infer")).intValue());
		assertEquals(1, ((Number) m.get("inferredEdges")).intValue());
		assertEquals(5, base.countNodes());
		assertEquals(4, base.countEdges());
		assertEquals(5, dumb.countNodes());
		assertEquals(3, dumb.countEdges());
		// 6 of the 10 connected pairs survive: those not ending or starting at 2
		assertEquals(0.6, SurrogateMeasureUtil.getPathUtility(base, dumb), 1e-9);
		assertEquals(10, SurrogateMeasureUtil.getNumberConnectedPairs(base));
		assertEquals(2.0, SurrogateMeasureUtil.getAverageShortestPath(base), 1e-9);
		PLUSObject.flushCache();
	}

	/** The runner's report: a header and one row per motif type, every measure a number. */
	@Test
	public void runWritesOneRowPerMotif() throws Exception {
		File out = File.createTempFile("motifs", ".txt");
		new MotifRunner("test", SurgicalHideFirst.class).run(out.getPath());
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(8, lines.size());
		for (String line : lines.subList(1, 8)) {
			String[] f = line.split("\t");
			assertEquals(line, 32, f.length);
			for (int i = 2; i < f.length; i++)
				if (i != 3)
					Double.parseDouble(f[i]);
		}
		out.delete();
	}
}
