/*
 * Renames the elements an XPath expression selects to a new tag, either in a standalone document
 * via processDoc or in the editor's current document via processCurrentDoc. parseDOM fills xpath
 * and newTag from a query document. The one-argument constructor takes the tag directly and leaves
 * xpath null, which turns off the selection dialogs in processCurrentDoc. In the editor path, each
 * rename is delegated to the tree model inside one undo block, followed by validation and
 * reselection.
 */
package clark.xpathTools;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * Processor that renames the elements selected by an XPath expression.
 */
public class	XPathRenameProcessor implements ClarkProcessor
{
	private	String				xpath = null;
	private	String				newTag;
	private	int					sourceMode;
	private Document			resultDoc;
	private	String				resultMessage;
	private	boolean				isSilentMode = false;

	public XPathRenameProcessor(String newTag)
	{
		this.newTag = newTag;
		// No query is parsed here, so newTag is never checked by Validator.testTagname.
		this.sourceMode = 2;
	}
	
	public XPathRenameProcessor(Document query, int sourceMode) throws Exception
	{
		this.sourceMode = sourceMode;
		parseDOM(query);
	}

//---- Interface ClarkProcessor methods ----------------------------------------------------------------------------

	public boolean	processDoc(Document doc, String docName, String dtdName)
	{
		int					result = 0;
		Node				currentNode;
		ListIterator		iterator;
		Element				newElement;
		LinkedList			resList;

		resultDoc = doc;
		resList = MainXPath.processXPath(xpath, doc.getDocumentElement());

		if(resList.size() == 0)
		{
			resultMessage = "No Element nodes selected to rename.";
			return false;
		}

		iterator = resList.listIterator();
		while(iterator.hasNext())
		{
			currentNode = (Node)iterator.next();

			// Test for incompatible selection
			if(currentNode.getNodeType() != Node.ELEMENT_NODE)
				continue;

			// Build the renamed element with the old attributes and children
			newElement = doc.createElement(newTag);
			// Attributes are copied by name and value, then the first-child loop moves every child
			// across; <a x='1'>t</a> with newTag b becomes <b x='1'>t</b>.
			NamedNodeMap		attrs = currentNode.getAttributes();
			if(attrs != null)
				for(int i = 0;i < attrs.getLength();i++)
					newElement.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			while(currentNode.getFirstChild() != null)
					newElement.appendChild(currentNode.getFirstChild());
			currentNode.getParentNode().replaceChild(newElement, currentNode);

			// Increment counter
			result++;
		}

		// Non-element matches count only toward the initial total: five matches holding three
		// elements give 'Initially selected 5 node(s), renamed 3 node(s).' and return true.
		resultMessage = "Initially selected " + resList.size() + " node(s), renamed " + result + " node(s).";
		return (result > 0);	
	}

	public boolean	processCurrentDoc(LinkedList modified) throws Exception
	{
		LinkedList			elements = UniversalProcessor.retrieveSource(modified, sourceMode, xpath);
		Long				docRef = clark.editor.ClarkEditor.MEMORY.getCurrent();
		DTD					docDtd = clark.editor.ClarkEditor.MEMORY.getDocumentDTD(docRef);

		int					result;
		ListIterator		iterator;
		boolean				showWarning = false;
		Object				currentObject;

		// Test for incompatible selection, remove incompatible nodes from selection
		iterator = elements.listIterator();
		while(iterator.hasNext())
		{
			currentObject = iterator.next();
			
			// Node type not element
			if(((Node)currentObject).getNodeType() != Node.ELEMENT_NODE)
			{
				// showWarning makes the confirmation appear at most once per call; after a yes,
				// any further non-elements are dropped without asking.
				if(!isSilentMode && !showWarning)
				{
					result = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, "The current selection contains non Element nodes\n"+
																				"which cannot be renamed.\n" +
																				"Proceed anyway?", 
																				"Incompatible Selection", 
																				JOptionPane.YES_NO_OPTION);
					showWarning = true;
					if(result != JOptionPane.YES_OPTION)
						return false;
				}

				iterator.remove();
				continue;
			}

			// New node tag is the same as the old node tag
			if(((Node)currentObject).getNodeName().equals(newTag))
				iterator.remove();
		}

		// Do the selection test
		if(xpath != null)
		{
			if(elements.size() == 0)
			{
				if(!isSilentMode)
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "There are no Element nodes to rename.");
				return false;
			}
	
