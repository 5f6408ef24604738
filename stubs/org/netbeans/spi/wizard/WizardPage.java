/*
 * Stand-in for the wizard library (org.netbeans.spi.wizard / api.wizard): a small replacement
 * written from this project's callers (surrogate.wizard.*), not the real library.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A wizard step as a panel. Whenever a component inside it changes (text typed, button or combo
 * box used, list selection or table cell changed), and when the page is shown or left,
 * validateContents is called and its answer becomes the page's problem.
 */
public class WizardPage extends JPanel {
	/** What finishes or cancels a wizard. */
	public interface WizardResultProducer {
		Object finish(Map wizardData) throws WizardException;

		boolean cancel(Map settings);
	}

	private final String description;
	private static final String WATCHED = "wizardPage.watched";
	private String problem;
	private boolean validating;
	WizardController controller;

	public WizardPage(String stepId, String description) {
		this.description = description;
		watch(this);
	}

	public String getDescription() {
		return description;
	}

	/** The problem shown while this page is current; null means none. */
	public void setProblem(String problem) {
		this.problem = problem;
		if (controller != null)
			controller.setProblem(problem);
	}

	/**
	 * Checks the page after component comp changed (null: the page as a whole) and returns the
	 * problem, or null for none. This default keeps the last problem as it was.
	 */
	protected String validateContents(Component comp, Object lastProblem) {
		return lastProblem == null ? null : lastProblem.toString();
	}

	void revalidateContents(Component comp) {
		if (validating)
			return;
		validating = true;
		try {
			setProblem(validateContents(comp, problem));
		} finally {
			validating = false;
		}
	}

	String getProblem() {
		return problem;
	}

	/** Listens to c and, for plain containers, to what is (or will be) inside, once each. */
	private void watch(final Component c) {
		if (c instanceof JComponent) {
			JComponent jc = (JComponent) c;
			if (jc.getClientProperty(WATCHED) != null || c instanceof CellRendererPane)
				return;
			jc.putClientProperty(WATCHED, Boolean.TRUE);
		}
		ActionListener act = e -> revalidateContents(c);
		if (c instanceof JTextComponent) {
			((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { revalidateContents(c); }
				public void removeUpdate(DocumentEvent e) { revalidateContents(c); }
				public void changedUpdate(DocumentEvent e) { revalidateContents(c); }
			});
		} else if (c instanceof AbstractButton)
			((AbstractButton) c).addActionListener(act);
		else if (c instanceof JComboBox)
			((JComboBox<?>) c).addActionListener(act);
		else if (c instanceof JList)
			((JList<?>) c).addListSelectionListener(e -> revalidateContents(c));
		else if (c instanceof JTable)
			((JTable) c).getModel().addTableModelListener(e -> revalidateContents(c));
		else if (c instanceof Container) {
			Container box = (Container) c;
			box.addContainerListener(new ContainerListener() {
				public void componentAdded(ContainerEvent e) { watch(e.getChild()); }
				public void componentRemoved(ContainerEvent e) { }
			});
			for (Component child : box.getComponents())
				watch(child);
		}
	}
}
