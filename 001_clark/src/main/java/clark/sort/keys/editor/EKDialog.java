/*
 * Builds and runs a modal one-row table editor for a single ClarkKey. The constructor creates and
 * positions the dialog. show() lays out a KeyTableManager over a list holding only that key, picks
 * column editors by key mode and blocks until the dialog closes. actionPerformed handles OK and
 * Cancel: OK compiles the key's XPath with MainXPath and keeps the dialog open on a
 * ParseException, while Cancel nulls the key. A caller therefore calls show() and then getKey(),
 * which returns null after a cancel and the edited key otherwise.
 */
package clark.sort.keys.editor;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.sort.KeyTableManager;
import clark.sort.keys.ClarkKey;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Class generating dialog with content. Uses table and new TableModels,
 * describing key type.
 */

public class EKDialog implements ActionListener
{

	/**
	 * Set to null by Cancel, which is how callers tell a cancelled edit from OK.
	 */
	private ClarkKey key;
	private JTable table;
	private String name;
	/**
	 * Modal, so show() does not return until actionPerformed disposes it.
	 */
	private JDialog dil;

	/**
	 * Creates the modal key edit dialog for the given key name and key.
	 */

	public EKDialog(String n, ClarkKey k) {
		dil = new JDialog(ClarkEditor.clarkFrame, "Edit Key - " + n, true);
		key = k;
		name = n;
		// The offsets are half of the 620x150 scroll pane's width and a rough half of its height;
		// on a 1920x1080 screen the top-left lands at (650, 440).
		dil.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 310,
				Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 100));
	}

	/**
	 * Handles action events
	 */
	public void actionPerformed(ActionEvent e) {
		// table is null until show() runs. A cell still open in an editor is written into the
		// model and its editor cancelled before the command is examined, so text typed without
		// pressing Enter is not lost.
		if (table != null) {
			int rowSelected = table.getEditingRow();
			int columnSelected = table.getEditingColumn();
			if (rowSelected != -1 && columnSelected != -1) {
				if (table.getCellEditor(rowSelected, columnSelected) != null) {
					Object value = table.getCellEditor(rowSelected, columnSelected).getCellEditorValue();
					table.getModel().setValueAt(value, rowSelected, columnSelected);
					table.getCellEditor(rowSelected, columnSelected).cancelCellEditing();
				}
			}
		}
		if (e.getActionCommand().equals("Cancel")) {
			key = null;
			dil.dispose();
			return;
		} else if (e.getActionCommand().equals("OK")) {
			if (table.getCellEditor() != null) {
				table.getCellEditor().stopCellEditing();
			}
			// test, if is everything correct - compile key:
			String xKey = key.getKey();
			// A blank key skips compilation and closes the dialog; the caller decides what an
			// empty key means.
			if (xKey.trim().length() != 0) {
				try {
					MainXPath.compile(xKey);
				} catch (ParseException xpe) {
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
							(key.getMode() == 2 ? "XPath Macro" : "Key")
									+ " returned error message while compiling:\n" + xpe.getMessage(),
							"XPath Error", JOptionPane.ERROR_MESSAGE);
					// Returning without dispose leaves the modal dialog open so the user can
					// correct the expression.
					return;
				}
			}
			dil.dispose();
			return;
		}
	}

	// Returns edited key
	public ClarkKey getKey() {
		return key;
	}

	/**
	 * Set format for simple key
	 */

	private void setSimpleModel(JTable table) {
		// Mode 2 has only the text column; a click count of 1 starts editing on the first click.
		table.getColumnModel().getColumn(0).setMinWidth(500);
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);
	}

	/**
	 * Sets format for grammar key
	 */

	private void setGrammarModel(JTable table, JComboBox comboBox) {
		// Grammar layout: text in column 0 and tokenizer combo in column 2; minimum widths total
		// 400+55+125 = 580.
		table.getColumnModel().getColumn(0).setMinWidth(400);
		table.getColumnModel().getColumn(1).setMinWidth(55);
		table.getColumnModel().getColumn(2).setMinWidth(125);
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(comboBox));
	}

	/**
	 * Sets format for standard sort key
	 */

	private void setSortModel(JTable table, JComboBox comboBox, JComboBox comboBox2) {
		// Sort layout: widths total 260+5*55+125 = 660, wider than the 620-pixel viewport, so with
		// auto-resize off a horizontal scroll bar appears. Column 1 picks Asc/Desc and column 6
		// the tokenizer.
		table.getColumnModel().getColumn(0).setMinWidth(260);
		table.getColumnModel().getColumn(1).setMinWidth(55);
		table.getColumnModel().getColumn(2).setMinWidth(55);
		table.getColumnModel().getColumn(3).setMinWidth(55);
		table.getColumnModel().getColumn(4).setMinWidth(55);
		table.getColumnModel().getColumn(5).setMinWidth(55);
		table.getColumnModel().getColumn(6).setMinWidth(125);
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(comboBox2));
		table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(comboBox));
	}

	/**
	 * Sets format for table sort key
	 */

	private void setTableSortModel(JTable table, JComboBox comboBox, JComboBox comboBox2, JComboBox comboBox3) {
		// Table-sort layout shifts the sort columns right by one: column 0 takes the "", LC, I, RC
		// combo, text moves to 1, Asc/Desc to 2 and the tokenizer to 7; widths total 700.
		table.getColumnModel().getColumn(0).setMinWidth(40);
		table.getColumnModel().getColumn(1).setMinWidth(260);
		table.getColumnModel().getColumn(2).setMinWidth(55);
		table.getColumnModel().getColumn(3).setMinWidth(55);
		table.getColumnModel().getColumn(4).setMinWidth(55);
		table.getColumnModel().getColumn(5).setMinWidth(55);
		table.getColumnModel().getColumn(6).setMinWidth(55);
		table.getColumnModel().getColumn(7).setMinWidth(125);
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		((DefaultCellEditor) table.getColumnModel().getColumn(1).getCellEditor()).setClickCountToStart(1);
		table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(comboBox3));
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(comboBox2));
		table.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(comboBox));
	}

	/**
	 * Show the specified dialog
	 */

	public void show() {
		// Tokenizer choices start with "[NoTokenizer]" followed by the names from MEMORY in
		// enumeration order.
		JComboBox comboBox = new JComboBox();
		comboBox.addItem("[NoTokenizer]");
		Enumeration e = ClarkEditor.MEMORY.getTokenizersNames();
		while (e.hasMoreElements())
			comboBox.addItem(e.nextElement());
		JComboBox comboBox2 = new JComboBox();
		comboBox2.addItem("Asc");
		comboBox2.addItem("Desc");
		JComboBox comboBox3 = new JComboBox();
		comboBox3.addItem("");
		comboBox3.addItem("LC");
		comboBox3.addItem("I");
		comboBox3.addItem("RC");
		// The model gets a one-element list holding this same key object, so the table has one row
		// and OK later reads the XPath back from that key.
		LinkedList list = new LinkedList();
		list.add(key);
		// table:
		KeyTableManager keyTableModel = new KeyTableManager(true, key.getMode(), list);
		table = new JTable(keyTableModel);
		// key modes: 0 sort, 1 grammar, 2 xpath macro, 3 table sort
		switch (key.getMode()) {
			case 1:
				setGrammarModel(table, comboBox);
				break;
			case 0:
				setSortModel(table, comboBox, comboBox2);
				break;
			case 3:
				setTableSortModel(table, comboBox, comboBox2, comboBox3);
				break;
			case 2:
				setSimpleModel(table);
				break;
		}
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(620, 150));
		table.setRowHeight(22);
		table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		table.setRowSelectionAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Auto-resize off keeps the minimum widths set above instead of squeezing columns into the
		// viewport.
		table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
		table.setIntercellSpacing(new Dimension(4, 2));
		// buttons:
		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		buttons.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		buttons.add(cancel);
		// show:
		dil.getContentPane().add("Center", scrollPane);
		dil.getContentPane().add("South", buttons);
		dil.pack();
		// Blocks until OK or Cancel disposes the modal dialog.
		dil.show();
	}

}
