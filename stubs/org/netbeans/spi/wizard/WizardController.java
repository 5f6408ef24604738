/*
 * Stand-in for the wizard library (org.netbeans.spi.wizard / api.wizard): a small replacement
 * written from this project's callers (surrogate.wizard.*), not the real library.
 */
package org.netbeans.spi.wizard;

/** Handed to WizardPanelProvider.createPanel: a panel reports its problem through it. */
public final class WizardController {
	private String problem;
	private final Runnable onChange;

	WizardController(Runnable onChange) {
		this.onChange = onChange;
	}

	/** The text shown to the user; while it is not null, Next and Finish are disabled. */
	public void setProblem(String problem) {
		this.problem = problem;
		onChange.run();
	}

	String getProblem() {
		return problem;
	}
}
