/*
 * Builds a five-activity workflow over a set of owned data objects, then runs it from the start
 * state inside the constructor. Two actors are persisted first and own the objects. Each activity
 * gets its own privilege set in metadata, and every activity except hipaa also gets an SGF class
 * and the second actor. Objects given NATIONAL_SECURITY, EMERGENCY_HIGH or PRIVATE_MEDICAL also
 * get a surrogate computation; those given PUBLIC or EMERGENCY_LOW get none. The remaining steps
 * run in a fixed order: outputs and emitted objects are attached, the start state is given the
 * patient table, transitions are built and registered with start ones first, precomputed objects
 * are added, and execute runs last.
 */
package org.mitre.implus.workflows;

import org.mitre.implus.DB;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSTable;
import org.mitre.implus.surrogate.DigestSurrogateFunction;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.PrivilegeSet;
import org.mitre.implus.workflowengine.MultiTracer;
import org.mitre.implus.workflowengine.Transition;
import org.mitre.implus.workflowengine.Workflow;
import org.mitre.implus.workflowengine.activity.Activity;
import org.mitre.implus.workflowengine.activity.PLUSObjectEmittingActivity;
import org.mitre.implus.workflows.sgfs.EmergencyResponseHighSGF;
import org.mitre.implus.workflows.sgfs.NationalSecuritySGF;

public class PreCompositionWorkflow {
	Workflow w;

