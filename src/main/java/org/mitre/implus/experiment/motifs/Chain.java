package org.mitre.implus.experiment.motifs;

/**
 * A chain 0 -> 1 -> 2 -> 3 -> 4; the middle node 2 is protected.
 */
public class Chain extends Motif {
	public Chain() {
		super(5, 2, new int[][] { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 } });
	}
}
