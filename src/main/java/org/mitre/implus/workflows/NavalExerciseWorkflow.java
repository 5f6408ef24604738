/*
 * Builds and immediately runs a fixed sonobuoy workflow graph inside the constructor. Five
 * transmit activities each emit one reading tuple. A beamformer takes all five and emits two
 * tuples that carry a surrogate computation. Both of those results flow to a summary activity and
 * to a lofargram-tracking activity. One actor is written to the database first and owns every
 * object created, and all seven activities get the same privilege set in their metadata. The
 * wiring order is fixed: outputs and emitted objects are attached, transitions are built,
 * start-state transitions are registered first, and only then is execute called.
 */
package org.mitre.implus.workflows;

import org.mitre.implus.DB;
import org.mitre.implus.Metadata;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSFileImage;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSTuple;
import org.mitre.implus.surrogate.GenericInvocationFuzzer;
import org.mitre.implus.surrogate.LofargramSurrogateEmitter;
import org.mitre.implus.surrogate.TupleRedactionSurrogate;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.PrivilegeSet;
import org.mitre.implus.workflowengine.MultiTracer;
import org.mitre.implus.workflowengine.Transition;
import org.mitre.implus.workflowengine.Workflow;
import org.mitre.implus.workflowengine.activity.Activity;
import org.mitre.implus.workflowengine.activity.PLUSObjectEmittingActivity;

/**
 * All work happens during construction, so creating an instance both builds and executes the
 * workflow.
 */
public class NavalExerciseWorkflow {

	/**
	 * Holds the workflow the constructor creates; it is assigned before any activity is built.
	 */
	Workflow w;

