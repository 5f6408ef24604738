/*
 * Stand-in for the wizard library (org.netbeans.spi.wizard / api.wizard): a small replacement
 * written from this project's callers (surrogate.wizard.*), not the real library.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Supplies the wizard's steps, in order: step ids with their descriptions, the panel for each
 * step (made once, on first visit), and what Finish and Cancel do with the settings Map.
 */
public abstract class WizardPanelProvider {
	final String title;
	final String[] steps;
	final String[] descriptions;

	protected WizardPanelProvider(String title, String[] steps, String[] descriptions) {
		if (steps.length == 0 || steps.length != descriptions.length)
			throw new IllegalArgumentException("steps and descriptions must match and not be empty");
		this.title = title;
		this.steps = steps.clone();
		this.descriptions = descriptions.clone();
	}

	/** The panel for step id; settings is the Map all steps share. */
	protected abstract JComponent createPanel(WizardController controller, String id, Map settings);

	/** Called on Finish; its result is what WizardDisplayer.showWizard returns. */
	protected abstract Object finish(Map settings) throws WizardException;

	/** Called on Cancel; returning false keeps the wizard open. */
	public boolean cancel(Map settings) {
		return true;
	}

	public final Wizard createWizard() {
		return new Wizard(this);
	}
}
