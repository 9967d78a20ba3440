package clark.constraints;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.internalFiles.DocumentManager;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.tfsa.TripleFSAEngine;
import clark.tokenizer.Toke;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class provides helper methods used
 * during the value constraint processing.
 */
public class ConstraintUtils
{
  /**
   * Create a document subtree described by the
   * consts parameter, this subtree may be later
   * adopted (it is ready for this) into some doc.
   *
   */
  public static Node consts2DOM(Vector consts, Vector groups)
  {
    // Returns null with no constraints, even when groups exist; groups must be non-null once
    // consts is non-empty.
    if (consts == null || consts.size() == 0) return null;
    //a new document in which the elements are created
    Document root = Loader.getEmptyDocument();
    Element rez = root.createElement("CLaRK_value_constraints");
    root.appendChild(rez);
  
    for (int i = 0; i < consts.size(); i++)
    {
      ValueConstraint constr = (ValueConstraint)consts.get(i);
      // Each node is created in the fresh document, so the result can be adopted elsewhere.
      rez.appendChild(constr.toDOM(root));
    }
    for (int i = 0; i < groups.size(); i++)
    {
      ConstraintGroup const_g = (ConstraintGroup)groups.get(i);
      rez.appendChild(const_g.toDOM(root));
    }
    return rez;
  }
  
  /**
   * Returns the trimmed text data of the given node
   * The method assumes that the children of the node are text.
   *
   * @param node Node
   * @return String
   */
  public static String getValue(Node node)
  {
    String rez = null;
    if (node.getFirstChild() != null &&
     node.getFirstChild().getNodeType() == Node.TEXT_NODE)
    rez = node.getFirstChild().toString().trim();
    // Whitespace-only text is reported as null, the same as a missing value.
    if (rez!=null && rez.length()==0) return null;
    return rez;
  }

  /**
   * Converts string describing the constraint
   * into its numeric type code; -1 if unknown
   * @param type String
   * @return int
   */
  public static int encodeType(String type)
  {
    // Codes are grouped by hundreds: 1 to 4 are context kinds, 100 to 102 are sources, 200 and 201
    // are operations.
    if (type == null) return -1;
    type = type.trim();
    if (type.length() == 0) return -1;
    else if (type.equals("parent")) return 1;
    else if (type.equals("some_children")) return 2;
    else if (type.equals("all_children")) return 3;
    else if (type.equals("some_attributes")) return 4;
    else if (type.equals("local_doc")) return 100;
    else if (type.equals("external_doc")) return 101;
    else if (type.equals("xml_data")) return 102;
    else if (type.equals("insert")) return 201;
    else if (type.equals("validate")) return 200;
    else return -1;
  }
  
  /**
   * Compiles the data from the external
   * source - as XPath expr. It is described
   * by the VC given as a parameter.
   * @param cons ValueConstraint
   * @param root Document
   * @return LinkedList
   */
  public static LinkedList compileExternalSource(ValueConstraint cons,
                                                 Document root)
  {
    //get the original doc
    Document dd =
      ClarkEditor.MEMORY.getDocumentByDescription
       (cons.getExternalDoc());
    Element externDoc = null;
    // The already opened document is preferred; the document is loaded only if it isn't open.
    if (dd!=null) externDoc = dd.getDocumentElement();
    //if everyhing is opened the operation should be executed quickly at this
    //point. If not - we have to load the doc.
    if (externDoc == null)
    {
      try
      {
         externDoc = DocumentManager.getManager().loadDocByDescription(cons.getExternalDoc())
           .root.getDocumentElement();
        }
        catch (Exception e)
        {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
            "Error during document loading: \"" + cons.getExternalDoc()
            + "\"! Proceeding to next constraint !",
            "Missing Document", JOptionPane.ERROR_MESSAGE);
          // A load failure is shown to the user, and null tells the caller to skip this
          // constraint.
          return null; //no document we can do nothing more with the given constraint
        }
      }
      AtomicObject found_nodes = null;
      try
      {
        found_nodes = MainXPath.processXPathCanonical(cons.getSourceExpr(),
            			externDoc);
      }
      catch (ParseException p)
      {
        return null; //we can do nothing from now on.
        }
  
        // found_nodes is non-null here, since a parse failure has already returned.
        LinkedList rez = MainXPath.toList(found_nodes);
  
