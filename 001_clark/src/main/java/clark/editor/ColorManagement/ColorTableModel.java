/*
 * Table model that shows a ColorScheme as two columns: the XPath string of each record, and a
 * Change button colored with that record's color. The row count follows the scheme's record count
 * on every call.
 */
package clark.editor.ColorManagement;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

public class ColorTableModel extends AbstractTableModel    {
    ColorScheme cs;

    /**
     * Column classes, looked up by name on first use and then cached.
     */
    static Class buttonClass;
    static Class stringClass;


    ColorTableModel(ColorScheme cs)    {
        this.cs=cs;
    }


    public int getRowCount()    {
        return cs.getItemsCount();
    }


    public int getColumnCount()    {
        return 2;
    }
    
    
    public Class getColumnClass(int columnIdx)    {
         switch (columnIdx)    {
            case 1:
                 return (buttonClass==null)?buttonClass=classForName("javax.swing.JButton"):buttonClass;
            default:
                return (stringClass==null)?stringClass=classForName("java.lang.String"):stringClass;
        }        
    }    


    public Object getValueAt(int rowIndex, int columnIndex)    {
         switch (columnIndex)    {
            case 0:
                return cs.getXPath(rowIndex);
            default:
                // A new button is built on every call, with the record's color as its background.
                JButton temp=new JButton("Change");
                temp.setBackground(cs.getColor(rowIndex));
                return temp;    
        }
    }


    static Class classForName(String s)  {
        try {
        return Class.forName(s);
        }
        catch (ClassNotFoundException e)  {
                // A missing class is rethrown as an Error, so getColumnClass need not declare a
                // checked exception.
                throw new NoClassDefFoundError(e.getMessage());
        }
    }    
     

}
