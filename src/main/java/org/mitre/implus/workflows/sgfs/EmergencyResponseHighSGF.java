package org.mitre.implus.workflows.sgfs;

/**
 * Surrogates for what high-level emergency response restricts: the name and content are
 * withheld, the CDC is the contact.
 */
public class EmergencyResponseHighSGF extends PolicySGF {
	public EmergencyResponseHighSGF() {
		super("Emergency response information", "CDC");
	}
}
