package org.mitre.implus.experiment.motifs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.PLUSException;
import org.mitre.implus.experiment.motifs.sgf.SurgicalSGF;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSWorkflow;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.User;

/**
 * A small lineage graph of one shape for the surrogate experiments: PLUSString nodes that PUBLIC
 * may not see (each holds Security Level 5), one of them protected (named "hi there ##"), and
 * "used by" edges between them, all recorded in one PLUSWorkflow. Node 0 is the focus of getDAG;
 * a subclass only gives the shape.
 */
public abstract class Motif {
	/** The nodes in order, then the workflow. */
	protected ArrayList<PLUSObject> objects = new ArrayList<PLUSObject>();
	protected ArrayList<PLUSEdge> edges = new ArrayList<PLUSEdge>();
	protected PLUSWorkflow workflow = new PLUSWorkflow();
	protected Class sgf;

	/**
	 * @param nodes how many nodes
	 * @param protect the index of the protected node
	 * @param links the edges, as {from index, to index}, in the order they are written
	 */
	protected Motif(int nodes, int protect, int[][] links) {
		String shape = getClass().getSimpleName();
		workflow.setName(shape + " motif " + new Date());
		workflow.setWhenStart(new Date().toString());
		workflow.setWhenEnd(new Date().toString());
		for (int x = 0; x < nodes; x++) {
			PLUSString node = new PLUSString(x == protect ? SurgicalSGF.PROTECTED_NAME : shape + " node " + (x + 1),
					"The quick brown fox jumps over the lazy dog");
			node.getPrivileges().addPrivilege(new PrivilegeClass(5));
			objects.add(node);
		}
		for (int[] link : links)
			edges.add(new PLUSEdge(objects.get(link[0]).getId(), objects.get(link[1]).getId(), workflow.getId(), "used by"));
		objects.add(workflow);
	}

	/** The surrogate function that writeToDB gives every node as its only one. */
	public void setSGF(Class sgf) {
		this.sgf = sgf;
	}

	/** Writes the nodes (with the surrogate function set by setSGF), the workflow, then the edges. */
	public void writeToDB() throws PLUSException, SQLException {
		for (PLUSObject o : objects) {
			if (o != workflow)
				o.useSurrogateComputation(sgf);
			o.writeToDB();
		}
		for (PLUSEdge e : edges)
			e.writeToDB();
	}

	/** The populated lineage around node 0, as user may see it, deep enough to hold every node. */
	public LineageDAG getDAG(User user) throws PLUSException, SQLException {
		return new LineageDAG(objects.get(0), user, objects.size(), objects.size(), true);
	}

	/** The nodes, then the workflow (so the node count is size() - 1). */
	public ArrayList<PLUSObject> getObjects() {
		return objects;
	}
}
