/*
 * Holds one PASS node's pnode, version and workflow id, derives its canonical name and seeds a
 * metadata map with the pnode and version as strings, to which annotate adds further key/value
 * pairs.
 */
package org.mitre.implus.pass;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mitre.implus.Metadata;

public class PASSNodeInfo {
	private static final String KEY_PNODE = "pnode";
	private static final String KEY_VERSION = "version";
	
	// Per-node info
	String pnode;
	Long version;
	String name = null;
	String id = null;
	Metadata meta = null;
	String workflowId;
	
	private static Logger log = Logger.getLogger(PASSNodeInfo.class.getName());
	private static Level logLevel = Level.INFO;

	public PASSNodeInfo(String pnode, Long version, String workflowId) {
		assert(pnode != null);
		assert(workflowId != null);
		
		this.pnode = pnode;
		this.version = version;
		this.workflowId = workflowId;
		
		// Must run after pnode and version are assigned, since the name is built from them.
		name = canonicalName();
		
		meta = new Metadata<String>();
		meta.put(KEY_PNODE, pnode);
		meta.put(KEY_VERSION, Long.toString(version));
		log.setLevel(logLevel);

	}
	
	public void annotate(String key, String value) {
		meta.put(key, value);
	}
	protected static String canonicalName(String pnode, Long version) {
		// For example, pnode "12" with version 3 gives "P12V3".
		return "P" + pnode + "V" + Long.toString(version);
	}
		
	
	private String canonicalName() {
		return canonicalName(pnode, version);
	}

}
