package org.mitre.implus.workflowengine.activity;

import java.util.Hashtable;
import java.util.Set;

import org.mitre.implus.Metadata;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;

/**
 * A step of a workflow: named inputs and outputs, and metadata ("PrivSet" a PrivilegeSet, "SGF" a
 * surrogate function Class, "actor" a PLUSActor) given to the invocation that records each run.
 * Run, the plain activity hands out its parroted objects and one new PLUSString per other
 * registered output. START_STATE and END_STATE are the shared states every workflow begins and
 * ends in; they are not recorded as runs.
 */
public class Activity {
	public static final Activity START_STATE = new Activity("START STATE");
	public static final Activity END_STATE = new Activity("END STATE");

	protected String name;
	protected Metadata metadata = new Metadata();
	protected Hashtable<String, Metadata> inputs = new Hashtable<String, Metadata>();
	protected Hashtable<String, Metadata> outputs = new Hashtable<String, Metadata>();
	protected Hashtable<String, PLUSObject> parroted = new Hashtable<String, PLUSObject>();

	public Activity(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public Metadata getMetadata() { return metadata; }
	public Set<String> getInputs() { return inputs.keySet(); }
	public Set<String> getOutputs() { return outputs.keySet(); }

	public void registerInput(String name) {
		registerInput(name, new Metadata());
	}

	public void registerInput(String name, Metadata md) {
		inputs.put(name, md);
	}

	public void registerOutput(String name) {
		registerOutput(name, new Metadata());
	}

	public void registerOutput(String name, Metadata md) {
		outputs.put(name, md);
	}

	/** Every run hands out obj under the output name. */
	public void parrotOutput(String name, PLUSObject obj) {
		parroted.put(name, obj);
	}

	public void clearParrotedOutputs() {
		parroted.clear();
	}

	/** The outputs by name: the parroted objects, and a new PLUSString for each other output. */
	public Hashtable<String, PLUSObject> execute(Hashtable<String, PLUSObject> inputs) throws ActivityException {
		Hashtable<String, PLUSObject> result = new Hashtable<String, PLUSObject>(parroted);
		for (String output : outputs.keySet())
			if (!result.containsKey(output))
				result.put(output, new PLUSString(output));
		return result;
	}
}
