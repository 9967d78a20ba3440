/*
 * A text area that passes each key event to KeyboardManager.check4keys and, while the editor's
 * auxiliary keyboard is on, replaces the typed character with KeyboardManager's mapped one before
 * normal handling.
 */
package clark.extract;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardManager;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

class ATextArea extends JTextArea {
	public ATextArea(String s){
		super(s);
	}
	protected void processKeyEvent(KeyEvent e){
		KeyboardManager.check4keys(e);
		if(ClarkEditor.clarkFrame.auxKeyboardInUse){
			e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar()));
		}
		super.processKeyEvent(e);
	}
}
