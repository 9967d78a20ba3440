/*
 * Lets the user reorder a SortManager's rows; every move swaps entries in the model's tsort at
 * once. The fields pos and old are shared by the mouse handlers and the popup action: a press
 * records the row, a drag walks it toward the pointer, and a release ends the drag.
 */
package clark.tokenizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Table for the sort order: rows are moved by dragging them, or with UP and DOWN
 * from the right-click menu.
 */
public class SortTable extends JTable implements ActionListener, MouseMotionListener {

  /** the row under the mouse pointer */
  private int pos = -1;

  /** the row being dragged */
  private int old = -1;

  private SortManager model;

  public SortTable(SortManager model) {
    super(model);
    this.model = model;
    addMouseMotionListener(this);
    // Makes sure mouse events reach the processMouseEvent override below.
    enableEvents(MouseEvent.MOUSE_EVENT_MASK);
  }

  public void mouseDragged(MouseEvent e) {
    pos = rowAtPoint(e.getPoint());
    if (old == -1 || pos == -1) {
      return;
    }
    if (pos != old) {
      // The row moves one step per swap of neighbours. For example, with old 1 and pos 4 the swaps
      // are (2,1), (3,2) and (4,3), so the dragged item ends at row 4, the rows between shift up
      // by one, and old becomes 4.
      int step = pos > old ? 1 : -1;
      while (old != pos) {
        model.change(old + step, old);
        old += step;
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  protected void processMouseEvent(MouseEvent e) {
    // The right button only builds a popup, and only on press, for the row under the pointer; UP
    // is left out for the first row and DOWN for the last.
    if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
      if (e.getID() != MouseEvent.MOUSE_PRESSED) {
        return;
      }
      pos = rowAtPoint(e.getPoint());
      if (pos == -1) {
        return;
      }
      JPopupMenu popup = new JPopupMenu();
      JMenuItem item;
      if (pos != 0) {
        item = new JMenuItem("UP");
        item.addActionListener(this);
        popup.add(item);
      }
      if (pos != model.last()) {
        item = new JMenuItem("DOWN");
        item.addActionListener(this);
        popup.add(item);
      }
      popup.show(this, e.getX(), e.getY());
      return;
    }
    // Other buttons record the pressed row as the one being dragged, and a release ends the drag;
    // super still gets the event so that selection keeps working.
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      pos = rowAtPoint(e.getPoint());
      old = pos;
    }
    if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      old = -1;
    }
    super.processMouseEvent(e);
  }

  public void actionPerformed(ActionEvent ae) {
    if (pos == -1) {
      return;
    }
    if (ae.getActionCommand().equals("UP")) {
      model.up(pos);
    }
    if (ae.getActionCommand().equals("DOWN")) {
      model.down(pos);
    }
    // Cleared so a later menu action cannot reuse a stale row.
    pos = -1;
  }
}
