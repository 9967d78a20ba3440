package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.Document;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.io.Serializable;

/**
* ClarkAbstractNode is the base class (default implementation) of various node
* classes in the implementation.
*/
public abstract class ClarkAbstractNode implements Node, Serializable {

    /**
    * The owner document of this Node.
    */
    ClarkDocument ownerDocument;

    /**
    * The parent Node of this Node.
    */
    ClarkNode parentNode;

    /**
    * The next Node in the tree.
    */
    ClarkAbstractNode nextSibling = null;

    /**
    * The previous Node in the tree.
    */
    ClarkAbstractNode previousSibling = null;

    /**
    * The owner document of this Node.
    */
    public Document getOwnerDocument() {
        return ownerDocument;
    }

    /**
     * Package-private twin of getOwnerDocument that keeps the concrete ClarkDocument type, so
     * callers such as ClarkAttr can reach the name and value pools without a cast.
     */
    ClarkDocument getOwnerDocumentAux() {
        return ownerDocument;
    }

    /**
    * A value specific to the type of node.
    */
    public String getNodeValue() {
        // Node kinds without a value keep null; ClarkCharacterData overrides this to return its
        // text.
        return null;
    }

    /**
    * Sets the value of a node for each subclass.
    */
    public void setNodeValue(String value) {
    }

    /**
    * The parent Node of this Node.
    */
    public Node getParentNode() {
        return parentNode;
    }

    /**
    * NodeList containing all the children of the Node.
    */
    public NodeList getChildNodes() {
        // Leaves have no child list, so callers must check for null rather than expect an empty
        // list.
        return null;
    }

    /**
    * First child of the Node.
    */
    public Node getFirstChild() {
        return null;
    }

    /**
    * Last child of the Node.
    */
    public Node getLastChild() {
        return null;
    }

    /**
    * Previous Sibling of the Node.
    */
    public Node getPreviousSibling() {
        return previousSibling;
    }

    /**
    * The next Sibling of the Node.
    */
    public Node getNextSibling() {
        return nextSibling;
    }

    /**
    * The attributes of this Node as a NamedNodeMap.
    */
    public NamedNodeMap getAttributes() {
        return null;
    }

    /**
    * Inserts the node newChild before the existing child node refChild.
    */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        // Leaf nodes take no children; every structural change fails here with code 3, and
        // ClarkNode subclasses override these to allow children.
        throw new ClarkDOMException(3, "");
    }

    /**
    * Replaces the child oldChild with newChild, if oldChild is not a child of
    * current Node a DOMException is thrown.
    */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw new ClarkDOMException(3, "");
    }

    /**
    * Removes the child oldChild from current Node, if oldChild is not a child
    * of current Node a DOMException is thrown.
    */
    public Node removeChild(Node oldChild) throws DOMException {
        throw new ClarkDOMException(3, "");
    }

    /**
    * Appends the node newChild to the end of the list of children.
    */
    public Node appendChild(Node newChild) throws DOMException {
        throw new ClarkDOMException(3, "");
    }

    /**
    * Returns true if the Node has child Nodes.
    */
    public boolean hasChildNodes() {
        return false;
    }

}
