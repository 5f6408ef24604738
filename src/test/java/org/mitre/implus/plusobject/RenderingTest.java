/*
 * Serializes MarkedEdge and PLUSActor to XML through their renderAsXMLElement output and checks
 * how an edge's two votes combine into a verdict. It also turns on the global CSV mode and checks
 * the quoted rows that writeToDB writes. Those globals are restored in a finally block.
 */
package org.mitre.implus.plusobject;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.mitre.implus.EdgeMarking;
import org.mitre.implus.GlobalConfig;
import org.mitre.implus.XMLAble;
import org.w3c.dom.Document;

public class RenderingTest {
	/**
	 * Appends the element to a fresh document and serializes it to a string with a default
	 * (identity) Transformer.
	 */
	static String xml(XMLAble x) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(x.renderAsXMLElement(doc));
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
		return w.toString();
	}

	static MarkedEdge marked(EdgeMarking from, EdgeMarking to) {
		MarkedEdge e = new MarkedEdge("a", "b", "wf", "used");
		e.setFromMarking(from);
		e.setToMarking(to);
		return e;
	}

	@Test
	public void markedEdgeVerdictsAndXML() throws Exception {
		// With no votes on either end, the verdict is SHOW.
		assertSame(EdgeMarking.SHOW, marked(null, null).getVerdict());
		assertSame(EdgeMarking.SHOW, marked(EdgeMarking.SHOW, EdgeMarking.SHOW).getVerdict());
		MarkedEdge hidden = marked(EdgeMarking.INFER, EdgeMarking.HIDE);
		// HIDE beats INFER, and the type becomes the two votes joined as "infer, hide".
		assertSame(EdgeMarking.HIDE, hidden.getVerdict());
		assertEquals("infer, hide", hidden.getType());
		// INFER beats SHOW.
		assertSame(EdgeMarking.INFER, marked(EdgeMarking.SHOW, EdgeMarking.INFER).getVerdict());
		String x = xml(marked(EdgeMarking.SHOW, EdgeMarking.INFER));
		assertTrue(x, x.contains("<implus:edge from=\"a\" to=\"b\""));
		assertTrue(x, x.contains("<implus:fromVote>show</implus:fromVote><implus:toVote>infer</implus:toVote><implus:verdict>infer</implus:verdict>"));
		x = xml(marked(null, null));
		// A missing vote is written as "none".
		assertTrue(x, x.contains("<implus:fromVote>none</implus:fromVote><implus:toVote>none</implus:toVote><implus:verdict>show</implus:verdict>"));
	}

	@Test
	public void actorXMLAndCSVMode() throws Exception {
		PLUSActor actor = new PLUSActor("Ann \"A\"");
		assertTrue(xml(actor).contains("<implus:actor aid=\"" + actor.getId() + "\"><implus:name>Ann \"A\"</implus:name></implus:actor>"));
		File dir = Files.createTempDirectory("csv").toFile();
		// The old CSV directory is kept so the finally block can restore it and later tests do not
		// write CSV files.
		String oldDir = GlobalConfig.CSV_DIR;
		GlobalConfig.SAVE_TO_CSV = true;
		GlobalConfig.CSV_DIR = dir.getPath();
		try {
			actor.writeToDB();
			new PLUSString("csv string", "body").writeToDB();
		} finally {
			GlobalConfig.SAVE_TO_CSV = false;
			GlobalConfig.CSV_DIR = oldDir;
		}
		// The CSV writer doubles inner quotes: Ann "A" becomes "Ann ""A""".
		assertEquals("\"" + actor.getId() + "\",\"Ann \"\"A\"\"\"\n", new String(Files.readAllBytes(new File(dir, "PLUSActor.csv").toPath())));
		assertTrue(new String(Files.readAllBytes(new File(dir, "PLUSString.csv").toPath())).endsWith(",\"body\"\n"));
		assertTrue(new File(dir, "PLUSObject.csv").exists());
		// With CSV mode on, the writes went to files, so the actor cannot be found by its name.
		assertNull(PLUSActor.loadByName("Ann \"A\""));
	}
}
