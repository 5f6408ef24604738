package org.mitre.implus;

import java.io.File;
import java.util.UUID;

import javax.servlet.ServletContext;

public class PLUSUtils {
	/** A new globally unique object id. */
	public static String generateID() {
		return "urn:uuid:implus:" + UUID.randomUUID();
	}

	/**
	 * A fresh image file name under the web application's "images" folder.
	 * @return {file path under the context's real path, the matching web path}
	 */
	public static String[] getLocalWriteableImageName(ServletContext context) {
		String name = "images/" + UUID.randomUUID() + ".gif";
		File file = new File(context.getRealPath("/"), name);
		file.getParentFile().mkdirs();
		return new String[] { file.getPath(), context.getContextPath() + "/" + name };
	}
}
