package clark.dialogs;

import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.sort.SortChild;
import clark.tfsa.ApplyTFSA;
import clark.w3c.dom.Node;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class MassTFSADialog extends MassDialog {
    
    public MassTFSADialog(Frame parent, Node node) {
        super(parent,"grammar",node);
    }

    public void runProcessor(LinkedList elements, String name,
	    String tokenizer, String filter) {
        
        // The nodes are sorted before processing, and an empty list is left as it is.
        if (elements.size() != 0) {
            SortChild sc = new SortChild();
            sc.setComparator(1);
            elements = sc.sort(false,elements);
        }
        
        //fall back to the tokenizer stored for this grammar
        if (tokenizer == null) tokenizer = ClarkEditor.MEMORY.
			getTFSATokenizerName(name);
        
        //and to the stored filter as well
        if (filter == null) filter = ClarkEditor.MEMORY.
			getTFSAFilterName(name);

        int i = 0;
        int size = elements.size();
	ClarkEditor.clarkFrame.setStatus("Processing Grammar! "+i+" of "+size+" "+
						"nodes processed!");
	// applyTFSA fills this table with result counts keyed by name. The summary dialog at the end
	// lists them.
	Hashtable table = new Hashtable();
	Node selected = null;
	UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(
				ClarkEditor.MEMORY.getCurrent());

        // Non-element nodes are skipped but still counted, so the progress reaches size of size.
        for (ListIterator LI = elements.listIterator(); LI.hasNext();) {
	    Node node = (Node)LI.next();
	    
	    if (node.getNodeType() == node.ELEMENT_NODE) {
		
		// The undo event is recorded before the node is changed, because applyTFSA may replace it.
		if (undo != null)
		    undo.putEvent(2,node);
		
		Node newNode = ApplyTFSA.applyTFSA(node,
				    name,tokenizer,filter,table);

		// Getting the same node back means nothing changed. Popping the event pushed above leaves
		// no empty undo step.
		if (newNode == node) {
		    if (undo != null) undo.popLastEvent();
		} else
		    selected = newNode;
	    }
            
	    i++;
	    ClarkEditor.clarkFrame.setStatus("Processing Grammar! " +
		i+" of "+size+" nodes processed!");
        }            

	// Closes the undo group so the whole run undoes as one step.
	if (undo != null) undo.undoCompleted();
	ClarkEditor.validateCurrent(false,false);
	if (isDisplayable()) dispose();

	String message = null;
	for (Enumeration E = table.keys(); E.hasMoreElements();) {
	    if (message == null) message = new String("Results : \n");
	    String key = (String)E.nextElement();
	    message += key+" - "+table.get(key)+"\n";
	}
	if (message == null) message = "No changes!";
	DialogUtils.showResultDialog(ClarkEditor.clarkFrame,
        			"Grammar Results",message);
	// Selects the last node that was actually replaced.
	if (selected != null)
	    ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).
		    selectNode(selected,true);
	ClarkEditor.clarkFrame.clearStatus();
    }
    
    Enumeration getProcessors() {
	Vector result = new Vector(ClarkEditor.MEMORY.getAllTFSANamesSorted());
    	return result.elements();
    }

    public String getDefaultXPath(String name) {
	return ClarkEditor.MEMORY.getTFSAXPath(name);
    }

}
