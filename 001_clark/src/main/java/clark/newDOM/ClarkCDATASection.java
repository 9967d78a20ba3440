/*
 * A CDATA section node holds its text in the inherited data field. Cloning copies only the text
 * and the owner document, with no parent or sibling links. splitText divides the text and links
 * the tail into the tree directly after this node.
 */
package clark.newDOM;

import clark.w3c.dom.CDATASection;
import clark.w3c.dom.DOMException;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

public class ClarkCDATASection extends ClarkCharacterData implements CDATASection {

    ClarkCDATASection(String data) {
        super(data);
    }

    public String getNodeName() {
        return "#cdata-section";
    }

    public short getNodeType() {
        return Node.CDATA_SECTION_NODE;
    }

    public Node cloneNode(boolean deep) {
        ClarkCDATASection clone = new ClarkCDATASection(this.data);
        clone.ownerDocument = this.ownerDocument;
        return clone;
    }

    /**
    * Breaks this node into two nodes at the specified offset, keeping both
    * in the tree as siblings.
    */
    public Text splitText(int offset) throws DOMException {
        // substring throws before anything has changed if offset is negative or past the end, so a
        // bad offset leaves the tree untouched.
        ClarkCDATASection newChild = new ClarkCDATASection(data.substring(offset));
        newChild.ownerDocument = this.ownerDocument;

        this.data = this.data.substring(0, offset);

        // Pointers
        newChild.parentNode = this.parentNode;

        // When this was the last child, the parent's lastChild must move to the new tail. For
        // example, splitting "abcdef" at 2 keeps "ab" here and places "cdef" right after it.
        if (this.nextSibling != null) {
            nextSibling.previousSibling = newChild;
        } else if (this.parentNode != null) {
            this.parentNode.lastChild = newChild;
        }

        newChild.previousSibling = this;
        newChild.nextSibling = this.nextSibling;
        this.nextSibling = newChild;
        return newChild;
    }

}
