package org.mitre.implus.mule;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;
import org.mule.api.MuleMessage;

/**
 * This class is used by the MuleLineageLogger in order to do reflection on 
 * payload objects. It builds a list of methods from the standard method list
 * and configured custom options, calls them on objects, and builds a hash map
 * of results, which can then be logged.
 *
 */
public class MessagePayloadReflector {
	
	/**
	 * Can be used in config to specify custom reflection methods for this processor.
	 */
	public static final String REFLECT_METHOD_OPTION_NAME = "MULE_REFLECT_METHODS";
	
	/**
	 * Can be set to false in order to disable payload method inspection.
	 */
	public static final String INSPECT_PAYLOADS_OPTION_NAME = "MULE_INSPECT_PAYLOADS";
	
	/**
	 * Can be set to true in order to force inclusion of non-applicable methods in results.
	 */
	public static final String INCLUDE_MISSING_METHODS_OPTION_NAME = "MULE_REFLECT_INCLUDE_MISSING";
	
	/**
	 * Used to hold the full list of method references. 
	 */
	protected static List<String> standardMethods = new ArrayList<String>();

	static {
	
		standardMethods.add("hashCode");
		standardMethods.add("encode");
		standardMethods.add("getDescription");
				
		// This runs once when the class loads. Every instance created later copies these names,
		// and names already in the list are skipped.
		MessagePayloadReflector.addCollection(new NCELCaptureMethods());
	}
	
	/**
	 * Enabled/Disabled by MULE_INSPECT_PAYLOADS custom option
	 */
	protected static boolean doInspect = true;
	
	protected List<MethodReference> methodRefs;
	
	public boolean includeMissingMethods = false;
	
	/**
	 * Initializes with the standard method list plus any custom methods from config
	 */
	public MessagePayloadReflector() {
		
		this.methodRefs = new ArrayList<MethodReference>();
		
		String mName;
		// Standard names are copied first, so inspect calls them before any custom ones.
		for (Iterator<String> i = MessagePayloadReflector.standardMethods.iterator(); i.hasNext(); ) {
			mName = i.next();
			this.methodRefs.add(new MethodReference(mName, new Class[] {}));
		}
		
		// If the read fails, the message is only logged and the field keeps its previous value.
		try {
			this.includeMissingMethods = GlobalConfig.getCustomOptionAsBoolean(INCLUDE_MISSING_METHODS_OPTION_NAME);
		} catch (PLUSException pex) {
			System.err.println(pex.getMessage());
		}
		
		try {
			// This field is static, so each new instance resets the switch for all instances.
			MessagePayloadReflector.doInspect = GlobalConfig.getCustomOptionAsBoolean(INSPECT_PAYLOADS_OPTION_NAME);
		} catch (PLUSException pex) {
			System.err.println(pex.getMessage());
		}
		
		String[] methodNames = GlobalConfig.getCustomOptionAsList(REFLECT_METHOD_OPTION_NAME);

		for (int x = 0; x < methodNames.length; x++) {
			if (!MuleLineageLogger.SILENT) System.out.println("IM-PLUS: MessagePayloadReflector: Adding custom reflection method '" + methodNames[x] + "'");
			// Custom names already in the standard list are not added again. Repeats inside the
			// custom list itself are kept, and the log line above prints either way.
			if (!MessagePayloadReflector.standardMethods.contains(methodNames[x])) {
				this.methodRefs.add(new MethodReference(methodNames[x], new Class[] {}));
			}
		}
	}
	
	/**
	 * For example, "getLat" becomes "reflect_getLat".
	 */
	protected String key(MethodReference mr) {
		return "reflect_"+mr.methodName;
	}
	
	/**
	 * Used by MuleLineageLogger to reflect on a message payload, retrieving 
	 * data by calling the configured methods.
	 * @param msg - A MuleMessage holding the payload to inspect
	 * @return HashMap holding method names as keys and method results as values
	 */
	public HashMap<String, String> inspect(MuleMessage msg) {
		
		HashMap<String, String> results = new HashMap<String, String>();
		
		if (!MessagePayloadReflector.doInspect) {
			return results; // Payload inspection is disabled
		}
		
		// A null payload throws NullPointerException at getClass below.
		Object payload = msg.getPayload();

        Class pc = payload.getClass();
		
		Method m;
		MethodReference mr;
		for (Iterator<MethodReference> i = this.methodRefs.iterator(); i.hasNext(); ) {
			
			mr = i.next();
			
			m = null;
			
			try {
				m = mr.getFromObject(payload);
			} catch (NoSuchMethodException exc) {
				// A method the payload lacks gets no entry, or "N/A" when includeMissingMethods is
				// set.
				if (this.includeMissingMethods) {
					// Forces 'N/A' result
					results.put(this.key(mr), "N/A");
				}
				continue;
			}
			
			try {
				Object mResult = m.invoke(payload);
				// Concatenation stores a null return as the text "null".
				results.put(this.key(mr), mResult + "");
				if (!MuleLineageLogger.SILENT) System.err.println("MessagePayloadReflector: "+mr+" on "+pc+": SUCCESS");
			} catch (Exception e) {
				// Record the stack trace as the result and go on
				if (!MuleLineageLogger.SILENT) System.err.println("MessagePayloadReflector: "+mr+" on "+pc+": FAILED CALL " + e.getMessage());
				// Any failure from invoke, including exceptions thrown inside the called method,
				// stores the stack trace as the value. The loop then goes on with the remaining
				// methods.
				results.put(this.key(mr), getStackTraceAsString(e));
				continue; // Execution allowed to fall through
			}
		}
		
		return results;
	}
	
	/**
	 * This changes the shared static list and keeps first-seen order. Only instances constructed
	 * afterwards pick up the new names.
	 */
	public static void addCollection(MethodCollection mc) {
		Set<String> names = mc.getMethodNames();
		
		String name;
		for (Iterator<String> i = names.iterator(); i.hasNext(); ) {
			name = i.next();
			
			if (MessagePayloadReflector.standardMethods.contains(name)) {
				continue;
			}
			MessagePayloadReflector.standardMethods.add(name);
			
		}
	}
	
	private String getStackTraceAsString(Throwable t){
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        return result.toString();
}
}
