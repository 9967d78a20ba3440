/*
 * A Swing tree view over a Clark DOM document, where selections, mouse clicks and named commands
 * turn into edits of the document. Right-click builds an XMLTreePopup from flags computed from the
 * current selection, and the popup reports the chosen command back to actionPerformed;
 * handleCommand reaches the same dispatcher after checking those flags. Each editing command
 * changes the document through the XMLTreeModelZ model or by publishing ClarkEvents, records steps
 * in the document's UndoManager, revalidates the touched elements and closes the undo step.
 * Per-document state comes from ClarkEditor.MEMORY keyed by the current document, and the static
 * mustScroll flag is shared by every tree instance.
 */
package clark.editor.XMLTree;

import clark.choosers.XSLTChooser;
import clark.common.DOMUtils;
import clark.constraints.ParentConstrainer;
import clark.constraints.fsaConstraints.FSConstrainer;
import clark.constraints.fsaConstraints.FSConstraint;
import clark.constraints.fsaConstraints.FSConstraintsManager;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.editor.UndoManager;
import clark.editor.XMLMessage.ErrorsInfoDialog;
import clark.editor.XMLTable.XMLTable;
import clark.editor.XMLTable.XMLTableModel;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.multiApply.QueryChooser;
import clark.statistics.NodeInfo;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.lib.SetsLib;
import clark.xpathTools.XPathRenameProcessor;
import clark.xslt.XSLTProcessor;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * This class represent the JTree object that serves as a GUI component for the
 * editor.
 */

public class XMLTree extends JTree implements TopicPublisher, ActionListener {

	/** The renderer for all nodes that appear in the Tree */
	XMLTreeCellRenderer cellRenderer;

	/**
	 * The selection listener that is responsible for highlighting of selected
	 * items in the TextArea
	 */
	XMLTreeSelectionListener selectionListener;

	/*
	 * The horisontal scrollingBar
	 */
	JScrollBar hScroll;
	
	/**
	 * Static, so one enableScrollCorrection call on any tree arms the next scrollPathToVisible
	 * call on any tree, and that call clears it again.
	 */
	public static boolean mustScroll = false;

	public static boolean errorMessagesSubtree = false;

	/**
	 * Representation of the Tree as a GUI, using DOMTree Model
	 */
	public XMLTree() {
		super();

		// The model receives this tree, and the renderer is registered as its listener, so
		// renderer state follows model changes; the root is hidden, so the document's top nodes
		// appear as the first visible level.
		setModel(new XMLTreeModelZ(this));
		setRootVisible(false);

		cellRenderer = new XMLTreeCellRenderer();
		cellRenderer.setBackgroundSelectionColor(Color.red);
		getModel().addTreeModelListener(cellRenderer);
		this.setCellRenderer(cellRenderer);

		// In-place editing uses a ClarkTextField inside the standard tree editor, but
		// isPathEditable below still limits which rows can open it.
		setCellEditor(new DefaultTreeCellEditor(this, cellRenderer,
				new DefaultCellEditor(new ClarkTextField())));

		selectionListener = new XMLTreeSelectionListener(this);
		getSelectionModel().addTreeSelectionListener(selectionListener);

		// A non-null tooltip text registers the tree with Swing's tooltip manager; the single
		// space is only a placeholder for that registration.
		setToolTipText(" ");
		setEditable(true);

		// One DDManager object receives both click and drag events, so it sees a whole
		// press-drag-release sequence.
		DDManager ddManager = new DDManager(this);
		addMouseListener(ddManager);
		addMouseMotionListener(ddManager);
	}

	/** overruled so that only Text/Comment nodes are editable */
	public boolean isPathEditable(TreePath path) {
		// Only text and comment nodes can be edited in place; element rows never open the editor,
		// so renaming elements goes through the "Rename" command instead.
		Node node = (Node) path.getLastPathComponent();
		return (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.COMMENT_NODE);
	}
	
	
	/**
	 * Entry point for commands that do not come from the popup: it applies the same allowsCommand
	 * check the popup uses, against flags built from the current selection. An empty selection or
	 * a disallowed command only beeps, and an accepted one is forwarded to actionPerformed as an
	 * ACTION_PERFORMED event.
	 */
	public void handleCommand(String command){
	  TreePath[] tp = this.getSelectionModel().getSelectionPaths(); 
	  if(tp == null || tp.length <= 0 ||!XMLTreePopup.allowsCommand(command, this.updateSelectionFlags(tp))){
	     Toolkit.getDefaultToolkit().beep();
	     return;
	   }
	
	  actionPerformed( new ActionEvent(this,ActionEvent.ACTION_PERFORMED, 
			           						command) );
	}

	/** execute the necessary action to scroll path into visibility */
	public void scrollPathToVisible(TreePath path) {

		// Scrolling happens only once per enableScrollCorrection call, so selection changes that
		// were not armed leave the viewport where it is.
		if(!mustScroll) return;
		mustScroll = false;
	
		if (path != null) {
			makeVisible(path);
			Rectangle bounds = getPathBounds(path);
			if (bounds != null) {
				
				// If the row ends at least 40 pixels before the right edge of the viewport, the
				// rectangle is moved to x = 0 so the view also scrolls fully left.
				if (bounds.x + bounds.width < getVisibleRect().width - 40)
					bounds.x = 0;

				// The rectangle is stretched to the viewport height and centred on the row. For
				// example, with a viewport 400 high and a row 20 high, diff is 380, so the height
				// becomes 400 and y moves up by 190, which puts the row in the middle of the view.
				int diff = getVisibleRect().height - bounds.height;
				bounds.height += diff;
				bounds.y -= diff / 2;

				scrollRectToVisible(bounds);
				if (accessibleContext != null) {
					((AccessibleJTree) accessibleContext)
							.fireVisibleDataPropertyChange();
				}
			}
		}
	}
	
