package clark.constraints.numberConstraints;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Table of the number constraints. Rows are inserted and deleted from a right-click menu.
 * pos is the row under the last menu click.
 */
public class NumberConstTable extends JTable implements ActionListener {

    /**
     * -1 means no row was under the last click.
     */
    private int pos = -1;

    public NumberConstTable(SimpleConstraintManager model) {
        super(model);
    }

    /**
     * Keys go to KeyboardManager first. When the aux keyboard is in use, the character is replaced
     * before JTable handles it.
     */
    protected void processKeyEvent(KeyEvent e) {
        // KeyboardManager sees the key before the aux character replaces it.
        KeyboardManager.check4keys(e);
        if (ClarkEditor.auxKeyboardInUse) {
            e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar()));
        }
        super.processKeyEvent(e);
    }

    protected void processMouseEvent(MouseEvent e) {
        // Only a right-button press opens the menu; every other mouse event goes straight to
        // JTable.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0
            && e.getID() == MouseEvent.MOUSE_PRESSED) {
            // rowAtPoint gives -1 below the last row, so only Insert is offered there.
            pos = rowAtPoint(e.getPoint());
            JPopupMenu pm = new JPopupMenu();
            JMenuItem mi = new JMenuItem("Insert row");
            mi.addActionListener(this);
            pm.add(mi);

            // Without a row under the pointer there is nothing to delete.
            if (pos != -1) {
                mi = new JMenuItem("Delete row");
                mi.addActionListener(this);
                pm.add(mi);
            }
            pm.show(this, e.getX(), e.getY());
        }
        // The press still reaches JTable, which handles it as usual.
        super.processMouseEvent(e);
    }

    /**
     * Insert goes after the clicked row; with pos -1 it goes at index 0. An edit in progress is
     * cancelled first, since its row may move.
     */
    public void actionPerformed(ActionEvent e) {
        if (getCellEditor() != null)
            getCellEditor().cancelCellEditing();
        SimpleConstraintManager model = (SimpleConstraintManager) getModel();
        if (e.getActionCommand().equals("Insert row")) {
            // Row 2 clicked inserts at 3; with pos -1 the row goes to index 0.
            model.insertRowAt(pos + 1);
        }
        if (e.getActionCommand().equals("Delete row")) {
            model.deleteRowAt(pos);
        }
        // Reset so the next action always needs a new menu click.
        pos = -1;
    }

}
