package clark.editor.XMLTree;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.lib.SetsLib;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeModel over a CLaRK DOM document. Editing operations change the DOM,
 * notify the tree listeners and publish the matching editor events.
 */
public class XMLTreeModelZ implements TreeModel, TopicPublisher {

    private LinkedList listeners = new LinkedList();  // Listeners for this TreeModel

    /**
     * The document is also the tree root returned by getRoot, so it is never null while the model
     * is in use.
     */
    private Document doc;                  // document being modeled by the tree
    private Long docIndex = null;              // Index of this document

    private XMLTree parent;             // XMLTree text is in.
    /**
     * Static, so a copy made in one tree model can be pasted into any other. It holds a deep
     * clone, so later edits to the source nodes do not change it.
     */
    public static Node copyElement = null; // Element copied for paste functions.

    private TreeEventHandler handler;   // Handler of the tree events
    private boolean insertFromTool = false;  // Was the insert event fired from the tool?

    /**
     * Constructor for the XMLTreeModelZ. Sets an empty document as its
     * document.
     *
     */
    public XMLTreeModelZ(XMLTree par) {
        // The tree renders something before any document is set.
        doc = Loader.getEmptyDocument();   // Set a document to an empty document - so that the tree renders something
        parent = par;
        handler = new TreeEventHandler(this);   // Create a TreeEvent Handler for this model
    }

    /**
     * This method clears the document that is being modeled, replacing it with
     * an empty document and resetting the document index.
     */
    public void clear() {
        doc = Loader.getEmptyDocument();
        docIndex = null;
    }

    public XMLTree getXMLTree() {
        return parent;
    }

    /**
     * Tells the tree what document to render and fires a "structure changed"
     * event for the tree to pick up.
     */
    public void setDocument(Document d, Long docIndex) {
        doc = d;
        if (doc == null) {
            // A null document falls back to the empty document with no index. Listeners still get
            // the structure-changed event below.
            clear();
        } else {
            this.docIndex = docIndex;

            // Set correct layout
            parent.cellRenderer.layout = ClarkEditor.MEMORY.getDTDTreeLayout(ClarkEditor.MEMORY.getDocumentDTDName(docIndex));

        }
        // The whole tree is rebuilt from the root. No child indices are given.
        fireTreeStructureChanged(this, new Object[]{doc}, null, null);  // "new document"
    }

    /**
     * Accessor of the current document Index being rendered, otherwise null.
     */
    public Long getDocIndex() {
        return docIndex;
    }

