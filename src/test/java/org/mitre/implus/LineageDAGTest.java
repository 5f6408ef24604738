package org.mitre.implus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.mitre.implus.plusobject.MarkedEdge;
import org.mitre.implus.plusobject.PLUSEdge;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.surrogate.SignPost;
import org.mitre.implus.surrogate.SurrogateGeneratingFunction;
import org.mitre.implus.surrogate.SurrogateQuality;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.User;

public class LineageDAGTest {
	/** Test surrogate function: a plain copy that votes HIDE on every edge. */
	public static class HideVote extends SurrogateGeneratingFunction {
		public PLUSObject generateSurrogate(PLUSObject object, User user) throws PLUSException {
			return surrogateCopy(object, new SurrogateQuality(), new SignPost("test", "hidden"));
		}

		public EdgeMarking getMarking(PLUSObject object, PLUSEdge edge) {
			return EdgeMarking.HIDE;
		}
	}

	/** Test surrogate function: a plain copy that votes INFER on every edge. */
	public static class InferVote extends HideVote {
		public EdgeMarking getMarking(PLUSObject object, PLUSEdge edge) {
			return EdgeMarking.INFER;
		}
	}

	/** A stored string; secret with sgf (which may be null) when sgf is given or secret is true. */
	static PLUSString obj(String name, boolean secret, Class sgf) throws Exception {
		PLUSString s = new PLUSString(name, "content of " + name);
		if (secret)
			s.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		if (sgf != null)
			s.useSurrogateComputation(sgf);
		s.writeToDB();
		return s;
	}

	static void edge(PLUSObject from, PLUSObject to) throws Exception {
		new PLUSEdge(from.getId(), to.getId(), null, "used by").writeToDB();
	}

	static MarkedEdge between(LineageDAG dag, PLUSObject from, PLUSObject to) {
		for (MarkedEdge e : dag.getEdges().values())
			if (e.getFrom().equals(from.getId()) && e.getTo().equals(to.getId()))
				return e;
		return null;
	}

	@Test
	public void godSeesEveryReachableNodeAndEdge() throws Exception {
		// a -> b -> c -> d, e -> b, a -> c (skips the focus), a -> s (s is not in b's lineage)
		PLUSString a = obj("a", true, null), b = obj("b", false, null), c = obj("c", true, HideVote.class);
		PLUSString d = obj("d", false, null), e = obj("e", false, null), s = obj("s", false, null);
		edge(a, b);
		edge(b, c);
		edge(c, d);
		edge(e, b);
		edge(a, c);
		edge(a, s);
		LineageDAG dag = new LineageDAG(b, User.DEFAULT_USER_GOD);
		assertEquals(5, dag.countNodes());
		assertNull(dag.getNode(s.getId()));
		assertFalse(dag.getNode(c.getId()).isSurrogate());
		assertEquals(5, dag.countEdges());
		assertNotNull(between(dag, a, c));
		assertEquals(5, dag.getMetadata().get("Votes-Show"));
		assertEquals(0, dag.getMetadata().get("inferredEdges"));

		// one level each way: d is too far down, and so is its edge
		dag = new LineageDAG(b, User.DEFAULT_USER_GOD, 1, 1, true);
		assertEquals(4, dag.countNodes());
		assertNull(dag.getNode(d.getId()));
		assertEquals(4, dag.countEdges());
		dag = new LineageDAG(b, User.DEFAULT_USER_GOD, 0, 0, true);
		assertEquals(1, dag.countNodes());
		assertEquals(0, dag.countEdges());
	}

	@Test
	public void publicGetsSurrogatesAndVotedEdges() throws Exception {
		// a -> x -> c where x votes INFER; a -> h -> c where h votes HIDE; a -> s, s unseen
		PLUSString a = obj("a", false, null), x = obj("x", true, InferVote.class), c = obj("c", false, null);
		PLUSString h = obj("h", true, HideVote.class), s = obj("s", true, null);
		edge(a, x);
		edge(x, c);
		edge(a, h);
		edge(h, c);
		edge(a, s);
		LineageDAG dag = new LineageDAG(a, User.DEFAULT_USER_PUBLIC);
		assertEquals(4, dag.countNodes());
		assertTrue(dag.getNode(x.getId()).isSurrogate());
		assertTrue(dag.getNode(h.getId()).isSurrogate());
		assertFalse(dag.getNode(c.getId()).isSurrogate());
		assertNull(dag.getNode(s.getId()));
		assertEquals(1, dag.countEdges());
		assertTrue(between(dag, a, c).getType().contains("infer"));
		Metadata m = dag.getMetadata();
		assertEquals(4, m.get("preMarkEdges"));
		assertEquals(0, m.get("Votes-Show"));
		assertEquals(2, m.get("Votes-Hide"));
		assertEquals(2, m.get("Votes-Infer"));
		assertEquals(1, m.get("inferredEdges"));
		assertEquals(1, m.get("postMarkEdges"));
		assertEquals(2, m.get("VisibleSets"));
		assertEquals(2, m.get("VisibleSetMin"));
		assertEquals(2, m.get("VisibleSetMax"));
		assertEquals(2.0, m.get("VisibleSetAvg"));
		assertTrue(((Long) m.get("BuildDAG")) >= (Long) m.get("EstDBAccessTime"));
	}

	@Test
	public void inferenceSkipsInferringEndsAndPrunesJoinedPairs() throws Exception {
		// p -> y1 -> y2 -> q with y1, y2 voting INFER: one inferred edge p -> q
		PLUSString p = obj("p", false, null), y1 = obj("y1", true, InferVote.class);
		PLUSString y2 = obj("y2", true, InferVote.class), q = obj("q", false, null);
		edge(p, y1);
		edge(y1, y2);
		edge(y2, q);
		LineageDAG dag = new LineageDAG(p, User.DEFAULT_USER_PUBLIC);
		assertEquals(1, dag.countEdges());
		assertNotNull(between(dag, p, q));
		assertEquals(3, dag.getMetadata().get("VisibleSets"));

		// a shown edge p -> q already joins the pair: the inferred one is pruned
		edge(p, q);
		dag = new LineageDAG(p, User.DEFAULT_USER_PUBLIC);
		assertEquals(1, dag.countEdges());
		assertEquals("used by", between(dag, p, q).getType());
		assertEquals(0, dag.getMetadata().get("inferredEdges"));
	}
}
