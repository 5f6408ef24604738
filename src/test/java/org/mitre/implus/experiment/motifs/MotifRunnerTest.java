/*
 * Runs MotifRunner with SurgicalHideFirst into a temp file and expects a header plus seven rows,
 * each of 32 tab-separated fields. Every field from index 2 onward, except index 3, must parse as
 * a number.
 */
package org.mitre.implus.experiment.motifs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideFirst;

public class MotifRunnerTest {
	/** The runner's report: a header and one row per motif type, every measure a number. */
	@Test
	public void runWritesOneRowPerMotif() throws Exception {
		File out = File.createTempFile("motifs", ".txt");
		new MotifRunner("test", SurgicalHideFirst.class).run(out.getPath());
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals(8, lines.size());
		for (String line : lines.subList(1, 8)) {
			String[] f = line.split("\t");
			// The row is passed as the assertion message, so a failure shows the row.
			assertEquals(line, 32, f.length);
			for (int i = 2; i < f.length; i++)
				if (i != 3)
					Double.parseDouble(f[i]);
		}
		out.delete();
	}
}
