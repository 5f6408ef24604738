package org.mitre.implus.surrogate;

/**
 * Where a user who was given a surrogate can ask for more: whom to contact, and how.
 */
public class SignPost {
	protected String contact;
	protected String message;

	public SignPost(String contact, String message) {
		this.contact = contact;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String toString() {
		return contact + ": " + message;
	}
}
