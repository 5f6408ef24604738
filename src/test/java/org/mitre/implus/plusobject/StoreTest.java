/*
 * Exercises the provenance store against the shared database. It checks that a stored workflow
 * shows up in the actor listing, and that lineage enumeration walks edges forward ("fling") and
 * backward ("bling"), handing a user who lacks privileges a surrogate in place of the real object.
 * It also checks that failing store calls hand their pooled connection back, and that tuples,
 * tables and strings reload from the database and render as escaped HTML. Runs pile up in one
 * database, so checks on shared listings use contains or anyMatch, while chain and diamond checks
 * start from objects made in that test and can match exactly.
 */
package org.mitre.implus.plusobject;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.Test;
import org.mitre.implus.DB;
import org.mitre.implus.PLUSException;
import org.mitre.implus.PLUSUtils;
import org.mitre.implus.plusobject.matcher.PLUSObjectMatcher;
import org.mitre.implus.surrogate.SurrogateGeneratingFunction;
import org.mitre.implus.surrogate.SurrogateProvidedException;
import org.mitre.implus.user.PrivilegeClass;
import org.mitre.implus.user.User;
import org.mitre.implus.workflows.sgfs.NationalSecuritySGF;
import org.mitre.implus.workflows.BOT_CCOD_Workflow;

public class StoreTest {
	/** Runs main and returns what it printed. */
	static String output(ThrowingRunnable r) throws Exception {
		// System.out is restored in finally so that a main that throws does not leave later tests
		// printing into this buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		// The bytes are decoded with the platform default charset.
		return buf.toString();
	}

	/**
	 * Lets a lambda throw checked exceptions, which Runnable.run cannot; output() lets them
	 * propagate only after restoring System.out.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/**
	 * A surrogate function that copies the object with null extra arguments and renames it
	 * "redacted", so a test can tell the surrogate from the original by name alone; the copy keeps
	 * the original id, as asserted further down.
	 */
	public static class Redactor extends SurrogateGeneratingFunction {
		public PLUSObject generateSurrogate(PLUSObject object, User user) {
			PLUSObject s = surrogateCopy(object, null, null);
			s.setName("redacted");
			return s;
		}
	}

	@Test
	public void botWorkflowThenActorListingAndTest() throws Exception {
		// Stores the workflow whose actor ownership is then checked in PLUSActor.main's printed
		// listing; this run's own output is not captured.
		BOT_CCOD_Workflow.main(new String[0]);
		String actors = output(() -> PLUSActor.main(new String[0]));
		assertTrue(actors, actors.contains("Carribbean Holiday (actor) owns:\n    Phone Log 17:30:00 EST (data/string)\n"));

		String fixed = "urn:uuid:implus:2cb1288a-8f87-4666-ac3e-41f4437768bf";
		// Load or create: when an earlier run already stored the fixed id, the load succeeds and
		// nothing is written; otherwise the PLUSException leads to storing it with one predecessor
		// and an "input to" edge, so the assertions below hold on a fresh or a reused database.
		try {
			PLUSObject.load(fixed, User.DEFAULT_USER_GOD);
		} catch (PLUSException e) {
			PLUSString s = new PLUSString("Fixed object", "content");
			s.setId(fixed);
			s.writeToDB();
			PLUSString before = new PLUSString("Before fixed", "x");
			before.writeToDB();
			new PLUSEdge(before.getId(), fixed, null, "input to").writeToDB();
		}
		String printed = output(() -> org.mitre.implus.workflows.Test.main(new String[0]));
		assertTrue(printed, printed.startsWith("Fixed object (data/string)\n"));
		assertTrue(printed, printed.contains(" -> " + fixed + " (input to)"));
	}

