package org.mitre.implus.plusobject;

/**
 * A data item that is an image file on disk.
 */
public class PLUSFileImage extends PLUSDataObject {
	protected String path;

	public PLUSFileImage(String name, String path) {
		super(name);
		this.path = path;
		setObjectSubtype("fileimage");
	}

	public String getPath() {
		return path;
	}
}
