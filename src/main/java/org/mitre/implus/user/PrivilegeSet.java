package org.mitre.implus.user;

import java.sql.SQLException;
import java.util.ArrayList;

import org.mitre.implus.PLUSException;

/**
 * The privilege classes held by a user, or required by an object.
 */
public class PrivilegeSet {
	protected ArrayList<PrivilegeClass> privileges = new ArrayList<PrivilegeClass>();

	public PrivilegeSet() {
	}

	public PrivilegeSet(PrivilegeClass p) {
		addPrivilege(p);
	}

	public void addPrivilege(PrivilegeClass p) {
		for (PrivilegeClass have : privileges)
			if (have.equals(p))
				return;
		privileges.add(p);
	}

	public ArrayList<PrivilegeClass> getPrivileges() {
		return privileges;
	}

	/**
	 * True when, for every class in required, one of this set's classes dominates it.
	 */
	public boolean dominates(PrivilegeSet required) throws PLUSException, SQLException {
		for (PrivilegeClass need : required.privileges) {
			boolean found = false;
			for (PrivilegeClass have : privileges)
				if (have.dominates(need)) {
					found = true;
					break;
				}
			if (!found)
				return false;
		}
		return true;
	}

	public String toString() {
		return privileges.toString();
	}
}
