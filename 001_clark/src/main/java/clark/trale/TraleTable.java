/*
 * Table view over a TraleTableManager that routes key events through the editor's keyboard
 * handling and offers a right-click menu. A right-click stores the row under the pointer in pos
 * and shows Save to File, View and Load in Editor. Choosing an item passes that stored row to the
 * matching model method.
 */
package clark.trale;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class TraleTable extends JTable implements ActionListener{

	private int pos = -1;

	public TraleTable(TraleTableManager m) {
		super(m);
	}

	// Map key events to a mode function if necessary then process event
	protected void processKeyEvent(KeyEvent e){
		// When the auxiliary keyboard is active, the typed character is swapped for its mapped
		// character before the table handles the event.
		KeyboardManager.check4keys(e);
    	if (ClarkEditor.clarkFrame.auxKeyboardInUse) {
			e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar()));
		}
		super.processKeyEvent(e);
	}

	protected void processMouseEvent(MouseEvent e) {
		if((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {

			// rowAtPoint gives -1 when the click falls outside every row, and actionPerformed uses
			// the stored value as it is.
			pos = rowAtPoint(e.getPoint());
			JPopupMenu popup = new JPopupMenu();

			JMenuItem menuItem;

			menuItem = new JMenuItem ("Save to File");
			menuItem.addActionListener (this);
			popup.add (menuItem);

			menuItem = new JMenuItem ("View");
			menuItem.addActionListener (this);
			popup.add (menuItem);

			menuItem = new JMenuItem ("Load in Editor");
			menuItem.addActionListener (this);
			popup.add (menuItem);

			popup.show (this, e.getX(), e.getY());

		}
		// The event is still passed on, so the table's usual mouse handling also runs for
		// right-clicks.
		super.processMouseEvent(e);
	}


	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Save to File")) {
			((TraleTableManager)this.getModel()).save(pos);
		} else if (ae.getActionCommand().equals("View")) {
			((TraleTableManager)this.getModel()).view(pos);
		} else if (ae.getActionCommand().equals("Load in Editor")) {
			((TraleTableManager)this.getModel()).load(pos);
        }
	}
}
