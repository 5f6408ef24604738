/*
 * Keeps an activity's input count, output count and description on a PLUSObject whose type and
 * subtype are both "activity". writeToDB adds the plus_activity detail row after the base row.
 * load rebuilds an activity from a base object that PLUSObject.loadFromDB has already filled.
 */
package org.mitre.implus.plusobject;

import java.sql.SQLException;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;

/**
 * A kind of step that invocations run: how many inputs and outputs it takes, and what it does
 * (table plus_activity). Activities order by id.
 */
public class PLUSActivity extends PLUSObject implements Comparable<PLUSActivity> {
	protected int inputs;
	protected int outputs;
	protected String description;

	public PLUSActivity() {
		setObjectType("activity");
		setObjectSubtype("activity");
	}

	public PLUSActivity(String name) {
		this();
		setName(name);
	}

	public void setInputs(int inputs) { this.inputs = inputs; }
	public void setOutputs(int outputs) { this.outputs = outputs; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public boolean isActivity() { return true; }

	/**
	 * Ids are compared as Strings, so "a10" sorts before "a9".
	 */
	public int compareTo(PLUSActivity other) {
		return getId().compareTo(other.getId());
	}

	public void writeToDB() throws PLUSException, SQLException {
		super.writeToDB();
		// In CSV mode super.writeToDB has already written the base entry and set written, so no
		// detail row is added.
		if (GlobalConfig.SAVE_TO_CSV)
			return;
		execute("INSERT INTO plus_activity (oid, inputs, outputs, description) VALUES (?, ?, ?, ?)", getId(), inputs, outputs, description);
	}

	public static PLUSActivity load(PLUSObject obj) throws SQLException {
		PLUSActivity a = new PLUSActivity();
		// copy takes the id and written flag from obj; when plus_activity has no row, the counts
		// stay 0 and the description stays null.
		a.copy(obj);
		query("SELECT inputs, outputs, description FROM plus_activity WHERE oid=?", obj.getId(), rs -> {
			a.inputs = rs.getInt(1);
			a.outputs = rs.getInt(2);
			a.description = rs.getString(3);
		});
		return a;
	}
}
