package clark.editor.XMLText;

import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.util.Arrays;

import javax.swing.text.BadLocationException;

/**
 * <B> A class extending AbstractPosTree to fit the requirements of XMLTextDocument.</B><BR>
 * <BR>
 * A node of the PosTree represents a W3C node and supports the visualization/hiding of the markup of that node, so
 * that only the parts of the document that are of interest to the user are shown.<BR>
 * This class is the heart of the XMLTextDocument. If the Tree is corrupt the document is useless for visualization.
 * 
 * @see XMLTextDocument
 */
public class PosTree extends AbstractPosTree {

    // results of getPosTreeAux
    private static final int ERROR = -1;

    private static final int OK = 0;

    private static final int LEFT = 1;

    private static final int RIGHT = 2;

    private static final int INSIDE = 5;

    private static final int MAX_PARAGRAPH_LENGTH = 150;

    private static int gc_counter = 0;

    private static int gc_limit = 2000;

    /**
     * Every visualize call adds to this shared counter; reaching gc_limit resets it and calls
     * ClarkEditor.runGC once. It is synchronized because the counter is static and shared across
     * documents.
     */
    private synchronized static void incGCCounter(final int amount) {
        gc_counter = gc_counter + amount;
        if (gc_counter >= gc_limit) {
            gc_counter = 0;
            ClarkEditor.runGC(false);
        }
    }

    /** storage position for opening tag or content */
    private int openStart = -1;

    private int openLength = 0;

    private int contentLength = 0;

    private int closeLength = 0;

    /** The W3C Node reference from which the PosTree is built */
    public Node node = null;

    /** The XMLTextDocument we are visualizing */
    public XMLTextDocument doc;

    /** Flag that indicates if this node is drawn as a single empty tag */
    public boolean single;

    /** Flag that indicates whether the Treenode is currently visible in the XMLTextDocument */
    public boolean visible;

    /** Flag that indicates wether the node can in principle be visible */
    public boolean canBeVisible;

    /** Flag that indicates wther it is allowed to view the children of the node */
    public boolean areChildrenVisible;

    /**
     * Flag that indicates whether the node is currently supressed for the XMLTextDocument because it or an of its
     * ancestors is folded.
     */
    public boolean suppressedByParent;

    /**
     * Creates an invisible PosTree for the given node of the document.
     */
    public PosTree(final XMLTextDocument doc, final Node node, final boolean single) {
        super();

        this.areChildrenVisible = true;
        this.canBeVisible = true;
        // This is overwritten by the assignment to node just below.
        this.node = null;
        this.suppressedByParent = false;
        this.visible = false;

        this.doc = doc;
        this.node = node;
        this.single = single;
        this.visible = false;
    }

    /**
     * Returns the child node at index given in param.
     * 
     * @param  i  the index for the child
     * @return    a PosTree
     */
    public PosTree
    getAt(final int i) {

        return getChildAt(i);
    }

    /**
     * Here the Method of seeking the position starts!
     * 
     * @param  tree  the tree we search at
     * @param  i     the index we are looking for
     * @return       a branch of the tree or null
     */
    public static PosTree
    getPosTree(final PosTree tree, final int i) {

        if (tree == null) {
            return null;
        }

        // position == close end of PosTree -> we are at the right container
        if ((tree.visible) && (i == tree.getCloseEnd())) {
            return tree;
        }
        // if greater we must acknowledge it is a bad position
        else if (i > tree.getCloseEnd()) {
            System.out.println("Position out of range " + i + ", max : " + tree.getCloseEnd());
            return null;
        }

        // throw the position into the getPosTreeAux Method and go on depending on the result
        final int op = tree.getPosTreeAux(i);
        switch (op) {
            case OK:
                return tree;
            case INSIDE:
                final int n = tree.getChildCount();
                int a = 0;
                int b = n - 1;
                // Binary search over the children, which are ordered by document position; LEFT
                // and RIGHT narrow the range just like comparisons.
                PosTree cur = tree.getAt((b + a) / 2); // start in middle

                int r = cur.getPosTreeAux(i); // get the result at this point

                // while there is no hit loop through them until there is
                while ((r != OK) && (r != INSIDE)) {

                    if (r == LEFT) {
                        b = (b + a) / 2 - 1; // adjust right border
                    }
                    if (r == RIGHT) {
                        a = (b + a) / 2 + 1; // adjust left border
                    }

                    // no child contains the position: the tree is corrupt
                    if (b < a) {
                        System.out.println("Error in getPosTree! " + i + " : " + cur.node + " at "
                                + tree.getVisualizePosition(cur) + " root at " + tree.getCloseEnd());
                        tree.doc.printPosTree(tree.doc.posTree);
                        try {
                            System.out.println(cur.doc.getText(i - 100, 200));
                        }
                        catch (final Exception e) {}
                        System.exit(0);
                        return null;
                    }

                    cur = tree.getAt((b + a) / 2); // get the new mid element

                    r = cur.getPosTreeAux(i); // adjust the result
                }

                if (r == OK) {
                    return cur;
                }

                // INSIDE -> Recursion
                return getPosTree(cur, i);
            default:
                return null;
        }
    }

