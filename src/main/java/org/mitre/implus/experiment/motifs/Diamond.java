package org.mitre.implus.experiment.motifs;

/**
 * A diamond: 0 feeds 1 and 2, both feed 3; 1 is protected.
 */
public class Diamond extends Motif {
	public Diamond() {
		super(4, 1, new int[][] { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 2, 3 } });
	}
}
