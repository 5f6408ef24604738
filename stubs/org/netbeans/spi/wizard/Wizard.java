/*
 * Stand-in for the wizard library (org.netbeans.spi.wizard / api.wizard): a small replacement
 * written from this project's callers (surrogate.wizard.*), not the real library.
 */
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A wizard made by WizardPanelProvider.createWizard(). show() runs it as a modal dialog that
 * steps through the provider's panels in order with Back / Next / Finish / Cancel; all panels
 * share one settings Map.
 */
public final class Wizard {
	private final WizardPanelProvider provider;
	private final Map settings = new HashMap();
	private final JComponent[] panels;
	private final WizardController[] controllers;
	private int step;
	private Object result;
	private JDialog dialog;
	private JLabel heading, problemLabel;
	private JButton back, next, finish, cancel;
	private JPanel center;

	Wizard(WizardPanelProvider provider) {
		this.provider = provider;
		panels = new JComponent[provider.steps.length];
		controllers = new WizardController[provider.steps.length];
	}

	/**
	 * Shows the wizard (bounds may be null) and waits until it closes; returns finish()'s result,
	 * or null when cancelled. Called by WizardDisplayer.
	 */
	public Object show(final Rectangle bounds) {
		if (SwingUtilities.isEventDispatchThread()) {
			runDialog(bounds);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> runDialog(bounds));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	private void runDialog(Rectangle bounds) {
		result = null;
		dialog = new JDialog((java.awt.Frame) null, provider.title, true);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { doCancel(); }
		});
		heading = new JLabel();
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, 14f));
		heading.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		center = new JPanel(new BorderLayout());
		center.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
		problemLabel = new JLabel(" ");
		problemLabel.setForeground(Color.RED);
		back = new JButton("< Back");
		next = new JButton("Next >");
		finish = new JButton("Finish");
		cancel = new JButton("Cancel");
		back.addActionListener(e -> go(step - 1));
		next.addActionListener(e -> { if (leave()) go(step + 1); });
		finish.addActionListener(e -> doFinish());
		cancel.addActionListener(e -> doCancel());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(back);
		buttons.add(next);
		buttons.add(finish);
		buttons.add(cancel);
		JPanel south = new JPanel(new BorderLayout());
		south.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		south.add(problemLabel, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);
		dialog.getContentPane().add(heading, BorderLayout.NORTH);
		dialog.getContentPane().add(center, BorderLayout.CENTER);
		dialog.getContentPane().add(south, BorderLayout.SOUTH);
		go(0);
		if (bounds != null && bounds.width > 0 && bounds.height > 0)
			dialog.setSize(bounds.width, bounds.height);
		else
			dialog.pack();
		if (bounds != null && (bounds.x != 0 || bounds.y != 0))
			dialog.setLocation(bounds.x, bounds.y);
		else
			dialog.setLocationRelativeTo(null);
		dialog.setVisible(true); // blocks until the dialog is disposed
	}

	/** Shows step i, making its panel on the first visit. */
	private void go(int i) {
		if (panels[i] == null) {
			controllers[i] = new WizardController(this::update);
			JComponent p = provider.createPanel(controllers[i], provider.steps[i], settings);
			panels[i] = p == null ? new JPanel() : p;
			if (p instanceof WizardPage) {
				WizardPage page = (WizardPage) p;
				if (page.getProblem() != null)
					controllers[i].setProblem(page.getProblem());
				page.controller = controllers[i];
			}
		}
		step = i;
		center.removeAll();
		center.add(panels[i], BorderLayout.CENTER);
		center.revalidate();
		center.repaint();
		heading.setText("Step " + (i + 1) + " of " + panels.length + ": " + provider.descriptions[i]);
		check(null);
		update();
	}

	/** Lets the current page check itself; true when it has no problem. */
	private boolean check(Component comp) {
		if (panels[step] instanceof WizardPage)
			((WizardPage) panels[step]).revalidateContents(comp);
		return controllers[step].getProblem() == null;
	}

	private boolean leave() {
		return check(null);
	}

	/** Refreshes the problem text and the buttons for the current step. */
	private void update() {
		if (dialog == null || controllers[step] == null)
			return;
		String problem = controllers[step].getProblem();
		problemLabel.setText(problem == null ? " " : problem);
		boolean last = step == panels.length - 1;
		back.setEnabled(step > 0);
		next.setEnabled(!last && problem == null);
		finish.setEnabled(last && problem == null);
	}

	private void doFinish() {
		if (!leave())
			return;
		try {
			result = provider.finish(settings);
		} catch (WizardException e) {
			problemLabel.setText(e.getMessage());
			return;
		}
		dialog.dispose();
	}

	private void doCancel() {
		if (provider.cancel(settings)) {
			result = null;
			dialog.dispose();
		}
	}
}
