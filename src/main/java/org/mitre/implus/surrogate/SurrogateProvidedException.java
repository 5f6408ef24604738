package org.mitre.implus.surrogate;

import org.mitre.implus.plusobject.PLUSObject;

/**
 * Thrown by PLUSObject.load when the user may not see the object and a surrogate stands in for it.
 */
public class SurrogateProvidedException extends Exception {
	private static final long serialVersionUID = 1L;
	protected PLUSObject surrogate;

	public SurrogateProvidedException(PLUSObject surrogate) {
		super("Surrogate provided for " + surrogate.getId());
		this.surrogate = surrogate;
	}

	public PLUSObject getProvidedSurrogate() {
		return surrogate;
	}
}
