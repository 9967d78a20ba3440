/*
 * Handles mouse triggers and popups for one text pane. Each offset is mapped to a PosTree node
 * with PosTree.getPosTree on the document's posTree, and ClarkEvents are published through the
 * global event manager. A click either shows node information, selects a node's opening tag, or
 * publishes a selection inside one text node. If the selection is not a well-formed fragment but
 * starts and ends in text nodes under one parent, both text nodes are split and the tree is asked
 * to re-parent the enclosed nodes. Undo records the splits, and they are rolled back if the
 * re-parenting fails. createPopup derives permission flags from selectedNodes and the DTD.
 */
package clark.editor.XMLText;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.ExternalProcessor;
import clark.editor.XMLTree.XMLTree;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.editor.XMLTree.XMLTreePopup;
import clark.events.ClarkEvent;
import clark.loader.XMLParser;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

public class ToolManager
{
	private XMLTextPane owner;
	/**
	 * Nodes examined by updateFlags; retrieveSelectedNodes replaces the whole list rather than
	 * appending to it.
	 */
	private LinkedList selectedNodes = new LinkedList();
	/**
	 * Recomputed by updateFlags before each popup and passed to XMLTreePopup in declaration order.
	 */
	boolean canDelete;
	boolean canInsertSibling;
	boolean canInsertChild;
	boolean canPaste;
	boolean singleNodeSelected;

  ToolManager(XMLTextPane owner)
  {
  	this.owner = owner;
  }

  /**
   * Handles a mouse trigger in the text area: shows node information,
   * selects the node under the mouse or processes the current selection.
   */
  public void processTriggerEvent(MouseEvent me){
	 	int pos = owner.viewToModel(me.getPoint());
		int start = owner.getSelectionStart();
		int end = owner.getSelectionEnd();
		PosTree tree = PosTree.getPosTree(owner.m_document.posTree,pos);
		if(tree == null) //no node at this position
			return;
	 	// A click outside the current selection collapses the selection to the click point. A
	 	// click inside it, with both ends inclusive, keeps it.
	 	if(pos < start || pos > end){
	 		owner.setCaretPosition(pos);
	 		start = pos;
	 		end = pos;
	 	}
		// Document status 0 only reports the node: it publishes topic 2007 with NODE and shows the
		// handler's info at the click point in screen coordinates, 10 pixels lower.
		if(ClarkEditor.MEMORY.getCurrentDocStatus() == 0) {
			//publish node info and show its documentation
			Hashtable info = new Hashtable();
			info.put("NODE",tree.node);
			ClarkEvent event = new ClarkEvent(2007,0,true, owner.m_document,info);
			ClarkEditor.EVENT_MANAGER.topicPublish(event);
			ExternalProcessor ext = ClarkEditor.MEMORY.getCurrentDocHandler();
			Point point = owner.getLocationOnScreen();
			Point me2 = me.getPoint();
			me2.x += point.x;
			me2.y += point.y+10;
			ext.showInfo(tree.node,me2);
		} else {
			// With no selection, a non-text node gets its opening tag selected; clicking a text
			// node changes nothing.
			if(start==end) {
				//nothing selected - select the opening tag of a non-text node
				int type = tree.node.getNodeType();
				if(type != Node.TEXT_NODE) {
					owner.setSelectionStart(tree.getOpenStart());
					owner.setSelectionEnd(tree.getOpenEnd());
					owner.selectEl = false;
					Hashtable info = new Hashtable();
					info.put("NODE",tree.node);
					ClarkEvent event = new ClarkEvent(2007,0,true, owner.m_document,info);
					ClarkEditor.EVENT_MANAGER.topicPublish(event);
				}
			}else if(!checkSelection(start,end)){
				//selection is not a well-formed fragment
				PosTree tree1 = PosTree.getPosTree(owner.m_document.posTree,start);
				PosTree tree2 = PosTree.getPosTree(owner.m_document.posTree,end);
				// An end at tree2's opening-tag start, or at its closing-tag start for a
				// non-single node, belongs to the next markup, so the node is looked up at end-1
				// instead.
				if(end == tree2.getOpenStart() || ((!tree2.single) && (end == tree2.getCloseStart()))) tree2 = PosTree.getPosTree(owner.m_document.posTree,end-1);
				if(tree1.node.getNodeType() == Node.TEXT_NODE && tree2.node.getNodeType() == Node.TEXT_NODE && tree1.node.getParentNode() == tree2.node.getParentNode()){
					//selection starts and ends in text nodes of the same parent:
					//- split off both ends of the selection
					//- publish the enclosed nodes
					//- let the tree give them a new parent
					XMLTree xmlTree = ClarkEditor.clarkFrame.m_xmlTree;
					UndoManager undo = ClarkEditor.MEMORY.getDocumentUndo(owner.docID);
					// Split offset is relative to the text node's start; for example, a node
					// starting at 40 with a selection at 45 gives 5. The node returned by the
					// split becomes the first collected node.
					int split = start-tree1.getOpenStart();
					Node one = ((XMLTreeModelZ)xmlTree.getModel()).splitTextNode((Text)tree1.node,split);
					if(undo!=null)
						undo.putEventSplit((Text)tree1.node,split);
					LinkedList temp = new LinkedList();
					// Computed from tree1 before the document tree is changed.
					int finalPos = tree1.getCloseEnd()+1;
					Node parent = one.getParentNode();
					// Collects siblings from the split point up to tree2's node, which is added
					// after the loop, so it appears exactly once.
					while(one != null && one != tree2.node){
						temp.add(one);
						one = one.getNextSibling();
					}
					temp.add(tree2.node);
					// The second split keeps the text after the selection end out of the collected
					// nodes.
					split = end-tree2.getOpenStart();
					((XMLTreeModelZ)xmlTree.getModel()).splitTextNode((Text)tree2.node,split);
					if(undo!=null)
						undo.putEventSplit((Text)tree2.node,split);
					Hashtable info = new Hashtable();
					info.put("CHILDREN",temp);
					ClarkEvent ev = new ClarkEvent(2022,0,true,owner.m_document,info);
					ClarkEditor.EVENT_MANAGER.topicPublish(ev);
					owner.setSelectionStart(finalPos);
					owner.setSelectionEnd(tree2.getCloseEnd());
					// The pane is locked only for the duration of changeParent.
					owner.lockArea();
					xmlTree.changeParent();
					owner.unlockArea();
					// Here one refers to tree2's node. If it still has its old parent,
					// changeParent did nothing, so the recorded splits are undone; otherwise the
					// undo steps are closed as one unit.
					if(one.getParentNode() == parent){
						//operation failed
						if(undo!=null)
							undo.undo(null,null);
					}else{
						//operation succeeded
						if(undo!=null)
							undo.undoCompleted();
					}
				}
				// Every non-well-formed selection ends here, whether or not re-parenting happened.
				return;
			}
			//publish a selection inside a single text node
			start = owner.getSelectionStart();
			end = owner.getSelectionEnd();
			PosTree tree1 = PosTree.getPosTree(owner.m_document.posTree,start);
			PosTree tree2 = PosTree.getPosTree(owner.m_document.posTree,end);
			if(start != end && tree2.getOpenStart() == end) {
				tree2 = PosTree.getPosTree(owner.m_document.posTree,end-1);
			}
			// Publishes only when the selection lies within one text node. For a node spanning 10
			// to 20 and a selection from 12 to 15, LEFT is getText(10,2), MIDDLE is (12,3) and
			// RIGHT is (15,5).
			if(tree1 == tree2 && tree1.node.getNodeType() == Node.TEXT_NODE) {
				Hashtable info = new Hashtable();
				info.put("NODE",tree1.node);
				try {
					info.put("LEFT",owner.getText(tree1.getOpenStart(),start-tree1.getOpenStart()));
					info.put("RIGHT",owner.getText(end,tree1.getCloseEnd()-end));
					info.put("MIDDLE",owner.getText(start,end-start));
				}catch(Exception ex){
					// If any part of the text cannot be read, no event is published.
					return;
				}
				ClarkEvent event = new ClarkEvent(2009,0,true, owner.m_document,info);
				ClarkEditor.EVENT_MANAGER.topicPublish(event);
			}
		}

		return;
  };

