package clark.editor.XMLTree;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.validator.Validator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * ParentChooser is a form which allows the user to select the parent of one
 * element of a file, choosing among a list of possible parents. It provides some
 * possibility of retrieving lists of parents to select and the possibility to
 * define new parents. If the form ends without a selection (ie operation
 * Cancelled) then result is null.
 */
class ParentChooser
	extends JDialog
	implements ActionListener, WindowListener {

	// Possible Frag values
	private static final short POSSIBLE_MASK = (short) (1 << 0);
	/**
	 * Each mask's bit index equals the index of its checkbox in chBoxes, which lets
	 * actionPerformed rebuild the mask as 1 << i.
	 */
	private static final short VALID_PARENT_MASK = (short) (1 << 1);
	private static final short VALID_MASK = (short) (1 << 2);
	private static final short CONSTR_MASK = (short) (1 << 3);

	private short status;
	LinkedList allTags, possibleTags, validGrandTags, validChildTags, constrainedTags;
	JCheckBox[] chBoxes = new JCheckBox[4];
	JComboBox choices;

	/**
	 * Generic Constructor.
	 */
	public ParentChooser(
		LinkedList list1,
		LinkedList list2,
		LinkedList list3,
		LinkedList list4,
		LinkedList list5,
		String title) {

		// The dialog is modal, so show() in chooseParent blocks until it is disposed.
		super(ClarkEditor.clarkFrame, title, true);
		allTags = list1;
		possibleTags = list2;
		validGrandTags = list3;
		validChildTags = list4;
		constrainedTags = list5;

		// Get initial status
		status = ClarkEditor.SYSINFO.getInsertParentOptions();

		getContentPane().setLayout(new BorderLayout());

		// North Panel: List's Fragmentation
		JPanel optionsPanel = new JPanel(new GridLayout(4, 1));
		optionsPanel.setBorder(
			BorderFactory.createTitledBorder("Parents List Options"));

		JCheckBox box0 = new JCheckBox("Possible for selection", (status & POSSIBLE_MASK) > 0);
		box0.addActionListener(this);
		optionsPanel.add(box0);
		chBoxes[0] = box0;

		JCheckBox box1 = new JCheckBox("Valid for selection's parent", (status & VALID_PARENT_MASK) > 0);
		box1.addActionListener(this);
		optionsPanel.add(box1);
		chBoxes[1] = box1;

		JCheckBox box2;
		if (title.equals("Choose a parent"))
			box2 = new JCheckBox("Valid for selection", (status & VALID_MASK) > 0);
		else
			box2 = new JCheckBox("Valid for selection's content", (status & VALID_MASK) > 0);
		box2.addActionListener(this);
		optionsPanel.add(box2);
		chBoxes[2] = box2;

		// Only the "Choose a parent" variant offers the constraints filter. Otherwise a checkbox
		// that is never shown fills slot 3 so the loops over four entries still work, and it
		// always reads as unselected.
		if (title.equals("Choose a parent")) {
			JCheckBox box3 = new JCheckBox("Produced by constraints", (status & CONSTR_MASK) > 0);
			box3.addActionListener(this);
			optionsPanel.add(box3);
			chBoxes[3] = box3;
		}
		else
			chBoxes[3] = new JCheckBox("");

		getContentPane().add(optionsPanel, BorderLayout.NORTH);

		// List of Tags displayed as a combobox
		choices = new JComboBox();
		choices.setBackground(Color.white);
		getContentPane().add(choices, BorderLayout.CENTER);

		// Refine the list of possible parents
		refineList(chBoxes[0].isSelected(), chBoxes[1].isSelected(), chBoxes[2].isSelected(), chBoxes[3].isSelected());

		// Center Panel: the list of parents
		choices.setBackground(Color.white);
		// Disabled when the filters leave nothing to choose, though "User Tag" can still add an
		// entry.
		choices.setEnabled(choices.getItemCount() > 0);
		getContentPane().add(choices, BorderLayout.CENTER);

		// Commands panel
		JPanel pan = new JPanel();
		JButton b = new JButton("OK");
		b.addActionListener(this);
		b.setDefaultCapable(true);
		pan.add(b);
		JButton ok = b;
		b = new JButton("Cancel");
		b.addActionListener(this);
		pan.add(b);
		b = new JButton("User Tag");
		b.addActionListener(this);
		pan.add(b);
		getContentPane().add(pan, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(ok);
	}

	/**
	 * chooseParent starts the interaction with the window and returns the user's
	 * choice. If no choice was made the result is null.
	 */
	public String chooseParent() {
		pack();
		setLocationRelativeTo(ClarkEditor.clarkFrame);
		this.addWindowListener(this);
		show();

		// Cancel and closing the window set choices to null, which is how "no choice" reaches the
		// caller. OK leaves the current selection in place, and that may be null if the list is
		// empty.
		if (choices == null) {
			return null;
		}
		return (String) choices.getSelectedItem();
	}

	/**
	 * This listens for actions: OK for checking if something was chosen, Cancel 
	 * for cancelling the operation.
	 */
	public void actionPerformed(ActionEvent e) {
		// The OK button
		if (e.getActionCommand().equals("OK")) {
			dispose();
			// Store into directives the List options, if change
			int mask = 0;
			// Rebuilds the option bits from the checkboxes. The options are saved only on OK and
			// only when they differ from the stored status.
			for (int i = 0; i < 4; i++) {
				if (chBoxes[i].isSelected()) {
					mask |= (1 << i);
				}
			}
			if (mask != status) {
				ClarkEditor.SYSINFO.updateInsertParentOptions((short) mask);
			}
			return;
		}

		// Cancel Button
		if (e.getActionCommand().equals("Cancel")) {
			choices = null;
			dispose();
			return;
		}

		// User Tag The user defines a tag which should be displayed
		if (e.getActionCommand().equals("User Tag")) {
			String name =
				new ClarkDialog(this, "User Tag").showDialog(
					"Please, enter a valid tagname : ");
			if (name != null && name.trim().length() != 0) {
				name = name.trim();
				// Validate the input
				int pos = Validator.testTagname(name);
				// testTagname returns -1 for a valid name, otherwise the index of the first bad
				// character. The dialog stays open so the user can try again.
				if (pos != -1) {
					JOptionPane.showMessageDialog(
						this,
						"Invalid character in tagname '"
							+ name
							+ "' at position: "
							+ pos
							+ ", char: '"
							+ name.charAt(pos)
							+ "'!",
						"Invalid Character in Tagname",
						JOptionPane.ERROR_MESSAGE);
					return;
				}
				else {
					// The user's tag is added to the current filtered model only, so changing a
					// filter later throws it away.
					choices.addItem(name);
					choices.setSelectedItem(name);
				}
			}
			else {
				return;
			}
			dispose();
			return;
		}

		// One of the fragmentation actions: refine the list of possible Tags
		refineList(chBoxes[0].isSelected(), chBoxes[1].isSelected(), chBoxes[2].isSelected(), chBoxes[3].isSelected());
	}

	/**
	 * refineList refines the list of tags via some the flag values of the
	 * checkBoxes
	 */
	private void refineList(boolean b0, boolean b1, boolean b2, boolean b3) {

		// Start with all possible Tags
		LinkedList tags = (LinkedList) (b0 ? possibleTags.clone() : allTags.clone());

		// "Valid for selection's parent"
		if (b1) {
			// Filters only narrow the list, applied by intersection on a clone so the source lists
			// stay as they were. When no constraints list is supplied, the constraints filter is
			// ignored.
			tags.retainAll(validGrandTags);
		}
		// "Valid for selection"
		if (b2) {
			tags.retainAll(validChildTags);
		}
		// "Produced by constraints"
		if (b3 && constrainedTags != null) {
			tags.retainAll(constrainedTags);
		}

		choices.setModel(new DefaultComboBoxModel(tags.toArray()));
		// Opens the popup only for changes made while the dialog is visible, never during
		// construction.
		if (choices.isShowing()) {
			choices.setEnabled(tags.size() > 0);
			if (choices.getItemCount() > 0) {
				choices.showPopup();
			}
		}
	}

	//Empty implementations: non used right now
	public void windowActivated(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}

	/**
	 * windowClosing performs the actions for a cancellation.
	 */
	public void windowClosing(WindowEvent e) {
		// Closing the window counts as Cancel, so chooseParent returns null.
		actionPerformed(new ActionEvent(this, 1001, "Cancel"));
	}

}
