/*
 * Runs XPath-driven copy, move and wrap edits between documents held in ClarkEditor.MEMORY, as a
 * modal Swing dialog. The constructor copies every open document's key and description into
 * parallel arrays that back both combo boxes, and preselects the document for the given key.
 * actionPerformed keeps the radio buttons and check boxes in combinations that apply can carry
 * out. Pressing OK runs apply, which builds the source node list, resolves the destinations,
 * validates sizes and positions, and then hands each pairing to applyAux or applyAuxParents. Those
 * two insert through treeModel and report each change to the destination document's undo manager
 * when one exists.
 */
package clark.editor;

import clark.editor.XMLTree.XMLTree;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

public class XPathTransformDialog extends JDialog implements ActionListener {
	/**
	 * Holds a source XPath, or raw XML markup when sourceAsText is checked.
	 */
	ClarkTextField sourceXPath;
	/**
	 * Index 0 is Copy (command "sCopy") and index 1 is Cut ("sMove"); apply reads the group's
	 * selected command, not these indexes.
	 */
	JRadioButton[] sourceButtons = new JRadioButton[2];
	ButtonGroup sourceOptions;
	/**
	 * descend is passed as the deep flag when source nodes are cloned or removed; sourceAsText
	 * makes apply parse the source field into the destination document instead of evaluating it.
	 */
	JCheckBox	  descend, sourceAsText;
	ClarkTextField destXPath;
	ButtonGroup contextOptions;
	/**
	 * Index 0 is Absolute ("cAbsolute"), where the destination XPath runs from the document
	 * element; index 1 is Relative ("cRelevant"), where it runs once from each source node.
	 */
	JRadioButton[] contextButtons = new JRadioButton[2];
	ButtonGroup posButtons;
	/**
	 * numbers[0] is the child position and numbers[1] the sibling offset; apply reads both with
	 * Integer.decode after trimming.
	 */
	ClarkTextField[] numbers = new ClarkTextField[2];
	/**
	 * Paste modes: 0 is all-to-each, 1 is each-to-each (default), 2 is each-to-all; 0 and 2 start
	 * disabled to match the default Relative context and child position.
	 */
	JRadioButton[] options = new JRadioButton[3];
	JCheckBox checkEqual;
	ButtonGroup pasteOptions;
	JButton delete;
	XMLTreeModelZ treeModel;
	/**
	 * doc and destKey are reset from the destination combo each time apply runs, and
	 * applyAuxParents falls back to doc's document element.
	 */
	Document doc;
	Long destKey;
	JComboBox sourceDocs, destDocs;
	/**
	 * Sized from the document count at construction; combo index i in either box maps to keys[i].
	 */
	String[] descriptions = new String[ClarkEditor.MEMORY.getDocCount()];
	Long[] keys = new Long[descriptions.length];

