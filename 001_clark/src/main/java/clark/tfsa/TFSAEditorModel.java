/*
 * Lists grammars in three columns (name, editable, compiled) stored as parallel lists in data,
 * indexed by column. setData must supply the lists before any rows are read, since the initial
 * array holds no lists. Each mutator changes all affected lists at the same index before firing a
 * table event.
 */
package clark.tfsa;

import clark.tfsa.tfsaio.TFSAIOManager;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

public class TFSAEditorModel extends AbstractTableModel{

  private LinkedList[] data = new LinkedList[3]; //Grammar name, editable,compiled(ready to use)
  
  public void setData(LinkedList[] data){
    this.data = data; 
    fireTableDataChanged();
  }
  
  public int getColumnCount(){
    return data.length;
  }

  public int getRowCount(){
    return data[0].size();
  }

  public Object getValueAt(int rowIndex , int columnIndex){
  	return data[columnIndex].get(rowIndex);
  }

  static Class textFieldClass,booleanClass;

  /**
   * Column 0 reports JTextField and the others Boolean, which lets JTable draw the flags as check
   * boxes; both classes are looked up once and cached.
   */
  public Class getColumnClass(int columnIndex){
    return (columnIndex==0) ?
        ((textFieldClass == null) ?
        (textFieldClass = classForName("javax.swing.JTextField")) :
        textFieldClass)
        :
        ((booleanClass == null) ?
        (booleanClass = classForName("java.lang.Boolean")) :
        booleanClass);
  }
  
  public String getColumnName(int index){
  	switch (index){
  		case 0:return "Grammars"; 		
  		case 1:return "Editable";
  		case 2:return "Compiled";
  	}
  	return "";
  }
  
  public boolean isCellEditable(int arg1,int arg2){
	return false;  	
  }
  
  public String getName(int index){
  	return (String)data[0].get(index);
  }
  
  public void setCompiled(int index,boolean compiled){
  	data[2].set(index,new Boolean(compiled));
	fireTableCellUpdated(index,2);
  }
  
  public void setUpdated(int index,boolean editable){
  	data[1].set(index,new Boolean(editable));
	fireTableCellUpdated(index,1);
  }
  
  public boolean isEditable(int index){
  	return ((Boolean)data[1].get(index)).booleanValue();
  }
  
  public void addRow(String name,boolean update,boolean compiled){
	data[0].add(name);
	data[1].add(new Boolean(update));
	data[2].add(new Boolean(compiled));
	// The new row is appended, so its index is the size minus one.
	fireTableRowsInserted(data[0].size()-1,data[0].size()-1);
  }
  
  public void deleteRow(int index){
	data[0].remove(index);
	data[1].remove(index);
	data[2].remove(index);
	fireTableRowsDeleted(index,index);
  }
  
  public void setName(String name,int index){
	data[0].set(index,name);
	fireTableCellUpdated(index,0);
  }
	
  public void deleteMultiple(int[] rows,TFSAIOManager io){
  	int previous=-1;
  	// Works in two passes: each selected record is removed from io and its name set to null, then
  	// the null rows are compacted. Removing rows in the first pass would shift later indexes, so
  	// with rows 1 and 3 selected, the second removal would hit the wrong row.
  	for (int i=0; i<rows.length; i++){
  		int row = rows[i];
  		io.removeRecord((String)data[0].get(row));
  		data[0].set(row,null);
  	}
  	int i=0;
  	while (i!=data[0].size()){
  		if (data[0].get(i)==null){
  			data[0].remove(i);
  			data[1].remove(i);
  			data[2].remove(i);
  		} else i++;
  	}
  	fireTableDataChanged();
  }

  private static Class classForName(String name){
    try{
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex){
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
