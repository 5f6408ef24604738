package org.mitre.implus.importer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.mitre.implus.workflowengine.WorkflowTest;

/** WorkflowImporter as the README runs it: the sample model under the name the code reads. */
public class WorkflowImporterTest {
	/** main's exit status on model, which it reads under the name its code gives. */
	static int importStatus(String model) throws Exception {
		File dir = Files.createTempDirectory("hx").toFile();
		Files.writeString(new File(dir, "C:\\user\\projects\\implus\\HypEx.xml").toPath(), model);
		// main ends in System.exit, so it runs in a JVM of its own.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), WorkflowImporter.class.getName()).directory(dir).inheritIO().start();
		return p.waitFor();
	}

	@Test
	public void importsTheModelsObjectsEdgesAndBelievability() throws Exception {
		String model = Files.readString(new File("workloads/HypEx.xml").toPath());
		assertEquals(0, importStatus(model));

		String run = WorkflowTest.newestRun("Suspicious shipment hypothesis");
		List<String> edges = WorkflowTest.column("SELECT CONCAT(f.name, ' -> ', t.name, ' ', COALESCE(t.believability, '-'))"
				+ " FROM plus_edge e JOIN plus_object f ON f.oid=e.from_oid JOIN plus_object t ON t.oid=e.to_oid WHERE e.workflow=?", run);
		Collections.sort(edges);
		assertEquals("[cargo mismatch -> shipment is suspicious 0.4, customs tip -> shipment is suspicious 0.4,"
				+ " port manifest -> cargo mismatch 0.7, satellite photo -> cargo mismatch 0.7, shipment is suspicious -> END 0.4]",
				edges.toString());
		assertEquals("[0.9]", WorkflowTest.column("SELECT f.believability FROM plus_edge e JOIN plus_object f ON f.oid=e.from_oid"
				+ " WHERE e.workflow=? AND f.name='port manifest'", run).toString());
		// An input naming no node stops the import: that shows in the exit status.
		assertEquals(1, importStatus(model.replace("<input>customs tip</input>", "<input>customs tips</input>")));
	}
}
