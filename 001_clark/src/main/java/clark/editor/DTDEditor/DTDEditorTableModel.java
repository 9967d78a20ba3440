/*
 * Row-vector table model shared by the DTD editor's element, attribute and entity tables, chosen
 * by whoUse values 1, 2 and 3. Cell edits are routed through DTDEditor before being stored.
 */
package clark.editor.DTDEditor;

import clark.common.UnifiedTableModel;

import java.util.Vector;

public class DTDEditorTableModel extends UnifiedTableModel 

{
	private DTDEditor dtdEditor = null;
	private int whoUse;
	
	public DTDEditorTableModel(Vector rows,String[] columns,
				DTDEditor dtdEditor,int which)
	{
		super(rows,columns);
		whoUse = which;
		this.dtdEditor = dtdEditor;
	}
	
	public boolean isCellEditable(int row, int col) 
	{
		// In the entity table, rows 0 to 4 hold the standard entities and are locked.
		if ((whoUse==3)&&(row>=0)&&(row<5))		
			return false;
		else 		
			return true;
	}
	
	public void setValueAt(Object aValue, int row, int column)
	{	
		if (dtdEditor == null)
			((Vector)rows.get(row)).set(column,aValue);
		else
		{
			String oldValue = (String)(((Vector)rows.get(row)).get(column));
		
			// A rejected name keeps the old value. Other attribute columns go to updateAttributes,
			// and element descriptions are passed to validateElementRegExpr.
			switch (whoUse)
			{
				case 1: 
				{
					if ((column == 0)&& (!dtdEditor.addElement((String)aValue,oldValue)))
							aValue = oldValue;
					if (column == 1)
							dtdEditor.validateElementRegExpr((String)aValue,row);
					break;
				}
				case 2: 
				{
					if (column ==0)
					{
						if (!dtdEditor.addAttribute((String) aValue,oldValue,row,column))
							aValue = oldValue; }
					else 
						dtdEditor.updateAttributes ((String) aValue ,row,column);
					break;
				}
				case 3:
				{
					if ((column ==0)&&(!dtdEditor.addEntity((String) aValue,oldValue,row,column)))
							aValue = oldValue;
					break;
				}
			}
		
			((Vector)rows.get(row)).set(column,aValue);
		}
	}
	
	/**
	 * Adds a blank row after currentRow, with a third cell only for three-column tables.
	 */
	public void insertEmptyRow (int currentRow)
	{
		Vector tempEmpty = new Vector();
		tempEmpty.add(0,"");
		tempEmpty.add(1,"");
		if (getColumnCount()==3)
			tempEmpty.add(2,"");
		
		rows.add(currentRow+1,tempEmpty);
		fireTableDataChanged();
	}
	
	public void insertRow(int row,Vector rowV)
	{
		// Inserts after the given row, not at it.
		rows.add(row+1,rowV);
		fireTableDataChanged();
	}
	
	public void deleteRow (int row)
	{
		rows.remove(row);
		fireTableDataChanged();
	}
	
	public Vector getRow(int row)
	{
		return (Vector)rows.get(row);
	}	
	
}
