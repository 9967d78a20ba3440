/*
 * Applies an insert-child query. The constructor parses the query into an XPath, a node kind
 * (element or text), its name or text, and an insertion position, throwing an Exception on missing
 * or invalid parts. processDoc inserts a new child into each matched element of a given Document,
 * counting positions past comments by walking siblings itself, and leaves a count message for
 * getResultMessage. processCurrentDoc works on the open editor document: it filters to elements,
 * confirms with the user unless silent, delegates each insertion to the tree model, records undo
 * events, then revalidates the changed parents and new elements and publishes the errors.
 */
package clark.xpathTools;

import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

//==========================================
//
// Class XPathInsertChildProcessor
//
//==========================================

public class XPathInsertChildProcessor implements ClarkProcessor
{ 	
	private boolean isSilentMode;
	private String  resultMessage;
	
	private Document resultDoc;
	private int			sourceMode;
	private String        xpath      = null;
	/**
	 * Either Node.ELEMENT_NODE or Node.TEXT_NODE once parseDOM succeeds.
	 */
	private int					nodeType;
	private String 				nodeData;
	/**
	 * Zero-based child position counting only non-comment children; -1 means append.
	 */
	private int						pos = -1;
	
	public XPathInsertChildProcessor (Document qry, int sMode) throws Exception
	{	isSilentMode   = false;  
		sourceMode     = sMode;
		parseDOM(qry);
	}

	public boolean processDoc (Document cd, String docName, String dtdName)
	{
		resultDoc = cd;

		LinkedList nodeList = MainXPath.processXPath(xpath, cd.getDocumentElement());
		
		if (nodeList.size() == 0)
		 	{ resultMessage = "No nodes selected for processing.";
		 	  return false;
		  }
		 
		 int nmod = 0;
		 for(ListIterator p = nodeList.listIterator(); p.hasNext();)
		 {	Node node = (Node) p.next();
		 	
		 	if (node.getNodeType() != Node.ELEMENT_NODE) 
		   			continue;
		 				    	
		    Node newNode;
		    if (nodeType == Node.ELEMENT_NODE)
		    	newNode = resultDoc.createElement(nodeData);
		    else newNode = resultDoc.createTextNode(nodeData);
		    
		    // pos -1, or an element without children, always appends.
		    if ((pos == -1) || (node.getFirstChild() == null))
		    	node.appendChild(newNode);
		    else
		    {	int li = pos;
		    	Node insertPoint = node.getFirstChild();
		    	
		    	boolean append = false;
		    	
		    	// Skip leading comments; if only comments remain, append
		    	while (insertPoint.getNodeType() == Node.COMMENT_NODE)
		    	{	if (insertPoint.getNextSibling() == null)
		    		{	append = true; break;}
		    		else insertPoint = insertPoint.getNextSibling();	
		    	}
		    	
		    	// Advance to the requested position, not counting comments
		    	while (li > 0 && insertPoint.getNextSibling() != null)
		    		if (insertPoint.getNodeType() == Node.COMMENT_NODE)
		    			insertPoint = insertPoint.getNextSibling();
		    		else {	li--; insertPoint = insertPoint.getNextSibling();}
		    	
		    		// If the children run out before li reaches 0, the node is appended. With [A,
		    		// B] and pos 2, li stays at 1 on B and the node is appended; any negative pos
		    		// other than -1 skips the loop with li below 0 and also appends. When only
		    		// comments exist, the append flag makes even pos 0 append after them.
		    		if (li == 0)
		    		{	if (append) node.appendChild(newNode);
		    			else node.insertBefore(newNode, insertPoint);
		    		}
		    		else node.appendChild(newNode);
		    }
		    nmod++;
		}						    		
		 resultMessage = "Initially selected " + nodeList.size() + " node(s), inserted " + nmod +  " child node(s).";
		 return (nmod > 0);
	}
	
		public boolean processCurrentDoc (LinkedList nodes) throws Exception
		{	nodes = UniversalProcessor.retrieveSource(nodes, sourceMode, xpath);
			
			Long curKey = ClarkEditor.MEMORY.getCurrent();
	
		    // Checks if we've selected at least 1 node
		    for (ListIterator p = nodes.listIterator();p.hasNext();) 
		    	{ Node current = (Node) p.next();
		    	  // Non-element nodes are dropped from the list in place, so the later cast to
		    	  // Element holds.
		    	  if (current.getNodeType() != Node.ELEMENT_NODE) p.remove();      
		    	}
			if (nodes.size() == 0)
				{ if (! isSilentMode)
						JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"No nodes selected for processing!",
					               "No Nodes",
					               JOptionPane.WARNING_MESSAGE);
					return false;
				}
			
			if (! isSilentMode) 
			{	int option = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"The child insertion will be applied to "+nodes.size() + " node(s).\nProceed?",
					               "Selection Result",
					               JOptionPane.YES_NO_OPTION);
			