	XPathTransformDialog(XMLTreeModelZ treeModel, Long key) {
		super(ClarkEditor.clarkFrame, "XPath Transformations", true);

		// Fills both arrays in enumeration order, so array index and combo index stay aligned.
		int i = 0;
		for(Enumeration en = ClarkEditor.MEMORY.getDocumentKeys(); en.hasMoreElements();) {
			Long docKey = (Long) en.nextElement();
			descriptions[i] = ClarkEditor.MEMORY.getDocumentDescription(docKey);
			keys[i] = docKey;
			i++;
		}


		this.treeModel = treeModel;
		getContentPane().setLayout(new BorderLayout());
		JPanel sourcePanel = new JPanel();
		JPanel p = new JPanel(new GridLayout(2, 1));
		sourcePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		sourcePanel.add(new JLabel("Source :         "));		
		sourceXPath = new ClarkTextField();
		sourceXPath.setPreferredSize(new Dimension(300, 20));
		p.add(sourceXPath);
		sourceDocs = new JComboBox();
		sourceDocs.setPreferredSize(new Dimension(300, 20));
        for(i=0; i<descriptions.length; i++) sourceDocs.addItem(descriptions[i]);
        p.add(sourceDocs);
		sourcePanel.add(p);
		JPanel p1 = new JPanel();
		sourceOptions = new ButtonGroup();
		p1.setLayout(new GridLayout(2,1));
		(sourceButtons[0] = new JRadioButton("Copy", true)).setActionCommand("sCopy");
		sourceButtons[0].addActionListener(this);
		p1.add(sourceButtons[0]);
		sourceOptions.add(sourceButtons[0]);

		(sourceButtons[1] = new JRadioButton("Cut", false)).setActionCommand("sMove");
		sourceButtons[1].addActionListener(this);
		p1.add(sourceButtons[1]);
		sourceOptions.add(sourceButtons[1]);
		sourcePanel.add(p1);
		JPanel p2 = new JPanel();
		p2.setLayout(new GridLayout(2,1));
		(descend = new JCheckBox("Include subtree", true)).setActionCommand("sDescend");
		descend.addActionListener(this);
		p2.add(descend);
		(sourceAsText = new JCheckBox("Treat source as XML markup")).setActionCommand("sSourceAsText");
		sourceAsText.addActionListener(this);
		p2.add(sourceAsText);
		sourcePanel.add(p2);
		JPanel destPanel = new JPanel();
		p = new JPanel(new GridLayout(2, 1));
		destPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		destPanel.add(new JLabel("Destination : "));
		destXPath = new ClarkTextField();
		destXPath.setPreferredSize(new Dimension(300, 20));
		p.add(destXPath);
		destDocs = new JComboBox();
		destDocs.setPreferredSize(new Dimension(300, 20));
        for(i=0; i<descriptions.length; i++) destDocs.addItem(descriptions[i]);
        p.add(destDocs);		
		destPanel.add(p);
		JPanel p3 = new JPanel();
		p3.setLayout(new GridLayout(2,1));
		contextOptions = new ButtonGroup();
		(contextButtons[0] = new JRadioButton("Absolute", false)).setActionCommand("cAbsolute");
		contextButtons[0].addActionListener(this);
		p3.add(contextButtons[0]);
		contextOptions.add(contextButtons[0]);
		
		(contextButtons[1] = new JRadioButton("Relative", true)).setActionCommand("cRelevant");
		contextButtons[1].addActionListener(this);
		p3.add(contextButtons[1]);
		contextOptions.add(contextButtons[1]);
		destPanel.add(p3);

		JPanel posPanel = new JPanel();
		posButtons = new ButtonGroup();
		posPanel.setLayout(new GridLayout(4,1));
		JLabel labLab;
		posPanel.add(labLab = new JLabel("  Insert node(s)"));
		JPanel parentPanel = new JPanel();
		parentPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The three position buttons carry "pParent", "pChild" and "pSibling", which apply and
		// applyAux compare against.
		JRadioButton but = new JRadioButton(" as parent", false);
		but.setActionCommand("pParent");
		but.addActionListener(this);

		parentPanel.add(but);
		posPanel.add(parentPanel);
		posButtons.add(but);
		JPanel childPanel = new JPanel();
		childPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		but = new JRadioButton(" as ", true);
		but.setActionCommand("pChild");
		but.addActionListener(this);
		childPanel.add(but);
		posButtons.add(but);
		// The padding only widens the field; apply trims it before decoding, so the default child
		// position is 0.
		numbers[0] = new ClarkTextField("0       ");
		childPanel.add(numbers[0]);
		childPanel.add(new JLabel(" child"));
		posPanel.add(childPanel);
		JPanel siblingPanel = new JPanel();
		siblingPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		but = new JRadioButton(" as ", false);
		but.setActionCommand("pSibling");
		but.addActionListener(this);
		siblingPanel.add(but);
		posButtons.add(but);
		numbers[1] = new ClarkTextField("1       ");
		siblingPanel.add(numbers[1]);
		siblingPanel.add(new JLabel(" sibling"));
		posPanel.add(siblingPanel);

		JPanel pow = new JPanel();
		pow.setLayout(new GridLayout(4,1));
		pasteOptions = new ButtonGroup();
		options[0] = new JRadioButton("Copy all nodes from source to every node from destination", false);
		options[0].setActionCommand("oAllToEach");
		options[0].addActionListener(this);
		options[0].setEnabled(false);
		pow.add(options[0]);
		pasteOptions.add(options[0]);
		options[1] = new JRadioButton("Copy each node from source to one node from destination", true);
		options[1].setActionCommand("oEachToEach");
		options[1].addActionListener(this);
		pow.add(options[1]);
		pasteOptions.add(options[1]);
		JPanel po1 = new JPanel();
		po1.setLayout(new FlowLayout());
		po1.add(new JLabel("     "));
		// apply checks sizes only while this box is both enabled and selected; actionPerformed
		// enables it only for each-to-each.
		checkEqual = new JCheckBox(" Check for equal sizes", true);
		checkEqual.setEnabled(true);
		po1.add(checkEqual);
		pow.add(po1);
		// Stays disabled until "as parent" is chosen, because applyAuxParents only wraps
		// destinations.
		options[2] = new JRadioButton("Copy every nodes from source to all nodes from destination", false);
		options[2].setActionCommand("oEachToAll");
		options[2].addActionListener(this);
		options[2].setEnabled(false);
		pow.add(options[2]);
		pasteOptions.add(options[2]);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		JButton but2;
		buttonPanel.add(but2 = new JButton("OK"));
		but2.addActionListener(this);
		buttonPanel.add(but2 = new JButton("Cancel"));
		but2.addActionListener(this);
		JSplitPane p5;
		(p5 = new JSplitPane(JSplitPane.VERTICAL_SPLIT)).setBottomComponent(buttonPanel);
		JSplitPane p4;
		(p4 = new JSplitPane()).setLeftComponent(posPanel);
		p4.setRightComponent(pow);
		p5.setTopComponent(p4);

		getContentPane().add("North", sourcePanel);
		getContentPane().add("Center", destPanel);
		getContentPane().add("South", p5);

		pack();
		setLocationRelativeTo(ClarkEditor.clarkFrame);
		int c=-1;
		// c stays -1 if the key is not among the collected keys.
		for(i=0; i<keys.length; i++) if(keys[i].compareTo(key)==0) {c=i; break;}

        sourceDocs.setSelectedIndex(c);
		destDocs.setSelectedIndex(c);
		
	    // Listeners are added after the initial selection so that setting the index above does not
	    // run handleCombo while the dialog is being built.
	    sourceDocs.setActionCommand("sdocs");
	    sourceDocs.addActionListener(this);
		destDocs.setActionCommand("sdocs");
		destDocs.addActionListener(this);

	}	
    
