/*
 * Builds syndication feed entries for stored objects and for actors, each with a title, date, link
 * back into the browse pages and an HTML description. Text drawn from object metadata and actor
 * fields passes through escapeHtml before it goes into the description markup.
 */
package org.mitre.implus.feeds;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndContentImpl;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndEntryImpl;

import java.sql.SQLException;
import java.util.Date;

import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSObjectType;

public class FeedEntryView {

	/**
	 * Prefix for every entry link; the object and actor page paths are appended directly to it, so
	 * it must end with a slash.
	 */
	public static String BASE_URL = "http://feeds.example:8080/PLUSv2/";

	public static SyndEntry getFeedEntry(PLUSObject o) throws PLUSException, SQLException {
		SyndEntry entry = new SyndEntryImpl();
		entry.setTitle(o.getName());
		entry.setPublishedDate(new Date(o.getCreated()));
		entry.setLink(BASE_URL + "browse.jsp?oid=" + o.getId());
		entry.setAuthor("IM-PLUS");
        SyndContent content = new SyndContentImpl();
        content.setType("text/html");
        PLUSObjectType pot = o.getType();

        // The description is built up as HTML: a sentence giving the type and subtype, then a
        // paragraph for the plus:url metadata value and one for the owner, each added only when
        // present.
        String descr =
			"This object has an IM-PLUS type of " +
			o.getObjectType() + "/" + pot.getObjectSubtype() + ".  ";
        if (o.getMetadata().containsKey("plus:url"))
        	descr += "<p>The object refers to a URL at <a href='" +
        		escapeHtml(o.getMetadata().get("plus:url")) + "'>" +
        		escapeHtml(o.getMetadata().get("plus:url")) + "</a></p>";
        if (o.getOwner() != null) {
        	PLUSActor actor = o.getOwner();
        	descr += "<p>The owner of this object is <a href='" +
        		BASE_URL +
        		"services/sources.jsp?aid=" + escapeHtml(actor.getId()) +
        		"'>" + escapeHtml(actor.getName()) + "</a></p>";
        }
        content.setValue(descr);
        entry.setDescription(content);
        return entry;
	}

	public static SyndEntry getFeedEntry(PLUSActor actor) {
		SyndEntry entry = new SyndEntryImpl();
		entry.setTitle(actor.getName());
		// The published date is the moment the entry is built, not a stored time.
		entry.setPublishedDate(new Date(System.currentTimeMillis()));
		entry.setLink(BASE_URL + "services/sources.jsp?aid=" + actor.getId());
		entry.setAuthor("IM-PLUS");
        SyndContent content = new SyndContentImpl();
        content.setType("text/html");
        content.setValue("Owner name " + escapeHtml(actor.getName()));
        entry.setDescription(content);
        return entry;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a value like a<b's becomes
	 * a&lt;b&#39;s; a null value becomes the text null through String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