		        // 0 is JOptionPane's Yes; any other answer cancels before the model changes.
		        if (option != 0) return false;
		    }
		    
		    XMLTreeModelZ tM = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
		    // Sets collapse duplicates, so a parent listed twice is validated once; nodeBasedEls
		    // holds modified parents and newTagEls the new elements.
		    HashSet nodeBasedEls = new HashSet();
		    HashSet newTagEls = new HashSet();
		    
		    UndoManager  curUndo = ClarkEditor.MEMORY.getDocumentUndo(curKey);
			Errors curErrors = Validator.getCurrentErrors();
			
			// The insert-from-tool flag is set around the insertion loop and cleared after
			// validation.
			tM.setInsertFromTool(true);
		    for (ListIterator p = nodes.listIterator();p.hasNext();) 
	    	{ Element current = (Element)p.next();
	    	  
	    	  // The node is created through the target element's own document, and the same pos
	    	  // value is handed to the tree model, which does the positioning on this path.
	    	  Node newNode = (nodeType == Node.ELEMENT_NODE)?
	    	  											current.getOwnerDocument().createElement(nodeData)
	    	  											:current.getOwnerDocument().createTextNode(nodeData);
	    	 
	    	 // Insert new node with the appropriate TreeModel method			
			 tM.insertNode(newNode,current,pos);
			    
			  if (curUndo != null) 
			  	curUndo.putEvent(UndoManager.INSERT,newNode);
			
			  // correctTextSiblings runs only after a text insert, on the parent element.
			  if (newNode.getNodeType() == Node.TEXT_NODE)
					tM.correctTextSiblings(current);
		  
		 	// Insertion modified the current el
		 	nodeBasedEls.add(current);
		 	if (nodeType == Node.ELEMENT_NODE)
				newTagEls.add(newNode);
		 }
		
		 if (curUndo != null) 
			curUndo.undoCompleted();
			
		 // Parents get a single-element check and new elements a full checkElement, all against
		 // the current document's DTD name and doctype; the collected errors are then published
		 // once.
		 if ((nodeBasedEls.size() > 0) || (newTagEls.size() > 0))
			{
				String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(curKey);
				String doctype = ClarkEditor.MEMORY.getDocumentDoctype(curKey);
				
				for (Iterator p = nodeBasedEls.iterator(); p.hasNext();)
					Validator.checkSingleElement((Element)p.next(), dtdName, doctype, curErrors);
				
				for (Iterator p = newTagEls.iterator(); p.hasNext();)
					Validator.checkElement((Element)p.next(), dtdName, doctype, curErrors);
				
				Validator.publishNewErrors(curErrors);
				ClarkEditor.MEMORY.setCurrentModified(true);
			}        
		  tM.setInsertFromTool(false); 
	      // True whenever at least one element was processed, since every processed element enters
	      // nodeBasedEls.
	      return (nodeBasedEls.size() > 0);	
	}
		
		
	public Document getResult () 
		{ return resultDoc; }

	
	public void setResultMode (int resultMode)
	    { }
	
	public void clearData() 
	 {  resultMessage = null;
		 resultDoc = null;
	 }
	
	public String getResultMessage()
		{ return resultMessage;  }
	
	public String getFinalResultMessage() 
		{ return resultMessage; }

	
	public void parseDOM(Document qry) throws Exception
	{ 
		if (sourceMode == 1)
		{	LinkedList lt = MainXPath.processXPath("/xpath/text()", qry.getDocumentElement());
			// The XPath must be non-blank, must parse, and must compile to return type 1, reported
			// as not a node-set; parse errors are rewrapped with their message.
			if ((lt.size() == 0) || (lt.get(0).toString().trim().length() == 0))
    			throw new Exception("XPath Insert Child: XPath not specified!");
			try 
			    { if (MainXPath.compile(lt.get(0).toString()).getReturnType() != 1)
			    	  throw new Exception ("Expression does not return a node-set.");
			    }
			catch (ParseException pe)
	            { throw new Exception ("Invalid XPath expression:\n"+pe.getMessage());}
	            
			xpath = lt.get(0).toString().trim();
		}
		else xpath = "";
		
		LinkedList lt = MainXPath.processXPath("/childInfo", qry.getDocumentElement());
		if (lt.size() == 0)
			throw new Exception("XPath Insert Child: New child not specified!");
		
		Element info = (Element)lt.getFirst();
		
		String type = info.getAttribute("type");
		nodeData = info.getAttribute("data");
		
		// Element names must be non-blank and pass testTagname, which returns -1 for an accepted
		// name, and are stored trimmed; text data only needs to be non-empty and keeps its spaces.
		// Any other type value is rejected.
		if (type.equals("element"))
		{	if (nodeData.trim().length() == 0)
				throw new Exception("XPath Insert Child: New child not specified!");
			if (Validator.testTagname(nodeData.trim()) != -1)
				throw new Exception("XPath Insert Child: Invalid tagname ("+nodeData.trim()+") !");
			nodeType = Node.ELEMENT_NODE;
			nodeData = nodeData.trim();
		}
		else if (type.equals("text"))
		{	if (nodeData.length() == 0)
				throw new Exception("XPath Insert Child: No text data specified!");
			nodeType = Node.TEXT_NODE;
		}
		else
			throw new Exception("XPath Insert Child: Invalid child type ("+type+")!");
		
		
		String posAtt = info.getAttribute("pos");
		// A blank pos means append (-1); otherwise it must parse as an int, so "2" gives 2 while
		// "x" throws. Negative numbers are accepted and end up appending in processDoc.
		if (posAtt.trim().length() == 0) pos = -1;
		else
		{	try { pos = Integer.parseInt(posAtt.trim());}
			catch (Exception exc) 
			   { throw new Exception("XPath Insert Child: Invalid insertion position!");}
		}
	}

	public void setSilentMode (boolean silent){ this.isSilentMode = silent;}

} // Class end