			if((!isSilentMode) && (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, 
																					 "The renaming will be applied to " + elements.size() + " node(s).\n" +
																					 "Proceed?",
																					 "Selection Result", JOptionPane.YES_NO_OPTION)))
				return false;
		}

		// Selection o.k.! Proceed with renaming the nodes!
		XMLTreeModelZ		treeModel = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
		HashSet				validationPoints = new HashSet(), parents = new HashSet();
		Element				renamed, current;
		UndoManager			undoManager = clark.editor.ClarkEditor.MEMORY.getDocumentUndo(docRef);
		Errors				oldErrors = Validator.getCurrentErrors();
			
		iterator = elements.listIterator();
		while(iterator.hasNext())
		{
			current = (Element)iterator.next();
			// The undo event is recorded before renameNode changes the tree.
			undoManager.putEvent(UndoManager.REPLACE_SINGLE, current);

			// Proceed with renaming
			renamed = treeModel.renameNode(current, newTag, docDtd, oldErrors);
			// A null result from renameNode skips the element without adding it to either set. A
			// different returned element means the parent's content changed, so that parent is
			// kept for a separate check unless it is the document.
			if(renamed == null)
				continue;
		
			// Collect things for validation
			if((renamed != current) && (renamed.getParentNode().getNodeType() != Node.DOCUMENT_NODE))
				validationPoints.add(renamed.getParentNode());
			parents.add(renamed);
		}
		undoManager.undoCompleted();
		clark.editor.ClarkEditor.MEMORY.setCurrentModified(true);

		// There might be things to validate...
		if((parents.size() > 0) || (validationPoints.size() > 0))
		{
			// Final validation pass
			String				dtdName = ClarkEditor.MEMORY.getDocumentDTDName(docRef);
			String				doctype = ClarkEditor.MEMORY.getDocumentDoctype(docRef);
			// Parents of replaced elements that are still alive get checkSingleElement, each
			// renamed element gets checkElement, and all errors are published together.
			iterator = (new LinkedList(validationPoints)).listIterator();
			while(iterator.hasNext())
			{
				Node				point = (Node)iterator.next();
				if(DOMUtils.isAlive(point))
					Validator.checkSingleElement((Element)point, dtdName, doctype, oldErrors);
			}
			iterator = (new LinkedList(parents)).listIterator();
			while(iterator.hasNext())
				Validator.checkElement((Element)iterator.next(), dtdName, doctype, oldErrors);
			Validator.publishNewErrors(oldErrors);
		}

		// First node that was renamed should be assigned focus.
		if(parents.size() > 0)
			treeModel.selectNode((Node)parents.iterator().next(), false);

		// Focus goes to whichever renamed element the HashSet iterator yields first, which follows
		// hash order rather than rename order.
		return (parents.size() > 0);
	}

	public Document getResult()
	{
		return resultDoc;
	}
	
	public void setResultMode(int mode)
	{
	}
	
	public void clearData()
	{
		// Clearing resultDoc means getResult returns null until processDoc runs again.
		resultMessage = null;
		resultDoc = null;
	}

	public	String	getResultMessage()
	{
		return resultMessage;
	}
	
	public	String	getFinalResultMessage()
	{
		return resultMessage;
	}

	public void parseDOM(Document query) throws Exception
	{
		Element				parent;
		LinkedList			result;

		parent = query.getDocumentElement();

		// Only source mode 1 reads and checks an expression. Other modes store an empty string,
		// which keeps the selection dialogs in processCurrentDoc active.
		if(sourceMode == 1)
		{
			result =  MainXPath.processXPath("/xpath/text()", parent);
			if(result.size() == 0 || result.get(0).toString().trim().length() == 0)
				throw new Exception("XPath Rename: XPath not specified!");

			// Test xpath expression
			try
			{
				// Compiling rejects syntax errors and any return type other than 1, so a bad
				// expression fails when the processor is built.
				int type = MainXPath.compile(result.get(0).toString()).getReturnType();		
				if(type != 1) 
						throw new Exception("Expression does not return a node-set.");
			}
			catch(ParseException pe)
			{
				throw new Exception("Invalid XPath expression:\n"+pe.getMessage());
			}

			xpath = result.get(0).toString().trim();
		}
		else
			xpath = "";

		result =  MainXPath.processXPath("/newTag/text()", parent);
		if(result.size() == 0 || result.getFirst().toString().trim().length() == 0)
			throw new Exception("XPath Rename: New tag name not specified!");

		newTag = result.get(0).toString().trim();
		// Validator.testTagname returns -1 for an acceptable name; any other value aborts.
		int				err = Validator.testTagname(newTag);
		if(err != -1)
			throw new Exception("XPath Rename: Invalid new tag name : '"+newTag+"'!");
	}

//---- Processor specific methods ----------------------------------------------------------------------------------

	public		void	setSilentMode(boolean silent)
	{
		this.isSilentMode = silent;
	}
	
}
