/*
 * Models one directed lineage link between two object ids, with an optional workflow and a
 * free-text type. An edge is stored only once: writeToDB goes either to CSV or to plus_edge, sets
 * written, and throws on any second call. loadEdges, called by PLUSObject.getFLING and getBLING,
 * reads stored edges back already marked written. Equality and hashing rest only on from, to and
 * type, so the workflow never tells edges apart.
 */
package org.mitre.implus.plusobject;

import java.sql.SQLException;
import java.util.ArrayList;

import org.mitre.implus.DBCapable;
import org.mitre.implus.GlobalConfig;
import org.mitre.implus.PLUSException;
import org.mitre.implus.XMLAble;
import org.mitre.implus.csv.CSVCapable;
import org.mitre.implus.csv.CSVEntry;
import org.mitre.implus.csv.CSVManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A directed lineage edge from one object to another, recorded in a workflow (table plus_edge).
 */
public class PLUSEdge implements XMLAble, DBCapable, CSVCapable {
	protected String from;
	protected String to;
	protected String workflowId;
	protected String type;
	/**
	 * Set by writeToDB and by loadEdges, and checked so the same edge is never inserted twice.
	 */
	protected boolean written = false;

	public PLUSEdge(String fromId, String toId, String workflowId, String type) {
		this.from = fromId;
		this.to = toId;
		this.workflowId = workflowId;
		this.type = type;
	}

	public PLUSEdge(PLUSObject from, PLUSObject to, PLUSWorkflow wf) {
		// A null workflow gives a null workflowId, and the type starts empty, so toString gives "a
		// -> b ()" for ids a and b.
		this(from.getId(), to.getId(), wf == null ? null : wf.getId(), "");
	}

	public String getFrom() { return from; }
	public String getTo() { return to; }
	public String getWorkflowId() { return workflowId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean wasWritten() { return written; }

	/** Edges are equal when from, to and type are. */
	public boolean equals(Object o) {
		if (!(o instanceof PLUSEdge))
			return false;
		PLUSEdge e = (PLUSEdge) o;
		return String.valueOf(from).equals(e.from) && String.valueOf(to).equals(e.to)
				&& String.valueOf(type).equals(String.valueOf(e.type));
	}

	public int hashCode() {
		// Hashes the toString text, which holds from, to and type, so edges that equals matches
		// give the same text and the same hash.
		return toString().hashCode();
	}

	public String toString() {
		return from + " -> " + to + " (" + type + ")";
	}

	public Element renderAsXMLElement(Document doc) {
		Element e = doc.createElement("implus:edge");
		e.setAttribute("from", from);
		e.setAttribute("to", to);
		e.setAttribute("type", String.valueOf(type));
		// The workflow attribute is left out, rather than written empty, when there is none.
		if (workflowId != null)
			e.setAttribute("workflow", workflowId);
		return e;
	}

	public CSVEntry[] writeToCSV() {
		return new CSVEntry[] { new CSVEntry("PLUSEdge", new String[] { from, to, workflowId, type }) };
	}

	public void writeToDB() throws SQLException, PLUSException {
		if (written)
			throw new PLUSException("Edge " + this + " already written!");
		if (GlobalConfig.SAVE_TO_CSV) {
			CSVManager.write(this);
			written = true;
			return;
		}
		PLUSObject.execute("INSERT INTO plus_edge (from_oid, to_oid, workflow, type) VALUES (?, ?, ?, ?)", from, to, workflowId, type);
		written = true;
	}

	/** The stored edges whose column (from_oid or to_oid) is oid. */
	static ArrayList<PLUSEdge> loadEdges(String column, String oid) throws SQLException {
		ArrayList<PLUSEdge> edges = new ArrayList<PLUSEdge>();
		// Only oid is bound as a parameter; column is one of the plus_edge column names that
		// getFLING and getBLING pass. Rows come back in id order.
		PLUSObject.query("SELECT from_oid, to_oid, workflow, type FROM plus_edge WHERE " + column + "=? ORDER BY id", oid, rs -> {
			PLUSEdge e = new PLUSEdge(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
			// Loaded edges count as stored, so writeToDB on them throws instead of inserting a
			// duplicate row.
			e.written = true;
			edges.add(e);
		});
		return edges;
	}
}
