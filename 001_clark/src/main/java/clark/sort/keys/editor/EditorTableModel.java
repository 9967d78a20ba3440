package clark.sort.keys.editor;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Class provides table model for view specified
 * 'third' column of table (values aren't editable)
 */

public class EditorTableModel extends AbstractTableModel {

    /**
     * Names, xpaths and types are parallel lists: index i in each belongs to row i. The lists
     * passed in are stored as they are, so changes made here are seen by the caller and the
     * reverse.
     */
    private boolean hideType;
    private LinkedList names,xpaths,types;

    // nameList - key names, xpathList - key xpaths and type - key types
    public EditorTableModel(LinkedList nameList, LinkedList xpathList, LinkedList type) {
        names=nameList;
        xpaths=xpathList;
        types=type;
        hideType=false;
    }
    // Hide type column
    public void hideType() {
        hideType=true;
    }
    // Column count
    public int getColumnCount() {
        // With the type hidden only name and xpath are shown, and the types list is never read.
        return hideType? 2: 3;
      }
    // Row count
    public int getRowCount() {
        return names.size();
      }
    // Values at
    public Object getValueAt(int where,int column) {
        switch (column) {
          case 0:
            return names.get(where);
          case 1:
            return xpaths.get(where);
          case 2:
            return types.get(where);
          default:
            return "";
        }
      }
    // Internally stored class for column
    private static Class jTextFieldClass;
    // Return correct column class
    public Class getColumnClass(int column) {
        // Every column reports JTextField; the class is loaded once and cached in a static field.
        return jTextFieldClass==null ? (jTextFieldClass=classForName("javax.swing.JTextField")): jTextFieldClass;
      }
    // Is cell editable?
    public boolean isCellEditable(int where,int column) {
        return false;
      }
    // Returns specified column name
    public String getColumnName(int column) {
        switch (column) {
          case 0:
            return "Name";
          case 1:
            return "XPath";
          case 2:
            return "Type";
          default:
            return "";
        }
      }
    // Remove row at specified position
    public void deleteRow(int where) {
        names.remove(where);
        xpaths.remove(where);
        // The types list is left alone when types are hidden.
        if (!hideType) types.remove(where);
        fireTableRowsDeleted(where,where);
      }
    // Adds a new row with the given name, xpath and type
    public void addRow(String name,String xpath,String type) {
        names.add(name);
        xpaths.add(xpath);
        if (!hideType || type==null) types.add(type);
        // After the add, the new row sits at size - 1.
        fireTableRowsInserted(names.size()-1,names.size()-1);
      }
    // Update the row specified, replacing its name and its xpath
    public void updateRow(int where,String ndata,String xpath) {
        names.set(where,ndata);
        xpaths.set(where,xpath);
        fireTableRowsUpdated(where,where);
      }
    // Returns names
    public LinkedList getNames() {
        // Returns the live list, whose indices match table rows.
        return names;
      }
    // Loads a class by name
    static Class classForName(String name) {
        try {
          return Class.forName(name);
        }
        catch (ClassNotFoundException cnf) {
          // Turns the checked exception into an error so callers need no catch.
          throw new NoClassDefFoundError(cnf.getMessage());
        }
    }

}
