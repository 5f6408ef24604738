package org.mitre.implus.experiment.motifs;

/**
 * A complete bipartite graph: each of 0, 1, 2 feeds each of 3, 4, 5; 3 is protected. The lineage
 * around node 0 holds 0 and 3, 4, 5 only (1 and 2 are neither its ancestors nor its descendants).
 */
public class Bipartite extends Motif {
	public Bipartite() {
		super(6, 3, new int[][] { { 0, 3 }, { 1, 3 }, { 2, 3 }, { 0, 4 }, { 1, 4 }, { 2, 4 }, { 0, 5 }, { 1, 5 }, { 2, 5 } });
	}
}
