/*
 * Stand-in for the HypEx model library (org.mitre.hypothesis.model): a small replacement written
 * from this project's caller (importer.WorkflowImporter), not the real library.
 */
package org.mitre.hypothesis.model;

import java.util.List;

/** One node of a HypExModel: its name, the names of its inputs, and its believability if given. */
public class ProvenanceNode {
	private final String name;
	private final List<String> inputs;
	private final Float believability;

	ProvenanceNode(String name, List<String> inputs, Float believability) {
		this.name = name;
		this.inputs = inputs;
		this.believability = believability;
	}

	public String getName() {
		return name;
	}

	public List<String> getInputs() {
		return inputs;
	}

	/** Null when the file gave none. */
	public Float getBelievability() {
		return believability;
	}
}
