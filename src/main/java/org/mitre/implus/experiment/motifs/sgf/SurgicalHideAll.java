package org.mitre.implus.experiment.motifs.sgf;

import org.mitre.implus.EdgeMarking;

/**
 * Votes HIDE on every edge, incoming or outgoing, of a protected object (named "hi there ##");
 * SHOW on every edge of an unprotected object.
 */
public class SurgicalHideAll extends SurgicalSGF {
	public SurgicalHideAll() {
		super(EdgeMarking.HIDE, false);
	}
}
