package org.mitre.implus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.mitre.implus.plusobject.MarkedEdge;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.surrogate.SurrogateGeneratingFunction;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.User;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The lineage around one focus object as one user may see it: the objects up to maxAncestors
 * levels above and maxDescendants levels below the focus (surrogates where the user gets one,
 * left out with their edges where the user gets nothing), and the edges among them after the
 * surrogates' votes. An INFER edge u -> v is replaced by inferred edges from each nearest visible
 * end above it to each nearest visible end below it: the end above is u unless u voted INFER on
 * the edge, in which case it is, recursively, the ends above u over its edges that are not HIDE;
 * the same for v downwards.
 * <p>
 * getMetadata() holds, once populated (times in ms):
 * <ul>
 * <li>BuildDAG: time of the whole populate()</li>
 * <li>EstDBAccessTime: time spent loading the objects and their edges</li>
 * <li>preMarkEdges: edges among the nodes before voting</li>
 * <li>postMarkEdges: edges in the DAG after voting and inference</li>
 * <li>inferredEdges: inferred edges added</li>
 * <li>EdgeVoting: time of collecting the votes and verdicts</li>
 * <li>Votes-Show, Votes-Hide, Votes-Infer: how many edges got each verdict</li>
 * <li>NewEdgeComputing: time of computing the inferred edges of the INFER edges</li>
 * <li>VisibleSets: number of INFER edges whose nearest visible ends were computed</li>
 * <li>VisibleSetMin, VisibleSetMax: least and greatest number of visible ends (above plus
 * below) of such an edge, 0 when none</li>
 * <li>VisibleSetAvg: their average (a double), 0 when none</li>
 * <li>PruneInferredEdges: time of dropping inferred edges that loop or join ends already joined</li>
 * <li>AddComputedEdges: time of adding the remaining inferred edges to the DAG</li>
 * </ul>
 */
public class LineageDAG implements XMLAble {
	public static int defaultMaxAncestors = 10;
	public static int defaultMaxDescendants = 10;

	protected PLUSObject focus;
	protected User user;
	protected int maxAncestors, maxDescendants;
	protected Hashtable<String, PLUSObject> nodes = new Hashtable<String, PLUSObject>();
	protected Hashtable<String, MarkedEdge> edges = new Hashtable<String, MarkedEdge>();
	/** Each node's level: negative above the focus, positive below it. */
	protected Hashtable<String, Integer> levels = new Hashtable<String, Integer>();
	protected Metadata metadata = new Metadata();
	protected long dbTime;

	public LineageDAG(PLUSObject focus, User user) throws PLUSException, SQLException {
		this(focus, user, defaultMaxAncestors, defaultMaxDescendants, true);
	}

	public LineageDAG(PLUSObject focus, User user, int maxAncestors, int maxDescendants, boolean populate)
			throws PLUSException, SQLException {
		this.focus = focus;
		this.user = user;
		this.maxAncestors = maxAncestors;
		this.maxDescendants = maxDescendants;
		if (populate)
			populate();
	}

