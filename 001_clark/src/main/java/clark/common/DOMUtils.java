/*
 * Static helpers for walking and summarising a DOM tree: attachment checks, ancestor tests,
 * document-order navigation, and turning a node's children into a "word" of strings. A node counts
 * as attached only while its parent chain ends at a Document node, and findFollowingNode and
 * isDescendant stop climbing at that node. makeWord maps children to element names and "#PCDATA"
 * or "#COMM" markers. normalizeList reduces a list of that form to its non-string items plus one
 * "#PCDATA" per run.
 */
package clark.common;

import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class DOMUtils {
    public DOMUtils() {} // DOMUtils

    /**
     * Climbs parent links to the root and reports true only if that root is a Document, so a node
     * in a detached subtree gives false; null also gives false.
     */
    public static boolean isAlive (Node node) {
        if (node == null)
            return false;
        while (node.getParentNode() != null)
            node = node.getParentNode();
        return node.getNodeType() == Node.DOCUMENT_NODE;
    } // isAlive

    /**
     * Removes entries in place through the iterator, which avoids a
     * ConcurrentModificationException; every entry is cast to Node, and null entries are dropped
     * because isAlive(null) is false.
     */
    public static void clearDeadNodes (LinkedList list) {
        ListIterator ite = list.listIterator();
        while (ite.hasNext()) {
            Node node = (Node)ite.next();
            if (!isAlive(node))
                ite.remove();
        } // while
    } // clearDeadNodes

    /**
     * Walks upward from anc, comparing each node with des and stopping before the document node,
     * so the result is true when des is anc itself or one of anc's ancestors; e.g. anc = a text
     * node inside <p>, des = <p> gives true.
     */
    public static boolean isDescendant (Node anc, Node des) {
        while (!(anc.getNodeType() == Node.DOCUMENT_NODE)) {
            if (anc == des)
                return true;
            anc = anc.getParentNode();
        } // while
        return false;
    } // isDescendant

    /**
     * Returns a fresh list of the direct children in order; a null parent gives null, a childless
     * one an empty list.
     */
    public static LinkedList pickChildren (Node parNode) {
        if (parNode == null)
            return null;
        LinkedList list = new LinkedList ();
        Node node;
        for (node = parNode.getFirstChild(); node != null; node = node.getNextSibling())
            list.add(node);
        return list;
    } // pickChildren

    /**
     * Fallback order is previous sibling, then next sibling, then parent; attribute nodes go
     * straight to getParentNode.
     */
    public static Node findClosestNode (Node node) {
        if (node.getNodeType() == Node.ATTRIBUTE_NODE)
            return node.getParentNode();
        Node precNode = node.getPreviousSibling();
        if (precNode == null)
            precNode = node.getNextSibling();
        if (precNode == null)
            precNode = node.getParentNode();
        return precNode;
    } // findClosestNode

    /**
     * Builds the chain root first and the given node last, e.g. a text node in <p> in <body> gives
     * [document, ..., body, p, text]; null gives null.
     */
    public static Object[] getPath (Node node) {
        if (node == null)
            return null;
        LinkedList list = new LinkedList ();
        list.addFirst(node);
        while (node.getParentNode() != null) {
            node = node.getParentNode();
            list.addFirst(node);
        }
        return list.toArray();
    } // getPath

    /**
     * Document-order predecessor: for the first child this is the parent, otherwise the deepest
     * last descendant of the previous sibling, e.g. with siblings <a><b/></a><c/>, the result for
     * c is b.
     */
    public static Node findPrecedingNode (Node node) {
        if (node.getPreviousSibling() == null)
            return node.getParentNode();
        node = node.getPreviousSibling();
        while (node.getLastChild() != null)
            node = node.getLastChild();
        return node;
    } // findPrecedingNode

    /**
     * Document-order successor: the first child if any, else the next sibling of the nearest
     * ancestor-or-self that has one, without climbing past the child of the document; when nothing
     * follows, the node itself is returned.
     */
    public static Node findFollowingNode (Node node) {
        if (node.getFirstChild() != null)
            return node.getFirstChild();
        Node current = node;
        while (current.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
            if (current.getNextSibling() != null)
                return current.getNextSibling();
            current = current.getParentNode();
        } // while
        return node;
    } // findFollowingNode

    // Keeps non-string items and a single "#PCDATA" per run; other strings are dropped.
    public static List normalizeList(List list) {
        LinkedList resl = new LinkedList();
        ListIterator ite = list.listIterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (!(obj instanceof String)) {
                resl.add(obj);
                continue;
            }
            if (obj.equals("#COMM"));
            else if (obj.equals("#PCDATA")) {
                // A "#PCDATA" is kept only if the last kept item is not one; since "#COMM" is
                // never kept, ["#PCDATA", "#COMM", "#PCDATA"] becomes ["#PCDATA"].
                if (resl.size() == 0 || !resl.getLast().equals("#PCDATA"))
                    resl.add(obj);
            }
        } // while
        return resl;
    } // normalizeList

    public static LinkedList makeWord(LinkedList list) {
        // Unnormalized form, so each text or CDATA child gives its own "#PCDATA" and each comment
        // gives "#COMM".
        return makeWord(list, false);
    } // makeWord

    // Make the word according to a list of children.
    // With normalize set, adjacent text nodes collapse and comments are skipped.
    public static LinkedList makeWord(LinkedList list, boolean normalize) {
        LinkedList word = new LinkedList();
        ListIterator ite = list.listIterator();
        while (ite.hasNext()) {
            Node node = (Node)ite.next();
            // Node types without a case, such as processing instructions, add nothing to the word.
            switch (node.getNodeType()) {
                // Parse the corresponding node to a part of the word.
                case Node.ELEMENT_NODE:
                    word.add(node.getNodeName());
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    // The word holds only strings, so the cast holds; with normalize, the children
                    // text, CDATA, text give one "#PCDATA".
                    if (!normalize || word.size() == 0 || !((String)word.getLast()).equals("#PCDATA"))
                        word.add("#PCDATA");
                    break;
                case Node.COMMENT_NODE:
                    if (!normalize)
                        word.add("#COMM");
                    break;
            }
        } // while
        return word;
    } // makeWord

    // Find the leading node among the preceding siblings
    public static Node findLeading(Node node) {
        // An element is its own leading node.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            return node;
        }

        Node nodeIte = node;
        Node leading = null;
        // Walking backwards, leading keeps the earliest text or CDATA sibling seen so far, and
        // comments are passed over; e.g. for children <b/>, "x", comment, "y", starting at "y"
        // gives "x", while starting at a comment right after <b/> gives <b/>.
        while (nodeIte != null) {
            switch (nodeIte.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    leading = nodeIte;
                    break;
                case Node.ELEMENT_NODE:
                    if (leading != null)
                        return leading;
                    return nodeIte;
            } // switch
            nodeIte = nodeIte.getPreviousSibling();
        }

        // Reached the first sibling without meeting an element: the earliest text seen, or the
        // start node if there was none.
        if (leading != null)
            return leading;
        return node;
    } // findLeading
} // DOMUtils
