/*
 * Records edits to one document's tree as undo entries and reverses them on request. Each entry
 * stores where the edited node sits as a path of child indexes from the document element, together
 * with an operation code, a saved node or count where needed, and the current group id. Callers
 * record one or more entries per action with putEvent or putEventSplit, then call undoCompleted to
 * close the group. undo replays the newest group backwards, turning each entry into a published
 * ClarkEvent or a direct call on the tree model. Once the id limit is reached, the oldest group's
 * id is recycled.
 */
package clark.editor;

import clark.common.DOMUtils;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class UndoManager11 implements TopicPublisher {

    /**
     * One recorded step: group id, operation code, the node kept for DELETE or DELETE_SINGLE, the
     * path to the edited node, and a count whose meaning depends on the operation.
     */
    class UndoEntry11 {
    private int id;
    public int operation;
    private int num = -1;
    private Node node;
    private int[] path;

        UndoEntry11 (int id, int operation, Node node, int[] path, int num) {
            this.id = id;
            this.operation = operation;
            this.node = node;
            this.path = path;
            this.num = num;
        }
    }

    class UndoEntry {
        public int id;
        public int operation;
        public Node node;
        public int[] path;

        UndoEntry(int id, int operation, Node node, int[] path) {
            this.id = id;
            this.operation = operation;
            if (operation != UndoManager11.DELETE)
                this.node = node.cloneNode(true);
            else
                this.node = null;
            this.path = path;
        }
    }

    public static final int INSERT         = 0;
    public static final int DELETE         = 1;

    public static final int DELETE_SINGLE  = 3;
    public static final int INSERT_SINGLE  = 4;
    public static final int SPLIT_TEXT     = 5;
    public static final int MERGE_TEXT     = 6;

    /**
     * Entries in recording order. The newest is at the end, and undo works from there.
     */
    Vector stack;
    public static final int MAX_UNDO_EVENTS = 2;
    /**
     * Group ids handed out so far. Its size decides whether undoCompleted opens a new id or
     * recycles the oldest one.
     */
    HashSet ids;
    /**
     * Group id stamped on entries recorded now.
     */
    int ID = 0;
    Long docID;

    public UndoManager11(Long docID) {
        this.stack = new Vector();
        this.ids = new HashSet();
        ids.add(new Integer(0));
        this.docID = docID;
    }

    /**
     * The path describes where the node sits at the moment of the call. For DELETE_SINGLE, num is
     * the node's child count as given by DOMUtils.pickChildren, and a node with none is recorded
     * as a plain DELETE instead. For MERGE_TEXT, num is the current text length, e.g. "ab" gives
     * 2, which undo later uses as the split point.
     */
    public void putEvent(int operation, Node node) {
    int[] path;
    Node n = node;
        path = getNodePath(node);
        Node nd = null;
        int num = -1;

        switch (operation) {
            case DELETE :
                nd = n;
                break;
        case DELETE_SINGLE:
            num = getChildCount(n);
            nd = n;
            if (num==0) operation = DELETE;
            break;
        case MERGE_TEXT:
            num = ((CharacterData)node).getData().length();
            break;
        }

        stack.add(new UndoEntry11(ID, operation, nd, path, num));
    }

    /**
     * Undoing this entry merges the node at the path with its next text sibling.
     */
    public void putEventSplit(Text node, int num) {
    int[] path = getNodePath(node);
        stack.add(new UndoEntry11(ID, SPLIT_TEXT, null, path, num));
    }

    /**
     * Closes the current group and picks the id for the next one. Trace: ids starts as {0}; the
     * first call finds 0 taken and picks 1, and the second picks 2, giving three ids. From then on
     * the size exceeds MAX_UNDO_EVENTS, so the id of the oldest entry still on the stack is
     * reused, and every entry carrying it is dropped first.
     */
    public void undoCompleted() {
        if (this.ids.size()<=MAX_UNDO_EVENTS) {
            int num = -1;
            int i = 0;
            // nextID
            for (; i<this.ids.size(); i++) {
                if (!this.ids.contains(new Integer(i))) break;
            }

            this.ID = i;
            this.ids.add(new Integer(this.ID));
        } else if (this.stack.size() == 0) {
            // nothing recorded, so no id is in use; start again from 0
            this.ids.clear();
            this.ID = 0;
            this.ids.add(new Integer(this.ID));
        } else {
            // reuse oldest ID
            this.ID = ((UndoEntry11)this.stack.get(0)).id;
            filterStack(this.ID);
        }
    }

    /**
     * Pops entries from the end while they carry the id of the first one popped, undoing each in
     * reverse recording order. The first entry with another id is pushed back, which ends the
     * loop. The id of the group being recorded is released and the undone group's id becomes
     * current, so the next recorded entries reuse it. Returns false only when nothing is recorded.
     */
    public boolean undo() {
        if (this.stack.size() == 0) return false;
        UndoEntry11 ue = (UndoEntry11) this.stack.remove(this.stack.size() - 1);
        this.ids.remove(new Integer(this.ID));
        this.ID = ue.id;
        while (this.ID == ue.id) {
            processSingleUndo(ue);
            if (this.stack.size() == 0) return true;
            ue = (UndoEntry11) this.stack.remove(this.stack.size() - 1);
            if (this.ID != ue.id) this.stack.add(ue);
        }
        return true;
    }

    private boolean processSingleUndo(UndoEntry11 ue) {
    Hashtable ht;
    ClarkEvent ce;
    switch (ue.operation) {
        case INSERT:
            // delete this element
            ht = new Hashtable();
            // Event 2024 carries only the node found by following the path.
            ht.put("NODE", getLastElement(ue.path));
            ce = new ClarkEvent(2024, 0, true, this, ht);
            ClarkEditor.EVENT_MANAGER.topicPublish(ce);
            return true;
        case DELETE:
            // put the saved node back into its parent at its old position
            Node parent = getLastParent(ue.path);
            ht = new Hashtable();
            ht.put("NODE", ue.node);
            ht.put("PARENT", parent);
            // The last path step is the node's index within its parent.
            ht.put("POSITION", new Long(ue.path[ue.path.length-1]));
            ce = new ClarkEvent(2023, 0, true, this, ht);
            ClarkEditor.EVENT_MANAGER.topicPublish(ce);
            return true;
        case INSERT_SINGLE:
            Node n = getLastElement(ue.path);
            ht = new Hashtable();
            ht.put("NODE", n);
            ce = new ClarkEvent(2010, 0, true, this, ht);
            ClarkEditor.EVENT_MANAGER.topicPublish(ce);
            return true;

        case DELETE_SINGLE:
            // wrap the saved number of siblings back into the saved element
            Node parent1 = getLastParent(ue.path);

            Node myNode = null;
            // Example: num 3 recorded at position 2 collects the parent's children 2, 3 and 4, and
            // changeParent receives them together with the saved element.
            int myPos = ue.path[ue.path.length-1];

            LinkedList xl = new LinkedList();
            myNode = getChild(parent1, myPos);
            xl.add(myNode);
            int numNodes = ue.num-1;
            while (numNodes > 0) {
                myNode = myNode.getNextSibling();
                xl.add(myNode);
                numNodes--;
            }

            XMLTreeModelZ xtm = (XMLTreeModelZ)(ClarkEditor.clarkFrame.m_xmlTree.getModel());
            xtm.changeParent((Element)ue.node, xl);
            return true;
        case SPLIT_TEXT:
            // merge the split text node with its following text sibling
            Node nX = getLastElement(ue.path);
            Node nX2 = nX.getNextSibling();
            if (nX == null || nX2 == null || nX.getNodeType() != Node.TEXT_NODE ||
                nX2.getNodeType() != Node.TEXT_NODE) return false;
            ht = new Hashtable();
            ht.put("NODE", nX);
            // The merged text is built from the two nodes' toString values.
            ht.put("TEXT", nX.toString()+nX2.toString());
            ce = new ClarkEvent(2002, 0, true, this, ht);
            ClarkEditor.EVENT_MANAGER.topicPublish(ce);

            ht = new Hashtable();
            // The second text node is sent in its own event, after its text has been folded into
            // the first.
            ht.put("ELEMENT", nX2);
            ce = new ClarkEvent(2001, 0, true, this, ht);
            ClarkEditor.EVENT_MANAGER.topicPublish(ce);

            return true;

        case MERGE_TEXT:
            // split the merged text node at the saved length
            Node nT = getLastElement(ue.path);
            XMLTreeModelZ xtm2 = (XMLTreeModelZ)(ClarkEditor.clarkFrame.m_xmlTree.getModel());
            // ue.num is the length recorded in putEvent, so the node splits back at its earlier
            // boundary.
            xtm2.splitTextNode((Text)nT, ue.num);

            return true;

        }
        return false;
    }

    /**
     * Builds the index path top-down. The first loop counts how far the node sits below the
     * document element, and that count is the path length: the document element gets an empty
     * path, and its child at index 3 gets {3}. The second loop fills the array from the end,
     * storing the node's sibling index and then stepping to its parent each time.
     */
    int[] getNodePath(Node node) {
    int[] path;
    Node n;
    int len;
        n = node;
        len = 0;
        while (n.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
            n = n.getParentNode();
            len++;
        }
        path = new int[len];
        len = path.length - 1;
        while (len >= 0) {
            path[len] = getIndexOfChild(node);
            len--;
            node = node.getParentNode();
        }
        return path;
    }

    /**
     * Follows the path from the document element via getChildNodes().item, so indexes must count
     * every child node, as getIndexOfChild does.
     */
    private Node getLastElement(int[] xPath) {
    Node lastlastelement = ClarkEditor.MEMORY.getDocument(this.docID).getDocumentElement();
        for (int i = 0; i < xPath.length; i++) {
            lastlastelement = lastlastelement.getChildNodes().item(xPath[i]);
        }
        return lastlastelement;
    }

    /**
     * Walks all but the last step, giving the parent of the node the path names. An empty path
     * names the document element, whose parent is the document, so the document is returned after
     * printing a message.
     */
    private Node getLastParent(int[] xPath) {
    Node lastlastelement;
        if (xPath.length==0) {
            System.out.println("IMASH PROBLEM PRI UNDO-TO!!!");
            return ClarkEditor.MEMORY.getDocument(this.docID);
        }
        // get document element
        lastlastelement = ClarkEditor.MEMORY.getDocument(this.docID).getDocumentElement();
        // get to desired node
        for (int i = 0; i < xPath.length-1; i++) {
            lastlastelement = lastlastelement.getChildNodes().item(xPath[i]);
        }
        return lastlastelement;
    }

    /**
     * Drops the newest entry and every other entry sharing its id, so that group is discarded
     * without being undone.
     */
    public void popLast() {
        if (this.stack.size() == 0) return;
        UndoEntry11 ue1 = (UndoEntry11) this.stack.remove(this.stack.size() - 1);
        filterStack(ue1.id);
    }

    /**
     * i is stepped back after a removal because Vector shifts the next entry into the same slot.
     */
    private void filterStack(int id) {
        for (int i = 0; i<this.stack.size(); i++) {
            if (((UndoEntry11)this.stack.get(i)).id==id) {
                this.stack.remove(i);
                i--;
            }
        }
    }
    public void topicHandleResponse(ClarkEvent clevent, ClarkEvent clresponce) {
    }

    public int getChildCount(Node parent) {
        return DOMUtils.pickChildren(parent).size();
    }

    /**
     * Counts previous siblings, so the first child is 0. This matches the indexes used by
     * getNodePath and getChild.
     */
    public int getIndexOfChild(Node aChild) {
        int i = 0;
        while (aChild.getPreviousSibling() != null) {
            aChild = aChild.getPreviousSibling();
            i++;
        }
        return i;
    }

    /**
     * Moves index steps along the sibling chain from the first child, so the index must be below
     * the child count.
     */
    public Node getChild(Node parent, int index) {
    Node n;
        n = parent.getFirstChild();
        while (index > 0) {
            n = n.getNextSibling();
            index--;
        }
        return n;
    }
}
