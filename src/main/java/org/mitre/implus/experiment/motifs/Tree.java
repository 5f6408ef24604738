package org.mitre.implus.experiment.motifs;

/**
 * A binary tree of depth 2: root 0 feeds 1 and 2, 1 feeds 3 and 4, 2 feeds 5 and 6; 1 is
 * protected.
 */
public class Tree extends Motif {
	public Tree() {
		super(7, 1, new int[][] { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 1, 4 }, { 2, 5 }, { 2, 6 } });
	}
}
