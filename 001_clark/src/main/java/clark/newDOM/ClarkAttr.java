package clark.newDOM;

import clark.w3c.dom.Attr;
import clark.w3c.dom.DOMException;
import clark.w3c.dom.Document;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

public class ClarkAttr implements Attr {

    ClarkNode parentNode;
    short nameIndex;
    int valueIndex;

    ClarkAttr(String name, String value, Node owner, ClarkDocument doc) {
        // The name and value are pooled in the document; this attribute stores only their indices,
        // and equal strings share one slot.
        this.nameIndex = doc.addAttrName(name);
        this.valueIndex = doc.addAttrValue(value);
        this.parentNode = (ClarkNode) owner;
    }

    /**
     * Takes indices that already exist in the document pools; nothing here checks that they are in
     * range.
     */
    ClarkAttr(short nameIndex, short valueIndex, Node owner, ClarkDocument doc) {
        this.nameIndex = nameIndex;
        this.valueIndex = valueIndex;
        this.parentNode = (ClarkNode) owner;
    }

    /**
    * Node Type of this node.
    */
    public short getNodeType() {
        return Node.ATTRIBUTE_NODE;
    }

    /**
    * Name of this node.
    */
    public String getNodeName() {
        // Every lookup goes through the parent's owner document, so an attribute needs a non-null
        // parentNode to resolve its name or value.
        return parentNode.getOwnerDocumentAux().getAttrNameByIndex(nameIndex);
    }

    /**
    * Name of the Attribute.
    */
    public String getName() {
        return parentNode.getOwnerDocumentAux().getAttrNameByIndex(nameIndex);
    }

    /**
    * Value of this Node.
    */
    public String getNodeValue() {
        return parentNode.getOwnerDocumentAux().getAttrValueByIndex(valueIndex);
    }

    /**
    * Sets the new value.
    */
    public void setNodeValue(String value) {
        // Setting a value adds it to the shared pool and repoints this attribute; the old pooled
        // string stays, since entries are never removed.
        valueIndex = parentNode.getOwnerDocumentAux().addAttrValue(value);
    }

    /**
    * Value of the Attribute.
    */
    public String getValue() {
        return parentNode.getOwnerDocumentAux().getAttrValueByIndex(valueIndex);
    }

    /**
    * Parent of this Attribute.
    */
    public Node getParentNode() {
        return parentNode;
    }

    /**
    * Document("owner") of this Attribute.
    */
    public Document getOwnerDocument() {
        // Unlike the other getters this uses the public Document view, but it still depends on
        // parentNode.
        return parentNode.getOwnerDocument();
    }

    /**
    * Sets the new value.
    */
    public void setValue(String value) {
        valueIndex = parentNode.getOwnerDocumentAux().addAttrValue(value);
    }

    /**
    * Default false.
    */
    public boolean getSpecified() {
        return false;
    }

    /**
    * Does nothing.
    */
    public void setSpecified(boolean specified) {
    }

    public Node cloneNode(boolean deep) {
        return null;
    }

    /**
    * NodeList containing all the children of the Node.
    */
    public NodeList getChildNodes() {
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
    * Previous sibling of the Node.
    */
    public Node getPreviousSibling() {
        return null;
    }

    /**
    * Next Sibling of the Node.
    */
    public Node getNextSibling() {
        return null;
    }

    /**
    * Gets the attributes map.
    */
    public NamedNodeMap getAttributes() {
        return null;
    }

    /**
    * Inserts the node newChild before the existing child node refChild.
    */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw new ClarkDOMException(3, "");
    }

    /**
    * Replaces the child oldChild with newChild, if oldChild is not a child of
    * current Attr a DOMException is thrown.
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
    * Always false: attributes hold no child nodes here.
    */
    public boolean hasChildNodes() {
        return false;
    }

    /**
    * Returns a string representation of this attribute.
    */
    public String toString() {
        // Returns the pooled value, not the name, so printing an attribute shows only its value.
        return getValue();
    }
}
