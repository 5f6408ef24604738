package org.mitre.implus.workflowengine;

import java.util.ArrayList;

import org.mitre.implus.workflowengine.activity.Activity;

/**
 * An edge of the workflow graph: to runs after from, and from's output outputName reaches to as
 * its input inputName (under its own name when inputName is null). register() adds it to the
 * transitions the workflow being built follows.
 */
public class Transition {
	/** The registered transitions, in order; a new Workflow empties it. */
	static ArrayList<Transition> registered = new ArrayList<Transition>();

	protected Activity from;
	protected Activity to;
	protected String outputName;
	protected String inputName;

	public Transition(Activity from, Activity to, String outputName, String inputName) {
		this.from = from;
		this.to = to;
		this.outputName = outputName;
		this.inputName = inputName;
	}

	public void register() {
		registered.add(this);
	}
}
