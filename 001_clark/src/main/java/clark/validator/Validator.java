/*
 * Checks elements of an edited document against a loaded DTD and reports problems in an Errors
 * set. Each public check method resets the static valid flag, looks up the DTD by name and runs
 * the private checkTree walk. For a top-level element it also compares the element name with the
 * expected root name. prevalidateNodes runs these checks for a set of nodes and then publishes the
 * updated error set as a ClarkEvent. testTagname separately checks the characters of a proposed
 * tag name.
 */
package clark.validator;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.events.ClarkEvent;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class Validator 
{  
  /**
   * Shared result flag: each public check resets it to true, and any failure in checkTree or in a
   * root-name test sets it to false. It is static and not per call, so the next check overwrites
   * the result of the one before.
   */
  static boolean valid;
  
  /**
   * Validates aElement and all its descendants. It returns true at once when validation is
   * switched off or the element is null. The root-name test runs only when aRoot is non-empty and
   * the element's parent is a Document node.
   */
  public static boolean checkTree(Element aElement, 
                                   String aDTD, 
                                   String aRoot,
                                   Errors aErrors)
  {
    if (!ClarkEditor.SYSINFO.isValidating()) return true;
    
    valid=true;
    DTD dtd = ClarkEditor.MEMORY.getDTD(aDTD);
    // check if document is empty
    if (aElement == null) return true;
        
    checkTree(aElement, dtd, aErrors, true);
      
    // finally check the root element name if the element sits directly under the document (node type 9)
    if (aRoot.length()>0 && aElement.getParentNode().getNodeType() == Node.DOCUMENT_NODE)
    {
      if (!aElement.getNodeName().equals(aRoot))
      {
        aErrors.put(aElement, "Root must be \"" + aRoot + "\" !");
        valid = false;
      }
    }
    return valid;
  }
  /**
   * Top-level elements are passed to the public checkTree so the root name is still checked.
   * Deeper elements are validated recursively without it, so aRoot is otherwise unused.
   */
  public static boolean checkElement(Element aElement, 
                                     String aDTD, 
                                     String aRoot,
                                     Errors aErrors)
  {
    if (!ClarkEditor.SYSINFO.isValidating()) return true;
    
    if (aElement != null && aElement.getParentNode().getNodeType() == Node.DOCUMENT_NODE)
      return checkTree(aElement, aDTD, aRoot, aErrors);
    
    valid=true;
    DTD dtd = ClarkEditor.MEMORY.getDTD(aDTD);
    // check if document is empty
    if (aElement == null) return true;

    checkTree(aElement, dtd, aErrors, true);
    return valid;
    }
  /**
   * Validates only aElement itself: its children still form the content model, but they are not
   * descended into. It returns true when no DTD is loaded under aDTD.
   */
  public static boolean checkSingleElement(Element aElement,
                                             String aDTD, 
                                             String aRoot,
                                             Errors aErrors)
  {
    if (!ClarkEditor.SYSINFO.isValidating()) return true;
    
    valid=true;
    DTD dtd = ClarkEditor.MEMORY.getDTD(aDTD);
    // check if document is empty
    if (aElement == null || dtd == null) return true;
        
    checkTree(aElement, dtd, aErrors, false);
      
    // finally check the root element name if the element sits directly under the document (node type 9)
    if (aRoot.length()>0 && aElement.getParentNode().getNodeType() == Node.DOCUMENT_NODE)
    {
      if (!aElement.getNodeName().equals(aRoot))
      {
        aErrors.put(aElement, "Root must be \"" + aRoot + "\" !");
        valid = false;
      }
    }
    return valid;
  }  
  /**
   * Nodes in the list that are not elements are skipped. aRecursive decides whether each element's
   * subtree is walked, and the root-name test is applied to each top-level element on its own.
   */
  public static boolean checkElements(LinkedList aElements, 
                                       String aDTD, 
                                       String aRoot,
                                       Errors aErrors,
                                       boolean aRecursive)
  {
    if (!ClarkEditor.SYSINFO.isValidating()) return true;
    
    Node node;
    
    valid=true;
    DTD dtd = ClarkEditor.MEMORY.getDTD(aDTD);
    // check if list is empty
    if (aElements == null || aElements.size()==0) return true;
        
    for (ListIterator iter = aElements.listIterator(); iter.hasNext();)
    {
      node = (Node)iter.next();
      // element nodes only (node type 1)
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        checkTree((Element)node, dtd, aErrors, aRecursive);
          
        // finally check the root element name if the element sits directly under the document (node type 9)
        if (aRoot.length()>0 && node.getParentNode().getNodeType() == Node.DOCUMENT_NODE)
        {
          if (!node.getNodeName().equals(aRoot))
          {
            aErrors.put(node, "Root must be \"" + aRoot + "\" !");
            valid = false;
          }
        }
      }
    }
    return valid;
  }

  /**
   * The DTD name and expected root come from document aDocID, while errors go into the error set
   * of the current document. Nodes rejected by DOMUtils.isAlive are skipped.
   */
  public static void prevalidateNodes(HashSet      aNodes, 
                                        Long         aDocID, 
                                        boolean aRecursive)
  {
    if (aNodes.size() == 0) return;
    if (!ClarkEditor.SYSINFO.isValidating()) return;
    
    Errors errors = getCurrentErrors();
    String dtd = ClarkEditor.MEMORY.getDocumentDTDName(aDocID);
    String root = ClarkEditor.MEMORY.getDocumentDoctype(aDocID);
    for (Iterator it = aNodes.iterator(); it.hasNext(); )
    {
      Element element = (Element)it.next();
      if (DOMUtils.isAlive(element))
      {
        if (!aRecursive)
          Validator.checkSingleElement(element, dtd, root, errors);
        else
          Validator.checkElement(element, dtd, root, errors);
      }
    }
    // Published once, after the whole set is checked, so listeners get one event per call.
    publishNewErrors(errors);
  }
     
  /**
   * Order per element: clear its old errors, build the content model, ask the DTD whether the
   * model fits, mark the misplaced child, check attributes, then recurse. Returning early when dtd
   * is null leaves valid untouched.
   */
  private static void checkTree(Element aElement, DTD dtd, Errors aErrors, boolean aRecursive)
  {
    // check if dtd is loaded
    if (dtd == null) return;
    
    // clear all errors in element
    aErrors.clear(aElement);
    
    // get contained elements and string as LinkedList
    LinkedList content  = DOMUtils.pickChildren(aElement);
    
    // check if element is declared
    if (dtd.isElementDeclared(aElement.getNodeName()))
    {
      // create content model as linked list for checkValidity method
      LinkedList contentModel    = new LinkedList();
      LinkedList childrenElements    = new LinkedList();
      Node node;
      
      // shift over all child Nodes
      for (ListIterator iter = content.listIterator(); iter.hasNext();)
      {
        node = (Node)iter.next();
        // clear missplaced indication for this node
        aErrors.clearMissplaced(node);
        // depending on node type
        switch (node.getNodeType()) {
          // For element nodes get the tagname
          case Node.ELEMENT_NODE:
            contentModel.add(((Element)node).getTagName());
            break;  
          // For text or cdata get #PCDATA, consecutive ones merged into one list item
          case Node.TEXT_NODE:
          case Node.CDATA_SECTION_NODE:
            // Example: children text, text, <b>, CDATA give ["#PCDATA", "b", "#PCDATA"]. Comments
            // and processing instructions add nothing to the model.
            if (contentModel.size()==0||!contentModel.getLast().equals("#PCDATA"))
              contentModel.add("#PCDATA");
            break;
        }
      }
      
      // check validity in dtd
      ListIterator  failure = null;
      try
      {
        // If checkValidity throws, its message becomes an element error and failure stays null, so
        // no child is marked misplaced.
        failure = dtd.checkValidity(aElement.getTagName(), contentModel.listIterator());
      }
      catch(Exception e)
      {
        aErrors.put(aElement, e.getMessage());                    
        valid = false;
      }
      // if additional elements or content is found
      if (failure != null && failure.hasNext())
      {
        // Counts the model items left after the failure point. Example: model [a, b, c] with b and
        // c left gives idx=2. The walk starts at the last child and steps back once, so b is
        // marked; each step goes through DOMUtils.findLeading.
        int idx = 0;
        while (failure.hasNext()) { idx++; failure.next(); }
        
        node = DOMUtils.findLeading(aElement.getLastChild());
        while (idx>1)
        {
          idx--;
          node = DOMUtils.findLeading(node.getPreviousSibling()); 
        }
        aErrors.putMissplaced(node);
        valid = false;
      }
      
      // get attributes and check values
      NamedNodeMap attrs = aElement.getAttributes();
      Attr a;
    
      if (attrs != null)
      {
        // Each attribute found on the element is removed from this list, so any names still in it
        // at the end are required attributes that are missing.
        LinkedList  requiredAttributes  = dtd.getRequiredAttributes(aElement.getNodeName());
        // for all attributes
        for (int i=0; i<attrs.getLength(); i++)
        {
          a = (Attr)attrs.item(i);
          // clear errors for given attribute
          aErrors.clearAttrErrors(a);
          
          requiredAttributes.remove(a.getName());
            
          try
          {
            // register IDs and ID references, check entity references
            switch (dtd.getAttributeType(aElement.getNodeName(),a.getName()))
            {
              // Attribute type codes come from DTD.getAttributeType: code 2 is recorded with
              // putID, codes 3 and 4 with putIDRef. For codes 8 and 9 the value is split on
              // whitespace and each token must be a declared entity.
              case 2:
                aErrors.putID(a);
                break;
              case 3:
              case 4:
                aErrors.putIDRef(a);
                break;
              case 8:
              case 9:
                 StringTokenizer tk = new StringTokenizer(a.getValue());
                 String entityRef;
                 while (tk.hasMoreTokens())
                 {
                   entityRef = tk.nextToken();
                   if (!dtd.isEntityDeclared(entityRef))
                   {
                     aErrors.putAttrError(a, "Entity \"" + entityRef+"\" not declared (in attribute \""+a.getName()+"\") !");
                     valid = false;
                   }
                 }  
                 break;
            }
            // check if value is valid (fixed, ...)
            String success;
            // A non-null result is the error message to show, and null means the value is
            // accepted.
            if ((success=dtd.isValidValueForAttribute(aElement.getNodeName(), a.getName(),a.getValue())) != null) 
            {
              aErrors.putAttrError(a, success);
              valid = false;
            }
          }
          catch(Exception e)
          {
            // An exception from the type lookup or the value check is stored as an error on that
            // attribute, and the remaining attributes are still checked.
            aErrors.putAttrError(a, e.getMessage());                    
            valid = false;
          }
        }  
        if (requiredAttributes.size()>0)
        {
          for (ListIterator miter = requiredAttributes.listIterator(); miter.hasNext();)
             aErrors.put(aElement, "Required attribute \""+miter.next()+"\" for element \""+aElement.getNodeName()+"\" is missing!");
          // Every missing name gets its own message, but valid is cleared only once.
          valid = false;
        }
      }
    }
    else
    {
      aErrors.put(aElement, "Element \"" +aElement.getNodeName()+"\" is not declared!");
      valid = false;
    }
    
    // if recursive check children
    if (aRecursive)
    {
      // Reuses the child list picked before the checks and descends only into element children.
      for (ListIterator iter = content.listIterator(); iter.hasNext();)
      {
        Node node = (Node)iter.next();
        if (node.getNodeType() == Node.ELEMENT_NODE) checkTree((Element)node, dtd, aErrors, aRecursive);
      }
    }
  }
  
  /**
   * Returns the error set of the document the editor currently has selected.
   */
  public static Errors getCurrentErrors()
  {
     return ClarkEditor.MEMORY.getDocumentErrors(ClarkEditor.MEMORY.getCurrent());
   }
     
  public static void publishNewErrors(Errors aErrors)
  {
    Hashtable args = new Hashtable();
    args.put("ERRORS", aErrors);
    // The error set travels in the event arguments under the key "ERRORS" and is published through
    // the editor's event manager.
    ClarkEvent event = new ClarkEvent(2008, 0, true, ClarkEditor.clarkFrame, args); 
    ClarkEditor.EVENT_MANAGER.topicPublish(event);
  }
  
  /**
   * Returns the index of the first character not allowed in a tag name, or -1 when all pass.
   * Examples: "1ab" gives 0, "a-b" gives -1, and "" gives -1.
   */
  public static int testTagname(String aTagname)
  {
    for (int i=0; i<aTagname.length(); i++) 
    {
      if (!testChar(aTagname.charAt(i), i)) return i;
    }
    return -1;
  }
  private static boolean testChar(char aChar, int aPos)
  {
    if ( (aPos>0) && (aChar == '-'  ||  aChar == '.' || (aChar>='0' && aChar<='9') || aChar == '\u00b7'))
      return true;
    else if (aChar == ':' || (aChar>='A'&&aChar<='Z') || aChar == '_' || (aChar>='a'&&aChar<='z') || aChar >=192)
      return true;
    return false;
  }
}
