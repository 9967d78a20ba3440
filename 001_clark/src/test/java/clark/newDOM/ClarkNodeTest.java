/*
 * Exercises tree editing on ClarkDocument: insertion before a node, moving a node that already has
 * a parent, splicing fragments, removal, replacement and the owner document. It also checks the
 * DOMException codes for bad calls. Every check of child order goes through names, which also
 * verifies that the next and previous sibling links agree.
 */
package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import org.junit.Test;

import static org.junit.Assert.*;

public class ClarkNodeTest {

    /**
     * Walks the children forward by next sibling and backward by previous sibling, then asserts
     * both walks give the same string, so a broken link in either direction fails the test.
     */
    private static String names(Node parent) {
        StringBuffer sb = new StringBuffer();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            sb.append(n.getNodeName());
        }
        StringBuffer back = new StringBuffer();
        for (Node n = parent.getLastChild(); n != null; n = n.getPreviousSibling()) {
            back.insert(0, n.getNodeName());
        }
        assertEquals("the list reads the same backwards", sb.toString(), back.toString());
        return sb.toString();
    }

    @Test
    public void insertionMovesSplicesAndKeepsOwner() {
        ClarkDocument doc = new ClarkDocument();
        Element root = doc.createElement("r");
        doc.appendChild(root);
        Element a = doc.createElement("a");
        Element b = doc.createElement("b");
        Element c = doc.createElement("c");
        root.appendChild(a);
        root.appendChild(c);
        // insertBefore returns the inserted node, and b lands between a and c, giving "abc".
        assertSame(b, root.insertBefore(b, c));
        assertEquals("abc", names(root));

        // a node that has a parent is detached first
        Element other = doc.createElement("o");
        // a is still a child of root, so appending it to other takes it out of root: "abc" becomes
        // "bc".
        other.appendChild(a);
        assertEquals("bc", names(root));
        assertSame(other, a.getParentNode());

        // a fragment's children are spliced in, in order, and the fragment is left empty
        DocumentFragment frag = doc.createDocumentFragment();
        frag.appendChild(doc.createElement("x"));
        frag.appendChild(doc.createElement("y"));
        root.insertBefore(frag, c);
        assertEquals("bxyc", names(root));
        assertFalse(frag.hasChildNodes());

        // the child list is a snapshot
        NodeList list = root.getChildNodes();
        // The list taken before the removal still reports 4 children (b, x, y, c); item(4) is past
        // index 3 and gives null.
        assertSame(b, root.removeChild(b));
        assertEquals(4, list.getLength());
        assertNull(list.item(4));
        assertEquals("xyc", names(root));
        assertNull(b.getParentNode());

        // replaceChild returns the node it replaced, c; b, already detached, takes c's place,
        // giving "xyb".
        assertSame(c, root.replaceChild(b, c));
        assertEquals("xyb", names(root));

        // the owner document never changes, even across documents
        ClarkDocument doc2 = new ClarkDocument();
        Element r2 = doc2.createElement("r2");
        r2.appendChild(b);
        assertSame(doc, b.getOwnerDocument());
        assertEquals("b", b.getNodeName());
        // A fresh element has an empty child list of length 0, not a null list.
        assertEquals(0, doc2.createElement("e").getChildNodes().getLength());
    }

    @Test
    public void errorPaths() {
        ClarkDocument doc = new ClarkDocument();
        Element root = doc.createElement("r");
        Element stranger = doc.createElement("s");
        try {
            root.removeChild(stranger);
            fail();
        } catch (DOMException e) {
            // Code 8 is the DOM NOT_FOUND_ERR: stranger is not a child of root, neither for
            // removeChild nor as the reference node of insertBefore.
            assertEquals(8, e.code);
        }
        try {
            root.insertBefore(doc.createElement("n"), stranger);
            fail();
        } catch (DOMException e) {
            assertEquals(8, e.code);
        }
        try {
            root.appendChild(doc.createAttribute("at", "v"));
            fail();
        } catch (DOMException e) {
            // Code 3 is the DOM HIERARCHY_REQUEST_ERR: an attribute cannot be a child node.
            assertEquals(3, e.code);
        }
        root.appendChild(stranger);
        try {
            // root is now stranger's parent, so appending root under stranger would make a cycle;
            // this is refused with code 3.
            stranger.appendChild(root);
            fail();
        } catch (DOMException e) {
            assertEquals(3, e.code);
        }
        doc.appendChild(root);
        try {
            // The document already has root as its element, so a second element is refused with
            // code 3.
            doc.appendChild(doc.createElement("second"));
            fail();
        } catch (DOMException e) {
            assertEquals(3, e.code);
        }
    }
}
