package org.mitre.implus.workflowengine;

import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import org.mitre.implus.Assert;
import org.mitre.implus.Metadata;
import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSActivity;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSWorkflow;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.PrivilegeSet;
import org.mitre.implus.workflowengine.activity.Activity;

/**
 * Records a workflow run as provenance in the store: a PLUSWorkflow (written when the run ends),
 * and per activity run a PLUSActivity, a PLUSInvocation (given the activity's "PrivSet", "SGF" and
 * "actor"), its input and output objects (each written once) and the edges input → invocation
 * ("input to") and invocation → output ("generated").
 */
public class MultiTracer {
	protected PLUSWorkflow workflow;

	public void startWorkflow(String name) {
		workflow = new PLUSWorkflow();
		workflow.setName(name);
		workflow.setWhenStart(new Date().toString());
	}

	public void trace(Activity a, Hashtable<String, PLUSObject> inputs, Hashtable<String, PLUSObject> outputs)
			throws PLUSException, SQLException {
		PLUSActivity activity = new PLUSActivity(a.getName());
		activity.setInputs(a.getInputs().size());
		activity.setOutputs(a.getOutputs().size());
		activity.writeToDB();

		PLUSInvocation inv = new PLUSInvocation(a.getName());
		inv.setWorkflowId(workflow.getId());
		inv.setActivityId(activity.getId());
		Metadata md = a.getMetadata();
		if (md.get("PrivSet") != null)
			for (PrivilegeClass p : ((PrivilegeSet) md.get("PrivSet")).getPrivileges())
				inv.getPrivileges().addPrivilege(p);
		if (md.get("SGF") != null)
			inv.useSurrogateComputation((Class) md.get("SGF"));
		if (md.get("actor") != null)
			inv.setOwner((PLUSActor) md.get("actor"));
		for (String name : inputs.keySet())
			inv.addInput(name, inputs.get(name).getId());
		for (String name : outputs.keySet())
			inv.addOutput(name, outputs.get(name).getId());
		inv.writeToDB();

		for (PLUSObject o : inputs.values()) {
			Assert.registerObject(o);
			new PLUSEdge(o.getId(), inv.getId(), workflow.getId(), "input to").writeToDB();
		}
		for (PLUSObject o : outputs.values()) {
			Assert.registerObject(o);
			new PLUSEdge(inv.getId(), o.getId(), workflow.getId(), "generated").writeToDB();
		}
	}

	public void endWorkflow() throws PLUSException, SQLException {
		workflow.setWhenEnd(new Date().toString());
		workflow.writeToDB();
	}
}
