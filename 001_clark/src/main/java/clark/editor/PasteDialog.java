/*
 * A modal Swing dialog that pastes nodes into documents held in ClarkEditor.MEMORY. The source
 * nodes come from a source XPath or from typed XML markup, and their positions come from a
 * destination XPath. The constructor builds the form and selects the calling document in both
 * combo boxes. actionPerformed keeps the radio buttons and check boxes consistent by enabling,
 * disabling or reselecting choices as others change, and OK runs apply. apply evaluates both
 * expressions, checks counts, then cuts or clones the source and passes each group to applyAux or
 * applyAuxParents. Those two insert through the shared treeModel, after publishing event 2001 for
 * any node they are about to wrap.
 */
package clark.editor;

import clark.common.DOMUtils;
import clark.editor.XMLTree.XMLTree;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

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

public class PasteDialog extends JDialog implements ActionListener
{
	
	/**
	 * Holds the source XPath, or raw XML markup when sourceAsText is selected; that markup is
	 * parsed into the destination document.
	 */
	ClarkTextField sourceXPath;
	/**
	 * Index 0 is Copy with command "sCopy" and index 1 is Cut with command "sMove"; apply reads
	 * the choice through sourceOptions.
	 */
	JRadioButton sourceButtons[] = new JRadioButton[2];
	ButtonGroup sourceOptions;
	/**
	 * descend sets deep or shallow cloning on Copy and is passed to removeList on Cut;
	 * sourceAsText switches the source field from XPath to markup.
	 */
	JCheckBox descend,sourceAsText;
	
	ClarkTextField destXPath;
	ButtonGroup contextOptions;
	/**
	 * Index 0 evaluates destXPath once from the destination document element; index 1 evaluates it
	 * once from each source node.
	 */
	JRadioButton contextButtons[] = new JRadioButton[2];
	
	/**
	 * The three position buttons (parent, child, sibling) are not kept in an array; apply and
	 * applyAux tell them apart by action command.
	 */
	ButtonGroup posButtons;
	/**
	 * Index 0 is the child position and index 1 the sibling offset; both are parsed with
	 * Integer.decode in apply.
	 */
	ClarkTextField numbers[] = new ClarkTextField[2];
	
