/*
 * Table model behind the tokenization table. Four parallel lists hold, for each row, a left
 * regular expression, a regular expression, a right regular expression and a return markup, and
 * these appear as the four columns. One extra blank row always sits below the data. Typing into it
 * appends a real row, and clearing every cell of a row deletes that row. Three flags plus the
 * tokenizer, filter and normalize settings travel with the rows. Each setter raises modified, and
 * expression edits raise exprModified as well. A named model starts from copies of the lists that
 * ClarkEditor.MEMORY stores under that name.
 */
package clark.editor;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * <p>Title: CLARK - table model for tokenization tables</p>
 * <p>Description: This java class defines a table model that is used to in tokenization tables</p>
 */

class TFMTableModel extends AbstractTableModel {

  /**
   * Four lists of equal length, indexed by column. Keeping them the same length is what lets
   * getValueAt read any column by row index.
   */
  LinkedList[] data;
  /**
   * Flags for the left, main and right expression lists, in that order, as read from MEMORY.
   */
  boolean[] bools;
  String tokenizer;
  String filter;
  boolean normalize;
  public boolean modified = false;
  public boolean exprModified = false;
  /**
   * Name of the stored set. While it is null, no cell can be edited.
   */
  public String mName;

  /**
   * Blank model: empty lists, all three flags true, and both change flags already set. Because
   * mName stays null, isCellEditable refuses every cell.
   */
  public TFMTableModel() {
    this.data = new LinkedList[4];
    this.bools = new boolean[3];
    this.mName = null;
    this.modified = true;
    this.exprModified = true;
    this.normalize = false;
    for (int i = 0; i < this.data.length; i++) this.data[i] = new LinkedList();
    for (int i = 0; i < this.bools.length; i++) this.bools[i] = true;
    this.tokenizer = "";
    this.filter = "";
  }

  public TFMTableModel(String name) {
    this.data = new LinkedList[4];
    this.bools = new boolean[3];
    this.mName = name;
    // Clones, so table edits change only this model's lists and not the ones MEMORY holds.
    this.data[0] = (LinkedList)ClarkEditor.MEMORY.getTFSALeftExprs(name).clone();
    this.data[1] = (LinkedList)ClarkEditor.MEMORY.getTFSAExprs(name).clone();
    this.data[2] = (LinkedList)ClarkEditor.MEMORY.getTFSARightExprs(name).clone();
    this.bools[0] = ClarkEditor.MEMORY.getTFSALeftExprsBool(name);
    this.bools[1] = ClarkEditor.MEMORY.getTFSAExprsBool(name);
    this.bools[2] = ClarkEditor.MEMORY.getTFSARightExprsBool(name);
    this.data[3] = (LinkedList)ClarkEditor.MEMORY.getTFSAReturns(name).clone();
    this.tokenizer = ClarkEditor.MEMORY.getTFSATokenizerName(name);
    this.filter = ClarkEditor.MEMORY.getTFSAFilterName(name);
    this.normalize = ClarkEditor.MEMORY.isTFSANormalizing(name);
  }

  public int getColumnCount() {
    return this.data.length;
  }

  public int getRowCount() {
    // One more than the number of data rows, for the blank append row, so an empty model still
    // shows one row.
    return this.data[0].size()+1;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // The append row has no backing entries, so it reads as empty text in every column.
    if (rowIndex==this.getRowCount()-1) {
      return "";
    } else {
      return this.data[columnIndex].get(rowIndex);
    }
  }

  public Class getColumnClass(int columnIndex) {
    // Every column reports String. The class is looked up once and cached in the static field.
    return (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass;
  }

  public String getColumnName(int column) {
    switch (column) {
      case 0:
        return "Left Regular Expression";
      case 1:
        return "Regular Expression";
      case 2:
        return "Right Regular Expression";
      case 3:
        return "Return markup";
    }
    return "";
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return (this.mName != null);
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    this.modified = true;
    this.exprModified = true;
    // Editing the append row adds a row to all four lists at once. For example, typing "x" into
    // column 1 appends "", "x", "", "" so the lists stay equal in length.
    if (rowIndex==this.getRowCount()-1) {
      for (int i = 0; i < this.data.length; i++) {
        if (i==columnIndex) {
          this.data[i].add(aValue);
        } else {
          this.data[i].add("");
        }
      }
      fireTableRowsInserted(this.getRowCount()-1, this.getRowCount()-1);
      return;
    }
    this.data[columnIndex].set(rowIndex, aValue);
    // Each cell is cast to String, so every value put into the lists must be a string.
    boolean allEmpty = true;
    for (int i = 0; i < this.data.length; i++) {
      if (!((String)this.data[i].get(rowIndex)).equals("")) {
        allEmpty = false;
        break;
      }
    }
    if (allEmpty) {
      this.removeRow(rowIndex);
    } else {
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  public void removeRow(int number) {
    // The append row's index or anything beyond it is ignored, since there is nothing to remove
    // there.
    if (number < this.getRowCount()-1) {
      for (int i = 0; i < this.data.length; i++) {
        this.data[i].remove(number);
      }
      this.modified = true;
      this.exprModified = true;
      fireTableRowsDeleted(number, number);
    }
  }

  /**
   * Returns the array itself. setBool is the route that also sets modified.
   */
  public boolean[] getBools() {
    return this.bools;
  }

  public void setBool(int index, boolean value) {
    this.bools[index] = value;
    this.modified = true;
  }

  public void setTokenizer(String tok) {
    this.tokenizer = tok;
    this.modified = true;
  }

  public void setFilter(String flt) {
    this.filter = flt;
    this.modified = true;
  }

  public String getTokenizer() {
    return this.tokenizer;
  }

  public String getFilter() {
    return this.filter;
  }

  public boolean isNormalizing() {
    return this.normalize;
  }

  public void setNormalize(boolean flag) {
    this.normalize = flag;
    this.modified = true;
  }

  static Class stringClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A failed lookup is turned into an Error, so callers need not handle a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
