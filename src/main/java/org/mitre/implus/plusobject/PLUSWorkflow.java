/*
 * Adds start and end text to a workflow run, written to plus_workflow after the base object row
 * and read back by load onto a copy of an already loaded base object.
 */
package org.mitre.implus.plusobject;

import java.sql.SQLException;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;

/**
 * One run of a workflow: the name, and when it started and ended (table plus_workflow).
 */
public class PLUSWorkflow extends PLUSObject {
	protected String whenStart;
	protected String whenEnd;

	public PLUSWorkflow() {
		setObjectType("workflow");
		setObjectSubtype("workflow");
	}

	public void setWhenStart(String whenStart) { this.whenStart = whenStart; }
	public void setWhenEnd(String whenEnd) { this.whenEnd = whenEnd; }

	public void writeToDB() throws PLUSException, SQLException {
		super.writeToDB();
		if (GlobalConfig.SAVE_TO_CSV)
			return;
		execute("INSERT INTO plus_workflow (oid, when_start, when_end) VALUES (?, ?, ?)", getId(), whenStart, whenEnd);
	}

	public static PLUSWorkflow load(PLUSObject obj) throws SQLException {
		PLUSWorkflow wf = new PLUSWorkflow();
		wf.copy(obj);
		// copy has already brought over the id and written flag; both times stay null when
		// plus_workflow has no row for this id.
		query("SELECT when_start, when_end FROM plus_workflow WHERE oid=?", obj.getId(), rs -> {
			wf.whenStart = rs.getString(1);
			wf.whenEnd = rs.getString(2);
		});
		return wf;
	}
}
