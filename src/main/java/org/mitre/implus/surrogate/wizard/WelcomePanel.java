/*
 * Builds the wizard's opening page as a top-aligned column of fixed text lines, where blank
 * entries become vertical gaps; the constructor records the shared settings map before laying out
 * the components.
 */
package org.mitre.implus.surrogate.wizard;

import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Screen #1 in the Surrogate Definition Wizard.
 */
public class WelcomePanel extends MapTrackingWizardPage
{
	/** Construct the page. */
	public WelcomePanel(String id, String name, Map m)
	{
		super(id, name);
		setMap(m);
		initComponents();
	}
	
	
	/** Returns the name of this page */
	@Override
	public String getDescription() {
		return "Welcome";
	}


	public void initComponents()
	{
		// BoxLayout along the Y axis stacks each added component top to bottom in the order added.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));		
		String[] msgs = new String[] {
		"Wecome to the Surrogate Definition Wizard!",
		"",
		"This wizard will step you through the process",
		"of choosing an object from the lineage store,",
		"and defining a surrogate for users to see when",
		"they don't have permissions to see the underlying data.",
		"",
		"By defining a surrogate, we help ensure that the",
		"user sees as much information as possible,",
		"while avoiding disclosure of sensitive information.",
		"",
		"If you need help providing the correct information,",
		"refer to the help buttons located by each item."
		};
		
		// An empty string becomes a 20-pixel strut instead of an empty label, so paragraphs get a
		// fixed gap.
		for (int x=0; x < msgs.length; x++)
			if ("".equals(msgs[x]))
				add(Box.createVerticalStrut(20));
			else 
				add(new JLabel(msgs[x]));
		// Trailing glue absorbs extra height, keeping the text pinned to the top when the window
		// is taller.
		add(Box.createVerticalGlue());
	}
}