	/**
	 * Arms the next scrollPathToVisible call; without this call the override returns at once.
	 */
	public void enableScrollCorrection(){
		mustScroll = true;
	}

	/** set the error information for errors that are currently present */
	public void setErrors(Errors errors) {
		cellRenderer.setErrors(errors);
	}

	/** reinitialize renderer so that it can be reused by another document */
	public void clear() {
		cellRenderer.setErrors(null);
	}

	/**
	 * method to be called when Layout of the tree needs to be reloaded
	 * correctly works only in conjunction with XMLTree.reloadFromModel();
	 */
	public void reloadTreeLayout() {
		// Without a current document there is no DTD to look up, so nothing changes. Otherwise the
		// renderer gets the layout stored for the document's DTD name before the visible rows are
		// refreshed.
		Long key = ClarkEditor.MEMORY.getCurrent();
		if (key == null)
			return;

		cellRenderer.layout = ClarkEditor.MEMORY
				.getDTDTreeLayout(ClarkEditor.MEMORY.getDocumentDTDName(key));

		reloadFromModel();
	}

	/**
	 * notifies the <CODE>XMLTreeModel<CODE> to reload a tree
	 * this is used then the TreeLayout is reset
	 */
	public void reloadFromModel() {

		// Walks every expanded path under the root and reports each expanded node, and each of its
		// children, as changed to the model, so rows that are visible get redrawn with the current
		// layout. Children of collapsed nodes are not touched.
		Enumeration e = getDescendantToggledPaths(new TreePath(getModel()
				.getRoot()));
		while (e.hasMoreElements()) {
			TreePath tp = (TreePath) e.nextElement(); // getNext source path
			Node node = (Node) tp.getLastPathComponent();

			getModel().valueForPathChanged(tp, node);

			ListIterator li = DOMUtils.pickChildren(node).listIterator();
			while (li.hasNext()) {

				Object test = li.next();
				getModel().valueForPathChanged(tp.pathByAddingChild(test), test);

			}

		}

	}

	/** method required by the interface */
	public void topicHandleResponse(ClarkEvent event, ClarkEvent request) {
	}

	/**
	 * check if you should raise a popup menu for this event
	 */
	public void checkPopup(MouseEvent e) {
		// Only events with the right mouse button are handled, and only over a row; a click on
		// empty space does nothing.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0)
			return;

		TreePath tp = getPathForLocation(e.getX(), e.getY());
		if (tp == null || tp.getLastPathComponent() == null) {
			return;
		}

		// A right-click on a row that is not selected replaces the selection with that row, while
		// a right-click inside an existing multi-selection keeps all of it.
		if (!getSelectionModel().isPathSelected(tp)) {
			getSelectionModel().setSelectionPath(tp);
		}

		// When the current document status is 0, the document's own handler gets the node and a
		// screen point instead of the popup: the click position is turned into screen coordinates
		// and moved 10 pixels down.
		if (ClarkEditor.MEMORY.getCurrentDocStatus() == 0) {
			ExternalProcessor processor = ClarkEditor.MEMORY
					.getCurrentDocHandler();
			Point loc = getLocationOnScreen();
			Point point = e.getPoint();
			point.x += loc.x;
			point.y += loc.y + 10;
			processor.processNode(
					(Node) getSelectionModel().getSelectionPath()
							.getLastPathComponent(), point

			);
			return;
		}

		boolean[] selectionFlags = updateSelectionFlags(getSelectionModel()
				.getSelectionPaths());
		XMLTreePopup popup = new XMLTreePopup(this, selectionFlags, this);

		// The popup is packed first so its preferred height is known. It is then moved up in
		// 10-pixel steps until its bottom edge fits in the visible area or y drops to zero or
		// below, and it is shown 20 pixels right of the click.
		int y = e.getY();
		popup.pack();

		// make sure menu drops in visible area - ergo shift it no more than
		// would be possible
		while (!getVisibleRect().contains(e.getX(), y
				+ popup.getPreferredSize().height)
				&& y > 0)
			y -= 10;

		popup.show(this, e.getX() + 20, y);
	}

