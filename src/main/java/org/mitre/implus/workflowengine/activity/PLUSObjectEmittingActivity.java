package org.mitre.implus.workflowengine.activity;

import java.util.Hashtable;

import org.mitre.implus.plusobject.PLUSObject;

/**
 * This activity type emits PLUSObjects directly from memory
 * it is designed to help users create C activities based
 * on information that already exists within PLUSObjects,
 * allowing users to incorporate that information without
 * the need to write the same information to the graph
 * explicitly within C.
 * 
 * How it works:
 * 	The activity is designed to be instantiated, with
 * 		PLUSObjects added to its output after instantiation.
 * 	Those added outputs are then emitted from teh activity
 * 		within the activity's execute() method.
 */

public class PLUSObjectEmittingActivity extends Activity{
	/**
	 * Maps each output name to the object emitted under that name.
	 */
	Hashtable<String,PLUSObject> emitted;


	/**
	 * Default constructor for PLUSObjectEmittingActivity
	 * 
	 * @param activityName The activity name 
	 */
	public PLUSObjectEmittingActivity(String activityName)
	{
		super(activityName);
		emitted  = new Hashtable<String,PLUSObject>();
		
	}

	/**
	 * Adds a string that serves as the name of the PLUSObject
	 * output parameter to the activity.  Then associates that
	 * string with the PLUSObject to output.
	 * 
	 * @param varName The name of the Output
	 * @param obj The object to write
	 */
	public void addEmittedObject(String varName, PLUSObject obj)
	{
		// A repeated name replaces the earlier object. Hashtable rejects null names and objects
		// with a NullPointerException.
		emitted.put(varName, obj);
	}

	
	/**
	 * Executes a preset set of emitted outputs.
	 * Ignores all incoming values.
	 */
	@Override
	public Hashtable<String,PLUSObject> execute(Hashtable<String,PLUSObject> inputVariableMappings ) throws ActivityException
	{
		// The same table is returned on every call, so changes made by a caller show up in later
		// executions.
		return emitted;
	}


}
