package clark.editor.XMLTree;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.tree.TreePath;

/**
 * This class handles all the data validation for Drag-Drop Events. It performs all
 * the necessary checks and updates the XMLTree accordingly.
 */
public class DDManager implements MouseMotionListener, MouseListener {
    /**
     * Cursor saved in mousePressed and put back when the drop ends or the drag is cancelled;
     * restored only if it is not null.
     */
    private Cursor oldCursor;
    private XMLTree parent;
    /**
     * Top-level nodes picked up in mousePressed; null whenever no drag is armed. Both release
     * paths and cancelDrag reset it to null.
     */
    private Node[] source = null;
    // hasDragEvent is flagged by mouseDragged event. Since mouseReleased is also
    // fired during simple mouse clicks, this variable is needed.
    private boolean hasDragEvent = false;


    public DDManager(XMLTree parent) {
        this.parent = parent;
    }

    public void mouseDragged(MouseEvent e) {
        // Drags only run with button 3 held; any other drag leaves the state alone.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
            return;
        }
        if (source != null) {
            // Releasing both CTRL and SHIFT in the middle of a drag cancels it, so the modifier
            // has to be held all the way to the drop.
            if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0 && (e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                cancelDrag();
                return;
            }
            parent.cellRenderer.setBackgroundSelectionColor(Color.black);
            TreePath path = parent.getPathForLocation(e.getX(), e.getY());
            if (path != null) {
                // Stops the selection listener from reacting while the highlight follows the
                // pointer; mouseReleased sets it back to false.
                parent.selectionListener.stopSelectionInAreas = true;
                // Highlight a target node ONLY if it's compatible with dragged ones
                if (isTargetCompatible((Node) path.getLastPathComponent(), source)) {
                    parent.setSelectionPath(path);
                }
            }
            // Setting this is the only way mouseReleased tells a real drop from a plain click,
            // since both fire a release.
            hasDragEvent = true;
            parent.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
        }
    }

    // empty implementation
    public void mouseMoved(MouseEvent e) {
        //nothing
    }

    public void mouseClicked(MouseEvent e) {
        Node n;
        TreePath p = parent.getSelectionModel().getSelectionPath();
        if (p == null)
            return;
        n = (Node) p.getLastPathComponent();

        // Only TEXT and COMMENT nodes can be edited in place; element nodes never enter editing
        // mode.
        if (e.getClickCount() > 1 && (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.COMMENT_NODE)) {
            // If this is a CONTENT node, enter editing mode
            parent.startEditingAtPath(p);
        }
        ClarkEditor.clarkFrame.z_xmlMessage.selectError(n, parent.cellRenderer.errors);
    }

    // Empty implementations
    public void mouseEntered(MouseEvent e) {
        //nothing
    }

    public void mouseExited(MouseEvent e) {
        //nothing
    }

    /**
     * mousePressed stores the Drag-Drop sources into local source and checks for
     * permissions to activate DragDrop action on them.
     */
    public synchronized void mousePressed(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
            return;
        }
        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0 && (e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
            return;
        }
        oldCursor = parent.getCursor();
        TreePath p[] = parent.getSelectionModel().getSelectionPaths();
        if (p != null && p.length > 0) {
            // Remove nodes which are not top-level
            LinkedList nodes = parent.retainParents(p);

            // Move not possible with the Document Node
            if (nodes.size() == 1 && ((Node) nodes.getFirst()).getParentNode().getNodeType() == Node.DOCUMENT_NODE
                && (e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                return;
            }
            // Copy nodes into source
            source = new Node[nodes.size()];
            int i = 0;
            for (ListIterator it = nodes.listIterator(); it.hasNext(); i++) {
                source[i] = (Node) it.next();
            }
        }
        // Red marks an armed drag; mouseDragged turns it black while the pointer moves over
        // targets.
        parent.cellRenderer.setBackgroundSelectionColor(Color.red);
        hasDragEvent = false;
    }

    /**
     * mouseReleased calls all the rules checks for the dropped nodes and upates
     * the Z_XMLTree model with the new structure. By default the operation is
     * "Move" (= copy + delete) or "Copy" if SHIFT pressed while releasing mouse.
     */
    public synchronized void mouseReleased(MouseEvent e) {
        parent.selectionListener.stopSelectionInAreas = false;
        // No drag took place or nothing was armed, so the release is handled as a click and may
        // open the popup menu.
        if (!hasDragEvent || source == null) {
            parent.checkPopup(e);
            hasDragEvent = false;
            source = null;
            return;
        }
        if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0 && (e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
            cancelDrag();
            return;
        }
        // Takes the source and clears the field before any tree changes, so a later event never
        // sees a half-finished drop.
        Node src[] = source;
        source = null;
        hasDragEvent = false;
        parent.cellRenderer.setBackgroundSelectionColor(Color.red);

        TreePath destPath = parent.getPathForLocation(e.getX(), e.getY());
        if (destPath == null) {
            cancelDrag();
            return;
        }
        Node dest = (Node) destPath.getLastPathComponent();
        // Checked again at drop time, because the tree or the pointer target may have changed
        // since the highlight was drawn.
        if (!isTargetCompatible(dest, src)) {
            cancelDrag();
            return;
        }
        // Compatibility assured ! Copy Nodes Into Target
        XMLTreeModelZ tree_model = (XMLTreeModelZ) parent.getModel();

        // Copy nodes into target, performing Validation Checks as well
        Errors errs = Validator.getCurrentErrors();
        Long file = ClarkEditor.MEMORY.getCurrent();
        String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(file);
        String doctype = ClarkEditor.MEMORY.getDocumentDoctype(file);
        UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(file);
        // Each copy goes in at index 0, so running backwards keeps the sources in their original
        // order under dest. For example, sources A,B become dest's first children A,B.
        for (int i = src.length - 1; i >= 0; i--) {
            Node copy = src[i].cloneNode(true);
            tree_model.insertNode(copy, dest, 0);
            if (undo != null) {
                // 0: insertion event
                undo.putEvent(UndoManager.INSERT, copy);
            }
            // Validation Checks
            if (copy.getNodeType() == Node.ELEMENT_NODE) {
                Validator.checkElement((Element) copy, dtdName, doctype, errs);
            }
        }

        // Inserting can put text nodes next to each other, so they are normalised before dest is
        // validated.
        tree_model.correctTextSiblings(dest);
        // Self Integrity updating
        Validator.checkSingleElement((Element) dest, dtdName, doctype, errs);

        // If "move" (Default) then delete original nodes
        if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
            // Deletion runs only after every copy is inserted; the undo events for insertions and
            // deletions are closed as one step by undoCompleted.
            for (int i = 0; i < src.length; i++) {
                // An earlier deletion in this loop may have detached this node's parent, so its
                // type is tested before deleting.
                Node par = src[i].getParentNode();
                // Parent could have been deleted before !
                if (par.getNodeType() == Node.ELEMENT_NODE) {
                    // The node Delete event is notified into node itself, so Firstly
                    // put the Undo event, then delete from tree
                    if (undo != null) {
                        // 1: deletion event
                        undo.putEvent(UndoManager.DELETE, src[i]);
                    }
                    tree_model.deleteNode(src[i]);
                    tree_model.correctTextSiblings(par);
                    // Self Integrity Checks
                    Validator.checkSingleElement((Element) par, dtdName, doctype, errs);
                }
            }
        }
        // If UndoManager for this file exists, declare the undo completing
        if (undo != null) {
            undo.undoCompleted();
        }
        Validator.publishNewErrors(errs);

        if (oldCursor != null) {
            parent.setCursor(oldCursor);
        }
        hasDragEvent = false;
        source = null;
    }

    /**
     * This method restores everything to the initial situation before the
     * mousePressed event, and cancels the selection which msut be copied or moved.
     */
    private void cancelDrag() {
        if (oldCursor != null) {
            parent.setCursor(oldCursor);
        }
        TreePath p = parent.getSelectionModel().getSelectionPath();
        // Cutting the selection down to the lead path drops the multi-selection used for the drag.
        parent.getSelectionModel().clearSelection();
        parent.getSelectionModel().setSelectionPath(p);
        source = null;
        hasDragEvent = false;
    }

    /**
     * isDescendant checks if a Node dest is a descendant of some nodes in nodes[]
     */
    private boolean isDescendant(Node dest, Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            if (DOMUtils.isDescendant(dest, nodes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * areAllAlive returns true if all the elements in nodes[] are alive
     *
     * @return A true/false value
     */
    private boolean areAllAlive(Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            if (!DOMUtils.isAlive(nodes[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean contains(Node dest, Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == dest) {
                return true;
            }
        }
        return false;
    }

    /**
     * isTargetCompatible does some compatibility check beetween a target node dest
     * and dragged nodes in src[]. Returns false if:<br>
     * - dest is not an ELEMENT_NODE <br>
     * - dest belongs to src <br>
     * - dest is a descendant of some src node <br>
     * - some nodes in src have been already deleted <br>
     *
     * @return True or false depending if nodes in src are compatible with target
     *      dest
     */
    private boolean isTargetCompatible(Node dest, Node[] nodes) {
        // Dropped nodes are always inserted as children, so only elements can receive them; a drop
        // on the node itself or inside its own subtree is refused, as is one made after any source
        // was deleted.
        if (dest.getNodeType() != Node.ELEMENT_NODE) {
            return false;
        }
        if (contains(dest, nodes)) {
            return false;
        }
        if (isDescendant(dest, nodes)) {
            return false;
        }
        if (!areAllAlive(nodes)) {
            return false;
        }
        String name = dest.getNodeName();
        // Decide whether dest is effectively an EMPTY element
        DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
        // An element declared EMPTY in the DTD cannot take children. If the lookup throws, for
        // example on an undeclared name, the drop is allowed.
        try {
            if (!dtd.isEmpty(name)) {
                // Not an empty tag so it's ok
                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            return true;
        }
    }
}
