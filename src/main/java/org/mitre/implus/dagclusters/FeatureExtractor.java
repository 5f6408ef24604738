package org.mitre.implus.dagclusters;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.PLUSObject;

/**
 * Names the cluster an object of a DAG falls in when the DAG is drawn (null when none).
 */
public abstract class FeatureExtractor {
	public abstract String getClusterName(PLUSObject obj, LineageDAG dag);
}
