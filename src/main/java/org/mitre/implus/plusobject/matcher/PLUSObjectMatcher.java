package org.mitre.implus.plusobject.matcher;

import org.mitre.implus.plusobject.PLUSObject;

/**
 * Chooses which objects a LineageMemberEnumeration returns.
 */
public interface PLUSObjectMatcher {
	public boolean matches(PLUSObject obj);
}
