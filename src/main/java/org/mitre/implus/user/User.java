/*
 * Pairs a reader's name with the PrivilegeSet they hold; each default user holds a single
 * privilege class, and toString gives only the name.
 */
package org.mitre.implus.user;

/**
 * Someone who reads the store, with the privilege classes they hold.
 */
public class User {
	/**
	 * The God and IM-PLUS users both hold only PrivilegeClass.GOD, so they differ by name alone.
	 */
	public static final User DEFAULT_USER_GOD = new User("God", new PrivilegeSet(PrivilegeClass.GOD));
	public static final User DEFAULT_USER_IMPLUS = new User("IM-PLUS", new PrivilegeSet(PrivilegeClass.GOD));
	public static final User DEFAULT_USER_PUBLIC = new User("Public", new PrivilegeSet(PrivilegeClass.PUBLIC));

	protected String name;
	protected PrivilegeSet privileges;

	public User(String name, PrivilegeSet privileges) {
		this.name = name;
		this.privileges = privileges;
	}

	public String getName() {
		return name;
	}

	public PrivilegeSet getPrivileges() {
		return privileges;
	}

	public String toString() {
		return name;
	}
}
