package org.mitre.implus;

import java.sql.SQLException;

/**
 * Anything that can possibly be written to the database
 * should implement this interface
 */
public interface DBCapable {
    /**
     * wasWritten reports whether this object has already been stored by writeToDB.
     */
    public void writeToDB() throws SQLException, PLUSException;
    public boolean wasWritten();
}
