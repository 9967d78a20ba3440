/*
 * Keeps sort settings for each element and attribute as rows spread over five parallel lists,
 * where index i in every list describes the same row: element name, attribute name, an optional
 * list of values in their sort order, a tokenizer name and a Boolean number flag. Every method
 * that adds, removes or restores rows touches all five lists, so the indices stay aligned. update
 * refills the value lists from a DTD. createDOM writes the rows to tagLine elements and processDOM
 * reads them back. undoint, undo and clear manage a snapshot of the lists. The lookups by name
 * assume that the rows for one element sit next to each other.
 */
package clark.sort;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

public class AttrSortManager implements Serializable {

    /**
     * Row values; a null entry in order means the attribute has no value list and is shown as not
     * an enumeration.
     */
    private LinkedList element = new LinkedList();
    private LinkedList attribute = new LinkedList();
    private LinkedList order = new LinkedList();
    private LinkedList tokenizer = new LinkedList();
    private LinkedList isnumber = new LinkedList();

    /**
     * Snapshot copies taken by undoint; being transient, they are null after deserialization until
     * undoint runs again.
     */
    private transient LinkedList uelement;
    private transient LinkedList uattribute;
    private transient LinkedList utokenizer;
    private transient LinkedList uisnumber;
    private transient LinkedList uorder;

    public AttrSortManager() {
    }

    /**
     * Rebuilds the value list of every row from the DTD. A row keeps a list only when its element
     * is declared, the attribute is among that element's attributes and the type check passes.
     * Otherwise, or when any step throws, the entry becomes null, which discards any list set
     * through setSelected.
     */
    public void update(DTD dtd) {

        for (int i = 0; i < element.size(); i++) {

            String e = (String) element.get(i);
            String a = (String) attribute.get(i);
            LinkedList l = null;
            try {

                String[] atlist = dtd.getAttributesSorted(e);
                if (dtd.isElementDeclared(e) && (Arrays.binarySearch(atlist, a) != -1)) {

                    // enumerated attribute: split the "(v1|v2|...)" domain into its values
                    if (dtd.getAttributeType(e, a) == 5) {
                        l = new LinkedList();

                        // Drops the opening parenthesis, then the loop cuts one value at a time up
                        // to the next '|' or ')'. For the domain (a|bb|c) the values are a, bb and
                        // c: the scan stops at k=1 for a, at k=2 for bb, and at ')' for c, which
                        // ends the loop.
                        String cd = dtd.getAttributeDomain(e, a).substring(1);
                        while (cd.length() > 0) {
                            // k starts at 1, so each value takes at least one character before a
                            // separator is looked for.
                            int k = 1;

                            while (((cd.charAt(k) != '|')) && (cd.charAt(k) != ')')) {
                                k = k + 1;
                            }

                            String v = cd.substring(0, k);
                            l.add(v);
                            if (cd.charAt(k) == ')') {
                                break;
                            }
                            cd = cd.substring(k + 1);
                        }

                    }
                }
            } catch (Exception occ) {
                // A failure while reading the DTD or parsing the domain leaves only this row
                // without a value list and lets the update go on.
                l = null;
            }
            order.set(i, l);
        }
    }

    public void removeRow(int row) {
        element.remove(row);
        attribute.remove(row);
        order.remove(row);
        tokenizer.remove(row);
        isnumber.remove(row);
    }

    public int getRowCount() {
        return element.size();
    }

    /**
     * Column 2 shows Yes or No for whether a value list is present; every column past 3 reads the
     * number flag.
     */
    public Object getValueAt(int iRow, int iCol) {
        switch (iCol) {
            case 0:
                return element.get(iRow);
            case 1:
                return attribute.get(iRow);
            case 2:
                return ((order.get(iRow) != null) ? "Yes" : "No");
            case 3:
                return tokenizer.get(iRow);
            default:
                return isnumber.get(iRow);
        }
    }

    /**
     * Takes shallow copies of the five lists. The value lists inside order are shared with the
     * snapshot, so replacing a row's list leaves the snapshot intact but changing a list in place
     * would not.
     */
    public void undoint() {
        uorder = new LinkedList(order);
        utokenizer = new LinkedList(tokenizer);
        uisnumber = new LinkedList(isnumber);
        uattribute = new LinkedList(attribute);
        uelement = new LinkedList(element);

    }

    /**
     * Restores from copies of the snapshot, so the same snapshot can be restored more than once.
     * It needs an earlier undoint with no clear in between, since copying a null list throws
     * NullPointerException.
     */
    public void undo() {
        order = new LinkedList(uorder);
        tokenizer = new LinkedList(utokenizer);
        isnumber = new LinkedList(uisnumber);
        attribute = new LinkedList(uattribute);
        element = new LinkedList(uelement);
    }

    /**
     * Drops the snapshot without touching the current rows.
     */
    public void clear() {
        uorder = null;
        utokenizer = null;
        uisnumber = null;
        uelement = null;
        uattribute = null;
    }

    /**
     * Returns the row's value list itself, or null when the row has none.
     */
    public LinkedList getSelected(int row) {
        return (LinkedList) order.get(row);
    }

    public void setSelected(int row, LinkedList data) {
        order.set(row, data);
    }

