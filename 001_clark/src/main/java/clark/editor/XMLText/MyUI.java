/*
 * Swing text-area UI delegate whose view factory builds a ColorView for each element, so text
 * paints in ColorView's colors.
 */
package clark.editor.XMLText;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.View;

public class MyUI extends BasicTextAreaUI{
	public View create(Element elem){
		return new ColorView(elem);
	}
	/**
	 * Static factory that Swing's UIManager calls reflectively when this class is registered as a
	 * UI delegate.
	 */
	public static ComponentUI createUI(JComponent c ) {
		return new MyUI();
	}
}
