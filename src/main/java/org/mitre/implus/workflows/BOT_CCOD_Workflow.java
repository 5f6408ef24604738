/*
 * Builds and stores one sample provenance graph for a single workflow: a workflow record, several
 * owning actors, string data nodes, two invocations, and edges that link nodes by id inside that
 * workflow. `stringNode` turns a list of key/value pairs into a titled node whose body is the HTML
 * table from `htmlize`, sets its uncertainty, owner and color, and writes it. `main` builds six
 * timed threat assessments chained in time order, then links alarm, phone, message, report and
 * detection nodes into chosen assessments. It ends with a contingency-plan node and closes the
 * shared `DB.conn` connection.
 */
package org.mitre.implus.workflows;

import java.util.Date;

import org.mitre.implus.DB;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSInvocation;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.plusobject.PLUSWorkflow;

public class BOT_CCOD_Workflow {
	
	// convenience method so we don't have to do a lot of copying
	public static PLUSString stringNode(String name, String[][] stuff, float uncertainty, PLUSActor owner) throws Exception
	{
		// Stays empty when no pair has the key "Time", so the title then gets no time suffix.
		String t = "";
		String color = null;
		// Each row must hold at least two entries, since both `[0]` and `[1]` are read on every
		// pass.
		for(int x =0; x < stuff.length; ++x)
		{
			if("Time".equals(stuff[x][0])) t = stuff[x][1];
			if(stuff[x][0].equals("Threat")) name += " Threat: " + stuff[x][1];
			// Within a row the checks run Elevated, High, Severe, so the strongest word wins, and
			// a later row overrides an earlier one.
			if(stuff[x][1].contains("Elevated")) color = "yellow";
			if(stuff[x][1].contains("High")) color = "orange";
			if(stuff[x][1].contains("Severe")) color = "red";
		}

		// With {{"Time","17:00:00"},{"Threat","Elevated"}} and name "Specific Assessment", the
		// title becomes "Specific Assessment Threat: Elevated 17:00:00" and the color is yellow.
		PLUSString s = new PLUSString(name + ("".equals(t) ? "" : (" " + t)), htmlize(stuff));
		s.setUncertainty(uncertainty);

		if(owner != null) s.setOwner(owner);
		// The color entry is added only when some value held one of the three rating words.
		if(color != null) s.getMetadata().put("color", color);
		s.writeToDB();
		return s;
	}

	public static String htmlize(String[][] stuff)
	{
		StringBuffer b = new StringBuffer("");
		b.append("<table cellpadding='5' cellspacing='5' border='1'>");
		for(int x =0; x < stuff.length; ++x)
		{
			// Each pair becomes one table row with the key in bold; keys and values go into the
			// HTML exactly as given.
			b.append("<tr><td><b>" + stuff[x][0] + "</b></td><td>" + stuff[x][1] + "</td></tr>\n");
		}
		b.append("</table>");

		return b.toString();
	}

