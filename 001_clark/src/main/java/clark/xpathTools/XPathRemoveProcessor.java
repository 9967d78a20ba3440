/*
 * Removes the nodes an XPath expression selects, either from a standalone document in processDoc
 * or from the editor's current document in processCurrentDoc. The constructor reads the query once
 * through parseDOM, which fixes the expression and whether whole subtrees go. Both entry points
 * then walk the matched node list. In the editor path, removeList records undo events and
 * publishes one ClarkEvent per node, then revalidates the parents it touched and restores a
 * selection. Dialogs appear only while silent mode is off.
 */
package clark.xpathTools;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTable.XMLTableModel;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * Processor that removes the nodes selected by an XPath expression.
 */
public class	XPathRemoveProcessor implements ClarkProcessor
{
	private	String			xpath;
	private	boolean			inclSubtree;
	private Document		resultDoc;
	private String			resultMessage;
	private	int				sourceMode;
	/**
	 * When true, every confirmation and message dialog is skipped and processing goes on as if the
	 * user had agreed.
	 */
	private	boolean			isSilentMode = false;
	
	public XPathRemoveProcessor(Document query, int sourceMode) throws Exception
	{
		super();

		this.sourceMode = sourceMode;
		parseDOM(query);
	}

//---- Required by ClarkProcessor interface ---------------------------------------------------------------------------

	public boolean	processDoc(Document doc, String docName, String dtdName)
	{
		LinkedList					removeList;
		ListIterator				iterator;
		Node						currentNode;
		Element						currentElement;
		int							global, attributes, elements, charData;

		resultDoc = doc;

		removeList = MainXPath.processXPath(xpath, doc.getDocumentElement());

		global = attributes = elements = charData = 0;
		iterator = removeList.listIterator();
		while(iterator.hasNext())
		{
			currentNode = (Node)iterator.next();
			// Nodes that DOMUtils.isAlive rejects are skipped and not counted.
			if(!DOMUtils.isAlive(currentNode))
				continue;
				
			if(currentNode.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				// The attribute is removed by name through its parent element.
				currentElement = (Element)currentNode.getParentNode();
				currentElement.removeAttribute(currentNode.getNodeName());
				attributes++;continue;
			}
			if(currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				// The document element is never removed and is not counted.
				if(currentNode.getParentNode().getNodeType() == Node.DOCUMENT_NODE)
					continue;
					
				elements++;
				if(inclSubtree)
				{
					currentNode.getParentNode().removeChild(currentNode);
					continue;
				}

				// Move the children in front of the next sibling, then drop the element itself
				Node 				after = currentNode.getNextSibling(), child;
				Node 				parentElement = currentNode.getParentNode();
				// Each pass takes the current first child, so the children keep their order:
				// removing b in <p>a<b>x<i/>y</b>c</p> leaves p with children a, x, <i/>, y, c.
				// When there is no next sibling they are appended at the end instead.
				while((child = currentNode.getFirstChild()) != null)
				{
					if(after == null)
						parentElement.appendChild(child);
   					else
   						parentElement.insertBefore(child, after);
				}

				parentElement.removeChild(currentNode);
				continue;
			}
			// Processing instructions and any other remaining node types stay in place and are not
			// counted.
			if((currentNode.getNodeType() != Node.CDATA_SECTION_NODE) && 
			   (currentNode.getNodeType() != Node.TEXT_NODE) && 
			   (currentNode.getNodeType() != Node.COMMENT_NODE) )
				continue;

			currentNode.getParentNode().removeChild(currentNode);
			charData++;
		}
		global = attributes + elements + charData;
		if(global == 0)
		{
			resultMessage = "No nodes removed!";
			return false;
		}
		else
		{
			// Only non-zero categories are listed; two attributes and one element give 'Removed 3
			// nodes ( 2 attributes; 1 element nodes;)'.
			resultMessage = "Removed " + global + " nodes (";
			if(attributes > 0)
				resultMessage += " " + attributes + " attributes;";
			if(elements > 0)
				resultMessage += " " + elements + " element nodes;";
			if(charData > 0)
				resultMessage += " " + charData + " character data nodes;";
				
			resultMessage += ')';
			return true;
		}
	}

