/*
 * Applies an insert-attribute query to XML documents. The constructor parses the query document
 * into an XPath, attribute name, value and skip flag, and rejects incomplete or invalid queries
 * with an Exception. processDoc works on a given Document without dialogs and records a count
 * message for getResultMessage. processCurrentDoc works on nodes from the open editor document: it
 * asks for confirmation unless silent mode is set, records undo events, and publishes one change
 * event per element. Both paths ignore non-element nodes and, when skipExisting is on, elements
 * that already carry a non-empty value for the attribute.
 */
package clark.xpathTools;

import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.events.ClarkEvent;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

//==========================================
//
// Class XPathInsertAttrProcessor
//
//==========================================

public class XPathInsertAttrProcessor implements ClarkProcessor
{ 	
	private boolean isSilentMode;
	private String  resultMessage;
	
	private Document resultDoc;
	/**
	 * Only the value 1 makes parseDOM read and check an XPath from the query; otherwise xpath
	 * stays empty and is passed as such to retrieveSource.
	 */
	private int			sourceMode;
	private String        xpath      = null;
	private String        attrName;
	private String        attrValue;
	private boolean	    skipExisting = true;
	

	public XPathInsertAttrProcessor (Document qry, int rMode) throws Exception
		{ isSilentMode = false;   
		  sourceMode = rMode;
		  parseDOM(qry);
		}

	public boolean processDoc(Document cd,String fn,String dtdName)
	{
		// Kept for getResult even when no node matches, so the caller gets back the document it
		// passed in.
		resultDoc = cd;
			
		LinkedList nodeList = MainXPath.processXPath(xpath, cd.getDocumentElement());
		
		if (nodeList.size() == 0)
		 	{ resultMessage = "No nodes selected for processing.";
		 	  return false;
		  }
		int nmod = 0;
		for(ListIterator q = nodeList.listIterator(); q.hasNext();)
		   	{	Node node = (Node)q.next();
		   		if (node.getNodeType() != Node.ELEMENT_NODE) 
		   			continue;
  				Element el = (Element)node;
  				
	    		// getAttribute yields an empty string for an absent attribute, so an attribute
	    		// present with an empty value is overwritten rather than skipped.
	    		if (skipExisting && (! el.getAttribute(attrName).equals("")))		    			
	    			{ continue; }
	    			
   				el.setAttribute(attrName,attrValue);
   				nmod++;
   			}
		// Example: 5 matched nodes, of which 2 are text nodes and 1 already has the attribute,
		// give "Initially selected 5 node(s), processed 2 element node(s)." and a true result.
		resultMessage = "Initially selected " + nodeList.size() + " node(s), processed " + nmod +  " element node(s).";
		return (nmod > 0); 		
	}
	
