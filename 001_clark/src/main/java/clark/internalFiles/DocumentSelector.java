/*
 * Modal Swing dialog that lets the user pick internal documents, either from one file group or,
 * when no group filter is given, from a flat list of all documents. The constructor builds the "In
 * Groups" tab at index 0 and, optionally, the "All Documents" tab at index 1. The group combo box,
 * both radio buttons and both lists report to this object's actionPerformed and mouseClicked,
 * which dispatch on the action command text. On OK or a double-click, the handlers store the
 * chosen entries in newDocs, record the chosen group as current in SYSINFO and dispose the dialog.
 * showDialog blocks until that disposal and then returns newDocs.
 */
package clark.internalFiles;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

//##################################################
// Document Selection Dialog
//##################################################
public class DocumentSelector
		extends JDialog
		implements ActionListener, MouseListener {

	private JTabbedPane tabs;
	private JList allDocs;
	private JComboBox groupChooser;
	private JList groupEntries;
	/**
	 * Stays null unless OK or a double-click chose something, so Cancel or closing the window
	 * makes showDialog return null.
	 */
	private Object newDocs[] = null;
	private DocumentManager manager;
	/**
	 * Passed to getAllGroups to limit the offered groups; when it is non-null the All Documents
	 * tab is not added, so tabs only has index 0.
	 */
	private String groupFilter = null;
	private Vector result;

	public DocumentSelector(Dialog parent) {
		this(parent, null);
	}

	public DocumentSelector(Dialog parent, String groupFilter) {
		super(parent, "Document Selector", true);
		manager = DocumentManager.getManager();
		this.groupFilter = groupFilter;
		tabs = new JTabbedPane();

		tabs.addTab("In Groups", initGroupPanel());
		if (groupFilter == null) {
			allDocs = new JList(manager.getAllInternalFilesByDesc());
			allDocs.setFont(ClarkEditor.SYSINFO.getTableViewFont());
			allDocs.addMouseListener(this);
			tabs.addTab("All Documents", new JScrollPane(allDocs));
			tabs.setSelectedIndex(0);
		}

		JPanel buttons = new JPanel();
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		getRootPane().setDefaultButton(ok);
		buttons.add(ok);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(500, 400);
		setLocationRelativeTo(getOwner());
	}

	// builds the panel for selecting documents by group
	private JPanel initGroupPanel() {
		JPanel groups = new JPanel(new BorderLayout(5, 5));
		Vector g = manager.getAllGroups(groupFilter, true);
		groupChooser = new JComboBox(g);
		// The listener is attached before the initial selection below, so that selection fires
		// comboBoxChanged and fills groupEntries, which therefore must already exist by then.
		groupChooser.addActionListener(this);
		JPanel gc = new JPanel();
		gc.setBorder(BorderFactory.createTitledBorder("Current Group"));
		gc.add(groupChooser);

		JPanel docs = new JPanel(new GridLayout(3, 1));
		docs.add(new JLabel());
		JRadioButton whole = new JRadioButton("Add Whole Group", false);
		whole.addActionListener(this);
		docs.add(whole);
		JRadioButton single = new JRadioButton("Single Documents", true);
		single.addActionListener(this);
		docs.add(single);
		ButtonGroup group = new ButtonGroup();
		group.add(whole);
		group.add(single);

		JPanel dc = new JPanel();
		dc.add(docs);
		groupEntries = new JList();
		groupEntries.addMouseListener(this);
		groupEntries.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		groupEntries.setSelectionBackground(Color.lightGray);
		groupEntries.setBackground(Color.white);
		groupEntries.setEnabled(true);
		groupEntries.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Preselect the group stored as current in SYSINFO, converted to the same "a : b" local
		// notation the combo items use; otherwise fall back to the first group.
		String section =
				DocumentUtils.getLocalPath(ClarkEditor.SYSINFO.getCurrentGroup());
		if (g.indexOf(section) != -1)
			groupChooser.setSelectedItem(section);
		else
			groupChooser.setSelectedIndex(0);

		groups.add(gc, BorderLayout.NORTH);
		groups.add(new JScrollPane(groupEntries), BorderLayout.CENTER);
		groups.add(dc, BorderLayout.EAST);

		return groups;
	}

	public Object[] showDialog() {
		// modal dialog wait
		show();
		return newDocs;
	}

	// returns a node to save the new document
	public Element getSelectionGroup() {
		String g = (String) groupChooser.getSelectedItem();
		return manager.findGroupNode(g);
	}

	//implements ActionListener
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		if (cmd.equals("Cancel")) {
			dispose();
			return;
		}

		// save candidates for apply
		if (cmd.equals("OK")) {
			// Convert the local group name back to the XPath form that updateCurrentGroup stores,
			// so the next dialog preselects this group.
			String xPath =
					DocumentUtils.local2XPath((String) groupChooser.getSelectedItem());
			ClarkEditor.SYSINFO.updateCurrentGroup(xPath);
			// Tab 1 is the flat list; in the group tab a disabled list means whole-group mode,
			// where the group's full document list is taken instead of the highlighted rows.
			if (tabs.getSelectedIndex() == 1)
				newDocs = allDocs.getSelectedValues();
			else if (groupEntries.isEnabled())
				newDocs = groupEntries.getSelectedValues();
			else
				newDocs = manager.getDocsForGroup((String) groupChooser.getSelectedItem()).toArray();
			// With nothing selected the dialog stays open.
			if (newDocs == null || newDocs.length == 0)
				return;
			dispose();
			return;
		}

		// add all files from the current group
		if (cmd.equals("Add Whole Group")) {
			// Whole-group mode: the list is disabled to block hand-picking, and all rows are
			// highlighted to show what OK will add.
			groupEntries.setEnabled(false);
			groupEntries.addSelectionInterval(0, groupEntries.getModel().getSize() - 1);
			return;
		}

		if (cmd.equals("Single Documents")) {
			groupEntries.setEnabled(true);
			groupEntries.clearSelection();
			if (groupEntries.getModel().getSize() > 0)
				groupEntries.setSelectedIndex(0);
			return;
		}

		// comboBoxChanged is the default action command of JComboBox; the list is refilled for the
		// new group and its selection is reset to match the current mode.
		if (cmd.equals("comboBoxChanged")) {
			groupEntries.setListData(manager.getDocsForGroup((String) groupChooser.getSelectedItem()));
			if (!groupEntries.isEnabled())
				groupEntries.addSelectionInterval(0, groupEntries.getModel().getSize() - 1);
			else if (groupEntries.getModel().getSize() > 0)
				groupEntries.setSelectedIndex(0);
			return;
		}
	}

	//implements MouseListener
	public void mouseClicked(MouseEvent me) {
		// Only double-clicks pick a document directly.
		if (me.getClickCount() <= 1)
			return;
		// order by : ComboBox -> Tabs -> envoke other tests
		String selector =
				DocumentUtils.local2XPath((String) groupChooser.getSelectedItem());
		ClarkEditor.SYSINFO.updateCurrentGroup(selector);
		JList theList;
		if (tabs.getSelectedIndex() == 1)
			theList = allDocs;
		else {
			// In whole-group mode a double-click does nothing.
			if (groupEntries.isEnabled())
				theList = groupEntries;
			else
				return;
		}
		// locationToIndex gives the nearest row, or -1 when the list is empty.
		int selectedDoc = theList.locationToIndex(me.getPoint());
		if (selectedDoc == -1)
			return;

		newDocs = new Object[1];
		newDocs[0] = theList.getModel().getElementAt(selectedDoc);
		if (newDocs == null || newDocs.length == 0)
			return;
		dispose();
	}

	// implements Mouse Listener
	public void mousePressed(MouseEvent me) {
	}
	public void mouseReleased(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

}
