/*
 * Holds the drawing settings for a lineage graph and applies them to graph nodes and edges.
 * styleNode sets a node's name, role styling, shape, link, tooltip and label from the object it
 * shows; styleEdge colours and labels an edge from its marking and the kinds of its two ends. The
 * two mark methods alter a node that is already styled, since they read its existing label. All
 * settings are public mutable fields read at call time, so a change affects only later calls.
 */
package org.mitre.implus.graph;

import att.grappa.Edge;
import att.grappa.Node;

import java.util.Enumeration;

import org.mitre.implus.EdgeMarking;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.dagclusters.ActorFeature;
import org.mitre.implus.dagclusters.FeatureExtractor;
import org.mitre.implus.plusobject.PLUSActivity;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.surrogate.SignPost;

public class GraphOptions  {
	/**
	 * Each shape value is passed to the node's shape attribute as given; data items, invocations
	 * and all other objects each get their own.
	 */
	public int dataItemShape = 13;
	public int invocationShape = 2;
	public int otherShape = 7;
	/**
	 * Decides which cluster an object belongs to; see getClusterFeatureValue.
	 */
	public FeatureExtractor featureExtractor = new ActorFeature();
	public String defaultCluster = "Unknown";
	public String overlap = "prism1000";
	public String penColor = "red";
	public String fontName = "Helvetica";
	public String fontSize = "10";

	public final static String MEDIUM_CONFIDENCE_COLOR = "#8F8FBC";

	public final static String LOW_CONFIDENCE_COLOR = "#D9D9F3";
	
	public String grandparentStyle = "bold,filled";
	public String grandparentColor = "#bebada";
	public String parentStyle = "bold,filled";
	public String parentColor = "#bebada";
	public String nodeStyle = "bold,dashed";
	public String nodeColor = "#bebada";
	public String childStyle = "bold,filled";
	public String childColor = "#bebada";
	public String grandchildStyle = "bold,filled";
	public String grandchildColor = "#bebada";

	public String generatingEdgeColor="#000000";
	public String consumingEdgeColor="#000000";
	public String triggerEdgeColor="#000000";

	public boolean collapseClusters = false;

	public boolean doClustering = false;

	public boolean includeConfidence = true;

	public boolean includeIOCounts = false;

	/**
	 * Whether to include a timeline with the graph.
	 */
	public boolean displayTimeline = false;

	public String layoutEngine = "dot";
	/**
	 * Uncertainty thresholds for data items: a value at or below warn_cutoff is drawn in the
	 * medium colour, and one at or below red_flag in the low colour, but only when
	 * includeConfidence is set.
	 */
	public float warn_cutoff = 0.5f;
	public float red_flag = 0.3f;

	public GraphOptions() {
	}

	/**
	 * Asks the feature extractor for the object's cluster name and falls back to defaultCluster
	 * when it returns null.
	 */
	public String getClusterFeatureValue(PLUSObject obj, LineageDAG dag) {
		String cname = featureExtractor.getClusterName(obj, dag);
		System.err.println("Cluster for " + obj.getName() + " => " + cname);
		if (cname == null)
			return defaultCluster;
		return cname;
	}


	public Edge styleEdge( Edge e, PLUSObject head, PLUSObject tail, PLUSEdge edge) {
		String type = edge.getType();
		e.setAttribute("fontsize",fontSize);
		// HIDE is tested before INFER, so a type containing both markings is drawn purple.
		if (type.contains(EdgeMarking.HIDE.toString())) {
			e.setAttribute("color", "purple");
			e.setAttribute("label", type);
		} else if (type.contains(EdgeMarking.INFER.toString())) {
			e.setAttribute("color", "brown");
			e.setAttribute("label", type);
		} else {
			// Unmarked edges are coloured by their ends: two invocations give a trigger edge, a
			// data-item head a consuming edge, and an invocation head with a non-invocation tail a
			// generating edge; any other pair keeps the default colour.
			if (head.isInvocation() && tail.isInvocation())
				e.setAttribute("color", triggerEdgeColor);
			else if (head.isDataItem())
				e.setAttribute("color", consumingEdgeColor);
			else if (head.isInvocation())
				e.setAttribute("color", generatingEdgeColor);
			e.setAttribute("label", type);
		}
		return e;
	}

	/**
	 * Prepends a (TAINTED) line to the existing label and fills the node pink, so the node must
	 * already carry a label attribute.
	 */
	public Node markForTaint( Node node, PLUSObject detail) {
		String label = node.getAttribute("label").getStringValue();
		label = "(TAINTED)\\n" + label;
		node.setAttribute("label", label);
		node.setAttribute("style", "filled");
		node.setAttribute("color", "pink");
		return node;
	}

