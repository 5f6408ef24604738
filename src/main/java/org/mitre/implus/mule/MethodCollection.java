package org.mitre.implus.mule;

import java.util.HashMap;
import java.util.Set;

/**
 * A list of method references (String form), described using an
 * extended Collection, can be added to the list of methods to be run 
 * when reflecting a Mule payload.
 * 
 * This abstract class implies a simple Map of method references.  
 * Subclasses are used to extend Collection into a traversable hash 
 * lookup of method references.
 *
 */
public abstract class MethodCollection extends HashMap<String, Boolean> {
	
	/**
	 * This returns the live key view, not a copy, so removing a name from it also removes that map
	 * entry.
	 */
	public Set<String> getMethodNames() {
		return this.keySet();
	}

}