  //now check what is the XPath expr returning - we issue an explicit check for
  //nodes-set adopting update is needed so that no clash between the docs could
  //happen.
  if (found_nodes.getType()==1)
  {
        LinkedList rez_set = new LinkedList();
        for (ListIterator tmp=rez.listIterator(); tmp.hasNext(); )
          rez_set.add(Loader.adoptSubtree(root, (Node)tmp.next()));
          return rez_set;
          } //if we have node_set
        //other return types are returned as they are
      return rez;
  }

  /**
   * This method parses the source expr represented by the given VC
   * as an raw xml data string within the given document and returns
   * the children of the parsed fragment.
   * If the parsing fails null is returned.
   * @param cons ValueConstraint
   * @param root Document
   * @return LinkedList
   */
  public static LinkedList compileXMLSource(ValueConstraint cons, Document root)
  {
    DocumentFragment docf = null;
    try
    {
      // The fragment is created in root, so the returned children already belong to it.
      docf = XMLParser.parseString(root, cons.getSourceExpr(), null);
    } catch(Exception e)
    {
      return null;
    }
    return DOMUtils.pickChildren(docf);
  }
  
  /**
   * Performs validation of the source expression as per the
   * required constraint: XML data is checked by parsing it,
   * anything else is compiled as an XPath expression. The reason is to
   * obtain a notification before it has got into database.
   * @param src String
   * @param type int
   * @param extDoc String
   * @return boolean
   */
  public static boolean validateSource(String src, int type, String extDoc)
  {
    // Type 102 is raw XML data and is checked by parsing it into a throwaway document; every other
    // type is treated as XPath.
    if (type==102)
    {
      try
      {
        XMLParser.parseString(Loader.getEmptyDocument(), src, null);
      }
      catch (Exception e)
      {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
          "Unable to parse source XML data "+ src + "!\n"+e.getMessage(),
            "Wrong XML", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } //end of check for XML
    else //check the XPath expression
    try
    {
      MainXPath.compile(src);
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
        "Unable to parse source XPath expression"+ src + "!\n"+e.getMessage(),
        "Wrong XPath", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    //no problem encountered - signal VALID
    return true;
  }
  
  /**
   * This method creates a list with the existing data.
   * This is the data initially present in a constraint (in
   * the sence of its context).
   *
   * @param node Node
   * @param cons ValueConstraint
   * @return LinkedList
   */
  public static LinkedList retainExistingData(Node node, ValueConstraint cons)
  {
    switch (cons.getConstraintType())
    {
  	case 1:
  	{
  	  // Parent context: the existing data is the single parent node, which is null for a root.
  	  LinkedList rez = new LinkedList();
        rez.add(node.getParentNode());
  	  return rez;
       }
       case 2:
       {	//children data. It is ready for set operation
         return DOMUtils.pickChildren(node);
        }

       case 4:
       {
         LinkedList rez = new LinkedList(); //some undeterminated number of elements
         //determine the attribute for the element
         //adopt it if it exists
         String attr_value =
           ((Element)node).getAttribute(cons.getTargetAttr());
         // getAttribute gives an empty string when the attribute is absent, so an empty attribute
         // counts as missing.
         if (attr_value.length() > 0)	//if attr exist  - force adopting
           rez.add(node.getOwnerDocument().createTextNode(attr_value));
         return rez;
       }
       //default is none existing data - VC owns all the constrained data
       default:
         return new LinkedList();
  	}
  }

  /**
   * This method filters the data considering its type.
   * Required only for types 1 and 4.
   * For type 1 only elements are kept.
   * For type 4 there should
   * be only Toke objects.
   * @param list LinkedList
   * @param type int
   */
  public static void filterData(LinkedList list, int type)
  {
    switch (type)
    {
      // Type 1 keeps only elements; for example [Element, Text, Toke] becomes [Element].
      case 1: 
      {
       for (ListIterator iter = list.listIterator(); iter.hasNext(); )
         if(!(iter.next() instanceof Element))
           iter.remove();
       break;
      }
      
      case 4:
      {
        // Index-based removal steps back one position so the next item isn't skipped.
        for(int i = 0; i < list.size(); i++)
          if (!(list.get(i) instanceof Toke))
          {
             list.remove(i);
             i--;
          }
        break;
      }
    }
  }
  
  /**
   * Method that destroys the given
   * list removing all type disallowed values.
   * Only Node.TEXT_NODE and Node.ELEMENT_NODE values are kept;
   * text nodes are kept only if the targetType is 1.
   * @param list LinkedList
   * @param targetType int
   */
  public static void filterTargets(LinkedList list, int targetType)
  {
    for (ListIterator iter = list.listIterator(); iter.hasNext(); )
    {
      // Every item must be a Node, or the cast throws.
      short type = ((Node)iter.next()).getNodeType();
      if (type != Node.TEXT_NODE && type != Node.ELEMENT_NODE)	//a compound operation - if not text and not element - remove the node
        iter.remove();
      else
        if (type == Node.TEXT_NODE && targetType != 1) iter.remove();
    }
  } //of method

  /**
   * This method compares the two supplied lists to
   * see if there is a String(value) match between them.
   *
   * @param row LinkedList - a LL with Nodes and Tokes - containing the data of the row
   * @param col LinkedList - a LL with Tokes and Nodes - the data from the
   * target context
   * @return boolean
   * @pre the supplied params are not null
   */
  public static boolean checkForIntersection(LinkedList row, LinkedList col)
  {
    // val starts empty, so a first row item of another node type compares "" against the targets.
    String val = "";
    boolean elemContext = false; //if the value came from an element - the value is element name.
    for( ListIterator utmp = row.listIterator(); utmp.hasNext() ; )	//test with the first rowset row
    {
      Object sA = utmp.next();
      if (sA instanceof Node)	//value extracted - for comparison
      {
        Node n = (Node)sA;	//from pure nodes only text or element name values
        switch (n.getNodeType())
  	{
          case Node.ELEMENT_NODE:
  	  {
            val = n.getNodeName();
  	    elemContext = true;
       	    break;
  	  }
                  
          case Node.TEXT_NODE	:
          case Node.CDATA_SECTION_NODE	:
          {
            val = ((CharacterData)n).getData();
            elemContext = false;
            break;
  	  } 
                  
          // val and elemContext keep their previous values, so the last valid value is compared
          // again.
          default:; //empty statement - the Node type is not TXT or ELEM or CDATA - ignore it in this pass
  	}
      } else
      { //we are sure it is Toke
        val = ((Toke)sA).getValue();
        elemContext = false;
      } //end of else
              
      //now scan the targetSet and form the rez set on the fly
      for(ListIterator te = col.listIterator(); te.hasNext();)
      {	//scan for a match - ignore the row if there is a match
        Object sA1 = te.next();
        // Names are compared only with nodes and values only with Tokes; mismatched pairs are
        // skipped.
        if (elemContext == sA1 instanceof Toke) continue;
        //comparison may take place - elements to be compared must have compatible types
        //equality may hold between element names or value strings only
        if (elemContext)
        {
          // A match on the first equal pair is enough; the order of the rows decides only which
          // pair is found first.
          if (val.equals(((Node)sA1).getNodeName())) return true;
        } else
          if (val.equals(((Toke)sA1).getValue())) return true;
      } //of target set scanning
    }
    return false;  
  }

  /**
   * Method that creates CharFDA from a given vector of string representations
   * of compound templates. We attempt a nDFA creation procedure.
   * The user's suggesions may be wrong, in this case they are simply not accounted for
   * and we try with other.
   * We do not return exceptions for the parsing.
   * @param templates Vector
   * @return CharFDA
   */
  public static CharFDA compileFDAs(Vector templates)
  {
    LinkedList ndf = new LinkedList();
    for( int i = 0; i < templates.size(); i++)
    {
      try
      {
        // A template that fails to parse is dropped silently, and the rest are still combined.
        ndf.add(new CharFDA((String)templates.get(i),
        "EMPTY", TripleFSAEngine.se, false) );
      } catch(Exception e){}
    }
    CharFDA rez;
    //compile the automata from the list
    try
    {
      // Null is returned when no template compiled or when combining them failed.
      if(ndf.size() > 0) rez = new CharFDA(ndf);
      else return null;
        }
        catch(Exception e) {return null;}
      return rez;
  }

    
  /**
   * Replaces every Node in the list that doesn't belong to the
   * given document with its copy adopted into that document.
   * Other items are left untouched.
   * @param list LinkedList
   * @param newDocument Document
   */
  public static void localizeData(LinkedList list, Document newDocument)
  {
    for(ListIterator iter = list.listIterator(); iter.hasNext(); )
    {
      Object tmp_node = iter.next();
      if ( !(tmp_node instanceof Node) ) continue;
      // Nodes already in the target document are kept as they are, without a copy.
      if (((Node)tmp_node).getOwnerDocument() == newDocument) continue;
      else //if not local
        //adopt explicitly will change the document to the new one
        iter.set(Loader.adoptSubtree(newDocument, (Node)tmp_node));
    }
  }
}
