package org.mitre.implus.experiment.motifs;

/**
 * A 3 x 3 grid, node 3 × row + column, each node feeding its right and lower neighbours; the
 * centre 4 is protected.
 */
public class Lattice extends Motif {
	public Lattice() {
		super(9, 4, new int[][] { { 0, 1 }, { 1, 2 }, { 3, 4 }, { 4, 5 }, { 6, 7 }, { 7, 8 }, { 0, 3 }, { 3, 6 }, { 1, 4 }, { 4, 7 }, { 2, 5 }, { 5, 8 } });
	}
}
