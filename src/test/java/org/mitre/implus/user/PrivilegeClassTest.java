/*
 * Checks the named privilege classes and the numbered security levels: their names, loading by id,
 * a list of 17 classes, and dominance, under which a higher level dominates a lower one but not
 * the reverse, and NATIONAL_SECURITY dominates PRIVATE_MEDICAL but not level 1.
 */
package org.mitre.implus.user;

import static org.junit.Assert.*;

import org.junit.Test;

public class PrivilegeClassTest {
	@Test
	public void loadListAndDominance() throws Exception {
		assertEquals("GOD", PrivilegeClass.GOD.getName());
		assertEquals("Security Level 5", PrivilegeClass.load(new PrivilegeClass(5).getId()).getName());
		assertEquals(17, PrivilegeClass.list().size());
		assertTrue(PrivilegeClass.NATIONAL_SECURITY.dominates(PrivilegeClass.PRIVATE_MEDICAL));
		assertTrue(PrivilegeClass.GOD.dominates(PrivilegeClass.PUBLIC));
		assertTrue(new PrivilegeClass(10).dominates(new PrivilegeClass(0)));
		assertFalse(PrivilegeClass.PUBLIC.dominates(PrivilegeClass.EMERGENCY_LOW));
		assertFalse(new PrivilegeClass(3).dominates(new PrivilegeClass(5)));
		assertFalse(PrivilegeClass.NATIONAL_SECURITY.dominates(new PrivilegeClass(1)));
	}
}
