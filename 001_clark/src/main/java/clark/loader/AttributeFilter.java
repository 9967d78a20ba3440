package clark.loader;

import clark.dtd.DTD;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

/**
 * Adds the default attributes that a DTD declares to the elements of a tree, or removes the
 * attributes whose values equal those defaults.
 */
public class AttributeFilter {

    /**
     * Sets every attribute with a DTD default value (a literal or a #FIXED value) that an element
     * of the subtree lacks, with the same rules as XMLParser.expandAttributes.
     * @return the number of attributes added
     */
    public static int addDefaults(Element root, DTD dtd) {
        if (root == null || dtd == null) return 0;
        int count = 0;
        String[] atts = null;
        try {
            // An undeclared element leaves atts null, so nothing is added to it, but its children
            // are still visited.
            atts = dtd.getAttributes(root.getNodeName());
        } catch (Exception e) { /* element not declared */ }

        if (atts != null) {
            NamedNodeMap attLst = root.getAttributes();
            for (int i = 0; i < atts.length; i++) {
                // An attribute already present is kept even when its value differs from the
                // default; only missing ones are added.
                if (attLst != null && attLst.getNamedItem(atts[i]) != null) continue;
                String def = getRealDefault(dtd, root.getNodeName(), atts[i]);
                if (def != null) {
                    root.setAttribute(atts[i], def);
                    count++;
                }
            }
        }

        // Only element children are visited, so the recursion is as deep as the element tree.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                count += addDefaults((Element)n, dtd);
        return count;
    }

    /**
     * Removes from every element of the subtree the attributes whose value equals the DTD
     * default (a literal or a #FIXED value).
     * @return the number of attributes removed
     */
    public static int removeDefaults(Element root, DTD dtd) {
        if (root == null || dtd == null) return 0;
        int count = 0;
        String[] atts = null;
        try {
            atts = dtd.getAttributes(root.getNodeName());
        } catch (Exception e) { /* element not declared */ }

        if (atts != null) {
            NamedNodeMap attLst = root.getAttributes();
            for (int i = 0; i < atts.length; i++) {
                // Without an attribute map nothing can match, so the rest of the list is skipped.
                if (attLst == null) break;
                Node att = attLst.getNamedItem(atts[i]);
                if (att == null) continue;
                String def = getRealDefault(dtd, root.getNodeName(), atts[i]);
                // The stored value is compared exactly with the expanded default, so a value that
                // differs only in case is kept.
                if (def != null && def.equals(((Attr)att).getValue())) {
                    root.removeAttribute(atts[i]);
                    count++;
                }
            }
        }

        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                count += removeDefaults((Element)n, dtd);
        return count;
    }

    /**
     * The default value the parser would set: "#FIXED v" gives v, a literal gives itself with
     * its entities expanded, and #REQUIRED or #IMPLIED give null.
     */
    private static String getRealDefault(DTD dtd, String tag, String att) {
        String def;
        try {
            def = dtd.getAttributeDefault(tag, att);
        } catch (Exception e) {
            return null;
        }
        if (def == null) return null;
        if (def.startsWith("#FIXED")) {
            // Six is the length of "#FIXED". All spaces after it are skipped, so "#FIXED   yes"
            // gives "yes".
            int j = 6;
            while (j < def.length() && def.charAt(j) == ' ') j++;
            def = def.substring(j);
        }
        // What still starts with '#' here, such as #REQUIRED or #IMPLIED, has no default.
        if (def.startsWith("#")) return null;
        return dtd.expandEntities(def);
    }
}
