/*
 * Deletes from the current document each node matched by a user-entered XPath expression, records
 * each deletion for undo, publishes it as an event and revalidates the affected parents. delete()
 * shows a dialog for the expression and a "Delete subtree" option, then evaluates the expression
 * against the document element through MainXPath. After the user confirms, it drops the document
 * element from the matches, asks for a final confirmation and passes the list to removeList.
 * removeList chooses an undo entry and a ClarkEvent by node type and collects the parents whose
 * children change. It validates only the parents still attached to the document, then publishes
 * the error set.
 */
package clark.editor;

import clark.common.ClarkComboBox;
import clark.events.ClarkEvent;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Hashtable;
import java.util.ListIterator;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class XPathManager {
    //
    //Remove nodes matching given pattern
    //
    public static void delete() {
        Document doc = ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent());
        if(doc==null) return;
        String[] buttons = {"Delete","Cancel"};

        JOptionPane optionPane = new JOptionPane("",JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
        optionPane.setOptions(buttons);
        ClarkComboBox field = new ClarkComboBox();
        field.setPreferredSize(new Dimension(200,20));
        JCheckBox explodes = new JCheckBox("Delete subtree", true);
        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        content.add(new JLabel("XPath : ")); content.add(field); content.add(explodes);
        JDialog dialog = optionPane.createDialog(ClarkEditor.clarkFrame,"Enter XPath to delete");

        dialog.getContentPane().add("North",content);
        dialog.pack();
        dialog.setLocationRelativeTo(ClarkEditor.clarkFrame);
        dialog.show();

        // With custom options set, getValue returns the label of the pressed button, or null if
        // the dialog was closed without pressing one.
        if(optionPane.getValue()==null || optionPane.getValue().equals("Cancel")) return;
        String xpath = field.getText();
        if(xpath.trim().length()==0) return;

        java.util.LinkedList list = null;
        try {
            list = MainXPath.processXPath(xpath,ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()).getDocumentElement());
        }
        catch(Exception e) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Error in XPath :\n"+e.getMessage(),"Error!",JOptionPane.ERROR_MESSAGE);
            return;
        }

        ClarkEditor.SYSINFO.updateXPathHistory(xpath);
        Node node;
        // pos is the index of the node just returned by next(); starting at -1 makes the first
        // match index 0.
        int pos=-1;
        for(ListIterator i = list.listIterator();i.hasNext();) {
            pos++;
            // Only the first occurrence of the document element is handled; the break stops
            // iteration right after list.remove changes the list, since advancing this iterator
            // afterwards would throw ConcurrentModificationException.
            if((node=(Node)i.next())==doc.getDocumentElement()) {
                if(JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Document element in selection which will be excluded! \nDo you want to continue?","Incompatible Selection!",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
                    list.remove(pos);
                else return;
                break;
            }
        }

        // The list is empty when the expression matched nothing, or matched only the document
        // element that was just removed.
        if(list.size()==0) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Nothing to remove.","Warning!",JOptionPane.WARNING_MESSAGE);
            return;
        }

        if(JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Are you sure you want to delete \n"+xpath+" - "+list.size()+" matches found ?")!=JOptionPane.YES_OPTION) return;

        // undo may be null, in which case no undo entries are recorded; undoCompleted is called
        // once, after all entries for this deletion have been added.
        UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
        removeList(list,explodes.isSelected(),undo);
        if(undo!=null) undo.undoCompleted();
    }
    //
    //Remove all the nodes in the list
    //
    protected static void removeList(java.util.LinkedList list,boolean explodes,UndoManager undo) {
        // Parents whose child lists change; a HashSet means a parent shared by several matched
        // nodes is validated only once.
        java.util.HashSet nodes = new java.util.HashSet();
        Errors errors = Validator.getCurrentErrors();

        Node curr,node;
        // Requires a non-empty list, since get(0) throws on an empty one; delete() checks this
        // before calling.
        Document doc = ((Node)list.get(0)).getOwnerDocument(); //used to check if node still bellongs to document
        ClarkEvent e;

        for(ListIterator i = list.listIterator();i.hasNext();) {
            Hashtable info = new Hashtable();
            // Nodes with no parent produce no undo entry and no event.
            if((node=(Node)i.next()).getParentNode()==null) continue;
            switch(node.getNodeType()) {
                // For an attribute, its owning element is the node revalidated, and event 2013
                // carries that element together with the attribute name.
                case Node.ATTRIBUTE_NODE :
                    nodes.add(node.getParentNode());
                    if(undo!=null) undo.putEvent(UndoManager.DELETE_ATTR,node); //attribute deletion
                    info.put("NODE",node.getParentNode());
                    info.put("ATTRIBUTE",node.getNodeName());
                    e = new ClarkEvent(2013,0,true,ClarkEditor.clarkFrame,info);
                    ClarkEditor.EVENT_MANAGER.topicPublish(e);
                    break;

                // Text and CDATA nodes are handled like a subtree deletion, using the same undo
                // kind and event 2001 as an exploded element.
                case Node.TEXT_NODE :
                case Node.CDATA_SECTION_NODE :
                    if(undo!=null) undo.putEvent(UndoManager.DELETE,node); //subtree deletion
                    nodes.add(node.getParentNode());
                    info.put("ELEMENT",node);
                    e = new ClarkEvent(2001,0,true,ClarkEditor.clarkFrame,info);
                    ClarkEditor.EVENT_MANAGER.topicPublish(e);
                    break;

                case Node.ELEMENT_NODE :
                    nodes.add(node.getParentNode());
                    // explodes comes from the "Delete subtree" checkbox: unchecked records
                    // DELETE_SINGLE and publishes event 2010 for the element alone; checked
                    // removes the whole subtree with event 2001.
                    if(!explodes) {
                        if(undo!=null) undo.putEvent(UndoManager.DELETE_SINGLE,node); //single node deletion
                        info.put("NODE",node);
                        e = new ClarkEvent(2010,0,true,ClarkEditor.clarkFrame,info);
                        ClarkEditor.EVENT_MANAGER.topicPublish(e);
                    }
                    else {
                        if(undo!=null) undo.putEvent(UndoManager.DELETE,node); //subtree deletion
                        info.put("ELEMENT",node);
                        e = new ClarkEvent(2001,0,true,ClarkEditor.clarkFrame,info);
                        ClarkEditor.EVENT_MANAGER.topicPublish(e);
                    }
                    break;

                default : //nothing to do (AKA unknown)
            }
        }
        //nodes is the set of nodes whose children has changed
        if(nodes.size()>0) {
            java.util.LinkedList llist = new java.util.LinkedList(nodes);
            for(ListIterator i = llist.listIterator();i.hasNext();) {
                node = (Node)i.next();
                // Climbs to the topmost ancestor. A parent that no longer leads up to the owner
                // document is dropped from validation; iterating over the copy llist lets nodes be
                // modified inside the loop.
                for(curr=node;(curr.getParentNode()!=null);curr=curr.getParentNode());
                if(curr!=doc)
                    nodes.remove(node);
            }
            Validator.checkElements(new java.util.LinkedList(nodes),ClarkEditor.MEMORY.getDocumentDTDName(ClarkEditor.MEMORY.getCurrent()),ClarkEditor.MEMORY.getDocumentDoctype(ClarkEditor.MEMORY.getCurrent()),errors,false);
        }
        // Errors are published even when no parent was collected.
        Validator.publishNewErrors(errors);

    }
}
