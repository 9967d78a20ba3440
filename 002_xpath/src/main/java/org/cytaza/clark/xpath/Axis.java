package org.cytaza.clark.xpath;

import java.util.LinkedList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Axis {
	
	/** 
	 * Evaluates a result of a given axis operation
	 * @return LinkedList of Nodes which fall under the axis operation specifications 
	 * @param axOp - axis operation to be evaluated
	 * @param ntest - node test applied to the nodes of the axis
	 * @param n - context node
	 */ 
	public static LinkedList aXEval(long axOp, NodeTest ntest, Node n) throws org.cytaza.clark.xpath.ParseException{
		LinkedList ll = new LinkedList();
		// Codes 1-16 select the axis, and any other code yields an empty list. Cases 5 and 6 fill
		// ll in place instead of replacing it.
		switch((int)axOp) {
			case 1: 
				ll = ancest(n, ntest);
				break;
			case 2: 
				ll = ancestors(n, ntest);
				break;
			case 3: 
				ll = prec(n, ntest);
				break;
			case 4:
				ll = precsib(n, ntest);
				break;
			case 5: 
				descen(ll,n, ntest);
				break;
			case 6:
				descenors(ll,n, ntest);
				break;
			case 7:
				ll = foll(n, ntest); 
				break;
			case 8:
				ll = follsib(n, ntest);
				break;
			case 9:
				ll = namespc(n, ntest);
				break; 
			case 10: 
				ll = parnt(n, ntest);
				break;
			case 11:
				ll = attrib(n, ntest);
				break;
			case 12:  
				ll = chil(n, ntest);
				break;
			case 13: 
				ll = slf(n, ntest);
				break;
			case 14:{
				//the topmost matching node of the ancestor-or-self axis
				LinkedList anc = ancestors(n, ntest);
				if (!anc.isEmpty()) ll.add(anc.getLast());
				}
				break;
			case 15:
				ll = next(n,ntest);
				break;
			case 16:
				ll = previous(n,ntest);
				break;
			default: break;
		}
		return ll;
	}/*aXEval*/
	
	
	/** 
	 * Evaluates the Preceding Axis
	 * @return LinkedList of Nodes which fall under the Preceding Axis specifications 
	 * @param n - context node
	 */
	public static LinkedList prec(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException
	{
		LinkedList ll = new LinkedList();
		leftSiblings(n, ntest, ll);
		// Climbing stops below the document node, so siblings of the document element are never
		// visited. Each level adds its left siblings' subtrees, giving reverse document order.
		while (n.getParentNode() != null && n.getParentNode().getNodeType() != Node.DOCUMENT_NODE){
			n = n.getParentNode();
			leftSiblings(n, ntest, ll);
		}
		return ll;
	}//prec	
	
	/* Evaluates Preceding Axis in the left subtree of a given node
	 */
	public static void leftSiblings(Node n, NodeTest ntest, LinkedList ll) throws org.cytaza.clark.xpath.ParseException	{
		// Attribute nodes contribute nothing here. The DOM gives them no parent either, so prec
		// and foll of an attribute are empty.
		if (!(n.getNodeType() == Node.ATTRIBUTE_NODE)) {
			if ((n = n.getPreviousSibling()) == null) return;
			descenorsRev(ll, n, ntest);
			while ((n = n.getPreviousSibling()) != null)
				descenorsRev(ll, n, ntest);
		}
	}
	
	/**
	 * FOLLOWING AXIS
	 */
	public static LinkedList foll(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException	{
		LinkedList ll = new LinkedList();
		rightSiblings(n, ntest, ll);
		// Deeper levels come first and each ancestor's right siblings lie later in the document,
		// so the list stays in document order.
		while (n.getParentNode() != null && n.getParentNode().getNodeType() != Node.DOCUMENT_NODE){
			n = n.getParentNode();
			rightSiblings(n, ntest, ll);
		}
		return ll;
	}//foll
	
	/* Evaluates Following Axis in the right subtree of a given node	
	 */
	public static void rightSiblings(Node n, NodeTest ntest, LinkedList ll) throws org.cytaza.clark.xpath.ParseException	{
		if (!(n.getNodeType() == Node.ATTRIBUTE_NODE)) {		 	
			if ((n = n.getNextSibling()) == null) return;
			descenors(ll, n, ntest);
			while ((n = n.getNextSibling()) != null) 
				descenors(ll, n, ntest);
		}			
	}//rightSiblings
	
	/**
	 * DESCENDANT AXIS
	 */
	public static void descen(LinkedList ll, Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException	{
		// Descendant excludes the node itself: only its children's subtrees are walked, in
		// document order.
		Node n1 = n.getFirstChild();
		if (n1 == null) return;
		descenors(ll, n1, ntest);
		while ((n1 = n1.getNextSibling()) != null)
			descenors(ll, n1, ntest);
	}	
	
	/**
	 * CHILD AXIS
	 */
	public static LinkedList chil(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException{
		LinkedList ll = new LinkedList();
		Node tmp = n.getFirstChild();
		if (tmp == null) 
			return ll;		
		if (Name.nodeTEval(ntest, tmp)) ll.add(tmp);
		while ((tmp = tmp.getNextSibling()) != null)
			if (Name.nodeTEval(ntest, tmp)) ll.add(tmp);
		return ll;
	}
	
	/**
	 * PARENT AXIS
	 */
	public static LinkedList parnt(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException
	{
		LinkedList ll = new LinkedList();
		Node parent = n.getParentNode();
		
		//see if parnt doesn't exist
		if (parent == null) 
			return ll;		
		// The document node is never returned, so the parent of the document element is empty.
		if (parent.getNodeType() !=  Node.DOCUMENT_NODE && 
				Name.nodeTEval(ntest, parent)) ll.add(parent);
		return ll;
	}//parnt
	
	/** 
	 * ANCESTOR AXIS
	 * @return list
	 */
	public static LinkedList ancest(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException{
		LinkedList ll = new LinkedList();
		// Nearest ancestor first, with the document node excluded.
		while (n.getParentNode() != null && n.getParentNode().getNodeType() != Node.DOCUMENT_NODE){
			n = n.getParentNode();
			if (Name.nodeTEval(ntest, n)) ll.add(n);
		}
		return ll;
	}
	
	/** 
	 * ANCESTOR-OR-SELF AXIS - ordered from the node upwards
	 * @return list
	 */
	public static LinkedList ancestors(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException{
		LinkedList ll = ancest(n, ntest);
		// Self goes to the front, keeping the order from the node upwards.
		if (Name.nodeTEval(ntest, n)) ll.addFirst(n);
		return ll;
	}
	
	/** 
	 * SELF AXIS
	 */
	public static LinkedList slf(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException {
		LinkedList ll = new LinkedList();
		if (Name.nodeTEval(ntest, n)) ll.add(n);
		return ll;
	}
	
	/**
	 * ATTRIBUTE AXES
	 */
	public static LinkedList attrib(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException{
		LinkedList ll = new LinkedList();
		// Only elements carry attributes; the order is that of the DOM NamedNodeMap.
		if (n.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap nnm = n.getAttributes();
			for (int j=0; j<nnm.getLength(); j++){
				//add the node only if the name test falls on its name
				if (Name.nodeTEval(ntest, nnm.item(j)))
					ll.add(nnm.item(j));
			}
		}
		return ll;
	}
	
	/* Here we add descendant-or-self nodes in REVERSE DOCUMENT ORDER 
	 * starting with the node's last child 
	 * used for the evaluation of backward oriented axes
	 */
	public static void descenorsRev(LinkedList ll, Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException  {
		// Children are visited last to first and the node is added after them. Example: a(b, c(d))
		// gives d, c, b, a.
		if (n == null) return;
		Node child = n.getLastChild();
		if (child == null) {
			if (Name.nodeTEval(ntest, n)) ll.add(n);
			return;
		}
		descenorsRev(ll, child, ntest);
		while ((child = child.getPreviousSibling()) != null)
			descenorsRev(ll, child, ntest);	
		if (Name.nodeTEval(ntest, n)) ll.add(n);
	}
	
	/* Adds the node and its descendants in document order
	 */
	public static void descenors(LinkedList ll, Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException{
		if (n == null) return;
		// The node comes before its children, so a(b(d), c) gives a, b, d, c.
		if (Name.nodeTEval(ntest, n)) ll.add(n);
		Node child = n.getFirstChild();
		if (child == null) return;
		descenors(ll, child, ntest);
		while ((child = child.getNextSibling()) != null)
			descenors(ll, child, ntest);	
	}
	
	public static LinkedList next(Node n,NodeTest ntest) throws org.cytaza.clark.xpath.ParseException
	{
		LinkedList ll = new LinkedList();
		// Only the immediately following sibling is examined; attribute nodes have none.
		if (n.getNodeType() == Node.ATTRIBUTE_NODE) return ll;
		if ((n = n.getNextSibling()) == null) return ll;
		if (Name.nodeTEval(ntest, n)) ll.add(n);
		return ll;
	}
	
	public static LinkedList follsib(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException
	{
		LinkedList ll = new LinkedList();
		if (n.getNodeType() == Node.ATTRIBUTE_NODE) return ll;
		if ((n = n.getNextSibling()) == null) return ll;
		if (Name.nodeTEval(ntest, n)) ll.add(n);
		while ((n = n.getNextSibling()) != null){
			if (Name.nodeTEval(ntest, n)) ll.add(n);
		}
		return ll;
	}
	
	public static LinkedList previous(Node n,NodeTest ntest) throws org.cytaza.clark.xpath.ParseException
	{
		LinkedList ll = new LinkedList();
		// Only the immediately preceding sibling is examined.
		if (n.getNodeType() == Node.ATTRIBUTE_NODE) return ll;
		if ((n = n.getPreviousSibling()) == null) return ll;
		if (Name.nodeTEval(ntest, n)) ll.add(n);
		return ll;
	}
	
	public static LinkedList precsib(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException
	{
		LinkedList ll = new LinkedList();
		if (n.getNodeType() == Node.ATTRIBUTE_NODE) return ll;
		// Nearest sibling first, which is reverse document order.
		if ((n = n.getPreviousSibling()) == null) return ll;
		if (Name.nodeTEval(ntest, n)) ll.add(n);
		while ((n = n.getPreviousSibling()) != null){
			if (Name.nodeTEval(ntest, n)) ll.add(n);
		}
		return ll;
	}

	/**
	 * NAMESPACE AXIS	/namespace-prefix/ in NameTest
	 * @return list
	 */
	public static LinkedList namespc(Node n, NodeTest ntest) throws org.cytaza.clark.xpath.ParseException{
		LinkedList ll = new LinkedList();
		if (n.getNodeType() == Node.ELEMENT_NODE) {
			NodeList nl = n.getChildNodes();
			// Child nodes are kept only when both Funct.checkname and the node test accept them.
			for (int j=0; j<nl.getLength(); j++){
				//add the node only if the name test falls on its name
				if (Funct.checkname(nl.item(j)) && 
						Name.nodeTEval(ntest, nl.item(j)))
					ll.add(nl.item(j));
			}
		}
		return ll;
	}
}/*Axis*/
