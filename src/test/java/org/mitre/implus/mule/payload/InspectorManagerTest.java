/*
 * Checks that InspectorManager finds an inspector for String payloads and uses it for naming,
 * description and annotation. An Integer payload has no inspector, so its name comes back null.
 */
package org.mitre.implus.mule.payload;

import static org.junit.Assert.*;

import org.junit.Test;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;

public class InspectorManagerTest {
	@Test
	public void stringPayloadFindsItsInspector() {
		InspectorManager m = new InspectorManager();
		assertTrue(m.canInspect(String.class));
		// The name counts the characters of the payload: "hello" has 5.
		assertEquals("(5 character string)", m.getName(null, "hello"));
		assertEquals("hello", m.getDescription(null, "hello"));
		PLUSObject obj = m.annotate(null, "hello", new PLUSString("s"));
		// annotate records the chosen inspector's class under the plus:inspector metadata key.
		assertEquals("class org.mitre.implus.mule.payload.StringPayloadInspector", obj.getMetadata().get("plus:inspector"));
		assertFalse(m.canInspect(Integer.class));
		assertNull(m.getName(null, 5));
	}
}
