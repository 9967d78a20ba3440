/*
 * Node-set and name functions. last and position read the context size and proximity position kept
 * by AxisObject. Each single-node overload calls AxisObject.setUsesContext and returns "" for
 * null; otherwise it wraps the node in a one-element list. The matching list overload looks only
 * at the list's first node and answers only for elements and attributes.
 */
package org.cytaza.clark.xpath;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NodeSetFunctions {

    public static double last() {
        //NOTE XPath Lists are [1..n]
        return AxisObject.getContextSize();
    }

    public static double position() {
        return AxisObject.getProximityPosition();
    }

    /**
     * Counts list entries, including any duplicates in the list.
     */
    public static double count(LinkedList nodeList) {
        return nodeList.size();
    }

    public static LinkedList id(AtomicObject object) throws ParseException {
        LinkedList ans = new LinkedList();
        throw new ParseException("Function Id() not implemented!");
    }

    public static String local_name(Node n) {
        AxisObject.setUsesContext();
        if (n == null) return "";
        LinkedList list = new LinkedList();
        list.add(n);
        return local_name(list);
    }


    /**
     * Looks only at the first node and returns the part after the first colon: "x:word" gives
     * "word", while an unprefixed "word" gives "word".
     */
    public static String local_name(LinkedList nodeList) {
        String name = "";
        if (nodeList.size() == 0) return "";
        switch (((Node) nodeList.get(0)).getNodeType()) {
            case Node.ELEMENT_NODE:
                name = ((Element) nodeList.get(0)).getTagName();
                break;
            case Node.ATTRIBUTE_NODE:
                name = ((Node) nodeList.get(0)).getNodeName();
                break;
            default:
                return ""; //could be Exeption
        }
        // Splits at the first colon only, so "a:b:c" gives "b:c".
        int colonIndex = name.indexOf(':');
        if (colonIndex != -1)
            return name.substring(colonIndex + 1, name.length());
        else
            return name;
    }

    public static String namespace_uri(Node n) {
        AxisObject.setUsesContext();
        if (n == null) return "";
        LinkedList list = new LinkedList();
        list.add(n);
        return namespace_uri(list);
    }

    /**
     * Returns the namespace URI of the first node, or "" when it has none.
     */
    public static String namespace_uri(LinkedList nodeList) {
        String name = "";
        if (nodeList.size() == 0) return "";
        switch (((Node) nodeList.get(0)).getNodeType()) {
            case Node.ELEMENT_NODE:
                name = ((Element) nodeList.get(0)).getTagName();
                break;
            case Node.ATTRIBUTE_NODE:
                name = (((Node) nodeList.get(0)).getNodeName());
                break;
            default:
                return ""; //could be Exeption
        }
        // Reached only for elements and attributes; a null URI from the DOM becomes "".
        String uri = ((Node) nodeList.get(0)).getNamespaceURI();
        if (uri != null)
            return uri;
        else
            return "";
    }


    public static String name(Node n) {
        AxisObject.setUsesContext();
        if (n == null) return "";
        LinkedList list = new LinkedList();
        list.add(n);
        return name(list);
    }

    /**
     * Returns the qualified name with its prefix kept, so "x:word" stays "x:word", unlike
     * local_name.
     */
    public static String name(LinkedList nodeList) {
        if (nodeList.size() == 0) return "";
        if ((((Node) nodeList.get(0)).getNodeType() == Node.ELEMENT_NODE) ||
                (((Node) nodeList.get(0)).getNodeType() == Node.ATTRIBUTE_NODE))
            return ((Node) nodeList.get(0)).getNodeName();
        else
            return "";
    }
}
