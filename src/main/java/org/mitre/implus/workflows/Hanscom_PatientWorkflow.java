/*
 * Builds and runs a two-level aggregation workflow over hospital diagnosis tables, all inside the
 * constructor. Four Illinois sub-region activities each emit a table, and each feeds both an
 * Illinois summary and a trends activity. The Illinois summary and six state activities each emit
 * a state total into a Midwest summary, which emits a combined table. Every table is renamed to
 * the exact string of the output it is emitted under, and the transitions repeat those strings.
 * All transitions are registered before the run starts at START_STATE.
 */
package org.mitre.implus.workflows;

import org.mitre.implus.DB;
import org.mitre.implus.Metadata;
import org.mitre.implus.plusobject.PLUSTable;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.workflowengine.MultiTracer;
import org.mitre.implus.workflowengine.Transition;
import org.mitre.implus.workflowengine.Workflow;
import org.mitre.implus.workflowengine.activity.Activity;
import org.mitre.implus.workflowengine.activity.PLUSObjectEmittingActivity;

/**
 * This class contains the Hanscom workflow Patient Workflow
 */
public class Hanscom_PatientWorkflow 
{
	Workflow w;
	
	/**
	 * Creating an instance wires the graph and executes it, so the constructor returns only after
	 * the run. The local w hides the field.
	 */
	public Hanscom_PatientWorkflow() throws Exception
	{
		Workflow w = new Workflow(new MultiTracer(), "Hanscom Innovation Exchange Demonstration: Patient Data Workflow");

		// table1 joins the sub-state counts to the ICD-9 description table on the code. Its
		// uncertainty is set to 0.85 two lines below.
		PLUSTable table1 = new PLUSTable("IL Total", "select d.icd9_code, b.description, d.state, d.north, d.east, d.west, d.south from IL_SUBSTATE d, icd9_code_names b where b.code = d.icd9_code order by state desc");
		PLUSTable table1a = new PLUSTable("SD Total", "SELECT * from IL_SUBSTATE order by state desc");
		PLUSTable table1b = new PLUSTable("IA Total", "SELECT * from IL_SUBSTATE order by state desc");
		PLUSTable table1c = new PLUSTable("WI Total", "SELECT * from IL_SUBSTATE order by state desc");
		PLUSTable table1d = new PLUSTable("NE Total", "SELECT * from IL_SUBSTATE order by state desc");
		PLUSTable table1e = new PLUSTable("MI Total", "SELECT * from IL_SUBSTATE order by state desc");
		PLUSTable table1f = new PLUSTable("MN Total", "SELECT * from IL_SUBSTATE order by state desc");
		table1.setUncertainty(0.85f);
		
		// The midwest column is the sum of eleven per-state columns, and rows are sorted by that
		// sum, largest first. For example, if each state column holds 10, midwest is 110. The
		// per-state columns are also kept, so callers see both the total and its parts.
		PLUSTable table2 = new PLUSTable("Midwest Total", "select d.icd9_code, b.description, d.ia+d.il+d.ind+d.ks+d.mi+d.mn+d.mo+d.ne+d.oh+d.sd+d.wi as midwest, d.ia, d.il, d.ind, d.ks, d.mi, d.mn, d.mo, d.ne, d.oh, d.sd, d.wi from MW_hosp_totals d, icd9_code_names b where b.code = d.icd9_code order by midwest desc");
		PLUSTable table3 = new PLUSTable("IL Epidemiology Trends", "SELECT * from MW_exec_summary");
		table2.setUncertainty(0.92f);

		// The four Illinois sub-region tables are the leaves of the graph. Three of them get an
		// uncertainty value, and tableILw gets none.
		PLUSTable tableILn = new PLUSTable("Northern IL Total", "SELECT * from IL_SUBSTATE_N");
		PLUSTable tableILs = new PLUSTable("Southern IL total", "SELECT * from IL_SUBSTATE_S");
		PLUSTable tableILe = new PLUSTable("Eastern IL Total", "SELECT * from IL_SUBSTATE_E");
		// Only the western query joins the description table and renames its facility columns with
		// shorter aliases.
		PLUSTable tableILw = new PLUSTable("Western IL Total", "select d.icd9_code, b.description, d.caremed_qc as crmd_qc, d.caremed_rkil as crmd_rkil, d.caremed_quincy as crmd_qnc, d.estl_caremed as estl_crmd, d.dekalb_medtek as dklb_medtek from IL_substate_w d, icd9_code_names b where b.code = d.icd9_code order by description desc");
		tableILn.setUncertainty(0.95f);
		tableILs.setUncertainty(0.87f);
		tableILe.setUncertainty(0.93f);
		// All four sub-region tables get the same privilege class, built from level 5.
		tableILn.getPrivileges().addPrivilege(new PrivilegeClass(5));
		tableILw.getPrivileges().addPrivilege(new PrivilegeClass(5));
		tableILe.getPrivileges().addPrivilege(new PrivilegeClass(5));
		tableILs.getPrivileges().addPrivilege(new PrivilegeClass(5));
		
		// The following are "Activities"
		PLUSObjectEmittingActivity A = new PLUSObjectEmittingActivity("Midwest Summary");
		PLUSObjectEmittingActivity B = new PLUSObjectEmittingActivity("IL Summary");
		PLUSObjectEmittingActivity C = new PLUSObjectEmittingActivity("SD Summary");
		PLUSObjectEmittingActivity D = new PLUSObjectEmittingActivity("IA Summary");
		PLUSObjectEmittingActivity E = new PLUSObjectEmittingActivity("WI Summary");
		PLUSObjectEmittingActivity F = new PLUSObjectEmittingActivity("NE Summary");
		PLUSObjectEmittingActivity G = new PLUSObjectEmittingActivity("MI Summary");
		PLUSObjectEmittingActivity H = new PLUSObjectEmittingActivity("MN Summary");	
		PLUSObjectEmittingActivity I = new PLUSObjectEmittingActivity("OH Summary"); 
		PLUSObjectEmittingActivity J = new PLUSObjectEmittingActivity("IN Summary"); 
		PLUSObjectEmittingActivity K = new PLUSObjectEmittingActivity("KS Summary"); 
		PLUSObjectEmittingActivity L = new PLUSObjectEmittingActivity("MO Summary"); 
		
		PLUSObjectEmittingActivity AILn = new PLUSObjectEmittingActivity("IL Summary N");
		PLUSObjectEmittingActivity AILs = new PLUSObjectEmittingActivity("IL Summary S");
		PLUSObjectEmittingActivity AILe = new PLUSObjectEmittingActivity("IL Summary E");
		PLUSObjectEmittingActivity AILw = new PLUSObjectEmittingActivity("IL Summary W");
		
		PLUSObjectEmittingActivity Q = new PLUSObjectEmittingActivity("IL Epidemiology Trends");
				
		// Activity input + output register
		B.registerInput("Northern IL Total", new Metadata());
		// B's four input names must match, character for character, the outputs of AILn through
		// AILw and the names used in the transitions below.
		B.registerInput("Southern IL Total", new Metadata());
		B.registerInput("Eastern IL Total", new Metadata());
		B.registerInput("Western IL Total", new Metadata());
		AILn.registerOutput("Northern IL Total", new Metadata());
		AILs.registerOutput("Southern IL Total", new Metadata());
		AILe.registerOutput("Eastern IL Total", new Metadata());
		AILw.registerOutput("Western IL Total", new Metadata());
		
		// setName makes each table's name equal its output string. For example, tableILs was
		// created as "Southern IL total" and becomes "Southern IL Total", the same string B
		// registers as an input.
		tableILn.setName("Northern IL Total");
		tableILs.setName("Southern IL Total");
		tableILe.setName("Eastern IL Total");
		tableILw.setName("Western IL Total");
		
		// Each table is bound to its output by the same string key used when the output was
		// registered.
		AILn.addEmittedObject("Northern IL Total", tableILn);
		AILs.addEmittedObject("Southern IL Total", tableILs);
		AILe.addEmittedObject("Eastern IL Total", tableILe);
		AILw.addEmittedObject("Western IL Total", tableILw);
		
		// A collects seven state totals. IL Total is the only one produced from other activities;
		// the rest come from leaf activities.
		A.registerInput("IL Total", new Metadata());
		B.registerOutput("IL Total", new Metadata());
		
		// The name already matches the output; setName repeats it so all tables follow one step
		// pattern.
		table1.setName("IL Total");
		
		B.addEmittedObject("IL Total", table1);
		
		// Each state block follows the same order: A's input, the source's output, the table name,
		// then the emitted object, all with one name string.
		A.registerInput("SD Total", new Metadata());
		C.registerOutput("SD Total", new Metadata());
		
		table1a.setName("SD Total");
		
		C.addEmittedObject("SD Total", table1a);
		
		A.registerInput("IA Total", new Metadata());
		D.registerOutput("IA Total", new Metadata());
		table1b.setName("IA Total");
		D.addEmittedObject("IA Total", table1b);
		
		A.registerInput("WI Total", new Metadata());
		E.registerOutput("WI Total", new Metadata());
		table1c.setName("WI Total");
		E.addEmittedObject("WI Total", table1c);

		A.registerInput("NE Total", new Metadata());
		F.registerOutput("NE Total", new Metadata());
		table1d.setName("NE Total");
		F.addEmittedObject("NE Total", table1d);
		
		A.registerInput("MI Total", new Metadata());
		G.registerOutput("MI Total", new Metadata());
		table1e.setName("MI Total");
		G.addEmittedObject("MI Total", table1e);
		
		A.registerInput("MN Total", new Metadata());
		H.registerOutput("MN Total", new Metadata());
		table1f.setName("MN Total");
		H.addEmittedObject("MN Total", table1f);
		
		// Q registers the same four inputs as B, so each sub-region output has two consumers.
		Q.registerInput("Northern IL Total", new Metadata());
		Q.registerInput("Southern IL Total", new Metadata());
		Q.registerInput("Eastern IL Total", new Metadata());
		Q.registerInput("Western IL Total", new Metadata());
		
		// table2 is the combined Midwest table emitted as A's single output.
		A.registerOutput("Midwest Total", new Metadata());
		table2.setName("Midwest Total");
		A.addEmittedObject("Midwest Total", table2);
		
		// Q emits the trends table as its single output.
		Q.registerOutput("IL Epidemiology Trends", new Metadata());
		table3.setName("IL Epidemiology Trends");
		Q.addEmittedObject("IL Epidemiology Trends", table3);
		
		// register transitions
		Transition Start_AILn = new Transition(Activity.START_STATE, AILn, "START STATE", null);
		// Ten start transitions launch the four sub-region activities and the six state activities
		// C through H. B, A and Q have no start transition and are reached only through other
		// activities.
		Transition Start_AILs = new Transition(Activity.START_STATE, AILs, "START STATE", null);
		Transition Start_AILe = new Transition(Activity.START_STATE, AILe, "START STATE", null);
		Transition Start_AILw = new Transition(Activity.START_STATE, AILw, "START STATE", null);
		Transition Start_C = new Transition(Activity.START_STATE, C, "START STATE", null);
		Transition Start_D = new Transition(Activity.START_STATE, D, "START STATE", null);
		Transition Start_E = new Transition(Activity.START_STATE, E, "START STATE", null);
		Transition Start_F = new Transition(Activity.START_STATE, F, "START STATE", null);
		Transition Start_G = new Transition(Activity.START_STATE, G, "START STATE", null);
		Transition Start_H = new Transition(Activity.START_STATE, H, "START STATE", null);
		
		// These four edges fan the sub-regions into B, which must receive all four before IL Total
		// exists.
		Transition AILn_B = new Transition(AILn, B, "Northern IL Total", "Northern IL Total");
		Transition AILs_B = new Transition(AILs, B, "Southern IL Total", "Southern IL Total");
		Transition AILe_B = new Transition(AILe, B, "Eastern IL Total", "Eastern IL Total");
		Transition AILw_B = new Transition(AILw, B, "Western IL Total", "Western IL Total");
		// B and C through H each feed one total into A, giving A its seven inputs.
		Transition B_A = new Transition(B, A, "IL Total", "IL Total");
		Transition C_A = new Transition(C, A, "SD Total", "SD Total");
		Transition D_A = new Transition(D, A, "IA Total", "IA Total");
		Transition E_A = new Transition(E, A, "WI Total", "WI Total");
		Transition F_A = new Transition(F, A, "NE Total", "NE Total");
		Transition G_A = new Transition(G, A, "MI Total", "MI Total");
		Transition H_A = new Transition(H, A, "MN Total", "MN Total");
		// The same four sub-region outputs also go to Q.
		Transition AILn_Q = new Transition(AILn, Q, "Northern IL Total", "Northern IL Total");
		Transition AILs_Q = new Transition(AILs, Q, "Southern IL Total", "Southern IL Total");
		Transition AILe_Q = new Transition(AILe, Q, "Eastern IL Total", "Eastern IL Total");
		Transition AILw_Q = new Transition(AILw, Q, "Western IL Total", "Western IL Total");
		
		// All twenty-five transitions are registered before execute, so the graph is complete when
		// the run begins.
		Start_AILn.register();
		Start_AILs.register();
		Start_AILe.register();
		Start_AILw.register();
		Start_C.register();
		Start_D.register();
		Start_E.register();
		Start_F.register();
		Start_G.register();
		Start_H.register();

		AILn_B.register();
		AILs_B.register();
		AILe_B.register();
		AILw_B.register();
		
		B_A.register();
		C_A.register();
		D_A.register();
		E_A.register();
		F_A.register();
		G_A.register();
		H_A.register();
		
		AILn_Q.register();
		AILs_Q.register();
		AILe_Q.register();
		AILw_Q.register();
		
		// The run starts at the shared START_STATE, and the print follows only after execute
		// returns.
		w.execute(Activity.START_STATE);
		System.out.println("Hello");
	}
	
	/**
	 * Runs the workflow once and then closes the connection.
	 */
	public static void main(String[] args) throws Exception
	{
		new Hanscom_PatientWorkflow();
		// Reached only after the constructor returns, so the connection stays open for the whole
		// run.
		DB.conn.disconnect();
	}
}
