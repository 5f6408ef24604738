package org.mitre.implus.surrogate.wizard;

import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.gui.JLineageDAG;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/** 
 * View the DAG.
 */
public class ViewDAGPage extends MapTrackingWizardPage
{
	JLineageDAG jdag;

	
	/** Construct the page. 
	 * @param id - ID of the page
	 * @param name - Name of the page
	 * @param m - Map of wizard settings */
	public ViewDAGPage(String id, String name, Map m)
	{
		super(id, name);
		// The map must be set before initComponents, which reads the "object" entry from it while
		// the page is being constructed.
		setMap(m);
		initComponents();
	}
	
	@Override
	public void initComponents()
	{
		PLUSObject plusObj = (PLUSObject) getMap().get("object");
		// Any failure while building the DAG is printed, and the page is left without the DAG
		// view. Construction still completes.
		try {
		LineageDAG dag = new LineageDAG(plusObj, User.DEFAULT_USER_GOD);
		jdag = new JLineageDAG(dag);
		JScrollPane jsp = new JScrollPane(jdag);
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		add(jsp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public String getDescription() {
		return "Welcome";
	}
}
