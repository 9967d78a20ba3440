package clark.newDOM;

import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.w3c.dom.Text;

public class ClarkElement extends ClarkNode implements Element {

    short tagNameIndex;
    private NamedNodeMap attributes;

    ClarkElement(String tagName, ClarkDocument doc) {
        this.ownerDocument = doc;
        tagNameIndex = ownerDocument.addTagName(tagName);
    }

    /**
     * Reuses a tag index that already exists in doc's pool, so it is valid only with that same
     * document.
     */
    ClarkElement(short index, ClarkDocument doc) {
        this.ownerDocument = doc;
        tagNameIndex = index;
    }

    public NamedNodeMap getAttributes() {
        // With no attributes this returns a fresh empty map each time; adding to it does not reach
        // the element.
        return (attributes != null) ? attributes : new ClarkNamedNodeMap();
    }

    public Node cloneNode(boolean deep) {

        ClarkElement clone = new ClarkElement(this.tagNameIndex, this.ownerDocument);

        if (this.attributes != null) {
            for (int i = 0; i < this.attributes.getLength(); i++) {
                Attr attr = (Attr) this.attributes.item(i);
                // Values are copied through setAttribute, so the clone gets new ClarkAttr objects
                // owned by the clone.
                clone.setAttribute(attr.getNodeName(), attr.getNodeValue());
            }
        }

        // Return now if it is a shallow copy
        if (deep == false) {
            return clone;
        }

        // Otherwise append all children of the Node
        Node defchild = this.getFirstChild();
        Node docchild = null;
        while (defchild != null) {
            docchild = defchild.cloneNode(true);
            clone.appendChild(docchild);
            defchild = defchild.getNextSibling();
        }

        return clone;
    }

    /**
    * The node type.
    */
    public short getNodeType() {
        return Node.ELEMENT_NODE;
    }

    /**
    * The name of this node.
    */
    public String getNodeName() {
        return ownerDocument.getTagNameByIndex(tagNameIndex);
    }

    /**
    * The tag name of this Element.
    */
    public String getTagName() {
        return ownerDocument.getTagNameByIndex(tagNameIndex);
    }

    /**
    * Looks up the attribute map and return the attribute that matches the
    * name.
    */
    public String getAttribute(String name) {
        if (this.attributes == null) {
            return "";
        }
        Node n = this.attributes.getNamedItem(name);
        if (n != null) {
            return ((Attr) n).getValue();
        }
        return "";
    }

    /**
    * Sets the value of the specified attribute, if the attribute is not present
    * one is created.
    */
    public void setAttribute(String name, String value) {
        if (this.attributes == null) {
            this.attributes = new ClarkNamedNodeMap();
        }
        // A new attribute replaces any existing one with the same name through setNamedItem.
        ClarkAttr newAttr = new ClarkAttr(name, value, this, ownerDocument);
        this.attributes.setNamedItem(newAttr);
    }

    /**
    * Removes the specified Attribute, if no such an attribute exists its
    * silently ignored.
    */
    public void removeAttribute(String name) {
        if (this.attributes == null) {
            return;
        }
        this.attributes.removeNamedItem(name);
        // An empty map is dropped back to null, so getAttribute and removeAttribute take their
        // null fast paths.
        if (this.attributes.getLength() == 0) {
            this.attributes = null;
        }
    }

    /**
    * Get the Attribute i.e the attribute's equivalent node given the attribute
    * name.
    */
    public Attr getAttributeNode(String name) {
        if (this.attributes == null) {
            return null;
        }
        return (Attr)
                this.attributes.getNamedItem(name);
    }

    /**
    * Sets given an Attribute as a node.
    */
    public Attr setAttributeNode(Attr newAttr) {
        if (this.attributes == null) {
            this.attributes = new ClarkNamedNodeMap();
        }
        // An attribute owned by another element is first detached from it, so it belongs to only
        // one element.
        if (newAttr.getParentNode() != null &&
                newAttr.getParentNode().getNodeType() == Node.ELEMENT_NODE) {
            ((ClarkElement) ((ClarkAttr) newAttr).parentNode).removeAttributeNode(newAttr);
        }
        ((ClarkAttr) newAttr).parentNode = this;
        return (Attr) this.attributes.setNamedItem(newAttr);
    }

    /**
    * Removes the given attribute from attribute collection which is
    * obtained through getAttributes().
    */
    public Attr removeAttributeNode(Attr oldAttr) {
        if (this.attributes == null) {
            throw new ClarkDOMException(8, "Attribute not found in this node");
        }
        Attr att = (Attr)
                this.attributes.removeNamedItem(oldAttr.getNodeName());
        if (att == null) {
            throw new ClarkDOMException(8, "Attribute not found in this node");
        }
        if (this.attributes.getLength() == 0) {
            this.attributes = null;
        }
        return att;
    }

    /**
    * Gets the elements with the given name.
    */
    public NodeList getElementsByTagName(String name) {
        ClarkNodeList nlist = new ClarkNodeList();
        scanSubTree(this, name, nlist);
        return nlist;
    }

    private void scanSubTree(Node start, String name, ClarkNodeList nlist) {
        // Non-element nodes end the descent; the start element itself is never included, only its
        // descendants.
        if (start.getNodeType() == Node.ELEMENT_NODE) {

            // tag names are matched case-sensitively
            if (start != this && start.getNodeName().equals(name)) {
                nlist.add(start);
            }

            NodeList list = start.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                scanSubTree(list.item(i), name, nlist);
            }
        }
    }

    /**
    * Merges adjacent text nodes, recursing into child elements.
    */
    public void normalize() {
        // After a merge the cursor stays put, so a run of three text nodes collapses into one.
        Node aktu = this.firstChild;
        while (aktu != null) {
            if ((aktu.getNodeType() == Node.TEXT_NODE) &&
                    (aktu.getNextSibling() != null) &&
                    (aktu.getNextSibling().getNodeType() == Node.TEXT_NODE)) {
                Text aktuText = (Text) aktu;
                Text akt2 = (Text) aktu.getNextSibling();
                aktuText.appendData(akt2.getData());
                this.removeChild(akt2);
            } else if (aktu.getNodeType() == Node.ELEMENT_NODE) {
                ((Element) aktu).normalize();
                aktu = aktu.getNextSibling();
            } else {
                aktu = aktu.getNextSibling();
            }
        }
    }
}
