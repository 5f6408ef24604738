package org.mitre.implus.workflowengine;

import java.sql.SQLException;
import java.util.Hashtable;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.workflowengine.activity.Activity;
import org.mitre.implus.workflowengine.activity.ActivityException;

/**
 * A named workflow over the registered transitions. execute runs each activity once every
 * activity with a transition into it has run, and its tracer records each run. An activity's
 * inputs come by name from its predecessors' outputs (a transition may rename an output), else
 * from the precomputed objects. Building a Workflow forgets the transitions and start outputs
 * registered for an earlier one, since START_STATE and END_STATE are shared.
 */
public class Workflow {
	protected MultiTracer tracer;
	protected String name;
	protected Hashtable<String, PLUSObject> precomputed = new Hashtable<String, PLUSObject>();

	public Workflow(MultiTracer tracer, String name) {
		this.tracer = tracer;
		this.name = name;
		Transition.registered.clear();
		Activity.START_STATE.clearParrotedOutputs();
	}

	/** Prints msg when GlobalConfig.DEBUG is on. */
	public static void debug(String msg) {
		if (GlobalConfig.DEBUG)
			System.out.println(msg);
	}

	/** obj fills any input of this name that no predecessor's output fills. */
	public void addPrecomputedObject(String name, PLUSObject obj) {
		precomputed.put(name, obj);
	}

	/** Runs the workflow from start, whose own outputs are handed on but whose run is not recorded. */
	public void execute(Activity start) throws ActivityException, PLUSException, SQLException {
		tracer.startWorkflow(name);
		Hashtable<Activity, Hashtable<String, PLUSObject>> done = new Hashtable<Activity, Hashtable<String, PLUSObject>>();
		done.put(start, start.execute(new Hashtable<String, PLUSObject>()));
		for (Activity a = next(done); a != null; a = next(done)) {
			debug("Workflow " + name + ": running " + a.getName());
			Hashtable<String, PLUSObject> inputs = inputsOf(a, done);
			Hashtable<String, PLUSObject> outputs = a.execute(inputs);
			tracer.trace(a, inputs, outputs);
			done.put(a, outputs);
		}
		tracer.endWorkflow();
	}

	/** The first activity (by transition order) not yet run whose predecessors have all run, or null. */
	private Activity next(Hashtable<Activity, Hashtable<String, PLUSObject>> done) {
		for (Transition t : Transition.registered) {
			if (t.to == Activity.END_STATE || done.containsKey(t.to))
				continue;
			boolean ready = true;
			for (Transition u : Transition.registered)
				if (u.to == t.to && !done.containsKey(u.from))
					ready = false;
			if (ready)
				return t.to;
		}
		return null;
	}

	private Hashtable<String, PLUSObject> inputsOf(Activity a, Hashtable<Activity, Hashtable<String, PLUSObject>> done) {
		Hashtable<String, PLUSObject> inputs = new Hashtable<String, PLUSObject>();
		for (Transition t : Transition.registered) {
			if (t.to != a)
				continue;
			Hashtable<String, PLUSObject> outputs = done.get(t.from);
			for (String output : outputs.keySet()) {
				String input = output.equals(t.outputName) && t.inputName != null ? t.inputName : output;
				if (a.getInputs().contains(input))
					inputs.put(input, outputs.get(output));
			}
		}
		for (String input : a.getInputs())
			if (!inputs.containsKey(input) && precomputed.containsKey(input))
				inputs.put(input, precomputed.get(input));
		return inputs;
	}
}
