package org.mitre.implus.surrogate.wizard;

import java.util.Map;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Base of the Surrogate Definition Wizard's pages: a wizard page that keeps the wizard's settings
 * Map, into which it stores what the user enters.
 */
public abstract class MapTrackingWizardPage extends WizardPage
{
	/** The settings shared by all pages of the wizard */
	private Map map;

	/** Construct the page with its step ID and name. */
	public MapTrackingWizardPage(String id, String name)
	{
		super(id, name);
	}

	public Map getMap() { return map; }

	public void setMap(Map m) { map = m; }

	/** Build the page's components. */
	public abstract void initComponents();

	/** Returns the name of this page */
	@Override
	public abstract String getDescription();
}
