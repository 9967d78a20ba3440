/*
 * Backs a four-column editable table of extraction rules, with left context, search, right context
 * and return columns stored as four parallel lists that always grow and shrink together. Editing
 * the last row appends a fresh blank row, so the table keeps a blank row at the end. A row whose
 * cells are all blank is removed, unless it is the last row. A return cell counts as blank when it
 * is empty or holds the default "\w". The getters hand out the live lists rather than copies.
 */
package clark.extract;

import java.util.LinkedList;

/** TableModel for regular expression input **/
class GrammarTableModel extends javax.swing.table.AbstractTableModel {

    /**
     * Each list holds one entry per row, indexed by row number; every new row gets "" in the first
     * three columns and "\w" in ret.
     */
    LinkedList left, center, right, ret;

    /** Creates new GrammarTableModel (one row by default)*/
    public GrammarTableModel() {
        left = new LinkedList();
        left.add("");
        center=new LinkedList();
        center.add("");
        right=new LinkedList();
        right.add("");
        ret=new LinkedList();
        ret.add("\\w");
    }

    public int getColumnCount() {
        return 4;
    }
    public int getRowCount() {
        return left.size();
    }
    public Object getValueAt(int row, int col) {
        switch(col) {
            case 0 : return left.get(row);
            case 1 : return center.get(row);
            case 2 : return right.get(row);
            case 3 : return ret.get(row);
            default : return "";
        }
    }
    public String getColumnName(int col) {
        switch(col) {
            case 0 : return "Left Context";
            case 1 : return "Search";
            case 2 : return "Right Context";
            case 3 : return "Return";
            default : return "";
        }
    }
    /**
     * Every cell is editable, whatever its row or column.
     */
    public boolean isCellEditable(int x,int y) {
        return true;
    }

    /**
     * Replacing listenerList discards every registered table model listener.
     */
    public void clearListeners() {
        listenerList = new javax.swing.event.EventListenerList();
    }

    /** Sets cell value and adds a blank row at the end if edited row is last **/
    public void setValueAt(Object obj,int row,int col) {
        if(col==0) left.set(row,obj);
        else if(col==1) center.set(row,obj);
        else if(col==2) right.set(row,obj);
        else ret.set(row,obj);
        // The check uses the size before the append, so only an edit to the row that was last adds
        // a new row.
        if(row==left.size()-1) {
            left.add("");
            right.add("");
            center.add("");
            ret.add("\\w");
            fireTableDataChanged(); //rows added
        }
        // clear runs after any append. For example, typing "a" into the single row's search cell
        // adds row 1; clearing it again edits row 0, which is no longer last, so clear finds it
        // blank and removes it, leaving one blank row.
        clear(row,col);
    }

    //removes row if all empty
    public void clear(int row,int col) {
        boolean removes=true;
        if(!((String) left.get(row)).equals("")) removes=false;
        if(!((String) center.get(row)).equals("")) removes=false;
        if(! ((String) right.get(row)).equals("")) removes=false;
        // The return column counts as blank when it is empty or still holds the default "\w".
        if(! ((String) ret.get(row)).equals("") && ! ((String) ret.get(row)).equals("\\w")) removes=false;
        if(removes) removeRow(row);
        else fireTableCellUpdated(row,col);
    }

    //removes row
    public void removeRow(int row) {
        // Refuses to remove the last row, which keeps the trailing blank row in place.
        if(row>=getRowCount()-1) return;
        left.remove(row);
        center.remove(row);
        right.remove(row);
        ret.remove(row);
        fireTableRowsDeleted(row,row);
    }

    public LinkedList getLeft() {
        return left;
    }
    public LinkedList getSearch() {
        return center;
    }
    public LinkedList getRight() {
        return right;
    }
    public LinkedList getReturn() {
        return ret;
    }

}