	public boolean	processCurrentDoc(LinkedList modified)
	{
		// The target list comes from UniversalProcessor.retrieveSource, using the modified list,
		// the source mode and the stored expression.
		LinkedList			targets = UniversalProcessor.retrieveSource(modified, sourceMode, xpath);
		ListIterator 		iterator = targets.listIterator();

		while(iterator.hasNext())
		{
			Node				currentTarget = (Node)iterator.next();

			// The document element itself cannot be removed
			if(currentTarget.getParentNode() == currentTarget.getOwnerDocument())
			{
				if(!isSilentMode && (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, 
																   "Document element in selection which will be excluded! \n"+
																   "Do you want to continue?", 
																   "Incompatible Selection!", 
																   JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION))
					return false;

				// Only the first target whose parent is the document is dropped, and the scan
				// stops there; a document has one document element, so one removal covers it.
				// Declining the dialog returns false before anything changes.
				iterator.remove();
				break;
			}
		}
		if(targets.size() == 0)
		{
			if(!isSilentMode)
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Nothing to remove.", 
																	  "Warning!", 
																	  JOptionPane.WARNING_MESSAGE);
			return false;
		}
	
		if(!isSilentMode && (JOptionPane.YES_OPTION 
			!= JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, "Are you sure you want to delete \n" + 
																 xpath + " - " + targets.size() +
																 " matches found ?", 
																 "XPath Remove", JOptionPane.YES_NO_OPTION)))
			return false;

		// The undo manager may be null, in which case removeList records nothing and no undo block
		// is closed.
		UndoManager			manager = clark.editor.ClarkEditor.MEMORY.getDocumentUndo(
																	clark.editor.ClarkEditor.MEMORY.getCurrent());
		removeList(targets, inclSubtree, manager);

		// Let's wrap undo.
		if(manager != null)
			manager.undoCompleted();

		// Refresh the attribute table
		XMLTableModel		tableModel = (XMLTableModel)ClarkEditor.clarkFrame.m_xmlAttribTable.getModel();
		tableModel.refreshTable();

		// Show results
		if(!isSilentMode)
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Removal completed!");
		return true;
	}
	
	/**
	 * Records an undo event and publishes an editor event for each live node rather than calling
	 * removeChild itself. The list must be non-empty, because its first node supplies the owner
	 * document. Elements get DELETE with event 2001 when their subtree goes, and DELETE_SINGLE
	 * with event 2010 otherwise.
	 */
	public static void	removeList(LinkedList removeList, boolean inclSubtree, UndoManager manager)
	{
		ListIterator			iterator = removeList.listIterator();
		Node					currentNode;
		HashSet					updateSet = new HashSet();
		Node					closestNode = null, reference;
		ClarkEvent				event;
		Hashtable				data;
		
		// Init validation
		Errors					errors = Validator.getCurrentErrors();
		Document 				doc = ((Node)removeList.get(0)).getOwnerDocument();
		Long					docIndex = ClarkEditor.MEMORY.getCurrent();
		// The reference starts as the editor's current node and is selected again at the end so
		// the tree keeps a focus.
		reference = ClarkEditor.MEMORY.getCurrentDocNode(docIndex);

		while(iterator.hasNext())
		{
			currentNode = (Node)iterator.next();
			if(!DOMUtils.isAlive(currentNode))
				continue;

			data = new Hashtable();

			// closestNode is found before the event is published, while the node is still in
			// place. An attribute keeps the value left from the previous node, which is null if an
			// attribute comes first.
			if(currentNode.getNodeType() != Node.ATTRIBUTE_NODE)
				closestNode = DOMUtils.findClosestNode(currentNode);

			switch(currentNode.getNodeType())
			{
				case Node.ATTRIBUTE_NODE:
					updateSet.add(currentNode.getParentNode());
					if(manager != null)
						manager.putEvent(UndoManager.DELETE_ATTR, currentNode);
					data.put("NODE", currentNode.getParentNode());
					data.put("ATTRIBUTE", currentNode.getNodeName());
					event = new ClarkEvent(2013, 0, true, ClarkEditor.clarkFrame, data);
					ClarkEditor.EVENT_MANAGER.topicPublish(event);
					break;
				case Node.TEXT_NODE:
				case Node.COMMENT_NODE:
				case Node.CDATA_SECTION_NODE:
					if(manager != null)
						manager.putEvent(UndoManager.DELETE, currentNode);
					updateSet.add(currentNode.getParentNode());
					data.put("ELEMENT", currentNode);
					event = new ClarkEvent(2001, 0, true, ClarkEditor.clarkFrame, data);
					ClarkEditor.EVENT_MANAGER.topicPublish(event);
					break;
				case Node.ELEMENT_NODE:
					updateSet.add(currentNode.getParentNode());
					if(inclSubtree)
					{
						if(manager != null)
							manager.putEvent(UndoManager.DELETE, currentNode);
						data.put("ELEMENT", currentNode);
						event = new ClarkEvent(2001, 0, true, ClarkEditor.clarkFrame, data);
						ClarkEditor.EVENT_MANAGER.topicPublish(event);
					}
					else
					{
						if(manager != null)
							manager.putEvent(UndoManager.DELETE_SINGLE, currentNode);
						data.put("NODE", currentNode);
						event = new ClarkEvent(2010, 0, true, ClarkEditor.clarkFrame, data);
						ClarkEditor.EVENT_MANAGER.topicPublish(event);
					}
					break;
			}

			// If publishing just took away the reference node, focus moves to the closest node
			// found for the current item.
			if(!DOMUtils.isAlive(reference))
				reference = closestNode;
		}


		// Be kind and valid the modified tree!
		if(updateSet.size() > 0)
		{
			iterator = (new LinkedList(updateSet)).listIterator();
			while(iterator.hasNext())
			{
				currentNode = (Node)iterator.next();
				Node				root = currentNode;
				// Walking up to the root shows whether the parent is still in this document.
				// Parents cut off together with an ancestor are dropped from validation, and the
				// rest get their text siblings corrected. Iterating a copy lets updateSet shrink
				// during the loop without disturbing the iterator.
				while(root.getParentNode() != null)
					root = root.getParentNode();
				if(root != doc)
					updateSet.remove(currentNode);
				else
					((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).correctTextSiblings(currentNode);
				
			}
			
			// Validation uses the current document's DTD name and doctype and gathers into the
			// error set fetched at the start.
			Validator.checkElements(new LinkedList(updateSet), ClarkEditor.MEMORY.getDocumentDTDName(docIndex),
																ClarkEditor.MEMORY.getDocumentDoctype(docIndex), 
																errors, false);
		}

		// Reset reference node
		if(reference != null)
			((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).selectNode(reference, false);

		// Cause errors to become visible
		Validator.publishNewErrors(errors);
	}
	
	
	public void		parseDOM(Document query) throws Exception
	{
		Element				parent;

		parent = query.getDocumentElement();
		// Any remtree value other than exactly 'y', including a missing attribute, unwraps
		// elements instead of removing their subtrees.
		inclSubtree = parent.getAttribute("remtree").equals("y");

		// In source mode 2 no expression is read, so xpath stays null.
		if(sourceMode == 2)
			return ;

		LinkedList			result =  MainXPath.processXPath("/xpath/text()", parent);
		if(result.size() == 0)
			throw new Exception("XPath expression not specified!");

		xpath = result.getFirst().toString();

		// Test xpath expression
		try
		{
			// Compiling here makes a syntax error, or a return type other than 1, fail at
			// construction rather than during processing.
			int type = MainXPath.compile(xpath).getReturnType();		
			if(type != 1) 
					throw new Exception("Expression does not return a node-set.");
		}
		catch(ParseException pe)
		{
			throw new Exception("Invalid XPath expression:\n"+pe.getMessage());
		}
	}
	
	public void 	setResultMode(int resultMode)
	{}

	public void		clearData()
	{}

	public	String	getResultMessage()
	{
		return resultMessage;
	}
	
	public	String	getFinalResultMessage()
	{
		return resultMessage;
	}
	
	public	Document	getResult()
	{
		// Hands the processed document over once; a second call returns null until processDoc runs
		// again.
		Document resultDoc2 = resultDoc;
		resultDoc = null;
		return resultDoc2;
	}

//---- Processor specific methods ----------------------------------------------------------------

	public		void	setSilentMode(boolean silent)
	{
		this.isSilentMode = silent;
	}
	
}
