/*
 * Renders each DOM node row of a Swing tree by taking the default selection look and then
 * replacing the text, colour, icon and tooltip according to the node type. An element shows its
 * name, or a label and colour from the optional layout manager when that manager is enabled and
 * has an entry for the name. Nodes reported invalid by the errors object are drawn red instead of
 * their type colour. The tree-model listener and topic response methods do nothing.
 */
package clark.editor.XMLTree;

import clark.editor.XMLTree.layout.TreeLayoutManager;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.validator.Errors;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;

class XMLTreeCellRenderer extends DefaultTreeCellRenderer 
    implements TreeModelListener, TopicPublisher {

    /**
     * Stays null until setErrors is called, and while null no node is coloured as invalid.
     */
    Errors errors = null;
    /**
     * Consulted only when non-null and enabled, and getIndex returns -1 for element names it has
     * no entry for.
     */
    public TreeLayoutManager layout = null;
    private static final ImageIcon commentImage = new ImageIcon("resources/pic/icon/comI.gif");

    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean sel,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {

        // Every row value must be a Node, or this cast throws ClassCastException.
        Node node = (Node) value;
        Color color_txt = Color.blue;

        // Called first so that selection background and default icons are set before this method
        // overrides text, foreground and icon on the returned component.
        Component component = super.getTreeCellRendererComponent(
            tree,
            value,
            sel,
            expanded,
            leaf,
            row,
            hasFocus);

        // Node types not handled in the switch keep this empty label and the blue default colour.
        String label = "";
        String toolTipExtra = null;

        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE :
                Element elem = (Element) node; // the node
                label = node.getNodeName();
                // For an element named "para" the tooltip becomes " <para> ".
                toolTipExtra = " <" + label + "> ";

                if (layout != null && layout.isEnabled()) {
                    int index = layout.getIndex(label);
                    if (index != -1) {
                        // A null text from the layout falls back to the plain element name.
                        label = layout.getText(index, elem);
                        if (label == null)
                            label = node.getNodeName();

                        Color color = layout.getColor(index);
                        if (color != null)
                            color_txt = color;
                        
                         // Unless the layout asks for the original tooltip, the tooltip shows the
                         // layout label instead of the bracketed name.
                         if (!layout.isOriginalToolTip())
                            toolTipExtra = label;
                    }
                }
                break;

            case Node.COMMENT_NODE :
                label = "<!--" + node.toString() + "-->";
                color_txt = Color.black;
                break;

            case Node.TEXT_NODE :
            case Node.CDATA_SECTION_NODE :
                CharacterData cdata = (CharacterData) node; // the node
                label = cdata.getData();
                color_txt = Color.black;
                break;
        }

        // Only the displayed text is trimmed, so the tooltip keeps any leading or trailing
        // whitespace of text nodes.
        setText(label.trim());

        // set the color of the label according to validity 
        if (errors != null && !errors.isValid(node)) {

            // An invalid node is white while selected and red otherwise.
            if (sel)
                setForeground(Color.white);
            else
                setForeground(Color.red);
        } else {
            setForeground(color_txt);
        }

        // set icon
        if (node != null) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // Elements always get the closed icon, even when expanded, while text and CDATA
                // rows keep the icon chosen by the superclass.
                setIcon(getClosedIcon());
            } else if (node.getNodeType() == Node.COMMENT_NODE) {
                setIcon(commentImage);
            }
        }

        // toolTipExtra is null only for comment, text and CDATA nodes, so their tooltip is the
        // full untrimmed label.
        if (toolTipExtra == null)
            setToolTipText(label);
        else
            setToolTipText(toolTipExtra);

        return component;
    }

    public void setErrors(Errors errors) {

        this.errors = errors;
    }

    /** Needed for TreeModelListener interface */
    public void treeNodesChanged(TreeModelEvent e) {
    }

    /** Needed for TreeModelListener interface */
    public void treeNodesInserted(TreeModelEvent e) {
    }

    /** Needed for TreeModelListener interface */
    public void treeNodesRemoved(TreeModelEvent e) {
    }

    /** Needed for TreeModelListener interface */
    public void treeStructureChanged(TreeModelEvent e) {
    }

    public void topicHandleResponse(ClarkEvent request, ClarkEvent response) {
    }
}
