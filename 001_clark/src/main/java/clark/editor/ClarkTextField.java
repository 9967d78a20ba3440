/*
 * Gives every instance the system field font and a white background, whichever constructor is
 * used, and changes how key and mouse events are handled. Key events pass through the keyboard
 * manager and the shortcut manager before normal Swing handling. A right click on an editable
 * field opens a popup for clipboard, edit and symbol-insert actions. Each menu item uses this
 * field as its listener, so actionPerformed tells them apart by their label text.
 */
package clark.editor;

import clark.common.InsertSymbolDialog;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.extract.CellViewDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/*JTextField that ensures custom font, and
*KeyboardManager at the same time*/
public class ClarkTextField extends JTextField implements ActionListener{
	public ClarkTextField(String sss) {
		super(sss);
		setFont(ClarkEditor.SYSINFO.getFieldFont());
		setBackground(Color.white);
	}
	public ClarkTextField() {
		setFont(ClarkEditor.SYSINFO.getFieldFont());
		setBackground(Color.white);
	}
	public ClarkTextField(int columns) {
		super(columns);
		setFont(ClarkEditor.SYSINFO.getFieldFont());
		setBackground(Color.white);
	}
	
	/*You have to override this method to call Internal Keyboard mechanism*/
	protected void processKeyEvent(KeyEvent e) {
		// Runs first so the keyboard manager can consume the event; when the auxiliary keyboard is
		// on, the typed character is remapped before anything else sees it.
		KeyboardManager.check4keys(e);
		if (ClarkEditor.clarkFrame.auxKeyboardInUse) e.setKeyChar(KeyboardManager.getAuxChar(e.getKeyChar()));
		// Only unconsumed KEY_PRESSED events reach the shortcut manager, and a consumed event also
		// skips the default Swing handling below.
		if (!e.isConsumed() && e.getID() == KeyEvent.KEY_PRESSED) {
			ClarkEditor.clarkFrame.shortcutManager.keyPressed(e);
		}
		if (!e.isConsumed()) super.processKeyEvent(e);
	}
	
	protected void processMouseEvent(MouseEvent e) {
	// The popup is rebuilt on each right-button event; super is still called afterwards, so normal
	// mouse handling continues.
	if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0 && isEditable()) {
	    JPopupMenu popup = new JPopupMenu();
	    JMenuItem cut = new JMenuItem("Cut");
	    cut.addActionListener(this);
	    popup.add(cut);
	    JMenuItem copy = new JMenuItem("Copy");
	    copy.addActionListener(this);
	    popup.add(copy);
	    JMenuItem paste = new JMenuItem("Paste");
	    paste.addActionListener(this);
	    popup.add(paste);
	    JMenuItem delete = new JMenuItem("Delete");
	    delete.addActionListener(this);
	    popup.add(delete);
	    popup.addSeparator();
	    JMenuItem select = new JMenuItem("Select All");
	    select.addActionListener(this);
	    popup.add(select);
	    popup.addSeparator();
	    JMenuItem edit = new JMenuItem("Edit");
	    edit.addActionListener(this);
	    popup.add(edit);
	    popup.addSeparator();
	    JMenuItem insert = new JMenuItem("Insert Symbol");
	    insert.addActionListener(this);
	    popup.add(insert);
	    popup.show(this, e.getX(), e.getY());
	}
	super.processMouseEvent(e);
    }

    public void actionPerformed(ActionEvent e) {
	// Commands are matched against the menu labels above, so renaming an item also requires
	// changing its branch here.
	if (e.getActionCommand().equals("Cut")) {cut();} 
	else if (e.getActionCommand().equals("Copy")) {copy();} 
	else if (e.getActionCommand().equals("Paste")) {paste();} 
	else if (e.getActionCommand().equals("Delete")) {replaceSelection("");}  
	else if (e.getActionCommand().equals("Select All")) {selectAll();} 
	else if (e.getActionCommand().equals("Edit")) {selectEdit();}
	else if (e.getActionCommand().equals("Insert Symbol")) {selectInsert();}
    }

    private void selectEdit() {
	String s = new CellViewDialog(getText(), "Edit Vlaue", true).showx();
	// A null result means the dialog was cancelled, and the text is left unchanged.
	if (s == null) return;
	setText(s);
    }

    private void selectInsert() {
	String s = new InsertSymbolDialog().showx();
	if (s == null) return;
	// Splices the symbol in at the caret: text "abcd", caret 2 and symbol "x" give "abxcd", with
	// the caret moved to 3.
	int ins = getCaretPosition();
	setText(getText().substring(0, ins) + s + getText().substring(ins, getText().length()));
	setCaretPosition(ins + s.length());
    }

    
    /**
     * Runs the inherited mouse handling without the popup logic above.
     */
    public void runSuper(MouseEvent e) {
	super.processMouseEvent(e);
    }
    

}
