/*
 * Acts as the root node and the factory for this package's nodes, and limits which children it
 * accepts. It also owns three string pools: tag names, attribute names and attribute values.
 * Elements hold a tag index from addTagName, and attributes hold name and value indices from
 * addAttrName and addAttrValue; their getters resolve those indices back through the owner
 * document. Pools only grow, and each string is stored once per pool, so an index stays valid for
 * the life of the document.
 */
package clark.newDOM;

import clark.w3c.dom.Attr;
import clark.w3c.dom.CDATASection;
import clark.w3c.dom.Comment;
import clark.w3c.dom.DOMException;
import clark.w3c.dom.DOMImplementation;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.DocumentType;
import clark.w3c.dom.Element;
import clark.w3c.dom.EntityReference;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.w3c.dom.ProcessingInstruction;
import clark.w3c.dom.Text;

/**
* This is the Document class.
*/
public class ClarkDocument extends ClarkNode implements Document {

    /**
    * Document type of this Document.
    */
    private DocumentType doctype;

    /**
     * Each pool is paired with a count of used slots; array slots at or beyond the count are spare
     * capacity, not entries.
     */
    private String[] tagNames = new String[10];
    private int tagCount = 0;
    private String[] attrNames = new String[5];
    private int attrCount = 0;
    private String[] attrValues = new String[5];
    private int attrValueCount = 0;

    /**
    * Default constructor.
    */
    public ClarkDocument() {
        // The document is its own owner, so a node that resolves names through ownerDocument
        // reaches these pools even when that node is the document.
        ownerDocument = this;
    }

    /**
    * The Document Type of this Document.
    */
    public DocumentType getDoctype() {
        return doctype;
    }

    public void setDoctype(String name) {
        doctype = new ClarkDocumentType(name);
    }

    /**
    * No DOMImplementation is provided.
    */
    public DOMImplementation getImplementation() {
        return null;
    }

    /**
    * The document element instance.
    */
    public Element getDocumentElement() {
        // Leading processing instructions are skipped and the first element child is returned;
        // null when there is none.
        if (firstChild != null) {

            ClarkAbstractNode node = firstChild;
            while (node != null) {
                if (node instanceof ClarkElement) {
                    return (Element) node;
                }
                node = node.nextSibling;
            }
        }

        return null;
    }

    /**
    * Name of the node.
    */
    public String getNodeName() {
        return "#document";
    }

    /**
    * Node Type.
    */
    public short getNodeType() {
        return Node.DOCUMENT_NODE;
    }

    /**
     * The clone shares the same doctype object. Only the document element is copied, and only when
     * deep, so processing-instruction children are never carried over.
     */
    public Node cloneNode(boolean deep) {
        ClarkDocument clone = new ClarkDocument();
        clone.ownerDocument = clone;
        clone.doctype = this.doctype;

        Element root = getDocumentElement();
        if (deep && root != null) {
            clone.appendChild(root.cloneNode(deep));
        }

        return clone;
    }

    /**
    * A factory method to create an Element.
    */
    public Element createElement(String tagName) throws DOMException {
        // The ClarkElement constructor interns the tag name in this document's tag pool.
        ClarkElement element = new ClarkElement(tagName, this);
        element.ownerDocument = this;
        return element;
    }

    /**
    * A factory method to create a DocumentFragment.
    */
    public DocumentFragment createDocumentFragment() {
        ClarkDocumentFragment docfrag = new ClarkDocumentFragment();
        docfrag.ownerDocument = this;
        return docfrag;
    }

    /**
    * A factory method to create a TextNode.
    */
    public Text createTextNode(String data) {
        // A null text becomes empty so that getLength and the other string operations on data have
        // a string to work on.
        if (data == null) {
            data = "";
        }

        ClarkText text = new ClarkText(data);
        text.ownerDocument = this;
        return text;
    }

    /**
    * A factory method to create a Comment.
    */
    public Comment createComment(String data) {
        ClarkComment comment = new ClarkComment(data);
        comment.ownerDocument = this;
        return comment;
    }

    /**
    * A factory method to create a CDATA section.
    */
    public CDATASection createCDATASection(String data) {
        if (data == null) {
            data = "";
        }

        ClarkCDATASection cdata = new ClarkCDATASection(data);
        cdata.ownerDocument = this;
        return cdata;
    }

    /**
    * A factory method to create a ProcessingInstruction.
    */
    public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
        // A null or empty target is refused before any node is created.
        if (target == null || target.length() == 0) {
            throw new ClarkDOMException(5, "illegal target `" + target + "\'");
        }
        if (data == null) {
            data = "";
        }

