/*
 * A document fragment is a node that can hold children and refuses attributes as children. Cloning
 * always keeps the same owner document. A deep clone also copies each child in order.
 */
package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Node;

public class ClarkDocumentFragment extends ClarkNode implements DocumentFragment {

    public short getNodeType() {
        return Node.DOCUMENT_FRAGMENT_NODE;
    }

    public String getNodeName() {
        return "#document-fragment";
    }

    /**
     * A shallow clone has no children. A deep clone walks this fragment's children from first to
     * last, cloning each with deep set to true and appending it, so the copy keeps the same order.
     */
    public Node cloneNode(boolean deep) {
        ClarkDocumentFragment clone = new ClarkDocumentFragment();
        clone.ownerDocument = this.ownerDocument;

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
     * Attributes are refused with code 3 before the inherited append logic runs; every other node
     * type is passed on unchanged.
     */
    public Node appendChild(Node newChild) throws DOMException {
        if (newChild instanceof ClarkAttr) {
            throw new ClarkDOMException(3, " cannot append attribute in DocumentFragment ");
        }
        return super.appendChild(newChild);
    }

    /**
    * Override insertBefore to raise DOMException if the node being added is
    * an Attribute.
    */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        if (newChild instanceof ClarkAttr) {
            throw new ClarkDOMException(3, " cannot insert attribute is DocumentFragment ");
        }
        return super.insertBefore(newChild, refChild);
    }
}
