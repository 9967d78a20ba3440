package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentType;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

/**
 * A standalone node with no parent, children or owner document; its tree operations return null
 * without throwing.
 */
public class ClarkDocumentType implements DocumentType {

    private String dtdName;

    public ClarkDocumentType(String dtdName) {
        this.dtdName = dtdName;
    }

    public String getName() {
        return dtdName;
    }

    public NamedNodeMap getEntities() {
        return null;
    }

    public NamedNodeMap getNotations() {
        return null;
    }

    /**
    * The node type.
    */
    public short getNodeType() {
        return 10;
    }

    /**
    * The name of this node.
    */
    public String getNodeName() {
        return "#document-type";
    }

    /**
    * A value specific to this type of node.
    */
    public String getNodeValue() {
        return null;
    }

    /**
    * Does nothing.
    */
    public void setNodeValue(String value) {
    }

    /**
    * The parent Node of this Node.
    */
    public Node getParentNode() {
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
    * Previous Sibling of the Node.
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
    * The attributes of this Node as a NamedNodeMap.
    */
    public NamedNodeMap getAttributes() {
        return null;
    }

    /**
    * The owner document of this Node.
    */
    public Document getOwnerDocument() {
        // Has no owner even when attached with setDoctype, since it keeps only its name.
        return null;
    }

    /**
    * Does nothing; returns null.
    */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        // Unlike other leaves, this ignores structural changes instead of throwing.
        return null;
    }

    /**
    * Does nothing; returns null.
    */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        return null;
    }

    /**
    * Does nothing; returns null.
    */
    public Node removeChild(Node oldChild) throws DOMException {
        return null;
    }

    /**
    * Does nothing; returns null.
    */
    public Node appendChild(Node newChild) throws DOMException {
        return null;
    }

    /**
    * Returns true if the Node has child Nodes.
    */
    public boolean hasChildNodes() {
        return false;
    }

    public Node cloneNode(boolean deep) {
        // The copy carries only the name; deep makes no difference.
        return new ClarkDocumentType(dtdName);
    }
}
