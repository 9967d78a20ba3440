/*
 * Builds an intersected AVM tree from a list of loaded nodes and lets the user refine it in the
 * editor. The constructor names a new root after the first list element, runs an
 * IntersectProcessor over the list, and registers the root as an editor document whose DOMInfo
 * points back to this manager. processNode, given a tree node and a screen point, offers that
 * node's recorded choices, narrows the processor's active mask and reruns it. Once a refinement
 * leaves a single entry, the manager unlinks itself from the document and releases the processor.
 */
package clark.trale;

import clark.choosers.DTDChooser;
import clark.editor.ClarkEditor;
import clark.editor.XMLTree.ExternalProcessor;
import clark.editor.XMLTree.XMLTree;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.trale.intersect.IntersectProcessor;
import clark.trale.intersect.NodeRecord;
import clark.validator.Errors;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.Point;
import java.awt.Toolkit;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class TraleManager implements ExternalProcessor {

	private IntersectProcessor processor;
	/**
	 * Set by showResult when the tree is registered as a document; cleared once refinement
	 * finishes.
	 */
	DOMInfo domInfo = null;

	//create objects to do processing and call run

	public TraleManager(LinkedList result) {

        // The first list element's toString supplies the root element name, so the list must not
        // be empty.
        ClarkEditor.clarkFrame.setStatus("Intersecting trees...");

		Document doc = Loader.getEmptyDocument();
		Element root = doc.createElement(result.get(0).toString());
		doc.appendChild(root);

		// The DTD name given to the processor is fixed; the DTD used to display the result is
		// asked for separately in showResult.
		processor = new IntersectProcessor(result, root, "Xtest2.dtd");
		processor.run();
		ClarkEditor.clarkFrame.clearStatus();
		// If the user cancels the DTD choice, nothing is registered and domInfo stays null.
		showResult(root);
	}


	public void processNode(Node node,Point p) {
		// Only elements can carry work-space records, so other nodes are ignored without a signal.
		if(node.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		// The processor's work space maps tree nodes to their records; an element without a record
		// gets a beep instead of a dialog.
		NodeRecord rec = (NodeRecord)processor.getWorkSpace().get(node);
		if(rec == null) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		ChoiceDialog dialog = new ChoiceDialog("Choose entry",rec,(Element)node);
		LinkedList result = dialog.showDialog(p);
		// A null list means the dialog was closed without a choice, so the mask stays unchanged.
		if(result == null) {
			return;
		}
		// The mask must be refined before run is called again; the list that run returns is what
		// updates the displayed tree.
		processor.refineActiveMask(result);
		//result now contains the refinement

		//Update GUI
		updateGUI(processor.run());

		// A single remaining entry ends the session: type -1 and the cleared manager link undo
		// what showResult set on the DOMInfo.
		if(result.size() == 1) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Success !!!","The target structure is found!",JOptionPane.INFORMATION_MESSAGE);
			processor.cleanUp();
			processor = null;
			domInfo.type = -1;
			domInfo.manager = null;
			domInfo = null;
			ClarkEditor.runGC(true);
		}
	}

	private void updateGUI(LinkedList result) {
		Long docID = ClarkEditor.MEMORY.getCurrent();

		//Repaint textarea
		ClarkEditor.clarkFrame.refreshAllTextAreas(docID);

		//Remove errors
		ClarkEditor.MEMORY.getDocumentErrors(docID).clearAll(false);

		//Update tree
		ClarkEditor.clarkFrame.validateCurrent(false,false);
		// By this point the current document's text areas have been repainted, its errors cleared
		// and the document revalidated; only then are tree nodes updated from the run result.
		XMLTree tree = ClarkEditor.clarkFrame.m_xmlTree;
		XMLTreeModelZ model = (XMLTreeModelZ) tree.getModel();
		model.updateTreeNodes(result);
		tree.expandSubTree((Node) tree.getModel().getRoot());
	}


	public void showInfo(Node node,Point p) {
		// No information view exists; every request only beeps.
		Toolkit.getDefaultToolkit().beep();
	}


	public void showResult(Node result) {

		String title = "AVM Structure";
		String name = new DTDChooser("Choose a DTD for the Intersection").showDialog();
		if (name == null) {
			return;
		}
		String path = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(name);

		//create domInfo
		domInfo = new DOMInfo(result.getOwnerDocument(), name, path, title, null, new Errors());
		// Type 0 together with the manager link ties this document to the manager; processNode
		// resets both when refinement finishes.
		domInfo.type = 0;
		domInfo.manager = this;
		Long docID = ClarkEditor.MEMORY.putDocument(domInfo);

		//opens result in a window for viewing
		ClarkEditor.FRAME_ADAPTER.needsValidation = true;
		ClarkEditor.clarkFrame.showDocument(docID);
		XMLTree tree = ClarkEditor.clarkFrame.m_xmlTree;
		tree.expandSubTree((Node) tree.getModel().getRoot());

	}


}
