/*
 * A panel holding a four-column, read-only table inside a scroll pane. runSearch replaces
 * searchResults with what PLUSObject.search returns for DEFAULT_USER_GOD, blanks every existing
 * row, then writes name, type/subtype, certainty and owner for each result through the model's
 * setValueAt, which adds rows as needed. Rows are never removed, so the table can hold more rows
 * than there are results. getSelected maps the selected row straight to the same index in
 * searchResults.
 */
package org.mitre.implus.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.mitre.implus.PLUSException;
import org.mitre.implus.plusobject.PLUSActor;
import org.mitre.implus.plusobject.PLUSObject;
import org.mitre.implus.user.User;

/** Panel showing search results in a table. */
public class PLUSObjectSearchResults extends JPanel {
  JTable table;
  /**
   * Row x of the table shows searchResults element x.
   */
  ArrayList<PLUSObject> searchResults = new ArrayList<PLUSObject>();

  public PLUSObjectSearchResults() {

    super(new GridLayout(1, 0));

    // The model starts with no rows; rows appear only through setValueAt.
    table = new JTable(new MyTableModel());
    table.setPreferredScrollableViewportSize(new Dimension(500, 70));
    table.setFillsViewportHeight(true);

    //Create the scroll pane and add the table to it.
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    //Add the scroll pane to this panel.
    add(scrollPane);


  }
  /**
   * Counts results, not table rows, which can be more.
   */
  public int countResults() {
    return searchResults.size();
  }
  public PLUSObject getSelected() throws PLUSException {
    int idx = table.getSelectedRow();
    // getSelectedRow() returns -1 when no row is selected.
    // Rows at or past countResults() are the blanked rows a longer search left.
    if(idx < 0 || idx >= searchResults.size()) throw new PLUSException("Nothing selected");
    return searchResults.get(idx);
  }
  public void runSearch(String searchTerm) {
    System.out.println("Running search with term "+searchTerm);
    try {
    	// If the search throws, the table shows no results rather than the previous term's.
    	searchResults = PLUSObject.search(searchTerm, User.DEFAULT_USER_GOD);
    } catch(Exception e) {
      e.printStackTrace();
      searchResults = new ArrayList<PLUSObject>();
    }
    // Blanks every cell up to the current row count. For example, after a search with 5 rows, a
    // new search with 2 results leaves rows 2 to 4 blank.
    for(int x=0; x < table.getModel().getRowCount(); x++) {
      for(int y=0; y < table.getModel().getColumnCount(); y++) {
        table.getModel().setValueAt("", x, y);
      }
    }
    // Load data from search results
    for(int x=0; x < searchResults.size(); x++) {
      String val = null;
      PLUSObject result = searchResults.get(x);
      // y follows the order of columnNames; any column from 3 up takes the owner branch.
      for(int y=0; y < table.getModel().getColumnCount(); y++) {
        try {
          if(y==0) val = result.getName();
          else if(y==1) val = result.getType().getObjectType()+"/"+result.getType().getObjectSubtype();
          else if(y==2) val = result.getCertainty();
          else {
            PLUSActor owner = result.getOwner();
            if(owner == null) val = "None";
            else val = owner.getName();
          }
        } catch(Exception e) {
          e.printStackTrace();
          val = "None";
        }
        table.getModel().setValueAt(val, x, y);
      }
    }
  }
  public ArrayList<PLUSObject> getSearchResults() {
    return searchResults;
  }

  class MyTableModel extends AbstractTableModel {

    public String[] columnNames = {
      "Name", "Type", "Certainty", "Owner",
    };
    /**
     * Each row is a list of strings, one per column, padded with nulls up to the highest column
     * written.
     */
    private ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();

    public int getColumnCount() {
      return columnNames.length;
    }
    public int getRowCount() {
      return data.size();
    }
    public String getColumnName(int col) {
      return columnNames[col];
    }
    public Object getValueAt(int row, int col) {
      return data.get(row).get(col);
    }
    /**
     * Takes the class from row 0, so at least one row must exist, or data.get(0) throws
     * IndexOutOfBoundsException. Since values are stored as strings, this gives String.class for
     * any filled cell.
     */
    public Class getColumnClass(int c) {
      return getValueAt(0, c).getClass();
    }
    public boolean isCellEditable(int row, int col) {
      return false; // prevent edits from changing search results view
    }
    /**
     * Grows the row list up to the given row and fires one insert event per added row. For
     * example, setValueAt(v, 3, 0) on an empty model adds four rows and fires four events.
     */
    public void setValueAt(Object value, int row, int col) {
      while (data.size() <= row) {
        ArrayList<String> n = new ArrayList<String>();
        data.add(n);
        fireTableRowsInserted(data.size() - 1, data.size() - 1);
      }
      ArrayList<String> r = data.get(row);
      // Pads the row so that r.set does not throw. Columns filled left to right, as runSearch
      // does, need no padding.
      while(r.size() <= col) {
        r.add(null); // pad
      }
      // value must not be null, since toString is called on it.
      r.set(col, value.toString());
      fireTableCellUpdated(row, col);
    }
  }
}
