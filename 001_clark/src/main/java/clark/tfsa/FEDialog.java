/*
 * A modal Swing dialog that works in one of several modes, chosen by the constructor and kept in
 * isGen. Mode 0 edits XPath sort keys from a KeyTableManager, mode 1 edits element values in a
 * TFSAEFTableModel, and the list constructor edits a list of positive or negative values. Callers
 * build the dialog, then call show(), which lays out the widgets for the mode and blocks until the
 * dialog is disposed. After that, show commits or undoes the table model according to ok, and
 * returnResult hands back whatever the "OK" branch collected. actionPerformed handles every
 * button, radio and list command.
 */
package clark.tfsa;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.sort.KeyTable;
import clark.sort.KeyTableManager;
import clark.sort.keys.ClarkKey;
import clark.tokenizer.TokeTable;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FEDialog implements ActionListener {

	/**
	 * Tokenizer chooser for column 2 in "User" mode. It is null until show builds it, so the
	 * "FREE" branch depends on show having run.
	 */
	private JComboBox selector;

	private JDialog dil;
	private TFSAEFTableModel model1;
	private KeyTableManager model2;
	private JTable table;
	private JList neg_pos_List;
	private LinkedList neg_pos_Data;
	/**
	 * Mode switch: 0 for keys, 1 for element values; the list constructor passes its type, where 2
	 * gives the positive-values title and any other value the negative one.
	 */
	private byte isGen;
	/**
	 * Set to true only when the "OK" branch finishes; show reads it after the modal dialog
	 * returns, to decide between commit and undo.
	 */
	private boolean ok;

	/**
	 * True for the "Tool" setting and false for "User"; in mode 0 it is returned as retOb[0].
	 */
	private boolean useGrSet = true;
	private JRadioButton[] sortButtons = new JRadioButton[2];

	/**
	 * Filled only by a successful "OK"; it stays null after Cancel and in mode 1.
	 */
	private Object[] retOb = null;

	/**
	 * Key mode; onVal picks which radio button starts selected and which column layout show
	 * applies.
	 */
	public FEDialog(KeyTableManager model, boolean onVal) {
		dil = new JDialog(ClarkEditor.clarkFrame, "Keys", true);
		ok = false;
		isGen = 0;
		useGrSet = onVal;
		model2 = model;
	}

	public FEDialog(TFSAEFTableModel m) {
		dil = new JDialog(ClarkEditor.clarkFrame, "Element Values", true);
		ok = false;
		isGen = 1;

		model1 = m;
	}

	/**
	 * Copies the caller's items into a fresh list, so edits reach the caller only through
	 * returnResult.
	 */
	public FEDialog(LinkedList list, byte type) {
		dil = new JDialog(ClarkEditor.clarkFrame, "Variable Values", true);

		dil.setLocation(420, 250);

		neg_pos_Data = new LinkedList();
		neg_pos_List = new JList();

		for (int i = 0; i < list.size(); i++)
			neg_pos_Data.add(list.get(i));

		neg_pos_List.setListData(new Vector(neg_pos_Data));

		isGen = type;
	}

	public void actionPerformed(ActionEvent evt) {

		// Run this just in case for those who didn't lose focus at
		// the table ... that way works this editor also.
		//
		if (table != null) {
			int selR = table.getEditingRow();
			int selC = table.getEditingColumn();

			if (selR != -1 && selC != -1 && table.getCellEditor(selR, selC) != null) {
				Object val = table.getCellEditor(selR, selC).getCellEditorValue();
				table.getModel().setValueAt(val, selR, selC);
				// The editor's value was already written on the line above, so cancelling just
				// closes the editor without a second write.
				table.getCellEditor(selR, selC).cancelCellEditing();
			}
		}

		if (evt.getActionCommand().equals("Cancel")) {
			dil.dispose();
			ok = false;
		} else if (evt.getActionCommand().equals("FREE")) {
			// Switching to "User" gives three visible columns: a text editor on column 0 and the
			// tokenizer combo on column 2.
			useGrSet = false;
			model2.setMode(true);

			table.getColumnModel().getColumn(0).setMinWidth(300);
			table.getColumnModel().getColumn(1).setMinWidth(55);
			table.getColumnModel().getColumn(2).setMinWidth(150);

			table.getColumnModel().getColumn(0).setCellEditor(
					new DefaultCellEditor(new ClarkTextField()));
			((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor())
					.setClickCountToStart(1);

			table.getColumnModel().getColumn(2).setCellEditor(
					new DefaultCellEditor(selector));

		}

		else if (evt.getActionCommand().equals("GRAMMAR")) {
			useGrSet = true;
			model2.setMode(false);

			table.getColumnModel().getColumn(0).setMinWidth(505);

			table.getColumnModel().getColumn(0).setCellEditor(
					new DefaultCellEditor(new ClarkTextField()));
			((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor())
					.setClickCountToStart(1);

		}

		else if (evt.getActionCommand().equals("Edit_Value")) {

			// Editing needs a selected item; with none, nothing happens.
			if (neg_pos_List.getSelectedIndex() == -1)
				return;
			// Get the old selected value
			String selVal = (String) neg_pos_List.getSelectedValue();
			LinkedList temp = (LinkedList) neg_pos_Data.clone();
			// Remove it from the temp list so it will not be included in the
			// duplication of data check
			temp.remove(selVal);

			String val = new ClarkDialog(ClarkEditor.clarkFrame,
					"").showDialog("Edit Value : ", selVal);
			if (val == null)
				return;

			// A duplicate makes the prompt reappear, still seeded with the old value and not the
			// rejected one; Cancel at any prompt leaves the list unchanged.
			while (temp.indexOf(val) != -1) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
						"This value is already defined.", "Used",
						JOptionPane.ERROR_MESSAGE);
				val = new ClarkDialog(ClarkEditor.clarkFrame,
						"").showDialog("Edit Value : ", selVal);
				if (val == null)
					return;
			}

			// A blank entry deletes the item by dispatching "remove", which drops every selected
			// index.
			if (val.trim().equals("")) {
				actionPerformed(new ActionEvent(this, 10, "remove"));
			} else {
				neg_pos_Data.set(neg_pos_List.getSelectedIndex(), val);
				neg_pos_List.setListData(new Vector(neg_pos_Data));
			}
		} else if (evt.getActionCommand().equals("remove")) {
			if (neg_pos_List.getSelectedIndex() == -1) return;

			int[] indices = neg_pos_List.getSelectedIndices();

			// Remove from the end so the remaining indices stay valid
			for (int i = indices.length - 1; i > -1; i--) neg_pos_Data.remove(indices[i]);

			neg_pos_List.setListData(new Vector(neg_pos_Data));
		} else if (evt.getActionCommand().equals("add")) {
			// Get the string from a dialog

			String val = new ClarkDialog(ClarkEditor.clarkFrame, "").showDialog("Value : ");
			if (val == null || val.trim().length() == 0) {
				return;
			} // when nothing was entered ... just return ...

			val = val.trim();

			// The duplicate check runs on the trimmed text, so " a " is rejected when "a" exists.
			if (neg_pos_Data.indexOf(val) != -1) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
						"This value is already defined.", "Used",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// New values go to the front of the list.
			neg_pos_Data.addFirst(val);
			neg_pos_List.setListData(new Vector(neg_pos_Data));
		} else if (evt.getActionCommand().equals("OK")) {
			LinkedList rep = null;
			switch (isGen) {
				case 0:
					LinkedList list = model2.getKeys();
					rep = new LinkedList();
					// Blank keys are silently dropped. Every other key must compile; the first
					// failure reports its 1-based position (the third key shows "Key 3") and
					// returns with the dialog still open and ok unchanged.
					for (int i = 0; i < list.size(); i++) {
						ClarkKey gt = ((ClarkKey) list.get(i));
						String key = gt.getKey();
						if (key.trim().length() != 0) {
							try {
								MainXPath.compile(key);
								rep.add(gt);
							}
							catch (ParseException ex) {
								JOptionPane.showMessageDialog(
										ClarkEditor.clarkFrame,
										"Key " + (i + 1) + "returned error message while compiling:\n" +
												ex.getMessage(),
										"XPath Error",
										JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					}

					// The result for keys is the chosen setting as a Boolean plus the list of keys
					// that compiled.
					retOb = new Object[2];
					retOb[0] = new Boolean(useGrSet);
					retOb[1] = rep;
					break;
				case 1:
					// Mode 1 returns nothing through retOb; its changes stay in model1, which show
					// then clears.
					model1.clearUnused();
					break;
				case 2:
				case 3:
					// Modes 2 and 3 return the edited copy of the list.
					retOb = new Object[1];
					retOb[0] = neg_pos_Data;
					break;
			}
			ok = true;
			dil.dispose();
		}
	}

	public Object[] returnResult() {
		return retOb;
	}

	/**
	 * Builds the content for the current mode, adds the shared OK and Cancel buttons, then blocks
	 * on the modal dialog.
	 */
	public void show() {
		switch (isGen) {
			case 0:
				JPanel top = null;

				top = new JPanel();

				ButtonGroup group = new ButtonGroup();

				JLabel jb = new JLabel("Settings:   ");
				top.add(jb);

				sortButtons[0] = new JRadioButton("Tool", useGrSet);
				sortButtons[0].setActionCommand("GRAMMAR");
				sortButtons[0].addActionListener(this);
				top.add(sortButtons[0]);
				sortButtons[1] = new JRadioButton("User", !useGrSet);
				sortButtons[1].setActionCommand("FREE");
				sortButtons[1].addActionListener(this);
				top.add(sortButtons[1]);
				group.add(sortButtons[0]);
				group.add(sortButtons[1]);
				dil.getContentPane().add("North", top);

				// The first entry is "[NoTokenizer]", followed by each name the memory reports as
				// a tokenizer.
				selector = new JComboBox();
				selector.setEnabled(false);
				selector.addItem("[NoTokenizer]");
				Enumeration tokenizerNames = ClarkEditor.MEMORY.getTokenizersNames();
				while (tokenizerNames.hasMoreElements()) selector.addItem(tokenizerNames.nextElement());

				selector.setEnabled(true);

				table = new KeyTable(model2);

				table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
				((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);

				// This layout mirrors the "GRAMMAR" and "FREE" branches of actionPerformed, so a
				// change to one needs the same change in the other.
				if (useGrSet)
					table.getColumnModel().getColumn(0).setMinWidth(505);
				else {
					table.getColumnModel().getColumn(0).setMinWidth(300);
					table.getColumnModel().getColumn(1).setMinWidth(55);
					table.getColumnModel().getColumn(2).setMinWidth(150);

					table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(selector));
				}

				JScrollPane scrollPane = new JScrollPane(table);
				scrollPane.setPreferredSize(new Dimension(550, 200));

				//center on screen
				dil.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 200, Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 120));

				table.setRowHeight(22);
				table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
				table.setRowSelectionAllowed(false);
				table.getTableHeader().setReorderingAllowed(false);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				table.setIntercellSpacing(new Dimension(4, 2));

				dil.getContentPane().add("Center", scrollPane);
				break;

			case 1:

				table = new TokeTable(model1);

				JScrollPane scrollPane1 = new JScrollPane(table);
				scrollPane1.setPreferredSize(new Dimension(600, 200));

				//center on screen
				dil.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 300, Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 180));

				// Caches the Class object for JTextField on first use, so every column of that
				// class is edited with a ClarkTextField.
				table.setDefaultEditor(jTextFieldClass == null ? (jTextFieldClass = classForName(
						"javax.swing.JTextField")) : jTextFieldClass,
						new DefaultCellEditor(new ClarkTextField()));

				table.getColumnModel().getColumn(0).setPreferredWidth(150);
				table.getColumnModel().getColumn(1).setPreferredWidth(440);
				table.setRowHeight(22);
				table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
				table.setRowSelectionAllowed(false);
				table.getTableHeader().setReorderingAllowed(false);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				table.setIntercellSpacing(new Dimension(4, 2));
				dil.getContentPane().add("Center", scrollPane1);
				break;

			case 2:
			case 3:
				// Adding Lists
				JPanel lists = new JPanel(new GridLayout(1, 2));

				JPanel pos = new JPanel(new BorderLayout());
				// Type 2 is titled as positive values; any other type is titled as negative
				// values.
				pos.setBorder(BorderFactory.createTitledBorder(isGen == 2 ?
						"Postive Values" : "Negative Values"));

				lists.add(pos);

				JButton addBut = new JButton("Add Value");
				addBut.setActionCommand("add");
				addBut.addActionListener(this);
				pos.add(addBut, "North");

				JPanel posB = new JPanel(new GridLayout(2, 1));

				JButton edit = new JButton("Edit Value");
				edit.setActionCommand("Edit_Value");
				edit.addActionListener(this);
				posB.add(edit);
				JButton remove = new JButton("Remove Value(s)");
				remove.setActionCommand("remove");
				remove.addActionListener(this);
				posB.add(remove);

				pos.add(posB, "South");

				JScrollPane jsp = new JScrollPane(neg_pos_List);
				jsp.setPreferredSize(new Dimension(100, 200));

				pos.add(jsp, "Center");

				dil.getContentPane().add("Center", lists);
		}

		JPanel bottom = new JPanel();

		// These buttons set no action command, so it defaults to the label, which is the "OK" and
		// "Cancel" text that actionPerformed compares against.
		JButton but = new JButton("OK");
		but.addActionListener(this);
		bottom.add(but);
		but = new JButton("Cancel");
		but.addActionListener(this);
		bottom.add(but);

		dil.getContentPane().add("South", bottom);

		dil.pack();
		// Because the dialog is modal, the code below runs only after dispose from "OK" or
		// "Cancel", or after the window is closed.
		dil.show();

		// Modes 2 and 3 have no table model to commit or roll back.
		switch (isGen) {
			case 0:
				if (ok) model2.clear();
				else model2.undo();
				break;

			case 1:
				if (ok) model1.clear();
				else model1.undo();
				break;
		}

	}

	static Class jTextFieldClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so it can be used
	 * inline in an expression.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
