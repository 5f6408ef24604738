/*
 * Pairs a map from attribute name to that attribute's histogram with a cluster size, which is
 * stored as given rather than counted from the histograms.
 */
package org.mitre.e549.digests;

import java.util.HashMap;
import java.util.Set;

/**
 * A cluster contains a histogram for each attribute
 */
public class Cluster {
	private HashMap<String, Histogram> histograms;
	private int size;

	public Cluster(HashMap<String, Histogram> histograms, int size) {
		this.histograms = histograms;
		this.size = size;
	}

	public Histogram getHistogram(String attr) {
		// Returns null for an attribute that has no histogram in the map.
		return histograms.get(attr);
	}

	public Set<String> getAttrs() {
		return histograms.keySet();
	}

	public int getSize() {
		return this.size;
	}
}
