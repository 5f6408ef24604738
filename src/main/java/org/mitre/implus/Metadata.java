package org.mitre.implus;

import java.util.Hashtable;

/**
 * Named values attached to an object or an activity.
 */
public class Metadata<T> extends Hashtable<String, T> {
	private static final long serialVersionUID = 1L;

	/** Adds all of another's entries to this one. */
	public void copy(Metadata<T> other) {
		putAll(other);
	}
}