	/**
	 * Index 0 is all-to-each, 1 is each-to-each, 2 is each-to-all; 0 and 2 start disabled and are
	 * enabled only by certain other choices.
	 */
	JRadioButton options[] = new JRadioButton[3];
	JCheckBox checkEqual;
	ButtonGroup pasteOptions;
	JButton delete;
	XMLTreeModelZ treeModel;
	/**
	 * Set by apply and read later by applyAuxParents and getXPathList, so those need apply to have
	 * run first.
	 */
	Document destDoc;
	Long destKey;
	JComboBox sourceDocs,destDocs;
	/**
	 * Parallel arrays sized from the document count at construction, so combo index i matches
	 * keys[i] and descr[i].
	 */
	String descr[] =  new String[ClarkEditor.MEMORY.getDocCount()];
	Long keys[] = new Long[descr.length];
	
	
	
PasteDialog(XMLTreeModelZ treeModel, Long key)
	{
	super(ClarkEditor.clarkFrame,"XPath Transformations",true);
	
	
	
	// Fills the arrays in enumeration order; both combos are filled in the same order, which makes
	// getSelectedIndex a valid index into keys.
	int i=0;
	for(Enumeration e=ClarkEditor.MEMORY.getDocumentKeys();e.hasMoreElements();)
		{
		Long k=(Long)e.nextElement();
		descr[i]=ClarkEditor.MEMORY.getDocumentDescription(k);
		keys[i]=k;
		i++;
		}
	
	this.treeModel = treeModel;
	getContentPane().setLayout(new BorderLayout());


	Container p1 = new JPanel();
	Container p11 = new JPanel(new GridLayout(2,1));
	p1.setLayout(new FlowLayout(FlowLayout.LEFT));
	
	p1.add(new JLabel("Source :         "));
	sourceXPath = new ClarkTextField();
	sourceXPath.setPreferredSize(new Dimension(300,20));
	p11.add(sourceXPath);
	
	sourceDocs =new JComboBox<>();
	sourceDocs.setPreferredSize(new Dimension(300,20));
	for (i=0;i<descr.length;i++) sourceDocs.addItem(descr[i]);
	p11.add(sourceDocs);
	
	p1.add(p11);
	Container p1a = new JPanel();
	
	
		sourceOptions = new ButtonGroup();
		p1a.setLayout(new GridLayout(2,1));
		
		sourceButtons[0] = new JRadioButton("Copy",true);
		sourceButtons[0].setActionCommand("sCopy");
		sourceButtons[0].addActionListener(this);
		p1a.add(sourceButtons[0]);
		sourceOptions.add(sourceButtons[0]);
		
		sourceButtons[1] = new JRadioButton("Cut",false);
		sourceButtons[1].setActionCommand("sMove");
		sourceButtons[1].addActionListener(this);
		p1a.add(sourceButtons[1]);
		sourceOptions.add(sourceButtons[1]);
	p1.add(p1a);
	
	Container p1b = new JPanel();
	p1b.setLayout(new GridLayout(2,1));
	descend=new JCheckBox("Include subtree",true);
	descend.setActionCommand("sDescend");
	descend.addActionListener(this);
	p1b.add(descend);
	
	sourceAsText=new JCheckBox("Treat source as XML markup");
	sourceAsText.setActionCommand("sSourceAsText");
	sourceAsText.addActionListener(this);
	p1b.add(sourceAsText);
	
	p1.add(p1b);
	
	Container p2 = new JPanel();
	Container p22 = new JPanel(new GridLayout(2,1));
	
	p2.setLayout(new FlowLayout(FlowLayout.LEFT));
	p2.add(new JLabel("Destination : "));
	destXPath = new ClarkTextField();
	destXPath.setPreferredSize(new Dimension(300,20));
	p22.add(destXPath);
	
	destDocs =new JComboBox<>();
	destDocs.setPreferredSize(new Dimension(300,20));
	for (i=0;i<descr.length;i++) destDocs.addItem(descr[i]);
	p22.add(destDocs);
	
	p2.add(p22);
		Container p2a = new JPanel();
		p2a.setLayout(new GridLayout(2,1));
		contextOptions = new ButtonGroup();
	
		contextButtons[0] = new JRadioButton("Absolute",false);
		contextButtons[0].setActionCommand("cAbsolute");
		contextButtons[0].addActionListener(this);
		p2a.add(contextButtons[0]);
		contextOptions.add(contextButtons[0]);
	
	
		contextButtons[1] = new JRadioButton("Relative",true);
		contextButtons[1].setActionCommand("cRelevant");
		contextButtons[1].addActionListener(this);
		p2a.add(contextButtons[1]);
		contextOptions.add(contextButtons[1]);

		p2.add(p2a);		

	Container p3 = new JPanel();
	posButtons = new ButtonGroup();
	
	p3.setLayout(new GridLayout(4,1));
	p3.add(new JLabel("  Insert node(s)"));
	
		Container p3a = new JPanel();
		p3a.setLayout(new FlowLayout(FlowLayout.LEFT));
		AbstractButton b = new JRadioButton(" as parent",false);
		b.setActionCommand("pParent");
		b.addActionListener(this);
		p3a.add(b);
		p3.add(p3a);
		posButtons.add(b);
		
		Container p3b = new JPanel();
		p3b.setLayout(new FlowLayout(FlowLayout.LEFT));
		b=new JRadioButton(" as ",true);
		b.setActionCommand("pChild");
		b.addActionListener(this);
		p3b.add(b);
		
		posButtons.add(b);
		
		// The trailing spaces only give the field its width; apply trims the text before decoding.
		numbers[0] = new ClarkTextField("0       ");
		p3b.add(numbers[0]);
		p3b.add(new JLabel(" child"));
		p3.add(p3b);
		
		Container p3c = new JPanel();
		p3c.setLayout(new FlowLayout(FlowLayout.LEFT));
		b=new JRadioButton(" as ",false);
		b.setActionCommand("pSibling");
		b.addActionListener(this);
		p3c.add(b);
		posButtons.add(b);
		numbers[1] = new ClarkTextField("1       ");
		p3c.add(numbers[1]);
		p3c.add(new JLabel(" sibling"));
		p3.add(p3c);
		
		
		
	Container p4 = new JPanel();
	p4.setLayout(new GridLayout(4,1));
	pasteOptions = new ButtonGroup();
	options[0] = new JRadioButton("Copy all nodes from source to every node from destination",false);
	options[0].setActionCommand("oAllToEach");
	options[0].addActionListener(this);
	options[0].setEnabled(false);
	p4.add(options[0]);
	pasteOptions.add(options[0]);
	options[1] = new JRadioButton("Copy each node from source to one node from destination",true);
	options[1].setActionCommand("oEachToEach");
	options[1].addActionListener(this);
	p4.add(options[1]);
	pasteOptions.add(options[1]);
	
	Container p4h = new JPanel();
	p4h.setLayout(new FlowLayout());
	p4h.add(new JLabel("     "));
	checkEqual= new JCheckBox(" Check for equal sizes",true);
	checkEqual.setEnabled(true);
	p4h.add(checkEqual);
	
	p4.add(p4h);
	
	
	// Only enabled while "as parent" is chosen, since applyAuxParents wraps destinations in the
	// source nodes.
	options[2] = new JRadioButton("Copy every nodes from source to all nodes from destination",false);
	options[2].setActionCommand("oEachToAll");
	
	options[2].addActionListener(this);
	options[2].setEnabled(false);

	p4.add(options[2]);
	pasteOptions.add(options[2]);
	
	
	Container p5 = new JPanel();
	p5.setLayout(new FlowLayout());
	b=new JButton("OK");
	b.addActionListener(this);
	p5.add(b);
	b=new JButton("Cancel");
	b.addActionListener(this);
	p5.add(b);
	
	JSplitPane pj = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	pj.setBottomComponent(p5);
	JSplitPane jj = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	jj.setLeftComponent(p3);
	jj.setRightComponent(p4);
	pj.setTopComponent(jj);
	
	getContentPane().add("North",p1);
	getContentPane().add("Center",p2);
	getContentPane().add("South",pj);

	
	pack();
	setLocationRelativeTo(ClarkEditor.clarkFrame);
	
	// Finds the calling document's position; if the key is absent docIndex stays -1 and both
	// combos show no selection.
	int docIndex=-1;
	for (i=0;i<keys.length;i++)
		{
		if (keys[i].compareTo(key)==0)
			{
			docIndex=i;
			break;
			}
		}
		
		sourceDocs.setSelectedIndex(docIndex);
		destDocs.setSelectedIndex(docIndex);
		
		// Listeners are attached after the initial selection so that setSelectedIndex does not
		// trigger handleCombo while the form is being built.
		sourceDocs.setActionCommand("sdocs");
		sourceDocs.addActionListener(this);
		destDocs.setActionCommand("sdocs");
		destDocs.addActionListener(this);
		
	}

/**
 * Re-derives the destination mode from the two combos by comparing their description strings. With
 * different documents and a node source, Relative is disabled and Absolute forced, and all-to-each
 * is allowed only when copying.
 */
private void handleCombo()
	{
	if (((String)sourceDocs.getSelectedItem()).equals((String)destDocs.getSelectedItem()))
		{
		if (!sourceAsText.isSelected())
			if (sourceButtons[0].isSelected())
				contextButtons[1].setEnabled(true);
		}
	else
		{
		if (!sourceAsText.isSelected())
			{
			contextButtons[1].setEnabled(false);
			contextButtons[0].setSelected(true);
			
			if (sourceButtons[0].isSelected())
				options[0].setEnabled(true);
			}
		}
	}

/**
 * Commands are compared one after another; only "sdocs" and "Cancel" return early, and every other
 * command falls through to the remaining checks.
 */
public void actionPerformed(ActionEvent ae)
	{
	if (ae.getActionCommand()=="sdocs")
		{
		handleCombo();
		return;
		}
		
	// Markup source forces Copy and Absolute and enables all-to-each; subtree and source-document
	// choices no longer apply because the markup is parsed into the destination.
	if (ae.getActionCommand()=="sSourceAsText")
		if (sourceAsText.isSelected())
			{
			sourceButtons[0].setSelected(true);
			sourceButtons[1].setEnabled(false);
			contextButtons[0].setSelected(true);
			contextButtons[1].setEnabled(false);
			options[0].setEnabled(true);
			descend.setEnabled(false);
			sourceDocs.setEnabled(false);
			}
		else
			{
			sourceButtons[1].setEnabled(true);
			contextButtons[1].setEnabled(true);
			descend.setEnabled(true);
			sourceDocs.setEnabled(true);
			handleCombo();
			}
		
		
	if (ae.getActionCommand()=="Cancel")
		{
		dispose();
		return;
		}

	// Cut forces Absolute and turns off all-to-each; if all-to-each was selected, each-to-each
	// takes its place.
	if (ae.getActionCommand()=="sMove")
		{
		contextButtons[1].setEnabled(false);
		contextButtons[0].setSelected(true);
		options[0].setEnabled(false);
		if (options[0].isSelected()) options[1].setSelected(true);
		handleCombo();
		}
	
	if (ae.getActionCommand()=="sCopy")
		{
		if (!sourceAsText.isSelected())
			{
			contextButtons[1].setEnabled(true);
			if (contextButtons[0].isSelected()) options[0].setEnabled(true);
			}
		handleCombo();
		}

	// The size check only affects each-to-each, so it is greyed out for the other two modes.
	if (ae.getActionCommand()=="oEachToEach")
				checkEqual.setEnabled(true);
	
	if (ae.getActionCommand()=="oEachToAll" || ae.getActionCommand()=="oAllToEach")
				checkEqual.setEnabled(false);
	
	if (ae.getActionCommand()=="pParent")
		options[2].setEnabled(true);
	// Leaving parent mode removes each-to-all; if it was selected, each-to-each is chosen and the
	// size check re-enabled.
	if (ae.getActionCommand()=="pChild" || ae.getActionCommand()=="pSibling")
		{
		options[2].setEnabled(false);
		if (options[2].isSelected())
			{
			options[1].setSelected(true);
			checkEqual.setEnabled(true);
			}
		}
	// All-to-each requires Absolute together with Copy.
	if (ae.getActionCommand()=="cAbsolute")
			if (sourceButtons[0].isSelected()) options[0].setEnabled(true);
	if (ae.getActionCommand()=="cRelevant")
		{
		options[0].setEnabled(false);
		if (options[0].isSelected())
			options[1].setSelected(true);
		}

	if (ae.getActionCommand()=="OK")
		apply();
	
	
	}

/**
 * The order is: evaluate the source, drop the document element, evaluate the destination, check
 * sizes, then cut or clone the source and insert. Removal happens only after both XPaths succeed
 * and the checks pass, so an XPath error leaves the documents untouched.
 */
public void apply()
	{
		LinkedList sourceNodes, destNodes;
		int i,j;
		MainXPath xPath = new MainXPath();
		
		
		// The combo index maps through the parallel keys array to a MEMORY key.
		Long sKey = keys[sourceDocs.getSelectedIndex()];
		Document sDoc =ClarkEditor.MEMORY.getDocument(sKey);
		
		
		destKey = keys[destDocs.getSelectedIndex()];
		destDoc =ClarkEditor.MEMORY.getDocument(destKey);
		
		//== Parse Source XPath and evaluate
		if (sourceXPath.getText().trim().length()==0)
			{	
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,	
			 "Please write not empty source expression!", "Error!",JOptionPane.ERROR_MESSAGE);
			 return ;
			}
		
		
		
