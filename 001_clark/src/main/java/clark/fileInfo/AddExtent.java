/*
 * Collects per-document statistics for the nodes an XPath selects and hands them to OutPutExtent
 * for display. showDialog builds a modal dialog whose buttons and radio buttons all report to
 * actionPerformed. That method records the mode in tagIs, the chosen documents in docs and whether
 * to go on in canceled. Because the dialog is modal, showDialog resumes only after the dialog is
 * disposed. For each selected document that loads, the XPath result is counted either as token
 * categories by countElements or as element names by countTags. The results go into the four
 * index-aligned vectors of data.
 */
package clark.fileInfo;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.internalFiles.DocPanel;
import clark.internalFiles.DocumentManager;
import clark.statistics.CWord;
import clark.statistics.DNode;
import clark.statistics.SortKeys;
import clark.statistics.TreeInsert;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AddExtent implements TopicPublisher, ActionListener{
	

	Component parent;
	
	ClarkTextField xpathField;
	JComboBox tokeSelector;
	JLabel chToke;
	LinkedList docs;
	/**
	 * True when Tag Info is chosen; calcNodes and showDialog read it to pick tag counting over
	 * tokenizer counting.
	 */
	boolean tagIs = false;
	/**
	 * Starts true, so closing the dialog without a successful Show Info makes showDialog return
	 * without processing; only actionPerformed clears it.
	 */
	boolean canceled = true;
	JDialog manager;
	DocPanel docPanel;
	/**
	 * Slot 0 holds document names, 1 file names, 2 one Vector of items per document and 3 the
	 * matching Vector of counts; entry a of every slot belongs to the same document.
	 */
	Vector data[] =  new Vector[4];
	
	public AddExtent(Component parent){
		this.parent = parent;
	}
	
	/**
	 * Shows the dialog for adding extent.
	 */
	public void showDialog(){
		Tokenizer toke;
		LinkedList cat;
		
		new LinkedList();

                DocumentManager dm = DocumentManager.getManager();
		
		JPanel advDialog = new JPanel(new BorderLayout());
		JPanel panelInfoCh = new JPanel(new GridLayout(2,1,0,5));
		JPanel infoXPath = new JPanel(new GridLayout(2,1));
		
		infoXPath.add(new JLabel("Enter XPath for node : "));
		xpathField = new ClarkTextField(15);
		infoXPath.add(xpathField);
		
		panelInfoCh.add(infoXPath);
		
		// choose info and Tokenizer
		JPanel infoCh = new JPanel(new GridLayout(2,2,15,0));
		
		chToke = new JLabel("Choose Tokenizer : ");
		infoCh.add(chToke);
		
		JRadioButton word = new JRadioButton("Word Info",true);
		word.addActionListener(this);
		JRadioButton tag = new JRadioButton("Tag Info",false);
		tag.addActionListener(this);
		
		ButtonGroup infoSelGrp = new ButtonGroup();
		
		infoSelGrp.add(word);
		infoSelGrp.add(tag);
		
		infoCh.add(word);
		
		tokeSelector = new JComboBox();
		
		Enumeration names = ClarkEditor.MEMORY.getTokenizersNames();
		
		while (names.hasMoreElements())
			tokeSelector.addItem(names.nextElement());
		
		infoCh.add(tokeSelector);
		infoCh.add(tag);
		
		panelInfoCh.add(infoCh);
		
		
		
		// Modal, so manager.show() below blocks until actionPerformed disposes it, and the fields
		// it sets are ready when processing starts.
		manager = new JDialog(ClarkEditor.clarkFrame, "Nodes Info", true);
		docPanel = new DocPanel(manager);
		
		JButton ok = new JButton("Show Info");
		ok.setDefaultCapable(true);
		manager.getRootPane().setDefaultButton(ok);
		ok.addActionListener(this);
		
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		
		
		advDialog.add(panelInfoCh, BorderLayout.NORTH);
		advDialog.add(docPanel, BorderLayout.CENTER);
		advDialog.add(buttons, BorderLayout.SOUTH);
		
		manager.getContentPane().add(advDialog);
		manager.pack();
		manager.setLocationRelativeTo(manager.getOwner());
		manager.setSize(manager.getOwner().getSize().width/2,manager.getOwner().getSize().height/2);
		manager.show();
		
		// Still true when the window was closed or Cancel was pressed, so nothing is computed or
		// shown.
		if (canceled)
			return ;
		
		// The combo box selection names the tokenizer; its category list seeds the zero counts in
		// countElements.
		toke =  ClarkEditor.MEMORY.getTokenizer((String)tokeSelector.getSelectedItem());
		cat = toke.getCat();
		
		int num = 0;
					
		String xpath = xpathField.getText().trim();
		
		// data to be filled
		Vector docNames = new Vector(); 
		Vector fileNames = new Vector();
		Vector vectors = new Vector();
		Vector counts = new Vector();
		
		Vector vectr;
		Vector cnts;
		
		
		for (ListIterator iter = docs.listIterator(); iter.hasNext();)
		{
			String docName = (String)iter.next();
			ClarkEditor.clarkFrame.setStatus("Processing "+docName);
			
			String fName = dm.getDocFilename(docName);
			
			Element docRoot;
			
			// A document that fails to load is skipped before anything is added for it, so all
			// four vectors keep the same length and order.
			try {
			     docRoot = dm.loadDocByDescription(docName).root.getDocumentElement();
			} catch (Exception e) {
			    continue;
			}
		    
		    fileNames.add(fName);
		    docNames.add(docName);
					
			LinkedList nodes = calcNodes(xpath, docRoot);

			if (tagIs) {
			    vectr = new Vector();
			    cnts = new Vector();
			    
			    countTags(nodes, vectr, cnts);
			    
			    vectors.add(vectr);
			    counts.add(cnts);
				}
				else{
			    vectr = new Vector();
			    cnts = new Vector();
			    
			    countElements(nodes,cat,toke,vectr,cnts);
				
			    vectors.add(vectr);
			    counts.add(cnts);
			}		
		}
		
		ClarkEditor.clarkFrame.clearStatus();
		
		// OutPutExtent and OutPutModel rely on this slot order.
		data[0] = docNames;
		data[1] = fileNames;
		data[2] = vectors;
		data[3] = counts;
		
	    OutPutExtent out;
	    
		if (tagIs)
			out = new OutPutExtent(data, "Tag");
	    else 
	    	out = new OutPutExtent(data, "Category");
	    
	    out.show();
	    
	    ClarkEditor.clarkFrame.clearStatus();
	    
	}
	
	
	/**
	 * In tag mode the path is extended so that every element at or under each selected node is
	 * returned; for example "/TEI" and "/TEI/" both become "/TEI/descendant-or-self::element()".
	 * Otherwise the path is evaluated as entered against root.
	 */
	private LinkedList calcNodes(String xpath, Node root)
	{
		String text = "";
		
		// in tag mode all descendant-or-self elements of the selected nodes are taken
		
		if (tagIs) {
			if (xpath.endsWith("/")) text = xpath + "descendant-or-self::element()";
				else text = xpath+"/descendant-or-self::element()";
		}
			else text = xpath;
		return MainXPath.processXPath(text, root);
		
	}
	
	public void topicHandleResponse(ClarkEvent ce, ClarkEvent cr){
		
	}
	
	/**
	 * Counts tokens per category over the text nodes in nodes, appending each category to vectr
	 * and its count to counts at the same index. Every category from cat is first seeded with 0,
	 * so unseen categories still appear. A category the tokenizer reports that is not in cat is
	 * added with 1 on first sight. Output order follows Hashtable key enumeration, not the order
	 * of cat.
	 */
	public  void countElements(
			      LinkedList nodes, 
			      LinkedList  cat, 
			      Tokenizer toke, 
			      Vector vectr,
			      Vector counts
	){
		Hashtable table = new Hashtable(); 
		
		for (short a = 0; a<cat.size(); a++) {
			if (!table.containsKey(cat.get(a))) table.put(cat.get(a), new Integer(0));
		}
		
		for (ListIterator iter = nodes.listIterator();iter.hasNext();) {
			Node node  = (Node) iter.next();
			
			// Only text nodes are tokenized, so elements and other node types selected by the
			// XPath add nothing to the counts.
			if (node.getNodeType()!=Node.TEXT_NODE) continue;
			
			// tokenize text
			LinkedList l = toke.tokenize(node.toString());
			
			for (ListIterator ly = l.listIterator(); ly.hasNext(); ) {
				Toke t = (Toke)ly.next();
				
				String cat1 = t.getCat();
				
				// Example: three tokens of category c in one node and two in another leave c at 5.
				if (table.containsKey(cat1)) {
					int i = ((Integer)table.get(cat1)).intValue();
					
					table.put(cat1, new Integer(++i));
				}
				else table.put(cat1, new Integer(1));
				
			}
			
		}
		
		for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
			
			String key = (String)e.nextElement();
			
			vectr.add(key);
			counts.add(table.get(key));
		}
	}
	
	/**
	 * Collects the names of element nodes and feeds them into a DNode tree through TreeInsert. It
	 * then reads the tree back with outputTree, so vectr gets each name and counts gets its
	 * counter at the same index. Both vectors stay unchanged when no element nodes are present.
	 */
	public void countTags(
			    LinkedList nodes, 
			    Vector vectr,
			    Vector counts
				)
	{
		Vector v = new Vector();
	
		if (nodes.size()==0) return;
		
		for (ListIterator iter = nodes.listIterator();iter.hasNext(); ){
			
			Node node = (Node)iter.next();
			
			if (node.getNodeType()==Node.ELEMENT_NODE) 
				v.add(node.getNodeName());
			
		}
		
		// Without element nodes, both output vectors stay empty too.
		if (v.size()==0) return;
		
		// The first name becomes the root with counter 1 and is removed from v, so it is not
		// inserted a second time.
		DNode d = new DNode((String)v.get(0),1,0);
		
		v.remove(0);
		
		// Add the remaining element names to the tree
		SortKeys s = new SortKeys(".", true, false, false, false, false);
		TreeInsert insert = new TreeInsert();
		
		for (int a = 0 ; a<v.size(); a++) {
				insert.insert(d, (String)v.get(a), 1, s, null, false);
				
		}
		
		// output all like word(counter)
		Vector tm = new Vector();
		outputTree(d, tm);
		
		for (int a = 0; a < tm.size();a++) {
			counts.add(new Integer(((CWord)tm.get(a)).getCounter()));
			vectr.add(((CWord)tm.get(a)).getWord());
			
		}
		
	}
	
	/**
	 * Walks the tree in order (left subtree, node, right subtree) and appends one CWord per node
	 * with its value and counter; a null subtree ends the recursion.
	 */
	public static void outputTree(DNode aTree, Vector saveIn) {
	    if (aTree == null) return;
	    outputTree(aTree.getLeft(), saveIn);
	    CWord cw = new CWord(aTree.getValue(),"",aTree.getCounter(), false);
	    saveIn.addElement(cw);
	    outputTree(aTree.getRight(), saveIn);
	}
	
	/**
	 * Dispatches on the button text, so the labels set in showDialog must match these strings.
	 */
	public void actionPerformed(ActionEvent ae){
		if (ae.getActionCommand().equals("Cancel")) {
			canceled = true;
			manager.dispose();
			return;
		}
		
		// Tag mode needs no tokenizer, so its label and selector stay disabled until Word Info is
		// chosen again.
		if (ae.getActionCommand().equals("Tag Info")) {
			tagIs = true;
			chToke.setEnabled(false);
			tokeSelector.setEnabled(false);
			return;
		}
		
		if (ae.getActionCommand().equals("Word Info")) {
			tagIs = false;

			chToke.setEnabled(true);
			tokeSelector.setEnabled(true);
			return;
		}
		
		if (ae.getActionCommand().equals("Show Info")) {

			    // Compiling first rejects a malformed path while the dialog is still open, before
			    // canceled is cleared or documents are read.
			    try {
			    	MainXPath.compile(xpathField.getText());
			    }
			    catch (ParseException e){
			    	  JOptionPane.showMessageDialog(manager, 
		                          "Error in XPath:"+"\n"+
		                          e.getMessage(),
		                          "Invalid XPath Expression",
		                          JOptionPane.ERROR_MESSAGE);
			    	  return;
			    }
			
			canceled = false;
			docs = docPanel.useWhat();
		
			
			// With no documents the dialog stays open for another choice.
			if (docs.size() == 0) {
		    	  JOptionPane.showMessageDialog(manager, 
		                          "Please, select at least one document!",
		                          "No Document(s) Selected",
		                          JOptionPane.ERROR_MESSAGE);
		    	  return;
		    }
			
			manager.dispose();
			
			return;
    	}
	}
}
