package clark.editor.XMLTree;

import clark.common.ClarkNewDialog;
import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class is meant to visualize a Tags chooser dialog. It preensts to user a
 * filtered list of tags which might be used. Eventually infos about context are
 * specified, for a more tight filtering. Plus if required the selected String is
 * prompted into a TextField, for evaluating an eventual free input.
 */
public class TagChooser {
    // Content data coming from an hypotetic DTD
    private DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
    private int leftContextLen, midContextLen, rightContextLen;
    private Node parentNode;
    private int childPos;

    /**
     * The Default Constructor. Params specify some details for filtering Tags.
     * They are: <br>
     * leftContextLen: number of elements before the one of concern<br>
     * midContextLen: number of elements inside the one of concern<br>
     * rightContextLen: number of elements after the one of concern<br>
     */
    public TagChooser(Node parent, int left, int center, int right, int childPos) {
        leftContextLen = left;
        rightContextLen = right;
        midContextLen = center;
        parentNode = parent;
        this.childPos = childPos;
    }

    /**
     * Another constructor, meant for fast processing of valid elements. Params <br>
     * parentNode: the parent in which we want to insert an element<br>
     * childPos: the position at which insertion might occour<br>
     * These params feed the dtd and permit filtered selection of valid elements
     * for that parent at that position.
     */
    public TagChooser(Node parent, int childPos) {
        // -1 in every context length means no context is given: no PCDATA placeholders are added,
        // no EMPTY filtering happens and showDialog does not filter.
        leftContextLen = -1;
        midContextLen = -1;
        rightContextLen = -1;
        parentNode = parent;
        this.childPos = childPos;
    }

    /**
     * ShowDialog returns the desired Tag, of null if operation is cancelled. Param
     * msg is displayed as the title of the list and as normal help-text for
     * TextField (if text variant selected).
     */
    public String showDialog(String msg) {
        // The filter flag is on only when there is text beside the insertion point and nothing has
        // to be contained.
        boolean filter = (leftContextLen > 0 || rightContextLen > 0) && midContextLen == 0;
        ClarkNewDialog dlg = new ClarkNewDialog(getAllTags(), getValidTags(), "Enter a Tag", filter);
        return dlg.showDialog(msg);
    }

    /**
     * getValidTags prepares an array of validTags, for the last part of the input
     * form. ParentNode is the node in which we want to insert and childPos is the
     * position at which insertion might take place. This parms are used by the dtd
     * to select a correct list of Tags.
     */
    private Object[] getValidTags() {
        if (parentNode == null) {
            return null;
        }
        // We need to reconstruct the list of children of current parentNode as strings only
        LinkedList left = new LinkedList();
        LinkedList right = new LinkedList();
        // Children before childPos go to left, the rest to right
        LinkedList current = left;
        // Starts at -1 so the first child gets index 0 and matches childPos. If childPos is at or
        // beyond the child count, no split happens and every child ends up in left.
        int count = -1;
        ListIterator it = DOMUtils.pickChildren(parentNode).listIterator();
        while (it.hasNext()) {
            Node n = (Node) it.next();
            count++;

            // This happens before the child at childPos is classified, so that child goes into
            // right, which is the insertion point.
            if (count == childPos) {
                // The required position has been reached, put the contextLen strings
                if (leftContextLen > 0) {
                    current.add("#PCDATA");
                }
                current = right;
                if (rightContextLen > 0) {
                    current.add("#PCDATA");
                }
            }
            // Cannot compress this in the next if, because in PCDATA case here we have
            // to do nothing, even though n is surely not an ELEMENT_NODE
            if (n.getNodeType() == Node.COMMENT_NODE) {
                // Do nothing
            }
            else if (n.getNodeType() == Node.ELEMENT_NODE) {
                current.add(n.getNodeName());
            }
            else {
                // This is actually PCDATA
                // To avoid two PCDATA in a row we check and skip the second
                if (current.size() == 0 || !((String) current.getLast()).equals("#PCDATA")) {
                    current.add("#PCDATA");
                }
            }
        }

        // Starts with an empty iterator so that a DTD exception leaves no valid tags instead of
        // failing.
        ListIterator nextTags = new LinkedList().listIterator();
        try {
            nextTags = dtd.getPossibleElements(parentNode.getNodeName(), left.listIterator(), right.listIterator());
        }
        catch (Exception e) {
        } // Might be incompatible ?
        // Now we have next, the list of possible Tags. We need to refine the list of 
        // Next in case some middle params are required, eventually
        LinkedList tags = new LinkedList();
        while (nextTags.hasNext()) {
            String s = (String) nextTags.next();
            if (s.equals("#PCDATA")) {
                // #PCDATA is never offered as a tag
                continue;
            }
            // When the new element has to hold content, EMPTY elements are left out. An element
            // the DTD cannot decide on is kept.
            if (midContextLen > 0) {
                // Check this Tag for containment
                try {
                    if (dtd.isEmpty(s))
                        continue;
                }
                catch (Exception e) {
                } // Might be an undecl elem
            }
            tags.add(s);
        }

        // null rather than an empty array is how the dialog learns there are no valid tags;
        // getAllTags does the same.
        if (tags.size() == 0) {
            return null;
        }
        XMLTreeModelZ.sortStringList(tags);
        return tags.toArray();
    }

    /**
     * getAllTags prepares an array with all possible tags for a doctypes, keeping
     * into account that you might want to insert some mid (containment) required
     * elements.
     *
     * @return The allTags value
     */
    private Object[] getAllTags() {
        ListIterator it;
        if (midContextLen > 0) {
            // The Tags list is filtered only for non-empty tags
            it = dtd.getAllNonEmptyTags();
        }
        else {
            it = dtd.getAllTags();
        }
        LinkedList tmp = new LinkedList();
        while (it.hasNext()) {
            tmp.add(it.next());
        }
        if (tmp.size() == 0) {
            return null;
        }
        XMLTreeModelZ.sortStringList(tmp);
        return tmp.toArray();
    }
}
