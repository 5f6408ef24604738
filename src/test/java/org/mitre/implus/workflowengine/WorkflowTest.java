/*
 * Builds each sample workflow and checks, by direct SQL over plus_object, plus_invocation,
 * plus_invocation_param and plus_edge, how many invocations and edges its newest run stored. The
 * last test wires a small workflow by hand to check how the engine picks each input and applies
 * invocation metadata. column, newestRun and params are public because WorkflowSurrogatesTest uses
 * them too. Runs pile up in the shared database, so every check goes through the newest run with a
 * given name.
 */
package org.mitre.implus.workflowengine;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.mitre.implus.DB;
import org.mitre.implus.PLUSUtils;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.surrogate.GenericInvocationFuzzer;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.PrivilegeSet;
import org.mitre.implus.user.User;
import org.mitre.implus.workflowengine.activity.Activity;
import org.mitre.implus.workflows.EPNRWorkflow;
import org.mitre.implus.workflows.Hanscom_PatientWorkflow;
import org.mitre.implus.workflows.NavalExerciseWorkflow;
import org.mitre.implus.workflows.PreCompositionWorkflow;
import org.mitre.implus.workflows.SimpleWorkflow;

public class WorkflowTest {
	/** The first column of sql run with one parameter. */
	public static List<String> column(String sql, String param) throws Exception {
		List<String> values = new ArrayList<String>();
		Connection c = DB.conn.getJDBCConnection();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				values.add(rs.getString(1));
			ps.close();
		} finally {
			// The connection goes back to the pool even when the query throws.
			DB.conn.returnConnection(c);
		}
		return values;
	}

	/** The id of the newest stored run of the named workflow. */
	public static String newestRun(String name) throws Exception {
		// Sorted newest first, so get(0) is the latest run; with no run of that name it throws
		// IndexOutOfBoundsException.
		return column("SELECT oid FROM plus_object WHERE type='workflow' AND name=? ORDER BY created DESC", name).get(0);
	}

	/** A run's invocations ("activity" → oid) and their parameters ("activity input name" → oid). */
	public static Hashtable<String, String> params(String run) throws Exception {
		Hashtable<String, String> p = new Hashtable<String, String>();
		// The first query gives "activity=oid" for each invocation; the second gives "activity
		// direction parameter=target" for each parameter.
		List<String> rows = column("SELECT CONCAT(o.name, '=', i.oid) FROM plus_invocation i JOIN plus_object o ON o.oid=i.oid WHERE i.workflow=?", run);
		rows.addAll(column("SELECT CONCAT(o.name, ' ', p.direction, ' ', p.name, '=', p.target_oid) FROM plus_invocation i"
				+ " JOIN plus_object o ON o.oid=i.oid JOIN plus_invocation_param p ON p.oid=i.oid WHERE i.workflow=?", run));
		for (String r : rows)
			p.put(r.substring(0, r.lastIndexOf('=')), r.substring(r.lastIndexOf('=') + 1));
		return p;
	}

	static void assertRun(String name, int invocations, int edges) throws Exception {
		String run = newestRun(name);
		// COUNT comes back as text, so the expected number is turned into a string before
		// comparing.
		assertEquals(name, "" + invocations, column("SELECT COUNT(*) FROM plus_invocation WHERE workflow=?", run).get(0));
		assertEquals(name, "" + edges, column("SELECT COUNT(*) FROM plus_edge WHERE workflow=?", run).get(0));
	}

	@Test
	public void simpleWorkflow() throws Exception {
		new SimpleWorkflow();
		assertRun("Simple ABC Workflow", 3, 5);
	}

	@Test
	public void epnrWorkflow() throws Exception {
		new EPNRWorkflow();
		assertRun("EP&R Workflow - Version 2", 5, 16);
		assertNotNull(params(newestRun("EP&R Workflow - Version 2")).get("Trend Model Simulator input Emergency Supplies Stockpile"));
	}

	@Test
	public void preCompositionWorkflow() throws Exception {
		new PreCompositionWorkflow();
		assertRun("EP&R Workflow - Version 1", 5, 15);
		assertNotNull(params(newestRun("EP&R Workflow - Version 1")).get("Trend Model Simulator input Emergency Supplies Stockpile"));
	}

	@Test
	public void hanscomPatientWorkflow() throws Exception {
		new Hanscom_PatientWorkflow();
		assertRun("Hanscom Innovation Exchange Demonstration: Patient Data Workflow", 13, 28);
	}

	@Test
	public void navalExerciseWorkflow() throws Exception {
		new NavalExerciseWorkflow();
		assertRun("Innovation Exchange: Sonobuoy Workflow", 8, 20);
	}

	@Test
	public void inputsComeFromRenamedOrNamedPredecessorOutputsElsePrecomputedAndInvocationsGetMetadata() throws Exception {
		// A generated name ties newestRun to this run alone.
		String name = "engine rules " + PLUSUtils.generateID();
		Workflow w = new Workflow(new MultiTracer(), name);
		PLUSString seed = new PLUSString("seed", "s"), pre = new PLUSString("pre", "p"), shadowed = new PLUSString("shadowed", "x");
		Activity p = new Activity("P"), q = new Activity("Q"), j = new Activity("J");
		// START_STATE passes "seed" on as its output, so P's input comes from the start state.
		Activity.START_STATE.parrotOutput("seed", seed);
		p.registerInput("seed");
		p.registerOutput("x");
		q.registerInput("fromPre");
		q.registerOutput("y");
		j.registerInput("renamed");
		j.registerInput("y");
		j.registerInput("fromPre");
		// "fromPre" comes from no predecessor, so both Q and J take the precomputed object; the
		// precomputed "y" is shadowed by Q's output of the same name.
		w.addPrecomputedObject("fromPre", pre);
		w.addPrecomputedObject("y", shadowed);
		PLUSActor actor = new PLUSActor("workflow engine test actor");
		actor.writeToDB();
		// Q's metadata sets its invocation's privileges, its surrogate function and its owner,
		// checked after the run.
		q.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.NATIONAL_SECURITY));
		q.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		q.getMetadata().put("actor", actor);
		// J's first transition comes before Q's start: J must still wait for Q.
		new Transition(Activity.START_STATE, p, "START STATE", null).register();
		new Transition(p, j, "x", "renamed").register();
		new Transition(Activity.START_STATE, q, "START STATE", null).register();
		new Transition(q, j, "y", "y").register();
		new Transition(j, Activity.END_STATE, "none", null).register();
		w.execute(Activity.START_STATE);

		Hashtable<String, String> params = params(newestRun(name));
		assertEquals(seed.getId(), params.get("P input seed"));
		// The P-to-J transition renames output "x" to input "renamed", so both ids match.
		assertEquals(params.get("P output x"), params.get("J input renamed"));
		assertEquals(params.get("Q output y"), params.get("J input y"));
		assertEquals(pre.getId(), params.get("J input fromPre"));
		assertEquals(pre.getId(), params.get("Q input fromPre"));
		// Three invocations, for P, Q and J; the start and end states add none.
		assertEquals("3", column("SELECT COUNT(*) FROM plus_invocation WHERE workflow=?", newestRun(name)).get(0));

		PLUSInvocation inv = (PLUSInvocation) PLUSObject.load(params.get("Q"), User.DEFAULT_USER_GOD);
		assertEquals(actor.getId(), inv.getOwnerId());
		assertEquals("[[[NATIONAL_SECURITY]]]", inv.getPrivileges().toString());
		try {
			PLUSObject.load(inv.getId(), User.DEFAULT_USER_PUBLIC);
			fail("public sees Q");
		} catch (SurrogateProvidedException e) {
			// GenericInvocationFuzzer gives PUBLIC a "Processing step" that keeps Q's id, while P
			// carries no privileges and loads under its own name.
			assertEquals("Processing step", e.getProvidedSurrogate().getName());
			assertEquals(inv.getId(), e.getProvidedSurrogate().getId());
		}
		assertEquals("P", PLUSObject.load(params.get("P"), User.DEFAULT_USER_PUBLIC).getName());
	}
}
