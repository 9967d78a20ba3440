package clark.editor;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Dialog that let's the user choose one TFSA grammar.
 */
public class MatcherChooser extends JDialog implements ActionListener {
	/**
	 * The list is only built inside showDialog; with tfsa false it stays null.
	 */
	int count = 0;
	JList tms;
	/**
	 * Stays true unless OK is pressed with a selection, so closing the window counts as
	 * cancelling.
	 */
	boolean cancel = true;
	boolean tfsa;

	/**
	 * Constructor for MatcherChooser buiding the dialog
	 * for a TFSA grammar if desired.
	 */
	public MatcherChooser(String title, boolean tfsa) {
		super(ClarkEditor.clarkFrame, title, true);
		this.tfsa = tfsa;
	}

	/**
	 * Displays the dialog. When the methods returns,
	 * the dialog is disposed.
	 * @return String that represents the chosen TFSA.,
	 * if none was chosen, or the dialog was cancelled
	 * returns <CODE>null</CODE> 
	 */
	public String showDialog() {
		// Without the TFSA option nothing is shown and null is returned.
		if(tfsa == false) return null;
		LinkedList res = ClarkEditor.MEMORY.getTFSAManager().getAllTFSANamesSorted();
		if(res.size() == 0) {
			JOptionPane.showMessageDialog(this,
	                "You must construct at least one grammar first!",
	                "Error!",
	                JOptionPane.ERROR_MESSAGE);
	        return null;
		}
		Vector vname = new Vector(res);
		tms = new JList(vname);
			tms.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sp = new JScrollPane();
			sp.getViewport().add(tms);
		Container base = new JPanel();
			base.setLayout(new FlowLayout());
		JButton button = new JButton("OK");
			button.addActionListener(this);
			base.add(button);
		button = new JButton("Cancel");
			button.addActionListener(this);
			base.add(button);
		getContentPane().add("Center", sp);
		getContentPane().add("South", base);
		setSize(400, 200);
		setLocationRelativeTo(ClarkEditor.clarkFrame);
		// The dialog is modal, so show blocks until dispose is called from actionPerformed or the
		// window is closed.
		show();
		if(cancel==false)
			return((String) tms.getSelectedValue());
		return null;
	}

	/**
	 * Method actionPerformed handles the Cancel-
	 * and the OK-button.
	 */
	public void actionPerformed(ActionEvent ev) {
		if(ev.getActionCommand().equals("OK")) {
			// OK with no selection keeps the dialog open and shows an error instead.
			if(tms.getSelectedIndex() > -1) {
				cancel = false;
				dispose();
			}
			else
				JOptionPane.showMessageDialog(this,
	                "You must choose a grammar!",
	                "Error!",
	                JOptionPane.ERROR_MESSAGE);
		}
		// Buttons are told apart by their label text, so renaming a button changes which branch it
		// takes.
		if(ev.getActionCommand().equals("Cancel"))
			dispose();
	}
}
