package org.mitre.implus.dagclusters;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSObject;

/**
 * Clusters objects by owner: the cluster name is the owner's name, null when there is none.
 */
public class ActorFeature extends FeatureExtractor {
	public String getClusterName(PLUSObject obj, LineageDAG dag) {
		try {
			PLUSActor owner = obj.getOwner();
			return owner == null ? null : owner.getName();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the owner of " + obj.getId(), e);
		}
	}
}
