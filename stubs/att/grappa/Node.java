/*
 * Stand-in for the att.grappa graph library: a small replacement written from this project's
 * callers, not the real library.
 */
package att.grappa;

import java.util.Enumeration;
import java.util.Vector;

/** A node; it adds itself to its graph. */
public class Node extends Element {
	final Vector<Edge> in = new Vector<Edge>();
	final Vector<Edge> out = new Vector<Edge>();

	public Node(Graph g, String name) {
		super(name);
		g.addNode(this);
	}

	/** As in DOT, a node without a label is labelled with its name. */
	@Override
	public Attribute getAttribute(String key) {
		Attribute a = super.getAttribute(key);
		if (a == null && "label".equals(key))
			return new Attribute(key, getName());
		return a;
	}

	/** Edges whose head is this node. */
	public Enumeration<Edge> inEdgeElements() {
		return in.elements();
	}

	/** Edges whose tail is this node. */
	public Enumeration<Edge> outEdgeElements() {
		return out.elements();
	}
}
