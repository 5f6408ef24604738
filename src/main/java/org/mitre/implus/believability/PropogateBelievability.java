package org.mitre.implus.believability;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;

import org.mitre.implus.LineageDAG;
import org.mitre.implus.plusobject.MarkedEdge;
import org.mitre.implus.plusobject.PLUSObject;

/**
 * Stores a believability on an object and carries it to what descends from it
 * (plus_object.believability). The object gets the value given. Every object reachable from it
 * along the DAG's edges (from -> to) keeps the smaller of its stored value and the given one, since
 * nothing derived is more believable than the least believable thing it derives from; one with no
 * value yet gets the given one. So, however the calls are ordered, a descendant ends with the
 * lowest value given to it or to any of its ancestors.
 */
public class PropogateBelievability {

	public static void propogate(PLUSObject obj, float believability, LineageDAG dag) throws SQLException {
		PLUSObject.execute("UPDATE plus_object SET believability=? WHERE oid=?", believability, obj.getId());
		for (String oid : descendants(obj.getId(), dag))
			PLUSObject.execute("UPDATE plus_object SET believability=? WHERE oid=? AND (believability IS NULL OR believability > ?)",
					believability, oid, believability);
	}

	/** The oids reachable from oid along the DAG's edges, oid itself left out. */
	private static HashSet<String> descendants(String oid, LineageDAG dag) {
		HashSet<String> found = new HashSet<String>();
		LinkedList<String> todo = new LinkedList<String>();
		todo.add(oid);
		while (!todo.isEmpty()) {
			String from = todo.removeFirst();
			for (MarkedEdge e : dag.getEdges().values())
				if (from.equals(e.getFrom()) && found.add(e.getTo()))
					todo.add(e.getTo());
		}
		found.remove(oid);
		return found;
	}
}
