/*
 * Reacts to a new lead selection in the XML tree by scrolling that path into view. Unless Ctrl or
 * Shift is held, it broadcasts the node through the editor's event manager under the key "NODE".
 * It then records the node as the current node of the document. Ctrl or Shift skips both steps,
 * and stopSelectionInAreas skips only the broadcast.
 */
package clark.editor.XMLTree;

import clark.editor.ClarkEditor;
import clark.events.ClarkEvent;
import clark.w3c.dom.Node;

import java.awt.event.InputEvent;
import java.util.Hashtable;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class XMLTreeSelectionListener implements TreeSelectionListener {

    private XMLTree tree;
    /**
     * Input modifier bits, tested against the CTRL and SHIFT masks, that the caller stores before
     * the selection changes.
     */
    public int keyStatus = 0;
    public boolean stopSelectionInAreas = false;

    XMLTreeSelectionListener(XMLTree tree) {
        this.tree = tree;
    }

    public void valueChanged(TreeSelectionEvent evt) {
        TreePath path = evt.getNewLeadSelectionPath();
        
        // A null lead path means the selection was cleared, so nothing is scrolled or published.
        if (path == null) return;
                        
        Node node = (Node) path.getLastPathComponent();
        tree.scrollPathToVisible(path);
        
        // Returning here for multi-selection gestures also skips the current-node update below.
        if ((keyStatus & InputEvent.CTRL_MASK) != 0 ||
            (keyStatus & InputEvent.SHIFT_MASK) != 0) return;
            
        if (!stopSelectionInAreas) {

			Hashtable hash = new Hashtable();
			hash.put("NODE", node);
			
			ClarkEvent event = new ClarkEvent(0, 
											0,
											true,
											tree,
											hash);

			ClarkEditor.EVENT_MANAGER.topicPublish(event);
		}
        
        // The tree model must be an XMLTreeModelZ, and a null index leaves the current node
        // unrecorded.
        Long super_id = ((XMLTreeModelZ) tree.getModel()).getDocIndex();

        if (super_id != null)
            ClarkEditor.MEMORY.updateCurrentDocNode(super_id, node);
    }
}
