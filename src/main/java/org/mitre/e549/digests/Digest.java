/*
 * Holds an ordered list of clusters plus a disclosure value, which stays 0.0 until setDisclosure
 * is called from this package or a subclass.
 */
package org.mitre.e549.digests;

import java.util.ArrayList;

/**
 * The digest is a list of clusters.
 */
public class Digest {
    private ArrayList<Cluster> clusters;
    private double disclosure;

    public Digest(ArrayList<Cluster> clusters) {
        this.clusters = clusters;
    }

    /**
     * Valid indices run from 0 to size()-1; the list throws for any other index.
     */
    public Cluster getCluster(int i) {
        return clusters.get(i);
    }

    public int size() {
        return clusters.size();
    }

    public double getDisclosure() {
        return disclosure;
    }

    protected void setDisclosure(double disclosure) {
        this.disclosure = disclosure;
    }
}
