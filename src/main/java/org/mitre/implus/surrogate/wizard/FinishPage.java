package org.mitre.implus.surrogate.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JList;

/**
 * Last screen in the Surrogate Definition Wizard: a read-only summary of the settings.
 */
public class FinishPage extends MapTrackingWizardPage
{
	/** One line per setting; a list, as the text is not for editing */
	JList summary;

	/** Construct the page. */
	public FinishPage(String id, String name, Map m)
	{
		super(id, name);
		setMap(m);
		initComponents();
	}

	@Override
	public void initComponents()
	{
		setLayout(new BorderLayout());
		add(new JLabel("Click Finish to commit the surrogate with these settings."), BorderLayout.NORTH);
		summary = new JList();
		add(new JScrollPane(summary), BorderLayout.CENTER);
	}

	/** Show the settings as they are now. */
	@Override
	protected String validateContents(Component comp, Object lastProblem)
	{
		Vector lines = new Vector();
		Map sorted = new TreeMap(getMap());
		for (Iterator it = sorted.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			lines.add(key + " = " + sorted.get(key));
		}
		summary.setListData(lines);
		return null;
	}

	/** Returns the name of this page */
	@Override
	public String getDescription() {
		return "Commit the Surrogate to PLUS";
	}
}