    /**
     * Classifies a document position relative to this node.
     * 
     * @param  i  the index we are looking for
     * @return    LEFT or RIGHT of this node, OK when inside one of its tags, INSIDE when in its content
     */
    public int
    getPosTreeAux(final int i) {

        if (!visible) {

            // when there is content everyhting is easy ;)
            if (hasContent()) {

                if (i < getOpenStart()) {
                    return LEFT;

                }
                else if (i >= getCloseEnd()) {
                    return RIGHT;
                }
                else {
                    return INSIDE;
                }
            }
            else {
                // A hidden node without content has no width, so positions at or after its derived
                // spot count as right of it.
                if (getParent().getVisualizePosition(this) <= i) {
                    return RIGHT;
                }
                else {
                    return LEFT;
                }

            }

        }
        else if (single) {
            // A single tag has no content region, so a position inside its span is OK and is never
            // INSIDE.
            if (i >= getOpenStart()) {
                if (i < getCloseEnd()) {
                    return OK;
                }
                else {
                    return RIGHT;
                }
            }
            else {
                return LEFT;
            }
        }

        // We can check whether the position is inbetween two tags in one line and search further

        if (i < getOpenStart()) {
            return LEFT;
        }
        else if (i < getOpenEnd()) {
            return OK;
        }
        else if (i >= getCloseEnd()) {
            return RIGHT;
        }
        else if (i >= getCloseStart()) {
            return OK;
        }
        else {
            return INSIDE;
        }
    }

    /**
     * <B> Attempts to find the position where the tree should start editorwise</B><BR>
     * For this it is best to look for the preceding Tree; this Tree must supply the position where the next Tree must
     * start.
     * 
     * @param   tree  the tree we want to find the position in the editor for
     * @return        an integer representing the position in the XMLTextDOcument
     */
    public int
    getVisualizePosition(final PosTree tree) {
        // A single node has no children, so no child position can be derived from it.
        if (single) {
            return -1;
        }

        if (tree.visible) // the Tree is already drawn... so it should have a real
            return -1; // internal position

        PosTree sib = null;

        /* search for all children until we hit on the desired one */
        // saving candidate.. could be previous Sibling

        for (int i = 0; i < getChildCount(); i++) {
            final PosTree current = getAt(i);

            if (tree == current) {// since we reach the desired Tree !!
                break;
            }

            // everything with positions!!
            // we ignore Trees that should be in our view but have
            // no position. They could be open Trees with subtrees that have no
            // position !!
            if (current.visible || current.hasContent()) {
                sib = current;
            }
        }

        // With no positioned earlier sibling, the child starts right after this node's opening
        // tag, or at this node's derived start when it is hidden. This recurses upward until a
        // positioned ancestor is found.
        if (sib == null) {
            if (visible) {
                return getOpenEnd();
            }
            else {
                if (hasContent()) {
                    return getOpenStart();
                }
                else {
                    return getParent().getVisualizePosition(this);
                }
            }
        }
        else {
            // The child starts directly after the nearest earlier sibling that takes up room.
            return sib.getCloseEnd();
        }
    }

