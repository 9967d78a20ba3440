/*
 * A comment node keeps its text in the inherited data field. Cloning copies the text and owner
 * document but no tree links, and toString returns the raw text.
 */
package clark.newDOM;

import clark.w3c.dom.Comment;
import clark.w3c.dom.Node;

public class ClarkComment extends ClarkCharacterData implements Comment {

    ClarkComment(String data) {
        super(data);
    }

    /**
    * Node name.
    */
    public String getNodeName() {
        return "#comment";
    }

    /**
    * Node Type.
    */
    public short getNodeType() {
        return Node.COMMENT_NODE;
    }

    public Node cloneNode(boolean deep) {
        ClarkComment clone = new ClarkComment(this.data);
        clone.ownerDocument = this.ownerDocument;
        return clone;
    }

    public String toString() {
        return data;
    }
}
