package org.mitre.implus.experiment.motifs;

/**
 * Three sources 1, 2, 3 feed the bottleneck 0, which feeds three sinks 4, 5, 6; the bottleneck 0
 * is protected.
 */
public class Bottleneck extends Motif {
	public Bottleneck() {
		super(7, 0, new int[][] { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 0, 4 }, { 0, 5 }, { 0, 6 } });
	}
}
