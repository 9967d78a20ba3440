/*
 * Gives the user feedback while the editor is busy: when ClarkEditor.currentCursor holds the wait
 * cursor, a click beeps and entering a component puts the wait cursor on the main frame. Focus
 * events from the tree and the text pane return at once, and the other focus and mouse events
 * change nothing.
 */
package clark.editor;

import clark.editor.XMLText.XMLTextPane;
import clark.editor.XMLTree.XMLTree;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ClarkFocusListenerM implements FocusListener, MouseListener {
  
  public void focusGained(FocusEvent  e){
      if (e.getSource() instanceof XMLTree)
	  return;
      if (e.getSource() instanceof XMLTextPane)
	  return;
  }
  
  public void focusLost(FocusEvent  e){
  }

  public void mouseClicked(MouseEvent e) {
      if (ClarkEditor.currentCursor == Cursor.WAIT_CURSOR)
	  Toolkit.getDefaultToolkit().beep();
  }  
  public void mouseEntered(MouseEvent e) {   
      if (ClarkEditor.currentCursor == Cursor.WAIT_CURSOR)
	  ClarkEditor.clarkFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  }  
  public void mouseExited(MouseEvent e) {
  }
  public void mousePressed(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
  }
  

}
