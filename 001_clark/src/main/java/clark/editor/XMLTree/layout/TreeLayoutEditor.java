package clark.editor.XMLTree.layout;

import clark.common.ClarkFileChooser;
import clark.common.UnifiedTableModel;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * An editor that allows the administration of the tree layout settings.
 *
 */
public class TreeLayoutEditor extends JDialog implements ActionListener {
	/**
	 * The <code>TableModel</code> of this object.
	 */
	private TreeTableModel model;

	/**
	 * The tree layout manager associated with this object.
	 */
	private TreeLayoutManager layout;

	/**
	 * The checkbox used for indicating if the tree layout is enabled.
	 */
	protected JCheckBox enabledCh;

	/**
	 * The checkbox used for indicating if the original element tooltip is
	 * preserved.
	 */
	protected JCheckBox keepToolTipCh;

	/**
	 * A string that identifies a DTD.
	 */
	private String dtdName;

	/**
	 * Constructs a new editor.
	 * 
	 * @param dtdName The name of the DTD for which this editor is created.
	 */
	public TreeLayoutEditor(String dtdName) {
		super(ClarkEditor.clarkFrame, "Tree Layout Editor [DTD:" + dtdName
		+ "]", true);
		this.dtdName = dtdName;

		// With no stored layout for this DTD, a new empty one is edited; it is stored only if OK
		// finds changes.
		layout = ClarkEditor.MEMORY.getDTDTreeLayout(this.dtdName);

		if (layout == null) {
			layout = new TreeLayoutManager();
		}
		model = new TreeTableModel(this.dtdName, layout);
		JPanel mainPanel = new JPanel(new BorderLayout()),
		topPanel = new JPanel();

		enabledCh = new JCheckBox("Enable Layout", layout.isEnabled());

		JButton instructionsButton = new JButton("Instructions");
		instructionsButton.addActionListener(
				this);

		JButton macrosButton = new JButton("View Macros");
		macrosButton.addActionListener(
				this);

		topPanel.add(enabledCh);
		topPanel.add(instructionsButton);
		topPanel.add(macrosButton);

		table = new JTable(model);

		// The renderer is registered for the JLabel class, so it applies to cells whose values are
		// JLabel objects; the class object is loaded once and cached in jLabelClass.
		table.setDefaultRenderer(
				(jLabelClass == null) ? (jLabelClass = classForName("javax.swing.JLabel")) : jLabelClass,
						new DefaultTableCellRenderer() {
					public Component getTableCellRendererComponent(JTable table, Object value,
							boolean isSelected, boolean hasFocus, int row, int column) {
						Component c = super.getTableCellRendererComponent(table, value,
								isSelected, hasFocus, row, column);
						// Column 3 holds a JLabel value; its background and text are copied onto
						// the renderer, with gray text on a white background and white text on any
						// other color.
						if (column == 3) {
							JLabel label = (JLabel) value;
							setBackground(label.getBackground());
							if (label.getBackground() == Color.white) {
								setForeground(Color.gray);
							} else {
								setForeground(Color.white);
							}
							setText(label.getText());
						}
						return c;
					}
				});

		table.setCellSelectionEnabled(false);

		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		// The color column starts editing on a single click instead of the default two.
		table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(model.getEditor()));
		((DefaultCellEditor) table.getColumnModel().getColumn(3).getCellEditor()).setClickCountToStart(1);
		// Column 0 is fixed at 30 pixels wide, column 1 at 120 and the color column at 100; column
		// 2 takes the rest.
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setMaxWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		table.getColumnModel().getColumn(3).setMaxWidth(100);
		table.getColumnModel().getColumn(3).setPreferredWidth(100);
		table.getTableHeader().setReorderingAllowed(false);

		table.setRowHeight(22);

		JPanel bottomPanel = new JPanel(new GridLayout(2, 1)),
		bottomPanel1 = new JPanel();

		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		bottomPanel1.add(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
				this);
		bottomPanel1.add(cancelButton);

		bottomPanel1.add(new JLabel("   "));

		JButton importButton = new JButton("Import");
		importButton.addActionListener(this);
		bottomPanel1.add(importButton);

		JButton exportButton = new JButton("Export");
		exportButton.addActionListener(
				this);
		bottomPanel1.add(exportButton);

		keepToolTipCh = new JCheckBox("Preserve Original ToolTip", layout.isOriginalToolTip());
		keepToolTipCh.addActionListener(
				this);

