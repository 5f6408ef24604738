package org.mitre.implus.workflowengine;

import org.mitre.implus.GlobalConfig;

public class Workflow {
	/** Prints msg when GlobalConfig.DEBUG is on. */
	public static void debug(String msg) {
		if (GlobalConfig.DEBUG)
			System.out.println(msg);
	}
}
