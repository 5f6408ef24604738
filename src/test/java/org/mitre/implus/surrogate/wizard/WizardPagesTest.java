/*
 * Drives the surrogate wizard's Swing pages with no display. Each page comes from
 * wizard.createPanel with a page id and shares one settings Map, and validateContents returns null
 * when the page is acceptable and a message otherwise. The first test walks pages 1 to 5 in order,
 * because the finish page summarises what the earlier pages stored; the second checks the browse
 * page's rules for choosing an object.
 */
package org.mitre.implus.surrogate.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.plusobject.PLUSString;
import org.mitre.implus.surrogate.SurrogateQuality;

public class WizardPagesTest {
	@BeforeClass
	public static void headless() {
		// Set in @BeforeClass so that it is in place before any Swing component is created.
		System.setProperty("java.awt.headless", "true");
	}

	static JTable table(BrowseForPLUSObject page) {
		// Reaches the results JTable as the view of the scroll pane that is the first child of the
		// results panel, so it depends on that layout.
		return (JTable) ((JScrollPane) page.results.getComponent(0)).getViewport().getView();
	}

	/** Each page stores what it shows into the settings Map; finish() hands that Map back. */
	@Test
	public void pagesStoreIntoMap() throws Exception {
		// A random tag makes the search find only this string, so row 0 is it.
		String tag = "wiz" + UUID.randomUUID().toString().substring(0, 8);
		new PLUSString(tag, "content").writeToDB();
		Map settings = new HashMap();
		SurrogateWizard wizard = new SurrogateWizard("Welcome", "page0-id", "Welcome");

		BrowseForPLUSObject browse = (BrowseForPLUSObject) wizard.createPanel(null, "page1-id", settings);
		browse.searchField.setText(tag);
		browse.results.runSearch(tag);
		table(browse).setRowSelectionInterval(0, 0);
		assertNull(browse.validateContents(null, null));
		assertEquals(tag, ((PLUSObject) settings.get("object")).getName());

		ContentFuzzingPage fuzz = (ContentFuzzingPage) wizard.createPanel(null, "page2-id", settings);
		// The default protection is "Hide the content"; selecting the radio button at component
		// index 2 changes it to "Fuzz the content" on the next validation.
		assertNull(fuzz.validateContents(null, null));
		assertEquals("Hide the content", settings.get("protection"));
		((JRadioButton) fuzz.getComponent(2)).setSelected(true);
		fuzz.validateContents(null, null);
		assertEquals("Fuzz the content", settings.get("protection"));

		SurrogateQualityPage quality = (SurrogateQualityPage) wizard.createPanel(null, "page3-id", settings);
		quality.validateContents(null, null);
		// The "complete" entry of the quality defaults to "No guarantee".
		assertEquals("No guarantee", ((SurrogateQuality) settings.get("quality")).get("complete"));

		SignPostPage sign = (SignPostPage) wizard.createPanel(null, "page4-id", settings);
		sign.contact.setText("desk");
		sign.message.setText("ask");
		assertNull(sign.validateContents(null, null));

		FinishPage finish = (FinishPage) wizard.createPanel(null, "page5-id", settings);
		assertNull(finish.validateContents(null, null));
		ListModel lines = finish.summary.getModel();
		// Four summary lines, with the chosen object first and the sign post (contact, then
		// message) last.
		assertEquals(4, lines.getSize());
		assertEquals("object = " + tag + " (data/string)", lines.getElementAt(0));
		assertEquals("signpost = desk: ask", lines.getElementAt(3));

		assertSame(settings, wizard.finish(settings));
	}

	/** No row chosen, or a row left blank by a shorter search, is a problem and leaves no "object". */
	@Test
	public void nothingChosenIsAProblem() throws Exception {
		// Both names share the tag, so a search for the tag returns two rows and row 1 is "-b".
		String tag = "wiz" + UUID.randomUUID().toString().substring(0, 8);
		new PLUSString(tag + "-a", "a").writeToDB();
		new PLUSString(tag + "-b", "b").writeToDB();
		Map settings = new HashMap();
		BrowseForPLUSObject page = new BrowseForPLUSObject("page1-id", "Choose an item", settings);
		// Before any search there are no rows, so validation reports a problem.
		assertNotNull(page.validateContents(null, null));

		page.results.runSearch(tag);
		assertNotNull(page.validateContents(null, null));
		assertNull(settings.get("object"));

		table(page).setRowSelectionInterval(1, 1);
		// Selecting a row is enough to store "object", without calling validateContents.
		assertEquals(tag + "-b", ((PLUSObject) settings.get("object")).getName());

		// The narrower search returns one row, leaving the selected row 1 blank, so validation
		// fails and "object" is cleared.
		page.results.runSearch(tag + "-a");
		assertNotNull(page.validateContents(null, null));
		assertNull(settings.get("object"));
	}
}
