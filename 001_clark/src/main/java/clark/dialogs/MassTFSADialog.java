/*
 * Runs the grammar named in the dialog over a list of nodes and reports what changed. runProcessor
 * puts the nodes in order and builds and validates a SettingsInfo. It then passes each element
 * node to ApplyTFSA.applyTFSA, sharing one Hashtable across all the calls. A REPLACE undo event
 * guards each node and is popped again when nothing changed. Afterwards it calls undoCompleted,
 * revalidates the document, disposes the dialog, lists the table's entries and selects the last
 * changed node, while getProcessors supplies the sorted names to choose from.
 */
package clark.dialogs;

import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.sort.SortChild;
import clark.tfsa.ApplyTFSA;
import clark.tfsa.SettingsInfo;
import clark.xpath.lib.SetsLib;
import clark.w3c.dom.Node;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class MassTFSADialog extends MassDialog {
    
    public MassTFSADialog(Frame parent, Node node) {
        super(parent,"grammar",node);
    }

    public void runProcessor(LinkedList elements, String name,
	    String tokenizer, String filter) {
        
        // An empty list skips ordering; the loop below then does nothing and the result dialog
        // says "No changes!".
        if (elements.size() != 0) {
            elements = SetsLib.set_order(elements);
        }
        
        //a grammar stores no tokenizer or filter of its own: without a choice the query
        //defaults apply
        SettingsInfo settings = new SettingsInfo();
        settings.setGrammarName(name);
        if (tokenizer != null) settings.setTokenizer(tokenizer);
        if (filter != null) settings.setFilter(filter);
        // Invalid settings show their message and return before any node is touched or any undo
        // event is pushed.
        try {
            settings.validateData(false);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(),
                                          "Error!", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(ClarkEditor.MEMORY.getCurrent());

        // i counts every node, element or not, so the status ends at "size of size".
        int i = 0;
        int size = elements.size();
	ClarkEditor.clarkFrame.setStatus("Processing Grammar! "+i+" of "+size+" "+
						"nodes processed!");
	Hashtable table = new Hashtable();
	// Ends as the last node that applyTFSA changed, and is selected in the tree after the results
	// are shown.
	Node selected = null;
	UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(
				ClarkEditor.MEMORY.getCurrent());

        for (ListIterator LI = elements.listIterator(); LI.hasNext();) {
	    Node node = (Node)LI.next();
	    
	    if (node.getNodeType() == node.ELEMENT_NODE) {
		
		if (undo != null)
		    undo.putEvent(UndoManager.REPLACE,node);
		
		boolean changed = ApplyTFSA.applyTFSA(dtdName, node, settings, table);

		// No change: popping the event pushed above leaves no empty undo step.
		if (!changed) {
		    if (undo != null) undo.popLastEvent();
		} else
		    selected = node;
	    }
            
	    i++;
	    ClarkEditor.clarkFrame.setStatus("Processing Grammar! " +
		i+" of "+size+" nodes processed!");
        }            

	if (undo != null) undo.undoCompleted();
	ClarkEditor.validateCurrent(false,false);
	if (isDisplayable()) dispose();

	String message = null;
	for (Enumeration E = table.keys(); E.hasMoreElements();) {
	    // message stays null until the first key, so an empty table reports "No changes!"; entries
	    // come in the Hashtable's own order, not sorted.
	    if (message == null) message = new String("Results : \n");
	    String key = (String)E.nextElement();
	    message += key+" - "+table.get(key)+"\n";
	}
	if (message == null) message = "No changes!";
	DialogUtils.showResultDialog(ClarkEditor.clarkFrame,
        			"Grammar Results",message);
	if (selected != null)
	    ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).
		    selectNode(selected,true);
	ClarkEditor.clarkFrame.clearStatus();
    }
    
    Enumeration getProcessors() {
	// Copied into a Vector only to hand back an Enumeration.
	Vector result = new Vector(ClarkEditor.MEMORY.getTFSAManager().getAllTFSANamesSorted());
    	return result.elements();
    }

    public String getDefaultXPath(String name) {
	// grammars keep no XPath of their own; null leaves the dialog's expression in place
	return null;
    }

}