	/**
	 * Adds (+) to the label when the object has more links than the graph shows: an invocation
	 * recording 3 inputs but drawn with 2 incoming edges gets it, one with all its edges drawn
	 * does not, and any non-invocation always gets it.
	 */
	public Node markForAdditionalInformation(Node node, PLUSObject detail) {
		if (detail.isInvocation()) {
			Enumeration in = node.inEdgeElements();
			Enumeration out = node.outEdgeElements();
			PLUSInvocation invoke = (PLUSInvocation) detail;

			int graphedInputs = 0;
			int graphedOutputs = 0;
			// Enumerations give no size, so the edges are counted by walking them.
			while (in.hasMoreElements()) {
				graphedInputs++;
				in.nextElement();
			}
			while (out.hasMoreElements()) {
				graphedOutputs++;
				out.nextElement();
			}
			System.err.println("Graph item " +
					node.getAttribute("label").getStringValue() + " "
					+ "edges " + graphedInputs + "/" + graphedOutputs
					+ " and " + " actual " + invoke.getInputCount() + "/"
					+ invoke.getOutputCount());

			if ((graphedInputs >= invoke.getInputCount() &&
					graphedOutputs >= invoke.getOutputCount())) {
				return node;
			} else {
				String label = node.getAttribute("label").getStringValue();
				label = label + " (+)";
				node.setAttribute("label", label);
				return node;
			}
		} else {
			String label = node.getAttribute("label").getStringValue();
			label = label + " (+)";
			node.setAttribute("label", label);
			return node;
		}
	}

	public Node styleNode(Node node, PLUSObject detail, String role) {

		SignPost sp = null;
		if (detail.isSurrogate()) {
			sp = detail.getSurrogateDetail().getSignPost();
		}
		String nid = detail.getId();

		// Replace - and : in the node ID with _
		nid = nid.replace("-", "_").replace(":", "_"); 
		node.setName(nid);

		// The role sets the base style, colour and z value; node and child share z 3. An unknown
		// role is only reported, leaving those attributes unset, and styling goes on.
		if ("grandparent".equals(role))	{
			node.setAttribute("style", grandparentStyle);
			node.setAttribute("color", grandparentColor);
			node.setAttribute("z","1");
		}
		else if ("parent".equals(role)) {
			node.setAttribute("style", parentStyle);
			node.setAttribute("color", parentColor);
			node.setAttribute("z","2");
		}
		else if ("node".equals(role)) {
			node.setAttribute("style",nodeStyle);
			node.setAttribute("color", nodeColor);
			node.setAttribute("z","3");
		}
		else if ("child".equals(role)) {
			node.setAttribute("style", childStyle);
			node.setAttribute("color", childColor);
			node.setAttribute("z","3");
		}
		else if ("grandchild".equals(role)) {
			node.setAttribute("style",grandchildStyle);
			node.setAttribute("color", grandchildColor);
			node.setAttribute("z","4");
		}
		else
			System.err.println("styleNode:  Illegal role '" + role + "'");

		node.setAttribute("fontsize", fontSize);
		node.setAttribute("pencolor", penColor);
		node.setAttribute("fontname", fontName);

		if (detail.isDataItem()) {
			node.setAttribute("shape", dataItemShape);
			node.setAttribute("URL", "browse.jsp?oid=" + detail.getId());
			// Spaces become a backslash-n escape, which DOT labels show as a line break.
			StringBuffer label = new StringBuffer(detail.getName().replace(" ", "\\n"));
			PLUSObject det = detail;
			node.setAttribute("tooltip",
				"Uncertainty value: " + det.getUncertainty() + " -- " +
				"Security: " + detail.getPrivileges());
			// The two checks run in turn, so with the default cutoffs an uncertainty of 0.4 gets
			// the medium colour while 0.2 passes both and ends with the low colour; either one
			// replaces the role style.
			if (includeConfidence)
			{
				if (det.getUncertainty() <= warn_cutoff) {
					node.setAttribute("style", "filled");
					node.setAttribute("color", MEDIUM_CONFIDENCE_COLOR);
				}
				if (det.getUncertainty() <= red_flag) {
					node.setAttribute("style", "filled");
					node.setAttribute("color", LOW_CONFIDENCE_COLOR);
				}
			}
			node.setAttribute("label", label.toString());
		} else if (detail.isInvocation()) {
			node.setAttribute("shape", invocationShape);
			node.setAttribute("URL", "browse.jsp?oid=" + detail.getId());
			StringBuffer label = new StringBuffer(detail.getName().replace(" ", "\\n"));
			PLUSInvocation det = (PLUSInvocation) detail;
			node.setAttribute("tooltip",
				"Security: " + det.getPrivileges() + " / " +
				det.getInputCount() + " inputs, " + det.getOutputCount() +
				" outputs");
			if (includeIOCounts) {
				label.append("\\n(" + (det.getInputCount() + " inputs, " +
					det.getOutputCount() + " outputs)"));
			}
			node.setAttribute("label", label.toString());
		}
		else if (detail.isActivity()) {
			PLUSActivity act = (PLUSActivity) detail;
			node.setAttribute("label", act.getName());
			node.setAttribute("tooltip", "Description: " + act.getDescription());
			node.setAttribute("shape", otherShape);
			node.setAttribute("URL", "browse.jsp?oid=" + detail.getId());
		} else {
			node.setAttribute("label", detail.getName());
			node.setAttribute("tooltip", "Security: " + detail.getPrivileges());
			node.setAttribute("shape", otherShape);
			node.setAttribute("URL", "browse.jsp?oid=" + detail.getId());
			node.setAttribute("tooltip", "Tooltips for this type of object not yet implemented.");
		}
		// Runs last, so a color metadata entry overrides both the role and the confidence
		// colouring.
		if (detail.getMetadata().containsKey("color")) {
			node.setAttribute("style", "filled");
			node.setAttribute("color", detail.getMetadata().get("color"));
		}
		return node;
	}

}
