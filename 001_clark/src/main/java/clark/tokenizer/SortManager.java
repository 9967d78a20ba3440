package clark.tokenizer;

import clark.common.TableHandler;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for editing the order of a list of values. tsort is a copy of the
 * given list and always holds the current order, so the caller reads it when the
 * editing is over; the given list itself is never changed.
 */
public class SortManager extends AbstractTableModel implements TableHandler {

  /** the edited order */
  public LinkedList tsort;

  /**
   * A null list gives an empty order.
   */
  public SortManager(LinkedList items) {
    tsort = new LinkedList();
    if (items != null) {
      tsort.addAll(items);
    }
  }

  public int getColumnCount() {
    return 2;
  }

  public int getRowCount() {
    return tsort.size();
  }

  public Object getValueAt(int row, int col) {
    if (col == 0) {
      // Positions are shown counting from 1.
      return String.valueOf(row + 1);
    }
    return tsort.get(row);
  }

  public String getColumnName(int col) {
    if (col == 0) {
      return "Position";
    }
    return "Value";
  }

  /**
   * The order changes only through up, down and change, never by typing in a cell.
   */
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public void up(int row) {
    if (row > 0) {
      change(row, row - 1);
    }
  }

  public void down(int row) {
    // On an empty list this does nothing, since size() - 1 is -1.
    if (row < tsort.size() - 1) {
      change(row, row + 1);
    }
  }

  /**
   * This is -1 when the list is empty.
   */
  public int last() {
    return tsort.size() - 1;
  }

  /** The order has no rows to add. */
  public void insert(int row) {
  }

  /** The order has no rows to drop. */
  public void delete(int row) {
  }

  /**
   * Swaps two rows.
   */
  public void change(int row, int col) {
    // col is a second row index, and both indexes must be in range.
    Object t = tsort.get(row);
    tsort.set(row, tsort.get(col));
    tsort.set(col, t);
    fireTableDataChanged();
  }
}
