package clark.constraints;

import clark.editor.ClarkEditor;
import clark.tokenizer.Toke;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * This dialog is used to show for each constraint, the possible values to be inserted.
 */
public class ConstraintsChoiceDialog extends JDialog implements WindowListener
{
	private Constrainer owner;

	public JButton nextButton;

	public JComboBox choicesBox;

	/**
	 * The buttons of the dialog depend on the execution mode of the constraint
	 * (verification or insertion).
	 */
	public ConstraintsChoiceDialog(Constrainer owner, Object[] map, String choice, Object selectedItem, ValueConstraint vc, boolean highlight)
	{
		super(ClarkEditor.clarkFrame, "", true);

		this.owner = owner;

		// 200 is the verification mode
		boolean vmode = vc.getExecMode() == 200;

		// The "(v)" or "(i)" suffix marks the mode; setDialogData reads it back with
		// endsWith("(v)"), so the suffix must stay at the end of the title.
		setTitle(choice + (vmode ? "(v)" : "(i)"));

		this.choicesBox = new JComboBox(map);
		choicesBox.setFont(ClarkEditor.SYSINFO.getFieldFont());
		choicesBox.setBackground(Color.white);
		choicesBox.setMaximumRowCount(10);
		if (selectedItem != null)
			choicesBox.setSelectedIndex(findItemIndex(map, selectedItem));

		// Only insertion mode reports combo selection changes to the owner; verification mode acts
		// through the buttons alone.
		if (!vmode)
			choicesBox.addActionListener(owner);
		choicesBox.setRenderer(new ConstListener(this));

		// Five rows fit both layouts: Close, Next, OK or Insert, Set Other Item or the label, then
		// the combo.
		this.getContentPane().setLayout(new GridLayout(5, 1, 2, 2));

		arrangeDialog(vmode, highlight);

		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.addWindowListener(this);

		// This uses the width set by pack() in arrangeDialog, so arrangeDialog must run first. The
		// dialog sits one dialog width to the left of the active frame and 20 px below its top.
		Point pXY = ClarkEditor.clarkFrame.getActiveFrame().getLocationOnScreen();
		pXY.setLocation((int) pXY.getX() - this.getWidth(), (int) pXY.getY() + 20);
		this.setLocation(pXY);
	}

	/**
	 * Arranges the buttons and the combo on the dialog.
	 * @param vmode A boolean indicating verification mode
	 */
	private void arrangeDialog(boolean vmode, boolean highlight)
	{
		// all the dialogs get the 'Close' and 'Next' buttons.
		JButton justClose = new JButton("Close");
		justClose.addActionListener(owner);
		this.getContentPane().add(justClose);

		this.nextButton = new JButton();
		if (highlight)
			nextButton.setText("Next Target");
		else
			nextButton.setText("Next Constraint");
		nextButton.addActionListener(owner);
		this.getContentPane().add(nextButton);

		if (!vmode)
		{
			JButton okButton = new JButton("OK");
			okButton.addActionListener(owner);
			okButton.setDefaultCapable(true); // pressing enter will have this effect
			this.getContentPane().add(okButton);
			JButton setOtherButton = new JButton("Set Other Item");
			setOtherButton.addActionListener(owner);
			this.getContentPane().add(setOtherButton);

			this.getRootPane().setDefaultButton(okButton);
		}
		else
		{
			JButton insertButton = new JButton("Insert");
			// Sends "OK" so the owner handles Insert exactly like the OK button of insertion mode.
			insertButton.setActionCommand("OK");
			insertButton.addActionListener(owner);
			this.getContentPane().add(insertButton);
			this.getContentPane().add(new JLabel("Possibilities:"));
			// no 'active' button in this case, i.e. pressing enter means Next.
			nextButton.setDefaultCapable(true);
			this.getRootPane().setDefaultButton(nextButton);
		}

		this.getContentPane().add(choicesBox);
		this.pack();
	}

	/**
	 * Sets up the dialog with new data.
	 */
	public void setDialogData(Object[] map, String name, Object selectedItem, ValueConstraint vc, boolean highlight)
	{
		// mode shown by the current title, and mode of the given constraint
		boolean newvmode = this.getTitle().endsWith("(v)");
		boolean vmode = vc.getExecMode() == 200;

		// has the mode changed?
		setTitle(name + (vmode ? "(v)" : "(i)"));
		if (newvmode != vmode)
		{
			// arrangeDialog re-adds the existing choicesBox, so its items and listeners carry over
			// the rebuild.
			this.getContentPane().removeAll();
			if (!vmode)
				choicesBox.addActionListener(owner);
			else
				choicesBox.removeActionListener(owner);
			arrangeDialog(vmode, highlight);
		}

		// let's add some data to the values
		this.choicesBox.setEnabled(false);
		// Clearing, adding and selecting items can change the selection, which in insertion mode
		// notifies the owner.
		this.choicesBox.removeAllItems();

		for (int i = 0; i < map.length; i++)
		{
			this.choicesBox.addItem(map[i]);
		}

		if (selectedItem != null)
		{
			this.choicesBox.setSelectedIndex(findItemIndex(map, selectedItem));
		}

		this.choicesBox.setEnabled(true);

		if (highlight)
			nextButton.setText("Next Target");
		else
			nextButton.setText("Next Constraint");
	}

	public void forceSelectionChanged()
	{
		choiceSelectionChanged(this.choicesBox.getSelectedItem());
	}

	public void choiceSelectionChanged(Object entry)
	{
		if (this.owner.helpTable == null)
		{
			// not in lookup mode
			return;
		}

		// Help entries are keyed by a token's real value, or by toString() for other entries.
		String trgt = entry instanceof Toke ? ((Toke) entry).getRealVal() : entry.toString();
		String info = (String) this.owner.helpTable.get(trgt);
		if (info == null || info.trim().length() == 0)
			info = trgt; // just show the name of the node.
		ClarkEditor.clarkFrame.setXPathExpr(info, Color.blue, false);
	}

	// WindowListener
	public void windowClosing(WindowEvent e)
	{
		// Closing the window goes through the owner as a "Close" command, the same path as the
		// Close button.
		this.owner.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Close"));
	}

	public void windowActivated(WindowEvent e)
	{
		// Keeps the editor's selection shown while focus is in this dialog.
		ClarkEditor.clarkFrame.getActiveFrame().getTextPane().getCaret().setSelectionVisible(true);
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Tokens match on real value and other entries on node name, cast to Node. A token never
	 * matches a non-token entry. Returns 0 when nothing matches.
	 */
	private int findItemIndex(Object[] map, Object src)
	{
		boolean trgt = src instanceof Toke;
		for (int i = 0; i < map.length; i++)
		{
			if (map[i] instanceof Toke)
			{
				if (trgt && ((Toke) src).getRealVal().equals(((Toke) map[i]).getRealVal()))
					return i;
			}
			else if (!trgt && ((Node) src).getNodeName().equals(((Node) map[i]).getNodeName()))
				return i;

		}
		return 0;
	}

}