	public boolean processCurrentDoc(LinkedList nodes) throws Exception
	{
		nodes = UniversalProcessor.retrieveSource(nodes, sourceMode, xpath);

		// Checks if we've selected at least 1 node
		Long curKey = ClarkEditor.MEMORY.getCurrent();
		ClarkEditor.MEMORY.getDocumentDTD(curKey);
		
		// Removing through the iterator filters the list in place. Every node left is an Element,
		// and when skipping is on none has a non-empty value for the attribute; the casts in the
		// later loop rely on this.
		for (ListIterator p = nodes.listIterator();p.hasNext();) 
	    	{ Node current = (Node) p.next();
	    	  if (current.getNodeType() != Node.ELEMENT_NODE) 
	    	  	{ p.remove(); continue;}      
	    	  if (skipExisting && (! ((Element)current).getAttribute(attrName).equals("")))		    			
	    			{ p.remove(); continue;} 	
	    	}
		if (nodes.size() == 0)
			{ if (! isSilentMode)
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"No appropriate element nodes selected for attribute insertion!",
				               "No Nodes",
				               JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
		if (! isSilentMode) 
		{	int option = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"The attribute insertion will be applied to "+nodes.size() + " node(s).\nProceed?",
				               "Selection Result",
				               JOptionPane.YES_NO_OPTION);
		
	        // JOptionPane returns 0 for Yes; No or closing the dialog cancels before any change or
	        // undo event.
	        if (option != 0) return false;
	    }
	    
	    UndoManager curUndo = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
	    Hashtable params = new Hashtable();
	    params.put("ATTRIBUTE", attrName);
	    params.put("VALUE",attrValue);
	    // One params table and one event object serve every node; only NODE is replaced before
	    // each publish, so the event carries the current element each time.
	    params.put("NOT_LAST", new Boolean(true));
	    
	    ClarkEvent processEvent = new ClarkEvent(2012,0,true,ClarkEditor.clarkFrame,params);
	    int mutations = 0;
	    for (ListIterator p = nodes.listIterator();p.hasNext();) 
	    	{ Element current = (Element) p.next();
	    	  // mutations ends equal to the number of filtered nodes, since every remaining node
	    	  // is published.
	    	  mutations++;
	    	  // The existing attribute node is recorded for deletion before the publish, and the
	    	  // attribute node present afterwards is recorded as inserted, so undo can restore an
	    	  // overwritten value.
	    	  if ((curUndo != null) && (! current.getAttribute(attrName).equals(""))) 
	              curUndo.putEvent(UndoManager.DELETE_ATTR,
	                              		current.getAttributeNode(attrName));
	          
	          params.put("NODE", current);
	          ClarkEditor.EVENT_MANAGER.topicPublish(processEvent);
	          
	          if (curUndo != null)
	                curUndo.putEvent(UndoManager.INSERT_ATTR,
	                              current.getAttributeNode(attrName));
	    	}
	    // Called once after the loop, after all per-node events are recorded.
	    if (curUndo != null) curUndo.undoCompleted();
	    
	    if (mutations > 0) Validator.publishNewErrors(Validator.getCurrentErrors());
	    return (mutations > 0);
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
		// The XPath must be non-blank and must parse, and its compiled return type must be 1,
		// reported as not returning a node-set; a ParseException is rewrapped with its message.
		if (sourceMode == 1)
		{	LinkedList lt = MainXPath.processXPath("/xpath/text()", qry.getDocumentElement());
			if ((lt.size() == 0) || (lt.get(0).toString().trim().length() == 0))
    			throw new Exception("XPath Insert Attribute: XPath not specified!");
			try 
			    { if (MainXPath.compile(lt.get(0).toString()).getReturnType() != 1)
			    	  throw new Exception ("Expression does not return a node-set.");
			    }
			catch (ParseException pe)
	            { throw new Exception ("Invalid XPath expression:\n"+pe.getMessage());}
	            
			xpath = lt.get(0).toString().trim();
		}
		else xpath = "";
		
		LinkedList lt = MainXPath.processXPath("/attrInfo", qry.getDocumentElement());
		if (lt.size() == 0)
			throw new Exception("XPath Insert Attribute: New attribute not specified!");
		
		Element info = (Element)lt.getFirst();
		if (info.getAttribute("name").equals(""))
			throw new Exception("XPath Insert Attribute: Attribute name not specified!");
		
		// The value is kept untrimmed, while the name is trimmed and then must pass testTagname,
		// which signals an accepted name by returning -1.
		if (info.getAttribute("value").equals(""))
			throw new Exception("XPath Insert Attribute: Attribute value not specified!");
			
		attrName = info.getAttribute("name").trim();
		if (Validator.testTagname(attrName) != -1)
			throw new Exception("XPath Insert Attribute: Invalid attribute name : '"+attrName+"'!");
			
		attrValue = info.getAttribute("value");
		// Any value other than exactly "y", including a missing attribute, turns skipping off
		// here.
		skipExisting = info.getAttribute("skipExisting").equals("y");
	}

	public void setSilentMode (boolean silent){ this.isSilentMode = silent;}

} // Class end
