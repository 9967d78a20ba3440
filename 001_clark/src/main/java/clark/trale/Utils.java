/*
 * Static helpers for Trale DOM trees. normalizeIDs renames every reentr id to a path string built
 * by getNormalID from the element's ancestors, using getPosition for item indexes and the fn
 * attribute for features. It then rewrites each ref target through the table of old to new ids.
 * The remaining methods map tag names to the short constants, copy DOM collections into Vectors,
 * or build one-line text descriptions of nodes.
 */
package clark.trale;

import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/** A bag of static methods used by Trale systems
 */

public class Utils {
public static final short FUNCTION_ID=1;
public static final short LIST_ID=2;
public static final short SET_ID=3;
public static final short RELATION_ID=4;
public static final short STRUC_ID=5;
public static final short REF_ID=6;
public static final short REENTR_ID=7;

/** A valid Trale document conforms to the following requirements:
 *  - All 'reentr'-s have in their 'id' attribute values which follow TRALE  transformations
 *  - all 'ref'-s transform the target value in the same TRALE way
  * Values in the corse of the document
 */
public static void normalizeIDs (Node context) {
  try {
    // The reentr pass must come first, because it fills the old-to-new id table that the ref pass
    // reads. If the XPath fails to parse, the method returns with no message and keeps whatever
    // renames were already made.
    LinkedList refs=MainXPath.processXPath ("descendant-or-self::reentr",context);
    Hashtable table=new Hashtable(refs.size());
    ListIterator iter=refs.listIterator();
    Element tmp;
    while (iter.hasNext()) {
      tmp=(Element) iter.next();
      String id=getNormalID (tmp);
      table.put (tmp.getAttribute ("id"),id);
      tmp.setAttribute("id",id);
    }
    iter=MainXPath.processXPath ("descendant-or-self::ref",context).listIterator();
    while (iter.hasNext()) {
      tmp=(Element) iter.next();
      // A target that matched no reentr id makes Hashtable.get return null, and that null is what
      // gets passed to setAttribute.
      tmp.setAttribute ("target",(String)table.get (tmp.getAttribute ("target")));
    }
    table=null;
   } catch (ParseException e) {}
}

public static String getNormalID (Node context) {
 String normal="";
 Node parent;
 normal=context.getNodeName();
 String item="";
 parent=context.getParentNode();
 while (parent.getNodeType()!=Node.DOCUMENT_NODE) {
   // Item indexes are 1-based and count every earlier sibling, text nodes included, because
   // getPosition counts them all.
   if (parent.getNodeName().equals ("item"))
     item=""+(getPosition (parent)+1);
   else
     if (parent.getNodeName().equals ("feature"))
       item="@fn="+((Element) parent).getAttribute ("fn");
   if (item.length()>0) {
     normal=parent.getNodeName()+"["+item+"]/"+normal;
     // Resets the predicate so an ancestor that is neither item nor feature does not inherit it.
     item="";
   } else
       normal=parent.getNodeName()+"/"+normal;
   parent=parent.getParentNode();
 }
 return normal;
}

 /**
  * Returns -1 for any other name. REF_ID and REENTR_ID are never returned here.
  */
 public static short getTagId (String nm) {
  if    (nm.equals ("function")) return FUNCTION_ID;
  if    (nm.equals ("nelist"))   return LIST_ID;
  if    (nm.equals ("neset"))    return SET_ID;
  if    (nm.equals ("relation")) return RELATION_ID;
  if    (nm.equals ("struc"))    return STRUC_ID;
  return -1;
 }

/** Convert a NamedNodeMap into a Vector and return it
 */
 public static Vector toVector (NamedNodeMap nnm) {
  Vector v=new Vector();
  for (int i=0;i < nnm.getLength();i++)
   v.add (nnm.item (i));
  return v;
 }

 public static Vector toVector (NodeList nl) {
  Vector v=new Vector();
  for (int i=0;i < nl.getLength();i++)
   v.add (nl.item (i));
  return v;
 }


 /**
  * Casts every node to Element, so a text node in the list throws ClassCastException. The output
  * keeps a trailing comma, e.g. "[feature(subj),]".
  */
 public static String showN (NodeList nl) {
  String result="[";
  for (int i=0;i < nl.getLength();i++) {
   result=result + nl.item (i).getNodeName() + "(" + ((Element)nl.item (i)).getAttribute ("fn") + ")"+",";
  }
  return result+"]";
 }

 /**
  * Expects Element entries and prints each one's type attribute, e.g. "[struc(sign),]".
  */
 public static String showV (Vector fnames) {
  String result="[";
  Element node;
  for (int i=0;i < fnames.size();i++) {
    node=(Element) fnames.get (i);
    result=result + node.getNodeName() + "(" + node.getAttribute ("type") + ")"+",";
  }
  return result+"]";

 }


/** Calculate and return the number of previous siblings of context
 */
 public static int getPosition (Node context) {
  // Counts siblings of every node type, not just elements.
  int position=0;
  Node node=context.getPreviousSibling();
  while (node!=null) {position++;node=node.getPreviousSibling();}
  return position;
 }

 /**
  * For item and reentr it recurses into the first child only. The "any" case calls toString on the
  * first child, so that child must exist.
  */
 public static String generateListEntry (Node entry) {
  if (entry.getNodeType()==Node.TEXT_NODE) 
    return "#text("+entry.toString()+")";
  String result=entry.getNodeName();
  if (result.equals ("struc")) 
    return result+"(type=\""+((Element) entry).getAttribute ("type")+"\")";
  else
   if (result.equals ("feature"))
    return result+"(fn=\""+((Element) entry).getAttribute ("fn")+"\")";
   else
    if (result.equals ("any"))
     return result+"("+entry.getFirstChild().toString()+")";
    else
     if (result.equals ("item") || result.equals ("reentr"))
      return result+"("+generateListEntry (entry.getFirstChild())+")";
     else
      if (result.equals ("ref"))
       return result+"(target=\""+((Element) entry).getAttribute ("target")+"\")";
      else
       if (result.equals ("function"))
        return result+"(functor=\""+((Element)entry).getAttribute ("functor")+"\",type=\""+((Element)entry).getAttribute ("type")+"\")";
       else
        if (result.equals ("relation"))
         return result+"(functor=\""+((Element)entry).getAttribute ("functor")+"\")";
        else return result;
 }

}
