/*
 * Stand-in for the att.grappa graph library: a small replacement written from this project's
 * callers, not the real library.
 */
package att.grappa;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/** A directed graph of nodes and edges, printed as DOT text for Graphviz. */
public class Graph extends Element {
	private final List<Node> nodes = new ArrayList<Node>();
	private final List<Edge> edges = new ArrayList<Edge>();

	public Graph(String name) {
		super(name);
	}

	void addNode(Node n) {
		nodes.add(n);
	}

	void addEdge(Edge e) {
		edges.add(e);
	}

	/** Writes the graph as a DOT digraph and flushes (the writer stays open). */
	public void printGraph(Writer out) throws IOException {
		out.write("digraph " + quote(getName() == null ? "G" : getName()) + " {\n");
		if (hasAttributes()) {
			out.write("\tgraph");
			printAttributes(out);
			out.write(";\n");
		}
		for (Node n : nodes) {
			out.write("\t" + quote(n.getName()));
			n.printAttributes(out);
			out.write(";\n");
		}
		for (Edge e : edges) {
			out.write("\t" + quote(e.tail.getName()) + " -> " + quote(e.head.getName()));
			e.printAttributes(out);
			out.write(";\n");
		}
		out.write("}\n");
		out.flush();
	}
}
