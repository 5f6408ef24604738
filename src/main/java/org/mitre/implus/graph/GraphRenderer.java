package org.mitre.implus.graph;

import java.util.Hashtable;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.MarkedEdge;
import org.mitre.implus.plusobject.PLUSObject;

import att.grappa.Edge;
import att.grappa.Graph;
import att.grappa.Node;

/**
 * Draws a LineageDAG as a grappa Graph (DOT for Graphviz), styled by GraphOptions.
 */
public class GraphRenderer {
	public Graph renderAsGraph(LineageDAG dag, GraphOptions options) {
		Graph g = new Graph("LineageDAG");
		Hashtable<String, Node> drawn = new Hashtable<String, Node>();
		for (PLUSObject obj : dag.getNodes().values()) {
			Node n = new Node(g, obj.getId());
			options.styleNode(n, obj, role(dag.getLevel(obj.getId())));
			drawn.put(obj.getId(), n);
		}
		for (MarkedEdge me : dag.getEdges().values()) {
			Edge e = new Edge(g, drawn.get(me.getFrom()), drawn.get(me.getTo()));
			options.styleEdge(e, dag.getNode(me.getTo()), dag.getNode(me.getFrom()), me);
		}
		return g;
	}

	/** The role of a node at a level of the walk (negative above the focus). */
	static String role(int level) {
		if (level == 0)
			return "node";
		if (level == -1)
			return "parent";
		if (level == 1)
			return "child";
		return level < 0 ? "grandparent" : "grandchild";
	}
}
