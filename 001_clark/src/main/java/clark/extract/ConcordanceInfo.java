package clark.extract;

import clark.w3c.dom.Node;

/**
 * One row of the concordance table: the text of the left context, the item and the right
 * context, the comment, and the row element (L) it was built from.
 */
public class ConcordanceInfo {

    private String lc;
    private String item;
    private String rc;
    private String comment;
    private Node node;

    public ConcordanceInfo(String lc, String item, String rc, String comment, Node node) {
        this.lc = lc;
        this.item = item;
        this.rc = rc;
        this.comment = comment;
        this.node = node;
    }

    public String getLeft() {
        return lc;
    }

    public String getItem() {
        return item;
    }

    /**
     * The texts and the comment can be changed after construction, but the row node has no setter
     * and stays the one given here.
     */
    public String getRight() {
        return rc;
    }

    public String getComment() {
        return comment;
    }

    /**
     * The row element (L) of the concordance document.
     */
    public Node getNode() {
        return node;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setLC(String lc) {
        this.lc = lc;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setRC(String rc) {
        this.rc = rc;
    }

}