	@Test
	public void enumerationFollowsChainBothWaysWithSurrogatesAndMatcher() throws Exception {
		// Builds the chain a -> b -> c, where b and c carry NATIONAL_SECURITY but only b has a
		// surrogate function.
		PLUSString a = new PLUSString("chain a", "a"), b = new PLUSString("chain b", "b"), c = new PLUSString("chain c", "c");
		b.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		b.useSurrogateComputation(Redactor.class);
		c.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		for (PLUSString s : new PLUSString[] { a, b, c })
			s.writeToDB();
		new PLUSEdge(a, b, null).writeToDB();
		new PLUSEdge(b, c, null).writeToDB();

		// The start object is left out: forward from a yields b then c, and backward from c yields
		// b then a.
		assertEquals("[chain b, chain c]", names(new LineageMemberEnumeration(a, User.DEFAULT_USER_GOD, "fling")));
		assertEquals("[chain b, chain a]", names(new LineageMemberEnumeration(c, User.DEFAULT_USER_GOD, "bling")));
		PLUSObjectMatcher onlyC = o -> o.getName().endsWith("c");
		// The matcher filters what is handed out without stopping the walk, since c is still
		// reached through b, which does not match.
		assertEquals("[chain c]", names(new LineageMemberEnumeration(a, User.DEFAULT_USER_GOD, "fling", onlyC)));

		// For PUBLIC, the first member is b's surrogate, which keeps b's id and reports
		// isSurrogate.
		LineageMemberEnumeration pub = new LineageMemberEnumeration(a, User.DEFAULT_USER_PUBLIC, "fling");
		PLUSObject surrogate = (PLUSObject) pub.nextElement();
		assertEquals("redacted", surrogate.getName());
		assertTrue(surrogate.isSurrogate());
		assertEquals(b.getId(), surrogate.getId());
		try {
			// c has no surrogate function, so PUBLIC gets a plain PLUSException rather than a
			// substitute.
			PLUSObject.load(c.getId(), User.DEFAULT_USER_PUBLIC);
			fail("PUBLIC may not load c, which has no surrogate function");
		} catch (PLUSException expected) {
		}
		try {
			PLUSObject.load(b.getId(), User.DEFAULT_USER_PUBLIC);
			fail("a surrogate is provided");
		} catch (SurrogateProvidedException e) {
			assertEquals("redacted", e.getProvidedSurrogate().getName());
		}
		try {
			// A direction other than the two used above is rejected when the enumeration is built,
			// before any element is read.
			new LineageMemberEnumeration(a, User.DEFAULT_USER_GOD, "up");
			fail("bad direction");
		} catch (PLUSException expected) {
		}
	}

	@Test
	public void enumerationHandsOutASurrogateReachedTwiceOnce() throws Exception {
		// Builds a diamond a->b, a->c, b->d, c->d: d is reached twice but listed once, and PUBLIC
		// sees it as the NationalSecuritySGF surrogate named "National security information".
		PLUSString a = new PLUSString("diamond a", "a"), b = new PLUSString("diamond b", "b"), c = new PLUSString("diamond c", "c"),
				d = new PLUSString("diamond d", "d");
		d.getPrivileges().addPrivilege(PrivilegeClass.NATIONAL_SECURITY);
		d.useSurrogateComputation(NationalSecuritySGF.class);
		for (PLUSString s : new PLUSString[] { a, b, c, d })
			s.writeToDB();
		for (PLUSString[] e : new PLUSString[][] { { a, b }, { a, c }, { b, d }, { c, d } })
			new PLUSEdge(e[0], e[1], null).writeToDB();
		assertEquals("[diamond b, diamond c, National security information]",
				names(new LineageMemberEnumeration(a, User.DEFAULT_USER_PUBLIC, "fling")));
	}

	/**
	 * Drains the enumeration, so it cannot be read again afterwards.
	 */
	static String names(LineageMemberEnumeration e) {
		ArrayList<String> names = new ArrayList<String>();
		while (e.hasMoreElements())
			names.add(((PLUSObject) e.nextElement()).getName());
		return names.toString();
	}

