package clark.tfsa;

import clark.common.ClarkDialog;
import clark.dialogs.DialogUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.loader.XMLParser;
import clark.text.ClarkSelectInfo;
import clark.text.SortText;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * Implements selecting mark-up grammar components procedure.
 */
public class TFSASelectDialog implements ActionListener{
	/**
	 * Dialog window.
	 */
	private JDialog frame;
	/**
	 * Select ranges found in the current target node.
	 */
	private LinkedList search;
	/**
	 * Mark-up strings for the ranges in <code>search</code>.
	 * Always in sync with <code>search</code>.
	 */
	private LinkedList markups;
	/**
	 * List of all nodes for operation.
	 */
	private LinkedList targets;
	/**
	 * Current position in <code>search</code>.
	 */
	private int fPos;
	/**
	 * Current position in <code>targets</code>.
	 */
	private int tPos;
	/**
	 * Select info used for marking.
	 */
	private ClarkSelectInfo info;
	/**
	 * Grammar settings shown in the info panel, may be <code>null</code>.
	 */
	private SettingsInfo infoGramar;
	/**
	 * Current document for processing.
	 */
	private Document doc;
	/**
	 * Current DTD location for processing.
	 */
	private String dtdName;
	/**
	 * DTD for current document.
	 */
	private DTD dtd;
	/**
	 * Current XML Tree Model for selecting/setting tree nodes.
	 */
	private XMLTreeModelZ modelz;
	/**
	 * Set when no more items are found.
	 */
	private boolean flag = false;
	/**
	 * Displayed information about mark up.
	 */
	private JTextField text;
	/**
	 * Set when the "All" button is pressed.
	 */
	private boolean isAll = false;

