/*
 * A table model that shows one tokenizer's lines as two columns, where row i pairs
 * getWCat().get(i) with getVal().get(i). Edits go to the concrete class, TokeManager when the
 * tokenizer is primitive and FSATokenizer otherwise, and then the whole table is refreshed. The
 * Default tokenizer is read-only. setModel swaps the tokenizer without firing an event.
 */
package clark.tokenizer;

import clark.memory.Memory;

import javax.swing.table.AbstractTableModel;

/**
 * Clark Tokenizer's table Model
 * 
 * 
 */
public class TokenizerTableModel extends AbstractTableModel {
  private Tokenizer model;
  /**
   * Static cache of the String class, shared by every instance.
   */
  static Class _complclass = null;

  public TokenizerTableModel(Tokenizer model) {
    this.model = model;
  }

  public Tokenizer getModel() {
    return model;
  }

  public void setModel(Tokenizer model) {
    this.model = model;
  }

  public Class getColumnClass(int c) {
    return (_complclass == null) ? (_complclass = classForName("java.lang.String"))
        : _complclass;
  }

  public int getColumnCount() {
    return 2;
  }

  public Object getValueAt(int row, int col) {
    switch (col) {
    // the category
    case 0:
      return model.getWCat().get(row);
    // the value
    case 1:
      return model.getVal().get(row);
    }
    return "";

  }

  /**
   * Editability depends only on the tokenizer's name, the same for every row and column.
   */
  public boolean isCellEditable(int row, int col) {
    // Tokenizer Default is not editable
    if (model.getName().equals(Memory.DEFAULT_TOKENIZER))
      return false;
    // else it is editable
    else
      return true;
  }

  public String getColumnName(int col) {
    switch (col) {
    case 0:
      return "Category";
    case 1:
      return "Expression";
    }
    return "";
  }

  public void setValueAt(Object aValue, int row, int col) {
    // isPrimitive decides which cast is used.
    if (model.isPrimitive())
      ((TokeManager) model).setValueAt(aValue, row, col);
    else
      ((FSATokenizer) model).setValueAt(aValue, row, col);
    this.fireTableDataChanged();
  }

  public int getRowCount() {
    // The row count comes from the category list. getValueAt reads the value list at the same
    // index, so both lists must have the same length.
    return model.getWCat().size();
  }

  /*******************************************************************************
   * Misc
   ******************************************************************************/

  /** Converts a class name into a class */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
