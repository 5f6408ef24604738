/*
 * The first test builds a six-node DAGAholic lineage and writes it as a JPEG and as XML. The XML's
 * object and edge elements are counted against the god view of the same DAG. The second test
 * renders a god-view DAG as a Grappa Graph, prints it as DOT text and counts attributes in that
 * text.
 */
package org.mitre.implus.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.experiment.DAGAholic;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideAll;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferAll;
import org.mitre.implus.user.User;
import org.w3c.dom.Element;

import att.grappa.Graph;

public class GraphRendererTest {
	@Test
	public void dagaholicWritesJPGAndXML() throws Exception {
		DAGAholic gen = new DAGAholic("GraphRendererTest", 6, 0.3f, SurgicalInferAll.class, 5);
		LineageDAG dag = gen.getDAG(User.DEFAULT_USER_PUBLIC);
		File jpg = File.createTempFile("dagaholic", ".jpg");
		// The placeholder is deleted so the bytes read back can only come from writeJPG.
		jpg.delete();
		gen.writeJPG(dag, jpg.getParent(), jpg.getName());
		FileInputStream in = new FileInputStream(jpg);
		// A JPEG file starts with the bytes FF D8.
		assertEquals(0xFF, in.read());
		assertEquals(0xD8, in.read());
		in.close();

		File xml = File.createTempFile("dagaholic", ".xml");
		gen.dumpXML(xml.getPath());
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		assertEquals("implus:dag", root.getTagName());
		LineageDAG god = gen.getDAG(User.DEFAULT_USER_GOD);
		// The counts match the god view, so dumpXML writes every node and edge, not the public
		// one's reduced set.
		assertEquals(god.countNodes(), root.getElementsByTagName("implus:object").getLength());
		assertEquals(god.countEdges(), root.getElementsByTagName("implus:edge").getLength());
		assertTrue(god.countNodes() >= 6);
		jpg.delete();
		xml.delete();
	}

	@Test
	public void rendersEveryNodeAndEdgeByRole() throws Exception {
		DAGAholic gen = new DAGAholic("GraphRendererTest", 4, 0.1f, SurgicalHideAll.class, 0);
		LineageDAG dag = gen.getDAG(User.DEFAULT_USER_GOD);
		StringWriter dot = new StringWriter();
		Graph g = new GraphRenderer().renderAsGraph(dag, new GraphOptions());
		g.printGraph(dot);
		String s = dot.toString();
		// Splitting on a marker gives one more piece than it has occurrences: four nodes give five
		// pieces, so the count is the length minus one.
		assertEquals(dag.countNodes(), s.split("\"z\"=").length - 1);
		assertEquals(dag.countEdges(), s.split(" -> ").length - 1);
		// every node got a role (z is set for known roles only); only the focus is dashed
		assertTrue(s.contains("\"style\"=\"bold,dashed\""));
		// "bold,dashed" must appear exactly once, on the focus node.
		assertEquals(1, s.split("bold,dashed").length - 1);
	}
}