	/**
	 * Creates a new <code>TFSASelectDialog</code> instance.
	 * Initializes grammar and fields and calls GUI initialization.
	 * If there are any items which could be selected, the dialog is displayed.
	 * @param	info	select info for processing
	 * @param	method	method of processing: 0 (start without selection), 1 (start from selected node), 2 (start from selected node, flag passed to sorting)
	 * @param	infoGramar	info about grammar to be displayed. If <code>null</code>,
	 * no info panel is shown.
	 */
	public TFSASelectDialog(ClarkSelectInfo info, int method, SettingsInfo infoGramar){
		this.info = info;
		this.infoGramar = infoGramar;
		//get info about current doc
		doc = ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent());
		dtdName = ClarkEditor.MEMORY.getDocumentDTDName(ClarkEditor.MEMORY.getCurrent());
		dtd = ClarkEditor.MEMORY.getDTD(dtdName);
		//now get selected nodes for processing
		modelz = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
		TreePath[] selPaths = ClarkEditor.clarkFrame.m_xmlTree.getSelectionModel().getSelectionPaths();
		Node initialNode = null;
		// Method 0 ignores any tree selection and searches from no start node.
		if(selPaths != null && selPaths.length != 0 && method != 0)
			initialNode = (Node)selPaths[0].getLastPathComponent();
		// The frame must exist before the search, because findNext may dispose it or use it as a
		// dialog parent.
		init();
		//get list of all items and search it
		if(executeSearch(initialNode, method==2))
			//now show searching results
			frame.show();
	}

	/**
	 * Initializes GUI parts.
	 * Initializes frame but does not show it.
	 */
	private void init(){
		//create info panels
		JPanel infoPanel = null;
		if(infoGramar != null){
			//create info panel
			infoPanel = new JPanel(new BorderLayout());
			infoPanel.setSize(300, 200);
			infoPanel.setBorder(BorderFactory.createTitledBorder("Info"));
			//1 column - labels
			JPanel column1 = new JPanel(new GridLayout(2, 1));
			//color to be set
			Color labelColor = new Color(0, 0, 255);
			JLabel label = new JLabel("Grammar name:");
			label.setForeground(labelColor);
			column1.add(label);
			label = new JLabel("XPath expression:");
			label.setForeground(labelColor);
			column1.add(label);
			//2 column - data from info
			JPanel column2 = new JPanel(new GridLayout(2, 1));
			Color dataColor = new Color(255, 0, 0);
			label = new JLabel(infoGramar.getGrammarName());
			label.setForeground(dataColor);
			column2.add(label);
			label = new JLabel(infoGramar.getXPath());
			label.setToolTipText(infoGramar.getXPath());
			label.setForeground(dataColor);
			column2.add(label);
			//combine column
			JPanel column = new JPanel(new BorderLayout());
			column.add(column1, BorderLayout.WEST);
			column.add(column2, BorderLayout.EAST);
			infoPanel.add(column, BorderLayout.NORTH);
			//text for mark-up...
			JPanel textPanel = new JPanel(new BorderLayout());
			label = new JLabel("Return Markup");
			label.setForeground(new Color(0, 0, 255));
			textPanel.add(label, BorderLayout.NORTH);
			text = new JTextField();
			text.setEditable(false);
			text.setBackground(new Color(255, 255, 255));
			text.setForeground(new Color(255, 0, 0));
			textPanel.add(text, BorderLayout.SOUTH);
			infoPanel.add(textPanel, BorderLayout.SOUTH);
		}
		JPanel panel = new JPanel(new GridLayout(4, 1));
		JButton button = new JButton("Next");
		button.addActionListener(this);
		panel.add(button);
		button = new JButton("Previous");
		button.addActionListener(this);
		panel.add(button);
		button = new JButton("Mark");
		button.addActionListener(this);
		panel.add(button);
		button = new JButton("Exit");
		button.addActionListener(this);
		panel.add(button);
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(panel, BorderLayout.CENTER);
		//create this panel to fix dialog layout...
		JPanel leftPanel2 = new JPanel(new BorderLayout());
		leftPanel2.add(leftPanel, BorderLayout.SOUTH);
		//get dialog and prepare layout for it...
		frame = new JDialog(ClarkEditor.clarkFrame, "Select", true);
		frame.getContentPane().add(leftPanel2);
		//create info panel for dialog
		if(infoGramar!=null){
			//danger - buttons panel resizing!
			button = new JButton("All");
			button.addActionListener(this);
			leftPanel.add(button, BorderLayout.WEST);
			//add info panel to gramar select dialog
			leftPanel2.add(infoPanel, BorderLayout.NORTH);
			//setting frame size
			frame.setSize(200, 230);
			frame.setResizable(false);
		}else
			frame.pack();
		//set location for dialog
		frame.setLocation(
			ClarkEditor.clarkFrame.getLocationOnScreen().x + 20,
			ClarkEditor.clarkFrame.getLocationOnScreen().y + 120);
	}

	/**
	 * Reacts to action command and calls appropriate method.
	 * If command is unspecified, nothing will be executed.
	 * @param	e	action command to convert and execute
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().equals("All")){
			//return all nodes to process - remove existing search
			ClarkEditor.clarkFrame.runGC();
			frame.dispose();
			isAll = true;
			return;
		}
		if(e.getActionCommand().equals("Next")){
			executeNext(true);
			return;
		}
		if(e.getActionCommand().equals("Previous")){
			executeNext(false);
			return;
		}
		if(e.getActionCommand().equals("Mark")){
			executeMark();
			return;
		}
		if(e.getActionCommand().equals("Exit")){
			frame.dispose();
			return;
		}
	}

	/**
	 * Starts search procedure from the selected node (<code>start</code> not <code>null</code>) or
	 * over all nodes in XML document.
	 * Makes list of all candidates for processing and gets first item
	 * to be processed.
	 * @param	start	starting node to search
	 * @param	forward	flag passed to sorting of the targets
	 * @return	<code>false</code> if no items found
	 */
	private boolean executeSearch(Node start, boolean forward){
		//here goes all control nodes to process (without checking if they are included)
		targets = MainXPath.processXPath(info.getXPath(), doc.getDocumentElement());
		if(targets.size() == 0){
			//no elements for processing - show it
			DialogUtils.showResultDialog(ClarkEditor.clarkFrame,
					"Grammar Results",
					"No elements found for processing!");
			return false;
		}
		//sort elements and get tPos
		tPos = (new SortText()).sort(targets, start, forward);
		// targets is never empty here, so search and markups always exist before findNext.
		if(targets.size() != 0){
			search = new LinkedList();
			//prepare mark ups list for all nodes
			markups = new LinkedList();
		}
		findNext(true, true);
		return (search != null);
	}

	/**
	 * Searches target nodes for mark-up according to grammar, starting at
	 * <code>tPos</code>, and drops targets without any match.
	 * @param	forward	direction of search - forward or backward
	 * @param	initial	<code>true</code> if this is the first search.
	 */
	private void findNext(boolean forward, boolean initial){
		//reset seach and markups
		search.clear();
		markups.clear();
		// Targets with no match are dropped until one yields ranges or the list runs empty; tPos
		// wraps to the other end when it leaves the list.
		while(search.size()==0 && targets.size() != 0){
			//get new search nodes
			info.mark((Node)targets.get(tPos), dtdName, search, markups);
			//select next item
			if(search.size()==0){
				//remove sibling from targets
				targets.remove(tPos);
				// After a removal the forward index already points at the following target;
				// backward must step back one.
				if(!forward)
					tPos--;
				if(tPos == targets.size() || tPos == -1){
					//wrap around
					tPos = (forward)?0:targets.size()-1;
				}
			}
		}
		if(targets.size() == 0){
			//there is no nodes
			search = null;
			markups = null;
			//show info message and exit
			JOptionPane.showMessageDialog(
				(frame.isVisible())?frame:ClarkEditor.clarkFrame,
				(initial)?"No items found!":"No more items !",
				"Info", JOptionPane.INFORMATION_MESSAGE);
			flag = true;
			//remove immediately
			ClarkEditor.clarkFrame.runGC();
			frame.dispose();
			return;
		}
		// fPos is placed one step outside the ranges so that executeNext moves onto the first
		// (forward) or last (backward) range.
		fPos = (forward)?-1:search.size();
		executeNext(forward);
	}

	/**
	 * Executes pointing to next/previous value.
	 * If deep search is needed, sets new values.
	 * @param	forward	direction of search - forward or backward
	 */
	private void executeNext(boolean forward){
		//if possible, implement next in search window
		fPos = (forward)?fPos + 1:fPos -1;
		// Leaving the current target's ranges moves to the neighbouring target with wrap-around
		// and starts a new search there.
		if(fPos > search.size() - 1 || fPos < 0){
			//go to next sibling
			//get next or prev or first targets item
			tPos = (forward)?tPos+1:tPos-1;
			if(tPos == targets.size())
				tPos = 0;
			if(tPos == -1)
				tPos = targets.size()-1;
			findNext(forward, false);
			// markups is null when findNext ran out of targets, so the text field is then left
			// unchanged.
			if(infoGramar != null && markups != null){
				text.setText((String)markups.get(fPos));
				text.setToolTipText(text.getText());
			}
			return;
		}
		SelectRange range = ((SelectRange)search.get(fPos));
		//select range
		modelz.selectAdvanced(range.getNode1(), range.getNode2(),
			range.getPos1(), range.getPos2());
		//set mark up next to needed element only if it is not null
		if(infoGramar != null){
			text.setText((String)markups.get(fPos));
			text.setToolTipText(text.getText());
		}
		return;
	}

	/**
	 * Applies the mark-up of the current range, updates the tree
	 * and moves to the next item.
	 */
	private void executeMark(){
		// search is empty here between a mark and the next search result.
		if(search.size() == 0)
			return;
		if(infoGramar == null){
			//get user response from ClarkDialog
			String input = new ClarkDialog(frame, "Mark-Up").showDialog(
		  	"Choose Mark-Up. \\w represents the selected nodes!",
		  	(String)markups.get(fPos));
			// A cancelled dialog or the bare "\w", which keeps the selection as is, ends the mark
			// with no change.
			if(input == null || input.equals("\\w"))
				//cancel or keep text as is
				return;
			//test input
			try{
				// The input is test-parsed first; the mark that follows uses the typed text.
				XMLParser.parseString(doc, input, null);
			}catch(Exception exc){
				JOptionPane.showMessageDialog(frame,
			       	    "This is not a valid mark-up!\n"+
			       	    exc.getMessage(), "ERROR!",
			       	    JOptionPane.ERROR_MESSAGE);
				return;
			}
			markups.set(fPos, input);
		}
		//process one item
		//get it
		String markup = (String)markups.get(fPos);
		if(markup != null && !markup.equals("\\w")){
			SelectRange range = (SelectRange)search.get(fPos);
			//get surronding element
			Node parent = range.getNode1().getParentNode();
			//reset search
			search.clear();
			//must remove errors here, because the element will dissapear
			Errors err = Validator.getCurrentErrors();
			err.fixIDs(parent, false, true, dtd);
			err.removeFromErrors(parent, true);
			//get target node
			Node tmp = (Node)targets.get(tPos);
			Node after = null, before = null;
			boolean isText = false;
			// For a text target the siblings just outside the range bound the text nodes that the
			// mark-up may split it into.
			if(tmp.getNodeType() == Node.TEXT_NODE){
				//last and first nodes for deleting from parent
				after = range.getNode2().getNextSibling();
				before = range.getNode1().getPreviousSibling();
				isText = true;
			}
			// If marking fails, the method returns without replacing the tree or searching again.
			try{
				MarkResult.markResult(parent, range, dtd,
					parent.getOwnerDocument(), markup, null);
			}catch(Exception exc){
				JOptionPane.showMessageDialog(frame,
			       	    "Mark-up could not be applied!\n"+
			       	    exc.getMessage(), "ERROR!",
			       	    JOptionPane.ERROR_MESSAGE);
				return;
			}
			//must update whole tree and search for new elements
			modelz.replaceNodeWithoutValidation(parent,
				parent.getParentNode(),
				modelz.getIndexOfChild(parent.getParentNode(),
				parent));
			//reset search
			search.clear();
			if(isText){
				// The old text node is gone after marking, so it is replaced in targets by each
				// text node now between before and after, kept in order at tPos.
				targets.remove(tPos);
				//find all text nodes between before and after and add them to targets
				Node text = null;
				//get first node after before or parent first child if null before
				if(before == null)
					text = parent.getFirstChild();
				else
					text = before.getNextSibling();
				while(text != after){
					if(text.getNodeType() == Node.TEXT_NODE){
						targets.add(tPos, text);
						tPos++;
					}
					text = text.getNextSibling();
				}
				// tPos goes back to the last inserted text node, or to 0 if none was inserted, so
				// the next search starts there.
				tPos--;
				if(tPos == -1)
					tPos = 0;
			}
			findNext(true, false);
			return;
		}
	}

	/**
	 * Returns whether the "All" button was pressed.
	 * All nodes to be checked are returned by <code>getTargets()</code>
	 * method.
	 * @return	<code>true</code> if all nodes mode is selected
	 */
	public boolean isAll(){
		return isAll;
	}

	/**
	 * List of all nodes for processing.
	 * @return	list of all nodes for selection to process
	 */
	public LinkedList getTargets(){
		return targets;
	}
}
