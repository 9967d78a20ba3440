/*
 * Shows the grammar model's four parallel variable vectors as a four-column Swing table, and
 * carries out the table handler's row operations (insert, delete, up, down, swap, cell edit) on
 * those vectors. Each accepted edit goes through changed(), which flags the model as modified and
 * as needing a save, and then fires a table event so the view repaints.
 */
package clark.tfsa;

import clark.common.TableHandler;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the variables of a grammar. It shows the Vector[4] of the
 * grammar model: names, positive value lists, negative value lists and the
 * longest flags; index i of the four vectors is one variable.
 */
public class VariableTableModel extends AbstractTableModel implements TableHandler {

  private TFMTableModel model;

  public VariableTableModel(TFMTableModel m) {
    model = m;
  }

  /**
   * The vectors are fetched from the model on every call and not kept here.
   */
  private Vector[] vars() {
    return model.getVariables();
  }

  private void changed() {
    model.setModified(true);
    model.setSave(true);
  }

  public int getColumnCount() {
    return 4;
  }

  public int getRowCount() {
    // The names vector gives the row count; insert and delete keep the other three the same
    // length.
    return vars()[0].size();
  }

  public String getColumnName(int col) {
    switch (col) {
    case 0:
      return "Variable";
    case 1:
      return "Positive Values";
    case 2:
      return "Negative Values";
    }
    return "Match";
  }

  public Object getValueAt(int row, int col) {
    switch (col) {
    case 0:
      return vars()[0].get(row);
    case 1:
    case 2:
      // The list is joined with ", ", so a list of a and b shows "a, b" and an empty list shows
      // "".
      LinkedList l = (LinkedList) vars()[col].get(row);
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < l.size(); i++) {
        if (i != 0) {
          sb.append(", ");
        }
        sb.append(l.get(i));
      }
      return sb.toString();
    }
    // Column 3 and any index above 2 fall through to here: true shows "Longest" and false shows
    // "Shortest".
    return ( (Boolean) vars()[3].get(row)).booleanValue() ? "Longest" : "Shortest";
  }

  /**
   * The value lists are edited with the "Edit Cell" dialog only.
   */
  public boolean isCellEditable(int row, int col) {
    return col == 0 || col == 3;
  }

  public void setValueAt(Object value, int row, int col) {
    if (value == null) {
      return;
    }
    if (col == 0) {
      // Returning early on an unchanged value keeps a no-op edit from marking the model as
      // modified.
      if (value.equals(vars()[0].get(row))) {
        return;
      }
      vars()[0].set(row, value.toString());
    } else if (col == 3) {
      // Only the exact text "Longest" gives true; any other text becomes Shortest.
      Boolean b = new Boolean(value.toString().equals("Longest"));
      if (b.equals(vars()[3].get(row))) {
        return;
      }
      vars()[3].set(row, b);
    } else {
      return;
    }
    changed();
    fireTableRowsUpdated(row, row);
  }

  /**
   * Edits the positive (col 1) or negative (col 2) values of the variable.
   */
  public void editCell(int row, int col) {
    if (col != 1 && col != 2) {
      return;
    }
    // The dialog gets the current list and col + 1, which is 2 for positive values and 3 for
    // negative values.
    FEDialog fed = new FEDialog( (LinkedList) vars()[col].get(row), (byte) (col + 1));
    fed.show();
    Object[] res = fed.returnResult();
    // A null result leaves the variable as it was; otherwise res[0] replaces the list.
    if (res == null) {
      return;
    }
    vars()[col].set(row, res[0]);
    changed();
    fireTableDataChanged();
  }

  // /////////////////////////////////////////////////////////////////////////

  public void up(int row) {
    // The caller must keep row - 1 within 0..last(), because change() indexes all four vectors
    // directly.
    change(row, row - 1);
  }

  public void down(int row) {
    change(row, row + 1);
  }

  public int last() {
    return vars()[0].size() - 1;
  }

  public void insert(int row) {
    // New rows start with an empty name, empty value lists and Longest.
    vars()[0].add(row, "");
    vars()[1].add(row, new LinkedList());
    vars()[2].add(row, new LinkedList());
    vars()[3].add(row, new Boolean(true));
    changed();
    fireTableDataChanged();
  }

  public void delete(int row) {
    // The row is removed from all four vectors at the same index so they stay aligned.
    for (int i = 0; i < 4; i++) {
      vars()[i].remove(row);
    }
    changed();
    fireTableDataChanged();
  }

  /**
   * Swaps two rows.
   */
  public void change(int row, int col) {
    for (int i = 0; i < 4; i++) {
      Object t = vars()[i].get(row);
      vars()[i].set(row, vars()[i].get(col));
      vars()[i].set(col, t);
    }
    changed();
    fireTableDataChanged();
  }
}
