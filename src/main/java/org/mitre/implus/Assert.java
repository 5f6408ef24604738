package org.mitre.implus;

import java.sql.SQLException;

import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;

/**
 * Both methods have empty bodies, so calls register nothing and never throw.
 */
public class Assert {
	/**
	 * Registers a PLUSObject.
	 * @param obj is any PLUSObject to register.
	 * @throws PLUSException
	 * @throws SQLException
	 */
    public static void registerObject(PLUSObject obj) throws PLUSException, SQLException {
    	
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
    	
    }
}
