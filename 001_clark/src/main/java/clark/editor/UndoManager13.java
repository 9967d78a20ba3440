/*
 * Keeps an undo history for one document's node tree and replays it as ClarkEvents. Each entry
 * records an operation, a deep clone of the node for INSERT and REPLACE, the group id, and the
 * node's path as child indexes from the document element. Entries carry the current id until
 * undoCompleted starts a new group. undo reverses the newest group entry by entry, newest first.
 * Once more than MAX_UNDO_EVENTS ids are in use, the oldest group is dropped and its id reused.
 */
package clark.editor;

import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.w3c.dom.Node;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class UndoManager13 implements TopicPublisher {

    class UndoEntry {
        public int id;
        public int operation;
        public Node node;
        public int[] path;

        /**
         * The clone snapshots the node as it is when recorded, so later edits to the live node do
         * not change what undo restores. For DELETE nothing is kept, and the node is not touched
         * here.
         */
        UndoEntry(int id, int operation, Node node, int[] path) {
            this.id = id;
            this.operation = operation;
            if (operation != UndoManager13.DELETE)
                this.node = node.cloneNode(true);
            else
                this.node = null;
            this.path = path;
        }
    }

    public static final int INSERT         = 0;
    public static final int DELETE         = 1;
    public static final int REPLACE        = 2;

    Vector stack;
    public static final int MAX_UNDO_EVENTS = 2;
    HashSet ids;
    int ID = 0;
    Long docID;

    public UndoManager13(Long docID) {
        this.stack = new Vector();
        this.ids = new HashSet();
        ids.add(new Integer(0));
        this.docID = docID;
    }

    /**
     * Works out the path before recording. The first loop measures depth below the document
     * element, and the second fills the array from the end with the count of previous siblings at
     * each level. For the second child of the document element's first child, the path is {0, 1}.
     */
    public void putEvent(int operation, Node node) {
    int[] path;
    Node n = node;
    int len = 0;
    while (n.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
        n = n.getParentNode();
        len++;
    }
    path = new int[len];
    len = path.length - 1;
    n = node;
    int i;
    while (n.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
        i = 0;
        while (n.getPreviousSibling() != null) {
          n = n.getPreviousSibling();
          i++;
        }
        path[len--] = i;
        n = n.getParentNode();
    }
        putEvent(operation, node, path);
    }

    /**
     * Records under the current group id with a path the caller supplies.
     */
    public void putEvent(int operation, Node node, int[] path) {
        stack.add(new UndoEntry(ID, operation, node, path));
    }

    /**
     * Closes the current group. While at most MAX_UNDO_EVENTS ids are taken, the smallest free one
     * becomes current, so ids 1 and then 2 follow the initial 0. After that, the oldest entry's id
     * is reused, and every entry carrying it is removed first.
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
            this.ID = ((UndoEntry)this.stack.get(0)).id;
            filterStack(this.ID);
        }
    }

    /**
     * Undoes the whole newest group. Entries are taken from the end while their id matches the
     * first one, and the first non-matching entry is put back. Step results are not checked: a
     * step that finds no target publishes nothing, and the rest still run.
     */
    public boolean undo() {
        if (this.stack.size() == 0) return false;
        UndoEntry ue = (UndoEntry) this.stack.remove(this.stack.size() - 1);
        this.ids.remove(new Integer(this.ID));
        this.ID = ue.id;
        while (this.ID == ue.id) {
            processSingleUndo(ue);
            if (this.stack.size() == 0) return true;
            ue = (UndoEntry) this.stack.remove(this.stack.size() - 1);
            if (this.ID != ue.id) {
                this.stack.add(ue);
            }
        }
        return true;
    }

    private boolean processSingleUndo(UndoEntry ue) {
    Hashtable ht;
    Node parent;
    ClarkEvent ce;
        switch (ue.operation) {
            case INSERT:
                ht = new Hashtable();
                // Sends the saved clone with the parent at the path and the path's last index
                // through event 2023. A path that no longer leads to a parent returns false
                // instead.
                parent = getLastParent(ue.path); // =PARENT!!!
                if (parent==null) return false;
                ht.put("NODE", ue.node);
                ht.put("PARENT", parent);
                ht.put("POSITION", new Long(ue.path[ue.path.length-1]));

                ce = new ClarkEvent(2023, 0, true, this, ht);
                ClarkEditor.EVENT_MANAGER.topicPublish(ce);
                return true;
            case DELETE:
                ht = new Hashtable();
                // Event 2024 is sent for the node currently at the path. Null means the path no
                // longer fits the tree.
                Node n = getLastElement(ue.path);
                if (n == null) return false;
                ht.put("NODE", n);
                ce = new ClarkEvent(2024, 0, true, this, ht);
                ClarkEditor.EVENT_MANAGER.topicPublish(ce);
                return true;
            case REPLACE:
                ht = new Hashtable();
                parent = getLastParent(ue.path);
                if (parent==null) return false;
                ht.put("NODE", ue.node);
                ht.put("PARENT", parent);
                // An empty path stands for the document element itself, whose parent is the
                // document, so position 0 is used.
                if (ue.path.length!=0) {
                    ht.put("POSITION", new Long(ue.path[ue.path.length-1]));
                } else {
                    ht.put("POSITION", new Long(0));
                }

                ce = new ClarkEvent(2025, 0, true, this, ht);
                ClarkEditor.EVENT_MANAGER.topicPublish(ce);
                return true;
            }
            return false;
        }

    /**
     * Returns null as soon as a step finds no child, rather than walking on from null.
     */
    private Node getLastElement(int[] xPath) {
    Node lastlastelement = ClarkEditor.MEMORY.getDocument(this.docID).getDocumentElement();
        for (int i = 0; i < xPath.length; i++) {
            lastlastelement = lastlastelement.getChildNodes().item(xPath[i]);
            if (lastlastelement == null) return null;
        }
        return lastlastelement;
    }

    /**
     * Stops one step short to give the parent. An empty path yields the document.
     */
    private Node getLastParent(int[] xPath) {
    Node lastlastelement;
        if (xPath.length==0) {
            return ClarkEditor.MEMORY.getDocument(this.docID);
        }
        // get document element
        lastlastelement = ClarkEditor.MEMORY.getDocument(this.docID).getDocumentElement();
        // get to desired node
        for (int i = 0; i < xPath.length-1; i++) {
          lastlastelement = lastlastelement.getChildNodes().item(xPath[i]);
          if (lastlastelement == null) return null;
    }
    return lastlastelement;
}

    /**
     * Discards the newest entry's whole group without undoing it.
     */
    public void popLast() {
        if (this.stack.size() == 0) return;
        UndoEntry ue1 = (UndoEntry) this.stack.remove(this.stack.size() - 1);
        filterStack(ue1.id);
    }

    private void filterStack(int id) {
        for (int i = 0; i<this.stack.size(); i++) {
            if (((UndoEntry)this.stack.get(i)).id==id) {
                // i-- keeps the entry shifted into slot i from being skipped.
                this.stack.remove(i);
                i--;
            }
        }
    }
    public void topicHandleResponse(ClarkEvent clevent, ClarkEvent clresponce) {
    }
}