		if (!sourceAsText.isSelected())
			{
			try
				{
				sourceNodes = xPath.processXPath(sourceXPath.getText().trim(),sDoc.getDocumentElement());
				}
			catch (ClassCastException cce)
				{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Error in source XPath :\nMust retrun list of nodes !", "Error!",JOptionPane.ERROR_MESSAGE);
				return;
				}
			catch (Exception e)
				{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Error in source XPath :\n"+e.getMessage(), "Error!",JOptionPane.ERROR_MESSAGE);
				return;
				}
				
			// Nodes from another document are replaced by adoptSubtree results owned by destDoc;
			// removeFirst drains the original list until it is empty.
			if (sDoc!=destDoc)
				{
				LinkedList sourceTmp = new LinkedList();
				for (ListIterator it = sourceNodes.listIterator();sourceNodes.size()>0;)
					sourceTmp.add(Loader.adoptSubtree(destDoc, (Node)sourceNodes.removeFirst()));
				sourceNodes=sourceTmp;
				}
			}
		else
			{
			DocumentFragment df;
			try
				{
				// The markup is parsed against destDoc using the destination's DTD; each top-level
				// child of the fragment becomes one source node, so "<a/><b/>" gives two.
				df = XMLParser.parseString(destDoc, sourceXPath.getText(),ClarkEditor.MEMORY.getDocumentDTD(destKey));
				}
			catch (Exception e){
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
	        		"Invalid XML markup in source :\n"+e.getMessage(),"Error!",
                	JOptionPane.ERROR_MESSAGE);
				return;
				}
			sourceNodes=DOMUtils.pickChildren(df);
			}
		
		ClarkEditor.MEMORY.getDocumentDTD(destKey);
		// Answering No aborts the whole paste; Yes drops only that node from the list.
		for (i=0;i<sourceNodes.size();i++)
			if ((Node)sourceNodes.get(i)==destDoc.getDocumentElement())
				{
				if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
				 "Document element in selection!\nIt will be removed from the source!\nDo you want to continue?", "Warning!",JOptionPane.YES_NO_OPTION)==0)
					sourceNodes.remove(i);
				else return;
				}

		if (sourceNodes.size()==0)
			{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,	
			 "No nodes left for processing!", "Warning!",JOptionPane.WARNING_MESSAGE);
			return;
			} 
		
		//== Evaluate Destination XPath

		destNodes = new LinkedList();
		
		
		// A number that fails to parse is an error only for the field the chosen position uses;
		// otherwise it becomes -1. Integer.decode also accepts signs and "0x" hex.
		int destInd[] = new int [2];
		Integer tmp;
		for (i=0;i<2;i++)
			try
				{
				tmp = Integer.decode(this.numbers[i].getText().trim());
				destInd[i]=tmp.intValue();
				}
			catch (Exception e)
				{
				if(i==0 && posButtons.getSelection().getActionCommand().equals("pChild") ||
					i==1 && posButtons.getSelection().getActionCommand().equals("pSibling"))
					{
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
					 "Invalid number format : "+this.numbers[i].getText().trim()+" !",
					 "Error!",JOptionPane.ERROR_MESSAGE);
					return;
					}
				destInd[i]=-1;
				}
					
		// The sibling offset is counted from the destination node itself, so 0 would point at that
		// node.
		if (destInd[1]==0 && posButtons.getSelection().getActionCommand().equals("pSibling"))
			{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"There is no 0th sibling!",	"Error!",JOptionPane.ERROR_MESSAGE);
			return;
			}
		
		boolean relativeSource=false;
		
		// Relative mode makes destNodes a list of lists, one per surviving source node and in the
		// same order. A failing or empty result removes that source node, and j-- stops the next
		// node from being skipped. This keeps the two lists aligned by index.
		if (contextOptions.getSelection().getActionCommand().equals("cRelevant"))
			{
			relativeSource=true;
			LinkedList b;
			int k=0;
			for(j=0;j<sourceNodes.size();j++)
				{	
				Node n = (Node)sourceNodes.get(j);
				k++;
				try
					{
					b = xPath.processXPath(destXPath.getText().trim(),n);
					if (b.size()==0) throw new Exception("No elements selected for "+n.getNodeName());
					}
				catch (Exception e)
					{
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
						"Possible error in XPath for "+k+" element : "+n.getNodeName()
						+"\n"+e.getMessage()+"\nThe node will not be processed.",	
						"Error!",JOptionPane.ERROR_MESSAGE);
					
					sourceNodes.remove(n);
					j--;
					continue;
					}
				destNodes.add(b);
				}
			}
				
		if (contextOptions.getSelection().getActionCommand().equals("cAbsolute"))
			{
			try
				{
				// Absolute mode gives a flat node list evaluated once from the destination
				// document element.
				destNodes = xPath.processXPath(destXPath.getText().trim(),destDoc.getDocumentElement());
				}
			catch (ClassCastException cce)
				{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
					"Error in destination XPath :\nMust retrun list of nodes !", "Error!",
					JOptionPane.ERROR_MESSAGE);
				return;
				}
			catch (Exception e)
				{
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
					"Error in destination XPath :\n"+e.getMessage(), "Error!",
				JOptionPane.ERROR_MESSAGE);
				return;
				}
			}
		

		//==Number of entries check
		if (checkEqual.isEnabled() && checkEqual.isSelected())
			{
			boolean check = true;
			if (relativeSource)
				{
				for(j=0;j<destNodes.size();j++)
					if (((LinkedList)destNodes.get(j)).size()!=1)
						{
						check=false;
						break;
						}
				}
			else
				if (destNodes.size()!=sourceNodes.size())
					check=false;

			if (!check)
				{	
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Sizes not equal!", "Warning!",JOptionPane.WARNING_MESSAGE);
				return;
				}
			}
	
	
		// In relative mode this is reached empty when every source node was dropped.
		if (destNodes.size()==0) 
			{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
			"No nodes in destination!", "Warning!",JOptionPane.WARNING_MESSAGE);
			return;
			} 	

	
		// Cut removes the source nodes from their documents before any insertion, after
		// confirmation; Copy clones them at the depth given by descend. Parsed markup is inserted
		// as is.
		if (!sourceAsText.isSelected())
			{
			if (sourceOptions.getSelection().getActionCommand().equals("sMove"))
				{
				if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
				 "You are about to remove "+sourceNodes.size()+" node(s)!\nDo you want to continue?", "Warning!",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE)!=0)
					return;
				
				XPathManager.removeList(sourceNodes,this.descend.isSelected(),null);
				}
			else
				sourceNodes =PasteDialog.cloneNodeList(sourceNodes,descend.isSelected());
			}

	// Each destination receives its own deep clone of the full source list, so no node object is
	// inserted twice.
	if (pasteOptions.getSelection().getActionCommand().equals("oAllToEach"))
		{
		if (relativeSource) return;
		ListIterator it = destNodes.listIterator();
		while (it.hasNext())
			{
			Node n = (Node)it.next();
			applyAux(PasteDialog.cloneNodeList(sourceNodes,true),n,destInd);
			}
		}
	
	
	
	// Pairs by index. Relative mode uses the first node of each destination list, while absolute
	// mode stops at the shorter list; with 3 sources, 5 destinations and the check off, 3 pastes
	// happen.
	if (pasteOptions.getSelection().getActionCommand().equals("oEachToEach"))
		{
		if (relativeSource)
			for(i=0;i<destNodes.size();i++)
				{
				LinkedList x = new LinkedList();
				x.add(sourceNodes.get(i));
				applyAux(x,(Node)((LinkedList)destNodes.get(i)).getFirst(),destInd);
				}
		else
			for(i=0;i<sourceNodes.size() && i<destNodes.size();i++)
				{
				LinkedList x = new LinkedList();
				x.add(sourceNodes.get(i));
				this.applyAux(x,(Node)destNodes.get(i),destInd);
				}
		}

	// Each-to-all only runs in parent mode. In relative mode, each source node wraps its own
	// destination list; otherwise the whole source chain wraps all destinations at once.
	if (pasteOptions.getSelection().getActionCommand().equals("oEachToAll"))	
		{
		if (!posButtons.getSelection().getActionCommand().equals("pParent")) return;
		if (relativeSource)
			{
			LinkedList current = new LinkedList();
			for (i=0;i<sourceNodes.size();i++)
				{
				current.clear();
				current.add(sourceNodes.get(i));
				this.applyAuxParents(current,(LinkedList)destNodes.get(i));
				}
			}
		else
			this.applyAuxParents(sourceNodes,destNodes);
		}


