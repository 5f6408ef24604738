/*
 * Stores two strings under a random tag, runs searches through the PLUSObjectSearchResults panel
 * and reads the results back from its table model. It also checks how getSelected behaves on a
 * blanked row and on an empty selection.
 */
package org.mitre.implus.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.UUID;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSString;

public class PLUSObjectSearchResultsTest {
	@BeforeClass
	public static void headless() {
		// Set before any test builds a Swing component, so the panel can be made without a
		// display.
		System.setProperty("java.awt.headless", "true");
	}

	/** A search fills one row per stored object whose name matches, then a shorter one blanks the rest. */
	@Test
	public void searchFillsRowsFromStore() throws Exception {
		// The random tag makes sure the search matches only the two objects this run stores.
		String tag = "srch" + UUID.randomUUID().toString().substring(0, 8);
		new PLUSString(tag + "-a", "first").writeToDB();
		new PLUSString(tag + "-b", "second").writeToDB();
		PLUSObjectSearchResults panel = new PLUSObjectSearchResults();
		TableModel model = panel.table.getModel();
		int[] inserted = { 0 };
		// Sums the rows of each INSERT event: an event with first row 0 and last row 1 adds 2.
		model.addTableModelListener(e -> inserted[0] += e.getType() == TableModelEvent.INSERT ? e.getLastRow() - e.getFirstRow() + 1 : 0);

		panel.runSearch(tag);
		assertEquals(2, panel.countResults());
		assertEquals(2, model.getRowCount());
		assertEquals(2, inserted[0]);
		assertEquals(tag + "-a", model.getValueAt(0, 0));
		assertEquals("data/string", model.getValueAt(0, 1));
		assertEquals("None", model.getValueAt(0, 3));
		assertEquals(tag + "-b", model.getValueAt(1, 0));

		panel.runSearch(tag + "-b");
		assertEquals(1, panel.countResults());
		assertEquals(tag + "-b", model.getValueAt(0, 0));
		// After the shorter search, row 1 still exists but is blanked to "" instead of removed.
		assertEquals("", model.getValueAt(1, 0));
		panel.table.setRowSelectionInterval(1, 1);
		try {
			// A selected row that holds no result makes getSelected throw PLUSException.
			panel.getSelected();
			fail("a blanked row holds no result");
		} catch (PLUSException expected) { }
		panel.table.clearSelection();
		try {
			panel.getSelected();
			fail("nothing was selected");
		} catch (PLUSException expected) { }
		panel.table.setRowSelectionInterval(0, 0);
		assertEquals(tag + "-b", panel.getSelected().getName());
	}
}
