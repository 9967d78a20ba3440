package clark.extract;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.editor.LayoutManager;
import clark.sort.KeyTable;
import clark.sort.KeyTableManager;
import clark.sort.SortChild;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the main dialog for Table View.
 */
public class TableViewDialog extends JDialog implements ActionListener, WindowListener {

    private JButton sort;
    private JToggleButton sortTable;

    private TableViewModel model;
    private KeyTable table1;

    private TableViewTable table;
    private KeyTableManager sortKeys;
    private static JComboBox line;
    private Document doc;
    private TableWidthDialog wdialog;
    private JScrollPane scroller;
    private JPanel modPanel;
    private LayoutManager lm;
    private JLabel sorLab;

/**
 * Constructor takes the Document and the DTD name
 * making the instance of the dialog.
 *
 * @param doc a Document whose root element's children are the table rows
 * @param dtdName name of DTD currently used.
 */
    public TableViewDialog(Document doc, String dtdName) {
	// Modal dialog owned by the main frame.
	super(ClarkEditor.clarkFrame, "Table View", true);
	this.doc = doc;
        lm = ClarkEditor.MEMORY.getDTDLayoutManager(dtdName).cloneLayout();
        lm.toSimple();
	setLocation(new Point(5, 0)); 
	sortKeys = new KeyTableManager(true, (byte) 3);
	// Closing the window is routed through the "Exit" command, so an open cell edit is committed
	// before dispose.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	addWindowListener(this);
    }

    public void windowClosed(WindowEvent ae) { }
    public void windowActivated(WindowEvent ae) { }
    public void windowDeactivated(WindowEvent ae) { }
    public void windowDeiconified(WindowEvent ae) { }
    public void windowIconified(WindowEvent ae) {}
    public void windowClosing(WindowEvent ae) {
	actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Exit"));
    }
    public void windowOpened(WindowEvent ae) {}
/**
 * Gets the model of the table
 */
    public TableViewModel getModel() {
	return model;
    }
/**
 * Gets the actual table
 */
    public TableViewTable getTable() {
	return table;
    }
/**
 *  Updates the combo box to specified row. Also updates the label containing source
 *  file's name.
 *
 * @param row the row to scroll to.
 */
    public void updateChangeBox(int row) {
	// line and sorLab exist only after show() has built the dialog. line is static, so every
	// instance shares the latest one.
	if(line != null && sorLab != null) {
	    line.setSelectedIndex(row);
	    ConcordanceInfo co[] = model.getData();
	    if(row < co.length && row > -1) {
		Element el = (Element)co[row].getNode();
		sorLab.setText(" " + el.getAttribute("source"));
	    }      
	}
    }

