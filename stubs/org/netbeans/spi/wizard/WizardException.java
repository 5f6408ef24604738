/*
 * Stand-in for the wizard library (org.netbeans.spi.wizard / api.wizard): a small replacement
 * written from this project's callers (surrogate.wizard.*), not the real library.
 */
package org.netbeans.spi.wizard;

/** Thrown by finish() when the wizard cannot finish; the dialog shows the message and stays. */
public class WizardException extends Exception {
	public WizardException(String message) {
		super(message);
	}
}
