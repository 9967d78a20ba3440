/*
 * Builds the editor's main toolbar: icon buttons whose commands go to the editor frame, plus an
 * attribute toggle, an XPath field, a history popup, search and a keyboard-mode switch that this
 * class handles itself. Pressing Enter in the field or the search button records the expression in
 * the shared XPath history and runs a search. The modal history dialog lists that history, and
 * picking an entry copies it into the field and closes the dialog. On each event it receives as a
 * subscriber, it sets the frame's XPath expression to the one for the node selected in the XML
 * tree.
 */
package clark.editor;

import clark.editor.KeyboardManager.KBDButtonListener;
import clark.events.ClarkEvent;
import clark.events.TopicSubscriber;
import clark.statistics.NodeInfo;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

public class ToolBarM extends JToolBar implements TopicSubscriber, ActionListener,
                                                  ListSelectionListener {

    /**
     * Static, so every new toolbar replaces these references; actionPerformed copies their
     * selected and enabled state onto MenuBar's items of the same name.
     */
    public static JButton auxKeys;
    public static JButton simpleTags;
    public static JToggleButton showAttributes;

    /**
     * Filled again from the stored XPath history each time the popup opens, and read back in
     * valueChanged.
     */
    private JList list;
    ClarkTextField field;
    private JDialog win;
    /**
     * Button edge in pixels; each icon button is made size - 1 square, and the history popup sits
     * size pixels below the top of the field.
     */
    private int size = 34;
    private boolean showPath = true;

    public ToolBarM(ClarkEditor frame) {
	setFloatable(false);
	
	// On a screen 640 pixels wide the buttons shrink to 25 x 25 instead of 33 x 33.
	if (Toolkit.getDefaultToolkit().getScreenSize().width == 640) 
	    size = 26;

	// Modal, so show() in the "pop" branch blocks until valueChanged or a second "pop" disposes
	// it.
	win = new JDialog(frame, "History", true);
	list = new JList();
	list.addListSelectionListener(this);
	win.getContentPane().add(new JScrollPane(list));
	
	// Buttons whose listener is the frame only set an action command here; the frame decides what
	// each command does.
	JButton tmp2 = new JButton(new ImageIcon("resources/pic/new.gif"));
	tmp2.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp2.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp2.setActionCommand("New");
	tmp2.setToolTipText("Create Document");
	tmp2.addActionListener(frame);
	add(tmp2);
	
	JButton tmp1 = new JButton(new ImageIcon("resources/pic/open.gif"));
	tmp1.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp1.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp1.setActionCommand("Open");
	tmp1.setToolTipText("Open Document");
	tmp1.addActionListener(frame);
	add(tmp1);


	JButton tmp = new JButton(new ImageIcon("resources/pic/save.gif"));
	tmp.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp.setMinimumSize(new Dimension(size - 1, size - 1)); 
	tmp.setActionCommand("Save");
	tmp.setToolTipText("Save Document");
	tmp.addActionListener(frame);
	add(tmp);
	
        addSeparator(new Dimension(10, 0));


	JButton tmp3 = new JButton(new ImageIcon("resources/pic/import1.gif"));
	tmp3.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp3.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp3.setActionCommand("Import XML");
	tmp3.setToolTipText("Import Document");
	tmp3.addActionListener(frame);	
	add(tmp3);
	
	JButton tmp4 = new JButton(new ImageIcon("resources/pic/export1.gif"));
	tmp4.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp4.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp4.setActionCommand("Export XML");
	tmp4.setToolTipText("Export Document");
	tmp4.addActionListener(frame);
	add(tmp4);
	
        addSeparator(new Dimension(10, 0));

	JButton validate = new JButton(new ImageIcon("resources/pic/validate.gif"));
	validate.setMaximumSize(new Dimension(size - 1, size - 1));
	validate.setMinimumSize(new Dimension(size - 1, size - 1));
	validate.setActionCommand("Validate");
	validate.setToolTipText("Validate Document");
	validate.addActionListener(frame);
	add(validate);
    
	simpleTags = new JButton(new ImageIcon("resources/pic/valall.gif"));
	simpleTags.setMaximumSize(new Dimension(size - 1, size - 1));
	simpleTags.setMinimumSize(new Dimension(size - 1, size - 1));
	simpleTags.setActionCommand("Apply All Children");
	simpleTags.setToolTipText("Apply All Children Constarints");
	simpleTags.addActionListener(frame);
	simpleTags.setEnabled(false);
	add(simpleTags);
	
	JButton tmp6 = new JButton(new ImageIcon("resources/pic/view.gif"));
	tmp6.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp6.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp6.setActionCommand("Edit Current Text Layout");
	tmp6.setToolTipText("Edit Current Text Layout");
	tmp6.addActionListener(frame);
	add(tmp6);
	
	// Starts from the saved attribute preference, and its clicks come back to this class as "Show
	// Attributes".
	showAttributes = 
	    new JToggleButton(new ImageIcon("resources/pic/attr.gif"),
			      ClarkEditor.SYSINFO.isShowingAttributes());
	showAttributes.setMaximumSize(new Dimension(size - 1, size - 1));
	showAttributes.setMinimumSize(new Dimension(size - 1, size - 1));
	showAttributes.setActionCommand("Show Attributes");
	showAttributes.setToolTipText("Show Attributes In Text Area");
	showAttributes.addActionListener(this);
	showAttributes.setEnabled(false); //disabled until we have a doc opened
	add(showAttributes);
	

        addSeparator(new Dimension(10, 0));

	field = new ClarkTextField();
	// The 1000-pixel preferred width asks for far more room than the icon buttons, and Enter in
	// the field runs a search through actionPerformed.
	field.setPreferredSize(new Dimension(1000, 22));
	field.addActionListener(this);
	add(field);

        addSeparator(new Dimension(3, 0));

	tmp = new JButton(new ImageIcon("resources/pic/pop.gif"));
	tmp.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp.setActionCommand("pop");
	tmp.setToolTipText("History");
	tmp.addActionListener(this);
	add(tmp);

        addSeparator(new Dimension(10, 0));
	
	tmp = new JButton(new ImageIcon("resources/pic/search.gif"));
	tmp.setMaximumSize(new Dimension(size - 1, size - 1));
	tmp.setMinimumSize(new Dimension(size - 1, size - 1));
	tmp.setActionCommand("search");
	tmp.setToolTipText("Search");
	tmp.addActionListener(this);
	add(tmp);
	
	JButton next = new JButton(new ImageIcon("resources/pic/next.gif"));
        next.setMaximumSize(new Dimension(size - 1, size - 1));
        next.setMinimumSize(new Dimension(size - 1, size - 1));
        next.setActionCommand("Next");
        next.setToolTipText("Next");
        next.addActionListener(frame);
        add(next);

	JButton previous = new JButton(new ImageIcon("resources/pic/previous.gif"));
        previous.setMaximumSize(new Dimension(size - 1, size - 1));
        previous.setMinimumSize(new Dimension(size - 1, size - 1));
        previous.setActionCommand("Previous");
        previous.setToolTipText("Previous");
        previous.addActionListener(frame);
        add(previous);

        addSeparator(new Dimension(10, 0));

	// No action command is set, so Swing uses the label; changing the text between "Lat" and "Aux"
	// therefore picks which branch handles the next click.
	auxKeys = new JButton("Lat");
	auxKeys.setFont(new Font("Monospaced", Font.PLAIN, 15));
	auxKeys.setBackground(Color.green);
	auxKeys.setToolTipText("ASCII / Auxiliary Keyboard");
	auxKeys.addActionListener(this);
	auxKeys.addMouseListener(new KBDButtonListener());
	add(auxKeys);
        addSeparator(new Dimension(10, 0));
    }

    public boolean getShowPath() {
	return showPath;
    }

    public void setShowPath(boolean p) {
	showPath = p;
    }

    /**
     * Ignores the event's contents and always reads the current tree selection; with nothing
     * selected the frame's expression is left as it was.
     */
    public void topicOnMessage(ClarkEvent e) {

	TreePath path = 
	    ClarkEditor.clarkFrame.m_xmlTree.getSelectionModel().getSelectionPath();

	if (path == null) return;

	Node node = (Node)path.getLastPathComponent();

	ClarkEditor.clarkFrame.setXPathExpr(NodeInfo.evalXPathExpr(node));

    }

    /**
     * Guards against events that carry no selected value before copying the chosen expression into
     * the field and closing the dialog.
     */
    public void valueChanged(ListSelectionEvent e) {
	
	if (list.getSelectedValue() == null) return;
	field.setText((String)list.getSelectedValue());
	win.dispose();
    }

    public void updateSearch(String s) {
	field.setText(s);
    } 
    
    /**
     * Branches are tested in order on the action command, except the search case, which also fires
     * for any event whose source is the text field.
     */
    public void actionPerformed(ActionEvent e) {

	if (e.getActionCommand().equals("Simple Tags")) {
	    boolean isSimple = ToolBarM.simpleTags.isSelected();
	    MenuBar.simpleTags.setSelected(isSimple);

	    //showAttributes.setSelected(false) if Simple Tag selected;
	    //use toggleButtonState for recording ShowAttr state in other case 

	    boolean toggleButtonState = false;
	    // With simple tags on, the attribute toggles are forced off and disabled; with them off,
	    // both are restored from the active document's drawing state.
	    if (!isSimple) 
		toggleButtonState = 
		    ClarkEditor.clarkFrame.getActiveTextArea().m_document.isDrawingAttributes();
	    ToolBarM.showAttributes.setSelected(toggleButtonState);
	    MenuBar.showAttributes.setSelected(toggleButtonState);
	    ToolBarM.showAttributes.setEnabled(!isSimple);
	    MenuBar.showAttributes.setEnabled(!isSimple);
	    ClarkEditor.clarkFrame.getActiveTextArea().m_document.setSimpleTags(isSimple);
	    ClarkEditor.clarkFrame.getActiveTextArea().m_document.refreshView();

	} else

	if (e.getActionCommand().equals("Show Attributes")) {
	    // The toolbar toggle is the source of truth: its state goes to the menu item, the saved
	    // preference and the active document, which is then redrawn.
	    boolean state = ToolBarM.showAttributes.isSelected();
	    MenuBar.showAttributes.setSelected(state);
	    
	    ClarkEditor.SYSINFO.setShowingAttributes(state);	
	    ClarkEditor.clarkFrame.getActiveTextArea().m_document.setDrawingAttributes(state);
	    ClarkEditor.clarkFrame.getActiveTextArea().m_document.refreshView();

	} else

	if (e.getActionCommand().equals("pop")) {
	    
	    // A second click while the popup is showing closes it instead of reopening it.
	    if (win.isVisible()) {
		win.dispose();
		return;
	    }

	    list.setListData(ClarkEditor.SYSINFO.getXPathHistory());
	    win.setSize(new Dimension(field.getWidth(), 200));
	    // The popup is as wide as the field and is placed size pixels below its top edge on
	    // screen.
	    win.setLocation(new Point(field.getLocationOnScreen().x, field.getLocationOnScreen().y + size));
	    win.show();
	    
	} else 
	
	if (e.getActionCommand().equals("Lat")) {
	    // Green "Lat" turns the auxiliary keyboard on and the button red "Aux"; the next click
	    // reverses both, with a beep each time.
	    ClarkEditor.auxKeyboardInUse = true;
	    Toolkit.getDefaultToolkit().beep();
	    auxKeys.setText("Aux");
	    auxKeys.setBackground(Color.red);

	} else

	if (e.getActionCommand().equals("Aux")) {
	    ClarkEditor.auxKeyboardInUse = false;
	    Toolkit.getDefaultToolkit().beep();
	    auxKeys.setText("Lat");
	    auxKeys.setBackground(Color.green);
	    
	} else 
	    
	if (e.getSource() instanceof ClarkTextField 
	    || e.getActionCommand().equals("search")) {

	    // Nothing is searched or recorded unless there is a current document.
	    if (!MenuCommandHandler.ensureHasCurrent()) return;

	    String xpath = field.getText();

	    // A blank or all-space expression is dropped before it reaches the history.
	    if (xpath.trim().equals("")) return;

	    ClarkEditor.SYSINFO.updateXPathHistory(xpath);

	    SearchDialog.searchNode(xpath);
	}	
    }
}