	// /////////// method for moving around the DOM
	/**
	 * Move the selected nodes under a new parent chosen by the user.
	 */
	public void changeParent() {

		// Moves the selected nodes under a new parent element chosen by the user, and does nothing
		// when the selection is empty.
		if (this.getSelectionCount() == 0)
			return;

		// processPaths turns the selection into one contiguous run of siblings under their lowest
		// common ancestor, so the nodes to wrap share the single parent dropNode.
		LinkedList listT = processPaths(getSelectionPaths());
		clearSelection();
		XMLTreeModelZ model = (XMLTreeModelZ) getModel();

		Node dropNode = ((Node) listT.getFirst()).getParentNode();

		LinkedList listToMove = new LinkedList();

		// The run is selected again node by node, between lockArea and unlockArea on the active
		// text pane. Element names and "#PCDATA" for text nodes form the content word checked
		// against the DTD; comments are left out of that word.
		ClarkEditor.clarkFrame.getActiveFrame().getTextPane().lockArea();
		ListIterator li = listT.listIterator();
		while (li.hasNext()) {
			Node node = (Node) li.next();

			
			if(node.getNodeType() == Node.ELEMENT_NODE)
				listToMove.add(node.getNodeName());
			else
				if(node.getNodeType() == Node.TEXT_NODE)
					listToMove.add("#PCDATA");
			
			addSelectionPath(new TreePath(DOMUtils.getPath(node)));
		}
		ClarkEditor.clarkFrame.getActiveFrame().getTextPane().unlockArea();

		Long key = ClarkEditor.MEMORY.getCurrent();
		DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(key);

		String selected = null;

		String wildCard = "";

		// Without a DTD no chooser is shown, selected stays null and the method returns without
		// changing anything.
		if (dtd != null) {

			LinkedList parents = dtd.getPossibleParents(listToMove);
			ListIterator possibleElements = dtd
					.getPossibleValidParents(listToMove.listIterator());

			LinkedList list = new LinkedList();
			LinkedList list2;

			while (possibleElements.hasNext())
				list.add(possibleElements.next());

			// For a drop node that is an element, the allowed names are the ones the DTD accepts
			// at the run's position, given the normalized siblings before the run and after it. At
			// document level, only the DOCTYPE name can wrap the run.
			if (dropNode.getNodeType() != Node.DOCUMENT_NODE) {

				list2 = DOMUtils.pickChildren(dropNode);
				LinkedList testWord = DOMUtils.makeWord(list2);
				List before = DOMUtils.normalizeList(testWord.subList(0, list2
						.indexOf(listT.getFirst())));
				List after = DOMUtils.normalizeList(testWord.subList(list2
						.indexOf(listT.getLast()) + 1, list2.size()));

				try {
					possibleElements = dtd.getPossibleElements(dropNode
							.getNodeName(), before.listIterator(), after
							.listIterator());
				} catch (Exception err1) {
					// Any failure of the DTD query is treated as "no allowed names", which leaves
					// list2 empty instead of stopping the command.
					possibleElements = null;
				}

				list2.clear();
				if (possibleElements != null)
					while (possibleElements.hasNext())
						list2.add(possibleElements.next());
			} else {
				list2 = new LinkedList();
				list2.add(dtd.getDOCTYPE());
			}

			// Five candidate lists go to the chooser: every non-empty tag as a wildcard, the DTD's
			// possible parents, the names allowed at the position, the valid parents and the
			// parents that ParentConstrainer derives for the run. Each list is sorted before it is
			// shown.
			LinkedList constrained = ParentConstrainer.getConstrainedParents(
					listT, ClarkEditor.MEMORY.getDocumentDTDName(ClarkEditor.MEMORY.getCurrent()));

			// wild card is allowed not to prevalidate against correctness
			ListIterator allTags = dtd.getAllNonEmptyTags();
			LinkedList wildCard1 = new LinkedList();
			while (allTags.hasNext())
				wildCard1.add(allTags.next());

			XMLTreeModelZ.sortStringList(wildCard1);
			// --------------------------------------------------------

			XMLTreeModelZ.sortStringList(list2);
			XMLTreeModelZ.sortStringList(list);
			XMLTreeModelZ.sortStringList(parents);
			XMLTreeModelZ.sortStringList(constrained);

			ParentChooser pc = new ParentChooser(wildCard1, parents, list2,
					list, constrained, "Choose a parent");
			selected = pc.chooseParent();
		}

		if (selected == null)
			return;

		// The model builds the new parent around the run, and the returned node is recorded as one
		// INSERT_SINGLE undo step.
		Node parent = model.changeParent(selected.trim(), listT);

		UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(key);
		if (undo != null) {
			undo.putEvent(UndoManager.INSERT_SINGLE, parent);
			undo.undoCompleted();
		}

		Errors errors = Validator.getCurrentErrors();
		String docDTDName = ClarkEditor.MEMORY.getDocumentDTDName(key);
		String docDoctype = ClarkEditor.MEMORY.getDocumentDoctype(key);

		// The new parent gets a full element check. Its own parent gets a single-element check
		// only when it is an element, because a document node has no content model to check. The
		// errors collected are then published, and the document is marked modified.
		Validator.checkElement((Element) parent, docDTDName, docDoctype, errors);
		Node oldParent = parent.getParentNode();
		if (oldParent.getNodeType() == Node.ELEMENT_NODE) {
			Validator.checkSingleElement((Element) oldParent, docDTDName,
					docDoctype, errors);
		}

		Validator.publishNewErrors(errors);
		ClarkEditor.MEMORY.setCurrentModified(true);


		model.selectNode(parent, false);

	}
	
	
	protected void processKeyEvent(KeyEvent e){
		// KeyboardManager sees every key event before JTree's own key handling.
		KeyboardManager.check4keys(e);
		super.processKeyEvent(e);
	}
	
	public void processMouseEvent(MouseEvent ev) {
		// The mouse modifiers are stored before the default processing, which may fire selection
		// events, so the selection listener can read them in its handler.
		selectionListener.keyStatus = ev.getModifiers();
		super.processMouseEvent(ev);
	}

