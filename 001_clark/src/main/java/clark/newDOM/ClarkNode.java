package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

/**
* ClarkNode is the base class of the nodes that hold children (document, element, document
* fragment, entity and entity reference). The children form a doubly linked list through
* previousSibling and nextSibling, with firstChild and lastChild kept here.
* Insertion never changes the owner document of a node: names and values are indices into the
* pools of the document that created the node.
*/
public abstract class ClarkNode extends ClarkAbstractNode {

    /**
    * The first child of this Node.
    */
    ClarkAbstractNode firstChild = null;

    /**
    * The last child of this Node.
    */
    ClarkAbstractNode lastChild = null;

    /**
    * A snapshot of the children, empty when there are none; later changes to the tree do not
    * change the returned list.
    */
    public NodeList getChildNodes() {
        ClarkNodeList list = new ClarkNodeList();
        for (ClarkAbstractNode node = firstChild; node != null; node = node.nextSibling) {
            list.add(node);
        }
        return list;
    }

    public Node getFirstChild() {
        return firstChild;
    }

    public Node getLastChild() {
        return lastChild;
    }

    public boolean hasChildNodes() {
        return firstChild != null;
    }

    /**
    * Inserts newChild before refChild, or at the end when refChild is null. A node that has a
    * parent is removed from it first; the children of a document fragment are moved in order.
    */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        ClarkAbstractNode ref = null;
        if (refChild != null) {
            // refChild is checked first, so a reference that is not a child fails with code 8
            // before anything moves.
            ref = checkChild(refChild);
        }
        // Inserting a node before itself leaves it in place. Otherwise it would be unlinked and
        // then linked next to itself.
        if (newChild == refChild) {
            return newChild;
        }
        if (newChild instanceof ClarkDocumentFragment) {
            ClarkDocumentFragment fragment = (ClarkDocumentFragment) newChild;
            // Each call takes the fragment's first child out of the fragment, so the loop ends
            // when the fragment is empty. The fragment is returned empty.
            while (fragment.firstChild != null) {
                insertBefore(fragment.firstChild, refChild);
            }
            return newChild;
        }
        // Code 3 is the DOM hierarchy request error. A document can never be a child.
        if (!(newChild instanceof ClarkAbstractNode) || newChild instanceof ClarkDocument) {
            throw new ClarkDOMException(3, "node cannot be inserted here");
        }
        // Inserting a node into itself or one of its descendants would make a cycle.
        for (ClarkNode node = this; node != null; node = node.parentNode) {
            if (node == newChild) {
                throw new ClarkDOMException(3, "node is an ancestor of the parent");
            }
        }

        ClarkAbstractNode child = (ClarkAbstractNode) newChild;
        if (child.parentNode != null) {
            // Removed before linking. If newChild is already a child here, ref's links are read
            // after the removal and so are current.
            child.parentNode.removeChild(child);
        }

        child.parentNode = this;
        child.nextSibling = ref;
        if (ref == null) {
            child.previousSibling = lastChild;
            if (lastChild != null) {
                lastChild.nextSibling = child;
            } else {
                firstChild = child;
            }
            lastChild = child;
        } else {
            child.previousSibling = ref.previousSibling;
            if (ref.previousSibling != null) {
                ref.previousSibling.nextSibling = child;
            } else {
                firstChild = child;
            }
            ref.previousSibling = child;
        }
        return newChild;
    }

    public Node appendChild(Node newChild) throws DOMException {
        return insertBefore(newChild, null);
    }

    /**
    * Removes oldChild from the children and returns it.
    */
    public Node removeChild(Node oldChild) throws DOMException {
        ClarkAbstractNode child = checkChild(oldChild);

        if (child.previousSibling != null) {
            child.previousSibling.nextSibling = child.nextSibling;
        } else {
            firstChild = child.nextSibling;
        }
        if (child.nextSibling != null) {
            child.nextSibling.previousSibling = child.previousSibling;
        } else {
            lastChild = child.previousSibling;
        }
        // Links are cleared so the node can be inserted elsewhere without stale siblings.
        child.parentNode = null;
        child.previousSibling = null;
        child.nextSibling = null;
        return oldChild;
    }

    /**
    * Puts newChild in the place of oldChild and returns oldChild.
    */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        checkChild(oldChild);
        if (newChild != oldChild) {
            // Inserted before oldChild while it is still linked as the reference, then oldChild is
            // taken out. A fragment's children all end up where oldChild was.
            insertBefore(newChild, oldChild);
            removeChild(oldChild);
        }
        return oldChild;
    }

    /**
    * Returns the node as a child of this node, or throws code 8 when it is not one.
    */
    private ClarkAbstractNode checkChild(Node node) throws DOMException {
        if (!(node instanceof ClarkAbstractNode) || ((ClarkAbstractNode) node).parentNode != this) {
            // Code 8 is the DOM not-found error.
            throw new ClarkDOMException(8, "node is not a child of this node");
        }
        return (ClarkAbstractNode) node;
    }
}
