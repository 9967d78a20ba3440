/*
 * A two-column table model built from a DTD's tags: column 0 holds each tag name and is read-only,
 * column 1 holds an editable XPath that starts as "self::*". Cells are stored column first,
 * cells[column][row], so getValueAt and setValueAt swap their indices into the array. Undo is a
 * single snapshot: prepareUndo copies column 1, undo writes it back, and clearUndo drops it.
 */
package clark.editor;

import clark.dtd.DTD;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

/*
 * Handles the storage of tags and their respective values.
 */
public class TagValueManager extends AbstractTableModel implements Serializable {

	Object cells[][];
    Object cellsSave[];

	public TagValueManager(DTD dtd) {
		ListIterator i = dtd.getAllTags();
		LinkedList l = new LinkedList();
		while (i.hasNext()) {
			l.add(i.next());
		}
		// Two columns by one row per tag, e.g. 3 tags give cells[2][3].
		cells = new Object[2][l.size()];
		for (int j=0; j<l.size(); ++j) {
			cells[0][j] = l.get(j);
			cells[1][j] = "self::*";
		}
	}

	/*
	 * Dimensions of table
	 */
	public int getColumnCount() {
		return cells.length;
	}
	public int getRowCount() {
		return cells[0].length;
	}
	public Object getValueAt(int i, int j) {
		return cells[j][i];
	}
	public Class getColumnClass(int columnIndex) {
       // Uses the class of the row-0 cell, so at least one tag must exist.
       return cells[columnIndex][0].getClass();
	}
	public String getColumnName(int columnIndex) {
		String r = "";
		switch (columnIndex) {
			case 0: return "Tags";
			case 1: return "Tag value XPath";
		}
		return r;
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex > 0) return true;
		else return false;
	}
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		cells[columnIndex][rowIndex] = value;
	}
	public int getIndex(String tag) {
		for (int i=0; i<cells[0].length; ++i) {
			// Exact, case-sensitive match. The first matching row wins, and -1 is returned when no
			// row matches.
			if (((String)cells[0][i]).compareTo(tag)==0) {
				return i;
			}
		}
		return -1;
	}
	public String getXPath(int tag) {
		// A negative index, such as the -1 from getIndex, returns "".
		if (tag < 0) return "";
		else return (String)cells[1][tag];
	}
	public void clearListeners() {
		// Replacing the inherited listener list drops every registered table listener at once.
		listenerList = new EventListenerList();
	}

    public void prepareUndo() {
        cellsSave = new Object[cells[0].length];
        for (int i=0; i<cells[0].length; ++i)
            cellsSave[i] = cells[1][i];
    }

    public void undo() {
        // Needs a prior prepareUndo, since cellsSave is null before it and after clearUndo.
        // Neither this nor setValueAt fires a table-changed event.
        for (int i=0; i<cells[0].length; ++i)
            cells[1][i] = cellsSave[i];
    }

    public void clearUndo() {
        cellsSave = null;
    }
}
