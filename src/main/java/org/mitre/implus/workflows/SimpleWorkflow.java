/*
 * Builds a three-activity chain, A to B to C, between the start and end states and runs it from
 * the constructor. The activities emit no objects; they only declare input and output names.
 */
package org.mitre.implus.workflows;

import org.mitre.implus.DB;
import org.mitre.implus.Metadata;
import org.mitre.implus.workflowengine.MultiTracer;
import org.mitre.implus.workflowengine.Transition;
import org.mitre.implus.workflowengine.Workflow;
import org.mitre.implus.workflowengine.activity.Activity;

/*simple example of Workflows*/

public class SimpleWorkflow {
	
	Workflow w;

	public SimpleWorkflow() throws Exception {
		Workflow w = new Workflow(new MultiTracer(), "Simple ABC Workflow");

		Activity A = new Activity("A");
		Activity B = new Activity("B");
		Activity C = new Activity("C");

		A.registerOutput("outputOfA", new Metadata());
		B.registerInput("inputToB", new Metadata());
		B.registerOutput("outputOfB", new Metadata());
		C.registerInput("inputToC", new Metadata());
		C.registerOutput("outputOfC", new Metadata());

		// ALL START STATE TRANSITIONS MUST BE REGISTERED FIRST!!
		Transition t0 = new Transition(Activity.START_STATE, A, "START STATE", null);
		// A transition maps the source's output name onto a differently named destination input;
		// for example, outputOfA reaches B as inputToB.
		Transition t1 = new Transition(A, B, "outputOfA", "inputToB");
		Transition t2 = new Transition(B, C, "outputOfB", "inputToC");
		Transition t3 = new Transition(C, Activity.END_STATE, "outputOfC", null);

		t0.register();
		t1.register();
		t2.register();
		t3.register();

		w.execute(Activity.START_STATE);

		System.out.println("DONE AND EXITING");
	}

	/**
	 * The disconnect runs only if construction, which executes the workflow, returns normally.
	 */
	public static void main(String[] args) throws Exception {
		
		new SimpleWorkflow();
	
		DB.conn.disconnect();
	}

}