  /**
  * Creates popup window with actions available for selected elements
  */
  public void createPopup(MouseEvent me){
		updateFlags();
		boolean[] x = {canDelete,canInsertSibling,canInsertChild,canPaste,singleNodeSelected};
		XMLTreePopup popup = new XMLTreePopup(ClarkEditor.clarkFrame.m_xmlTree,x,owner);
		int y = me.getY();
		popup.pack();
		while(!owner.getVisibleRect().contains(me.getX(),y+popup.getPreferredSize().height) && y>0) y -= 10;
		popup.show(owner,me.getX(),y);
		return;
	}

  private void updateFlags(){
		// All flags start permissive, and each selected node can only clear them; an empty list
		// leaves them true.
		canDelete = true;
		canInsertSibling = true;
		canInsertChild = true;
		canPaste = true;
		DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(ClarkEditor.MEMORY.getCurrent());
		for(ListIterator iterator = selectedNodes.listIterator();iterator.hasNext();){
			Node temp = (Node)iterator.next();
			switch(temp.getNodeType()){
				case Node.ELEMENT_NODE
					: if(temp.getParentNode().getNodeType()==Node.DOCUMENT_NODE) {
							canInsertSibling = false;
							canDelete = false;
						}
				  	try{
							// A DTD declaring the element empty forbids children; a failing DTD
							// lookup leaves the flag unchanged.
							if(dtd!=null && dtd.isEmpty(temp.getNodeName()))
								canInsertChild = false;
						}catch(Exception e){}
						break;
				case Node.TEXT_NODE
					: canInsertChild = false;
						break;
				case Node.COMMENT_NODE
					: canInsertChild = false;
						break;
			}
		}
		// canPaste is always taken from the tree model, overriding the initial value.
		canPaste = ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).canPaste();
		singleNodeSelected = selectedNodes.size() ==1;
		return;
	}

  /**
   * Orders the two nodes by true open start, then walks backward from the later node's last leaf
   * to the earlier node. It fails on any node that is hidden but could be visible and is not
   * suppressed by its parent.
   */
  private boolean checkSelectedNodesForHoles(PosTree node1, PosTree node2){
		if(node1.getOpenStartTrue()>node2.getOpenStartTrue()){
			PosTree temp = node1;
			node1 = node2;
			node2 = temp;
		}
		node2 = node2.getLastLeaf();
		while(node1!=node2){
			if(node2.visible==false && (node2.canBeVisible == true) && (node2.suppressedByParent == false))
				return false;
			node2 = node2.getPreviousNode();
		}
		return true;
	}

	private boolean checkSelection(int start, int end){
		PosTree begin = PosTree.getPosTree(owner.m_document.posTree,start);
		// end is exclusive, so the last selected character is at end-1.
		PosTree finish = PosTree.getPosTree(owner.m_document.posTree,end-1);
		// Two text ends are well-formed only when they are the same node. Otherwise a text end
		// that is only partly covered fails, and the rest must parse into at least one node, with
		// parse errors counting as failure.
		if(finish.node.getNodeType() == Node.TEXT_NODE && begin.node.getNodeType() == Node.TEXT_NODE)
			return begin == finish;
		if(begin.node.getNodeType() == Node.TEXT_NODE && begin.getOpenStart()<start)
			return false;
		if(finish.node.getNodeType() == Node.TEXT_NODE && finish.getCloseEnd()>end)
			return false;
		try {
			if(XMLParser.parseString(owner.m_document.posTree.node.getOwnerDocument(),owner.getSelectedText(),null).hasChildNodes())
				return true;
			else
				return false;
		}catch(Exception e){
			return false;
		}
	}

	private void correctSelection(int start, int end){
		PosTree tree1,tree2;
		tree1 = PosTree.getPosTree(owner.m_document.posTree,start);
		tree2 = PosTree.getPosTree(owner.m_document.posTree,end-1);
		if(!owner.m_caret.isMovingLeft() && end==owner.getCaretPosition()){
			if(tree2.getOpenStartTrue() == end || tree2.getCloseStart() == end)
				tree2 = PosTree.getPosTree(owner.m_document.posTree,end-1);
		}
		if(tree1 == tree2 && tree1.node.getNodeType()!=Node.ELEMENT_NODE)
			return; // a single non-element node needs no correction
		PosTree[] a1 = tree1.getPath();
		PosTree[] a2 = tree2.getPath();
		int level = 0;
		// Finds the first path level where the ancestors differ, stopping at the shorter length
		// minus one. For example, [root,A,B] and [root,A,C] stop at level 2.
		for(level = 0;(level < Math.min(a1.length,a2.length)-1)&&(a1[level]==a2[level]);level ++);
		PosTree nodeInvolved;
		if(a1[level].getOpenStartTrue()<a2[level].getOpenStartTrue()){
			nodeInvolved = a1[level];
		}else{
			nodeInvolved = a2[level];
		}
		// Hidden nodes in the range block the expansion; the caret is reset to start.
		if(!checkSelectedNodesForHoles(a1[level],a2[level])){
			//some nodes in the range are hidden
		    JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Because of system limitations this selection\n cannot be performed from this location.\n Please try using the tree panel!","Incompatible selection",JOptionPane.ERROR_MESSAGE);
		    owner.setCaretPosition(start);
		    return;
		}
		// Widens the selection to span both divergent nodes completely, from the earlier true open
		// start to the later true close end.
		owner.setSelectionStart(Math.min(a1[level].getOpenStartTrue(),a2[level].getOpenStartTrue()));
	  owner.setSelectionEnd(Math.max(a1[level].getCloseEndTrue(),a2[level].getCloseEndTrue()));
	  owner.getCaret().moveDot(owner.getSelectionEnd());
	  owner.selectEl = false;
	  Hashtable info = new Hashtable();
	  info.put("NODE",PosTree.getPosTree(owner.m_document.posTree, owner.getSelectionStart()).node);
	  ClarkEvent event = new ClarkEvent(2007,0,true, owner.m_document,info);
	  ClarkEditor.EVENT_MANAGER.topicPublish(event);
		return;
	}

	private void retrieveSelectedNodes(PosTree begin, int end){
		selectedNodes = new LinkedList();
		selectedNodes.add(begin.node);
		// Walks forward in document order from begin, stopping before the document's last visible
		// node or at the first node that closes past end.
		while((begin = begin.getNextNode())!=null
				&&	begin != owner.m_document.getLastVisible()
				&& begin.getCloseEnd()<=end)

			selectedNodes.add(begin.node);
	}

	private void publishSelection(){
		//publish the selected nodes
		Hashtable temp = new Hashtable();
		temp.put("CHILDREN",selectedNodes);
		// Topic 2022 with CHILDREN is the same event used above before re-parenting.
		ClarkEvent event = new ClarkEvent(2022,0, true, owner.m_document, temp);
		ClarkEditor.EVENT_MANAGER.topicPublish(event);
	}
}
