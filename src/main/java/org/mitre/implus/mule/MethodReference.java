package org.mitre.implus.mule;

import java.lang.reflect.Method;

/**
 * This class is used internally in the MessagePayloadReflector in 
 * order to hold a simple reference to a method on an object, with
 * which it can apply reflection.
 *
 */
public class MethodReference {

	/**
	 * Parameter list
	 */
	public Class[] paramTypes;
	
	/**
	 * Name of method, e.g. 'getLat'.
	 */
	public String methodName;
	
	public MethodReference(String methodName, Class[] paramTypes) {
		this.paramTypes = paramTypes;
		this.methodName = methodName;
	}
	
	/**
	 * Returns method information required to call this method on a particular 
	 * object
	 * @param o Object on which to call the referenced method
	 * @return Method to call
	 * @throws NoSuchMethodException
	 */
	public Method getFromObject(Object o) throws NoSuchMethodException {
		return this.getFromClass(o.getClass());
	}
	
	/**
	 * Very similar to the getFromObject method, but uses the Class 
	 * object reference directly.
	 * @param c Class on which to call the referenced method.
	 * @return Method to call
	 * @throws NoSuchMethodException
	 */
	public Method getFromClass(Class c) throws NoSuchMethodException {
		// An empty array takes the no-argument lookup. A null paramTypes throws
		// NullPointerException here.
		if (this.paramTypes.length <= 0) {
			// getMethod finds public methods only, inherited ones included. Anything else throws
			// NoSuchMethodException.
			return c.getMethod(this.methodName);
		}
		return c.getMethod(this.methodName, this.paramTypes);
	}
	
	@Override
	public String toString() {
		return this.getSignature();
	}
	
	/**
	 * This gives "getLat()" with no parameters, or "encode(java.lang.String, int)" with two, since
	 * getName gives the full class name or the primitive name.
	 */
	public String getSignature() {
		StringBuffer b = new StringBuffer("");
		
		b.append(this.methodName+"(");
		for (int x = 0; x < paramTypes.length; x++) {
			b.append(paramTypes[x].getName());
			if (x < paramTypes.length - 1) b.append(", ");
		}
		b.append(")");
		
		return b.toString();
	}
	
}
