package org.mitre.implus.workflowengine.activity;

/**
 * Thrown by an activity that cannot run on the inputs it was given.
 */
public class ActivityException extends Exception {
	private static final long serialVersionUID = 1L;
}