    /**
     * Starts at the first row of the element and scans forward only while the element name still
     * matches, so a row for the element that comes after a row for another element is never
     * reached. With elements [p, p, q] and attributes [id, n, id], (p, n) returns 1 and (q, x)
     * returns -1, meaning no row.
     */
    public int getPosition(String elementName, String attributeName) {
        if (element.indexOf(elementName) == -1) {
            return -1;
        }

        for (int i = element.indexOf(elementName); i < element.size(); i++) {
            if (((String) element.get(i)).equals(elementName)) {
                if (attributeName.equals((String) attribute.get(i))) {
                    return i;
                }
            } else {
                return -1;
            }
            if (i == element.size() - 1) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Appends a row with an empty tokenizer name and the number flag off; rows for one element
     * must be added next to each other for getPosition and getAttributes to find all of them.
     */
    public void addRow(String element, String attribute, LinkedList order) {
        this.element.add(element);
        this.attribute.add(attribute);
        this.order.add(order);
        this.isnumber.add(new Boolean(false));
        this.tokenizer.add("");
    }

    /**
     * Collects the attribute names from the same contiguous run of rows that getPosition searches;
     * an unknown element gives an empty list.
     */
    public LinkedList getAttributes(String elementName) {
        LinkedList result = new LinkedList();

        if (element.indexOf(elementName) == -1) {
            return result;
        }

        for (int i = element.indexOf(elementName); i < element.size(); i++) {
            if (((String) element.get(i)).equals(elementName)) {
                result.add(attribute.get(i));
            } else {
                return result;
            }
        }
        return result;

    }

    /**
     * Returns the value's index in the row's list, which is its rank in the sort order. It gives
     * -2 when there is no row for the pair, and -1 when the row has no list or the value is not in
     * it. For the list [low, mid, high], mid gives 1.
     */
    public int getAttributeValueNumber(String elementName, String attributeName, String attributeValue) {
        int pos = getPosition(elementName, attributeName);
        if (pos == -1) {
            return -2;
        }

        LinkedList l = (LinkedList) order.get(pos);
        if (l != null) {
            return l.indexOf(attributeValue);
        } else {
            return -1;
        }
    }

    /**
     * An unknown row, an empty tokenizer name or a name that memory does not resolve all fall back
     * to the DTD's tokenizer for the element.
     */
    public Tokenizer getTokenizer(String element, String attribute, String dtdname) {

        int pos = getPosition(element, attribute);

        if (pos == -1) {
            return ClarkEditor.MEMORY.getDTDTokenizerForElement(dtdname, element);
        }

        String res = (String) tokenizer.get(pos);

        if (res.length() == 0) {
            return ClarkEditor.MEMORY.getDTDTokenizerForElement(dtdname, element);
        } else {
            Tokenizer tok = ClarkEditor.MEMORY.getTokenizer(res);
            if (tok == null) {
                return ClarkEditor.MEMORY.getDTDTokenizerForElement(dtdname, element);
            } else {
                return tok;
            }
        }
    }

    public boolean isNumber(String element, String attribute) {
        int pos = getPosition(element, attribute);
        if (pos == -1) {
            return false;
        }

        return ((Boolean) isnumber.get(pos)).booleanValue();
    }

    /**
     * Column 3 stores the tokenizer name and every other column stores the number flag, matching
     * the two columns the table lets the user edit.
     */
    public void setValueAt(Object value, int iRow, int iCol) {
        if (iCol == 3) {
            tokenizer.set(iRow, value);
        } else {
            isnumber.set(iRow, value);
        }
    }

    /**
     * Writes one tagLine per row with its element, attribute, tokenizer name and y/n number flag,
     * plus one val child per entry in the value list. The container is attached only to a document
     * that has no document element; otherwise it is returned unattached for the caller to place.
     */
    public Element createDOM(Document doc) {

        Element element = doc.createElement("CLaRK_document_attribute_features");
        if (doc.getDocumentElement() == null) {
            doc.appendChild(element);
        }

        for (int i = 0; i < getRowCount(); i++) {
            Element line = doc.createElement("tagLine");
            line.setAttribute("element", (String) getValueAt(i, 0));
            line.setAttribute("attribute", (String) getValueAt(i, 1));
            line.setAttribute("tokenizer", (String) getValueAt(i, 3));
            line.setAttribute("isNumber", ((((Boolean) getValueAt(i, 4)).booleanValue() == true) ? "y" : "n"));

            element.appendChild(line);
            if (order.get(i) != null) {
                LinkedList oneValue = (LinkedList) order.get(i);
                ListIterator it = oneValue.listIterator();

                while (it.hasNext()) {
                    Element value = doc.createElement("val");
                    value.appendChild(doc.createTextNode(it.next().toString()));
                    line.appendChild(value);
                }
            }
        }
        return element;
    }

    /**
     * Appends the tagLine children as rows without removing existing ones; a line missing its
     * element or attribute is skipped before any list is touched, which keeps the five lists
     * aligned.
     */
    public void processDOM(Element el) {

        LinkedList lines = MainXPath.processXPath("tagLine", el);
        for (int i = 0; i < lines.size(); i++) {

            Element line = (Element) lines.get(i);
            String element = line.getAttribute("element");
            if (element.equals("")) {
                continue;
            }
            String attribute = line.getAttribute("attribute");
            if (attribute.equals("")) {
                continue;
            }

            this.element.add(element);
            this.attribute.add(attribute);

            LinkedList values = MainXPath.processXPath("val/text()", line);
            for (int j = 0; j < values.size(); j++) {
                // Replaces each text node found by the path with its toString result, so the value
                // list holds strings.
                values.set(j, values.get(j).toString());
            }
            // A line with no val children gives null, the same as a row that is not an
            // enumeration.
            if (values.size() > 0) {
                this.order.add(values);
            } else {
                this.order.add(null);
            }

            String tok = line.getAttribute("tokenizer");
            // A tokenizer name unknown to memory is stored as empty, so getTokenizer falls back to
            // the DTD's tokenizer for the row.
            if (ClarkEditor.MEMORY.getTokenizer(tok) == null) {
                tok = "";
            }
            this.tokenizer.add(tok);
            // Only the exact value y sets the number flag.
            this.isnumber.add(new Boolean(line.getAttribute("isNumber").equals("y")));
        }
    }

}
