package org.mitre.implus;

import java.sql.SQLException;

import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;

/**
 * Registers objects and edges with the store: each is written unless it was already.
 */
public class Assert {
	/**
	 * Registers a PLUSObject.
	 * @param obj is any PLUSObject to register.
	 * @throws PLUSException
	 * @throws SQLException
	 */
    public static void registerObject(PLUSObject obj) throws PLUSException, SQLException {
    	if (!obj.wasWritten())
    		obj.writeToDB();
    }
    
    /**
     * Registers a single edge.
     * 
     * @see Assert#registerObject(PLUSObject)
     * @param edge to add
     * @throws PLUSException
     * @throws SQLException
     */
    public static void registerEdge(PLUSEdge edge)throws PLUSException, SQLException {
    	if (!edge.wasWritten())
    		edge.writeToDB();
    }
}
