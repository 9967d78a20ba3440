/*
 * Records document edits as entries in one stack, grouped by an integer id, and undoes a whole
 * group at a time. The put methods capture each edited node's position as a path of child indexes
 * below the document element, plus whatever data the operation needs to reverse. undoCompleted
 * closes the current group and picks the id for the next group, keeping at most a few groups. Most
 * reversals are published as events on the editor's event manager, while a few call the XML tree
 * model directly. After a group is undone the document is revalidated.
 */
package clark.editor;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.validator.Errors;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class UndoManager implements TopicPublisher {

    /**
     * Operation codes stored in each entry; processSingleUndo picks the reversal by this value.
     */
    public static final int INSERT    = 0;
    public static final int DELETE    = 1;
    public static final int REPLACE   = 2;
    public static final int REPLACE_SINGLE = 7;

    public static final int DELETE_SINGLE = 3;
    public static final int INSERT_SINGLE = 4;
    public static final int SPLIT_TEXT    = 5;
    public static final int MERGE_TEXT    = 6;
    public static final int TEXT_TRIMMED  = 8;
    public static final int CHILD_MOVED   = 9;
    public static final int INSERT_ATTR   = 10;
    public static final int DELETE_ATTR   = 11;

    /**
     * Once more ids than this are in use, undoCompleted drops the oldest group and reuses its id.
     */
    public static final int MAX_UNDO_EVENTS = 3;

    /**
     * Entries in recording order; the last element is the first one undone.
     */
    Vector stack;
    /**
     * Group ids in use, including the open group's; starts with only 0.
     */
    HashSet ids;
    Long docID;
    /**
     * Id of the group new entries join; undo changes it to the id of the group it removes.
     */
    int ID = 0;

    private boolean needsReload = false;

    class UndoEntry {
	
	private int   id;
	public  int   operation;
	/**
	 * Its meaning depends on the operation: the split offset for MERGE_TEXT, the child count for
	 * DELETE_SINGLE, the target position for CHILD_MOVED and the split point for SPLIT_TEXT.
	 */
	private int   num = -1;
	private Node  node;
	/**
	 * Child indexes from the document element down to the node, as built by getNodePath.
	 */
	private int[] path;
	private String data = null; //used for TEXT_TRIMMED
	
	UndoEntry(int   id, int operation, Node node, int[] path, int num) {
	    this.id = id;
	    this.operation = operation;
	    this.node      = node;
	    this.path      = path;
	    this.num       = num;
	}
    }

    public UndoManager(Long docID) {
	stack = new Vector();
	ids   = new HashSet();
	ids.add(new Integer(0));
	this.docID = docID;
    }

    public void putEvent(int operation, Node node) {

	int[]  path   = getNodePath(node);
	int    num    = -1;
	Node   nodeX  = null;

	switch (operation) {

	case MERGE_TEXT: 
	    num    = ((CharacterData)node).getData().length();
	    break;

	case REPLACE:
	    // A deep copy, so the saved state is not changed by later edits to the live node.
	    nodeX  = node.cloneNode(true); // replace ...
	    break;
	
	case DELETE:
	case REPLACE_SINGLE:
	    nodeX  = node;
	    break;

	case INSERT_ATTR:
	case DELETE_ATTR:

	    nodeX  = node;
	    break;

	case DELETE_SINGLE:
	    num    = getChildCount(node);
	    nodeX  = node;
	    // An element with no children gains nothing from re-wrapping, so it is recorded as a plain
	    // DELETE and undone by re-inserting the node.
	    if (num == 0) operation = UndoManager.DELETE;
	    break;
	}

	stack.add(new UndoEntry(ID, operation, nodeX, path, num));
    }

    public void putEventSplit(Text t, int num) {
	int[] path = getNodePath(t);
	stack.add(new UndoEntry(ID, SPLIT_TEXT, null, path, num));
    }

    public void putTrimEvent(Node node) {
	int[] path = getNodePath(node);
	UndoEntry ue = new UndoEntry(ID, TEXT_TRIMMED, null, path, -1);
	// The node's current text is kept so the undo can set it back.
	ue.data = node.toString();
	stack.add(ue);
    }

    public void putSortEvent(Node node, int position) {
	// Position 0 is not recorded, so moves to index 0 cannot be undone.
	if (position == 0) return;	
	stack.add(new UndoEntry(ID, CHILD_MOVED, node, null, position));
    }

    /**
     * Closes the open group if it has entries. With more than three ids in use, the oldest entry's
     * id becomes the new group id and every entry with that id is dropped; otherwise the smallest
     * id not in use is taken.
     */
    public void undoCompleted() {
	
	if (getLastEventsCount() == 0) return;

	//filter Stack
	if (ids.size() > MAX_UNDO_EVENTS) {	
	    ID = ((UndoEntry)stack.get(0)).id;
	    filterStack(ID);
	} else {
	    // Example: ids {0} ends the loop with i = 1, so ID becomes 1; ids {0, 1, 3} breaks at i =
	    // 2.
	    int i = -1;
	    for (i = 0; i < ids.size(); i++)
		if (!ids.contains(new Integer(i))) break;
	    
	    ID = i;
	    ids.add(new Integer(ID));
	}
    }

    public void clearUndo() { 
	
	stack = new Vector();
	ids   = new HashSet();
	ids.add(new Integer(0));
	ID = 0;
	ClarkEditor.runGC();
    }

    public int getLastEventsCount() {

	int count = 0;
	for (int i = 0; i < stack.size(); i++)
	    if (((UndoEntry)stack.get(i)).id == ID) ++count;
	
	return count;
    }

    /**
     * Undoes every entry of the newest group, latest first; returns false only when the stack is
     * empty.
     */
    public boolean undo(DTD dtd, Errors errors) {
	
	if (stack.size() == 0) return false;
	
	UndoEntry ue = (UndoEntry)stack.remove(stack.size() - 1);
	// The open group's id is released and the undone group's id becomes the open one, so new edits
	// reuse it.
	ids.remove(new Integer(ID));
	ID = ue.id;
	
	do {
	    
	    processSingleUndo(ue, dtd, errors);
	    
	    if (stack.size() == 0) break;
	    ue = (UndoEntry)stack.remove(stack.size() - 1);
	    
	    // The first entry from an older group is pushed back, and the loop condition then stops.
	    if (ID != ue.id) stack.add(ue);
	    
	} while (ID == ue.id);


	// Set by CHILD_MOVED, so all text areas of this document are refreshed at most once per undo.
	if (needsReload) {
	    ClarkEditor.clarkFrame.refreshAllTextAreas(docID);
	    needsReload = false;
	}

	ClarkEditor.validateCurrent(false, false);

	return true;
    }
  
    /**
     * True when the next entry to be undone in the same group is a text split, whose undo merges
     * the two texts.
     */
    private boolean isFollowedByTextMerge() {
	
	if (stack.size() == 0) return false;
	UndoEntry ue = (UndoEntry)stack.lastElement();
	return (ID == ue.id && ue.operation == SPLIT_TEXT);	
    } 


    /**
     * The boolean result says whether a reversal was issued; undo does not check it.
     */
    private boolean processSingleUndo(UndoEntry ue, DTD dtd, Errors errors) {

	switch(ue.operation) {
	    
	case INSERT_ATTR: {
	
	    Attr attr = (Attr)ue.node;
	    // Attribute entries are recorded against the element, so the path itself leads to it and
	    // getLastParent drops the last index.
	    Node node = getLastParent(ue.path);

	    Hashtable data = new Hashtable();
	    data.put("NODE", node);
	    data.put("ATTRIBUTE", attr.getName());

	    //publish REMOVE_ATTRIBUTE
	    ClarkEvent e = new ClarkEvent(2013, 0, 
					  true, this, data);

	    ClarkEditor.EVENT_MANAGER.topicPublish(e);

	    data = new Hashtable();
	    data.put("ELEMENT", node);
	    
	    //Forge FORWARD_VALIDATE event
	    e = new ClarkEvent(2000, 
			       0, true, this, data);
	    
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);    
	    return true;
	}

	case DELETE_ATTR: {

	    Attr attr = (Attr)ue.node;
	    Node node = getLastParent(ue.path);

	    Hashtable data = new Hashtable();
	    data.put("NODE", node);
	    data.put("ATTRIBUTE", attr.getName());
	    data.put("VALUE", attr.getValue());

	    //publish INSERT_ATTRIBUTE
	    ClarkEvent e = new ClarkEvent(2012, 0, 
					  true, this, data);

	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    
	    data = new Hashtable();
	    data.put("ELEMENT", node);
	    
	    //Forge FORWARD_VALIDATE event
	    e = new ClarkEvent(2000, 
			       0, true, this, data);
	    
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);    
	    return true;
	}

	case TEXT_TRIMMED: {	
	
	    Node node = getLastElement(ue.path);	
	    
	    // Nothing is restored if the node found at the path is no longer text.
	    if (node.getNodeType() != Node.TEXT_NODE) return false;
	    
	    Hashtable data  = new Hashtable();
	    data.put("NODE", node);
	    data.put("TEXT", ue.data);
	    
	    //publish SET_TEXT event
	    ClarkEvent e = new ClarkEvent(2002, 0, 
					  true, this, data);
	    
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    return true;
	}
	
	case REPLACE_SINGLE: {

	    Element nodeX = (Element)ue.node;
	    Element node =  (Element)getLastElement(ue.path);
	    
	    ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel())
		.replaceSingleNode(node, nodeX, dtd, errors);

	    return true;
	}

	case SPLIT_TEXT: {
	    
	    Node t1 = getLastElement(ue.path);
	    // The split left two adjacent text nodes; their combined text goes into the first, and the
	    // second is removed.
	    Node t2 = (t1 == null) ? null : t1.getNextSibling(); 

	    if (t1 == null || t2 == null) return false;
	    if (t1.getNodeType() != Node.TEXT_NODE ||
		t2.getNodeType() != Node.TEXT_NODE) return false;

	    Hashtable data = new Hashtable();
	    data.put("NODE", t1);
	    data.put("TEXT", t1.toString() + t2.toString());

	    //publish SET_TEXT
	    ClarkEvent e = new ClarkEvent(2002, 0, 
					  true, this, data);
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);

	    data = new Hashtable();
	    data.put("ELEMENT", t2);
	    
	    //Forge REMOVE_TEXTNODE event
	    e = new ClarkEvent(2001, 
			       0, true, this, data);
	    
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);

	    // The same table, still holding the removed node under "ELEMENT", now also names the
	    // surviving node.
	    data.put("NODE", t1);

	    //Forge MERGE_TEXTNODE event
	    e = new ClarkEvent(2007,
			       0, true, this, data);
	    
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    return true;
	}

	case MERGE_TEXT: {
	    
	    Node t1 = getLastElement(ue.path); 
	    
	    Node t2 = ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel())
		.splitTextNode((Text)t1, ue.num);
	    
	    // the merge joined the two texts with a space, which goes again with the split
	    if (t2 != t1) {
		Hashtable data = new Hashtable();
		data.put("NODE", t2);
		// Example: "ab" (length 2 recorded) merged into "ab cd" and split at 2 leaves " cd", which
		// becomes "cd".
		data.put("TEXT", t2.toString().substring(1));

		//publish SET_TEXT
		ClarkEditor.EVENT_MANAGER.topicPublish(new ClarkEvent(2002, 0, true, this, data));
	    }
	    return true;
	}
	

	case DELETE: {

	    Node parent = getLastParent(ue.path);
	    Hashtable data = new Hashtable();

	    data.put("NODE", ue.node);
	    data.put("PARENT", parent);
	    // The last path index is the node's old position under its parent.
	    data.put("POSITION", new Long(ue.path[ue.path.length - 1]));

	    //publish re-insertion of the deleted node
	    ClarkEvent e = new ClarkEvent(2023, 0, 
					  true, this, data);

	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    return true;
	}

	case CHILD_MOVED:
	    
	    ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel())
	    .moveChild(ue.node, ue.num);
	    
	    // Moving a child is done straight on the tree model, so the text views are refreshed later
	    // in undo.
	    needsReload = true;
	    
	    return true;


	case INSERT: {
	    
	    Node  child  = getLastElement(ue.path);
	    Hashtable data = new Hashtable();
	    
	    data.put("NODE",       child);
	    
	    //publish removal of the inserted node
	    ClarkEvent e = new ClarkEvent(2024, 0, 
					  true, this, data);

	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    return true;
	}

	case REPLACE: {
	    
	    Hashtable data = new Hashtable();
	    Node parent = getLastParent(ue.path);

	    if (parent == null) return false;

	    data.put("NODE",       ue.node);
	    data.put("PARENT",     parent);

	    // An empty path means the document element was replaced; its parent is the document, and
	    // position 0 is used.
	    if (ue.path.length != 0)
		data.put("POSITION", new Long(ue.path[ue.path.length - 1]));
	    else
		data.put("POSITION", new Long(0L));
	    
	    //publish restoring of the replaced node
	    ClarkEvent e = new ClarkEvent(2025, 0, 
					  true, this, data);

	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    return true;
	}
	
	case DELETE_SINGLE: {
	    
	    Node parent = getLastParent(ue.path);
	    int position = ue.path[ue.path.length - 1];
	    
	    LinkedList children = new LinkedList();
	    
	    Node xx = getChild(parent, position);
	    children.add(xx);
	        
	    // Example: num 3 at position 1 collects the children at indexes 1, 2 and 3, which
	    // changeParent puts back under the saved element.
	    for (int remaining = ue.num - 1; remaining > 0; remaining--) {
		xx = xx.getNextSibling();
		children.add(xx);    
	    }

	    ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel())
		.changeParent((Element)ue.node, children);
	    
	    return true;
	}
	
	case INSERT_SINGLE: {
	
	    Node childSplitLeft = getLastElement(ue.path);
	    Hashtable data = new Hashtable();
	    data.put("NODE", childSplitLeft);

	    // Tells the handler not to merge the text around the removed element, since the following
	    // SPLIT_TEXT undo does that merge.
	    if (isFollowedByTextMerge()) 			
		data.put("HOLD_MERGE", new Boolean(true));

	    //publish REMOVE_ELEMENT event
	    ClarkEvent e = new ClarkEvent(2010, 0, 
					  true, this, data);
	    
	    ClarkEditor.EVENT_MANAGER.topicPublish(e);
	    
	    return true;
	}

	}

	return false;
    }
	

    //this highly inefficient method needs to be redone
    int[] getNodePath (Node node) {
	
	int whereRoot = 0;
	Node nodeX = node;
	
	// Counts the levels below the document element: the document element gives an empty path, and
	// its third child gives one index, 2.
	while (nodeX.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
	    whereRoot++;
	    nodeX = nodeX.getParentNode();
	}
	
	int path[] = new int[whereRoot];
	
	// Fills indexes from the deepest level upward by counting each ancestor's previous siblings.
	for (int i = path.length - 1; i >= 0; i--) {
	    path[i] = getIndexOfChild(node);
	    node = node.getParentNode();
	}

	return path;
    }

    /**
     * Walks from the document element by child index, so the path only finds the right node if the
     * tree has the shape it had when the entry was recorded.
     */
    private Node getLastElement(int path[]) {

	Node node = ClarkEditor.MEMORY.getDocument(docID).getDocumentElement();
	
	for (int i = 0; i < path.length; i++) 
	    node = node.getChildNodes().item(path[i]);
	
	return node;
    }

    private Node getLastParent(int path[]) {
	
	// An empty path names the document element, whose parent is the document itself.
	if (path.length == 0) 
	    return (Node)ClarkEditor.MEMORY.getDocument(docID);

	Node node = ClarkEditor.MEMORY.getDocument(docID).getDocumentElement();
	
	for (int i = 0; i < path.length - 1; i++) 
	    node = node.getChildNodes().item(path[i]);
	
	return node;
    }


    public void topicHandleResponse(ClarkEvent e, ClarkEvent response) {
    }


    /**
     * Removes the top entry and every other entry sharing its group id.
     */
    public void popLast() {

	if (stack.size() == 0) return;
        UndoEntry ue = (UndoEntry)stack.remove(stack.size() - 1);
	filterStack(ue.id);
    }

    public void popLastEvent() {
	stack.remove(stack.size() - 1);
    }

    /**
     * The index is stepped back after each removal so the entry that shifts into that slot is
     * checked too.
     */
    private void filterStack(int id) {
	
	for (int i = 0; i < stack.size(); i++) {
	    if (((UndoEntry)stack.get(i)).id == id)  {
		stack.remove(i);
		--i;
	    }
	}
    }
    
    public int getChildCount(Node node) {
	return DOMUtils.pickChildren(node).size();
    }
    
    /**
     * The count of previous siblings, which is the node's index in its parent's child list.
     */
    public int getIndexOfChild(Node node) {
        Node child = node;
        int count = 0;
        
        while(child.getPreviousSibling() != null) {
            count++;
            child = child.getPreviousSibling();
        }
        
        return count;
    }

    /**
     * Steps index times along next siblings from the first child.
     */
    public Node getChild(Node parent, int index) {
        Node child = parent.getFirstChild();
        int position = index;
        
        while (position > 0) {
            child = child.getNextSibling();
            position--;
        }
        
        return child;
    }
}
