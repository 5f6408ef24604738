package org.mitre.implus.experiment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.mitre.implus.LineageDAG;
import org.mitre.implus.experiment.motifs.sgf.SurgicalHideAll;
import org.mitre.implus.experiment.motifs.sgf.SurgicalInferAll;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.User;

public class SurrogateMeasureUtilTest {
	/** a -> b -> c, b protected from PUBLIC: its edges hidden, then inferred around it (a -> c). */
	@Test
	public void measuresOfAChainWithAHiddenMiddle() throws Exception {
		PLUSString a = new PLUSString("a"), b = new PLUSString("hi there ##"), c = new PLUSString("c");
		b.getPrivileges().addPrivilege(new PrivilegeClass(5));
		b.useSurrogateComputation(SurgicalHideAll.class);
		for (PLUSObject o : new PLUSObject[] { a, b, c })
			o.writeToDB();
		new PLUSEdge(a.getId(), b.getId(), null, "used by").writeToDB();
		new PLUSEdge(b.getId(), c.getId(), null, "used by").writeToDB();

		LineageDAG base = new LineageDAG(a, User.DEFAULT_USER_IMPLUS);
		// pairs a-b (1), a-c (2), b-c (1)
		assertEquals(3, SurrogateMeasureUtil.getNumberConnectedPairs(base));
		assertEquals(4.0 / 3, SurrogateMeasureUtil.getAverageShortestPath(base), 1e-9);
		assertArrayEquals(new double[] { 2.0 / 3, 2.0 / 3, 4.0 / 3 }, SurrogateMeasureUtil.getDegreeInfo(base), 1e-9);
		assertEquals(1.0, SurrogateMeasureUtil.getAveDisclosure(base, base), 1e-9);
		assertEquals(0.0, SurrogateMeasureUtil.getAveObfuscation(base, base), 1e-9);
		assertEquals(1.0, SurrogateMeasureUtil.getPathUtility(base, base), 1e-9);

		LineageDAG hidden = new LineageDAG(a, User.DEFAULT_USER_PUBLIC);
		assertEquals(0, hidden.countEdges());
		// a and c shown as is, of 3 nodes + 2 edges; b is the one stand-in of 3 nodes + 0 edges
		assertEquals(2.0 / 5, SurrogateMeasureUtil.getAveDisclosure(base, hidden), 1e-9);
		assertEquals(1.0 / 3, SurrogateMeasureUtil.getAveObfuscation(base, hidden), 1e-9);
		assertEquals(0.0, SurrogateMeasureUtil.getPathUtility(base, hidden), 1e-9);

		b.setSGFInstanceRemoveAllOthersForTesting(SurgicalInferAll.class);
		PLUSObject.flushCache();
		LineageDAG inferred = new LineageDAG(a, User.DEFAULT_USER_PUBLIC);
		assertEquals(1, inferred.countEdges());
		// the inferred a -> c is a stand-in, not a disclosed base edge; it keeps the pair a-c
		assertEquals(2.0 / 5, SurrogateMeasureUtil.getAveDisclosure(base, inferred), 1e-9);
		assertEquals(2.0 / 4, SurrogateMeasureUtil.getAveObfuscation(base, inferred), 1e-9);
		assertEquals(1.0 / 3, SurrogateMeasureUtil.getPathUtility(base, inferred), 1e-9);
		assertEquals(1, SurrogateMeasureUtil.getNumberConnectedPairs(inferred));
	}
}
