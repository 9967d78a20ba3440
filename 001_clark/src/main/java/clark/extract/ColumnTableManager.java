/*
 * Table model with two columns: the entries of cols, shown read-only under fcolName, and a Boolean
 * "Choose" flag for each entry held in useit. The two vectors are kept parallel by index. insert
 * and delete change both vectors, and useWhat returns the entries whose flag is set. As a mouse
 * listener on the table header, it sets every flag to true on a left click and to false on a right
 * click.
 */
package clark.extract;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class ColumnTableManager extends AbstractTableModel implements MouseListener {
	private Vector cols;
	private Vector useit;
	String fcolName;
	static Class cachedTextFieldClass;
    static Class cachedBooleanClass;
    static Class cachedCheckBoxClass;
	// constructor
	public ColumnTableManager(Vector cols, String fcolName, boolean useitp){
       this.fcolName = fcolName;
	   this.cols = cols;
	   this.useit = new Vector();
	   // One flag is created per entry, each starting at useitp, so both vectors begin with the
	   // same length.
	   for(int i=0; i<cols.size(); i++){
			useit.add(new Boolean(useitp));
       }
	}
	// Get methods
	public Vector getCols(){
		return cols;
	}
	public Vector getUseit(){
		return useit;
	}
	public String getfcolName(){
		return fcolName;
	}
	// set methods
	public void setCols(Vector cols){
		this.cols = cols;
	}
	/**
	 * The setters do not check lengths, but getValueAt and useWhat need useit to have as many
	 * entries as cols.
	 */
	public void setUseit(Vector useit){
		this.useit = useit;
	}
	public void setfcolName(String fcolName){
		this.fcolName = fcolName;
	}
    // methods needed by AbstractTableModel
    public int getColumnCount() {
    return 2;
    }
    public int getRowCount() {
    return cols.size();
    }
    public Object getValueAt(int row, int col) {
     switch(col) {
			case 0: return cols.get(row); 
			case 1: return useit.get(row);
			default: return ""; 
     }
    }
    /**
     * Each class is loaded by name on first use and cached in a static field. Reporting Boolean
     * for column 1 makes JTable draw that column as check boxes.
     */
    public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0: return (cachedTextFieldClass == null)
                            ? (cachedTextFieldClass = classForName("javax.swing.JTextField"))
                            : cachedTextFieldClass;
			case 1: return (cachedBooleanClass == null)
                            ? (cachedBooleanClass = classForName("java.lang.Boolean"))
                            : cachedBooleanClass;
            default: return (cachedCheckBoxClass == null)
                            ? (cachedCheckBoxClass = classForName("javax.swing.JCheckBox"))
                    : cachedCheckBoxClass;
		}
    }
    public String getColumnName(int col) {
     switch(col) {
     	case 0: return fcolName;
     	case 1: return "Choose";
     	default:return "";
     }
    }
    /**
     * setValueAt ignores its column argument and writes to useit, which works only because column
     * 0 can never be edited.
     */
    public boolean isCellEditable(int row, int col) {
    	if (col ==0) return false;
     	else return true;
    }
	/**
	 * Replacing the inherited listener list drops every registered TableModelListener, so later
	 * fire calls reach no one until a listener is added again.
	 */
	public void clearListeners(){
		listenerList = new EventListenerList();
	}
    public void setValueAt(Object aValue, int row, int column) {
		useit.set(row, aValue);
    }
	public void insert(int row){
		// New rows are always appended with an empty name and an unchecked flag. The event names
		// the given row, so it matches only when row equals the row count before the call.
		cols.add("");
		useit.add(Boolean.FALSE);
		this.fireTableRowsInserted(row,row);
	}
	public void delete(int row){
		cols.remove(row);
		useit.remove(row);
		this.fireTableRowsDeleted(row,row);
	}
	public LinkedList useWhat(){
		LinkedList retval = new LinkedList();
		// The result keeps the order of cols, holding only the checked entries.
		for(int i=0; i<useit.size(); i++){
			if(((Boolean)useit.get(i)).booleanValue()){
				retval.add(cols.get(i));
			}
		}
		return retval;
	}
	// mouse Listener
	public void mouseClicked(MouseEvent e){
		Boolean val;
        int selectedStatus = e.getModifiers();
        // Button 1 is tested first, so if both button bits are set, the flags become true.
        if((selectedStatus & InputEvent.BUTTON1_MASK) > 0){
	        val = Boolean.TRUE;
		}
        else if((selectedStatus & InputEvent.BUTTON3_MASK) > 0){
	        val = Boolean.FALSE;
		}
        else return;
		// Clicks anywhere except the header, and clicks on the header's name column, change
		// nothing.
		if(e.getComponent() instanceof JTableHeader){
			JTableHeader header = (JTableHeader)e.getComponent();
			int column = header.columnAtPoint(e.getPoint());
			if(column==0)return;
			// Select/Deselect all cells
			for(int k=0; k<this.getRowCount(); k++){
				this.setValueAt(val,k,1);
			}
			// setValueAt fires no event, so a single data-changed event after the loop refreshes
			// all rows.
			this.fireTableDataChanged();
		}
	}

	public void mouseEntered(MouseEvent e){
		return;
	}

	public void mouseExited(MouseEvent e){
		return;
	}
	public void mousePressed(MouseEvent e){
		return;
	}
	public void mouseReleased(MouseEvent e){
		return;
	}
	// This method returns a Class object that represents the supported
	// classname. If the runtime environment does not suport this class, a
	// NoClassDefFoundError is thrown.
	static Class classForName(String classname){
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
 // Only the message is kept; the ClassNotFoundException is not attached as the cause.
 throw new NoClassDefFoundError(e.getMessage());
 }
	}
}