	/**
	 * Dispatches on the command text and mostly ignores case; each branch returns when it is done,
	 * so the first match wins. Order matters: "Insert Parent" must be tested before the general
	 * "Insert" prefix, or it would be taken as an insert.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equalsIgnoreCase("Expand Subtree")) {

			// get top message Nodes
			LinkedList top = retainParents(getSelectionModel()
					.getSelectionPaths());
			// Only selected nodes with no selected ancestor are expanded, because expanding an
			// ancestor already opens everything below it.
			ClarkEditor.clarkFrame.setStatus("Expanding tree");
			ListIterator li = top.listIterator();
			while (li.hasNext())
				expandSubTree((Node) li.next());

			ClarkEditor.clarkFrame.clearStatus();
			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Collapse Subtree")) {
		        TreePath[] paths = 	getSelectionModel().getSelectionPaths();
		        if(paths == null || paths.length == 0) return;
			// get top message Nodes
			LinkedList top = retainParents(paths);

			ClarkEditor.clarkFrame.setStatus("Collapsing tree");
			// Only paths whose node is a top node are collapsed; selected descendants stay in the
			// state they had inside the collapsed parent.
			for(int i = 0; i < paths.length;i++){
				if(top.indexOf(paths[i].getLastPathComponent()) != -1)
			   collapsePath(paths[i]);
			 }
			ClarkEditor.clarkFrame.clearStatus();
			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Rename")) {

			TreePath[] tp = getSelectionModel().getSelectionPaths();
			Long key = ClarkEditor.MEMORY.getCurrent();
			DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(key);

			LinkedList v1 = null;
			LinkedList v2 = null;
			LinkedList wildCard = new LinkedList();
			LinkedList selected = null;
			boolean onlyElements = false;

			// wild card is allowed not to prevalidate against correctness
			if (dtd == null) {
				JOptionPane.showMessageDialog(this,
						"The current document has no DTD assigned.\n Operation cancelled!",
						"No DTD", JOptionPane.ERROR_MESSAGE);
				return;
			}
			ListIterator allTags = dtd.getAllTags();
			while (allTags.hasNext())
				wildCard.add(allTags.next());

			// arrange the possible values from all selected
			for (int i = 0; i < tp.length; i++) {
				Node node = (Node) tp[i].getLastPathComponent();
				if (node.getNodeType() == Node.ELEMENT_NODE) {

					// v1 collects the names allowed at each selected element's position and keeps
					// only the ones common to all selected elements. A root element, whose parent
					// is the document, can only take the DOCTYPE name.
					onlyElements = true;
					LinkedList v1temp = new LinkedList();

					// the root element can only take the DOCTYPE name
					Node parent = node.getParentNode();
					if (parent.getNodeType() == Node.DOCUMENT_NODE)
						v1temp.add(dtd.getDOCTYPE());
					else {
						v1temp = DOMUtils.pickChildren(parent);

						LinkedList testWord = DOMUtils.makeWord(v1temp);

						// The sibling word is split around the element: names before it, and names
						// after it up to the end, are normalized and passed to the DTD as context.
						List before = DOMUtils.normalizeList(testWord.subList(0,
								v1temp.indexOf(node)));
						List after = DOMUtils.normalizeList(testWord.subList(
								v1temp.indexOf(node) + 1, testWord.size()));

						ListIterator possibleElements = null;
						try {
							possibleElements = dtd.getPossibleElements(parent
									.getNodeName(), before.listIterator(),
									after.listIterator());
						} catch (Exception err) {
							possibleElements = null;
						} // not possible to allocate

						// The list is reused for the results, so a failed DTD query leaves this
						// element with no allowed names, and retainAll then empties v1 as well.
						v1temp.clear();
						if (possibleElements != null)
							while (possibleElements.hasNext())
								v1temp.add(possibleElements.next());
					}

					if (v1 == null)
						v1 = v1temp;
					else
						v1.retainAll(v1temp);
					// rejects those elements that are not found
					// in relation to DTD to all other selected elements

					// -----------------------------------------------------------------

					v1temp = new LinkedList();
					// v2 keeps the names whose content model accepts the element's current
					// children, again common to all selected elements. selected is overwritten on
					// each pass, so it reflects only the last element processed.
					LinkedList testWord = DOMUtils.makeWord(
							DOMUtils.pickChildren(node), true);
					ListIterator possibleElements = dtd
							.getPossibleValidParents(testWord.listIterator());
					while (possibleElements.hasNext())
						v1temp.add(possibleElements.next());

					if (v2 == null)
						v2 = v1temp;
					else
						v2.retainAll(v1temp);
					// rejects those elements that are not found
					// in relation to DTD to all other selected elements

					selected = dtd.getPossibleParents(testWord);
				}
			}

			// onlyElements is true exactly when at least one element was processed, and that also
			// guarantees v1 and v2 are not null before they are sorted.
			if (!onlyElements) {
				JOptionPane
						.showMessageDialog(
								this,
								"The current selection does not contain any Element nodes\n to rename. Operation cancelled!",
								"No Elements to Rename",
								JOptionPane.ERROR_MESSAGE);
				return;
			}

			String name;

			XMLTreeModelZ.sortStringList(wildCard);
			XMLTreeModelZ.sortStringList(v1);
			XMLTreeModelZ.sortStringList(v2);
			XMLTreeModelZ.sortStringList(selected);

			ParentChooser pc = new ParentChooser(wildCard, selected, v1, v2,
					null, "Rename node");

			name = pc.chooseParent();
			if (name == null)
				return;

			// have to convert the selected nodes to List
			LinkedList list = new LinkedList();
			for (int i = 0; i < tp.length; i++)
				list.add(tp[i].getLastPathComponent());

			// The chosen name goes to every selected node, not only the elements, and any
			// exception from the rename processor is swallowed without a message.
			XPathRenameProcessor renameThem = new XPathRenameProcessor(name);
			try {
				renameThem.processCurrentDoc(list);

			} catch (Exception ignored) {
			}

			return;
		}

		// trims off white space from selected Text Nodes
		if (e.getActionCommand().equalsIgnoreCase("Trim Text Nodes")) {
			TreePath[] tp = getSelectionModel().getSelectionPaths();

			Long key = ClarkEditor.MEMORY.getCurrent();
			UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(key);

			HashSet top = new HashSet();

			// Every selected node is passed to the model's trimming with the undo manager. Only
			// the selected elements are collected for prevalidation afterwards, called with its
			// flag set to true.
			for (int i = 0; i < tp.length; i++) {
				Node node = (Node) tp[i].getLastPathComponent();
				if(node.getNodeType() == Node.ELEMENT_NODE)
					top.add(node.getNodeType() == Node.ELEMENT_NODE ? (Object)node : node.getParentNode());
				((XMLTreeModelZ) getModel()).trimTextNode(node, undo);
			}
			
			Validator.prevalidateNodes(top, key, true);

			if (undo != null)
				undo.undoCompleted();
			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Delete Subtree")
			
			) {

			// Only the top nodes are deleted, since deleting an ancestor already removes the
			// selected nodes below it; set_reverse reverses their order before the loop.
			LinkedList top = retainParents(
					getSelectionModel().getSelectionPaths());
			top = SetsLib.set_reverse(top);
			
			// for selection correction
			Node selectPrev = DOMUtils.findPrecedingNode((Node) top.getLast());
			// The node before the last entry of the reversed list is found before anything is
			// removed, so the selection can move to the node that follows it once the deletion is
			// done.
			Long key = ClarkEditor.MEMORY.getCurrent();
			UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(key);
			HashSet parents = new HashSet();
			
			// Selection handling in the text areas is switched off for the whole loop and switched
			// back on only after the undo step is closed.
			selectionListener.stopSelectionInAreas = true;

			ListIterator li = top.listIterator();
			while (li.hasNext()) {
				Node node = (Node) li.next();
				// Each parent is collected before its child leaves the tree. The node is recorded
				// as a DELETE undo step and published as event 2001 under the key ELEMENT, with
				// HOLD_DRAW set to true; the tree does not remove the node itself.
				parents.add(node.getParentNode());

				if (undo != null)
					undo.putEvent(UndoManager.DELETE, node);
				
				Hashtable infoData = new Hashtable();
				infoData.put("ELEMENT", node);
				infoData.put("HOLD_DRAW", new Boolean(true));
				ClarkEvent delete = new ClarkEvent(2001,
					0, true, this, infoData);

				ClarkEditor.EVENT_MANAGER.topicPublish(delete);
				
			}
			
			((XMLTreeModelZ) getModel()).correctTextSiblings(parents);
			
			// After the loop, text siblings are corrected and only the affected parents are
			// prevalidated, so nothing is checked in a half-finished state.
			Validator.prevalidateNodes(parents,key,false);

			if (undo != null)
				undo.undoCompleted();
			selectionListener.stopSelectionInAreas = false;
			
			( (XMLTreeModelZ) getModel()).selectNode(DOMUtils.findFollowingNode(selectPrev), false);

			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Info")) {
			TreePath p = getSelectionModel().getSelectionPath();
			if (p == null)
				return;
			Node node = (Node) p.getLastPathComponent();
			new NodeInfo(node).show();
			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Delete Node")
				) {
			TreePath[] tp = getSelectionModel().getSelectionPaths();

			Long key = ClarkEditor.MEMORY.getCurrent();
			UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(key);
			LinkedList list = new LinkedList();
			HashSet elements = new HashSet();

			// Unlike "Delete Subtree", every selected node is deleted, including nodes inside
			// other selected subtrees.
			for (int i = 0; i < tp.length; i++)
				list.add(tp[i].getLastPathComponent());
			
			list = SetsLib.set_reverse(list);
			
			// for selection correction
			Node selectPrev = DOMUtils.findPrecedingNode((Node) list.getLast());
			
			ListIterator li = list.listIterator();
			while (li.hasNext()) {
				Node node = (Node) li.next();

				// Each node becomes a DELETE_SINGLE undo step, and its parent is collected so text
				// siblings can be corrected and the parent prevalidated afterwards.
				if (undo != null)
					undo.putEvent(UndoManager.DELETE_SINGLE, node);
				// if this is Element node - make sure its CDATA sibs are ok
				// after it's gone
				elements.add(node.getParentNode());

				// Published as event 2010 with the node under the key NODE, which is a different
				// code and key from the subtree deletion.
				Hashtable infoData = new Hashtable();
				infoData.put("NODE", node);
				ClarkEvent delete = new ClarkEvent(2010,
						0, true, this, infoData);

				ClarkEditor.EVENT_MANAGER.topicPublish(delete);
			}
			
			// now correct all
			((XMLTreeModelZ) getModel()).correctTextSiblings(elements);
			
			Validator.prevalidateNodes(elements,key,false);


			if (undo != null)
				undo.undoCompleted();
			
			((XMLTreeModelZ) getModel()).selectNode(DOMUtils.findFollowingNode(selectPrev), false);

			return;
		}
		
		if (e.getActionCommand().equalsIgnoreCase("Insert Parent")) {
			changeParent();
			return;
		}
		
		// A command ending in " Child" inserts at position 0 under each selected node. Any other
		// command inserts right after each selected node, inside that node's parent.
		if (e.getActionCommand().startsWith("Insert")){
			String command = e.getActionCommand();
			
			Long key = ClarkEditor.MEMORY.getCurrent();
			UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(key);
			
			Errors errors = Validator.getCurrentErrors();
			String docDTDName = ClarkEditor.MEMORY.getDocumentDTDName(key);
			DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(key);
			
			
			XMLTreeModelZ model = (XMLTreeModelZ) getModel();
			int notComplete1 = 0;
			TreePath[] tp = getSelectionModel().getSelectionPaths();
			Node[] list = new Node[tp.length];
			for (int i = 0; i < list.length; i++)
				list[i] = (Node) tp[i].getLastPathComponent();

			
			//preapre in case agglomeration should take place with 
			//possible text node
			Node node = null;
			boolean isForChild = command.endsWith(" Child");
			
			
			if (command.startsWith("Insert Element")) {

				Node directParent = null;
				int childPosition = 0;

				// TagChooser is told the target position only when exactly one node is selected;
				// with more than one, it gets a null parent and position 0.
				if (list.length == 1) {
					if (isForChild)
						directParent = list[0];
					else {
						directParent = list[0].getParentNode();
						childPosition = model.getIndexOfChild(
								directParent, list[0]) + 1;
					}
				}

				TagChooser chooser = new TagChooser(directParent,
						childPosition);
				String elSelected = chooser.showDialog(null);

				if (elSelected == null)
					return;

				// One prototype node is created in the document of the first selected node, and
				// each target gets its own shallow clone of it.
				node = list[0].getOwnerDocument().createElement(elSelected);
				
			}else
			if (command.startsWith("Insert Comment")) {
				node = list[0].getOwnerDocument().createComment(
						" ");
			} else
				if (command.startsWith("Insert Text")) {
					node = list[0].getOwnerDocument().createTextNode(
							" ");
				} else
					return;
			
			String docDoctype = ClarkEditor.MEMORY.getDocumentDoctype(key);
			for (int i = 0; i < list.length; i++) {
				Node directParent = list[i];
						
				//no new text node next to an existing text node
				if(node.getNodeType() == Node.TEXT_NODE){
					// A new text node is skipped where the node at the insertion point is already
					// a text node, namely the first child when inserting as child and the next
					// sibling otherwise.
					Node curNode = isForChild? directParent.getFirstChild() : directParent.getNextSibling();
					if(curNode != null && curNode.getNodeType() == Node.TEXT_NODE){
						continue;
					}
				}	
						
				Node insert = node.cloneNode(false);
				if (insert.getNodeType() == Node.ELEMENT_NODE
					&& dtd != null) {
	
					// With a DTD available, the attributes the DTD provides are added to each new
					// element before it is inserted.
					XMLParser.expandAttributes((Element) insert,dtd);
				}

				int childPosition = 0;

				if (!isForChild) {
					directParent = list[i].getParentNode();
					childPosition = model.getIndexOfChild(directParent,
							list[i]) + 1;
				}

				// Targets whose parent is not an element, such as nodes directly under the
				// document, are skipped. For those nothing is inserted, validated or recorded.
				if (directParent.getNodeType() == Node.ELEMENT_NODE) {
					model.insertNode(insert, directParent, childPosition);
	
					// A new text node may sit next to other text, so the parent's text siblings
					// are corrected. The parent is then rechecked as a single element, and a new
					// element is checked too.
					if (insert.getNodeType() == Node.TEXT_NODE)
						model.correctTextSiblings(directParent);
	
					Validator.checkSingleElement(
							(Element) directParent, docDTDName, docDoctype,
							errors);
					
					if(insert.getNodeType() == Node.ELEMENT_NODE){
						Validator.checkSingleElement(
								(Element) insert, docDTDName, docDoctype, errors);
						}

					if (undo != null)
						undo.putEvent(UndoManager.INSERT, insert);
					
					notComplete1++;
				}
			}

			// notComplete1 counts the nodes actually inserted. Only when it is above zero is the
			// document marked modified, the errors published and the undo step closed.
			if (notComplete1 > 0) {
				ClarkEditor.MEMORY.setCurrentModified(true);
				Validator.publishNewErrors(errors);

				if (undo != null)
					undo.undoCompleted();
			}

			return;
		}

		// if nodes are chosen to which a finite state constrains need to be
		// applied
		if (e.getActionCommand().equalsIgnoreCase("RegExpr. Constraints")) {
			applyFiniteStateConstraints();
			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Invoke XSLT")) {
			invokeXSLT(getSelectionModel().getSelectionPaths());
			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Cut")) {
			TreePath[] tp = getSelectionModel().getSelectionPaths();
			UndoManager undo = ClarkEditor.MEMORY
					.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());

			// The undo step is closed only when the model reports that the cut changed something.
			if (((XMLTreeModelZ) getModel()).cut(tp, undo))
				undo.undoCompleted();

			return;
		}

		if (e.getActionCommand().equalsIgnoreCase("Copy")) {
			(( (XMLTreeModelZ)getModel())).copy(getSelectionModel().getSelectionPaths());
			return;
		}

		if (e.getActionCommand().startsWith("Paste")) {

			// Pasting needs a prior copy. A copied subtree that belongs to another document is
			// first adopted into the current one, and the adopted subtree replaces the stored
			// copy.
			if ( (( (XMLTreeModelZ)getModel())).copyElement == null)
				return;

			Document doc = ClarkEditor.MEMORY.getDocument(
					ClarkEditor.MEMORY.getCurrent());
			if ( (( (XMLTreeModelZ)getModel())).copyElement.getOwnerDocument() != doc)
				 (( (XMLTreeModelZ)getModel())).copyElement = Loader.adoptSubtree(doc,
						 (( (XMLTreeModelZ)getModel())).copyElement);

			TreePath[] tp = getSelectionModel().getSelectionPaths();
			UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(
					ClarkEditor.MEMORY.getCurrent());
			
			// "Paste As Child" pastes inside each selected node; every other "Paste…" command
			// pastes beside it.
			if(e.getActionCommand().equalsIgnoreCase("Paste As Child"))		 
				((XMLTreeModelZ) getModel()).paste(tp, true, undo);
			else	
				((XMLTreeModelZ) getModel()).paste(tp, false, undo);

			if (undo != null)
				undo.undoCompleted();
		}

		// The query text is whatever follows the "q:" prefix.
		if (e.getActionCommand().startsWith("q:")) {
			new QueryChooser(e.getActionCommand().substring(2)).show();
			return;
		}

		if (e.getActionCommand().startsWith("attr:")) {
			TreePath[] tp = getSelectionModel().getSelectionPaths();
			if (tp == null || tp.length == 0)
				return;

			LinkedList list = new LinkedList();
			for (int i = 0; i < tp.length; i++)
				list.add(tp[i].getLastPathComponent());

			// The attribute name is the text after the five-character "attr:" prefix. Its value is
			// asked for once, using the first selected node and the DTD, and an empty or blank
			// answer cancels the command.
			String attribute = e.getActionCommand().substring(5);
			String value = XMLTable.getAttributeValue(
					(Element) list.getFirst(), attribute, ClarkEditor.MEMORY
							.getDocumentDTD(ClarkEditor.MEMORY.getCurrent()));

			if (value == null || value.trim().length() == 0)
				return;

			UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(
					ClarkEditor.MEMORY.getCurrent());

			// One event object is reused. Its NODE entry is replaced before each publish, so
			// subscribers must read it during topicPublish, and every element also gets an
			// INSERT_ATTR undo step holding its new attribute node.
			Hashtable data = new Hashtable();
			data.put("ATTRIBUTE", attribute);
			data.put("VALUE", value);

			ClarkEvent insert = new ClarkEvent(2012,
					0, true, this, data);

			// inform all that attributes have changed
			ListIterator li = list.listIterator();

			while (li.hasNext()) {
				Element element = (Element) li.next();
				data.put("NODE", element);
				ClarkEditor.EVENT_MANAGER.topicPublish(insert);

				if (undo != null)
					undo.putEvent(UndoManager.INSERT_ATTR, element
								.getAttributeNode(attribute));
			}

			((XMLTableModel) ClarkEditor.clarkFrame.m_xmlAttribTable.getModel())
					.refreshTable();

			if (undo != null)
				undo.undoCompleted();

			return;
		}

		// The user-defined attribute entry is handed over to the attribute table as its "Add
		// Attribute" command.
		if (e.getActionCommand().startsWith("%% user defined %%")) {
			ClarkEditor.clarkFrame.m_xmlAttribTable
					.actionPerformed(new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED, "Add Attribute"));
			return;
		}

		if (e.getActionCommand().startsWith("Errors Info")) {
			TreePath[] paths = getSelectionModel().getSelectionPaths();
			if (paths == null)
				return;

			new ErrorsInfoDialog(paths);
			return;
		}
	}

	// /////////////Helping methods
	/**
	 * Finds the lowest common parent of the given paths and returns the run of
	 * its children that spans all of them.
	 */
	public static LinkedList processPaths(TreePath[] paths) {

		// If any path has a single component, that component alone is returned.
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].getPathCount() == 1) { // if they are already top
				LinkedList res = new LinkedList();
				res.add(paths[i].getLastPathComponent());
				return res;
			}

		}

		// The common prefix of the parent paths is narrowed path by path. Where two prefixes
		// split, only the shared part is kept, and where one contains the other, the shorter one
		// is kept.
		TreePath shared = paths[0].getParentPath();

		for (int i = 1; i < paths.length; i++) {
			TreePath processed = paths[i].getParentPath();
			int sharedNodes = 0;

			// get all shared parents on the same level
			while (sharedNodes < shared.getPathCount()
					&& sharedNodes < processed.getPathCount()
					&& shared.getPathComponent(sharedNodes) == processed
							.getPathComponent(sharedNodes))
				sharedNodes++;

			// trim - if not all nodes are included in one parent subtree
			if (!(sharedNodes == shared.getPathCount() || sharedNodes == processed
					.getPathCount())) {

				// Example: for paths root/A/B/x and root/A/C/y, the parent paths root/A/B and
				// root/A/C share two components and neither contains the other, so shared becomes
				// root/A.
				Object[] cutIt = new Object[sharedNodes];
				for (int t = 0; t < sharedNodes; t++)
					cutIt[t] = shared.getPathComponent(t);

				shared = new TreePath(cutIt);
			} else
			// one path contains the other - keep the shorter one
			if (shared.getPathCount() != sharedNodes)
				shared = processed;
		}
		// now get all the nodes that are the same level alone
		LinkedList res = DOMUtils
				.pickChildren((Node) shared.getLastPathComponent());
		// include holds, without duplicates, the child of the shared node that lies on each
		// selected path. In the example that is B and C, found at index 2.
		LinkedList include = new LinkedList();
		int index = shared.getPathCount();

		for (int i = 0; i < paths.length; i++)
			if (!include.contains(paths[i].getPathComponent(index)))
				include.add(paths[i].getPathComponent(index));

		// Children of the shared node are dropped from both ends until the first and last are
		// included nodes, leaving the contiguous run from B to C; nodes between them are kept even
		// if they were not selected.
		while (!include.contains(res.getFirst()))
			res.removeFirst();

		while (!include.contains(res.getLast()))
			res.removeLast();

		return res;
	}

	/**
	 * Keeps the selected nodes that have no selected ancestor. For example, selecting A and its
	 * descendant A/B returns only A; the result follows the order of the paths given.
	 */
	public LinkedList retainParents(TreePath[] tp) {

		LinkedList top = new LinkedList();
		Set set = new HashSet();

		for (int i = 0; i < tp.length; i++) {
			set.add(tp[i].getLastPathComponent());
		}

		for (int i = 0; i < tp.length; i++) {
			Node node = (Node) tp[i].getLastPathComponent();
			Node parent = node.getParentNode();

			// The climb stops at the first selected ancestor or at the document node, so a node is
			// kept only when the climb reaches the document; each selected node therefore needs a
			// parent chain that ends in a document node.
			while (parent.getNodeType() != Node.DOCUMENT_NODE
					&& !set.contains(parent))
				parent = parent.getParentNode();

			if (parent.getNodeType() == Node.DOCUMENT_NODE) {
				top.add(node);
			}
		}

		return top;
	}

	
	/**
	 * Makes every node below the given one visible, without recursion. The walk goes down
	 * first-child links to a leaf, makes the leaf's path visible (which expands all its ancestors)
	 * and then moves to the next sibling, climbing up where there is none.
	 */
	public void expandSubTree(Node node) {

		Node candidate = node.getFirstChild();
		while (candidate != null && candidate != node) {
			if (candidate.getFirstChild() != null) {
				candidate = candidate.getFirstChild();
				continue;
			}

			makeVisible(new TreePath(DOMUtils.getPath(candidate)));

			// if there are no further siblings at current level
			if (candidate.getNextSibling() == null) {
				// go up until either an element with next siblings is reached
				// or the subtree root is reached
				while (candidate.getNextSibling() == null && candidate != node) {
					candidate = candidate.getParentNode();
				}
				// The climb stops at the starting node, so the walk never leaves its subtree; a
				// node without children does not enter the loop at all.
				if (candidate == node)
					return;// root is reached
			}
			// at least one next sibling now exists
			candidate = candidate.getNextSibling();
		}
	}

	public void applyFiniteStateConstraints() {

		// choose from the list of defined constraints and apply it

		TreePath[] paths = getSelectionModel().getSelectionPaths();
		// If no constraints can be read, the user gets a message and nothing else happens.
		// Otherwise the first constraint is offered as the default choice.
		Vector v = FSConstraintsManager.readConstraints("fsa_const.mem",
				(short) 2,true);
		if (v == null || v.size() == 0) {
			JOptionPane
					.showMessageDialog(
							ClarkEditor.clarkFrame,
							"There are no Regular Expression Constraints defined!",
							"No Constraints", JOptionPane.ERROR_MESSAGE);
			return;
		}

		FSConstraint selected = (FSConstraint) JOptionPane
				.showInputDialog(ClarkEditor.clarkFrame,
						"Choose a constraint to apply:",
						"Finite State Constraints",
						JOptionPane.QUESTION_MESSAGE, null, v.toArray(), v
								.get(0));

		if (selected == null)
			return;

		// A single selected node gets a direct valid or not-valid answer that names the
		// expression; with more than one, the constraint is applied to the whole list by
		// FSConstrainer.
		if (paths.length == 1) { // if only one selected
			if (FSConstrainer.checkSingle(
					(Node) paths[0].getLastPathComponent(), selected, null,
					null))
				JOptionPane
						.showMessageDialog(
								ClarkEditor.clarkFrame,
								"The content is valid according to \""
										+ selected.getExpr() + "\".",
								"Result", JOptionPane.INFORMATION_MESSAGE);
			else
				JOptionPane
						.showMessageDialog(
								ClarkEditor.clarkFrame,
								"The content is NOT valid according to \""
										+ selected.getExpr() + "\".",
								"Result", JOptionPane.ERROR_MESSAGE);
		} else {
			LinkedList list = new LinkedList();
			for (int i = 0; i < paths.length; i++)
				list.add(paths[i].getLastPathComponent());

			FSConstrainer.applyConstraint(selected, list, null, null);
		}
	}

	public void invokeXSLT(TreePath[] sPaths) {

		// Nothing happens without a selection or when the file chooser is cancelled.
		if (sPaths == null || sPaths.length == 0)
			return;

		XSLTChooser xsltChooser = new XSLTChooser();
		String fileName = xsltChooser.showDialog();
		if (fileName == null)
			return;

		// The stylesheet is applied only to the top selected nodes, so a subtree is never
		// transformed once as a whole and again through a selected descendant.
		LinkedList selections = retainParents(sPaths);
		Document xsltDoc = xsltChooser.getXSLT();

		XSLTProcessor transformer = new XSLTProcessor(xsltDoc, fileName);

		// A failing transformation is reported in a dialog with the exception's message, and its
		// stack trace is printed.
		try {
			transformer.processCurrentDoc(selections);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Error During Tranformation",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	/** returns the flags which describe actions allowed for Selected Paths */
	private boolean[] updateSelectionFlags(TreePath[] tp){
		// Each flag starts as allowed, and any selected node can only clear it, so the result is
		// what the whole selection permits.
		boolean allowTopLevel = true;//ROOT
		boolean allowRootChild = true;
		boolean allowChildren = true;
		boolean allowText = true;
		
		DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(
				ClarkEditor.MEMORY.getCurrent());
		for(int pi = 0; pi < tp.length;pi++){
		Node node = (Node)tp[pi].getLastPathComponent();
		
		switch(node.getNodeType()){
		 	case Node.ELEMENT_NODE: 
		 		// Selecting a root element, whose parent is the document, clears both top-level
		 		// flags.
		 		if(node.getParentNode().getNodeType() == Node.DOCUMENT_NODE){
		 			allowTopLevel = allowRootChild = false;
		 		}
		 		
		 		// An element declared EMPTY in the DTD clears allowChildren; if the DTD lookup
		 		// throws, the flag keeps its current value.
		 		try{
		 			if(dtd != null && dtd.isEmpty(node.getNodeName()))
		 				allowChildren = false;
		 		}catch(Exception ex){ };
		 		break;
		 	// Text and comment nodes can have no children and disallow text insertion.
		 	case Node.TEXT_NODE: 
		 	case Node.COMMENT_NODE: allowChildren = allowText = false; break;
		 			
		}}
		
		
		boolean canPaste = ((XMLTreeModelZ) getModel()).canPaste();
		
		boolean hasErrSingleSelection = tp.length == 1 ;
		Long key = ClarkEditor.MEMORY.getCurrent();
		boolean hasErrors =  ClarkEditor.MEMORY.getDocumentErrors(key).hasErrors();
		
		// XMLTreePopup.allowsCommand reads these flags by position, so the order allowTopLevel,
		// allowRootChild, allowChildren, canPaste, single selection, allowText, hasErrors must
		// stay the same.
		boolean[] result = {
				allowTopLevel, allowRootChild,
				allowChildren,canPaste,
				hasErrSingleSelection,allowText,
				hasErrors
				};
		
		return result;
	}

}
