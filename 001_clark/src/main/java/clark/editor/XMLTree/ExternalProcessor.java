package clark.editor.XMLTree;

import clark.w3c.dom.Node;

import java.awt.Point;

/**
 * This interface is meant to show the function (item, position) which needs to
 * be implemented by any class that wants to create an ExternalDiaplay. Two
 * implementations are necessary an ExternalProcessor and an ExternalRenderer. See
 * ExternalDisplayPackage documentation for info.
 */
public interface ExternalProcessor {

    /**
     * processNode is supposed to process an DOM Node, and do some useful action
     * starting from its position in the tree. Item item represents the Node
     * currently selected as it is returned by XMLTreeCellRenderer. Item might be
     * null if there are multiple selections. At point p (relative to the XMLTree)
     * there might be a MouseEvent: in this case a 'click'. Eventually is null.
     *
     * @param item
     * @param p
     */
    void processNode(Node item, Point p);

    /**
     * showInfo simply display some infos about the event occured at point p
     * relative to the XMLTree. Parameter item represents the node currently
     * selected (it is the result of some earlier renderer process). If p is
     * outside the range of renderer's area then item might be null. However if
     * item is not null it represents the DOM Node currently selected. Of course if
     * Users can select more than one node item is always null.
     *
     * @param item
     * @param p
     */
    void showInfo(Node item, Point p);
}
