package clark.extract;

import clark.editor.ClarkEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * A dialog for viewing and optionally editing the text of a table cell.
 */
 public class CellViewDialog extends JDialog implements ActionListener
    {
    private String cellText;
	private boolean retres;
	private ATextArea area;
    // Create a dialog with a title and some text.
    public CellViewDialog(JDialog parent, String text, String title, boolean retresp)
        {
        // The dialog is modal, so show() in showx blocks until the dialog is disposed.
        super(parent, title, true);
        this.retres = retresp;
        cellText = text;
        }

	// Create a dialog with a title and some text.
	 public CellViewDialog(String text, String title, boolean retresp)
        {
        super (ClarkEditor.clarkFrame, title, true);
		this.retres = retresp;
        // Save the dialog text for later use.
        cellText = text;
        }
    
    // Handle the buttons
    	public void actionPerformed(ActionEvent evt) {
    		if(evt.getActionCommand().equals("Update")){
    		    // Only Update copies the text back. Close leaves cellText null, so showx returns
    		    // null.
    		    cellText = area.getText();
    		    // Close the dialog
				this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
				dispose();
    		}
    		else if(evt.getActionCommand().equals("Close")){
				// Close the dialog
				this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
				dispose();
    		}
    	}

    // The blocking method that makes the dialog appear.
    public String showx()

        {
        // Create an area to show the text.
		area = new ATextArea (cellText);
		area.setFont (ClarkEditor.SYSINFO.getTextWindowFont ());
		
        // The text has been set in the dialog components.
        cellText = null;
        
        // Make the area able to wrap around.
        area.setLineWrap(true);
        
		// retresp picks the mode. False gives a read-only area with a Close button; true gives an
		// editable area with an Update button.
		if(!retres)
		area.setEditable (false);
		area.setBackground (new Color(255, 251, 218));
        area.setMargin (new Insets (0, 5, 0, 10));
		// Create a scroller to handle overflow.
        JScrollPane scroller = new JScrollPane(area);
        // Line wrap is on, so long text scrolls vertically within this 400x100 view.
        scroller.setPreferredSize(new Dimension(400, 100));
        
        // Add the area to the contentPane of the dialog.
        getContentPane().add("Center", scroller);
    	JButton button;
    	// Create a button to dismiss the dialog.
    	if(!retres)
			button = new JButton("Close");
    	else
			button = new JButton("Update");
        	button.addActionListener(this);
        	getRootPane().setDefaultButton(button);
        
        	// Add the button to the contentPane of the dialog.
        	getContentPane().add("South", button);
        
        	// Pack the dialog to size up properly.
        	pack();
        	// Start the dialog centered over the owner.
        	setLocationRelativeTo(getOwner());
        	// Request the focus be on the dismiss button.
        	button.requestFocus();
        // Since we are modal, we can now block until an action occurs.
        super.show();
        
        // The text in this object was set to null before the modal dialog
        // was displayed.

        // When the user clicks on the Update button, the event handler sets
        // the cellText to the text from the text area.  Send this
        // text back to the class that asked to display the dialog.
        return cellText;
        }
    }
