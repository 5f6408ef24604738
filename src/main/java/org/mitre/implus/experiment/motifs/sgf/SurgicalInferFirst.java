package org.mitre.implus.experiment.motifs.sgf;

import org.mitre.implus.EdgeMarking;

/**
 * Votes INFER on the first incoming edge of a protected object (named "hi there ##"), first in
 * the store's order (object.getBLING().get(0)); SHOW on its other edges and on every edge of an
 * unprotected object.
 */
public class SurgicalInferFirst extends SurgicalSGF {
	public SurgicalInferFirst() {
		super(EdgeMarking.INFER, true);
	}
}
