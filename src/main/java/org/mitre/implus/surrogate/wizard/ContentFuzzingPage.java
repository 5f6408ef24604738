package org.mitre.implus.surrogate.wizard;

import java.awt.Component;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Screen #3 in the Surrogate Definition Wizard: how the surrogate protects the object's content.
 * The choice is stored as "protection".
 */
public class ContentFuzzingPage extends MapTrackingWizardPage
{
	/** The choices offered, in order */
	public static final String[] OPTIONS = {
		"Show the content as it is",
		"Fuzz the content",
		"Hide the content",
	};
	ButtonGroup group = new ButtonGroup();

	/** Construct the page. */
	public ContentFuzzingPage(String id, String name, Map m)
	{
		super(id, name);
		setMap(m);
		initComponents();
	}

	@Override
	public void initComponents()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel("How should the surrogate protect the content of the object?"));
		for (int x=0; x < OPTIONS.length; x++)
		{
			JRadioButton b = new JRadioButton(OPTIONS[x], x == OPTIONS.length - 1);
			b.setActionCommand(OPTIONS[x]);
			group.add(b);
			add(b);
		}
		add(Box.createVerticalGlue());
	}

	/** Store the chosen option as "protection". */
	@Override
	protected String validateContents(Component comp, Object lastProblem)
	{
		getMap().put("protection", group.getSelection().getActionCommand());
		return null;
	}

	/** Returns the name of this page */
	@Override
	public String getDescription() {
		return "Data Protection Options";
	}
}