// In relative mode destNodes.size() counts one list per source node, not individual destination
// nodes.
JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
			sourceNodes.size()+"souce node(s) processed!\n"+destNodes.size()+"destinations node(s) processed!",	
			"Transformation successful!",
			JOptionPane.INFORMATION_MESSAGE);
	}


/**
 * Inserts the src list relative to destination n in the chosen position mode, using destInd for
 * child and sibling modes.
 */
public void applyAux(LinkedList src, Node n, int destInd[])
		{
		// Parent and index are read before any change, because parent mode moves n under a source
		// node.
		Node parent = n.getParentNode();
		int index = DOMUtils.pickChildren((parent)).indexOf(n);
		if (posButtons.getSelection().getActionCommand().equals("pParent"))
			{
			
			Hashtable h = new Hashtable();
			h.put("ELEMENT",n);
			// Event 2001 carries n under "ELEMENT" and is published before n is moved.
			ClarkEvent pEvent = new ClarkEvent(2001, 0, 
					true, ClarkEditor.clarkFrame, h);
			ClarkEditor.EVENT_MANAGER.topicPublish(pEvent);
			
		
				// Builds a chain from the last source node outward: for src [A,B], B receives n
				// and A receives B. The outermost node then goes to n's old index in parent.
				for(int k=src.size()-1;k>=0;k--)
					{
					Node n2 = (Node)src.get(k);
					try{
						n2.appendChild(n);
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Hierarchy error!", "Warning!",JOptionPane.WARNING_MESSAGE);
					}
					
					n=n2;
					}
			treeModel.insertNode(n,parent,index);
			}
		else if (posButtons.getSelection().getActionCommand().equals("pChild"))
			{
			// A negative child index means append after the existing children. The count is
			// computed for each destination separately.
			int childInd=destInd[0];
			if (childInd<0)
				childInd=DOMUtils.pickChildren(n).size();
			
			// Inserting in reverse at a fixed index keeps the original order: for [A,B] at index
			// 2, B goes in first, then A pushes it to 3.
			for(int k=src.size()-1;k>=0;k--)
					{
					Node n2 = (Node)src.get(k);
					try
					{
					treeModel.insertNode(n2,n,childInd);
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Hierarchy error!", "Warning!",JOptionPane.WARNING_MESSAGE);
					}
					}
			}
		else if (posButtons.getSelection().getActionCommand().equals("pSibling"))
			{
			
			// Negative offsets are shifted by one so that -1 lands at n's own index, ahead of n,
			// and +1 lands right after n. For index 3: -1 gives 3, +1 gives 4, +2 gives 5, and the
			// result is clamped at 0.
			int index2=index+destInd[1];
			if (destInd[1]<0) index2++;
			if (index2<0) index2=0;
			
			for(int k=src.size()-1;k>=0;k--)
					{
					Node n2 = (Node)src.get(k);
					
					try
					{
					treeModel.insertNode(n2,parent,index2);
					}
					catch (Exception e)
					{
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Hierarchy error!", "Warning!",JOptionPane.WARNING_MESSAGE);
					}
					
					}
			}
		}
	
	