    /*
     * besides the normal actionPerforemd() function that receives event from the "JComboBox line"
     * and scrolls to the corresponding element in the table,
     * it also handles the button actions, such as settings, layout, update etc.
     *
     * if one of the tables is editing, stops editing and saves the value first.
     *
     * @param ae the event that gets caught
     */
    public void actionPerformed(ActionEvent ae) {
	
	// If table isn't null and is editing, stops editing and save the value.
	if(table != null && table.isEditing()) {
	    // Assumes the cell being edited is the selected one. Its editor value is written into the
	    // model before editing stops.
	    int row = table.getSelectedRow();
	    int col = table.getSelectedColumn();
	    if(row != -1 && col != -1 && table.getCellEditor(row, col) != null) {    
		Object val = table.getCellEditor(row, col).getCellEditorValue();
		table.getModel().setValueAt(val, row, col);
		table.getCellEditor(row, col).stopCellEditing();
	    }  
	}

	// If table1 isn't null and is editing, stops editing and save the value.
	if(table1 != null && table1.isEditing()) {
	    int row = table1.getSelectedRow();
	    int col = table1.getSelectedColumn();
	    if(row != -1 && col != -1 && table1.getCellEditor(row, col) != null) {    
		Object val = table1.getCellEditor(row, col).getCellEditorValue();
		table1.getModel().setValueAt(val, row, col);
		table1.getCellEditor(row, col).stopCellEditing();
	    }  
	}
	
	// Selects correct rows and scrolls the table to that row.
	if(ae.getSource() instanceof JComboBox) {
	    // The combo's selected index equals the zero-based table row, because its items are
	    // 1..len.
	    table.changeSelection(line.getSelectedIndex(), table.getSelectedColumn(), false, false);
	    if(sorLab != null) 
		if(line.getSelectedIndex() != -1) { 
		    Element el = (Element)model.getData()[line.getSelectedIndex()].getNode();
		    sorLab.setText(" " + el.getAttribute("source"));
		}
	    table.requestFocus();
	    return;
	}
        else if (ae.getActionCommand().equals("Layout")) {
            model.getData();
            // Rows are rebuilt from their node trees only when showDialog returns true.
            if (lm.showDialog()) {
                model.revalidateData();
            }
            return;
        }
        else if (ae.getActionCommand().equals("Settings")) {
	    // wdialog is created in show(), which also creates the button that sends this command.
	    wdialog.show();
            return;
        }
	
	// switches the key table between advanced and DTD mode
	else if(ae.getActionCommand().equals("Advanced")) {
	    // true selects advanced mode, false selects DTD mode.
	    sortKeys.setMode(true);
	    TableViewUtils.setKeyTableADV(table1);
	    return;
	}
	else if(ae.getActionCommand().equals("DTD")) {
	    sortKeys.setMode(false);
	    TableViewUtils.setKeyTableDTD(table1);
	    return;
	}
	// shows or hides the sort controls
	else if(ae.getActionCommand().equals("st")) {
	     if(sortTable.isSelected()) {
		 scroller.setVisible(true);
		 modPanel.setVisible(true);
		 sort.setVisible(true);
		 pack();
	     }
	     else {
		 scroller.setVisible(false);
		 modPanel.setVisible(false);
		 sort.setVisible(false);
		 pack();
	     }
	     return;
	}
	// sets up a renderer
	else if(ae.getActionCommand().equals("Left")) {
	    ((DefaultTableCellRenderer)
		table.getColumnModel().
		getColumn(1).
		getCellRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
	    // The repaint is needed because changing a renderer's alignment does not notify the table.
	    // Column 1 is the Item column; the cast relies on the DefaultTableCellRenderer installed
	    // in show().
	    table.repaint();
	    return;
	}
	else if(ae.getActionCommand().equals("Center")) {
	    ((DefaultTableCellRenderer)
		table.getColumnModel().
		getColumn(1).
		getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
	    table.repaint();
	    return;
	}
	else if(ae.getActionCommand().equals("Right")) {
	    ((DefaultTableCellRenderer)
		table.getColumnModel().
		getColumn(1).
		getCellRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
	    table.repaint();
	    return;
	}
	else if(ae.getActionCommand().equals("Update")) {
	    performUpdate();
	    return;
	}
	// sorts the table rows using the current sort keys
	else if(ae.getActionCommand().equals("Sort")) {
	        Cursor temp = getCursor();
		clark.editor.ClarkEditor.clarkFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		ClarkEditor.runGC(false);

		ConcordanceInfo[] cis = null;
		cis = model.getData();

		// Each row's edited comment is written back into its node before the rows are reordered.
		for (int i = 0; i < cis.length ; i++)
		{
		    TableViewUtils.updateComment(cis[i].getComment(), cis[i].getNode());
		}

		try {
		    clark.editor.ClarkEditor.clarkFrame.setStatus("Sorting");
		    SortChild chd = new SortChild();
		    chd.tableSort(null, cis, sortKeys.getKeys());
		    ClarkEditor.clarkFrame.clearStatus();
		    
		    model.fireTableDataChanged();
		}       
		catch(Exception ex) {
		    ex.printStackTrace();
		    JOptionPane.showMessageDialog(this, ex.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
		}
		ClarkEditor.runGC(false);
		
		// This is reached on success and on failure alike, because the catch only reports the
		// error.
		clark.editor.ClarkEditor.clarkFrame.setCursor(temp);
	        return;
	}
	else if(ae.getActionCommand().equals("Exit")) {
	    dispose();
	    return;
	}
    }

    /**
     * when update button is clicked, here control goes.
     * garbage collector is run here to collects trash.
     * recreates the target node to the document.
     */
    private void performUpdate() {

	ClarkEditor.runGC(false);

	Element target = doc.getDocumentElement();

	// A shallow clone keeps the root's name and attributes but none of its children.
	Node newTarget = target.cloneNode(false);

	ConcordanceInfo[] cis = null;
	cis = model.getData();

	// Each row node is detached from the old root and appended to the new one in table order. The
	// document therefore takes on the current row order, for example after a sort.
	for (int i = 0; i < cis.length ; i++)
	{
	    Node tree = cis[i].getNode();
	    TableViewUtils.updateComment(cis[i].getComment(), tree);
	    target.removeChild(tree);
	    newTarget.appendChild(tree);
	}

	// Swaps the rebuilt root in for the old document element.
	doc.replaceChild(newTarget, target);

	ClarkEditor.runGC(false);
    }

    public void resizeLeft() {
        // Width of showLc + 6 'W' characters, a wide glyph, as an upper bound. The left cell shows
        // "... " plus up to showLc + 1 characters, so 30 gives 36 Ws.
        char dt[] = new char[model.getLCLength()+6];
        Arrays.fill(dt, 'W');
	table.getColumnModel().getColumn(0).setPreferredWidth(getComponentWidth(new String(dt)));
    }
    
    public void resizeRight() {
        // The right cell shows up to showRc characters plus " ...", which the extra 6 covers.
        char dt[] = new char[model.getRCLength()+6];
        Arrays.fill(dt, 'W');
	table.getColumnModel().getColumn(2).setPreferredWidth(getComponentWidth(new String(dt)));
    }

    static Class stringClass;

    private int getComponentWidth(String s) {  
	
	// Measures the text with the table's default String renderer, which is looked up once and
	// cached in stringClass.
	return table.getDefaultRenderer(stringClass == null ? (stringClass = clark.extract.TableViewDialog.classForName("java.lang.String")) : stringClass).getTableCellRendererComponent
        (
	    table, s, true,
            true, 0, 0
        ).getPreferredSize().width;    
    }

    /** 
     * builds the table from the document and shows the dialog
     */
    public void show() {
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
	
	wdialog = new TableWidthDialog(this);

	String fullString = new String();

	String lc, rc, item, comment;

	LinkedList xptree;

	int i = 0;

	Node child = doc.getDocumentElement().getFirstChild();
	int len = doc.getDocumentElement().getChildNodes().getLength();
	ConcordanceInfo[] cis = new ConcordanceInfo[len];

	while (child != null) {
	    xptree = MainXPath.processXPath("LC", child);

	    lc = TableViewUtils.treeToString((Node)xptree.getFirst(), lm);

	    xptree = MainXPath.processXPath("I", child);
	    item = TableViewUtils.treeToString((Node)xptree.getFirst(), lm);

	    xptree = MainXPath.processXPath("RC", child);
	    rc = TableViewUtils.treeToString((Node)xptree.getFirst(), lm);

	    StringBuffer tmpCom = new StringBuffer();

	    // The comment is optional: a missing Comment gives an empty string, and only its first
	    // text node is read.
	    xptree = MainXPath.processXPath("Comment/text()", child);

	    if (xptree.size() != 0)
	    {
	      tmpCom.append(((Text)xptree.removeFirst()).getData());
	    }

	    comment = tmpCom.toString();

	    cis[i] = new ConcordanceInfo(lc, item, rc, comment, child);
	    i++;

	    child =  child.getNextSibling();
	}

	// Both contexts start at 30 visible characters. The Settings dialog can change this later.
	model = new TableViewModel(cis,
				   30,
				   30, 
                                   lm
				   );
	getContentPane().setLayout(new BorderLayout());
	
	table = new TableViewTable(model, this);
	table.setFont(ClarkEditor.SYSINFO.getTableViewFont());

	table.setRowHeight(22);
	table.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
	// Auto-resize is off so the computed column widths are kept and the table scrolls
	// horizontally.
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.setIntercellSpacing(new Dimension(4, 2));
	table.getTableHeader().setReorderingAllowed(false);
	
	// create renderers for cells
	table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer());
	table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
	table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer());
	table.getColumnModel().getColumn(3).setCellRenderer(new DefaultTableCellRenderer());
	// This default renderer is the one getComponentWidth uses to measure text.
	table.setDefaultRenderer(stringClass == null ? (stringClass = clark.extract.TableViewDialog.classForName("java.lang.String")) : stringClass, new DefaultTableCellRenderer());
	((DefaultTableCellRenderer)table.getColumnModel().getColumn(0).getCellRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);
	table.getColumnModel().getColumn(0).setMinWidth(50);
	
	// to determine the width of the column
	resizeLeft();
	
	table.getColumnModel().getColumn(1).setMinWidth(50);
	table.getColumnModel().getColumn(1).setPreferredWidth(100);
	table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer());
	((DefaultTableCellRenderer)table.getColumnModel().getColumn(1).getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
	
	table.getColumnModel().getColumn(2).setMinWidth(50);
	
	// to determine the width of the column
	resizeRight();
	
	table.getColumnModel().getColumn(3).setMinWidth(50);
	table.getColumnModel().getColumn(3).setPreferredWidth(100);
	table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
	((DefaultCellEditor)table.getColumnModel().getColumn(3).getCellEditor()).setClickCountToStart(1);
	
	// this changes the actual focus to be on the first cell of the table
	table.changeSelection(0, 1, false, false);
	
	// creates a toolbar placed above the table
	JPanel toolbar = new JPanel();
	JPanel bplace = new JPanel();

	toolbar.add(bplace);
	ButtonGroup align = new ButtonGroup();
	JToggleButton[] abuttons;
	
	bplace.add(new JLabel("Align Item : "));
	
	// creates a alignment tool. 3 buttins are added to the panel. They are in a button group.
	abuttons = new JToggleButton[3];
	// Icon paths are relative to the working directory.
	abuttons[0] = new JToggleButton(new ImageIcon("resources/pic/left.gif"), false);
	abuttons[0].setPreferredSize(new Dimension(30, 30));
	abuttons[0].setActionCommand("Left");
	abuttons[0].addActionListener(this);
	bplace.add(abuttons[0]);
	
	// Center starts pressed to match the centered Item column set below.
	abuttons[1] = new JToggleButton(new ImageIcon("resources/pic/center.gif"), true);
	abuttons[1].setPreferredSize(new Dimension(30, 30));
	abuttons[1].setActionCommand("Center");
	abuttons[1].addActionListener(this);
	bplace.add(abuttons[1]);
	
	abuttons[2] = new JToggleButton(new ImageIcon("resources/pic/right.gif"), false);
	abuttons[2].setPreferredSize(new Dimension(30, 30));
	abuttons[2].setActionCommand("Right");
	abuttons[2].addActionListener(this);
	bplace.add(abuttons[2]);
	
	align.add(abuttons[0]);
	align.add(abuttons[1]);
	align.add(abuttons[2]);	
	
	// creates a Sort Table button; the sort controls become visible only when it's on
	sortTable = new JToggleButton("Sort Table", false);
	sortTable.addActionListener(this);
	sortTable.setActionCommand("st");
	toolbar.add(sortTable);

	// as usual, creats a label and a combobox to select a row directly
	toolbar.add(new JLabel("Table row : "));
	
	line = new JComboBox();
	line.addActionListener(this);
	// Items are 1..len, so item index i is table row i.
	for(int j = 1; j <= len; j++) line.addItem(new Integer(j));
	line.setPreferredSize(new Dimension(100, 20));
       	toolbar.add(line);

	toolbar.add(new JLabel("   Source Document:"));
	sorLab = new JLabel (" ");
	sorLab.setForeground(Color.red);
	toolbar.add(sorLab);
	
	// creates a KeyTable
	table1 = new KeyTable(sortKeys);
	// Advanced layout matches the "Advanced" radio button, which is selected by default.
	TableViewUtils.setKeyTableADV(table1);
	scroller = new JScrollPane(table1);
	// The sort controls stay hidden until the "Sort Table" toggle is pressed.
	scroller.setVisible(false);
	scroller.setPreferredSize(new Dimension(600, 100));
	
	// create a radio buttons, which are in Button Group, to get the type of Key Table. It is ADVANCED now
	modPanel = new JPanel();
	modPanel.setVisible(false);
	ButtonGroup sortType = new ButtonGroup();
	JLabel tmp = new JLabel("Sort Type : ");
	modPanel.add(tmp);
	JRadioButton[] sortButtons = new JRadioButton[2];
	// With no action command set, a button's command is its label. That is why "DTD", "Advanced",
	// "Sort", "Update", "Exit" and "Settings" match actionPerformed, while "Edit Layout" needs an
	// explicit command.
	sortButtons[0] = new JRadioButton("DTD", false);
	sortButtons[0].addActionListener(this);
	modPanel.add(sortButtons[0]);
	sortButtons[1] = new JRadioButton("Advanced", true);
	sortButtons[1].addActionListener(this);
	modPanel.add(sortButtons[1]);
	sortType.add(sortButtons[0]);
	sortType.add(sortButtons[1]);

	// creates a buttom panel with the buttons
	// Sort, Update, Exit, Settings and Edit Layout
	JPanel lowerPanel = new JPanel();
	sort = new JButton("Sort");
	sort.addActionListener(this);
	sort.setVisible(false);
	lowerPanel.add(sort);
	JButton update = new JButton("Update");
	update.addActionListener(this);
	lowerPanel.add(update);
	JButton exit = new JButton("Exit");
	exit.addActionListener(this);
	lowerPanel.add(exit);
	JButton setting = new JButton("Settings");
	setting.addActionListener(this);
	lowerPanel.add(setting);
        JButton layout = new JButton("Edit Layout");
        layout.setActionCommand("Layout");
	layout.addActionListener(this);
	lowerPanel.add(layout);
	
	// make use of single vertical Box Layout,So:
 
	mainPanel.add(toolbar);	
	JScrollPane aa = new JScrollPane(table);
	
	// Width follows the main frame so the dialog fits inside it.
	aa.setPreferredSize(new Dimension(
					  clark.editor.ClarkEditor.clarkFrame.getWidth() - 150, 
					  400));
	

	mainPanel.add(aa);
	mainPanel.add(modPanel);
	mainPanel.add(scroller);
	mainPanel.add(lowerPanel);
	
	setContentPane(mainPanel);

	table.requestFocus();
	pack();
	// Because the dialog is modal, this blocks until dispose.
	super.show();
    }
    static Class classForName(String s) {
		
	try {
	    return Class.forName(s);
	}
	catch (ClassNotFoundException x) {
	    // Turns the checked exception into an error so callers need no try/catch.
	    throw new NoClassDefFoundError(x.getMessage());
	}
		
    }
}
