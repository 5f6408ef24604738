package org.mitre.implus.workflows.sgfs;

import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.surrogate.SignPost;
import org.mitre.implus.surrogate.SurrogateDetail;
import org.mitre.implus.surrogate.SurrogateGeneratingFunction;
import org.mitre.implus.surrogate.SurrogateQuality;
import org.mitre.implus.user.User;

/**
 * The shared part of the workflows' policy surrogate functions: a data item's surrogate is a
 * PLUSString named label whose content only says what was withheld and whom to ask; any other
 * object's surrogate is a copy of it named label. Both keep the object's id.
 */
public abstract class PolicySGF extends SurrogateGeneratingFunction {
	protected String label;
	protected String contact;

	protected PolicySGF(String label, String contact) {
		this.label = label;
		this.contact = contact;
	}

	public PLUSObject generateSurrogate(PLUSObject object, User user) {
		SurrogateQuality quality = new SurrogateQuality();
		quality.put("completeness", object.isDataItem() ? "content withheld" : "name withheld");
		SignPost signPost = new SignPost(contact, "Ask " + contact + " for access to this " + label.toLowerCase());
		if (!object.isDataItem()) {
			PLUSObject s = surrogateCopy(object, quality, signPost);
			s.setName(label);
			return s;
		}
		PLUSString s = new PLUSString(label, "Withheld; contact " + contact);
		s.copy(object);
		s.setObjectSubtype("string");
		s.setName(label);
		s.setSurrogateDetail(new SurrogateDetail(quality, signPost));
		return s;
	}
}
