package clark.editor.XMLText;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.memory.Memory;
import clark.validator.Validator;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.awt.Color;
import java.util.Hashtable;
import java.util.ListIterator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/***************************************************************************
 SUBJECT CLASS: XMLTextDocument

 RESPONSIBILITIES:
	1) Monitoring changes occuring in the contents of each document.
	2) Building and maintain the PosTree structure.
***************************************************************************/
public class XMLTextDocument extends DefaultStyledDocument
	implements TopicPublisher {
	/**
	 * The pseudo-DOM object
	 */
	public Document m_xmlDocument;

	/**
	 * The layout to be applied to this document
	 */
	public LayoutManager lm;
					
	/**
	 * Maps each DOM node to its PosTree
	 */
	public Hashtable reference;

	/** The current Document posTree element */
	public PosTree posTree;

	private PosTree lastVisible = null;
					
	private StyleContext STYLE_CONTEXT = new StyleContext();

	// the XMLTextPane linked with this document
	public XMLTextPane parent = null;

	/**
	 * The styles of attributes for the colors
	 */
	public AttributeSet DEFAULT_STYLE = new SimpleAttributeSet();

	public AttributeSet MARKUP_STYLE = new SimpleAttributeSet();
	
	public AttributeSet ATTR_STYLE;
	
	public AttributeSet COMMENT_STYLE;

	/**
	 * True if simple tags have to be drawn
	 */
	boolean SIMPLE_TAGS = false;

	/**
	 * True if attributes have to be drawn
	 */
	boolean drawAttributes = ClarkEditor.SYSINFO.isShowingAttributes();
			
	/************************************

	 PUBLIC METHODS::::::::::::::::::::::

	************************************/

	/**
	 * The Constructor:
	 * 1) initialize all the styles and attributes
	 * 2) initialize all the class variables
	 */
	public XMLTextDocument(XMLTextPane parent)
	{
		// Each style below is derived from an immutable set returned by STYLE_CONTEXT, so every
		// addAttribute call yields a new set that must be reassigned to the field.
		super();
		DEFAULT_STYLE = STYLE_CONTEXT.addAttribute
			(DEFAULT_STYLE, StyleConstants.Foreground, ClarkEditor.SYSINFO.getTextColor());
		DEFAULT_STYLE = STYLE_CONTEXT.addAttribute
			(DEFAULT_STYLE, StyleConstants.FontFamily, "Courier");
		// MARKUP_STYLE, ATTR_STYLE and COMMENT_STYLE are built on DEFAULT_STYLE, so they inherit
		// its Courier font and only override the foreground.
		MARKUP_STYLE = STYLE_CONTEXT.addAttribute
			(DEFAULT_STYLE, StyleConstants.Foreground, ClarkEditor.SYSINFO.getTagColor());
		// The extra "T" key makes markup runs distinguishable from text runs that happen to have
		// the same colours.
		MARKUP_STYLE = STYLE_CONTEXT.addAttribute
			(MARKUP_STYLE, "T", "");
		ATTR_STYLE = STYLE_CONTEXT.addAttribute
			(DEFAULT_STYLE, StyleConstants.Foreground, ClarkEditor.SYSINFO.getAttrColor());
		COMMENT_STYLE = STYLE_CONTEXT.addAttribute
			(DEFAULT_STYLE, StyleConstants.Foreground, Color.green);
		this.parent = parent;
		reference = new Hashtable();
	}


	/**
	 * Set the colors to the document text
	 */
	public void setColors(Color markupColor, Color textColor, Color attrColor, Color commentColor,Color backgroundColor)
	{
		// A null colour leaves that style unchanged. Each call layers a new Foreground over the
		// previous one.
		if (textColor != null)
			DEFAULT_STYLE = STYLE_CONTEXT.addAttribute
				(DEFAULT_STYLE, StyleConstants.Foreground, textColor);
		if (markupColor != null)
			MARKUP_STYLE = STYLE_CONTEXT.addAttribute
				(MARKUP_STYLE, StyleConstants.Foreground, markupColor);
		if (attrColor != null)
			ATTR_STYLE = STYLE_CONTEXT.addAttribute
				(ATTR_STYLE, StyleConstants.Foreground, attrColor);
		if ( commentColor != null)
			COMMENT_STYLE = STYLE_CONTEXT.addAttribute
				(COMMENT_STYLE, StyleConstants.Foreground, commentColor);
		// The background is set only when it differs, which avoids a repaint of the pane.
		if (!parent.getBackground().equals( backgroundColor))
			parent.setBackground(backgroundColor);
	}


	/**
	 * Update the lastVisible pointer
	 */
	public void updateLastVisible( PosTree candidate)
	{
		if ( !candidate.visible)
			return;
		// Keeps the visible candidate with the greatest open offset, that is, the one that appears
		// last in the text.
		if ( (lastVisible == null) || (lastVisible.getOpenStart() < candidate.getOpenStart()) )
			lastVisible = candidate;
	}


	/**
	 * Reset the last visible element
	 */
	public void resetLastVisible()
	{
		lastVisible = null;
	}

	
	/**
	 * Return the last visible element of the document
	 */
	public PosTree getLastVisible()
	{
		return lastVisible;
	}

	
	/**
	 * Find the last visible element
	 */
	public void findLastVisible()
	{							
		// Walks backwards through the tree until a visible node is found, or until there are no
		// nodes left (null).
		while ( (lastVisible != null) && !lastVisible.visible)
			lastVisible = lastVisible.getPreviousNode();
	}


	/**
	 * Change the value of SIMPLE_TAGS
	 */
	public void setSimpleTags (boolean simple)
	{
		SIMPLE_TAGS = simple;
	}
		

	/**
	 * Return true if simple tags have to be drawn
	 */
	public boolean drawSimpleTags()
	{
		return SIMPLE_TAGS;
	}


	/**
	 * Change the drawAttributes value
	 */
	public void setDrawingAttributes(boolean draw)
	{
		drawAttributes = draw;
	}
				

	/**
	 * Return true if attributes have to be drawn
	 */
	public boolean isDrawingAttributes()
	{
		return drawAttributes;
	}
			

	/**
	 * Called to clear the Document
	 */ 	
	public void clear()
	{
		// After this call, reference is null, so the document must not be used again until it is
		// reinitialised.
		reference.clear();
		reference				= null;
		posTree					= null;
		m_xmlDocument			= null;
		lastVisible				= null;
		lm						= null;
	}


	/**
	 * This Method is called on the first document creation
	 */
	public void setDocument()
	{
		m_xmlDocument = ClarkEditor.MEMORY.getDocument( parent.docID);
		// When memory holds no DOM for this docID, the layout, colours and view are all left
		// untouched.
		if (m_xmlDocument == null)
			return;

		String nodeName = ClarkEditor.MEMORY.getDocumentDTDName(parent.docID);
		LayoutManager temp = ClarkEditor.MEMORY.getDTDLayoutManager(nodeName);
		// A clone is stored, so later changes to this document's layout do not alter the layout
		// shared through the DTD.
		lm = temp.cloneLayout();
		setColors(ClarkEditor.SYSINFO.getTagColor(), ClarkEditor.SYSINFO.getTextColor(),
				ClarkEditor.SYSINFO.getAttrColor(), ClarkEditor.SYSINFO.getCommentColor(),
				ClarkEditor.SYSINFO.getBgColor());
		setSimpleTags(Memory.SIMPLE_TAGS);
		refreshView();			
	}


	/**
	 * Apply a copy of the given layout and redraw the document
	 */
	public void setLayout(LayoutManager aLayout)
	{
		lm = aLayout.cloneLayout();
		refreshView();
	}


	/**
	 * This method re-initializes the Document by inspecting again the
	 * Document DOM tree.
	 */
	public void refreshView()
	{
		// Non elaborare i refresh se le Aree sono \"LOCKED\"
		if (ClarkEditor.FRAME_ADAPTER.areAreasLocked()) {
			// While the areas are locked, the text and PosTree are left exactly as they are.
			return;
		}

		// The caret stays inactive throughout the rebuild, because the current PosTree is cleared
		// and the text is emptied.
		parent.setActiveCaret(false);
		// The colours are read again, so a change made in the Visuals dialog shows on refresh.
		setColors(ClarkEditor.SYSINFO.getTagColor(), ClarkEditor.SYSINFO.getTextColor(),
				ClarkEditor.SYSINFO.getAttrColor(), ClarkEditor.SYSINFO.getCommentColor(),
				ClarkEditor.SYSINFO.getBgColor());
					
		reference.clear();
		String nodeName = ClarkEditor.MEMORY.getDocumentDTDName(parent.docID);

		posTree = null;
		parent.setCurrent( (PosTree)null );
		lastVisible = null;
		// This uses super.remove so the text is cleared without the overridden remove, which would
		// treat the deletion as an edit of DOM content.
		try {  super.remove(0, getLength()); }
		catch (Exception e) {
			e.printStackTrace();
		}

		posTree = buildPosTree( m_xmlDocument.getDocumentElement(),
			ClarkEditor.MEMORY.getDTD(nodeName));
		// The root is always forced visible with visible children, whatever the layout manager
		// says about its tag.
		posTree.canBeVisible = true;
		posTree.areChildrenVisible = true;
		posTree.visualize();

		// The previous selection is restored when memory still has one; otherwise the root is
		// selected.
		Node el = ClarkEditor.MEMORY.getCurrentDocNode(parent.docID);
		if (el == null)
			el = posTree.node;
		parent.setCurrent( (PosTree)reference.get(el) );
		parent.selectEl = true;
					
		parent.setActiveCaret(true);
		// Selection event 2007 is published only when this document is the editor's current
		// document.
		if (parent.docID == ClarkEditor.MEMORY.getCurrent()) {
			Hashtable temp = new Hashtable();
			temp.put( "NODE", el);
			ClarkEvent event = new ClarkEvent(2007, 0, true, this, temp);
			ClarkEditor.EVENT_MANAGER.topicPublish(event);
		}
	}

	
	/**
	 * Called to lock this area for creation. The posTree tree is released
	 * as well as almost all of the currentDocument Data.
	 */
	public void suspendArea()
	{
		parent.setActiveCaret(false);
		parent.setSuspended(true);
		parent.setCurrent(null);
		reference.clear();
		lastVisible = null;
		posTree = null;
		// This is super.remove for the same reason as in refreshView.
		try {  super.remove(0, getLength()); }
		catch (Exception e) {}
	}


	/**
	 * Called to unlock this area once the "locking" Document DTD has been
	 * created.
	 */
	public void recoverArea()
	{
		parent.setSuspended(false);
		parent.setActiveCaret(true);
		refreshView();
	}
	

	/**
	 * This method return a PosTree representation of the input Document
	 */
	private PosTree buildPosTree(Node domRoot, DTD dtd)
	{
		PosTree root = null;
		try {
			boolean empty=false;
					
			if ((dtd!=null)) {
				try {
					// Any failure in the DTD lookup is treated as "not empty". An element counts
					// as empty only if the DTD declares it so and it has no children.
					empty = dtd.isEmpty(domRoot.getNodeName()) && (domRoot.getFirstChild()== null);
				}
				catch (Exception e) {
					empty = false;
				}
			}
					
			// Non-element nodes (text, comments) are always built as single nodes with no separate
			// close tag.
			if (domRoot.getNodeType() == Node.ELEMENT_NODE)
			{
				root = new PosTree(this, domRoot, empty);

				/* -------- LAYOUT MANAGER SECTION	   ------ */
				if (lm != null) {
					int objectIndex = lm.getIndex(domRoot.getNodeName());
					// Tags unknown to the layout (index -1) keep PosTree's default visibility.
					if (objectIndex != -1) {
						root.canBeVisible = lm.isTagVisible(objectIndex);
						root.areChildrenVisible = lm.areChildrenVisible(objectIndex);
					}
				}
				/* -------- END LAYOUT MANAGER SECTION  ------ */
			}
			else
				root = new PosTree(this, domRoot, true);
		}
		catch (Exception e) {
			e.printStackTrace();
			// On failure, null is returned and the caller adds that null as a child.
			return null;
		}
		ListIterator i = DOMUtils.pickChildren(domRoot).listIterator();
		while (i.hasNext() )
			root.add( buildPosTree( (Node)i.next(), dtd ) );
		// The node is registered only after its whole subtree is built, so every descendant is
		// already in reference.
		reference.put(domRoot, root);
		return root;
	}


	/**
	 * Set the new Content to the TextNode
	 */
	public void replaceTextNodeContent( PosTree el, String content, int start, int end)
	{
		// This is the length difference between the new text and the node's old string. Example:
		// replacing "abc" with "abcde" gives +2, which shifts every following node's start by 2.
		int offset = content.length() - el.node.toString().length();
		el.addToLength(offset);
		el.addToNextsOpenStart(offset);

		try {
			super.remove( start, end - start);
			insertString( start, content, DEFAULT_STYLE);
		} catch (Exception e) {
			System.out.println("XMLTextDocument.java: Invalid Text Replace!\n"+e.getMessage());
		}
		fireTextNodeChanged(el.node, content);
	}


	/*
	 * Insert the specified string content at the given position,
	 * updating the PosTree and notifying the matching DOM changes.
	 */
	public void insertString(int offset, String text) throws BadLocationException
	{
		if (posTree == null) {
			insertString(offset, text, null);
			return;
		}

		// The node found at the offset decides how the inserted text is styled and which DOM
		// change is published.
		PosTree el = PosTree.getPosTree( posTree,	offset);
		switch (el.node.getNodeType()) {
		case Node.TEXT_NODE:
			el.addToLength( text.length());
			el.addToNextsOpenStart( text.length());
			insertString( offset, text, DEFAULT_STYLE);
			// The published text is the node's whole span after insertion.
			fireTextNodeChanged( el.node, getText(el.getOpenStart(),el.getCloseEnd()-el.getOpenStart()));
			return;

		case Node.COMMENT_NODE:
			// Typing exactly at "<!--" is not inside the comment. It falls through and is handled
			// as an insertion before the node.
			if (offset == el.getOpenStart())
				break;
			el.addToLength( text.length());
			el.addToNextsOpenStart( text.length());
			insertString( offset, text, COMMENT_STYLE);
			// A comment's DOM text excludes the 4-character "<!--" and the 3-character "-->".
			// Example: "<!--ab-->" at 10..19 gives getText(14, 19-10-7) = "ab".
			fireTextNodeChanged( el.node, getText( el.getOpenStart() + 4, el.getCloseEnd() - el.getOpenStart() - 7));
			return;
		default:
			;
		}

		// This only applies past the first two characters of the open tag, i.e. beyond "<" and at
		// least one name character.
		if (el.node.getNodeType() == Node.ELEMENT_NODE  &&  el.getOpenStart()+2 < offset) {
			/* XXX   The Offset can be inside a TAG ! */
		
			int openEl = el.getOpenStart();
			int openEndEl = el.single ? el.getCloseEnd() : el.getOpenEnd();
			if ( (offset > openEl) && (offset < openEndEl)) { 
				String tempAttr = getText( openEl, openEndEl-openEl);
				// Per its use here, where[0] is the name start and where[1] the value start, both
				// relative to openEl, and where[2] is the value length. The name ends 2 characters
				// before the value, which skips the separator between them.
				int[] where = CaretManager.getAttributeForText( tempAttr, el, offset);
				// An offset outside any attribute value is ignored, so tag names and markup cannot
				// be typed into.
				if (where == null)  return;
				el.addToLength( text.length());
				el.addToNextsOpenStart( text.length());
				// The caret is deactivated while the text and the attribute change, and
				// reactivated afterwards.
				parent.setActiveCaret(false);
				insertString( offset, text, ATTR_STYLE);
				fireAttributeValueChanged( el.node,
					getText( openEl+where[0], where[1]-where[0]-2),
					getText( openEl+where[1], where[2]+text.length()));
					
				parent.setActiveCaret(true);
				return;
			}
		}
	
		// Typing right before a "<" or "</" (but not at offset 0) goes into the preceding text
		// node when there is one. Otherwise it asks for a new text node via event 2004.
		if ( ((el.getOpenStart() == offset)&&(offset>0)) || ((el.getCloseStart() == offset)&&(offset>0))) {
			// At a close tag whose children are hidden, the insertion is dropped.
			if (el.getCloseStart() == offset)
				if (!el.areChildrenVisible)
					return;
						
			el = PosTree.getPosTree(posTree, offset-1); //get the sibling before the selected '<' or '</'s
			if (el.node.getNodeType() == Node.TEXT_NODE) {
				el.addToLength( text.length());
				el.addToNextsOpenStart( text.length());
				insertString( offset, text, DEFAULT_STYLE);
				fireTextNodeChanged( el.node, getText(el.getOpenStart(),el.getCloseEnd()-el.getOpenStart()));
			}
			else {
				Hashtable temp = new Hashtable();
				temp.put( "TEXT", text);
				// After a single node, or after the end of an element, the new text is a following
				// sibling. Inside an element, it becomes the first content of the parent.
				if (el.single || el.getCloseStart()<offset)
					temp.put( "LEFT_SIBLING", el.node);
				else
					temp.put( "PARENT", el.node);
				temp.put( "SINGLE", new Boolean(true));
				ClarkEvent event = new ClarkEvent(2004, 0, true, this, temp);
				ClarkEditor.EVENT_MANAGER.topicPublish(event);
			}
		}
	}


	/**
	 * Replace a removed node with a new one under the given parent
	 */
	public void replaceNode(Node toAdd, Node toRemove, Node parent)
	{
		// A change at document level rebuilds the whole view instead of patching the PosTree.
		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			this.parent.setDOMDocument(this.parent.docID);
			return;
		}
					
		// The sibling is taken from toAdd before the old subtree is removed, so the new PosTree
		// lands in the same place.
		Node sibling = toAdd.getPreviousSibling();
		removeXMLElement(toRemove);
		insertNewTag(toAdd, parent, sibling);
	}

				
	/**
	 * This method is called when a complex node has to be removed
	 */
	public void removeXMLElement( Node node)
	{
		PosTree el = (PosTree)reference.get(node);
		if (el == null)
			return;
		// The subtree is hidden first so that its text is removed while its offsets are still
		// valid. Only then are the mappings and the tree link dropped.
		el.hideTrue();
		removeReferences(node);
		el.removeFromParent();
	}


	/**
	 * This method is called when just a tag has to be removed
	 */
	public void removeSingleXMLElement( Node node)
	{
		PosTree el = (PosTree)reference.get(node);
		if (el == null)
			return;
		PosTree parent = el.getParent();
		// Both visibility flags are captured before hide() changes them, since they decide how the
		// children are shown again.
		boolean wasChildrenVisible = parent.areChildrenVisible && !parent.suppressedByParent;
		boolean wasElementVisible = el.visible || el.suppressedByParent || el.hasContent();
		el.hide();
		reference.remove(node);
		
		// Each insert moves child 0 out of el, so the loop ends when el is empty. The children
		// keep their order, each placed just before el.
		while ((el.getChildCount()>0)) {
			PosTree tempAt = el.getAt(0);
			if (wasChildrenVisible) {
				tempAt.propagateSuppression(false);
			}
			parent.insert(tempAt, parent.getIndex(el));
			if (wasElementVisible) {
				tempAt.visualizeTrue();
			}
		}
			
		el.removeFromParent();
	}

	
	/**
	 * This method is called for each removed subtree to maintain the
	 * nodes reference table updated.
	 */
	private void removeReferences(Object node)
	{
		// This recurses over the DOM subtree, not the PosTree, removing every descendant mapping.
		if (node == null)
			return;
		reference.remove(node);
		ListIterator i = DOMUtils.pickChildren((Node)node).listIterator();
		while (i.hasNext() )
			removeReferences( i.next() );
	}
	
	
	/**
	 * Handles deletions from the document text
	 */
	public void remove(int offset, int length) throws BadLocationException
	{
		// With no PosTree built, deletions are ignored entirely.
		if (posTree == null) {
			return;
		}

		boolean remove=false;

		PosTree el = PosTree.getPosTree( posTree, offset);
		int openEl = el.getOpenStart();
		int closeEl = el.getCloseEnd();
				
		int bb=0;
		switch (el.node.getNodeType()) {

		case Node.ELEMENT_NODE:
			if (!el.single)
				closeEl = el.getOpenEnd();
			// Inside an element, only deletions wholly within the open tag are considered, and
			// then only inside one attribute value.
			if (offset+length >= closeEl )
				return;

			String tempAttr = getText( openEl, closeEl-openEl);
			int[] where = CaretManager.getAttributeForText( tempAttr, el, offset);
			if (where == null)  return;
			if (openEl+where[1] <= offset && offset+length <= openEl+where[1]+where[2]) {
				el.addToLength( -length);
				el.addToNextsOpenStart( -length);
						
				super.remove( offset, length);
				fireAttributeValueChanged(el.node,
					getText(openEl+where[0], where[1]-where[0]-2),
					getText(openEl+where[1], where[2]-length));
			}
			return;
						
		case Node.COMMENT_NODE:
			// A deletion that lies only within "<!--" or "-->" does nothing.
			if (offset >= closeEl-3 ||  offset+length <= openEl+4)
				return;

			// Overlaps are clamped to the content. Example: for "<!--abc-->" at 0, remove(2,4)
			// becomes remove(4,2).
			if (offset-openEl  < 4) {
				bb = 4 - offset + openEl;
				length = length - bb;
				offset = openEl + 4;
			}
			if (offset+length > closeEl-3) {
				length -= offset+length +3 - closeEl;
			}
			if (length == 0) 
				return;
			// Deleting all of a comment's content removes the whole node, with its offset and
			// length widened to include the 4+3 markup characters.
			if (offset == openEl+4  &&  offset+length == closeEl-3) {
				remove = true;
				offset = offset - 4;
				length = length + 7;
			}
			break;

		default:
			if ( (offset+length) > (closeEl))
				return;

			// A text node is removed only when the deletion covers exactly its full span.
			if ( (openEl == offset)  &&  (closeEl == (offset+length)) )
				remove = true;
		}

		// The lengths and following offsets are adjusted by the final (possibly clamped) length,
		// before the text itself is removed.
		el.addToLength( -1*length);
		el.addToNextsOpenStart( -1*length);
		super.remove( offset, length);
		
		if (remove) {
			removeReferences(el.node);
			el.removeFromParent();
			// The parent and the nearest node are read before the removal event, which may detach
			// el.node from the DOM.
			Node parentEL = el.node.getParentNode();
			Node newSelection = DOMUtils.findClosestNode(el.node);
			(ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent())).putEvent(clark.editor.UndoManager.DELETE, el.node);
			Hashtable temp = new Hashtable();
			temp.put("ELEMENT", el.node);
			ClarkEvent event = new ClarkEvent(2001, 0, true, this, temp);
			ClarkEditor.EVENT_MANAGER.topicPublish(event);
			if (el.node.getNodeType() == Node.COMMENT_NODE)
				((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).correctTextSiblings(parentEL);
			// A new selection is published only if the DOM node really disappeared.
			if (!DOMUtils.isAlive(el.node)) {
				parent.selectEl = false;
				Hashtable selection = new Hashtable();
				selection.put("NODE", newSelection);
				event = new ClarkEvent(2007, 0, true, this, selection);
				ClarkEditor.EVENT_MANAGER.topicPublish(event);
			}
			Validator.publishNewErrors(Validator.getCurrentErrors());
			return;
		}
		String newContent;
		// Comment text is published without its "<!--" and "-->" markers.
		if (el.node.getNodeType() == Node.COMMENT_NODE) {
			newContent = getText( el.getOpenStart()+4, el.getCloseEnd()-el.getOpenStart()-7);
		}
		else
		newContent = getText( el.getOpenStart(), el.getCloseEnd()-el.getOpenStart());
		fireTextNodeChanged(el.node, newContent);
	}

	
	/**
	 * Publish the new text of a text or comment node
	 */
	private void fireTextNodeChanged(Object el, String text)
	{
		Hashtable temp = new Hashtable();
		temp.put( "NODE", el);
		temp.put( "TEXT", text);
		ClarkEvent event = new ClarkEvent(2002, 0, true, this, temp);
		ClarkEditor.EVENT_MANAGER.topicPublish(event);
	}
	
															
	/**
	 * Publish the new value of an attribute of the given element
	 */
	private void fireAttributeValueChanged( Node el, String name, String newValue)
	{
		Attr attr = ((Element)el).getAttributeNode(name);
		Hashtable temp = new Hashtable();
		temp.put( "ATTR", attr);
		temp.put( "NODE", el);
		temp.put( "VALUE", newValue);
		// Two events are published in order: 2011 for the attribute, then 2000 with the same
		// table, which now also has ELEMENT.
		ClarkEvent event = new ClarkEvent(2011, 0, true, this, temp);
		ClarkEditor.EVENT_MANAGER.topicPublish(event);
		temp.put("ELEMENT", el);
		event = new ClarkEvent(2000, 0, true, this, temp);
		ClarkEditor.EVENT_MANAGER.topicPublish(event);
	}

	
	/**
	 * Build and insert the PosTree of a new node after the given sibling,
	 * or as first child of the parent when there is no sibling
	 */
	public void insertNewTag(Node node, Node parent, Node sibling)
	{
		PosTree el, newParent, previous;

		if (parent.getNodeType() == Node.DOCUMENT_NODE) {
			this.parent.setDOMDocument(this.parent.docID);
			return;
		}

		// With no sibling, the new node becomes the first child of the parent.
		if (sibling == null) {// aggiunto nodo va ad utente (primo figlio)
			newParent = (PosTree)reference.get(parent);
			el = buildPosTree(node, ClarkEditor.MEMORY.getDocumentDTD(this.parent.docID));
			newParent.insert(el, 0);
			// The new node is shown only if its parent is visible or already occupies text.
			if ( newParent.visible || newParent.hasContent() )				
				el.visualizeTrue();
		}
		else {
			previous = (PosTree)reference.get(sibling);
			el = buildPosTree(node, ClarkEditor.MEMORY.getDocumentDTD(this.parent.docID));
			newParent = previous.getParent();
			newParent.insert(el, newParent.getIndex(previous)+1);
			if ( newParent.visible || newParent.hasContent() )				
				el.visualizeTrue();
		}
	}

	
	/**
	 * Create the PosTree of a new parent node and move its children under it
	 */
	public void changePosParent( Node el, int index)
	{
		PosTree elem = new PosTree( this, el, false);
		reference.put(el, elem); 

		/* -----------  LAYOUT MANAGER SECTION ------------- */
		if (lm != null) {
			int objectIndex = lm.getIndex(el.getNodeName());
			elem.canBeVisible = lm.isTagVisible(objectIndex);
			elem.areChildrenVisible = lm.areChildrenVisible(objectIndex);
		}
		/* ------------ END LAYOUT MANAGER ----------------- */

		if (el.getParentNode().getNodeType() == Node.DOCUMENT_NODE )
			posTree = elem;
		else
			((PosTree)reference.get(el.getParentNode())).insert( elem, index);

		NodeList children = el.getChildNodes();
		for (int i=0; i<children.getLength(); ++i)
			elem.insert( (PosTree)reference.get( children.item(i)), i);

		// The new parent starts at its first child's open offset and ends at its last child's
		// close offset. It becomes visible only when that span is non-empty.
		int startPos = ((PosTree)reference.get( el.getFirstChild())).getOpenStartTrue();
		int endPos = ((PosTree)reference.get( el.getLastChild())).getCloseEndTrue();

		if (endPos - startPos > 0) {
			elem.setOpenStart( startPos);
			elem.setContentLength( endPos - startPos);
			elem.visualize();
		}
		// When the layout hides this tag's children, any child that is currently visible is
		// suppressed and hidden.
		for (int i=0; i<elem.getChildCount(); i++) {
			PosTree child = elem.getChildAt(i);
			if (!elem.areChildrenVisible && child.visible) {
				child.propagateSuppression(true);
				child.hideTrue();
			}
		}
	}

		
	/**
	 * Handle different events
	 */
	public void topicHandleResponse ( ClarkEvent evt,
		 ClarkEvent response )
	{
	}

	
	public void superRemove(int position, int length) throws BadLocationException
	{
		super.remove(position, length - position);
	}


	/**
	 * This method is called when a text node has to be only visualized
	 * because it has just received some contents.
	 */
	protected void trimTextNode( Node node)
	{
		PosTree el = (PosTree)reference.get(node);
		if (el == null)
			return;
		// Hiding and then showing the node again redraws it with its new contents.
		el.hide();
		el.visualize();
	}

						
	/**
	 * Debugging helper: print the PosTree structure
	 */
	void printPosTree( PosTree el)
	{
		// This is debug output only; invisible nodes are printed with their offsets only when they
		// have content.
		if ( !el.visible )	{
			System.out.print("Invisible : "+el.node.getNodeName());
			if (el.hasContent())
				System.out.println(" from "+el.getOpenStart()+
					" to "+el.getCloseEnd());
			else System.out.println();
			if (!el.single)
				System.out.println("Children : "+el.getChildCount());
			for (int i=0; i<el.getChildCount(); i++){
				printPosTree(el.getAt(i));
			}
			return;
		}

		if ( el.single ) {
			System.out.print("Empty : "+el.node.getNodeName()+" ");
			if ( el.node.getNodeType() != Node.ELEMENT_NODE ){
				System.out.print(el.node.getNodeValue()+" ");
			}
			System.out.print(el.getOpenStart());
			System.out.print(" - ");
			System.out.println(el.getCloseEnd());
			return;
		}

		System.out.print("Starting : "+el.node.getNodeName()+" ");
		System.out.print(el.getOpenStart());
		System.out.print(" - ");
		System.out.println(el.getOpenEnd());

		System.out.print("Children : ");
		System.out.println(el.getChildCount());
				
		for (int i=0; i<el.getChildCount(); i++){
			printPosTree(el.getAt(i));
		}

		System.out.print("Ending : "+el.node.getNodeName()+" ");
		System.out.print(el.getCloseStart());
		System.out.print(" - ");
		System.out.println(el.getCloseEnd());
	}
}
