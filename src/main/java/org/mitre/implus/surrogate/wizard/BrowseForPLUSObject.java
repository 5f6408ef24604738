package org.mitre.implus.surrogate.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.mitre.implus.gui.PLUSObjectSearchResults;

/**
 * Screen #2 in the Surrogate Definition Wizard: search the store by name and choose the object
 * to define a surrogate for. The chosen object is stored as "object".
 */
public class BrowseForPLUSObject extends MapTrackingWizardPage
{
	JTextField searchField;
	PLUSObjectSearchResults results;

	/** Construct the page. */
	public BrowseForPLUSObject(String id, String name, Map m)
	{
		super(id, name);
		setMap(m);
		initComponents();
	}

	@Override
	public void initComponents()
	{
		setLayout(new BorderLayout());
		searchField = new JTextField(30);
		results = new PLUSObjectSearchResults();
		JButton search = new JButton("Search");
		search.addActionListener(e -> results.runSearch(searchField.getText()));
		// Choosing a row changes no component the wizard watches, so the page checks itself.
		JTable table = (JTable) ((JScrollPane) results.getComponent(0)).getViewport().getView();
		table.getSelectionModel().addListSelectionListener(e -> setProblem(validateContents(table, null)));

		JPanel top = new JPanel();
		top.add(new JLabel("Name contains:"));
		top.add(searchField);
		top.add(search);
		add(top, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
		add(new JLabel("Search for an object by name, then click it in the results."), BorderLayout.SOUTH);
	}

	/** Store the chosen object as "object"; nothing chosen is a problem. */
	@Override
	protected String validateContents(Component comp, Object lastProblem)
	{
		try {
			getMap().put("object", results.getSelected());
			return null;
		} catch (Exception e) {
			getMap().remove("object");
			return "Choose an object from the search results";
		}
	}

	/** Returns the name of this page */
	@Override
	public String getDescription() {
		return "Choose an item";
	}
}
