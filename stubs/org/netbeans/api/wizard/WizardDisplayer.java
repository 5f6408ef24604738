/*
 * Stand-in for the wizard library (org.netbeans.spi.wizard / api.wizard): a small replacement
 * written from this project's callers (surrogate.wizard.*), not the real library.
 */
package org.netbeans.api.wizard;

import java.awt.Rectangle;

import org.netbeans.spi.wizard.Wizard;

/** Shows a wizard as a modal dialog and returns what it produced. */
public final class WizardDisplayer {
	private WizardDisplayer() {
	}

	/**
	 * Returns the provider's finish() result, or null when the user cancelled; the window has the
	 * given size (and place, unless x and y are 0).
	 */
	public static Object showWizard(Wizard wizard, Rectangle bounds) {
		return wizard.show(bounds);
	}
}
