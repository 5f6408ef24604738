/*
 * Records one run of an activity inside a workflow, mapping parameter names to the ids of the
 * objects read or produced. writeToDB writes the base row first, then one plus_invocation row,
 * then one plus_invocation_param row for each input and each output, tagged with its direction.
 * load reverses this, starting from a base object that PLUSObject.loadFromDB has already read.
 */
package org.mitre.implus.plusobject;

import java.sql.SQLException;
import java.util.Hashtable;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;

/**
 * One run of an activity in a workflow, with its named inputs and outputs (each naming an
 * object id). Tables plus_invocation and plus_invocation_param.
 */
public class PLUSInvocation extends PLUSObject {
	protected String workflowId;
	protected String activityId;
	/**
	 * Keyed by parameter name, so adding the same name twice keeps only the last object id, and
	 * the counts below are numbers of distinct names.
	 */
	protected Hashtable<String, String> inputs = new Hashtable<String, String>();
	protected Hashtable<String, String> outputs = new Hashtable<String, String>();

	public PLUSInvocation() {
		setObjectType("invocation");
		setObjectSubtype("invocation");
	}

	public PLUSInvocation(String name) {
		this();
		setName(name);
	}

	public String getWorkflowId() { return workflowId; }
	public void setWorkflowId(String workflowId) { this.workflowId = workflowId; }
	public String getActivityId() { return activityId; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public void addInput(String name, String oid) { inputs.put(name, oid); }
	public void addOutput(String name, String oid) { outputs.put(name, oid); }
	public int getInputCount() { return inputs.size(); }
	public int getOutputCount() { return outputs.size(); }

	public boolean isInvocation() { return true; }

	public void writeToDB() throws PLUSException, SQLException {
		super.writeToDB();
		if (GlobalConfig.SAVE_TO_CSV)
			return;
		execute("INSERT INTO plus_invocation (oid, workflow, activity) VALUES (?, ?, ?)", getId(), workflowId, activityId);
		// Hashtable iteration order is unspecified, so parameter rows are inserted in no fixed
		// order.
		for (String name : inputs.keySet())
			execute("INSERT INTO plus_invocation_param (oid, direction, name, target_oid) VALUES (?, 'input', ?, ?)", getId(), name, inputs.get(name));
		for (String name : outputs.keySet())
			execute("INSERT INTO plus_invocation_param (oid, direction, name, target_oid) VALUES (?, 'output', ?, ?)", getId(), name, outputs.get(name));
	}

	public static PLUSInvocation load(PLUSObject obj) throws SQLException {
		PLUSInvocation inv = new PLUSInvocation();
		inv.copy(obj);
		query("SELECT workflow, activity FROM plus_invocation WHERE oid=?", obj.getId(), rs -> {
			inv.workflowId = rs.getString(1);
			inv.activityId = rs.getString(2);
		});
		query("SELECT direction, name, target_oid FROM plus_invocation_param WHERE oid=?", obj.getId(),
				rs -> ("input".equals(rs.getString(1)) ? inv.inputs : inv.outputs).put(rs.getString(2), rs.getString(3)));
		return inv;
	}
}
