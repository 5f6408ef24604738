package org.mitre.implus.surrogate;

import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/**
 * Hides which step an invocation was: its surrogate is a copy named "Processing step".
 */
public class GenericInvocationFuzzer extends SurrogateGeneratingFunction {
	public PLUSObject generateSurrogate(PLUSObject object, User user) {
		SurrogateQuality quality = new SurrogateQuality();
		quality.put("completeness", "name withheld");
		PLUSObject s = surrogateCopy(object, quality, new SignPost("Data owner", "Ask the owner which step this was"));
		s.setName("Processing step");
		return s;
	}
}