	public void populate() throws PLUSException, SQLException {
		long start = System.currentTimeMillis();
		nodes.clear();
		edges.clear();
		levels.clear();
		metadata.clear();
		dbTime = 0;

		// Walk: up over BLING, down over FLING; every node's edges in both directions are kept
		// when both ends are nodes.
		PLUSObject f = see(focus.getId());
		if (f == null)
			throw new PLUSException("User " + user + " may not see " + focus.getId());
		focus = f;
		nodes.put(f.getId(), f);
		levels.put(f.getId(), 0);
		ArrayList<String> queue = new ArrayList<String>();
		queue.add(f.getId());
		Hashtable<String, PLUSEdge> found = new Hashtable<String, PLUSEdge>();
		for (int i = 0; i < queue.size(); i++) {
			String oid = queue.get(i);
			int level = levels.get(oid);
			long t = System.currentTimeMillis();
			ArrayList<PLUSEdge> in = nodes.get(oid).getBLING();
			ArrayList<PLUSEdge> out = nodes.get(oid).getFLING();
			dbTime += System.currentTimeMillis() - t;
			for (PLUSEdge e : in)
				found.put(e.toString(), e);
			for (PLUSEdge e : out)
				found.put(e.toString(), e);
			if (level <= 0 && -level < maxAncestors)
				for (PLUSEdge e : in)
					visit(e.getFrom(), level - 1, queue);
			if (level >= 0 && level < maxDescendants)
				for (PLUSEdge e : out)
					visit(e.getTo(), level + 1, queue);
		}

		// Voting
		long t = System.currentTimeMillis();
		ArrayList<MarkedEdge> marked = new ArrayList<MarkedEdge>();
		ArrayList<MarkedEdge> infer = new ArrayList<MarkedEdge>();
		int show = 0, hide = 0;
		for (PLUSEdge e : found.values()) {
			if (!nodes.containsKey(e.getFrom()) || !nodes.containsKey(e.getTo()))
				continue;
			MarkedEdge me = new MarkedEdge(e.getFrom(), e.getTo(), e.getWorkflowId(), e.getType());
			me.setFromMarking(vote(nodes.get(e.getFrom()), me));
			me.setToMarking(vote(nodes.get(e.getTo()), me));
			EdgeMarking verdict = me.getVerdict();
			marked.add(me);
			if (verdict == EdgeMarking.HIDE)
				hide++;
			else if (verdict == EdgeMarking.INFER)
				infer.add(me);
			else {
				show++;
				edges.put(me.toString(), me);
			}
		}
		metadata.put("EdgeVoting", System.currentTimeMillis() - t);
		metadata.put("preMarkEdges", marked.size());
		metadata.put("Votes-Show", show);
		metadata.put("Votes-Hide", hide);
		metadata.put("Votes-Infer", infer.size());

		// Inferred edges between the nearest visible ends of each INFER edge
		t = System.currentTimeMillis();
		ArrayList<MarkedEdge> computed = new ArrayList<MarkedEdge>();
		int min = Integer.MAX_VALUE, max = 0, sum = 0;
		for (MarkedEdge me : infer) {
			HashSet<String> above = new HashSet<String>();
			HashSet<String> below = new HashSet<String>();
			if (me.getFromMarking() == EdgeMarking.INFER)
				ends(me.getFrom(), false, marked, above, new HashSet<String>());
			else
				above.add(me.getFrom());
			if (me.getToMarking() == EdgeMarking.INFER)
				ends(me.getTo(), true, marked, below, new HashSet<String>());
			else
				below.add(me.getTo());
			int size = above.size() + below.size();
			min = Math.min(min, size);
			max = Math.max(max, size);
			sum += size;
			for (String from : above)
				for (String to : below) {
					MarkedEdge ie = new MarkedEdge(from, to, me.getWorkflowId(), "inferred");
					ie.setFromMarking(EdgeMarking.SHOW);
					ie.setToMarking(EdgeMarking.SHOW);
					computed.add(ie);
				}
		}
		metadata.put("NewEdgeComputing", System.currentTimeMillis() - t);
		metadata.put("VisibleSets", infer.size());
		metadata.put("VisibleSetMin", infer.isEmpty() ? 0 : min);
		metadata.put("VisibleSetMax", max);
		metadata.put("VisibleSetAvg", infer.isEmpty() ? 0.0 : (double) sum / infer.size());

		t = System.currentTimeMillis();
		HashSet<String> joined = new HashSet<String>();
		for (MarkedEdge me : edges.values())
			joined.add(me.getFrom() + " " + me.getTo());
		ArrayList<MarkedEdge> kept = new ArrayList<MarkedEdge>();
		for (MarkedEdge ie : computed)
			if (!ie.getFrom().equals(ie.getTo()) && joined.add(ie.getFrom() + " " + ie.getTo()))
				kept.add(ie);
		metadata.put("PruneInferredEdges", System.currentTimeMillis() - t);

		t = System.currentTimeMillis();
		for (MarkedEdge ie : kept)
			edges.put(ie.toString(), ie);
		metadata.put("AddComputedEdges", System.currentTimeMillis() - t);
		metadata.put("inferredEdges", kept.size());
		metadata.put("postMarkEdges", edges.size());
		metadata.put("EstDBAccessTime", dbTime);
		metadata.put("BuildDAG", System.currentTimeMillis() - start);
	}

	/** Loads oid as a node at level unless it is one already or the user may not see it. */
	private void visit(String oid, int level, ArrayList<String> queue) throws PLUSException, SQLException {
		if (nodes.containsKey(oid))
			return;
		PLUSObject o = see(oid);
		if (o == null)
			return;
		nodes.put(oid, o);
		levels.put(oid, level);
		queue.add(oid);
	}

	/** The object as the user may see it (its surrogate where one is provided), else null. */
	private PLUSObject see(String oid) throws SQLException {
		long t = System.currentTimeMillis();
		try {
			return PLUSObject.load(oid, user);
		} catch (SurrogateProvidedException e) {
			return e.getProvidedSurrogate();
		} catch (PLUSException e) {
			return null;
		} finally {
			dbTime += System.currentTimeMillis() - t;
		}
	}

	/** A surrogate votes through its first surrogate function; an object seen as is votes SHOW. */
	private EdgeMarking vote(PLUSObject node, PLUSEdge edge) throws PLUSException {
		SurrogateGeneratingFunction f = node.isSurrogate() ? node.getSurrogateFunction() : null;
		return f == null ? EdgeMarking.SHOW : f.getMarking(node, edge);
	}

	/**
	 * Adds to result the nearest visible ends below (down) or above oid over its edges that are
	 * not HIDE: the other end, or that end's own ends when it voted INFER on the edge.
	 */
	private void ends(String oid, boolean down, ArrayList<MarkedEdge> marked, HashSet<String> result,
			HashSet<String> seen) {
		if (!seen.add(oid))
			return;
		for (MarkedEdge me : marked) {
			if (!oid.equals(down ? me.getFrom() : me.getTo()) || me.getFromMarking() == EdgeMarking.HIDE
					|| me.getToMarking() == EdgeMarking.HIDE)
				continue;
			String other = down ? me.getTo() : me.getFrom();
			if ((down ? me.getToMarking() : me.getFromMarking()) == EdgeMarking.INFER)
				ends(other, down, marked, result, seen);
			else
				result.add(other);
		}
	}

	public Hashtable<String, PLUSObject> getNodes() { return nodes; }
	public PLUSObject getNode(String oid) { return nodes.get(oid); }
	public Hashtable<String, MarkedEdge> getEdges() { return edges; }
	public int countNodes() { return nodes.size(); }
	public int countEdges() { return edges.size(); }
	public Metadata getMetadata() { return metadata; }

	/** The node's level from the walk: negative above the focus, positive below, null if none. */
	public Integer getLevel(String oid) { return levels.get(oid); }

	public Element renderAsXMLElement(Document doc) {
		Element e = doc.createElement("implus:dag");
		e.setAttribute("focus", focus.getId());
		for (PLUSObject o : nodes.values())
			e.appendChild(o.renderAsXMLElement(doc));
		for (MarkedEdge me : edges.values())
			e.appendChild(me.renderAsXMLElement(doc));
		return e;
	}
}
