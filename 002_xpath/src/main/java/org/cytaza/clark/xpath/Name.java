/*
 * Matches DOM nodes against node tests. nodeTEval switches on the NodeTest type. For name,
 * attribute and text tests it fetches the name and value from the test for the node in hand, since
 * either may be an expression evaluated per node.
 */
package org.cytaza.clark.xpath;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class Name {

    /**
     * Type 4 and any unlisted type match every node; types 1, 2, 5 and 6 check the DOM node type;
     * types 7 to 10 delegate to the helpers below.
     */
    public static boolean nodeTEval(NodeTest nodeTest, Node cNode) throws ParseException{
        switch (nodeTest.getType()) {
            case 4:
                return true;
            case 1:
                return (cNode.getNodeType() == Node.TEXT_NODE);
            case 2:
                return (cNode.getNodeType() == Node.COMMENT_NODE);
            case 5:
                return (cNode.getNodeType() == Node.ELEMENT_NODE);
            case 6:
                return (cNode.getNodeType() == Node.ATTRIBUTE_NODE);
            case 7:
                return nameMatches(nodeTest.getName(cNode), cNode);
            case 8:
                return hasAttribute(nodeTest.getName(cNode), cNode);
            case 9:
                return attributeEquals(nodeTest.getName(cNode),
                        nodeTest.getValue(cNode), cNode);
            case 10:
                return textMatches(nodeTest.getName(cNode),
                        nodeTest.getValue(cNode), cNode);
            default:
                return true;
        }
    }

    private static boolean hasAttribute(String name, Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            return ((Attr) node.getAttributes().getNamedItem(name)) != null;
        }
        else return false;
    }

    /**
     * Matches only an element whose named attribute exists and whose value equals value exactly.
     */
    private static boolean attributeEquals(String name, String value, Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Attr attr = ((Attr) node.getAttributes().getNamedItem(name));
            if (attr == null)
                return false;
            return (attr.getValue().equals(value));
        }
        else return false;
    }


    /**
     * Applies only to text nodes. A null opt means contains; otherwise opt is parsed as an
     * integer, so a non-numeric opt throws NumberFormatException. 1 means starts with, 2 contains,
     * 3 ends with, and any other number exact equality. Example: pattern "ab", opt "3" and data
     * "cab" give true.
     */
    private static boolean textMatches(String pattern, String opt, Node node) {
        if ( (node.getNodeType() == Node.TEXT_NODE)) {
            if (opt == null) { //no option: contains
                if (((Text) node).getData().indexOf(pattern) != -1)
                    return true;
                else return false;
            }
            switch (new Integer(opt).intValue()) {
                case 1 : {
                    return ((Text) node).getData().startsWith(pattern);
                }
                case 2 : {
                    return ((Text) node).getData().indexOf(pattern) != -1;
                }
                case 3 : {
                    return ((Text) node).getData().endsWith(pattern);
                }
                default: {
                    return ((Text) node).getData().equals(pattern);
                }
            }
        }
        return false;
    }

    /**
     * Elements compare the full node name, prefix included, so "word" does not match "x:word".
     * Attributes compare Attr.getName. Other nodes never match.
     */
    private static boolean nameMatches(String expectedName, Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) return node.getNodeName().equals(expectedName);
        else
            if (node.getNodeType() == Node.ATTRIBUTE_NODE) return ((Attr) node).getName().equals(expectedName);
            else return false;
    }
}
