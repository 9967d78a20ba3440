package clark.charConverter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog for picking a font family; the owner must be a CharManagerDialog, because Apply
 * casts it.
 */
class FontDialog extends JDialog implements ActionListener {
    private JList list;
    private String result = null;

    FontDialog(Dialog owner, String fontName) {
	super(owner, "Choose Font", true);
	JPanel cp = new JPanel(new BorderLayout());
	
	cp.add(new JLabel("Choose A New Font:"), BorderLayout.NORTH);

	String[] fontList =
	    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	list = new JList(fontList);
	// The current font is found case-insensitively; if it is not installed, nothing is selected
	// and OK returns null.
	int pos = getEntryIndex(fontList, fontName);
	if (pos != -1)
	    list.setSelectedIndex(pos);
	cp.add(new JScrollPane(list), BorderLayout.CENTER);

	JPanel buttonPanel = new JPanel();
	JButton b = new JButton("Apply");
	b.addActionListener(this);
	buttonPanel.add(b);
	b = new JButton("OK");
	// OK is the default button, so Enter confirms.
	this.getRootPane().setDefaultButton(b);
	b.addActionListener(this);
	buttonPanel.add(b);
	b = new JButton("Cancel");
	b.addActionListener(this);
	buttonPanel.add(b);

	cp.add(buttonPanel, BorderLayout.SOUTH);

	getContentPane().add(cp);
	pack();
	setLocationRelativeTo(getOwner());
    }

    /** Finds an entry in a String array (case insensitively of course)
	@return index of the entry if found, otherwise -1
    */
    public int getEntryIndex(String[] array, String name) {
	// name must not be null whenever the array has entries, or compareToIgnoreCase throws.
	for (int i = 0; i < array.length; i++)
	    if (array[i].compareToIgnoreCase(name) == 0)
		return i;
	return -1;
    }

    /** Shows the dialog, and returns user input.
	@return the font name or null if the user pressed Cancel
    */
    public String showDialog() {
        // Blocks until the dialog is closed, because the dialog is modal, so result holds the
        // choice made.
        super.show();
	return result;
    }

    /** Event proccessing for the 3 buttons.
	When the user hits Apply, the selected font name is sent to
	the CharManagerDialog to set the table font. If the user presses OK,
	the dialog is closed and the result is set and returned to the user.
	Cancel closes the dialog and sets result to null.
    */
    public void actionPerformed (ActionEvent e) {
        // Action commands default to the button labels, so renaming a button changes which branch
        // it takes.
        if (e.getActionCommand().equals("Cancel")) {
	    this.dispose();
	    result = null;
	    return;
	}
	else if (e.getActionCommand().equals("OK")) {
	    this.dispose();
	    // With no selection this is null, the same as Cancel.
	    result = (String) list.getSelectedValue();
	    return;
	} 
	else if (e.getActionCommand().equals("Apply")) {
	    result = (String) list.getSelectedValue();
	    if (result != null)
		((CharManagerDialog) getOwner()).setFont(result);
	    return;
	}
    }
}
