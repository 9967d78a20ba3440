/*
 * Edits a list of elements, where each row has a name, a list of grammar keys and a use flag.
 * These are kept in three parallel lists, and every operation edits them at the same index so the
 * rows stay aligned. Names are edited in place, with duplicates rejected, while keys and the flag
 * change through the dialog opened by editCell. undoInt takes a snapshot that undo restores and
 * clear drops. The constructors and delete keep at least one row: an empty name, no keys and use
 * set to true.
 */
package clark.tfsa;

import clark.common.TableHandler;
import clark.editor.ClarkEditor;
import clark.sort.KeyTableManager;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.GrammarKey;

import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class TFSAEFTableModel extends AbstractTableModel implements TableHandler{

  LinkedList elements;
  LinkedList xpaths;
  LinkedList use;
  
  LinkedList uelements; // undo
  LinkedList uxpaths;
  LinkedList uuse;

  /**
   * Empty model
   */
  public TFSAEFTableModel(){
    super();
    
    elements = new LinkedList();
    elements.add("");
    xpaths = new LinkedList();
    xpaths.add(new LinkedList());
    use = new LinkedList();
    use.add(new Boolean(true));
  }

  /**
   * The given lists are used directly, not copied, and the snapshot is taken before an empty list
   * receives its placeholder row.
   */
  public TFSAEFTableModel(LinkedList elements, LinkedList xpaths, LinkedList use){    
    this.elements = elements;
    this.xpaths = xpaths;
    this.use = use;        
    undoInt();
    if (this.elements.size() == 0) {
      this.elements.add("");
      this.xpaths.add(new LinkedList());
      this.use.add(new Boolean(true));      
    }      
  }
  
  public LinkedList getElements() {
    return elements;
  }
  
  /**
   * The index advances only when nothing was removed, because a removal shifts the next row into
   * position i. With names "", "", "a", row 0 is removed twice before "a" is reached.
   */
  public void clearUnused() {
	    for(int i = 0; i < elements.size();){
	      if (((String)elements.get(i)).trim().length() == 0){
	        	elements.remove(i);
	          	xpaths.remove(i);
	          	use.remove(i);
	      } else i++;
	    }
  }
  
  /**
   * The dialog works on a fresh copy of the row's key list, so the model stays untouched until a
   * result comes back. A null result changes nothing; otherwise res[0] becomes the use flag and
   * res[1] the key list.
   */
  public void editCell(int row) {
	  // copy list of xpaths
	  LinkedList l =  (LinkedList)xpaths.get(row);
      LinkedList result = new LinkedList();
      for (int i = 0; i < l.size(); ++i) {
        result.add((ClarkKey)l.get(i));
      }
	  boolean isEnabled = !((Boolean)use.get(row)).booleanValue();      
      KeyTableManager tm = new KeyTableManager(isEnabled, (byte) 1, result);

      FEDialog fed = new FEDialog(tm, !isEnabled);
      fed.show();
      
      Object[] res = fed.returnResult();
      if (res == null) return ;
      
      use.set(row,res[0]);
      xpaths.set(row,res[1]);     
      this.fireTableDataChanged();
  }

  public LinkedList getXPaths(){
    return xpaths;
  }

  public LinkedList getUse() {
    return use;
  }

  public int getColumnCount(){
    return 2;
  }

  public int getRowCount(){
    return elements.size();
  }

  public Object getValueAt(int rowIndex , int columnIndex){
	  if (columnIndex == 0) {
		  return elements.get(rowIndex);
	  } else {
		  LinkedList keys = (LinkedList)xpaths.get(rowIndex);
		  String path = "";
		  for (int i = 0; i < keys.size(); ++i) {
			  // Keys are numbered from one, so two keys read " Key1: a Key2: b", and a row without
			  // keys shows an empty string.
			  path += " Key" + (i+1) +": " + ((GrammarKey)keys.get(i)).getKey();		  
		  }
		  if (path.length() == 0) path = "";
		  return path;
	  }
  }

  static Class textFieldClass;

  public Class getColumnClass(int columnIndex){
    return (textFieldClass == null) ?
        (textFieldClass = classForName("javax.swing.JTextField")) :
        textFieldClass;
  }
  
  public String getColumnName(int index){
    if (index==0) return "Elements";
    return "Keys";
  }

  //  store content into backed up classes
  //  any previous content is removed  
  
  public void undoInt() {
	  uelements = new LinkedList();
	  uelements.addAll(elements);
	  
	  uuse = new LinkedList();
	  uuse.addAll(use);
	  
	  uxpaths = new LinkedList();
	  // copy each xpath list of grammar keys
	  for( int i=0; i < xpaths.size(); ++i) uxpaths.add(((LinkedList)xpaths.get(i)).clone()); 
  }
  
  //  place uelements into elements, ...
  //  the backed up lists are null if undoInt has not been called
  
  public void undo() {
	  elements = uelements;
	  xpaths  = uxpaths;
	  use = uuse;    
	  uelements = null;
	  uuse = null;
  }
  
  public void clear() {
	  uelements = null;
	  uxpaths = null;
	  uuse = null;    	  
  }

  /**
   * Swaps row i with the row above it in all three lists, so i must be at least 1.
   */
  public void up(int i) {
    
    Object tmp = elements.get(i-1);
    elements.set(i-1, elements.get(i));
    elements.set(i, tmp);
    
    tmp = xpaths.get(i-1);
    xpaths.set(i-1, xpaths.get(i));
    xpaths.set(i, tmp);

    tmp = use.get(i-1);
    use.set(i-1, use.get(i));
    use.set(i, tmp);
    
    fireTableDataChanged();
  }
  
  /**
   * Swaps row i with the row below it in all three lists, so i must be less than last().
   */
  public void down(int i) {
    
    Object tmp = elements.get(i+1);
    elements.set(i+1, elements.get(i));
    elements.set(i, tmp);
    
    tmp = xpaths.get(i+1);
    xpaths.set(i+1, xpaths.get(i));
    xpaths.set(i, tmp);

    tmp = use.get(i+1);
    use.set(i+1, use.get(i));
    use.set(i, tmp);
    
    fireTableDataChanged();    
  }

  public void change(int i, int j) {
	    
	    Object tmp = xpaths.get(i);
	    xpaths.set(i, xpaths.get(j));
	    xpaths.set(j, tmp);

	    tmp = elements.get(i);
	    elements.set(i, elements.get(j));
	    elements.set(j, tmp);
	    
	    tmp = use.get(i);
	    use.set(i, use.get(j));
	    use.set(j, tmp);
	    
	    fireTableDataChanged();
	  }
  
  public int last(){
    return (xpaths.size()-1);
  }
  
  public void insert(int i) {
    elements.add(i,"");
    xpaths.add(i,new LinkedList());
    use.add(i,new Boolean(true));
    fireTableDataChanged();
  }

  public void delete(int i) {
    elements.remove(i);
    xpaths.remove(i);
    use.remove(i);
    // Removing the only row puts the placeholder row back, so the table never shows zero rows
    // after a delete.
    if ((i == 0) && (elements.size() == 0)){
      elements.add("");
      xpaths.add(new LinkedList());
      use.add(new Boolean(true));      
    }
    fireTableDataChanged();
  }
  
  
  /**
   * Only the names column is editable; keys change through editCell.
   */
  public boolean isCellEditable(int arg1,int arg2){
	return (arg2!=1);
  }

  public void setValueAt(Object value,int rowIndex,int columnIndex){
	// indexOf finds the first row with the trimmed name, and the edit is kept only when that row
	// is this one or none. With rows "a" and "b", typing " a " into row 1 finds row 0, shows the
	// error and leaves "b". The event fires either way, so the cell redraws the stored name.
	int key = elements.indexOf(((String)value).trim());
    if ((key == rowIndex) || (key == -1)){
      elements.set(rowIndex , ((String)value).trim());
    } else {
    	// error message
    	JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                "Element " + ((String)value).trim() + " is already defined!", 
                "Declaration error",
                JOptionPane.ERROR_MESSAGE);     	
    }
    this.fireTableDataChanged();
  }

  private static Class classForName(String name){
    try{
      return Class.forName(name);
    }
    catch(ClassNotFoundException ex){
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
