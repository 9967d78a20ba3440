/*
 * Shows an ordered agenda of processing steps in one read-only table column. Each row is an
 * ApplyCouple, and its operation code picks the displayed text. The list is shared with whoever
 * passes it to the constructor or reads it through getToDo. Every mutator fires a full
 * data-changed event so the table redraws.
 */
package clark.tfsa;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

public class TFSAApplyModel extends AbstractTableModel{

	public static final short GRAMMAR_OPERATION = 0;
	public static final short SAVE_OPERATION = 1;
	public static final short GROUP_OPERATION = 2;
	
  private LinkedList todo;

  public TFSAApplyModel(){
	  todo = new LinkedList();
  }

  public TFSAApplyModel(LinkedList todo){
	  this.todo = todo;
  }
  
  public LinkedList getToDo(){
    return todo;
  }
  
  /**
   * Return always one.
   */
  public int getColumnCount(){
    return 1;
  }

  public int getRowCount(){
    return todo.size();
  }

  /**
   * The operation code selects the label, and grammar and group steps append the couple's value;
   * operation 0 with value "g1" shows "Apply grammar : g1".
   */
  public Object getValueAt(int rowIndex , int columnIndex){
	  ApplyCouple oint = ((ApplyCouple)todo.get(rowIndex));

	  switch (oint.getOperation()){
	  case GRAMMAR_OPERATION: return "Apply grammar : "+oint.getValue();
	  case SAVE_OPERATION : return "Save the document";
	  case GROUP_OPERATION : return "Apply group : "+oint.getValue();
	  }

	  // Any other operation code falls back to the save label.
	  return "Save the document";
  }

  static Class textFieldClass;

  /**
   * The class is looked up by name once and cached in the static field, which all instances share.
   */
  public Class getColumnClass(int columnIndex){
    return (textFieldClass == null) ?
        (textFieldClass = classForName("javax.swing.JTextField")) :
        textFieldClass;
  }

  public String getColumnName(int index) {
	    return "Agenda";
	  }

  public void removeRow(int index) {
    todo.remove(index);
    fireTableDataChanged();
  }

  public void addRow(int index, String grammar){
    todo.add(new ApplyCouple(GRAMMAR_OPERATION, grammar));
    fireTableDataChanged();
  }
  
  public void insertRow(int place, String grammar){
    todo.add(place, new ApplyCouple(GRAMMAR_OPERATION, grammar));
    fireTableDataChanged();
  }

  public void addRow() {
    todo.add(new ApplyCouple(SAVE_OPERATION));
    fireTableDataChanged();
  }

  public boolean isCellEditable(int arg1,int arg2){
    return false;
  }

  public void setValueAt(Object value,int rowIndex,int columnIndex){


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
