/*
 * Stand-in for the att.grappa graph library: a small replacement written from this project's
 * callers, not the real library.
 */
package att.grappa;

/** A directed edge tail -> head; it adds itself to its graph and to both nodes. */
public class Edge extends Element {
	final Node tail, head;

	public Edge(Graph g, Node tail, Node head) {
		super(null);
		this.tail = tail;
		this.head = head;
		tail.out.add(this);
		head.in.add(this);
		g.addEdge(this);
	}

}
