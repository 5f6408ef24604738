package org.mitre.implus.experiment.motifs.sgf;

import org.mitre.implus.EdgeMarking;
import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.surrogate.SignPost;
import org.mitre.implus.surrogate.SurrogateGeneratingFunction;
import org.mitre.implus.surrogate.SurrogateQuality;
import org.mitre.implus.user.User;

/**
 * The shared part of the surgical surrogate functions of the experiments. The surrogate is a plain
 * copy of the object (same name and id). An object is protected when its name is
 * {@link #PROTECTED_NAME}, as DAGAholic and the motifs name it. A protected object votes the
 * function's vote (HIDE or INFER) on its first incoming edge in the store's order
 * (object.getBLING().get(0), matched by its ends) when firstOnly, else on every edge touching it,
 * and SHOW on the rest; an unprotected object votes SHOW on all its edges.
 */
public abstract class SurgicalSGF extends SurrogateGeneratingFunction {
	public static final String PROTECTED_NAME = "hi there ##";

	protected EdgeMarking vote;
	protected boolean firstOnly;

	protected SurgicalSGF(EdgeMarking vote, boolean firstOnly) {
		this.vote = vote;
		this.firstOnly = firstOnly;
	}

	public PLUSObject generateSurrogate(PLUSObject object, User user) throws PLUSException {
		return surrogateCopy(object, new SurrogateQuality(), new SignPost(PROTECTED_NAME, "Lineage withheld for this experiment"));
	}

	public EdgeMarking getMarking(PLUSObject object, PLUSEdge edge) {
		if (!PROTECTED_NAME.equals(object.getName()))
			return EdgeMarking.SHOW;
		String id = object.getId();
		if (!firstOnly)
			return id.equals(edge.getFrom()) || id.equals(edge.getTo()) ? vote : EdgeMarking.SHOW;
		if (!id.equals(edge.getTo()))
			return EdgeMarking.SHOW;
		try {
			return object.getBLING().get(0).getFrom().equals(edge.getFrom()) ? vote : EdgeMarking.SHOW;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the edges into " + id, e);
		}
	}
}
