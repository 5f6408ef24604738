package org.mitre.implus.workflows.sgfs;

/**
 * Surrogates for what national security restricts: the name and content are withheld, the
 * Intel Community is the contact.
 */
public class NationalSecuritySGF extends PolicySGF {
	public NationalSecuritySGF() {
		super("National security information", "Intel Community");
	}
}
