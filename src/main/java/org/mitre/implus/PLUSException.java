package org.mitre.implus;

/**
 * The store's own error: a rule of the store was broken (not found, not allowed, already written).
 */
public class PLUSException extends Exception {
	private static final long serialVersionUID = 1L;

	public PLUSException(String message) {
		super(message);
	}
}
