package org.mitre.implus.experiment.motifs;

/**
 * A tree with its edges reversed: 3 and 4 feed 1, 5 and 6 feed 2, 1 and 2 feed the root 0; 1 is
 * protected.
 */
public class InvertedTree extends Motif {
	public InvertedTree() {
		super(7, 1, new int[][] { { 3, 1 }, { 4, 1 }, { 5, 2 }, { 6, 2 }, { 1, 0 }, { 2, 0 } });
	}
}
