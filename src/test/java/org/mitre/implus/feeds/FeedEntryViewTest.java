/*
 * Stores an actor and a string it owns, with a plus:url metadata entry, then checks the ROME
 * SyndEntry that FeedEntryView builds. The title comes from the name and the published date from
 * the created time. The HTML description must escape & both in the link and in the owner's name.
 */
package org.mitre.implus.feeds;

import static org.junit.Assert.*;

import org.junit.Test;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSString;

import com.sun.syndication.feed.synd.SyndEntry;

public class FeedEntryViewTest {
	@Test
	public void entryForOwnedObjectWithURL() throws Exception {
		PLUSActor owner = new PLUSActor("Feed & Owner");
		owner.writeToDB();
		PLUSString s = new PLUSString("feed item", "c");
		s.setOwner(owner);
		s.getMetadata().put("plus:url", "http://x.example/?a=1&b=2");
		s.writeToDB();
		SyndEntry e = FeedEntryView.getFeedEntry(s);
		assertEquals("feed item", e.getTitle());
		assertEquals(s.getCreated(), e.getPublishedDate().getTime());
		String d = e.getDescription().getValue();
		assertTrue(d, d.startsWith("This object has an IM-PLUS type of data/string."));
		// The & in the URL must be written as &amp; inside the href.
		assertTrue(d, d.contains("<a href='http://x.example/?a=1&amp;b=2'>"));
		assertTrue(d, d.contains("sources.jsp?aid=" + owner.getId() + "'>Feed &amp; Owner</a>"));
	}
}
