package clark.xpath;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains all functions of NodeSet type.
 */
public class NodeSetFunctions{
	/** Returns size of context nodeset.
	 * @return context size.
	 */
	public static double last(){
		return AxisObject.getContextSize();
	}
	/** Returns position of context node.
	 * @return position.
	 */
	public static double position(){
		return AxisObject.getProximityPosition();
	}
	/** Returns count of elements in nodeset.
	 * @return count.
	 */
	public static double count(LinkedList nodeset){
		return (double)nodeset.size();
	}
	/** Returns NodeSet of nodes in proper document with given ID.
	 * @param o IDs
	 * @param context Context node
	 * @return LinkedList of results
	 */
	public static LinkedList id(AtomicObject o, Node context) throws ParseException{
		LinkedList result = new LinkedList();
		// Without a doctype or a known DTD, no attribute can be typed as an ID, so the result is
		// empty.
		if (context.getOwnerDocument().getDoctype() == null) return result;
		String dtdURL = context.getOwnerDocument().getDoctype().getName();
		DTD _DTD = ClarkEditor.MEMORY.getDTD(dtdURL);
		if (_DTD == null)
			 return result;
		ListIterator it;
		HashSet IDs=new HashSet();
		// A non-node-set argument is read as one string, while a node set adds the tokens of every
		// node's string value; duplicate IDs collapse in the set.
		if (o.getType()!=1){
			IDs.addAll(getTokens(StringFunctions.getString(o)));
		}else{
			it=((LinkedList)o.getTarget()).listIterator();
			while (it.hasNext()){
				IDs.addAll(getTokens(StringFunctions.getStringValue((Node)it.next())));
			}
		}

		if (IDs.size()==0)
			return result;
		Document doc = context.getOwnerDocument();
		Node n = doc.getDocumentElement();
		// Walks the tree in document order without recursion, so the results come out in document
		// order and each element appears at most once.
		while (n != doc){
			if (n.getNodeType()==Node.ELEMENT_NODE){
				NamedNodeMap attrs = n.getAttributes();
				if (attrs != null){
					for (int i = 0; i<attrs.getLength();i++){
						Attr a = (Attr)attrs.item(i);
						try {
							// Attribute type 2 from the DTD marks an ID attribute; an element is
							// added on its first matching attribute.
							if ((_DTD.getAttributeType(n.getNodeName(),a.getName()) == 2)&&(IDs.contains(a.getValue()))) {
								result.add(n);
								break; //check the next Element node.
							}
						}catch(Exception e){
						// attributes not declared in the DTD are skipped
						}
					}
				}
			}
			// Goes down to the first child; failing that, climbs until a next sibling is found.
			// The walk stops once the climb reaches the document node.
			if (n.getFirstChild() != null) n = n.getFirstChild();
			else {
				while ((n.getNextSibling() == null)&&(n != doc)) n= n.getParentNode();
				if (n.getNextSibling() != null) n = n.getNextSibling();
			}
		}
		return result;
	}
	private static Vector getTokens(String s){
		Vector v = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(s," \t\n\r"); // white characters separate
        while(tokenizer.hasMoreTokens()){
            v.add(tokenizer.nextToken());
        }
        return v;
	}
/** Returns local part of the name given as an argument. If the argument is a Node set, the name of the first Node of Set. Otherwise, the name of context node.
	 * @return string value if the name of the node.
	 */
	public static String local_name(Node context){
		// Marks that the result depends on the context node.
		AxisObject.setUsesContext();
		if (context == null) return "";
		LinkedList a = new LinkedList();
		a.add(context);
		return local_name(a);
	}
	/** Returns local part of the name given as an argument. If the name was not in form prefix:localPart the whole name is returned.
	 * @return string value of the name.
	 */
	public static String local_name(LinkedList list){
		if (list.size()==0){
			return "";
		}
		String nodeName="";
		switch (((Node)list.get(0)).getNodeType()){
			case Node.ELEMENT_NODE:
				nodeName = ((Element)list.get(0)).getTagName();
				break;
			case Node.ATTRIBUTE_NODE:
				nodeName = ((Node)list.get(0)).getNodeName();
			break;
			default: return "";
		}
		int position = nodeName.indexOf(':');
		// For "p:x" this gives "x"; a name without a colon gives the whole name.
		if (position!=-1) return nodeName.substring(position+1, nodeName.length());
		else //empty namespace prefix
		return nodeName;
	}
/** Returns namespace URI of the name given as an argument. If the argument is a Node set, the name of the first Node of Set. Otherwise, the name of context node.
	 * @return string value if the name of the node.
	 */
	public static String namespace_uri(Node context){
		AxisObject.setUsesContext();
		if (context == null) return "";
		LinkedList a = new LinkedList();
		a.add(context);
		return namespace_uri(a);
	}
	/** Returns prefix part of the name given as an argument. If the name was not in form prefix:localPart i empty string is returned.
	 * @return string value of the prefix.
	 */
	public static String namespace_uri(LinkedList list){
		if (list.size()==0){
			return "";
		}
		String nodeName="";
		switch (((Node)list.get(0)).getNodeType()){
			case Node.ELEMENT_NODE:
				nodeName = ((Element)list.get(0)).getTagName();
				break;
			case Node.ATTRIBUTE_NODE:
				nodeName = ((Node)list.get(0)).getNodeName();
			break;
			default: return "";
		}
		int position = nodeName.indexOf(':');
		// Returns the prefix text, not a resolved URI: "p:x" gives "p", and an unprefixed name
		// gives "".
		if (position!=-1) return nodeName.substring(0,position);
		else //empty namespace prefix
		return "";
	}
/** Returns name of the name given as an argument. If the argument is a Node set, the name of the first Node of Set. Otherwise, the name of context node.
	 * @return string value if the name of the node.
	 */
	public static String name(Node context){
		AxisObject.setUsesContext();
		if (context == null) return "";
		LinkedList a = new LinkedList();
		a.add(context);
		return name(a);
	}
	/** Returns name of the first node in the list. For nodes other than elements and attributes empty string is returned.
	 * @return string value of the name.
	 */
	public static String name(LinkedList list){
		if (list.size()==0) return "";
		// Only elements (1) and attributes (2) have a name here; for any other first node, "" is
		// returned.
		if ((((Node)list.get(0)).getNodeType()==Node.ELEMENT_NODE)||(((Node)list.get(0)).getNodeType()==Node.ATTRIBUTE_NODE))
			return ((Node)list.get(0)).getNodeName();
		return "";
	}
}