    /**
     * Draws the Node in the XMLTextDocument! This assumes it has a place to draw the Node's markup at!
     */
    public void
    visualize() {

        // Suppressed or disallowed nodes are never drawn, and a second call on a visible node
        // inserts nothing.
        if (visible || !canBeVisible || suppressedByParent) {
            return;
        }
        doc.parent.setActiveCaret(false);
        incGCCounter(1);

        // layout positions passed to the LayoutManager:
        // 1 open start, 2 open end, 3 close start, 4 close end

        if (hasContent()) {

            // we must insert in this place !!
            final int openpos = getOpenStart();

            final boolean nl = checkForNL(openpos);
            final StringBuffer buf = new StringBuffer();

            final LayoutManager lm = doc.lm;
            int index = -1;
            if (lm != null) {
                index = lm.getIndex(node.getNodeName());
            }
            buf.append(genPrefix(lm, 1, index, nl));

            if (!doc.drawSimpleTags()) {
                buf.append("<" + node.getNodeName());
                if (doc.isDrawingAttributes()) {
                    buf.append(getAttributes(node));
                }
                buf.append('>');
            }
            else {
                buf.append("[");
            }
            if (lm.isOnNewLine(2, index)) {
                buf.append('\n');
            }
            final StringBuffer epilog = new StringBuffer();
            epilog.append(genPrefix(lm, 3, index, false));

            if (!doc.drawSimpleTags()) {
                epilog.append("</" + node.getNodeName() + ">");
            }
            else {
                epilog.append("]");
            }

            if (lm.isOnNewLine(4, index)) {
                epilog.append('\n');
            }

            try {
                final int openstart = getOpenStart();
                final int closend = getCloseEnd();
                int open_len = buf.length();
                if (!doc.drawSimpleTags() && doc.isDrawingAttributes()) {
                    open_len = printColorizedTag(openstart, buf.toString());
                }
                else {
                    doc.insertString(openstart, buf.toString(), doc.MARKUP_STYLE);
                }

                setOpenLength(open_len);
                // The closing tag goes after the content, which has already moved right by
                // open_len because the opening tag was just inserted before it.
                doc.insertString(closend + open_len, epilog.toString(), doc.MARKUP_STYLE);
                setCloseLength(epilog.length());

                // Descendants shift by the opening tag only; nodes after the subtree shift by both
                // tags.
                addToDescOpenStart(open_len);
                addToFollowingOpenStart(open_len + epilog.length());
            }
            catch (final Exception e) {
                System.out.println(openpos + " - " + doc.getLength());
                e.printStackTrace();
            }

            visible = true;

            if (getParent() != null) {
                getParent().fix(this);
            }
            doc.parent.setActiveCaret(true);
            doc.updateLastVisible(this);

            return;
        }
        else {

            int openpos = 0;
            if (getParent() != null) {
                openpos = getParent().getVisualizePosition(this);
            }

            final boolean nl = checkForNL(openpos);

            switch (node.getNodeType()) {
                case Node.TEXT_NODE:
                    try {

                        final String nl_str = nl ? "\n" : "";
                        final String val = nl_str + ((CharacterData) node).getData();
                        doc.insertString(openpos, val, doc.DEFAULT_STYLE);
                        setOpenStart(openpos);
                        setOpenLength(val.length());

                        addToNextsOpenStart(val.length());

                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case Node.COMMENT_NODE:
                    try {
                        final String nl_str = nl ? "\n" : "";
                        final String val = nl_str + "<!--" + ((CharacterData) node).getData() + "-->";
                        doc.insertString(openpos, val, doc.COMMENT_STYLE);
                        setOpenStart(openpos);
                        setOpenLength(val.length());

                        addToNextsOpenStart(val.length());

                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case Node.ELEMENT_NODE:

                    final StringBuffer buf = new StringBuffer();
                    final LayoutManager lm = doc.lm;

                    final int index = lm.getIndex(node.getNodeName());

                    if (single) {

                        buf.append(genPrefix(lm, 1, index, nl));
                        if (!doc.drawSimpleTags()) {
                            buf.append("<" + node.getNodeName());
                            if (doc.isDrawingAttributes()) {
                                buf.append(getAttributes(node));
                            }
                            buf.append("/>");
                        }
                        else {
                            buf.append("[]");
                        }
                        if (lm.isOnNewLine(4, index)) {
                            buf.append('\n');
                        }
                        try {
                            int open_len = buf.length();
                            if (!doc.drawSimpleTags() && doc.isDrawingAttributes()) {
                                open_len = printColorizedTag(openpos, buf.toString());
                            }
                            else {
                                doc.insertString(openpos, buf.toString(), doc.MARKUP_STYLE);
                            }
                            setOpenStart(openpos);
                            setOpenLength(open_len);

                            addToNextsOpenStart(open_len);

                        }
                        catch (final Exception e) {
                            System.out.println(openpos + " - " + doc.getLength());
                            e.printStackTrace();
                        }

                        break;
                    }

                    buf.append(genPrefix(lm, 1, index, nl));
                    if (!doc.drawSimpleTags()) {
                        buf.append("<" + node.getNodeName());
                        if (doc.isDrawingAttributes()) {
                            buf.append(getAttributes(node));
                        }
                        buf.append('>');
                    }
                    else {
                        buf.append("[");
                    }
                    if (lm.isOnNewLine(2, index)) {
                        buf.append('\n');
                    }

                    // position where the closing tag starts
                    int closepos = openpos + buf.length();

                    buf.append(genPrefix(lm, 3, index, false));

                    if (!doc.drawSimpleTags()) {
                        buf.append("</" + node.getNodeName() + ">");
                    }
                    else {
                        buf.append("]");
                    }
                    if (lm.isOnNewLine(4, index)) {
                        buf.append('\n');
                    }

                    // Appends a newline when the next 150 characters after the insert point
                    // contain no line break, so long lines get split.
                    if (openpos + MAX_PARAGRAPH_LENGTH < doc.getLength()) {
                        try {
                            final String start =
                                    doc.getText(openpos, MAX_PARAGRAPH_LENGTH);
                            if (start.indexOf('\n') == -1) {
                                buf.append('\n');
                            }
                        } catch (final BadLocationException e) {
                            System.out.println("Bad check in posTree");
                        }
                    }

                    try {
                        int open_len = buf.length();
                        if (!doc.drawSimpleTags() && doc.isDrawingAttributes()) {
                            open_len = printColorizedTag(openpos, buf.toString());
                            // printColorizedTag drops the marker characters, and every marker lies
                            // inside the opening tag, so the close position moves left by the
                            // number of markers.
                            closepos = closepos - (buf.length() - open_len);
                        }
                        else {
                            doc.insertString(openpos, buf.toString(), doc.MARKUP_STYLE);
                        }
                        setOpenStart(openpos);
                        setOpenLength(closepos - openpos);
                        setContentLength(0);
                        // With buf holding both tags, the closing tag length is the inserted
                        // length minus the opening part. For example, 12 inserted with the close
                        // at openpos+7 gives 5.
                        setCloseLength(open_len - closepos + openpos);

                        addToNextsOpenStart(open_len);

                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
            }

            visible = true;

            // Only a node without a parent has nobody to inform.
            if (getParent() != null) {
                getParent().fix(this);
            }
            doc.updateLastVisible(this);
            doc.parent.setActiveCaret(true);
        }

    }

    /*
     * Determines whether a new line should be generated before this tag for readability purposes or not!
     */
    private boolean
    checkForNL(final int openpos) {

        boolean nl;
        try {
            // A newline is wanted only when the 150 characters before the position contain none;
            // positions within the first 150 characters never get one.
            nl = (openpos > MAX_PARAGRAPH_LENGTH)
                    && (doc.getText(openpos - MAX_PARAGRAPH_LENGTH,
                            MAX_PARAGRAPH_LENGTH).indexOf('\n') == -1);
        }
        catch (final BadLocationException e) {
            nl = false;
        }
        return nl;
    }

    /*
     * Generates a prefix for the format that has been previously specified by the LayoutManager.
     */
    private char[]
    genPrefix(final LayoutManager lm, final int where, final int index,
            final boolean useNL) {

        if (lm.isOnNewLine(where, index)) {
            if (lm.useOffs) {
                // The buffer holds one newline followed by getLevel() * offset spaces of
                // indentation. For example, level 2 and offset 4 give a newline plus 8 spaces.
                final char[] c = new char[getLevel() * lm.offset + 1];
                Arrays.fill(c, ' ');
                c[0] = '\n';
                return c;
            }
            else {
                return new char[] {'\n'};
            }
        }
        else if (useNL) {
            return new char[] {'\n'};
        }
        else {
            return new char[0];
        }

    }

    /**
     * Visualizes this node and all its descendants.
     */
    public void
    visualizeTrue() {
        visualize();
        for (int i = 0; i < getChildCount(); i++) {
            getAt(i).visualizeTrue();
        }
    }

    /**
     * Used to mark arguments when they are being outputted for highlighting purposes. This is done via a marker for
     * start and end!
     */
    private String
    getAttributes(final Node node) {

        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return new String();
        }

        final NamedNodeMap temp = ((Element) node).getAttributes();
        if ((temp == null) || (temp.getLength() == 0)) {
            return new String();
        }

        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < temp.getLength(); i++) {
            final Attr attr = (Attr) temp.item(i);
            // Characters 1 and 2 mark the start and end of each value, so printColorizedTag can
            // draw the value in attribute style and strip the markers.
            buf.append(' ').append(attr.getName()).append("=\"").append((char) (1))
                    .append(attr.getValue()).append((char) (2)).append("\"");
        }
        return buf.toString();
    }

    /**
     * Inserts a tag whose attribute values are enclosed in the start and end markers, drawing the values in attribute
     * style. Returns the length of the inserted text without the markers.
     */
    private int
    printColorizedTag(int openpos, final String tag) throws BadLocationException {

        // Cut out a piece of the tag which has no attribute!
        int attr_begin = tag.indexOf((char) (1));
        int open_len = tag.length();
        if (attr_begin == -1) {
            doc.insertString(openpos, tag, doc.MARKUP_STYLE);
            return open_len;
        }

        int endofprevtag = -1;

        while (attr_begin != -1) {
            String tag_part = tag.substring(endofprevtag + 1, attr_begin);

            // Each marker character (1 or 2) is dropped from the output, so the returned length is
            // the tag length minus two per attribute. For example, a 20-character tag with one
            // attribute returns 18.
            open_len--;
            doc.insertString(openpos, tag_part, doc.MARKUP_STYLE);
            openpos = openpos + tag_part.length();

            // Get the attribute now!
            final int attr_end = tag.indexOf((char) (2), attr_begin);
            tag_part = tag.substring((attr_begin + 1), attr_end);

            open_len--;
            doc.insertString(openpos, tag_part, doc.ATTR_STYLE);
            openpos = openpos + tag_part.length();

            attr_begin = tag.indexOf((char) (1), attr_end);
            endofprevtag = attr_end;
        }

        final String ending = tag.substring(endofprevtag + 1);
        doc.insertString(openpos, ending, doc.MARKUP_STYLE);

        return open_len;
    }

    /**
     * Removes the markup of this node from the document and corrects the positions of the tree.
     */
    public void
    hide() {

        // We sure are not visible so we need not to hide anything!
        if (!visible) {
            return;
        }

        int length = 0;
        if (single) {
            length = getCloseEnd() - getOpenStart();
            // remove chunk
            try {
                doc.superRemove(getOpenStart(), getCloseEnd());
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
            // set variables
            setOpenStart(-1);
            setOpenLength(0);
            visible = false;

            addToNextsOpenStart(-length);
        }
        else { // NOT SINGLE
            final int st1 = getOpenStart();
            final int st2 = getOpenEnd();
            final int st3 = getCloseStart();
            final int st4 = getCloseEnd();

            length = st2 - st1 + st4 - st3;

            // remove chunk
            try {
                // The closing tag is removed first; removing the opening tag first would shift st3
                // and st4 by the opening tag's length.
                doc.superRemove(st3, st4);
                doc.superRemove(st1, st2);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
            // set variables
            setOpenLength(0);
            setCloseLength(0);

            visible = false;

            // Once both tags are gone, a node whose start equals its end has no visible content
            // left, so it drops its stored position.
            if (getOpenStart() == getCloseEnd()) {
                setOpenStart(-1);
            }

            if (hasContent()) {
                // Descendants move left by the length of the removed opening tag only; the closing
                // tag lies after them.
                addToDescOpenStart(st1 - st2);
            }

            addToFollowingOpenStart(-length);
        }

        length = -length;
        // correct the parents

        PosTree no = getParent();
        while (no != null) {
            no.addToContentLength(length);
            // An ancestor that is hidden and has lost all its content drops its stored position,
            // so its position is later derived from its siblings again.
            if (!no.visible && (no.getOpenStart() == no.getCloseEnd())) {
                no.setOpenStart(-1);
            }
            no = no.getParent();
        }

        doc.findLastVisible();
    }

    /** Removes this node together with all its descendants from the document. */
    public void
    hideTrue() {

        // Locks on the root tree, so a concurrent hideTrue cannot interleave its position updates
        // with this one.
        synchronized (doc.posTree) {
            if (!visible && !hasContent()) {
                return;
            }

            try {
                // The length is negative, so adding it to ancestors and following nodes removes
                // the whole span of this subtree.
                final int length = getOpenStartTrue() - getCloseEndTrue();
                doc.superRemove(getOpenStartTrue(), getCloseEndTrue());

                PosTree no = getParent();
                while (no != null) {
                    no.addToContentLength(length);
                    no = no.getParent();
                }
                addToFollowingOpenStart(length);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }

            correct2invisible(this);
            doc.findLastVisible();
        }
    }

    private void
    correct2invisible(PosTree no) {

        // Stops at nodes that take up no room, so their subtrees are never walked; this relies on
        // a node with neither visibility nor content never having a positioned descendant.
        if (!no.visible && !no.hasContent()) {
            return;
        }

        no.setOpenStart(-1);
        no.visible = false;

        for (int i = 0; i < no.getChildCount(); i++) {
            correct2invisible(no.getChildAt(i));
        }
    }

    /**
     * Used by a Daughter Instance to correct the Offsets of the contentLength.. this should make things a lot easier
     */
    public void
    fix(final PosTree source) {
        int sourceLength = 0;
        if (source.single) {
            sourceLength = source.getCloseEnd() - source.getOpenStart();
        }
        else {
            sourceLength = source.getOpenEnd() - source.getOpenStart() + source.getCloseEnd() -
                    source.getCloseStart();
        }

        PosTree no = this;

        while (no != null) {
            // A hidden ancestor without a position takes the start of the newly drawn node,
            // because that node is now its first positioned content.
            if (!no.visible && !no.hasContent()) {
                no.setOpenStart(source.getOpenStart());
            }
            no.addToContentLength(sourceLength);
            no = no.getParent();
        }
    }

    /**
     * Relays the information about hidden status up to the children on this PosTree. It is called with true to suppress
     * the nodes
     */
    public void
    propagateSuppression(final boolean hide) {
        suppressedByParent = hide;

        // Children of a node that hides its children keep their own flag, so unfolding this node
        // later does not show them.
        if (!areChildrenVisible) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).propagateSuppression(hide);
        }
    }

    public void
    insert(final PosTree newChild, final int childIndex) {
        super.insert(newChild, childIndex);
        // A child added under a folded or child-hiding node inherits the suppression, so it stays
        // hidden when visualize is called.
        if (suppressedByParent || !areChildrenVisible) {
            newChild.propagateSuppression(true);
        }
    }

    public void
    add(final PosTree newChild) {
        super.add(newChild);
        if (suppressedByParent || !areChildrenVisible) {
            newChild.propagateSuppression(true);
        }
    }

    /**
     * Returns the direct predecessor of a node. This goes up in the tree until the previos sibling reveals something
     * (unless there is no parent or we are at root)
     */
    public PosTree
    getPrevious() {

        // Returns the last child itself, not its deepest descendant.
        if (getChildCount() > 0) {
            return getLastChild();
        }

        PosTree prev = this;

        // Climbs until some ancestor-or-self has a previous sibling.
        while ((prev != null) && (prev.getPreviousSibling() == null)) {
            prev = prev.getParent();
        }
        if (prev == null) {
            return null;
        }
        return prev.getPreviousSibling();
    }

    public PosTree
    getFirstChildWithContent() {
        for (int i = 0; i < getChildCount(); i++) {
            final PosTree cur = getAt(i);
            if (cur.visible || cur.hasContent()) {
                return cur;
            }
        }
        return null;
    }

    public PosTree
    getLastChildWithContent() {
        PosTree sib = null;
        for (int i = 0; i < getChildCount(); i++) {
            final PosTree current = getAt(i);
            if (current.visible || current.hasContent()) {
                sib = current;
            }
        }
        return sib;
    }

    public int
    getOpenStart() {
        return openStart;
    }

    public int
    getOpenStartTrue() {
        if (visible || hasContent()) {
            return getOpenStart();
        }
        else {
            return getParent().getVisualizePosition(this);
        }
    }

    public int
    getOpenEnd() {
        // For a single node closeLength is 0, so the open end and close start report -1; callers
        // must branch on single before using them.
        return (closeLength != 0 ? getOpenStart() + openLength : -1);
    }

    public int
    getOpenEndTrue() {
        return getOpenStartTrue() + openLength;
    }

    public int
    getCloseStart() {
        return (closeLength != 0 ? getOpenEnd() + contentLength : -1);
    }

    public int
    getCloseEnd() {
        // A hidden node with content spans exactly its content, so its end is its derived start
        // plus contentLength.
        if (!visible && hasContent()) {
            return getOpenStartTrue() + contentLength;
        }
        else {
            if (single) {
                return getOpenStart() + openLength;
            }
            else {
                return getCloseStart() + closeLength;
            }
        }
    }

    public int
    getCloseEndTrue() {
        if (!visible) {
            if (hasContent()) {
                return getOpenStartTrue() + contentLength;
            }
            // A hidden node without content has zero width, so its end equals its start.
            return getOpenStartTrue();
        }
        else {
            if (single) {
                return getOpenStart() + openLength;
            }
            else {
                return getCloseStart() + closeLength;
            }
        }
    }

    public void
    setOpenStart(final int i) {
        // Any negative value resets all lengths, so a node set to -1 never carries stale lengths;
        // callers that only want to move the start must pass a value of 0 or more.
        if (i >= 0) {
            openStart = i;
        }
        else {
            openStart = -1;
            contentLength = 0;
            openLength = 0;
            closeLength = 0;
        }
    }

    public void
    setContentLength(final int i) {
        contentLength = i;
    }

    public void
    addToContentLength(final int i) {
        contentLength += i;
    }

    public void
    setOpenLength(final int i) {
        openLength = i;
    }

    public void
    setCloseLength(final int i) {
        closeLength = i;
    }

    public boolean
    hasContent() {
        // A node counts as positioned when it is visible or hasContent is true; content is only
        // counted through visible descendants, which add their length in fix.
        return contentLength > 0;
    }

    /** This Method changes the length of the opening tag of the node ONLY! */
    public void
    addToLength(final int i) {
        openLength += i;
        PosTree tmpNode = getParent();
        while (tmpNode != null) {
            tmpNode.addToContentLength(i);
            tmpNode = tmpNode.getParent();
        }
    }

    public void
    addToDescOpenStart(final int i) {
        final PosTree last = getLastLeaf();
        PosTree tmpNode = getNextNode();
        // All nodes from the one after this node up to and including its last leaf are its
        // descendants in preorder, so the loop stops at the node following the last leaf. Only
        // nodes that already hold a position are shifted, because a node with openStart -1 derives
        // its position from its neighbours.
        final PosTree end = last.getNextNode();
        while (tmpNode != end) {
            if (tmpNode.visible || tmpNode.hasContent()) {
                tmpNode.openStart += i;
            }
            tmpNode = tmpNode.getNextNode();
        }
    }

    public void
    addToNextsOpenStart(final int i) {
        PosTree last = doc.getLastVisible();
        if (last == null) {
            last = getRoot();
        }

        // When this node starts after the last visible node, no later node holds a stored position
        // that could need shifting.
        if (last.getOpenStart() < getOpenStart()) {
            return;
        }

        PosTree cur = getNextNode();
        while ((cur != last) && (cur != null)) {
            if (cur.visible || cur.hasContent()) {
                cur.openStart += i;
            }
            cur = cur.getNextNode();
        }

        // The last visible node itself is shifted too, since the loop stops before reaching it.
        if (cur != null) {
            cur.openStart += i;
        }
    }

    public void
    addToFollowingOpenStart(final int i) {
        PosTree now = this;

        // Climbs to the nearest ancestor-or-self with a next sibling; everything from that sibling
        // onward in preorder follows this node's whole subtree, so descendants are not shifted
        // here.
        while ((now != null) && now.getNextSibling() == null) {
            now = now.getParent();
        }
        if (now != null) {
            PosTree cur = now.getNextSibling();
            PosTree last = doc.getLastVisible();
            if (last == null) {
                last = getRoot();
            }
            // The same early exit as in addToNextsOpenStart: positions after the last visible node
            // are not stored, so there is nothing to move.
            if (last.getOpenStart() < getOpenStart()) {
                return;
            }
            while ((cur != last) && (cur != null)) {
                if (cur.visible || cur.hasContent()) {
                    cur.openStart += i;
                }
                cur = cur.getNextNode();
            }
            if (cur != null) {
                cur.openStart += i;
            }
        }
    }
}
