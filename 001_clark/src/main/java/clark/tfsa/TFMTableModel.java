/*
 * Swing table model for editing a grammar's rules, one row per rule, over five parallel lists:
 * left context, expression, right context, return markup and comments. Four parallel variable
 * vectors travel with it. Columns can be hidden, so view column indices go through
 * getRealColumnNumber before touching data. Row operations act on all five lists at one index to
 * keep them aligned, and edits raise the public modified and save flags.
 */
package clark.tfsa;

import clark.common.TableHandler;
import clark.editor.ClarkEditor;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class TFMTableModel extends AbstractTableModel implements TableHandler
{
 
  private LinkedList[] data;
  private Vector[] vars;
  private boolean[] visible;

  public boolean modified;
  public boolean save;

  public TFMTableModel() {
    data = new LinkedList[5];
    for (int i = 0; i < data.length; ++i) {
      data[i] = new LinkedList();
    }
    // Variable vectors, parallel by index: name, two lists and a Boolean.
    vars = new Vector[4];
    vars[0] = new Vector();
    vars[1] = new Vector();
    vars[2] = new Vector();
	vars[3] = new Vector();
    initAbs();
    modified = true;
    save = true;
    visible = new boolean[5];
    visible[0] = true;
    visible[1] = true;visible[2] = true;
    visible[3] = true;
    visible[4] = true;
  }

  /**
   * Loads the rules and variables of grammar id; a non-empty result string is an error message and
   * is thrown. Here modified and save stay false.
   */
  public TFMTableModel(String id) throws Exception {
    GrammarHolder holder = new GrammarHolder();
	String result = TFSAIO.loadTFSAData(ClarkEditor.MEMORY.tfsaManager.loadTFSAData(id).getDocumentElement(), holder);
    ClarkEditor.clarkFrame.clearStatus();
	if (result.length() != 0) {
      throw new Exception( result );
    }
	data = holder.data;
    vars = holder.vars;        
    initAbs();
    visible = new boolean[5];
    visible[0] = true;
    visible[1] = true;
	visible[2] = true;
	visible[3] = true;
    visible[4] = true;
  }

  /**
   * Keeps the table non-empty: a blank rule with return markup \w, and a variable A with empty
   * lists and true.
   */
  public void initAbs() {
    if (data[0].size() == 0) {
      data[0].add(new String(""));
	  data[1].add(new String(""));
      data[2].add(new String(""));
	  data[3].add(new String("\\w"));
      data[4].add(new String(""));
    }
    if (vars[0].size() == 0) {
      vars[0].add(new String("A"));
      vars[1].add(new LinkedList());
      vars[2].add(new LinkedList());
	  vars[3].add(new Boolean(true));
    }
  }


  /**
   * A structure event makes the JTable rebuild its columns.
   */
  public void setHideMode(int _pos, boolean _b) {
    visible[_pos] = _b;
    fireTableStructureChanged();
  }

  public boolean[] getShow() {
    return visible;
  }

  public int getColumnCount() {
    int c = 0;
    for (int i = 0; i < visible.length; ++i) {
      if (visible[i]) {
        ++c;
	  }
	}
    return c;
  }



  public int getRowCount() {
    return data[0].size();
  }


  /**
   * Counts visible columns until reaching _pos+1 and returns that model index, or -1 if too few
   * are visible. Example: with column 1 hidden, view column 1 maps to 2, the right context.
   */
  public int getRealColumnNumber(int _pos) {
    int c = 0;
	for (int i = 0; i < data.length; ++i) {
	  if (visible[i]) {
      	++c;
	  }
	  if (c == _pos+1) {
        return i;
      }
	}
    return -1;
  }

  public Object getValueAt(int row, int column) {
	return data[getRealColumnNumber(column)].get(row);
  }

  public Class getColumnClass(int column)
  {
    // Each column reports String; the class is looked up once and cached.
    return stringClass == null ?
      (stringClass = classForName("java.lang.String")) :
      stringClass;
  }

  public String getColumnName(int column) {
		switch (getRealColumnNumber(column)) {
	      case 0: return "Left Regular Expression";
	      case 1: return "Regular Expression";
          case 2: return "Right Regular Expression";
          case 3: return "Return Markup";
	      default: return "Comments";
	    }
  }

  public boolean isCellEditable(int row, int column) {
    return true;
  }

  public void setValueAt(Object value, int row, int column) {
	data[getRealColumnNumber(column)].set(row, value);
    modified = true;
    save = true;
    fireTableDataChanged();
  }


  /**
   * Swaps with the row above, so row must be at least 1.
   */
  public void up(int row) {
    for (int j = 0; j < data.length; ++j) {
      Object tmp = data[j].get(row - 1);
      data[j].set(row - 1, data[j].get(row));
      data[j].set(row, tmp);
    }
    fireTableDataChanged();
  }


  public void down(int row) {
    for (int j = 0; j < data.length; ++j) {
      Object tmp = data[j].get(row + 1);
      data[j].set(row + 1, data[j].get(row));
      data[j].set(row, tmp);
    }
    fireTableDataChanged();
  }

  public void change(int row, int row2) {
    for (int j = 0; j < data.length; ++j) {
      Object tmp = data[j].get(row);
      data[j].set(row, data[j].get(row2));
      data[j].set(row2, tmp);
    }
    fireTableDataChanged();
  }

  public int last() {
    return data[0].size()-1;
  }


  /**
   * Appends a blank rule at the end with the same defaults as initAbs.
   */
  public void insert(int row) {
    data[0].add("");
    data[1].add("");
    data[2].add("");
	data[3].add("\\w");
	data[4].add("");
    fireTableDataChanged();
    modified = true;
    save = true;
  }




  public void delete(int row) {
    for (int j = 0; j < data.length; ++j) {
      data[j].remove(row);
    }
    fireTableDataChanged();
    modified = true;
    save = true;
  }


  public void clearEmptyRows() {
    clear(data);
    clearVars(vars);
  }

  /**
   * Drops variables with a blank name and both lists empty, then re-adds one blank-named variable
   * if none remain.
   */
  private void clearVars(Vector[] _vars) {
    int i=0;
    while ( i != _vars[0].size()) {
      if ((((String)_vars[0].get(i)).trim().length() == 0) && 
	    ((LinkedList)_vars[1].get(i)).size()==0 && 
		  ((LinkedList)_vars[2].get(i)).size()==0) {
        _vars[0].remove(i);
		_vars[1].remove(i);
		_vars[2].remove(i);
		_vars[3].remove(i);
      } else {
        ++i;
	  }
	}
    if (vars[0].size() == 0) {
      vars[0].add(new String(""));
  	  vars[1].add(new LinkedList());
      vars[2].add(new LinkedList());        
	  vars[3].add(new Boolean(true));
    }
  }

  /**
   * Drops rows whose contexts and expression are all blank, whatever their markup or comments; i
   * advances only on a kept row, since removal shifts the next row into place.
   */
  public static void clear(LinkedList[] _delta) {
    int i=0;
    while ( i != _delta[1].size()) {
      if (((String)_delta[0].get(i)).trim().length() == 0 && 
	  		((String)_delta[1].get(i)).trim().length() == 0 && 
			((String)_delta[2].get(i)).trim().length() == 0) {
        _delta[0].remove(i);
	    _delta[1].remove(i);
	    _delta[2].remove(i);
	    _delta[3].remove(i);
	    _delta[4].remove(i);
      } else {
        ++i;
	  }
	}
  }

  public LinkedList[] getData() 
  { 
    return data; 
  }

  public Vector[] getVariables() 
  { 
    return vars; 
  }

  public boolean getModified() {
    return modified;
  }

  public void setModified(boolean _b) {
    modified = _b;
  }

  public boolean getSave() {
    return save;
  }

  public void setSave(boolean _b) {
    save = _b;
  }


  // cached String class for the column type
  private static Class stringClass;

  /**
   * Turns a missing class into an unchecked error, so getColumnClass's caching expression needs no
   * try block.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