    /**
     * Compares the selected descriptions. When they match, Relative is re-enabled only for copying
     * element nodes. When they differ and the source is not markup, Relative is disabled and
     * Absolute forced, and all-to-each is offered when copying.
     */
    private void handleCombo() {
      if(((String)sourceDocs.getSelectedItem()).equals((String)destDocs.getSelectedItem())) {
      	if(!(sourceAsText.isSelected()) && (sourceButtons[0].isSelected())) { contextButtons[1].setEnabled(true);}
      } else {
      	if(!(sourceAsText.isSelected())) { contextButtons[1].setEnabled(false);
      	contextButtons[0].setSelected(true);
      	if(sourceButtons[0].isSelected()) {options[0].setEnabled(true);}
      	}
      }
    }
	/**
	 * Dispatches on the action command. Only "sdocs" and "Cancel" return early, so the other
	 * branches may run handleCombo and then fall through the remaining checks.
	 */
	public void actionPerformed(ActionEvent e) {
	
		if(e.getActionCommand()=="sdocs") {handleCombo();return;}
		// Markup mode fixes the source as a copy parsed into the destination, so Cut, Relative,
		// the subtree option and the source combo are disabled and Copy plus Absolute are forced.
		if(e.getActionCommand()=="sSourceAsText") {
			if(sourceAsText.isSelected()) {
				sourceButtons[0].setSelected(true);
				sourceButtons[1].setEnabled(false);
				contextButtons[0].setSelected(true);
				contextButtons[1].setEnabled(false);
				options[0].setEnabled(true);
				descend.setEnabled(false);
				sourceDocs.setEnabled(false);
			} else {
				sourceButtons[1].setEnabled(true);
				contextButtons[1].setEnabled(true);
				descend.setEnabled(true);
				sourceDocs.setEnabled(true);
				handleCombo();
			}
		}
		if(e.getActionCommand() == "Cancel") { dispose(); return; }
		// Cut forces Absolute and withdraws all-to-each, moving the selection to each-to-each if
		// all-to-each was chosen, so moved nodes are inserted only once.
		if(e.getActionCommand() == "sMove") {
			contextButtons[1].setEnabled(false);
			contextButtons[0].setSelected(true);
			options[0].setEnabled(false);
			if(options[0].isSelected()) { options[1].setSelected(true); }
			handleCombo();
		}
		if(e.getActionCommand() == "sCopy") {
			if(!sourceAsText.isSelected()) {
				contextButtons[1].setEnabled(true);
				if(contextButtons[0].isSelected()) { options[0].setEnabled(true); }
			}
			handleCombo();
		}
		// The equal-size check only applies to one-to-one pairing.
		if(e.getActionCommand() == "oEachToEach") { checkEqual.setEnabled(true); }
		if(e.getActionCommand() == "oEachToAll" || e.getActionCommand() == "oAllToEach") { checkEqual.setEnabled(false); }
		// Each-to-all is allowed only with "as parent"; leaving that position drops back to
		// each-to-each and re-enables the size check.
		if(e.getActionCommand() == "pParent") { options[2].setEnabled(true); }
		if(e.getActionCommand() == "pChild" || e.getActionCommand() == "pSibling") {
			options[2].setEnabled(false);
			if(options[2].isSelected()) { options[1].setSelected(true); checkEqual.setEnabled(true); }
		}
		// All-to-each needs an absolute destination list and copies, so it is offered only when
		// Copy is selected.
		if(e.getActionCommand() == "cAbsolute") { if(sourceButtons[0].isSelected()) { options[0].setEnabled(true); } }
		if(e.getActionCommand() == "cRelevant") {
			options[0].setEnabled(false);
			if(options[0].isSelected()) { options[1].setSelected(true); }
		}
		if(e.getActionCommand() == "OK") { apply(); }
	}
	/**
	 * Order matters: resolve the source, adopt it into the destination document, drop the document
	 * element, parse positions, resolve destinations, check sizes, then remove or clone the source
	 * and insert. Every early return happens before the source is removed.
	 */
	public void apply() {
		// Both documents are looked up through the combo index into keys.
		Long key = keys[sourceDocs.getSelectedIndex()];
	    Document sourceDoc = ClarkEditor.MEMORY.getDocument(key);
	    destKey = keys[destDocs.getSelectedIndex()];
		doc = ClarkEditor.MEMORY.getDocument(destKey);
		LinkedList sourceList;
		LinkedList destList;
		
		if(sourceXPath.getText().trim().length()==0) {
		  JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Please write not empty source expression!", "Error!", JOptionPane.ERROR_MESSAGE);
		  return;
		}

		// The XPath is evaluated from the source document's element; a null list means
		// getXPathList already showed an error.
		if (!sourceAsText.isSelected()) {
			sourceList = getXPathList(sourceXPath.getText().trim());
			if (sourceList == null) return;
		    // Nodes from another document are adopted into the destination. removeFirst empties
		    // the original list while newList gathers the adopted nodes in the same order.
		    if(sourceDoc != doc) {
                LinkedList newList = new LinkedList();
		        ListIterator it = sourceList.listIterator();
		        while(sourceList.size() > 0) {
		            newList.add(Loader.adoptSubtree(doc, (Node)sourceList.removeFirst()));
		        }		        
		        sourceList = newList;	        
		    }
		} else {
			DocumentFragment sourceFragment;
			try {
				// Markup is parsed against the destination document and its DTD, and the
				// fragment's top-level children become the source list.
				sourceFragment = Loader.parseString(doc, sourceXPath.getText(), ClarkEditor.MEMORY.getDocumentDTD(destKey));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Invalid XML markup in source :\n"+e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			sourceList = XMLTreeModelZ.pickChildren(sourceFragment);
		}

        ClarkEditor.MEMORY.getDocumentDTD(destKey);
		
		// The destination's document element is never moved or copied. Every occurrence is removed
		// after confirmation, and declining returns before anything changes.
		int idx = sourceList.indexOf(doc.getDocumentElement());
		if (idx != -1) {
			if(JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, "Document element in selection!\nIt will be removed from the source!\nDo you want to continue?",
			"Warning!", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
				
			sourceList.remove(idx);
			idx = sourceList.indexOf(doc.getDocumentElement());
			while(idx != -1){
				sourceList.remove(idx);
				idx = sourceList.indexOf(doc.getDocumentElement());
			}
		}
		
		if (sourceList.size() == 0) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "No nodes left for processing!", "Warning!", JOptionPane.WARNING_MESSAGE);
			return;
		}

		destList = new LinkedList();
		boolean contextRelevant;
		int[] pos = new int[2];
		// Both fields are parsed, but a bad value aborts only if its position type is selected;
		// otherwise it becomes -1. For example, "abc" in the child field while sibling is chosen
		// gives pos[0] = -1, which is ignored.
		for (int i = 0; i < 2; i++) {
			try { pos[i] = Integer.decode(numbers[i].getText().trim()).intValue(); }
			catch (Exception e) {
				if (	(i == 0 && posButtons.getSelection().getActionCommand().equals("pChild")) ||
					(i == 1 && posButtons.getSelection().getActionCommand().equals("pSibling"))) {
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Invalid number format : " + numbers[i].getText().trim() + " !", 
						"Error!", JOptionPane.ERROR_MESSAGE);
					return;
				}
				pos[i] = -1;
			}			
		}
		// Offsets are relative to the destination itself, so 0 would not name a sibling.
		if (pos[1] == 0 && posButtons.getSelection().getActionCommand().equals("pSibling")) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "There is no 0th sibling!", "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// destList gets one result list per surviving source node, so destList.get(i) pairs with
		// sourceList.get(i). A failing node is removed and i-- revisits the same index.
		// currentElement counts every node tried, so with three sources where the second fails,
		// the message names element 2 and both lists end with two entries.
		if (contextOptions.getSelection().getActionCommand().equals("cRelevant")) {
			contextRelevant = true;
			int currentElement = 0;
			for (int i = 0; i < sourceList.size(); i++) {
				currentElement++;
				Node node = (Node) sourceList.get(i);
				LinkedList auxList;
				try {
					auxList = MainXPath.processXPath(destXPath.getText().trim(), node);
					if (auxList.size() == 0) throw new Exception("No elements selected for " + node.getNodeName());
				} catch (Exception e) {
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Possible error in XPath for " + currentElement + " element : " +
					node.getNodeName() + "\n" + e.getMessage()+"\nThe node will not be processed.", "Error!", JOptionPane.ERROR_MESSAGE);
					sourceList.remove(node);
					i--;
					continue;
				}
				destList.add(auxList);
			}
		}			
		else {
			contextRelevant = false;
		}
		// Absolute mode produces a flat node list evaluated once from the destination's document
		// element.
		if (contextOptions.getSelection().getActionCommand().equals("cAbsolute")) {
			try {
				destList = MainXPath.processXPath(destXPath.getText().trim(), doc.getDocumentElement());
			} catch (ParseException e) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Error in destination XPath :\n"+e.getMessage(),
				"Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		// May be null; every undo call below checks for that.
		UndoManager undoManager = ClarkEditor.MEMORY.getDocumentUndo(destKey);
		
		
		
		// In relative mode each source must have matched exactly one destination; in absolute mode
		// the counts must match. For example, 3 sources and 2 destinations stop here with a
		// warning.
		if (checkEqual.isEnabled() && checkEqual.isSelected()) {
			boolean sizeMatch = true;
			if (contextRelevant) {
				for (int i = 0; i < destList.size(); i++) 
					if (((LinkedList) destList.get(i)).size() != 1) {
						sizeMatch = false;
						break;
				}
			} else {
				if (destList.size() != sourceList.size()) sizeMatch = false;
			}
			if (!sizeMatch) {
				JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "Sizes not equal!", "Warning!", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// In relative mode this list has one entry per remaining source, so the check also catches
		// every source having been dropped.
		if (destList.size() == 0) {
			JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "No nodes in destination!", "Warning!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Cut removes the originals, recording undo, and then inserts those same node objects.
		// Copy inserts clones made with the subtree flag. Parsed markup is inserted as is.
		if (!sourceAsText.isSelected()) {
			if (sourceOptions.getSelection().getActionCommand().equals("sMove")) {
				if(JOptionPane.showConfirmDialog(	ClarkEditor.clarkFrame, 
									"You are about to remove " +
									sourceList.size() + " node(s)!\nDo you want to continue?", 
									"Warning!",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) return;
				XPathManager.removeList(sourceList, descend.isSelected(), undoManager);
			} else {
				sourceList = cloneNodeList(sourceList, descend.isSelected());
			}
		}
		// Every destination gets its own deep clone of the whole source list, so inserting at one
		// destination does not take the nodes away from another.
		if(pasteOptions.getSelection().getActionCommand().equals("oAllToEach")) {
			if (contextRelevant) return;
			for(ListIterator it = destList.listIterator(); it.hasNext(); ) {
				Node destNode = (Node) it.next();
				LinkedList tmpList = cloneNodeList(sourceList, true);
				applyAux(tmpList, destNode, pos, undoManager);
			}
		}
		// In relative mode, source i goes to the single node of its own result list. In absolute
		// mode pairs are formed by index up to the shorter list, so 3 sources and 5 destinations
		// fill only the first 3 destinations when the size check is off.
		if (pasteOptions.getSelection().getActionCommand().equals("oEachToEach")) {
			if (contextRelevant) {
				for (int i = 0; i < destList.size(); i++)
				{
					LinkedList destList2 = new LinkedList();
					destList2.add(sourceList.get(i));
					applyAux(destList2, (Node) ((LinkedList)destList.get(i)).getFirst(), pos, undoManager);
				}
			} else {
				for(int i = 0; i < sourceList.size() && i < destList.size(); i++) {
		  			LinkedList tmp = new LinkedList();
			  		tmp.add(sourceList.get(i));
					applyAux(tmp, (Node) destList.get(i), pos, undoManager);
				}
			}
		}			
		// In relative mode, each source wraps its own destination list; tmp is cleared each pass
		// and reused.
		if (pasteOptions.getSelection().getActionCommand().equals("oEachToAll")) {
			if (!(posButtons.getSelection().getActionCommand().equals("pParent"))) return;
			if (contextRelevant) {
				LinkedList tmp = new LinkedList();
				for (int i = 0; i < sourceList.size(); i++) {
					tmp.clear();
					tmp.add(sourceList.get(i));
					applyAuxParents(tmp, (LinkedList) destList.get(i), undoManager);
				}
			} else { 
				applyAuxParents(sourceList, destList, undoManager);
			}
		}
		// Counts are taken after failed relative lookups and document elements were dropped.
		JOptionPane.showMessageDialog( ClarkEditor.clarkFrame,
						sourceList.size() +"souce node(s) processed!\n" +
						destList.size() + "destinations node(s) processed!",
						"Transformation successful!",
						JOptionPane.INFORMATION_MESSAGE);
	}
	/**
	 * The old parent and index are read before any change, because "as parent" detaches destNode
	 * and the sibling position is computed from its original slot.
	 */
	public void applyAux(LinkedList sourceList, Node destNode, int[] pos, UndoManager undoManager) {
		Node oldParent = (Node)destNode.getParentNode();
		int oldNodeIdx = treeModel.getIndexOfChild(oldParent, destNode);
		// The destination is recorded for undo and announced with a 2001 event before it is
		// re-parented.
		if (posButtons.getSelection().getActionCommand().equals("pParent")) {
			if(undoManager != null) undoManager.putEvent(1, destNode);
				Hashtable args = new Hashtable();
	        	args.put("ELEMENT", destNode);
				ClarkEvent event = new ClarkEvent(2001, 0, true, ClarkEditor.clarkFrame, args);
				ClarkEditor.EVENT_MANAGER.topicPublish(event);
			// Builds a chain from the last source to the first: each source adopts the current
			// node and becomes the current node. Sources [A, B, C] around D give A > B > C > D,
			// with A placed at D's old index. A hierarchy error is reported, but the chain still
			// advances.
			for (int i = sourceList.size()-1; i >= 0; i--) {
                Node sourceNode = (Node) sourceList.get(i);
				try {
					sourceNode.appendChild(destNode);
					if(undoManager != null) undoManager.putEvent(0, destNode);
				} catch (Exception e) {
					JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!", JOptionPane.WARNING_MESSAGE);
				}
				destNode = sourceNode;
			}
			treeModel.insertNode(destNode, oldParent, oldNodeIdx);
			if(undoManager != null) undoManager.putEvent(0, destNode);
		} else if (posButtons.getSelection().getActionCommand().equals("pChild")) {
			// A negative position, including -1 from an unparsable field, appends after the
			// existing children.
			int childPos = pos[0];
			if (childPos < 0)
				childPos = XMLTreeModelZ.pickChildren(destNode).size();
			
			// Inserting in reverse at one fixed index keeps the original order: [A, B] at position
			// 1 inserts B at 1, then A at 1, leaving A, B.
			for (int i = sourceList.size()-1; i >= 0; i--) {
				Node sourceNode = (Node) sourceList.get(i);
				try {
					treeModel.insertNode(sourceNode, destNode, childPos);
					if(undoManager != null) undoManager.putEvent(0, sourceNode);
				} catch (Exception e) { 
					JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!", JOptionPane.WARNING_MESSAGE);
				}
			}
		} else if (posButtons.getSelection().getActionCommand().equals("pSibling")) { // insert as sibling
			// A positive offset counts past the destination and a negative one counts before it.
			// With the destination at index 4, offset 1 gives 5 (just after it), -1 gives 4 (just
			// before it) and -2 gives 3. Results below 0 are clamped to 0.
			int cp = oldNodeIdx + pos[1];
			if (pos[1] < 0) cp++;
			if (cp < 0) cp = 0;
			
			// The same reverse insertion at one index keeps the sources in order as siblings.
			for (int i = sourceList.size()-1; i >= 0; i--) {
				Node sourceNode = (Node)sourceList.get(i);
				try {
					treeModel.insertNode(sourceNode, oldParent, cp);
					if(undoManager != null) undoManager.putEvent(0, sourceNode);
				} catch (Exception e) {
					JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!", JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Wraps every destination in the chain of source nodes: sources [A, B] with destinations [X,
	 * Y] give A > B > {X, Y}, with A at X's former slot.
	 */
	public void applyAuxParents(LinkedList sourceList, LinkedList destList, UndoManager undoManager) {
		TreePath[] destPaths = new TreePath[destList.size()];
        // Tree paths are built for the destinations so that XMLTree.processPaths can replace the
        // list; if that throws, the document element is used alone.
        for(int i=0; i<destList.size(); i++) {  // create paths      	
          	destPaths[i] = new TreePath(XMLTreeModelZ.getPath((Node)destList.get(i)));
        }
        try {
          	destList = XMLTree.processPaths(destPaths);
        } catch(Exception e) {
          	e.printStackTrace();
          	destList.clear();
          	destList.add(doc.getDocumentElement());
        }		
		// The parent and index of the first destination are read before the detach events, because
		// its slot receives the outermost wrapper.
		Node oldParent = (Node)(((Node)destList.getFirst()).getParentNode());
		int oldChildIdx = treeModel.getIndexOfChild(oldParent, (Node)destList.getFirst());      
        for(int i=0; i<destList.size(); i++) {  // detach destination nodes
            // Each destination is recorded for undo and announced with a 2001 event before being
            // moved.
            if(undoManager != null) undoManager.putEvent(1, (Node)destList.get(i));
            Hashtable args = new Hashtable();
        	args.put("ELEMENT", (Node)destList.get(i));
			ClarkEvent event = new ClarkEvent(2001, 0, true, ClarkEditor.clarkFrame, args);
			ClarkEditor.EVENT_MANAGER.topicPublish(event);
        }
		//-- innermost new parent
		Node currentNode = (Node)sourceList.getLast();

		// All destinations go under the last, innermost source node, in list order.
		for(int i=0; i<destList.size(); i++) {  // append children
        	((Node)sourceList.getLast()).appendChild((Node)destList.get(i));
        	if(undoManager != null) undoManager.putEvent(0, (Node)destList.get(i));
        }
		// Works outward from the second-to-last source, so each earlier source adopts the chain
		// built so far.
		for (int i = sourceList.size()-2; i >= 0; i--) {
			Node sourceNode = (Node) sourceList.get(i);
			try {
				sourceNode.appendChild(currentNode);
				if(undoManager != null) undoManager.putEvent(0, currentNode);
			} catch (Exception e) {
				JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!", JOptionPane.WARNING_MESSAGE);
			}
			currentNode = sourceNode;
		}
		try {
			// The outermost wrapper takes the first destination's old position under its old
			// parent.
			treeModel.insertNode(currentNode, oldParent, oldChildIdx);
			if(undoManager != null) undoManager.putEvent(0, currentNode);
		} catch (Exception e) {
			JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Returns clones in the same order; the input list is left as it was, and deep is passed
	 * through to cloneNode.
	 */
	public static LinkedList cloneNodeList(LinkedList sourceList, boolean deep) {
		LinkedList newList = new LinkedList();
		for (ListIterator it = sourceList.listIterator(); it.hasNext(); ) {
			Node node =  (Node) ((Node) it.next()).cloneNode(deep);
			newList.add(node);
		}
		return newList;
	}
	/**
	 * Evaluates the trimmed source field against the document element of the document selected in
	 * the source combo. It shows an error and returns null on any exception, which apply treats as
	 * a stop.
	 */
	public LinkedList getXPathList(String source) {
		try {
			return MainXPath.processXPath(sourceXPath.getText().trim(), ClarkEditor.MEMORY.getDocument(keys[sourceDocs.getSelectedIndex()]).getDocumentElement()); 
		} catch (Exception e) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Error in XPath :\n"+e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