	public NavalExerciseWorkflow() throws Exception {
		w = new Workflow(new MultiTracer(), "Innovation Exchange: Sonobuoy Workflow");

		// This single PrivilegeSet, holding class 3, is passed under PrivSet to all seven
		// activities below.
		PrivilegeSet mid = new PrivilegeSet();
		mid.addPrivilege(new PrivilegeClass(3));

		// Persisted before any object names it as owner; each tuple, the string and the image
		// below take this actor as owner.
		PLUSActor actor = new PLUSActor("ONI");
		actor.writeToDB();

		// ACTIVITIES: Transmit From Buoy Arrays 1-5
		PLUSObjectEmittingActivity TFB1 = new PLUSObjectEmittingActivity("Transmit From Buoy Array 1");
		PLUSObjectEmittingActivity TFB2 = new PLUSObjectEmittingActivity("Transmit From Buoy Array 2");
		PLUSObjectEmittingActivity TFB3 = new PLUSObjectEmittingActivity("Transmit From Buoy Array 3");
		PLUSObjectEmittingActivity TFB4 = new PLUSObjectEmittingActivity("Transmit From Buoy Array 4");
		PLUSObjectEmittingActivity TFB5 = new PLUSObjectEmittingActivity("Transmit From Buoy Array 5");

		// Each activity gets the same two entries: the GenericInvocationFuzzer class object
		// itself, not an instance, under SGF, and the shared set under PrivSet.
		TFB1.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		TFB1.getMetadata().put("PrivSet", mid);
		TFB2.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		TFB2.getMetadata().put("PrivSet", mid);
		TFB3.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		TFB3.getMetadata().put("PrivSet", mid);
		TFB4.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		TFB4.getMetadata().put("PrivSet", mid);
		TFB5.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		TFB5.getMetadata().put("PrivSet", mid);

		// The five readings share their first two constructor arguments and differ only in the
		// third, 1 through 5, matching the array number.
		PLUSTuple tuple1 = new PLUSTuple("sonobuoy_raw_readings", "obsid", "1");
		PLUSTuple tuple2 = new PLUSTuple("sonobuoy_raw_readings", "obsid", "2");
		PLUSTuple tuple3 = new PLUSTuple("sonobuoy_raw_readings", "obsid", "3");
		PLUSTuple tuple4 = new PLUSTuple("sonobuoy_raw_readings", "obsid", "4");
		PLUSTuple tuple5 = new PLUSTuple("sonobuoy_raw_readings", "obsid", "5");

		// tuple3 is set far lower than the rest, 0.11 against 0.88 to 0.99.
		tuple1.setUncertainty(0.92f);
		tuple2.setUncertainty(0.88f);
		tuple3.setUncertainty(0.11f);
		tuple4.setUncertainty(.9f);
		tuple5.setUncertainty(.99f);

		tuple1.setOwner(actor);
		tuple2.setOwner(actor);
		tuple3.setOwner(actor);
		tuple4.setOwner(actor);
		tuple5.setOwner(actor);

		// Each reading receives privilege class 2, while the activities carry class 3.
		tuple1.getPrivileges().addPrivilege(new PrivilegeClass(2));
		tuple2.getPrivileges().addPrivilege(new PrivilegeClass(2));
		tuple3.getPrivileges().addPrivilege(new PrivilegeClass(2));
		tuple4.getPrivileges().addPrivilege(new PrivilegeClass(2));
		tuple5.getPrivileges().addPrivilege(new PrivilegeClass(2));

		// ACTIVITY: Beamformer Activity
		PLUSObjectEmittingActivity beamformer = new PLUSObjectEmittingActivity("Beamformer");
		beamformer.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		beamformer.getMetadata().put("PrivSet", mid);

		PLUSTuple beamData1 = new PLUSTuple("beamforming_results", "obsid", "1");
		PLUSTuple beamData2 = new PLUSTuple("beamforming_results", "obsid", "2");
		beamData1.setUncertainty(.29f);
		// beamData1 and beamData2 are set up the same way except for uncertainty (.29 versus 0.6).
		// Each gets a class 9 privilege, a sensitive entry listing two field names
		// comma-separated, and TupleRedactionSurrogate as its surrogate computation.
		beamData1.getPrivileges().addPrivilege(new PrivilegeClass(9));
		beamData1.getMetadata().put("sensitive", "frequency_hz,amplitude_db");
		beamData1.useSurrogateComputation(TupleRedactionSurrogate.class);
		beamData1.setOwner(actor);
		beamData2.setUncertainty(0.6f);
		beamData2.getPrivileges().addPrivilege(new PrivilegeClass(9));
		beamData2.getMetadata().put("sensitive", "frequency_hz,amplitude_db");
		beamData2.useSurrogateComputation(TupleRedactionSurrogate.class);
		beamData2.setOwner(actor);

		// ACTIVITY: Summary & Analysis Activity
		PLUSObjectEmittingActivity summaryAnalysis = new PLUSObjectEmittingActivity("Summary & Analysis");
		summaryAnalysis.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		summaryAnalysis.getMetadata().put("PrivSet", mid);

		PLUSString analysisOutput = new PLUSString("Analysis Report");
		analysisOutput.getPrivileges().addPrivilege(new PrivilegeClass(6));
		analysisOutput.setUncertainty(.8f);
		analysisOutput.setOwner(actor);

		// ACTIVITY: Lofargram and Tracking
		PLUSObjectEmittingActivity lofargramTracking = new PLUSObjectEmittingActivity("Lofargram and Tracking");
		lofargramTracking.getMetadata().put("SGF", GenericInvocationFuzzer.class);
		lofargramTracking.getMetadata().put("PrivSet", mid);

		// histData2 takes third argument 4, not 2. histData1 gets an uncertainty and no extra
		// privilege, while histData2 gets a class 4 privilege and no uncertainty.
		PLUSTuple histData1 = new PLUSTuple("historical_data", "obsid", "1");
		PLUSTuple histData2 = new PLUSTuple("historical_data", "obsid", "4");
		PLUSFileImage lofargram = new PLUSFileImage("Lofargram", "images/sensitive-lofargram.jpg");

		// The lofargram is the only object with uncertainty 1.0. Like the beam results, it gets
		// class 9 plus a surrogate computation, here LofargramSurrogateEmitter.
		lofargram.setUncertainty(1.0f);
		lofargram.getPrivileges().addPrivilege(new PrivilegeClass(9));
		lofargram.useSurrogateComputation(LofargramSurrogateEmitter.class);
		lofargram.setOwner(actor);

		histData1.setUncertainty(0.4f);
		histData1.setOwner(actor);
		histData2.getPrivileges().addPrivilege(new PrivilegeClass(4));
		histData2.setOwner(actor);

		// For each transmit activity, the output is registered, the tuple is renamed to the
		// output's name, and then the tuple is attached under that name. The same string reappears
		// in the transitions below.
		TFB1.registerOutput("Buoy Array Reading 1", new Metadata());
		tuple1.setName("Buoy Array Reading 1");
		TFB1.addEmittedObject("Buoy Array Reading 1", tuple1);

		TFB2.registerOutput("Buoy Array Reading 2", new Metadata());
		tuple2.setName("Buoy Array Reading 2");
		TFB2.addEmittedObject("Buoy Array Reading 2", tuple2);

		TFB3.registerOutput("Buoy Array Reading 3", new Metadata());
		tuple3.setName("Buoy Array Reading 3");
		TFB3.addEmittedObject("Buoy Array Reading 3", tuple3);

		TFB4.registerOutput("Buoy Array Reading 4", new Metadata());
		tuple4.setName("Buoy Array Reading 4");
		TFB4.addEmittedObject("Buoy Array Reading 4", tuple4);

		TFB5.registerOutput("Buoy Array Reading 5", new Metadata());
		tuple5.setName("Buoy Array Reading 5");
		TFB5.addEmittedObject("Buoy Array Reading 5", tuple5);

		// The beamformer declares one input per reading, named exactly like the matching transmit
		// output. Its two outputs are reused as input names by the summary and lofargram
		// activities.
		beamformer.registerInput("Buoy Array Reading 1", new Metadata());
		beamformer.registerInput("Buoy Array Reading 2", new Metadata());
		beamformer.registerInput("Buoy Array Reading 3", new Metadata());
		beamformer.registerInput("Buoy Array Reading 4", new Metadata());
		beamformer.registerInput("Buoy Array Reading 5", new Metadata());
		beamformer.registerOutput("Location & Direction Data 1", new Metadata());
		beamformer.registerOutput("Location & Direction Data 2", new Metadata());

		summaryAnalysis.registerInput("Location & Direction Data 1", new Metadata());
		summaryAnalysis.registerInput("Location & Direction Data 2", new Metadata());
		summaryAnalysis.registerOutput("Analysis", new Metadata());

		analysisOutput.setName("Analysis Report");
		analysisOutput.setContent("Doe, J., \"Analysis of March 2008 Exercise\".");
		summaryAnalysis.addEmittedObject("Analysis", analysisOutput);
		beamData1.setName("Location & Direction Data 1");
		beamData2.setName("Location & Direction Data 2");
		beamformer.addEmittedObject("Location & Direction Data 1", beamData1);
		beamformer.addEmittedObject("Location & Direction Data 2", beamData2);
		// Lofargram tracking takes the same two beamformer outputs as summary analysis and emits
		// three objects; the graph ends at these two activities.
		lofargramTracking.registerInput("Location & Direction Data 1", new Metadata());
		lofargramTracking.registerInput("Location & Direction Data 2", new Metadata());
		lofargramTracking.registerOutput("Historical Data 1", new Metadata());
		lofargramTracking.registerOutput("Historical Data 2", new Metadata());
		lofargramTracking.registerOutput("Lofargram", new Metadata());
		histData1.setName("Historical Data 1");
		histData2.setName("Historical Data 2");
		lofargram.setName("Lofargram");
		lofargramTracking.addEmittedObject("Historical Data 1", histData1);
		lofargramTracking.addEmittedObject("Historical Data 2", histData2);
		lofargramTracking.addEmittedObject("Lofargram", lofargram);

		// ALL START STATE TRANSITIONS MUST BE REGISTERED FIRST!!
		Transition tSTART_TFB1 = new Transition(Activity.START_STATE, TFB1,
				"START STATE", null);
		Transition tSTART_TFB2 = new Transition(Activity.START_STATE, TFB2,
				"START STATE", null);
		Transition tSTART_TFB3 = new Transition(Activity.START_STATE, TFB3,
				"START STATE", null);
		Transition tSTART_TFB4 = new Transition(Activity.START_STATE, TFB4,
				"START STATE", null);
		Transition tSTART_TFB5 = new Transition(Activity.START_STATE, TFB5,
				"START STATE", null);

		Transition tTFB1_BF = new Transition(TFB1, beamformer, "Buoy Array Reading 1", "Buoy Array Reading 1");
		Transition tTFB2_BF = new Transition(TFB2, beamformer, "Buoy Array Reading 2", "Buoy Array Reading 2");
		Transition tTFB3_BF = new Transition(TFB3, beamformer, "Buoy Array Reading 3", "Buoy Array Reading 3");
		Transition tTFB4_BF = new Transition(TFB4, beamformer, "Buoy Array Reading 4", "Buoy Array Reading 4");
		Transition tTFB5_BF = new Transition(TFB5, beamformer, "Buoy Array Reading 5", "Buoy Array Reading 5");
		
		// Each beamformer output gets two transitions, one to lofargram tracking and one to
		// summary analysis, giving four edges out of the beamformer.
		Transition tBF_LGT1 = new Transition(beamformer, lofargramTracking, "Location & Direction Data 1", "Location & Direction Data 1");
		Transition tBF_LGT2 = new Transition(beamformer, lofargramTracking, "Location & Direction Data 2", "Location & Direction Data 2");
		
		
		Transition tBF_SA1 = new Transition(beamformer, summaryAnalysis, "Location & Direction Data 1", "Location & Direction Data 1");
		Transition tBF_SA2 = new Transition(beamformer, summaryAnalysis,"Location & Direction Data 2", "Location & Direction Data 2");

		

		// Registration begins only after all fourteen transitions exist. The five start-state ones
		// come first, and the other nine follow, grouped by source activity.
		tSTART_TFB1.register();
		tSTART_TFB2.register();
		tSTART_TFB3.register();
		tSTART_TFB4.register();
		tSTART_TFB5.register();
		
		tTFB1_BF.register();
		tTFB2_BF.register();
		tTFB3_BF.register();
		tTFB4_BF.register();
		tTFB5_BF.register();

		tBF_LGT1.register();
		tBF_LGT2.register();

		tBF_SA1.register();
		tBF_SA2.register();

		// The message below prints only if execute returns without throwing, since any exception
		// leaves the constructor.
		w.execute(Activity.START_STATE);

		System.out.println("DONE AND EXITING");

	}

	/**
	 * The shared DB connection is closed only on a normal return, because an exception from the
	 * constructor propagates out of main before the disconnect.
	 */
	public static void main(String[] args) throws Exception {

		new NavalExerciseWorkflow();

		DB.conn.disconnect();
	}
}
