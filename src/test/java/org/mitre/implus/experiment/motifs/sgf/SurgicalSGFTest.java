package org.mitre.implus.experiment.motifs.sgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mitre.implus.EdgeMarking;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.user.User;

public class SurgicalSGFTest {
	/** x -> p, y -> p, p -> z with p protected; u -> z with u not. */
	@Test
	public void votesOnTheEdgesOfAProtectedObject() throws Exception {
		PLUSString p = new PLUSString(SurgicalSGF.PROTECTED_NAME), x = new PLUSString("x"), y = new PLUSString("y"),
				z = new PLUSString("z"), u = new PLUSString("u");
		for (PLUSObject o : new PLUSObject[] { p, x, y, z, u })
			o.writeToDB();
		PLUSEdge xp = new PLUSEdge(x.getId(), p.getId(), null, "used by"), yp = new PLUSEdge(y.getId(), p.getId(), null, "used by"),
				pz = new PLUSEdge(p.getId(), z.getId(), null, "used by"), uz = new PLUSEdge(u.getId(), z.getId(), null, "used by");
		for (PLUSEdge e : new PLUSEdge[] { xp, yp, pz, uz })
			e.writeToDB();

		EdgeMarking H = EdgeMarking.HIDE, I = EdgeMarking.INFER, S = EdgeMarking.SHOW;
		Object[][] cases = { // function, votes of p on x -> p, y -> p, p -> z
				{ new SurgicalHideFirst(), H, S, S }, { new SurgicalHideAll(), H, H, H },
				{ new SurgicalInferFirst(), I, S, S }, { new SurgicalInferAll(), I, I, I } };
		for (Object[] c : cases) {
			SurgicalSGF f = (SurgicalSGF) c[0];
			String n = f.getClass().getSimpleName();
			// LineageDAG gives each vote a fresh copy of the edge, and compares the votes by identity
			assertTrue(n, c[1] == f.getMarking(p, new PLUSEdge(x.getId(), p.getId(), null, "used by")));
			assertTrue(n, c[2] == f.getMarking(p, yp));
			assertTrue(n, c[3] == f.getMarking(p, pz));
			assertTrue(n, S == f.getMarking(u, uz));
			assertTrue(n, S == f.getMarking(z, uz));

			PLUSObject s = f.generateSurrogate(p, User.DEFAULT_USER_PUBLIC);
			assertTrue(s.isSurrogate());
			assertEquals(p.getId(), s.getId());
			assertTrue(n, c[1] == f.getMarking(s, xp));
		}
	}
}