    /**
     * Lets someone add a TreeModelListener to the TreeModel.
     */
    public void addTreeModelListener(TreeModelListener l) {
        // A listener that is already registered is not added twice, so it gets each event only
        // once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Returns the child of parent at Index index from the parents child array.
     * Required member of TreeModelinterface.
     */
    public Object getChild(Object parent, int index) {
        // Walks the raw sibling chain, so index counts every DOM child. An index past the last
        // child makes n null and the next step throws.
        Node n = ((Node) parent).getFirstChild();
        while (index > 0) {
            n = n.getNextSibling();
            index--;
        }
        return n;
    }

    /**
     * Returns the number of children of parent, otherwise -1 if parent is
     * null. Required member of TreeModelInterface.
     */
    public int getChildCount(Object parent) {

        if (parent == null) {
            return -1;
        }
        // The count comes from DOMUtils.pickChildren, while getChild and getIndexOfChild walk the
        // sibling chain directly.
        LinkedList children = DOMUtils.pickChildren((Node) parent);
        return children.size();
    }

    /**
     * Returns the Index of the child in the parent.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) {
            return -1;
        }
        // Compares with equals while walking siblings. It returns -1 when child is not under
        // parent.
        Node n = ((Node) parent).getFirstChild();
        int i = 0;

        while (n != null) {
            if (child.equals(n)) {
                return i;
            }
            i++;
            n = n.getNextSibling();
        }
        return -1;
    }

    /**
     * Returns the root of the tree. Required member of TreeModelInterface.
     */
    public Object getRoot() {
        return doc;
    }

    /**
     * Returns true if node is a leaf. Required member of TreeModelinterface.
     */
    public boolean isLeaf(Object node) {

        // Any node with at least one DOM child is shown as expandable.
        return ((Node) node).getFirstChild() == null;
    }

    /**
     * Lets someone remove a TreeModelListener from the TreeModel.
     */
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    /**
     * Someone has modified this node's user object. Used for comments and text.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        Node anode = (Node) path.getLastPathComponent();
        if (newValue instanceof String
                && (anode.getNodeType() == Node.TEXT_NODE || anode.getNodeType() == Node.COMMENT_NODE)) {
            String s = (String) newValue;
            // Only a real change to a text or comment node marks the document modified.
            if (!s.equals(anode.toString())) {
                ClarkEditor.MEMORY.setCurrentModified(true);
                if (s.length() > 0) {
                    ((CharacterData) anode).setData(s);
                    repaintNode(anode);
                } else {
                    // The preceding node is taken before deletion so the selection can move to
                    // whatever now follows it.
                    Node prev = DOMUtils.findPrecedingNode(anode);
                    UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(docIndex);
                    // Clearing the text removes the whole node. The removal is recorded for undo
                    // as one completed step before the delete is published.
                    undo.putEvent(UndoManager.DELETE, anode);
                    undo.undoCompleted();
                    deleteNode(anode);
                    selectNode(DOMUtils.findFollowingNode(prev), false);
                    return;
                }
            }
        }
        // Without listeners there is no tree to notify.
        if (listeners.size() == 0) {
            return;
        }

        Node parent = anode.getParentNode();
        if (parent != null) {
            int index = getIndexOfChild(parent, anode);
            if (index > -1) {
                int[] ind = new int[]{index};
                Node[] nde = new Node[]{anode};
                // The event path is the parent's path, and the changed node is given by its index
                // under that parent.
                fireTreeNodeChanged(this, path.getParentPath().getPath(), ind, nde);
            }
        }

    }

    /**
     * Fires a TreeNodeChanged event to all subscribers.
     */
    public void fireTreeNodeChanged(Object source, Object[] path, int[] childIndices, Object[] children) {

        // Listeners are copied first so one can unregister during the callback. They are notified
        // last to first.
        Object[] listeners = this.listeners.toArray();
        TreeModelEvent e;
        for (int i = listeners.length - 1; i >= 0; --i) {
            e = new TreeModelEvent(source, path, childIndices, children);
            ((TreeModelListener) listeners[i]).treeNodesChanged(e);
        }
    }

    /**
     * Fires a TreeNodeRemoved event to all subscribers.
     */
    protected void fireTreeNodeRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {

        Object[] listeners = this.listeners.toArray();
        TreeModelEvent e;
        for (int i = listeners.length - 1; i >= 0; --i) {
            e = new TreeModelEvent(source, path, childIndices, children);
            ((TreeModelListener) listeners[i]).treeNodesRemoved(e);
        }
    }

    /**
     * Fires a TreeNodeInserted event to all subscribers.
     */
    protected void fireTreeNodeInserted(Object source, Object[] path, int[] childIndices, Object[] children) {

        Object[] listeners = this.listeners.toArray();
        TreeModelEvent e;
        for (int i = listeners.length - 1; i >= 0; --i) {
            e = new TreeModelEvent(source, path, childIndices, children);
            ((TreeModelListener) listeners[i]).treeNodesInserted(e);
        }
    }

    /**
     * Fires a TreeStructureChanged event to all subscribers.
     */
    public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {

        Object[] listeners = this.listeners.toArray();
        TreeModelEvent e;
        for (int i = listeners.length - 1; i >= 0; --i) {
            e = new TreeModelEvent(source, path, childIndices, children);
            ((TreeModelListener) listeners[i]).treeStructureChanged(e);
        }
    }

    /**
     * Walks down a list of Nodes and update the TreeNodes they represent.
     */
    public void updateTreeNodes(LinkedList nodes) {

        ListIterator i = nodes.listIterator();
        while (i.hasNext()) {
            fireTreeStructureChanged(this, DOMUtils.getPath((Node) i.next()), null, null);
        }
    }

    /**
     * Create an element with the new name and the same childNodes and
     * attributes as the passed in node and put it in oldNode's place.
     * Returns null if the node is not an element or already has that name.
     */
    public Element renameNode(Node oldn, String newName, DTD dtd, Errors errors) {
        if (oldn.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        Document doc = oldn.getOwnerDocument();
        // Renaming to the same name is a no-op and returns null, just like a non-element.
        if (oldn.getNodeName().equals(newName)) {
            return null;
        }
        Element newn = doc.createElement(newName);
        return replaceSingleNode((Element) oldn, newn, dtd, errors);
    }

    /**
     * Replaces one single outdated node with another, with cleanup and with
     * full update - but not validation
     */
    public Element replaceSingleNode(Element oldNode, Element newNode, DTD dtd, Errors errors) {
        Node n;
        // appendChild moves the first child out of oldNode, so the loop ends once oldNode is
        // empty. Children keep their order.
        while (oldNode.getFirstChild() != null) {
            newNode.appendChild(oldNode.getFirstChild());
        }
        Attr a;
        NamedNodeMap attrs = oldNode.getAttributes();
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                a = (Attr) attrs.item(i);
                // Only name and value are copied. Attributes are set on newNode before it enters
                // the document.
                newNode.setAttribute(a.getName(), a.getValue());
            }
        }

        // Error entries and IDs for the old subtree are dropped before the swap. IDs are
        // registered again for the new subtree after it is attached.
        errors.removeFromErrors(oldNode, false);
        errors.fixIDs(oldNode, false, false, dtd);
        n = oldNode.getParentNode();
        n.replaceChild(newNode, oldNode);
        errors.fixIDs(newNode, true, false, dtd);
        Hashtable h = new Hashtable();
        h.put("NEW_NODE", newNode);
        h.put("OLD_NODE", oldNode);
        // The event carries both nodes so views can swap their old representation for the new one.
        ClarkEvent event = new ClarkEvent(1005, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(event);  // Updates views
        valueForPathChanged(new TreePath(DOMUtils.getPath(newNode)), newNode);

        return newNode;
    }

    /**
     * Insert a new node into the document.
     */
    protected Node insertNewNode(Node toInsertInto, String name, int index) {
        Node newNode;
        // A name starting with "#PCDATA" makes a text node. The 7 characters of that prefix are
        // stripped and the rest becomes the text, so "#PCDATAabc" gives "abc".
        if (!name.startsWith("#PCDATA")) {
            newNode = doc.createElement(name);
            DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
            if (dtd != null) {
                // With a DTD for the current document, the attributes it declares are filled in on
                // the new element.
                XMLParser.expandAttributes((Element) newNode, dtd);
            }
        } else {
            newNode = doc.createTextNode(name.substring(7));
        }
        insertNode(newNode, toInsertInto, index);
        return newNode;
    }

    public Node changeParent(String newName, LinkedList childList) {
        return changeParent(doc.createElement(newName), childList);
    }

    public Node changeParent(Element newNode, LinkedList childList) {
        // All nodes in childList are assumed to share the first node's parent and to be in
        // document order. The sibling after the last one marks where the new parent goes.
        Node n = ((Node) childList.getFirst()).getParentNode();
        int index = 0;
        Node rightSib;

        rightSib = ((Node) childList.getLast()).getNextSibling();

        if (n.getNodeType() != Node.DOCUMENT_NODE) {
            // Under the document node the published position stays 0.
            index = getIndexOfChild(n, childList.getFirst());
        }

        DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
        if (dtd != null) {
            XMLParser.expandAttributes(newNode, dtd);
        }

        ListIterator iter = childList.listIterator();
        while (iter.hasNext()) {
            Node toTransport = (Node) iter.next();

            // Each node is moved, not copied, so it keeps its subtree and its order.
            n.removeChild(toTransport);
            newNode.appendChild(toTransport);
        }

        if (rightSib == null) {
            n.appendChild(newNode);
        } else {
            // rightSib was captured before the moves. It is not in childList, so it is still under
            // n here.
            n.insertBefore(newNode, rightSib);
        }

        Errors currErrors = Validator.getCurrentErrors();
        currErrors.fixIDs(newNode, true, false, dtd);

        // The whole subtree under the old parent is rebuilt, not just the changed children.
        fireTreeStructureChanged(this, DOMUtils.getPath(n), null, null);

        Hashtable h = new Hashtable();
        h.put("NEW_PARENT", newNode);
        h.put("POS", new Integer(index));
        ClarkEvent xevent = new ClarkEvent(2005, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(xevent);

        return newNode;
    }

    public void setInsertFromTool(boolean b) {
        insertFromTool = b;
    }

    /**
     * Insert a node into the document and thereby fire an event that will cause
     * the editor to rebuild the XMLTree starting at subTreeRoot.
     */
    public void insertNode(Node toInsert, Node parent, int after) {
        Node rightSib = null;
        int offset = 0;
        // Positions are counted over DOMUtils.pickChildren of the parent.
        LinkedList siblings = DOMUtils.pickChildren(parent);

        // if the insert came from the tool, comment nodes are not counted in the position
        if (insertFromTool) {
            // Comments before the target position are taken out of the list and counted in offset.
            // The tool's position then skips comments, while the tree event below uses the full
            // child index. For example, with children [comment, a, b] and after = 1, the node goes
            // before b and the event index is 2.
            for (int j = 0; j < siblings.size(); j++) {
                Node candidate = (Node) siblings.get(j);
                if (candidate.getNodeType() == Node.COMMENT_NODE) {
                    siblings.remove(j);
                    j--;
                    offset++;
                }
                // The loop stops once it reaches the target position, so comments after it are
                // left in the list.
                if (j == after) {
                    break;
                }
            }
        }

        // A negative position, or one past the end, appends the node as the last child.
        if (after < siblings.size() && after >= 0) {
            rightSib = (Node) siblings.get(after);
            parent.insertBefore(toInsert, rightSib);
        } else {
            after = siblings.size();
            parent.appendChild(toInsert);
        }

        DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
        Errors currentErrors = Validator.getCurrentErrors();

        currentErrors.fixIDs(toInsert, true, true, dtd);

        Object[] inodes = new Object[]{toInsert};
        // The index is adjusted back by the number of comments that were skipped.
        int[] inds = new int[]{after + offset};

        if (inds[0] != -1) {
            fireTreeNodeInserted(this, DOMUtils.getPath(parent), inds, inodes);
        }

        Hashtable h = new Hashtable();
        h.put("TAG", toInsert);
        h.put("PARENT", parent);
        if (after != 0) {
            // The left sibling comes from the filtered list, so it is never a comment skipped
            // above. There is none at position 0.
            h.put("LEFT_SIBLING", siblings.get(after - 1));
        }
        ClarkEvent event = new ClarkEvent(2003, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(event);
    }

    /**
     * Replace a single node into the document and thereby fire an event that
     * will cause the editor to rebuild the XMLTree starting at subTreeRoot.
     */
    public void replaceNode(Node toInsert, Node parent, int after) {
        // The node at position after is removed, and the new node takes that same position.
        Node toRemove = (Node) getChild(parent, after);
        Node rightSib = toRemove.getNextSibling();

        DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());

        parent.removeChild(toRemove);

        Errors currentErrors = Validator.getCurrentErrors();
        // IDs and errors of the old subtree are cleared while it is detached.
        currentErrors.fixIDs(toRemove, false, true, dtd);

        currentErrors.removeFromErrors(toRemove, true);

        Object[] inodes = new Object[]{toRemove};
        int[] inds = new int[]{after};

        if (inds[0] != -1) {
            fireTreeNodeRemoved(this, DOMUtils.getPath(parent), inds, inodes);
        }

        if (rightSib == null) {
            parent.appendChild(toInsert);
        } else {
            parent.insertBefore(toInsert, rightSib);
        }

        currentErrors.fixIDs(toInsert, true, true, dtd);

        inodes[0] = toInsert;
        if (inds[0] != -1) {
            fireTreeNodeInserted(this, DOMUtils.getPath(parent), inds, inodes);
        }

        Hashtable h = new Hashtable();
        h.put("NEW_NODE", toInsert);
        h.put("OLD_NODE", toRemove);
        h.put("PARENT", parent);
        ClarkEvent event = new ClarkEvent(2026, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(event);
    }

    /**
     * Replace a single node into the document without validation whatsoever
     */
    public void replaceNodeWithoutValidation(Node toInsert, Node parent, int after) {
        Object[] inodes = new Object[]{toInsert};
        int[] inds = new int[]{after};
        // No DOM change is made here. Removing and then inserting the same node at the same index
        // makes the views redraw it.
        fireTreeNodeRemoved(this, DOMUtils.getPath(parent), inds, inodes);
        fireTreeNodeInserted(this, DOMUtils.getPath(parent), inds, inodes);
        Hashtable h = new Hashtable();
        h.put("NEW_NODE", toInsert);
        // OLD_NODE and NEW_NODE are the same node, so listeners handle this as an in-place
        // replacement.
        h.put("OLD_NODE", toInsert);
        h.put("PARENT", parent);
        ClarkEvent event = new ClarkEvent(2026, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(event);
    }

    /**
     * Remove a node from the document and fire an event that will cause the
     * editor to rebuild the XMLTree starting at parent and moving down to index
     */
    public void removeNode(Node toRemove, boolean correctTextSibling) {
        // A direct child of the document, the root element, is never removed.
        if (toRemove.getParentNode() == doc) {
            return;
        }
        Node parent = toRemove.getParentNode();
        // The child count and position are read before removal, while the node is still attached.
        int numGrandChildren = getChildCount(toRemove);
        int subTreeRoot = getIndexOfChild(parent, toRemove);
        Node rightSib = toRemove.getNextSibling();
        parent.removeChild(toRemove);   // Remove the node from the DOM
        DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());

        Errors currentErrors = Validator.getCurrentErrors();
        currentErrors.fixIDs(toRemove, false, false, dtd);
        currentErrors.removeFromErrors(toRemove, false);

        int index = subTreeRoot;

        Object[] inodes = new Object[]{toRemove};
        int[] inds = new int[]{subTreeRoot};

        fireTreeNodeRemoved(this, DOMUtils.getPath(parent), inds, inodes);

        // These arrays are sized to the removed node's children, which are promoted into its place
        // below.
        inds = new int[numGrandChildren];   // Create arrays to be used in the insert event
        inodes = new Object[numGrandChildren];

        // Move the children of the removed node into its place
        LinkedList childList = DOMUtils.pickChildren(toRemove);
        ListIterator iter = childList.listIterator();
        while (iter.hasNext()) {
            toRemove = (Node) iter.next();
            if (rightSib != null) {
                // The promoted children go before the old next sibling, in order, where the node
                // used to be. For example, removing b from [a, b(x, y), c] gives [a, x, y, c],
                // with insert indices 1 and 2.
                parent.insertBefore(toRemove, rightSib);
            } else {                    // the removed node was the last sibling
                parent.appendChild(toRemove);
            }

            inds[index - subTreeRoot] = index;   // Update the event info to reflect the change
            inodes[index - subTreeRoot] = toRemove;
            index++;
        }

        fireTreeNodeInserted(this, DOMUtils.getPath(parent), inds, inodes);

        if (correctTextSibling) {
            // Promoting children can leave text nodes next to each other, so they can be merged
            // here.
            correctTextSiblings(parent);
        }
    }

    /**
     * Replacement for "removeNode" kind of function, but without children
     * promotion!
     */
    public void deleteNode(Node toRemove) {
        Hashtable h = new Hashtable();
        h.put("ELEMENT", toRemove);
        ClarkEvent xevent = new ClarkEvent(2001, 0, true, this, h);
        // Nothing is removed here. Node deletion is left to whoever handles the published event.
        ClarkEditor.EVENT_MANAGER.topicPublish(xevent);    // Let the pipeline take care of the node deletion
    }

    public void replaceNodeWithFragment(Node toRemove, DocumentFragment frag) {
        Node n = toRemove.getParentNode();
        // Only a node whose parent is an element can be replaced this way.
        if (n.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        int pos = getIndexOfChild(n, toRemove);
        deleteNode(toRemove);
        LinkedList childList = DOMUtils.pickChildren(frag);
        ListIterator iter = childList.listIterator();
        while (iter.hasNext()) {
            // Fragment children are inserted one after another, starting at the removed node's old
            // position.
            insertNode((Node) iter.next(), n, pos);
            pos++;
        }

    }

    /**
     * Rearrange the order of the children under a parent so that a node moves
     * posChange positions in the order of the parents children.
     */
    public void moveChild(Node toMove, int posChange) {
        Node parent = toMove.getParentNode();
        // A positive posChange moves the node toward the start. The result is kept between 0 and
        // the last index.
        int newLoc = getIndexOfChild(parent, toMove) - posChange;
        if (newLoc < 0) {
            newLoc = 0;      //  correct the position if it doesn't fall within qualified bounds
        }
        int numChildren = getChildCount(parent);
        if (newLoc >= numChildren) {
            newLoc = numChildren - 1;
        }
        Node rightSib = null;  // the node which toMove will be inserted before
        if (posChange < 0) {
            // When moving toward the end, the node goes before the child after the target. For
            // example, index 3 with posChange -1 gives newLoc 4 and inserts before child 5. Since
            // rightSib is read before removal, the node ends up right after the old child 4.
            newLoc += 1;   // moving down the list: insert before the node after newLoc
        }
        if (newLoc < numChildren) {
            // The anchor is read before toMove is removed, so it indexes the original child order.
            rightSib = (Node) getChild(parent, newLoc);
        }
        parent.removeChild(toMove);
        if (rightSib == null) {
            parent.appendChild(toMove);
        } else {
            parent.insertBefore(toMove, rightSib);
        }
    }

    /**
     * Sorts the passed list of strings into alphabetical order, ignoring case.
     */
    public static void sortStringList(List strings) {
        if (strings == null) {
            return;
        }
        int i = 0;
        String s1;
        String s2;

        // Gnome-style sort. After a swap it steps back to recheck the pair before. At index 0 it
        // moves forward instead. The list is sorted in place.
        while (i < strings.size() - 1) {
            s1 = (String) strings.get(i);
            s2 = (String) strings.get(i + 1);
            if (s1.compareToIgnoreCase(s2) > 0) {
                strings.set(i, strings.set(i + 1, strings.get(i)));
                if (i > 0) {
                    i--;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
    }

    public void correctTextSiblings(HashSet parents) {
        if (parents.size() == 0) {
            return;
        }
        Node n;
        Iterator iter = parents.iterator();
        while (iter.hasNext()) {
            n = (Node) iter.next();
            // Parents that have left the document since they were collected are skipped.
            if (DOMUtils.isAlive(n)) {
                correctTextSiblings(n);
            }

        }
    }

    /**
     * Corrects text sibling anomalities by merging adjacent text nodes.
     */
    public void correctTextSiblings(Node parent) {
        UndoManager currUndoManager = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());

        Node textNode = parent.getFirstChild();
        while (textNode != null) {
            if (textNode.getNodeType() == Node.TEXT_NODE) {
                Node nextNode = textNode.getNextSibling();
                if (nextNode == null) {
                    break;
                } else if (nextNode.getNodeType() == Node.TEXT_NODE) {
                    // Adjacent text is joined with a single space between the two parts.
                    String newText = textNode.toString() + " " + nextNode.toString();
                    if (currUndoManager != null) {
                        currUndoManager.putEvent(UndoManager.MERGE_TEXT, textNode);
                    }
                    // The follower's deletion and the merged text are both published as events.
                    // The DOM is not changed directly here.
                    deleteNode(nextNode);

                    Hashtable h = new Hashtable();
                    h.put("NODE", textNode);
                    h.put("TEXT", newText);
                    ClarkEvent xevent = new ClarkEvent(2002, 0, true, this, h);
                    ClarkEditor.EVENT_MANAGER.topicPublish(xevent);
                    // The same text node is checked again without advancing, so a run of several
                    // text nodes merges into the first one.
                    continue;
                } else {
                    // The next sibling is not text, so it is passed over together with the advance
                    // below.
                    textNode = textNode.getNextSibling();
                }
            }
            textNode = textNode.getNextSibling();
        }
    }

    public Node splitTextNode(Text text, int splitTextAt) {
        // A split at 0, or at or past the end, would leave an empty node, so the original node is
        // returned unchanged. For example, "abcdef" split at 2 gives "ab" and "cdef".
        if (splitTextAt >= text.getData().length() || splitTextAt <= 0) {
            return text;
        }

        Text newNode = text.splitText(splitTextAt);

        Hashtable h = new Hashtable();
        h.put("NODE", text);
        // The event carries the shortened text of the original node.
        h.put("TEXT", text.toString());
        ClarkEvent xevent = new ClarkEvent(2002, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(xevent);

        //view update...
        Node parent = newNode.getParentNode();
        Object[] inodes = new Object[]{newNode};
        int[] inds = new int[]{getIndexOfChild(parent, newNode)};
        if (inds[0] != -1) {
            fireTreeNodeInserted(this, DOMUtils.getPath(parent), inds, inodes);
        }

        h = new Hashtable();
        h.put("TAG", newNode);
        h.put("PARENT", parent);
        // The new node is announced as inserted right after the original.
        h.put("LEFT_SIBLING", text);

        ClarkEvent event2 = new ClarkEvent(2003, 0, true, this, h);
        ClarkEditor.EVENT_MANAGER.topicPublish(event2);

        return newNode;
    }

    public boolean cut(TreePath[] tps, UndoManager undo) {
        Long cIndex = ClarkEditor.MEMORY.getCurrent();
        // The selection is copied before deletion, so the cut nodes can be pasted later.
        copy(tps);
        HashSet parentNodes = new HashSet();
        // Only the topmost selected nodes are kept, in document order, so a node and its ancestor
        // are not both deleted.
        LinkedList nodesInOrder = SetsLib.set_order(parent.retainParents(tps));
        Node toDelete, rightSib;
        // The node before the first cut node is kept as an anchor. The selection then moves to
        // whatever follows it.
        rightSib = DOMUtils.findPrecedingNode((Node) nodesInOrder.getFirst());

        ListIterator iter = nodesInOrder.listIterator();
        while (iter.hasNext()) {
            toDelete = (Node) iter.next();

            if (undo != null) {
                undo.putEvent(UndoManager.DELETE, toDelete);
            }

            parentNodes.add(toDelete.getParentNode());
            Hashtable h = new Hashtable();
            h.put("ELEMENT", toDelete);
            if (tps.length > 1) {
                // With several nodes being cut, listeners are told to hold redrawing.
                h.put("HOLD_DRAW", new Boolean(true));
            }
            ClarkEvent event = new ClarkEvent(2001, 0, true, this, h);
            ClarkEditor.EVENT_MANAGER.topicPublish(event);
        }

        // Deletions can leave text nodes next to each other under the collected parents, and these
        // are merged before prevalidation.
        correctTextSiblings(parentNodes);

        Validator.prevalidateNodes(parentNodes, cIndex, false);

        selectNode(DOMUtils.findFollowingNode(rightSib), false);        // new editor selection event...
        return undo != null;
    }

    public void copy(TreePath[] tps) {
        // A single node is cloned as it is. Several nodes are cloned into one fragment in
        // selection order.
        if (tps.length == 1) {
            copyElement = ((Node) tps[0].getLastPathComponent()).cloneNode(true);
        } else {
            copyElement = doc.createDocumentFragment();
            for (int i = 0; i < tps.length; i++) {
                copyElement.appendChild(((Node) tps[i].getLastPathComponent()).cloneNode(true));
            }
        }
    }

    public boolean canPaste() {
        return copyElement != null;
    }

    public Node paste(TreePath[] tps, boolean asChild, UndoManager undo) {
        Long cIndex = ClarkEditor.MEMORY.getCurrent();
        Node parent;
        Node paredNode;
        Node newNode = null;
        HashSet parentNodes = new HashSet();

        for (int i = 0; i < tps.length; i++) {
            if (asChild) {
                parent = (Node) tps[i].getLastPathComponent();
                paredNode = null;
            } else {
                paredNode = (Node) tps[i].getLastPathComponent();
                parent = paredNode.getParentNode();
            }
            parentNodes.add(parent);

            int index;
            if (paredNode != null) {
                // Without asChild, the paste goes right after the selected node. As a child it
                // becomes the first child.
                index = getIndexOfChild(parent, paredNode) + 1;
            } else {
                index = 0;
            }

            // The stored copy is cloned again for every target, so copyElement itself is never
            // inserted.
            newNode = copyElement.cloneNode(true);

            if (copyElement.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
                // The fragment's children are inserted one by one at consecutive positions, and
                // each is recorded for undo.
                ListIterator iter = DOMUtils.pickChildren(newNode).listIterator();
                while (iter.hasNext()) {
                    Node newChild = (Node) iter.next();
                    insertNode(newChild, parent, index);
                    if (undo != null) {
                        undo.putEvent(UndoManager.INSERT, newChild);
                    }
                    index++;
                }
            } else {
                insertNode(newNode, parent, index);
                if (undo != null) {
                    undo.putEvent(UndoManager.INSERT, newNode);
                }
            }

        }


        correctTextSiblings(parentNodes);

        Validator.prevalidateNodes(parentNodes, cIndex, true);

        if (parentNodes.size() > 0) {
            ClarkEditor.MEMORY.setCurrentModified(true);
        }
        // Returns the clone made for the last target. For a fragment this is the fragment that the
        // children were taken from.
        return newNode;
    }

    protected void trimTextNode(Node w, UndoManager undo) {
        String data;
        if (w.getNodeType() == Node.ELEMENT_NODE) {
            // Recurses through elements. Every non-element node reached here is cast to
            // CharacterData.
            ListIterator iter = DOMUtils.pickChildren(w).listIterator();
            while (iter.hasNext()) {
                trimTextNode((Node) iter.next(), undo);
            }
        } else {
            CharacterData cd = (CharacterData) w;
            data = cd.getData().trim();
            // A node whose data is already trimmed causes no change, no undo entry and no modified
            // flag.
            if (data.equals(cd.getData())) {
                return;
            }
            ClarkEditor.MEMORY.setCurrentModified(true);

            if (data.length() > 0) {
                if (undo != null) {
                    undo.putTrimEvent(cd);
                }
                cd.setData(data);
                Hashtable h = new Hashtable();
                h.put("TEXT", cd);
                ClarkEvent xevent = new ClarkEvent(2021, 0, true, this, h);
                ClarkEditor.EVENT_MANAGER.topicPublish(xevent);

            } else {
                // Whitespace-only data is removed as a whole node instead of being set to empty.
                if (undo != null) {
                    undo.putEvent(UndoManager.DELETE, cd);
                }
                deleteNode(cd);
            }
        }
    }

    public void topicHandleResponse(ClarkEvent eTarget, ClarkEvent eResponse) {
    }

    public void repaintNode(Node n) {
        Hashtable ht = new Hashtable();
        ht.put("NODE", n);
        ClarkEvent xevent = new ClarkEvent(2027, 0, true, this, ht);
        ClarkEditor.EVENT_MANAGER.topicPublish(xevent);
    }

    public void selectNode(Node n, boolean extendSubTree) {
        if (extendSubTree) {
            // The subtree is expanded before the selection event so the selected node can be
            // shown.
            parent.expandSubTree(n);
        }

        Hashtable ht = new Hashtable();
        ht.put("NODE", n);
        ClarkEvent xevent = new ClarkEvent(2007, 0, true, this, ht);
        ClarkEditor.EVENT_MANAGER.topicPublish(xevent);
        
    }
    
    public void selectAdvanced(Node node1, Node node2, int pos1, int pos2) {
        // The plain selection of the first node is published before the range event.
        selectNode(node1,false);
        
        Hashtable ht = new Hashtable();
        ht.put("FIRST_NODE", node1);
        ht.put("LAST_NODE", node2);
        ht.put("FIRST_POS",new Integer(pos1));
        ht.put("LAST_POS",new Integer(pos2));
        ClarkEvent xevent = new ClarkEvent(2029, 0, true, this, ht);
        ClarkEditor.EVENT_MANAGER.topicPublish(xevent);
    }
}
