/*
 * Adds a file path to a data object, stored in plus_data_detail_fileimage after the superclass has
 * written the base row, and read back by load onto a copy of an already loaded base object.
 */
package org.mitre.implus.plusobject;

import java.sql.SQLException;

import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;

/**
 * A data item that is an image file on disk; its path is kept in plus_data_detail_fileimage.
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

	public void writeToDB() throws PLUSException, SQLException {
		super.writeToDB();
		if (GlobalConfig.SAVE_TO_CSV)
			return;
		execute("INSERT INTO plus_data_detail_fileimage (oid, path) VALUES (?, ?)", getId(), path);
	}

	public static PLUSFileImage load(PLUSObject obj) throws SQLException {
		// Starts with a null name and path; copy then takes the name and id from obj, and path
		// stays null when no detail row exists.
		PLUSFileImage img = new PLUSFileImage(null, null);
		img.copy(obj);
		query("SELECT path FROM plus_data_detail_fileimage WHERE oid=?", obj.getId(), rs -> img.path = rs.getString(1));
		return img;
	}
}
