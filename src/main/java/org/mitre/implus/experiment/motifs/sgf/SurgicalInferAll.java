package org.mitre.implus.experiment.motifs.sgf;

import org.mitre.implus.EdgeMarking;

/**
 * Votes INFER on every edge, incoming or outgoing, of a protected object (named "hi there ##");
 * SHOW on every edge of an unprotected object.
 */
public class SurgicalInferAll extends SurgicalSGF {
	public SurgicalInferAll() {
		super(EdgeMarking.INFER, false);
	}
}
