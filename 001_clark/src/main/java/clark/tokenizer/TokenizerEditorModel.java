/*
 * A Swing table model that lists tokenizers by name. The list holds only the names, and columns 1
 * to 3 look each name up in ClarkEditor.MEMORY on every call to show its type, its parent and
 * whether it is compiled. addRow, deleteRow and setName change the list and fire the matching
 * table events so an attached table repaints. No cell can be edited.
 */
package clark.tokenizer;

import clark.editor.ClarkEditor;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Clark Tokenizer Editor Model Class
 * 
 * 
 */
public class TokenizerEditorModel extends AbstractTableModel {
  /**
   * Holds name strings only. setData stores the caller's list itself, so changes made to that list
   * elsewhere fire no table event.
   */
  private LinkedList data = new LinkedList();
  /**
   * Static cache filled on first use by getColumnClass and shared by every instance.
   */
  static Class _mapclass = null;
  static Class _complclass = null;

  public void setData(LinkedList data) {
    this.data = data;
    this.fireTableDataChanged();
  }

  public int getColumnCount() {
    return 4;
  }

  public int getRowCount() {
    return data.size();
  }

  public Object getValueAt(int row, int col) {
    Tokenizer tok;
    switch (col) {
    // Tokenizer name
    case 0:
      return data.get(row);
    // The type of the tokenizer (primitive or complex)
    case 1:
      tok = ClarkEditor.MEMORY.getTokenizer((String) data.get(row));
      if (tok.isPrimitive()) {
        return "Primitive";
      } else
        return "Complex";
    // The parent of the tokenizer
    case 2:
      tok = ClarkEditor.MEMORY.getTokenizer((String) data.get(row));
      // A primitive tokenizer has no parent, so its cell is left blank.
      if (tok.isPrimitive())
        return "";
      else
        return tok.getParent().getName();
    // Compiled or not
    case 3:
      return new Boolean(ClarkEditor.MEMORY.getTokenizer((String) data.get(row)).isCompiled());
    }
    return "";
  }

  public Class getColumnClass(int col) {
    if (col == 3)
      return (_complclass == null) ? (_complclass = classForName("java.lang.Boolean")) : _complclass;
    // Every column except 3 reports JTextField as its class.
    return (_mapclass == null) ? (_mapclass = classForName("javax.swing.JTextField")) : _mapclass;
  }

  public String getColumnName(int col) {
    switch (col) {
    case 0:
      return "Tokenizer";
    case 1:
      return "Type";
    case 2:
      return "Parent";
    case 3:
      return "Compiled";
    }
    return "";
  }

  public boolean isCellEditable(int row, int col) {
    // None of the cells are editable
    return false;
  }

  public String getName(int row) {
    return (String) data.get(row);
  }

  public void addRow(String name) {
    data.add(name);
    // The new row sits at the last index, so three names after an add gives row 2.
    this.fireTableRowsInserted(data.size() - 1, data.size() - 1);
  }

  public void deleteRow(int row) {
    data.remove(row);
    this.fireTableRowsDeleted(row, row);
  }

  public void setName(int row, String newname) {
    data.set(row, newname);
    // Refreshes the whole table, although only one row has changed.
    this.fireTableDataChanged();
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Rethrows the checked exception as an Error, so callers need no try block.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
