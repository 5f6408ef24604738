package org.mitre.implus.surrogate.wizard;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelProvider;

/** 
 * SurrogateWizard creates a dynamic wizard with changeable display items. These are generated from an initial
 * description of the number of pages, and a subsequent call-back to dynamically create those pages.
 */
public class SurrogateWizard extends WizardPanelProvider implements WizardPage.WizardResultProducer
{
	/** Show the wizard in 800 x 600 window */
	public final static int WIZARD_WIDTH = 800;
	/**
	 * Used with WIZARD_WIDTH as the window bounds in main.
	 */
	public final static int WIZARD_HEIGHT = 600;

	/** Rememeber the wizard */
	public static Wizard wizard;
	/** Basic details about this instance */
	protected String title, id, desc;

	/** 
	 * Enumeration of all possible pages that could appear in a wizard.
	 * These are used as indexes into tables specifying actual titles and IDs */
	protected static String[] pageIDs = {
		"page0-id", "page1-id", "page2-id", "page3-id", "page4-id", "page5-id",
	};
	/** Real titles of the pages. - Note that these must match the similarly titled Objects! */
	protected static String[] pageNames = {
		"Welcome",
		"Choose an item",
		"Data Protection Options",
		"Specify Surrogate Quality Information", 
		"Additional Contact Information",
		"Commit the Surrogate to PLUS",
		};
	
	/** Construct the wizard with the given title, ID and description */
	public SurrogateWizard(String t, String i, String d)
	{	
		// pageIDs and pageNames are parallel arrays: entry x of one pairs with entry x of the
		// other. Their order is the order of the wizard's steps.
		super("Surrogate Definition Wizard", pageIDs, pageNames);
		this.title = t;
		this.id = i;
		this.desc = d;
	}
	
	/** Represent self as "Title / ID / Description" */
	@Override
	public String toString()
	{
		return new String(title + "/" + id + "/" + desc);
	}
	
	/** 
	 * Define a creation callback for the wizard
	 * @param controller Wizard controller. Called by wizards to inform panels that their settings are valid or not.  
	 * @return JComponent - (Panel) that will be rendered.
	 * @see {@link WizardController#setProblem}
	 * @param id - String ID of the panel to generate. Must match one of the array pageIDs.
	 * @param settings - Map of string keyword:object values. Any object added here will be remembered by the wizard framework.
	 */
	@Override
	protected JComponent createPanel(WizardController controller, String id, Map settings)
	{				
		// An id that is not in pageIDs falls through and returns null.
		for (int x=0; x < pageIDs.length; x++)
		{
			if (id.equals(pageIDs[x]))
			{
				
				// Pages are picked by comparing against literal names. Any name not listed,
				// including "Commit the Surrogate to PLUS", becomes a FinishPage. Renaming an
				// entry in pageNames without changing these checks turns that step into a
				// FinishPage.
				MapTrackingWizardPage result = null;	

				/**
				 * In an ideal world, we would use a factory here to generate more pages dynamically.
				 * We use the centralized pageNames table above to drive the GUI, and use similarly named objects here.
				 */
				if (pageNames[x].equals("Welcome"))
					result = new WelcomePanel(pageIDs[x], pageNames[x], settings);
				else if (pageNames[x].equals("Choose an item"))
					result = new BrowseForPLUSObject(pageIDs[x], pageNames[x], settings);
				else if (pageNames[x].equals("Specify Surrogate Quality Information"))
					result = new SurrogateQualityPage(pageIDs[x], pageNames[x], settings);
				else if (pageNames[x].equals("Additional Contact Information"))
					result = new SignPostPage(pageIDs[x], pageNames[x], settings);	
				else if (pageNames[x].equals("Data Protection Options"))
					result = new ContentFuzzingPage(pageIDs[x], pageNames[x], settings);	
				else
					result = new FinishPage(pageIDs[x], pageNames[x], settings);
							
				System.out.println("Creating panel for " + pageNames[x] + ": " + result);
				// The constructors already received settings; this sets the same map again after
				// construction.
				result.setMap(settings);
								
				return result;

			}
			
		}
			
		return null;
	}
	
	/** Returns a JButton that, when clicked, shows a dialog of the message.
	 * Useful during development
	 */
	public static JButton createHelpButton(final String msg)
	{
		JButton result = new JButton("?");
		final String message = msg;
		result.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae)
			{
				// With a null parent, JOptionPane falls back to a default frame, so the button
				// works wherever it is placed.
				JOptionPane.showMessageDialog(null, message);
			}
		});
		return result;
	}

	/** Called if the user cancels the wizard. At this point, it is too late to change any decisions. */
	@Override
	public boolean cancel(Map settings) {
		System.out.println("Canceling Wizard...");
		cleanup();
		// Returning true lets the cancel go ahead once cleanup has run.
		return true;
	}
	
	/** Cleanup is used for freeing up those resources that were grabbed during initialization. */
	protected void cleanup()
	{
		System.out.println("Cleaning up...");
		
	}

	/** Called when the user finishes the wizard. It is best to only return after all wizard operations have completed.
	 * The settings map is returned to the code that invoked this wizard.
	 */
	@Override
	public Object finish(Map settings) throws WizardException 
	{
		System.out.println("Finishing Wizard...");
		// Prints every setting, such as the "quality" entry, to standard output before the whole
		// map is returned as the wizard's result.
		Set set = settings.keySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			System.out.println(key + "="+settings.get(key));
		}

		cleanup();
		return settings;
	}
	
	/** Test wizard */
	public static void main(String[] args) throws Exception
	{
		// Title and description are both "Welcome" and the id is the first page's ID. toString
		// uses these three values.
		String id = SurrogateWizard.pageIDs[0];
		String name = "Welcome";
		WizardPanelProvider prov = new SurrogateWizard(name, id, name);
        wizard = prov.createWizard();
        WizardDisplayer.showWizard(wizard, new Rectangle(WIZARD_WIDTH, WIZARD_HEIGHT));
	}
}
