/*
 * A table owned by a TableViewDialog that remaps typed keys through the auxiliary keyboard,
 * reports selection changes to that dialog, and offers a right-click menu for each cell. The right
 * click stores the cell's row and column in fields that the menu action reads later to open a
 * CellViewDialog. Only comment edits are written back into the TableViewModel and announced to its
 * listeners.
 */
package clark.extract;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

public class TableViewTable 
	extends JTable
	implements ActionListener {

	/**
	 * Cell under the last right click; actionPerformed reads these, so they must be set before the
	 * popup item fires.
	 */
	private int row = 0;
	private int col = 0;
	/**
	 * Last popup position, recorded only when a menu is actually shown.
	 */
	private int x = -1;
	private int y = -1;
	private TableViewDialog parent;	

	public TableViewTable (TableViewModel data, TableViewDialog d) {
	    	super(data);
	    	parent = d;
		enableEvents(500);
	}

	// intercepting keys typed to check whether they are special
	// if they are then setting the appropriate internal variables
	protected void processKeyEvent (KeyEvent ke) {
		KeyboardManager.check4keys(ke);
		if (ClarkEditor.auxKeyboardInUse)
			ke.setKeyChar(KeyboardManager.getAuxChar(ke.getKeyChar()));
		// The key is remapped before super handles it, so the table and its cell editors receive
		// the substituted character.
		super.processKeyEvent(ke);
	}
	
	public void columnSelectionChanged (ListSelectionEvent evt) {
		parent.updateChangeBox(this.getSelectedRow());
		super.columnSelectionChanged(evt);
	}
	
	public void valueChanged (ListSelectionEvent evt) {
		// parent is assigned only after super(data) returns, so this guard covers selection events
		// that arrive earlier.
		if (parent != null) {
			parent.updateChangeBox(this.getSelectedRow());
		}
		
		super.valueChanged(evt);
	}
	
	public String getText(int row, int col) {
		// Goes through getRealValueAt on the model, not getValueAt, so callers get the model's
		// underlying text for the cell.
		return((TableViewModel)getModel()).getRealValueAt(row, col);
	}
	
	protected void processMouseEvent(MouseEvent e) {
		// look for popup events
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
			// remember the clicked cell
			row = this.rowAtPoint(e.getPoint());
			col = this.columnAtPoint(e.getPoint());
			
			JPopupMenu popup = new JPopupMenu();
			JMenuItem menuItem = null;
			// Columns 0 and 2 get a read-only view and columns 1 and 3 a comment editor; any other
			// column gets no item, so no menu appears.
			switch(col) {
				case 0: menuItem = new JMenuItem("View Cell");
					break;
				case 1:
				case 3:	menuItem = new JMenuItem("Edit Comment");
					break;
				case 2: menuItem = new JMenuItem("View Cell");
					break;
			}
			
			// no menu outside the known columns
			if (menuItem != null) {
				menuItem.addActionListener(this);
				popup.add(menuItem);

				// save last mouse position
				x = e.getX();
				y = e.getY();

				// display popup panel
				popup.show(this, x, y);
			}
		}

		super.processMouseEvent(e);
		return;
	}
	
	public void actionPerformed(ActionEvent ae) {
		String name;
		
	    	if (ae.getActionCommand().equals("View Cell") || 
		    ae.getActionCommand().equals("Edit Comment")) {
			// Column 1 is redirected to column 3, so a comment edit from either column reads and
			// writes column 3, and the change to col stays in the field. Example: a right click on
			// row 4, column 1 gives the title "Comment on row 4", an editable dialog, and a result
			// stored at (4, 3).
			if (col == 1) col = 3;
			name = null;
			switch(col) {
				case 0: name = "Left Context on row "+row;
					break;
				case 1:	name = "Comment on row "+row;
					break;
				case 2:	name = "Right Context on row "+row;
					break;
				case 3: name = "Comment on row "+row;
					break;
			}

			CellViewDialog cvd = new CellViewDialog(parent,getText(row,col),name,(col==3)?true:false);
			String n;
			// A null result stores nothing, and only column 3 is ever written back; the update
			// event lets the view repaint that one cell.
			if ((n = cvd.showx()) != null && col == 3) {
				((TableViewModel)getModel()).setValueAt(n,row,col);
				((TableViewModel)getModel()).fireTableCellUpdated(row, col);
			}
		}
	}	
}
