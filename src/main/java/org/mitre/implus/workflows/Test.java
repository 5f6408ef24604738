/*
 * Loads one stored object by a fixed identifier as the default user, prints it and each edge its
 * getBLING call returns, then closes the shared database connection.
 */
package org.mitre.implus.workflows;

import org.mitre.implus.DB;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/**
 * Just a little class to test stuff.
 */
public class Test {

    public static void main(String[] args) throws Exception {
        String id = "urn:uuid:implus:2cb1288a-8f87-4666-ac3e-41f4437768bf";
        PLUSObject o = PLUSObject.load(id, User.DEFAULT_USER_GOD);
        System.out.println(o);
        for (PLUSEdge e : o.getBLING()) {
            System.out.println(e);
        }
        // Runs only after every edge is printed.
        DB.conn.disconnect();
    }

}
