/*
 * Table model over a 94-entry char array with one row per printable ASCII key, from '!' (33) to
 * '~' (126). The columns show the key, the numeric code assigned to it, and that code as a
 * character. The array is held by reference, so edits to the Code column write straight into the
 * caller's array.
 */
package clark.editor.KeyboardManager;

import javax.swing.table.AbstractTableModel;

class KeyModel extends AbstractTableModel
    {
    char keyCodes[];

    KeyModel( char codes[] )
	{
	if( codes==null )
	    keyCodes=KeyboardManager.generateBlank();
	else
	    keyCodes=codes;
	}

    /**
     * Row r belongs to key 33+r; for example, row 32 is 'A' (65).
     */
    public int     getRowCount()           { return 94; }
    public int     getColumnCount()        { return 3; }
    public Object  getValueAt(int row, int column)
	{
	switch(column){
	
	    case 0:
		return (((char)(33+row))+"");
	    case 1:
		return (((int)keyCodes[row]) + "");
	    case 2:
		return (new Character(keyCodes[row]));
	    default:
		return("");
	    }
	}

    public void setValueAt(Object aValue, int row, int column)
	{
        try{
	    // Integer.decode accepts decimal, hex ("0x41" or "#41") and leading-zero octal; text that
	    // fails to parse is dropped by the catch, and the cell keeps its value.
	    int nn=Integer.decode((String)aValue).intValue();
	    // Only 1..63999 is stored; other numbers leave the entry unchanged, though the row is
	    // still refreshed.
	    if(nn>0 && nn<64000)
		keyCodes[row]=(char)nn;
	    fireTableRowsUpdated(row,row);
	    }
	catch(Exception exc){}
	}

    public String getColumnName(int column)
	{
	switch(column){
	    case 0:
		return "Key";
	    case 1:
		return "Code";
	    case 2:
		return "Char";
	    default:
		return(null);
	    }
	}
    public boolean  isCellEditable(int row,int column)
	{
	return (column==1);
	}
    
    public void setData(char newCodes[]){
	if( newCodes==null )
	    keyCodes=KeyboardManager.generateBlank();
	else
	    keyCodes=newCodes;
	fireTableDataChanged();
	}
    
    public char getCharAt(int row){
	return(keyCodes[row]);
	}
    }
