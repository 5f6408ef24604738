package org.mitre.implus.surrogate;

import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/**
 * Stands in for a sensitive lofargram image: its surrogate is a copy named "Sanitized lofargram".
 */
public class LofargramSurrogateEmitter extends SurrogateGeneratingFunction {
	public PLUSObject generateSurrogate(PLUSObject object, User user) {
		SurrogateQuality quality = new SurrogateQuality();
		quality.put("completeness", "image withheld");
		PLUSObject s = surrogateCopy(object, quality, new SignPost("Data owner", "Ask the owner for the lofargram"));
		s.setName("Sanitized lofargram");
		return s;
	}
}
