package org.mitre.implus.surrogate;

import org.mitre.implus.plusobject.PLUSFileImage;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/**
 * Stands in for a sensitive lofargram image: its surrogate is an image named "Sanitized
 * lofargram" that keeps the object's id and the rest, but not the image's path.
 */
public class LofargramSurrogateEmitter extends SurrogateGeneratingFunction {
	public PLUSObject generateSurrogate(PLUSObject object, User user) {
		SurrogateQuality quality = new SurrogateQuality();
		quality.put("completeness", "image withheld");
		PLUSObject s = new PLUSFileImage(null, null);
		s.copy(object);
		s.setName("Sanitized lofargram");
		s.setSurrogateDetail(new SurrogateDetail(quality, new SignPost("Data owner", "Ask the owner for the lofargram")));
		return s;
	}
}