	/** A failed insert or read hands its pooled connection back, so the next caller gets it again. */
	@Test
	public void failedStoreCallsReturnTheirConnection() throws Exception {
		// Takes one connection and returns it at once, to learn which connection the pool hands
		// out next.
		Connection first = DB.conn.getJDBCConnection();
		DB.conn.returnConnection(first);
		PLUSActor actor = new PLUSActor("twice");
		actor.writeToDB();
		// Reuses the stored actor's id, so the second insert fails with an SQLException.
		PLUSActor again = new PLUSActor("twice");
		again.setId(actor.getId());
		try {
			again.writeToDB();
			fail("duplicate actor id");
		} catch (SQLException expected) { }
		try {
			// This constructor reads its row at once, so a missing key fails here with an
			// SQLException.
			new PLUSTuple("plus_actor", "aid", "no such actor");
			fail("no row");
		} catch (SQLException expected) { }
		try {
			new PLUSTable("Broken", "SELECT nothing FROM no_such_table").populate();
			fail("no table");
		} catch (SQLException expected) { }
		Connection next = DB.conn.getJDBCConnection();
		DB.conn.returnConnection(next);
		assertSame(first, next);
	}

	@Test
	public void relationalObjectsLoadAndRender() throws Exception {
		Connection c = DB.conn.getJDBCConnection();
		// IF NOT EXISTS and a fresh key each run let the test run again on a database where the
		// table and earlier rows remain.
		c.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS store_test_items (id VARCHAR(64) PRIMARY KEY, label VARCHAR(64), secret VARCHAR(64))");
		DB.conn.returnConnection(c);
		String key = PLUSUtils.generateID();
		PLUSTuple written = new PLUSTuple(new String[] { "id", "label", "secret" }, new String[] { key, "<b>label</b>", "s" },
				"store_test_items", "id", key, true);
		written.writeToDB();
		PLUSTable table = new PLUSTable("Items", "SELECT label FROM store_test_items ORDER BY label");
		table.writeToDB();
		PLUSString str = new PLUSString("a <string>", "x < y");
		str.writeToDB();
		// Empties the object cache, so the loads below have to rebuild each object from the
		// database, which is what the instanceof checks test.
		PLUSObject.flushCache();

		PLUSObject tuple = PLUSObject.load(written.getId(), User.DEFAULT_USER_GOD);
		assertTrue(tuple instanceof PLUSTuple);
		// Cell values are HTML-escaped: "<b>label</b>" renders as "&lt;b&gt;label&lt;/b&gt;".
		assertTrue(((PLUSTuple) tuple).renderAsHTML().contains("<td>&lt;b&gt;label&lt;/b&gt;</td>"));
		PLUSObject loadedTable = PLUSObject.load(table.getId(), User.DEFAULT_USER_GOD);
		assertTrue(loadedTable instanceof PLUSTable);
		String html = ((PLUSTable) loadedTable).renderAsHTML();
		// The header is the upper-cased column name, padded with &nbsp; on both sides.
		assertTrue(html, html.contains("<th>&nbsp;LABEL&nbsp;</th>") && html.contains("<td>&lt;b&gt;label&lt;/b&gt;</td>"));
		// A query with no rows still renders the header row but no cells.
		html = new PLUSTable("None", "SELECT label FROM store_test_items WHERE id='none'").renderAsHTML();
		assertTrue(html, html.contains("<th>&nbsp;LABEL&nbsp;</th>") && !html.contains("<td>"));
		PLUSObject loadedString = PLUSObject.load(str.getId(), User.DEFAULT_USER_GOD);
		assertEquals("<pre>x &lt; y\n</pre><br>", ((PLUSString) loadedString).renderAsHTML());
		// Searches by part of the name, "<" included; objects from earlier runs may also match, so
		// only the presence of this string is checked.
		ArrayList<PLUSObject> found = PLUSObject.search("a <string", User.DEFAULT_USER_GOD);
		assertTrue(found.toString(), found.stream().anyMatch(o -> o.getId().equals(str.getId())));
	}
}
