package org.mitre.implus.experiment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.MarkedEdge;
import org.mitre.implus.plusobject.PLUSObject;

/**
 * Graph measures of the surrogate experiments. The base DAG is a lineage as a user who may see
 * everything gets it; the modified DAG is the same lineage as a less privileged user gets it.
 * An edge counts by its ends (from -> to), once per pair, and only when both ends are nodes of its
 * DAG; an edge is inferred when its type holds "infer". A path is a directed path over the edges.
 */
public class SurrogateMeasureUtil {

	/**
	 * Disclosure: the share of the base DAG's nodes and edges that the modified DAG still shows as
	 * is: (base nodes that the modified DAG holds and not as surrogates + base edges whose ends the
	 * modified DAG joins by an edge that is not inferred) / (base nodes + base edges); 0 for an
	 * empty base.
	 */
	public static double getAveDisclosure(LineageDAG base, LineageDAG modified) {
		int shown = 0;
		for (PLUSObject node : base.getNodes().values()) {
			PLUSObject seen = modified.getNode(node.getId());
			if (seen != null && !seen.isSurrogate())
				shown++;
		}
		HashSet<String> baseLinks = links(base, true);
		HashSet<String> kept = links(modified, false);
		for (String link : baseLinks)
			if (kept.contains(link))
				shown++;
		int total = base.countNodes() + baseLinks.size();
		return total == 0 ? 0 : (double) shown / total;
	}

	/**
	 * Obfuscation: the share of the modified DAG's nodes and edges that are stand-ins: (surrogate
	 * nodes + inferred edges) / (nodes + edges) of the modified DAG; 0 for an empty one. The base
	 * DAG is not read.
	 */
	public static double getAveObfuscation(LineageDAG base, LineageDAG modified) {
		HashSet<String> all = links(modified, true);
		int standIns = all.size() - links(modified, false).size();
		for (PLUSObject node : modified.getNodes().values())
			if (node.isSurrogate())
				standIns++;
		int total = modified.countNodes() + all.size();
		return total == 0 ? 0 : (double) standIns / total;
	}

	/**
	 * Path utility: the share of the base DAG's connected pairs (ordered pairs (a, b), a != b, with a
	 * path a -> b) that the modified DAG still connects, over any of its edges, inferred ones too;
	 * 1 when the base has no connected pair.
	 */
	public static double getPathUtility(LineageDAG base, LineageDAG modified) {
		Hashtable<String, Integer> before = distances(base);
		Hashtable<String, Integer> after = distances(modified);
		if (before.isEmpty())
			return 1;
		int kept = 0;
		for (String pair : before.keySet())
			if (after.containsKey(pair))
				kept++;
		return (double) kept / before.size();
	}

	/**
	 * {average in-degree, average out-degree, average undirected degree} over the DAG's nodes: edges
	 * / nodes twice (each edge adds one in and one out), then 2 × (pairs of nodes joined by an edge
	 * either way) / nodes; all 0 for a DAG without nodes.
	 */
	public static double[] getDegreeInfo(LineageDAG dag) {
		int n = dag.countNodes();
		if (n == 0)
			return new double[] { 0, 0, 0 };
		HashSet<String> links = links(dag, true);
		HashSet<String> undirected = new HashSet<String>();
		for (String link : links) {
			String[] ends = link.split(" ");
			undirected.add(ends[0].compareTo(ends[1]) < 0 ? link : ends[1] + " " + ends[0]);
		}
		return new double[] { (double) links.size() / n, (double) links.size() / n, 2.0 * undirected.size() / n };
	}

	/**
	 * The average length, in edges, of the shortest path a -> b over the connected pairs (a, b),
	 * a != b; 0 when there is none.
	 */
	public static double getAverageShortestPath(LineageDAG dag) {
		Hashtable<String, Integer> d = distances(dag);
		int sum = 0;
		for (int length : d.values())
			sum += length;
		return d.isEmpty() ? 0 : (double) sum / d.size();
	}

	/** The number of ordered pairs of nodes (a, b), a != b, with a path a -> b. */
	public static int getNumberConnectedPairs(LineageDAG dag) {
		return distances(dag).size();
	}

	/** "from to" of each edge between two nodes of dag, inferred ones only when withInferred. */
	private static HashSet<String> links(LineageDAG dag, boolean withInferred) {
		HashSet<String> links = new HashSet<String>();
		for (MarkedEdge e : dag.getEdges().values())
			if (dag.getNode(e.getFrom()) != null && dag.getNode(e.getTo()) != null
					&& (withInferred || !String.valueOf(e.getType()).contains("infer")))
				links.add(e.getFrom() + " " + e.getTo());
		return links;
	}

	/** The shortest path length of each connected pair, keyed "a b" (breadth-first from each node). */
	private static Hashtable<String, Integer> distances(LineageDAG dag) {
		Hashtable<String, ArrayList<String>> next = new Hashtable<String, ArrayList<String>>();
		for (String link : links(dag, true)) {
			String[] ends = link.split(" ");
			if (!next.containsKey(ends[0]))
				next.put(ends[0], new ArrayList<String>());
			next.get(ends[0]).add(ends[1]);
		}
		Hashtable<String, Integer> result = new Hashtable<String, Integer>();
		for (String a : dag.getNodes().keySet()) {
			Hashtable<String, Integer> d = new Hashtable<String, Integer>();
			d.put(a, 0);
			ArrayList<String> queue = new ArrayList<String>();
			queue.add(a);
			for (int i = 0; i < queue.size(); i++) {
				String u = queue.get(i);
				if (next.containsKey(u))
					for (String v : next.get(u))
						if (!d.containsKey(v)) {
							d.put(v, d.get(u) + 1);
							queue.add(v);
							result.put(a + " " + v, d.get(v));
						}
			}
		}
		return result;
	}
}
