package org.mitre.implus.surrogate.wizard;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.mitre.implus.surrogate.SignPost;

/**
 * Screen #5 in the Surrogate Definition Wizard: whom a user given the surrogate may contact for
 * more, and how. Stored as "signpost", a {@link SignPost}.
 */
public class SignPostPage extends MapTrackingWizardPage
{
	JTextField contact, message;

	/** Construct the page. */
	public SignPostPage(String id, String name, Map m)
	{
		super(id, name);
		setMap(m);
		initComponents();
	}

	@Override
	public void initComponents()
	{
		contact = new JTextField(30);
		message = new JTextField(30);
		JPanel p = new JPanel(new GridLayout(2, 2));
		p.add(new JLabel("Contact:"));
		p.add(contact);
		p.add(new JLabel("Message:"));
		p.add(message);
		add(p);
	}

	/** Store the fields as "signpost". */
	@Override
	protected String validateContents(Component comp, Object lastProblem)
	{
		getMap().put("signpost", new SignPost(contact.getText(), message.getText()));
		return null;
	}

	/** Returns the name of this page */
	@Override
	public String getDescription() {
		return "Additional Contact Information";
	}
}
