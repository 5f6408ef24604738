package org.mitre.implus.surrogate;

import java.sql.SQLException;

import org.mitre.implus.EdgeMarking;
import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/**
 * Makes the surrogate of an object for a user who may not see it, and votes on the edges that
 * touch such an object. Objects name their functions by class; each needs a public no-arg
 * constructor.
 */
public abstract class SurrogateGeneratingFunction {
	/** The object that stands in for object when user may not see it; it keeps object's id. */
	public abstract PLUSObject generateSurrogate(PLUSObject object, User user) throws PLUSException, SQLException;

	/**
	 * The vote on an edge that touches object (a surrogate), from or to it. SHOW unless a function
	 * says otherwise.
	 */
	public EdgeMarking getMarking(PLUSObject object, PLUSEdge edge) {
		return EdgeMarking.SHOW;
	}

	/** A copy of object that is marked as a surrogate with the given quality and sign post. */
	protected PLUSObject surrogateCopy(PLUSObject object, SurrogateQuality quality, SignPost signPost) {
		PLUSObject s = object.clone();
		s.setSurrogateDetail(new SurrogateDetail(quality, signPost));
		return s;
	}
}
