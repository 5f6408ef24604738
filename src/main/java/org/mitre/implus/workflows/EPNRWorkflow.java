/*
 * Builds a five-activity emergency-planning workflow and runs it, all inside the constructor. Two
 * actors are written to the database first and then used as owners of the data objects and as the
 * "actor" metadata of the gated activities. Each activity declares named inputs and outputs and
 * binds one PLUS object to its output. Transitions link outputs to inputs by those same name
 * strings and are registered before the run. Inputs with no incoming transition are supplied as
 * precomputed objects, and execution starts at START_STATE.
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

/** This class is an instantiation of the EP&R policy workflow. */

public class EPNRWorkflow 
{ 
	Workflow w;

	/**
	 * Creating an instance is the whole run. Each call writes both actors to the database, wires
	 * the graph and executes it, so the constructor returns only after execution finishes. The
	 * local w hides the field of the same name.
	 */
	public EPNRWorkflow() throws Exception { 
		Workflow w = new Workflow(new MultiTracer(), "EP&R Workflow - Version 2"); 

		// Both actors are written to the database before anything refers to them as an owner or as
		// activity metadata.
		PLUSActor intel = new PLUSActor("Intel Community"); 
		intel.writeToDB();
		PLUSActor CDC = new PLUSActor("CDC");
		CDC.writeToDB();
		
		/** Activities */
		PLUSObjectEmittingActivity hipaa = new PLUSObjectEmittingActivity("HIPAA-Compliant Aggregator"); 
		PLUSObjectEmittingActivity epidem = new PLUSObjectEmittingActivity("Epidemiological Projector V4"); 
		PLUSObjectEmittingActivity trend = new PLUSObjectEmittingActivity("Trend Model Simulator"); 
		PLUSObjectEmittingActivity supply = new PLUSObjectEmittingActivity("Supply Analysis"); 
		PLUSObjectEmittingActivity local = new PLUSObjectEmittingActivity("Local Action Planning"); 
				
		/** Set up activity user privileges */
		hipaa.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.PUBLIC) );
		
		//Medium-high activities
		epidem.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.NATIONAL_SECURITY) );
		// The gated activities store three metadata entries, under the keys PrivSet, SGF and
		// actor. The SGF value is a Class object, not an instance. epidem and trend share the
		// national-security pair, and supply and local share the emergency-high pair. hipaa gets
		// only a PUBLIC PrivSet, with no SGF or actor.
		epidem.getMetadata().put("SGF", NationalSecuritySGF.class);

		epidem.getMetadata().put("actor", CDC);
		
		trend.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.NATIONAL_SECURITY) );
		trend.getMetadata().put("SGF", NationalSecuritySGF.class);
		trend.getMetadata().put("actor", CDC);
		
		supply.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.EMERGENCY_HIGH) );
		supply.getMetadata().put("SGF", EmergencyResponseHighSGF.class);
		supply.getMetadata().put("actor", CDC);
		
		local.getMetadata().put("PrivSet", new PrivilegeSet(PrivilegeClass.EMERGENCY_HIGH) );
		local.getMetadata().put("SGF", EmergencyResponseHighSGF.class);
		local.getMetadata().put("actor", CDC);

		/** PLUS Objects */
		PLUSTable  patientData = new PLUSTable("Patient Data", "SELECT * from patient_data order by diagnosis desc");
		// histData is the object hipaa emits. Its PUBLIC privilege, set below, matches hipaa's own
		// PUBLIC PrivSet.
		PLUSString histData = new PLUSString("Historical Disease Data", "Region 1");
		histData.setOwner(CDC);
		
		PLUSString bioThreat = new PLUSString("Bio-threat intelligence", "bio-threat intelligence");
		// ASSUME THIS AS INPUT TO THE WORKFLOW. 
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
		
		/** PLUSObject Privileges */
		bioThreat.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		// bioThreat, epiModel and stockpile each pair a privilege class with the surrogate
		// function class of the same level. patientData pairs PRIVATE_MEDICAL with
		// DigestSurrogateFunction. threatLevel, affPatients, etPlan and cdcModel get EMERGENCY_LOW
		// only, with no surrogate function.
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
		
		/** Input/Outputs for activities */ 
		hipaa.registerInput("Patient Records");
		// The key passed to addEmittedObject is the same string as the registered output, which
		// binds each object to its output slot.
		hipaa.registerOutput("Historical Disease Data");
		hipaa.addEmittedObject("Historical Disease Data", histData);
		
		// Only Historical Disease Data reaches epidem through a transition. Bio-Threat
		// Intelligence and CDC Regional Epidemic Model have no incoming transition, and their
		// names match keys given to addPrecomputedObject below.
		epidem.registerInput("Bio-Threat Intelligence");
		epidem.registerInput("Historical Disease Data");
		epidem.registerInput("CDC Regional Epidemic Model");
		epidem.registerOutput("Specific Epidemic Model");
		epidem.addEmittedObject("Specific Epidemic Model", epiModel);
		
		// All three trend inputs arrive through transitions, from epidem, hipaa and supply, so
		// trend joins both root branches.
		trend.registerInput("Specific Epidemic Model");
		trend.registerInput("Historical Disease Data");
		trend.registerInput("Emergency Supplies Stockpile");
		trend.registerOutput("Threat Level");
		trend.addEmittedObject("Threat Level", threatLevel);
		
		supply.registerInput("CDC Regional Epidemic Model");
		supply.registerOutput("Emergency Supplies Stockpile");
		supply.addEmittedObject("Emergency Supplies Stockpile", stockpile);
		
		// Threat Level comes from trend and the stockpile from supply. Number of affected patients
		// has no transition and matches the precomputed affPatients key.
		local.registerInput("Threat Level");
		local.registerInput("Emergency Supplies Stockpile");
		local.registerInput("Number of affected patients");
		local.registerOutput("Emergency Treatment Plan");
		local.addEmittedObject("Emergency Treatment Plan", etPlan);
		
		/** Initial workflow inputs */
		Activity.START_STATE.parrotOutput("Patient Records", patientData);
		
		/** PLUS Transitions */ 
		Transition Start_supply = new Transition(Activity.START_STATE, supply, "START STATE", null);
		// START_STATE is reached through the static Activity field, and the parrotOutput call
		// above makes patientData available as Patient Records, matching hipaa's input. Start
		// transitions use the label START STATE with a null input name. For each transition
		// between two activities, the third argument names an output registered on the source and
		// the fourth an input registered on the target.
		Transition Start_hipaa = new Transition(Activity.START_STATE, hipaa, "START STATE", null);
		Transition hipaa_epidem = new Transition(hipaa, epidem, "Historical Disease Data", "Historical Disease Data");
		Transition hipaa_trend = new Transition(hipaa, trend, "Historical Disease Data", "Historical Disease Data");
		Transition epidem_trend = new Transition(epidem, trend, "Specific Epidemic Model", "Specific Epidemic Model");
		Transition trend_local = new Transition(trend, local, "Threat Level", "Threat Level");
		Transition supply_local = new Transition(supply, local, "Emergency Supplies Stockpile", "Emergency Supplies Stockpile");
		Transition supply_trend = new Transition(supply, trend, "Emergency Supplies Stockpile", "Emergency Supplies Stockpile");
		// local's Emergency Treatment Plan output is the only edge into END_STATE.
		Transition local_end = new Transition(local, Activity.END_STATE, "Emergency Treatment Plan", "Emergency Treatment Plan");
		
		/** Register */
		Start_supply.register();
		// All nine transitions are registered here, before execute, so the whole graph is in place
		// when the run starts.
		Start_hipaa.register();
		hipaa_epidem.register();
		hipaa_trend.register();
		epidem_trend.register();
		trend_local.register();
		supply_local.register();
		supply_trend.register();
		local_end.register();
		
		/** Precomputed PLUS Objects */
		w.addPrecomputedObject("Patient Data", patientData);
		// These four keys match input names registered on epidem and local. The Patient Data key
		// matches no registered input.
		w.addPrecomputedObject("Bio-Threat Intelligence", bioThreat);
		w.addPrecomputedObject("Number of affected patients", affPatients);
		w.addPrecomputedObject("CDC Regional Epidemic Model", cdcModel);
		
		// Execution begins from the shared START_STATE and runs inside the constructor.
		w.execute(Activity.START_STATE);
	}

	
	/**
	 * Runs the workflow once, prints a message and closes the connection.
	 */
	public static void main(String[] args) throws Exception
	{
		new EPNRWorkflow();
		System.out.println("FINISHED AND EXITING");
		// Reached only after the constructor returns, so the connection stays open for the whole
		// run.
		DB.conn.disconnect();
	}
	
}