/**
 * Wraps destination nodes in a chain of source nodes: the last source node takes all destinations
 * as children and earlier ones nest outward.
 */
public void applyAuxParents(LinkedList src, LinkedList destNodes)
	{
	// Each destination is turned into a TreePath from its DOM path, and XMLTree.processPaths
	// produces the list actually wrapped. If that throws, the document element alone is used.
	final TreePath destPaths[] = new TreePath[destNodes.size()];
	
	for(int i=0;i<destNodes.size();i++)
		destPaths[i]=new TreePath(DOMUtils.getPath(((Node)destNodes.get(i))));
	
	try {
		destNodes = XMLTree.processPaths(destPaths);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		destNodes.clear();
		destNodes.add(destDoc.getDocumentElement());
	}
	
	
	
	
	// The chain is inserted where the first destination node sat in its parent.
	Node parent = ((Node)destNodes.getFirst()).getParentNode();
	int index = DOMUtils.pickChildren(parent).indexOf(destNodes.getFirst());
	
		
	// Event 2001 is published for every destination before any of them is moved.
	for (int i=0;i<destNodes.size();i++)
		{
		Hashtable h = new Hashtable();
		h.put("ELEMENT",destNodes.get(i));
		ClarkEvent pEvent = new ClarkEvent(2001, 0, 
				true, ClarkEditor.clarkFrame, h);
		ClarkEditor.EVENT_MANAGER.topicPublish(pEvent);
		}
	
	
	// For src [A,B] and destinations [x,y], the result is A containing B containing x and y, in
	// place of x.
	Node n = (Node) src.getLast();
	for (int i=0;i<destNodes.size();i++)
		n.appendChild((Node)destNodes.get(i));
		
	for(int k=src.size()-2;k>=0;k--)
		{
		Node n2=(Node)src.get(k);
		try
			{
			n2.appendChild(n);
			}
		catch (Exception e)
			{
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!",JOptionPane.WARNING_MESSAGE);
			}
		n=n2;
		}
	try
		{
		treeModel.insertNode(n,parent,index);
		}
	catch (Exception e)
		{
		JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Hierarchy error!", "Warning!",JOptionPane.WARNING_MESSAGE);
		}
	}



/**
 * Returns new clones of each node in list order, deep when descend is true; the input list is not
 * modified, and an empty list gives an empty result.
 */
public static LinkedList cloneNodeList(LinkedList l, boolean descend)
	{
	LinkedList res = new LinkedList();
	for (ListIterator i = l.listIterator();i.hasNext();)
		res.add(((Node)i.next()).cloneNode(descend));
	return res;
	}


/**
 * Evaluates the text of sourceXPath against destDoc's document element and returns null after
 * showing an error dialog.
 */
public LinkedList getXPathList(String xPathString)
	{
	MainXPath xPath = new MainXPath();
	LinkedList l;
	try
		{
		l = xPath.processXPath(sourceXPath.getText().trim(),destDoc.getDocumentElement());
		}
	catch (ClassCastException cce)
		{
		JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Error in XPath :\nMust retrun list of nodes !", "Error!",JOptionPane.ERROR_MESSAGE);
		return null;
		}
	catch (Exception e)
		{
		JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				"Error in XPath :\n"+e.getMessage(), "Error!",JOptionPane.ERROR_MESSAGE);
		return null;
		}	
	return l;
	}
}
