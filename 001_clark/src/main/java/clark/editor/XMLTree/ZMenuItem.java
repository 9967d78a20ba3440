package clark.editor.XMLTree;

import java.awt.AWTEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

class ZMenuItem extends JMenuItem {
    
	ZMenuItem(String text) {
        super(text);
        // Mouse events are enabled explicitly so processMouseEvent below receives them.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }
    
    /**
     * Ignores right button mouse events, so they do not trigger the item
     */
    protected void processMouseEvent(MouseEvent e) {
        // Right-button events are dropped so a right-click inside the popup does not trigger the
        // item.
        if ( (e.getModifiers() & InputEvent.BUTTON3_MASK) > 0 ) return;
        super.processMouseEvent(e);
    }
}