	public static void main(String[] args) throws Exception{
		PLUSWorkflow wf= new PLUSWorkflow();
		wf.setName("BOT/CCOD");
		wf.setWhenStart(new Date().toString());
		wf.setWhenEnd(new Date().toString());
		
		System.out.println("Starting to write workflow...");

		wf.writeToDB();

		PLUSActor MIFC_LANT = new PLUSActor("MIFC LANT");
		MIFC_LANT.writeToDB();

		PLUSActor TWITTER = new PLUSActor("Twitter");
		TWITTER.writeToDB();

		PLUSActor HOLIDAY = new PLUSActor("Carribbean Holiday");
		HOLIDAY.writeToDB();		

		PLUSActor MIAMI = new PLUSActor("Sector Miami");
		MIAMI.writeToDB();		

		
		// Parallel arrays: index x pairs a time with a rating, and both hold six entries to fill
		// `specAss`.
		String[] assTimes = {"17:00:00", "17:23:30", "17:30:35", "17:34:30", "17:36:26", "17:50:10"};
		String[] assRatings = {"Elevated", "High", "Elevated", "Elevated", "High", "Severe"};
		PLUSString[] specAss = new PLUSString[6]; 
		for(int x = 0; x < 6; ++x)
		{
			String[][] stuff = {{"Time", assTimes[x]}, {"Threat", assRatings[x]}};
			specAss[x] = stringNode("Specific Assessment", stuff, 1f, MIFC_LANT);
		}

		// The bound is 5 because each pass links x to x+1, giving five edges across the six
		// assessments.
		for(int x = 0; x < 5; ++x)
		{
			PLUSEdge e = new PLUSEdge(specAss[x].getId(), specAss[x+1].getId(), wf.getId(), " ");
			e.writeToDB();
		}

		PLUSString aisAlarm = new PLUSString("AIS Alarm", htmlize(new String[][] {{"Time", "17:23:00 EST"}}));
		aisAlarm.setOwner(MIFC_LANT);
		aisAlarm.writeToDB();

		PLUSInvocation aisTransmit = new PLUSInvocation("AIS Transmission 17:23:00 EST");
		aisTransmit.setOwner(MIFC_LANT);
		aisTransmit.setWorkflowId(wf.getId());
		aisTransmit.setActivityId("urn:uuid:implus:999990000000000000000000000000000000");
		aisTransmit.addOutput("output", aisAlarm.getId());
		aisTransmit.writeToDB();

		// The alarm at 17:23:00 feeds the second assessment, the one stamped 17:23:30.
		PLUSEdge alarmToAssess = new PLUSEdge(aisAlarm.getId(), specAss[1].getId(), wf.getId(), " ");
		alarmToAssess.writeToDB();

		PLUSEdge ais = new PLUSEdge(aisTransmit.getId(), aisAlarm.getId(), wf.getId(), " ");
		ais.writeToDB();

		PLUSString[] phoneLogs = new PLUSString[4];

		String[][][] bundles = {
				{{"Time", "17:23:35 EST"}, {"Origin", "MIFC"}, {"Dest", "Carib. Holiday"}, {"Body", "Requested ship operator confirm AIS Alarm Status"}},
				{{"Time", "17:30:00 EST"}, {"Origin", "Carib. Holiday"}, {"Dest", "MIFC"}, {"Body", "Alarm accidental, spoke with Capitan.  All OK"}},
				{{"Time", "17:39:47 EST"}, {"Origin", "MIFC"}, {"Dest", "Carib. Holiday"}},
				{{"Time", "17:50:00 EST"}, {"Origin", "MIFC"}, {"Dest", "Carib. Holiday"}, {"Body", "Attempted confirmation of ship status.  NO CONTACT."}}
		};

		for(int x = 0; x < 4; ++x)
		{
			// Only the second log, whose Origin is the ship, is owned by `HOLIDAY`; all four logs
			// get uncertainty .49.
			phoneLogs[x] = stringNode("Phone Log", bundles[x], .49f, x ==1 ? HOLIDAY : MIFC_LANT);
		}

		// Logs pair up: log 0 leads to log 1, which feeds assessment 2; log 2 leads to log 3,
		// which feeds the final assessment 5.
		PLUSEdge e = new PLUSEdge(phoneLogs[0].getId(), phoneLogs[1].getId(), wf.getId(), " ");
		e.writeToDB();

		e = new PLUSEdge(phoneLogs[1].getId(), specAss[2].getId(), wf.getId(), " ");
		e.writeToDB();

		e = new PLUSEdge(phoneLogs[2].getId(), phoneLogs[3].getId(), wf.getId(), " ");
		e.writeToDB();

		e = new PLUSEdge(phoneLogs[3].getId(), specAss[5].getId(), wf.getId(), " ");
		e.writeToDB();

		PLUSString msgLog = stringNode("Message Log", new String[][] {{"Time", "17:34:21 EST"}, {"Origin", "Sector Miami"}, {"Dest", "MIFC"},{"Body", "Twitter reports of mayhem on ship."}}, 1f,
				MIAMI);

		PLUSString msgLog2 = stringNode("Message Log", new String[][] {{"Time", "17:36:15 EST"}, {"Origin", "Sector Miami"}, {"Dest", "MIFC"},{"Body", "CNN corroborates twitter"}}, 1f,
				MIAMI);

		PLUSEdge mlogs = new PLUSEdge(msgLog.getId(), msgLog2.getId(), wf.getId(), " ");
		mlogs.writeToDB();

		// Each message log feeds the assessment that follows it in time: 17:34:21 goes to
		// 17:34:30, and 17:36:15 goes to 17:36:26.
		mlogs = new PLUSEdge(msgLog.getId(), specAss[3].getId(), wf.getId(), " ");
		mlogs.writeToDB();

		mlogs = new PLUSEdge(msgLog2.getId(), specAss[4].getId(), wf.getId(), " ");
		mlogs.writeToDB();

		PLUSString[] tweets = new PLUSString[3];
		String[][][] twbundles = {
			{{"Time", "17:21:13 EST"}},
			{{"Time", "17:33:18 EST"}}
		};

		// The loop runs by `twbundles.length`, so only two report nodes are made, and each links
		// into the first message log.
		for(int x=0; x < twbundles.length; ++x)
		{
			tweets[x] = stringNode("Twitter Report", twbundles[x], .29f, TWITTER);			
			PLUSEdge twedge = new PLUSEdge(tweets[x].getId(), msgLog.getId(), wf.getId(), " ");
			twedge.writeToDB();
		}

		PLUSActor CNN = new PLUSActor("CNN");
		CNN.writeToDB();
		PLUSString cnn = new PLUSString("CNN Reports", "Picked up off of CNN");
		cnn.setOwner(CNN);
		cnn.writeToDB();		

		e = new PLUSEdge(cnn.getId(), msgLog2.getId(), wf.getId(), " ");
		e.writeToDB();


		PLUSString aistlog = stringNode("AIS Transmission Log", new String[][]{{"Time", "17:37:03"}}, 1f, MIFC_LANT);

		PLUSString aisSilence = stringNode("AIS Silence Alert", new String[][] {{"Time", "17:38:03 EST"}}, 1f, MIFC_LANT);

		PLUSInvocation aisDet = new PLUSInvocation("AIS Anomoly Detection System 17:38:03 EST");
		aisDet.setOwner(MIFC_LANT);
		aisDet.getMetadata().put("Time", "17:38:03 EST");

		// The input and output are recorded on the invocation itself, and the edges written below
		// link the same nodes in the graph as well.
		aisDet.addInput("log", aistlog.getId());
		aisDet.addOutput("output", aisSilence.getId());

		aisDet.setWorkflowId(wf.getId());
		aisDet.setActivityId("urn:uuid:implus:999990000000000000000000000000000000");

		aisDet.writeToDB();

		e = new PLUSEdge(aistlog.getId(), aisDet.getId(), wf.getId(), " ");
		e.writeToDB();


		e = new PLUSEdge(aisSilence.getId(), specAss[5].getId(), wf.getId(), " ");
		e.writeToDB();

		ais = new PLUSEdge(aisDet.getId(), aisSilence.getId(), wf.getId(), " ");
		ais.writeToDB();

		// The contingency node takes both the final assessment and the second message log as
		// sources.
		PLUSString cont = stringNode("Contingency Plans", new String[][]{{"Time", "17:36:28 EST"}}, 1f, MIFC_LANT);
		e = new PLUSEdge(specAss[5].getId(), cont.getId(), wf.getId(), " ");
		e.writeToDB();
		
		e = new PLUSEdge(msgLog2.getId(), cont.getId(), wf.getId(), " ");
		e.writeToDB();		

		System.out.println("http://implus.example:8080/PLUSv2/browse.jsp?oid=" + specAss[5].getId());
		System.out.println("Finishing up.");
		// Closes the shared connection only after every node and edge has been written.
		DB.conn.disconnect();
	}

}
