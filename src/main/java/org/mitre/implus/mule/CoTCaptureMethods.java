/*
 * Holds a fixed set of method names as map keys, each mapped to true, so that
 * MessagePayloadReflector.addCollection can append them to its standard list, where each is looked
 * up with no parameters on the payload.
 */
package org.mitre.implus.mule;

public class CoTCaptureMethods extends MethodCollection {

	public CoTCaptureMethods() {
		super();
		
		// Only the keys are read through getMethodNames, so the Boolean values have no effect.
		put("getMuleReference", true);
		put("getCoTSensorType", true);
		put("getCoTEventType", true);
		put("toJSON", true);
		put("getTrackId", true);
		put("getSensorIdentifier", true);
		put("getLon", true);
		put("getLat", true);
		put("getDestLon", true);
		put("getDestLat", true);
		put("getSrcLat", true);
		put("getSrcLon", true);
		put("getBearing", true);
		put("getPublishable", true);
		put("getPassthrough", true);
		put("getAgentType", true);
		put("getAlarmType", true);

		put("getTime", true);
		put("getBytes", true);
		
		put("getHow", true);
		put("getOpex", true);
		put("getPoint", true);
		put("getStart", true);
		put("getUid", true);
		// getTime is already a key, so this put leaves the map with a single entry for it.
		put("getTime", true);
		put("getType", true);
		put("getQos", true);
		put("toXML", true);
		put("getDetailXML", true);
		put("getCeAsString", true);
		put("getHaeAsString", true);
		put("getLatAsString", true);
		put("getLonAsString", true);
		put("getLeAsString", true);

	}
	
}
