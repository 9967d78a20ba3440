/*
 * Shows a KeyTableManager as a table whose rows can be reordered by dragging and changed through a
 * right-click menu. A mouse press records the row under the pointer in both pos and old. Dragging
 * then moves that row one step at a time to the row under the pointer. The menu stores the clicked
 * row in pos, and actionPerformed passes it to the model, whose row actions mostly treat -1 as no
 * row.
 */
package clark.sort;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class KeyTable extends JTable implements ActionListener, MouseMotionListener {

    /**
     * pos is the row under the last right click, press or drag; old is the current index of the
     * row being dragged, or -1 when there is none.
     */
    private int pos = -1, old = -1;

    public KeyTable(KeyTableManager model) {
        super(model);

        addMouseMotionListener(this);
        enableEvents(506L);
        enableEvents(501L);
        enableEvents(502L);
        enableEvents(500L);
        enableEvents(503L);

    }

    /**
     * Lets KeyboardManager see the key first and, while the auxiliary keyboard is on, swaps the
     * typed character for its mapped one before the table handles it.
     */
    protected void processKeyEvent(KeyEvent e) {

        KeyboardManager.check4keys(e);
        if (ClarkEditor.auxKeyboardInUse) {
            e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar()));
        }
        super.processKeyEvent(e);
    }

    /**
     * Dragging from old=1 to pos=3 calls change(2,1) and then change(3,2), so the dragged row ends
     * at 3 and the rows between shift up by one; old follows the row as it moves.
     */
    public void mouseDragged(MouseEvent e) {
        pos = rowAtPoint(e.getPoint());

        if (pos != old && pos != -1) {
            if (old != -1) {
                int step = pos > old ? 1 : -1;
                while (old != pos) {
                    ((KeyTableManager) getModel()).change(old + step, old);
                    old += step;
                }
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    protected void processMouseEvent(MouseEvent e) {

        // Delete needs at least two rows, UP is left out for the first row and DOWN for the last,
        // which keeps within the bounds that up and down do not check themselves.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {

            pos = rowAtPoint(e.getPoint());
            JPopupMenu pm = new JPopupMenu();
            JMenuItem mi = new JMenuItem("Insert row");
            mi.addActionListener(this);
            pm.add(mi);

            mi = new JMenuItem("Load Key");
            mi.addActionListener(this);
            pm.add(mi);

            mi = new JMenuItem("Save Key");
            mi.addActionListener(this);
            pm.add(mi);

            if (((KeyTableManager) getModel()).last() != 0) {
                mi = new JMenuItem("Delete row");
                mi.addActionListener(this);
                pm.add(mi);
            }

            if (pos != 0) {
                mi = new JMenuItem("UP");
                mi.addActionListener(this);
                pm.add(mi);
            }

            if (pos != ((KeyTableManager) getModel()).last()) {
                mi = new JMenuItem("DOWN");
                mi.addActionListener(this);
                pm.add(mi);
            }

            pm.show(this, e.getX(), e.getY());
        } else if (e.paramString().substring(0, e.paramString().indexOf(',')).equals("MOUSE_PRESSED")) {
            pos = rowAtPoint(e.getPoint());
            old = pos;
        }

        // Passing the event on keeps the table's normal selection handling.
        super.processMouseEvent(e);

    }

    public void actionPerformed(ActionEvent e) {
        // Insert adds the new row below the clicked one, or at the top when the click missed every
        // row.
        if (e.getActionCommand().equals("Insert row")) {
            ((KeyTableManager) getModel()).insert(pos + 1);
        }
        if (e.getActionCommand().equals("Delete row")) {
            ((KeyTableManager) getModel()).delete(pos);
        }
        if (e.getActionCommand().equals("UP")) {
            ((KeyTableManager) getModel()).up(pos);
            pos = -1;
        }
        if (e.getActionCommand().equals("DOWN")) {
            ((KeyTableManager) getModel()).down(pos);
            pos = -1;
        }
        if (e.getActionCommand().equals("Load Key")) {
            ((KeyTableManager) getModel()).loadKey(pos);
            pos = -1;
        }
        if (e.getActionCommand().equals("Save Key")) {
            ((KeyTableManager) getModel()).saveKey(pos);
            pos = -1;
        }

    }

}