		JPanel bottomPanel2 = new JPanel();
		bottomPanel2.add(keepToolTipCh);

		bottomPanel.add(bottomPanel2);
		bottomPanel.add(bottomPanel1);
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(new JScrollPane(table), BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel);

		pack();

		setLocationRelativeTo(getOwner());
	}

	/**
	 * The table associated with this editor.
	 */
	private JTable table;

	/**
	 * Performs the action associated with this editor.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			if (table != null) {
				int row = table.getEditingRow();
				int col = table.getEditingColumn();
				// With no cell being edited, or no editor for it, there is no pending edit;
				// otherwise the editor value is copied into the model by hand so a cell still
				// being typed in is not lost when OK is pressed.
				if (row == -1 || col == -1 || table.getCellEditor(row, col) == null) {
				} else {
					Object value = table.getCellEditor(row, col).getCellEditorValue();
					model.setValueAt(value, row, col);
					model.fireTableCellUpdated(row, col);
				}
			}
			boolean needReload = false;
			if (model.isDataModified() || enabledCh.isSelected() != layout.isEnabled()
					|| keepToolTipCh.isSelected() != layout.isOriginalToolTip()) {
				// A failed update leaves the dialog open and writes nothing, so the user can
				// correct the offending row.
				if (!model.updateLayout()) {
					return;
				}
				needReload = true;
				layout.setEnabled(enabledCh.isSelected());
				layout.setOriginalToolTip(keepToolTipCh.isSelected());

				// An empty layout is stored as null, so no empty database is kept for the DTD.
				if (layout.getLength() == 0) {
					layout = null;
				}

				// Stores and dumps only when there is something to store or an older layout must
				// be replaced by null; a DTD that never had a layout and still has none is not
				// written.
				if (layout != null || ClarkEditor.MEMORY.getDTDTreeLayout(dtdName) != null) {
					ClarkEditor.MEMORY.updateDTDTreeLayout(dtdName, layout);
					ClarkEditor.MEMORY.dumpDTD(dtdName);
				}
			}
			// The dialog is disposed before the tree reloads, and only when the current document
			// uses this DTD. The renderer takes the stored layout again, since a first layout or a
			// removed one is a different object from the one it holds.
			dispose();
			if (needReload) {
				Long doc = ClarkEditor.MEMORY.getCurrent();
				if (doc != null && ClarkEditor.MEMORY.getDocumentDTDName(doc).equals(dtdName)) {
					ClarkEditor.clarkFrame.m_xmlTree.reloadTreeLayout();
				}
			}
			return;
		}
		if (e.getActionCommand().equals("Cancel")) {
			dispose();
			return;
		}
		if (e.getActionCommand().equals("Instructions")) {
			showInstrictions();
			return;
		}
		if (e.getActionCommand().equals("View Macros")) {
			viewKeys();
			return;
		}
		if (e.getActionCommand().equals("Export")) {
			exportLayout();
			return;
		}
		if (e.getActionCommand().equals("Import")) {
			importLayout();
			return;
		}
	}

	/**
	 * Exports the layout of the underlying DTD into a file.
	 */
	private void exportLayout() {
		ClarkFileChooser fileChooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastExportFileDirectory(), "Export",
				"Export Layout", ClarkEditor.SYSINFO.getOutEncoding());
		if (fileChooser.showDialog(this, "Export") != JFileChooser.APPROVE_OPTION) {
			return;
		}

		ClarkEditor.SYSINFO.updateLastExportFileDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());
		Document doc = Loader.getEmptyDocument();
		Element layout = model.produceDOM(doc);
		// The flags are written as "y" or "n" attributes on the element that produceDOM returns.
		layout.setAttribute("active", enabledCh.isSelected() ? "y" : "n");
		layout.setAttribute("keepTooltip", keepToolTipCh.isSelected() ? "y" : "n");

		ClarkEditor.clarkFrame.setStatus("Exporting tree layout");

		String message = null;
		// The chosen file filter carries the output encoding id, which is also kept as the default
		// for the next export.
		short encoding = ((DefaultFileFilter) fileChooser.getFileFilter()).getId();
		try {
			DOMPrinter.printDOM(layout.getOwnerDocument(), fileChooser.getSelectedFile().getAbsolutePath(),
					null, null, encoding, false);
			message = "The layout was successfully saved in file: "
				+ fileChooser.getSelectedFile().getAbsolutePath();
		} catch (Exception ex) {
			message = "The system was unable to save this layout:\n" + ex.getMessage();
			ex.printStackTrace();
		}
		JOptionPane.showMessageDialog(this, message);

		ClarkEditor.SYSINFO.setOutEncoding(encoding);
		ClarkEditor.SYSINFO.dumpInfo("sysinfo.ini");
		ClarkEditor.clarkFrame.clearStatus();
	}


	/**
	 * Loads an exported layout (via the "Export" button) and updates
	 * the current view of the layout.
	 */
	private void importLayout() {
		ClarkFileChooser fileChooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastImportFileDirectory(), "Import",
				"Choose a Tree Layout document", ClarkEditor.SYSINFO.getInEncoding());
		int state = fileChooser.showDialog(this, "Import");

		// The last directory is remembered even when the dialog is cancelled.
		ClarkEditor.SYSINFO.updateLastImportFileDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());

		if (state != JFileChooser.APPROVE_OPTION) {
			return;
		}

		ClarkEditor.clarkFrame.setStatus("Loading layout");
		short encoding = ((DefaultFileFilter) fileChooser.getFileFilter()).getId();
		ClarkEditor.SYSINFO.setInEncoding(encoding);
		Document document = null;

		try {
			document = Loader.loadDocumentAux(fileChooser.getSelectedFile().getAbsolutePath(), null, encoding, false);
			// A file that parses but has no root element is reported through the same error dialog
			// as a read failure.
			if (document.getDocumentElement() == null) {
				throw new Exception("No XML data found!");
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "There was an error while reading file '"
					+ fileChooser.getSelectedFile().getAbsolutePath() + "':\n" + ex.getMessage(),
				"I/O Error", JOptionPane.ERROR_MESSAGE);
			ClarkEditor.clarkFrame.clearStatus();
			return;
		}
		ClarkEditor.clarkFrame.clearStatus();

		// Imported data only changes the table model; nothing is stored until OK is pressed.
		model.readFromDOM(document.getDocumentElement(), this);
		repaint();
	}

	/**
	 * Shows all defined XPath macros.
	 */
	private void viewKeys() {
		Vector data = new Vector();
		for (Enumeration en = ClarkEditor.MEMORY.getXPathMacros(); en.hasMoreElements(); ) {
			String name = (String) en.nextElement();
			String keyVal = ClarkEditor.MEMORY.getXPathMacro(name);
			Vector row = new Vector();
			row.add(name);
			row.add(keyVal);
			data.add(row);
		}
		UnifiedTableModel tableModel = new UnifiedTableModel(data, new String[] {"Key", "XPath Expression"});
		JTable table = new JTable(tableModel);
		DialogUtils.showResultDialog(this, "XPath Keys", table);
	}

	/**
	 * Creates the JDK 1.1-compatible class instance
	 * for the given class name.
	 * 
	 * @param className The given class name.
	 * @return The JDK 1.1-compatible class instance
	 * for the given class name.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// A missing class is rethrown as an error, not a checked exception, so the caller in
			// the constructor needs no handler.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * Cached class instance of <code>JLabel</code>, loaded on first use.
	 */
	static Class jLabelClass;

	/**
	 * Shows the instructions.
	 */
	private void showInstrictions() {
		JOptionPane.showMessageDialog(this,
				"Pattern syntax:\n"
				+ "  The text is interpreted as it is written in the field (including whitespaces),\n"
				+ "  except for three types of identifiers:\n"
				+ "     {@attr_name}   substituted by element's attribute 'attr_name';\n"
				+ "     {%key}         substituted by the result of evaluation of the XPath key 'key';\n"
				+ "     {xpath}        substituted by the result of evaluation of the XPath expression 'xpath'.\n\n"
				+ "  Example pattern: Tag {self::*} with attribute myAttr={@myAttr}.\n"
				+ "  which produces: 'Tag <tag_name> with attribute myAttr=<attribute_value>.'\n"
				+ "  The escape symbol for '{' is '^{'. In the third case the XPath expression\n"
				+ "  must NOT contain the symbol '}'. If you need it anyway you must define the XPath\n"
				+ "  expression in an XPath key.",
				"Pattern Syntax", JOptionPane.INFORMATION_MESSAGE);
	}
}