	public PreCompositionWorkflow() throws Exception {
		Workflow w = new Workflow(new MultiTracer(), "EP&R Workflow - Version 1");

		PLUSActor intel = new PLUSActor("Intel Community");
		intel.writeToDB();
		
		PLUSActor CDC = new PLUSActor("CDC");
		CDC.writeToDB();

		PLUSObjectEmittingActivity hipaa = new PLUSObjectEmittingActivity("HIPAA-Compliant Aggregator");
		PLUSObjectEmittingActivity epidem = new PLUSObjectEmittingActivity("Epidemiological Projector V4");
		PLUSObjectEmittingActivity trend = new PLUSObjectEmittingActivity("Trend Model Simulator");
		PLUSObjectEmittingActivity supply = new PLUSObjectEmittingActivity("Supply Analysis");
		PLUSObjectEmittingActivity local = new PLUSObjectEmittingActivity("Local Action Planning");

		// hipaa is the only activity with no SGF and no actor entry; its privilege set holds
		// PUBLIC.
		hipaa.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.PUBLIC));
		
		// epidem and trend share NATIONAL_SECURITY and NationalSecuritySGF, while supply and local
		// share EMERGENCY_HIGH and EmergencyResponseHighSGF. Each activity still gets a newly
		// constructed PrivilegeSet.
		epidem.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.NATIONAL_SECURITY));
		epidem.getMetadata().put("SGF", NationalSecuritySGF.class);
		epidem.getMetadata().put("actor", CDC);
		
		trend.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.NATIONAL_SECURITY));
		trend.getMetadata().put("SGF", NationalSecuritySGF.class);
		trend.getMetadata().put("actor", CDC);
		
		supply.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.EMERGENCY_HIGH));
		supply.getMetadata().put("SGF", EmergencyResponseHighSGF.class);
		supply.getMetadata().put("actor", CDC);
		
		local.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.EMERGENCY_HIGH));
		local.getMetadata().put("SGF", EmergencyResponseHighSGF.class);
		local.getMetadata().put("actor", CDC);

		// The patient table is defined by a SQL query ordered by diagnosis descending, and it is
		// the one object given no owner.
		PLUSTable patientData = new PLUSTable("Patient Data", "SELECT * from patient_data order by diagnosis desc");
		PLUSString histData = new PLUSString("Historical Disease Data", "Region 1");
		histData.setOwner(CDC);
		
		PLUSString bioThreat = new PLUSString("Bio-threat intelligence", "bio-threat intelligence");
		bioThreat.setOwner(intel);
		
		PLUSString epiModel = new PLUSString("Swine Flu Infection Model", "model");
		epiModel.setOwner(CDC);
		
		PLUSString threatLevel = new PLUSString("Threat Level", "high");
		threatLevel.setOwner(CDC);
		
		PLUSString affPatients = new PLUSString("Affected Patients", "340");
		affPatients.setOwner(CDC);
		
		PLUSString etPlan = new PLUSString("Emergency Treatment Plan", "Contact requests@cdc.gov for plan contents");
		etPlan.setOwner(CDC);
		
		PLUSString cdcModel = new PLUSString("CDC Regional Epidemic Model");
		cdcModel.setOwner(CDC);
		
		PLUSTable stockpile = new PLUSTable("Emergency Supplies Stockpile", "SELECT * from supplies_stockpile order by location desc");
		stockpile.setOwner(CDC);
		
		// Each object with a surrogate computation has it paired with its privilege class.
		// NationalSecuritySGF goes with the two NATIONAL_SECURITY strings, DigestSurrogateFunction
		// with the PRIVATE_MEDICAL patient table, and EmergencyResponseHighSGF with the
		// EMERGENCY_HIGH stockpile.
		bioThreat.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		bioThreat.useSurrogateComputation(NationalSecuritySGF.class);
		bioThreat.setOwner(intel);
		
		epiModel.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		epiModel.useSurrogateComputation(NationalSecuritySGF.class);
		epiModel.setOwner(CDC);
		
		histData.getPrivileges().addPrivilege(PrivilegeClass.PUBLIC);
		
		patientData.getPrivileges().addPrivilege(PrivilegeClass.PRIVATE_MEDICAL);
		patientData.useSurrogateComputation(DigestSurrogateFunction.class);
		
		threatLevel.getPrivileges().addPrivilege(PrivilegeClass.EMERGENCY_LOW);
		
		affPatients.getPrivileges().addPrivilege(PrivilegeClass.EMERGENCY_LOW);
		
		etPlan.getPrivileges().addPrivilege(PrivilegeClass.EMERGENCY_LOW);
		
		cdcModel.getPrivileges().addPrivilege(PrivilegeClass.EMERGENCY_LOW);
		
		stockpile.getPrivileges().addPrivilege(PrivilegeClass.EMERGENCY_HIGH);
		stockpile.useSurrogateComputation(EmergencyResponseHighSGF.class);

		// Names are registered here with no Metadata argument. Each emitted object is attached
		// under the output name just registered, and the transitions below reuse these same
		// strings.
		hipaa.registerInput("Patient Records");
		hipaa.registerOutput("Historical Disease Data");
		hipaa.addEmittedObject("Historical Disease Data", histData);

		epidem.registerInput("Bio-Threat Intelligence");
		epidem.registerInput("Historical Disease Data");
		epidem.registerOutput("Specific Epidemic Model");
		epidem.addEmittedObject("Specific Epidemic Model", epiModel);

		// trend declares three inputs, fed by hipaa, epidem and supply. Of local's three inputs,
		// only Threat Level and Emergency Supplies Stockpile arrive by transition.
		trend.registerInput("Specific Epidemic Model");
		trend.registerInput("Historical Disease Data");
		trend.registerInput("Emergency Supplies Stockpile");
		trend.registerOutput("Threat Level");
		trend.addEmittedObject("Threat Level", threatLevel);
		
		supply.registerInput("CDC Regional Epidemic Model");
		supply.registerOutput("Emergency Supplies Stockpile");
		supply.addEmittedObject("Emergency Supplies Stockpile", stockpile);

		local.registerInput("Threat Level");
		local.registerInput("Emergency Supplies Stockpile");
		local.registerInput("Number of affected patients");
		local.registerOutput("Emergency Treatment Plan");
		local.addEmittedObject("Emergency Treatment Plan", etPlan);

		// The start state is given the patient table under Patient Records, the name hipaa
		// registers as its input.
		Activity.START_STATE.parrotOutput("Patient Records", patientData);

		// ALL START STATE TRANSITIONS MUST BE REGISTERED FIRST!!
		Transition Start_supply = new Transition(Activity.START_STATE, supply, "START STATE", null);
		Transition Start_hipaa = new Transition(Activity.START_STATE, hipaa, "START STATE", null);
		
		Transition hipaa_epidem = new Transition(hipaa, epidem, "Historical Disease Data", "Historical Disease Data");
		Transition hipaa_trend = new Transition(hipaa, trend, "Historical Disease Data", "Historical Disease Data");
		
		Transition epidem_trend = new Transition(epidem, trend, "Specific Epidemic Model", "Specific Epidemic Model");
		
		Transition trend_local = new Transition(trend, local, "Threat Level", "Threat Level");
		Transition supply_local = new Transition(supply, local, "Emergency Supplies Stockpile", "Emergency Supplies Stockpile");
		Transition supply_trend = new Transition(supply, trend, "Emergency Supplies Stockpile", "Emergency Supplies Stockpile");
		
		// local is the only activity with a transition to END_STATE, and that transition carries
		// the treatment plan.
		Transition local_end = new Transition(local, Activity.END_STATE, "Emergency Treatment Plan", "Emergency Treatment Plan");
		
		Start_supply.register();
		Start_hipaa.register();
		hipaa_epidem.register();
		hipaa_trend.register();
		epidem_trend.register();
		trend_local.register();
		supply_local.register();
		supply_trend.register();
		local_end.register();
		
		// These are added after registration and before execute. The last three keys equal input
		// names that no registered transition delivers: epidem's Bio-Threat Intelligence, local's
		// Number of affected patients and supply's CDC Regional Epidemic Model.
		w.addPrecomputedObject("Patient Data", patientData);
		w.addPrecomputedObject("Bio-Threat Intelligence", bioThreat);
		w.addPrecomputedObject("Number of affected patients", affPatients);
		w.addPrecomputedObject("CDC Regional Epidemic Model", cdcModel);
		
		w.execute(Activity.START_STATE);

	}

	/**
	 * Prints and disconnects only after construction, and with it execution, returns normally.
	 */
	public static void main(String[] args) throws Exception {
		new PreCompositionWorkflow();
		System.out.println("FINISHED AND EXITING");
		DB.conn.disconnect();
	}

}
