package org.mitre.implus.surrogate;

import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/**
 * The surrogate of a PLUSTuple: a copy of it, which as a surrogate leaves out the columns named in
 * its metadata "sensitive" (PLUSRelational.isRedacted).
 */
public class TupleRedactionSurrogate extends SurrogateGeneratingFunction {
	public PLUSObject generateSurrogate(PLUSObject object, User user) {
		SurrogateQuality quality = new SurrogateQuality();
		quality.put("redacted", String.valueOf(object.getMetadata().get("sensitive")));
		return surrogateCopy(object, quality, new SignPost("Data owner", "Ask the owner for the redacted columns"));
	}
}