        ClarkPI pi = new ClarkPI(target, data);
        pi.ownerDocument = this;
        return pi;
    }

    /**
    * A factory method to create an Attribute.
    */
    public Attr createAttribute(String name, String value) throws DOMException {
        if (value == null) {
            value = "";
        }
        // The document is passed as the owner, so the new attribute's parentNode is the document
        // and its name and value lookups go through these pools. ClarkElement.setAttributeNode
        // resets parentNode to the element when the attribute is attached.
        return new ClarkAttr(name, value, this, this);
    }

    /**
    * A factory method to create an Attribute.
    */
    public Attr createAttribute(String name) throws DOMException {
        return createAttribute(name, null);
    }

    /**
    * A factory method to create a EntityReference.
    */
    public EntityReference createEntityReference(String name) throws DOMException {
        ClarkEntityReference eref = new ClarkEntityReference(name);
        eref.ownerDocument = this;
        return eref;
    }

    /**
    * Gets the elements with the given name.
    */
    public NodeList getElementsByTagName(String name) {
        // Returns null rather than an empty list when there are no children or no element child.
        if (firstChild == null) {
            return null;
        }

        Element root = getDocumentElement();
        if (root == null) {
            return null;
        }

        // Unlike an element's list, the document's list holds the document element too.
        ClarkNodeList nlist = new ClarkNodeList();
        // Example: a root a containing a child a, searched for "a", yields both, with the root
        // first.
        if (root.getNodeName().equals(name))
            nlist.add(root);
        NodeList below = root.getElementsByTagName(name);
        for (int i = 0; i < below.getLength(); i++)
            nlist.add(below.item(i));
        return nlist;
    }

    /**
    * Overridden insertBefore() method to do Document validation.
    */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        // An element is accepted only while every existing child is a processing instruction, so a
        // second element is refused. For example, [PI, PI] accepts an element, but [PI, element]
        // does not. Anything other than an element or a processing instruction is refused with
        // code 3.
        if (newChild instanceof ClarkElement) {
            if (firstChild != null) {
                ClarkAbstractNode node = firstChild;
                while (node != null) {
                    if (!(node instanceof ClarkPI)) {
                        throw new ClarkDOMException(3, "");
                    }
                    node = node.nextSibling;
                }
            }
        } else if (!(newChild instanceof ClarkPI)) {
            throw new ClarkDOMException(3, "");
        }
        super.insertBefore(newChild, refChild);
        return newChild;
    }


    /**
    * Overridden replaceChild() method: the old child leaves before the new one goes in, since
    * insertBefore takes no second element. If the new one is refused, the old one is put back.
    */
    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        if (newChild != oldChild) {
            // next is read before the removal because it marks where both the new node and, on
            // failure, the restored old node are inserted. Replacing a node by itself is a no-op
            // that still returns it.
            Node next = oldChild.getNextSibling();
            removeChild(oldChild);
            try {
                insertBefore(newChild, next);
            } catch (DOMException e) {
                insertBefore(oldChild, next);
                throw e;
            }
        }
        return oldChild;
    }

    /**
    * Overridden appendChild() method to do Document validation.
    */
    public Node appendChild(Node newChild) throws DOMException {
        // Same acceptance rules as insertBefore; any change to one check must be mirrored in the
        // other.
        if (newChild instanceof ClarkElement) {
            if (firstChild != null) {
                ClarkAbstractNode node = firstChild;
                while (node != null) {
                    if (!(node instanceof ClarkPI)) {
                        throw new ClarkDOMException(3, "");
                    }
                    node = node.nextSibling;
                }
            }
        } else if (!(newChild instanceof ClarkPI)) {
            throw new ClarkDOMException(3, "");
        }
        super.appendChild(newChild);
        return newChild;
    }

    // index attributes

    public String getAttrNameByIndex(short index) {
        // There is no range check here; the index must come from addAttrName on this document.
        return attrNames[index];
    }

    /**
     * Returns the existing index when the name is already pooled, otherwise appends it. For
     * example, adding "id", "class", "id" returns 0, 1, 0. The result is cast to short, so indices
     * are meaningful only while the pool holds at most 32768 names.
     */
    public short addAttrName(String newName) {
        int index = indexOfKey(attrNames, attrCount, newName);

        if (index == -1) {
            attrNames = addValue(attrNames, attrCount, newName);
            index = attrCount;
            attrCount++;
        }
        return (short) index;
    }

    public String getAttrValueByIndex(int index) {
        return attrValues[index];
    }

    /**
     * Values are pooled by equality just like names, but the index is an int. Replaced values stay
     * in the pool even when no attribute uses them anymore.
     */
    public int addAttrValue(String newValue) {
        int index = indexOfKey(attrValues, attrValueCount, newValue);

        if (index == -1) {
            attrValues = addValue(attrValues, attrValueCount, newValue);
            index = attrValueCount;
            attrValueCount++;
        }
        return index;
    }

    // tags

    public String getTagNameByIndex(short index) {
        return tagNames[index];
    }

    /**
     * Same interning as for attribute names. Elements built from an index skip this step and reuse
     * an existing entry.
     */
    public short addTagName(String newName) {
        int index = indexOfKey(tagNames, tagCount, newName);

        if (index == -1) {
            tagNames = addValue(tagNames, tagCount, newName);
            index = tagCount;
            tagCount++;
        }
        return (short) index;
    }
    /**
     * When a pool is full it grows by five slots; for example, a full tag pool of 10 becomes 15.
     */
    private static final int GROW_SIZE = 5;

    /**
     * May return a new, larger array. Callers must store the returned array, as the add methods
     * do, or the appended entry is lost.
     */
    private String[] addValue(String[] values, int valueCount, String newValue) {
        if (values.length == valueCount) {
            String[] tmp = new String[values.length + GROW_SIZE];
            System.arraycopy(values, 0, tmp, 0, valueCount);
            values = tmp;
        }
        values[valueCount] = newValue;
        return values;
    }

    /**
     * Linear scan over the used slots only. If a stored entry is null, any later search that
     * reaches it throws a NullPointerException.
     */
    private int indexOfKey(String[] keys, int count, String key) {
        for (int i = 0; i < count; i++) {
            if (keys[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }
}
