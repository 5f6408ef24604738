package org.mitre.implus.mediator;

import org.mitre.implus.plusobject.PLUSObject;

/**
 * This is the base class for object preferences. It is created by the 
 * mediator and given information about the developed PLUS objects.
 * The implementer overrides to develop preferencing.
 *
 */
public abstract class ObjectPreference {

	/**
	 * ObjectPreference implementers should override this method in order 
	 * to apply preferencing
	 * @param pogA PLUS object to be preferred
	 * @param pogB PLUS object to be preferred against
	 * @return Int value to be returned; the default implementation returns 1
	 */
	public int preference(PLUSObject pogA, PLUSObject pogB) {
		// Every pair gets 1 unless a subclass overrides this. Neither argument is read here, so
		// either may be null.
		return 1;
	}
	
}
