package org.mitre.implus.plusobject;

/**
 * An object's type ("data", "invocation", "activity", "workflow") and subtype ("string", "table"…).
 */
public class PLUSObjectType {
	protected String objectType;
	protected String objectSubtype;

	public PLUSObjectType(String objectType, String objectSubtype) {
		this.objectType = objectType;
		this.objectSubtype = objectSubtype;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getObjectSubtype() {
		return objectSubtype;
	}
}
