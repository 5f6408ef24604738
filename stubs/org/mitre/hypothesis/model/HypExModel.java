/*
 * Stand-in for the HypEx model library (org.mitre.hypothesis.model): a small replacement written
 * from this project's caller (importer.WorkflowImporter), not the real library.
 */
package org.mitre.hypothesis.model;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A named model of provenance nodes, read from XML of this form:
 * <pre>
 * &lt;model name="Hypothesis 1"&gt;
 *   &lt;node name="report" believability="0.8"&gt;
 *     &lt;input&gt;sighting&lt;/input&gt;
 *     &lt;input&gt;photo&lt;/input&gt;
 *   &lt;/node&gt;
 *   &lt;node name="sighting"/&gt;
 * &lt;/model&gt;
 * </pre>
 * The root element is model (attribute name, required). Each node child has a name (required),
 * an optional believability (a float), and one input element per node it is derived from, whose
 * text is that node's name. Nodes keep document order.
 */
public class HypExModel {
	private final String name;
	private final List<ProvenanceNode> nodes;

	private HypExModel(String name, List<ProvenanceNode> nodes) {
		this.name = name;
		this.nodes = nodes;
	}

	/** Reads a model; an unreadable file, a wrong root or a missing name throws. */
	public static HypExModel parse(Reader in) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(in)).getDocumentElement();
		if (!"model".equals(root.getTagName()))
			throw new IllegalArgumentException("root element must be <model>, not <" + root.getTagName() + ">");
		List<ProvenanceNode> nodes = new ArrayList<ProvenanceNode>();
		NodeList list = root.getElementsByTagName("node");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			List<String> inputs = new ArrayList<String>();
			NodeList ins = e.getElementsByTagName("input");
			for (int j = 0; j < ins.getLength(); j++)
				inputs.add(ins.item(j).getTextContent().trim());
			String b = e.getAttribute("believability").trim();
			nodes.add(new ProvenanceNode(required(e, "name"), inputs, b.isEmpty() ? null : Float.valueOf(b)));
		}
		return new HypExModel(required(root, "name"), nodes);
	}

	private static String required(Element e, String attr) {
		String v = e.getAttribute(attr).trim();
		if (v.isEmpty())
			throw new IllegalArgumentException("<" + e.getTagName() + "> needs a " + attr + " attribute");
		return v;
	}

	public String getName() {
		return name;
	}

	public List<ProvenanceNode> getProvenanceNodes() {
		return nodes;
	}
}
