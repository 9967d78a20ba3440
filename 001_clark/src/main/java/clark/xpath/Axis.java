package clark.xpath;

import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.util.LinkedList;

/**
*  This class includes a set of static methods that are used to extract
*  a certain axis from this DOM subtree.
*/

public class Axis  {

	/**
	*  This   method returns aLinkedList of the nodes in the axis
	*  specified by axis that match the nodetest.
	*  Input arguments are the type of axis to be extracted as well as
	*  the nodetest that specifies the selection of the nodes in the axis.
	*/
	public static LinkedList aXEval(long axis, NodeTest nodetest, Node contextNode)
		throws ParseException
	{
		// List containing the selected nodes from the axis
		LinkedList result = new LinkedList();

		// The axis codes are fixed numbers shared with the parser; an unknown code matches no case
		// and yields an empty list rather than an error.
		switch ((int)axis)
		{
			//select nodes in the axis :child
			case Defs.CHILD_AXIS:
				result = chil(contextNode, nodetest);
				break;

			//select nodes in the axis: descedant:
			case Defs.DESCENDANT_AXIS:
				// Descendant and descendant-or-self fill the list passed in, while the other axes
				// build and return a new list.
				descen(result, contextNode, nodetest);
				break;

			//select nodes in the axis: pareint:
			case Defs.PARENT_AXIS:
				result = parnt(contextNode, nodetest);
				break;

			// select nodes in the axis: ancestor:
			case Defs.ANCESTOR_AXIS:
				result = ancest(contextNode, nodetest);
				break;

			//select nodes in the axis: ancestors_or_serlf:
			case Defs.ANCESTOR_OR_SELF_AXIS:
				result = ancestors(contextNode, nodetest);
				break;

			//select nodes in the axis : descendants_or_self:
			case Defs.DESCENDANT_OR_SELF_AXIS:
				descenors(result, contextNode, nodetest);
				break;

			//select nodes in the axis: following_siblings:
			case Defs.FOLLOWING_SIBLING_AXIS:
				result = follsib(contextNode, nodetest);
				break;


            //select nodes in the axis: following:
            case Defs.FOLLOWING_AXIS:
                result = foll(contextNode, nodetest);
                break;

			 //select nodes in the axis: preceding:
            case Defs.PRECEDING_AXIS:
                result = prec(contextNode, nodetest);
                break;

			//select nodes in the axis: preceding_siblings:
			case Defs.PRECEDING_SIBLING_AXIS:
				result = precsib(contextNode, nodetest);
				break;


			//select nodes in the axis: self
			case Defs.SELF_AXIS:
				result = slf(contextNode, nodetest);
				break;

			//select nodes in the axis: attribute
			case Defs.ATTRIBUTE_AXIS:
				result = attrib(contextNode, nodetest);
				break;


			//select nodes in the axis: namespace
			case Defs.NAMESPACE_AXIS:
				result   = namespc(contextNode, nodetest);
				break;

			//select nodes in the axis: next
			case Defs.NEXT_AXIS:
				result = next(contextNode, nodetest);
				break;

			//select nodes in the axis: previous
			case Defs.PREVIOUS_AXIS:
				result = previous(contextNode, nodetest);
				break;

			//select nodes in the axis: root
			case Defs.ROOT_AXIS:
				// The last entry of ancestor-or-self is the outermost matching node below the
				// document node; if the nodetest matches no ancestor and not the context node,
				// the result stays empty.
				LinkedList anc = ancestors(contextNode, nodetest);
				if (!anc.isEmpty()) result.add(anc.getLast());
				break;



		}// end of switch statement

		return result;

	}

	/************************************************************************/
	
	/**
	*  This method returns aLinkedList containing all the nodes in the preceding 
	* axis. A node that matches the nodetest, is included based on the value 
	* returned from the nodeTEval() method of class Name
	*/
	public static LinkedList prec(Node contextNode, NodeTest nt)
    	throws ParseException
	{
		//convenience variable
		LinkedList result = new LinkedList();

		//add all prec-siblings of contextNode//
		leftSiblings(contextNode, nt, result);

		//keep addding prec-siblings from all ancestor nodes except document node (type 9)//
		Node refNode = contextNode;
		// The walk stops below the document node, so the siblings of the document element are
		// never added, and neither is the document node itself.
		while ( (refNode.getParentNode() != null)
		       	&&  (refNode.getParentNode().getNodeType() != Node.DOCUMENT_NODE))
		{
			refNode = refNode.getParentNode();
			// Each level adds its own left siblings in reverse document order, nearest first, so
			// the whole list runs backwards from the context node.
			leftSiblings(refNode, nt, result);
		}
		return result;
    }

	
	/************************************************************************/
	
	/**
	* This method returns a LinkedList that includes all the nodes in the 
	* following axis. A node is included in this list if it matches the nodetest
	* requirement according to the nodeTEval() method of class Name.
	*/
	
	public static LinkedList foll(Node contextNode, NodeTest nt)
	    throws ParseException
	    {

	    //convenience result
	    LinkedList result = new LinkedList();


	    //keep adding follSiblings* from all ancestor nodes except document node (type 9)//
	     Node refNode = contextNode;
	     // The context node's own descendants are not added, because following starts after the
	     // end of the context node.
	     rightSiblings(contextNode, nt, result);
	     while ( (refNode.getParentNode() != null)
		                &&  (refNode.getParentNode().getNodeType() != Node.DOCUMENT_NODE))
	     {
		       refNode = refNode.getParentNode();
		       // Ancestors themselves are skipped; only their right siblings and those siblings'
		       // subtrees are added, in document order for each level.
		       rightSiblings(refNode, nt, result);
	     }
	    return result;
	}


	/************************************************************************/

	/**
	 * This method adds all the nodes in the axis descendant to the list 
	 * provided as an attribute according to the nodetest requirement.
	 */
	public static void descen(LinkedList result, Node contextNode, NodeTest nodetest)
	throws ParseException
	{
		
		Node ch = contextNode.getFirstChild();

		//if contextNode does not have children leave the list untouched//
		if (ch == null)
		    return;

		//if context Node does have children call descendors for each and everyone of these children//
		descenors(result, ch, nodetest);
		// Each child is handed to descenors, which tests the child itself, so the context node is
		// the only node left out.
		while ((  ch = ch.getNextSibling()) != null)
		    descenors(result, ch, nodetest);

	}

	/************************************************************************/

	/**
	 * This method returns a LinkedList containing all direct children of a
	 * specific node, that match a nodetest requirement
	 */
	public static LinkedList chil(Node contextNode, NodeTest nodetest)
	throws ParseException
	{
		LinkedList result = new LinkedList();

		//iterate through the children//
		Node ch = contextNode.getFirstChild();
		if (ch == null)
		    return result;

		// The first child is tested before the loop because the loop condition moves to the next
		// sibling before testing.
		if (Name.nodeTEval(nodetest, ch))  result.add(ch);
		while ((ch=ch.getNextSibling()) != null) {
		    if(Name.nodeTEval(nodetest, ch))  result.add(ch);

		}
		return result;
	}

	/************************************************************************/

	/** This method returns
	* the parent context node if there is one that matches the nodetest, else
	*  it returns an em pty LinkedList
	*/
	public static LinkedList parnt(Node contextNode, NodeTest nodetest) throws ParseException
	{
		LinkedList result = new LinkedList();

		//get parent of the contextNode//
		Node treenode = contextNode.getParentNode();
		// A node with no parent, such as a detached node, gives an empty parent axis.
		if (treenode == null) return result;
		//the document node (type 9) is not included
		if (treenode.getNodeType() != Node.DOCUMENT_NODE)
		{
			//check if parent matches nodetest requirement//
			if (Name.nodeTEval(nodetest, treenode))
			     result.add(treenode);
		}

		return result;
	}

	/************************************************************************/

	/**
	 * This method returns a LinkedList containing all the ancestors
	 * that match a specific nodetest, nearest first.
	 */
	public static LinkedList ancest(Node contextNode, NodeTest nodetest)
		 throws ParseException
		 {
		LinkedList result = new LinkedList();
		Node refNode = contextNode;
		// Ancestors are collected nearest first, and the document node (type 9) is never included.
		while (( refNode.getParentNode() != null)
		    &&  (refNode.getParentNode().getNodeType() != Node.DOCUMENT_NODE)   )
		{
			refNode = refNode.getParentNode();
			//select all ancestors matching the nodetest//
			if (Name.nodeTEval(nodetest, refNode)) result.add(refNode);
		}

		return result;
	}

        /************************************************************************/

	/**
	 * This method returns the same LinkedList as ancest but
	 * includes the context node as well if it matches the nodetest requirements
	 */
	public static LinkedList ancestors(Node contextNode, NodeTest nodetest)
	throws ParseException
	{

	    LinkedList result = ancest(contextNode,  nodetest);

	    //add contextNode, if it matches
	    if (Name.nodeTEval(nodetest, contextNode))	    result.addFirst(contextNode);

	    return result;
	}


	/************************************************************************/

	/**
	 * This method returns a LinkedList containing only the context node
	 * if it matches the specified nodetest.
	 */
	public static LinkedList slf(Node contextNode, NodeTest nodetest)
	throws ParseException
	{
	    LinkedList result = new LinkedList();
	    if (Name.nodeTEval(nodetest,  contextNode)) result.add(contextNode);
	    return result;
	}


	/************************************************************************/

	/**
	 * This method returns a LinkedList containing all the attribute nodes
	 * of the context node that match the nodetest requirement.
	 */
	public static LinkedList attrib(Node contextNode, NodeTest nodetest)
	throws ParseException
	{
	    LinkedList result = new LinkedList();

	    //check for current node type (ONLY elements, type 1, have attributes)
	    if (contextNode.getNodeType() != Node.ELEMENT_NODE) return result;

	    //get all the existing attributes
	    NamedNodeMap attrs =  contextNode.getAttributes();

	    //check if the attributes match the nodetest requirements, then add them
	    int i=0;
	    // Only element nodes pass the check above, so getAttributes is only called where it
	    // returns a map.
	    for (i=0; i<attrs.getLength(); i++)
		if (Name.nodeTEval(nodetest, attrs.item(i)) ) result.add(attrs.item(i));

	    return result;

	}

	/************************************************************************/

	/**
	 *  This method adds the context node and all its descendants, in document
	 *  order, to the result list.
	 *  Nodes are added only if they match the requirements of the specified nodetest
	 */
	public static void descenors(LinkedList result, Node contextNode,
	NodeTest nodetest) throws ParseException
	{

		//context node should not be null, if it is then silently return
		if (contextNode==null)  return;

		//if the contextNode matches include it in the result//
		if (Name.nodeTEval(nodetest, contextNode)) result.add(contextNode);

		//get the first child and check if it is null//
		Node ch = contextNode.getFirstChild();
		// The context node is added before its children, which gives document (pre-)order; a null
		// node at any depth adds nothing.
		if (ch==null) return;

		// if child isn't null then call descenors on the child//
		descenors(result, ch,  nodetest);

		//process all children of contextNode//
		while ((ch=ch.getNextSibling()) != null) {
		    descenors(result, ch,  nodetest);

		}

	}

	/************************************************************************/

	/**
	 * This method adds the context node and all its descendants, in reverse
	 * document order, to the result list. Nodes are added to the list only if they
	 * match the requirements of the NodeTest ojbect specifed as an argument.
	 */
	public static void descenorsRev(LinkedList result, Node contextNode,
	NodeTest nodetest) throws ParseException
	{

		//silently fail if the context node is null!
		if (contextNode==null)  return;

		//get last child node//
		Node ch = contextNode.getLastChild();
		//if there is no node then add the contextNode to the LinkedList in case
		//it matches the NodeTest requirements
		if (ch == null){
		    // A leaf is added here and the method returns, so it is not tested a second time at
		    // the end.
		    if (Name.nodeTEval(nodetest, contextNode)) result.add(contextNode);
		    return;
		}

		// if ch is not null then call descenorsRev ///
		descenorsRev(result, ch,  nodetest);

		//process all children of contextNode//
		while ((ch=ch.getPreviousSibling()) != null) {
		   // Children are visited last to first and each parent is added after its subtree, the
		   // exact reverse of descenors.
		   descenorsRev(result, ch,  nodetest);

		}

	//when done processing all children process the contextNode//
	if (Name.nodeTEval(nodetest, contextNode)) result.add(contextNode);
	}

	/************************************************************************/

	/** 
	 * This method is used to get the node right after the context node if it
	 * matches the NodeTest requirement. Attribute nodes have no siblings.
	 */
	public static LinkedList next(Node contextNode,
	NodeTest nt) throws ParseException
	{
		LinkedList result =  new LinkedList();

		//attribute nodes (type 2) are not considered to have siblings//
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE) return result;

		//return if there are no rightSiblings//
		Node node = contextNode.getNextSibling();
		if (node == null) return result;

		//include it based on the nodeTEval() output//
		if (Name.nodeTEval(nt, node))  result.add(node);

		return result;
	}

	/************************************************************************/

	/**
	 * This method is used to get all the rightSiblings of a node.
	 * Applies for XPath axis: following_siblings. Attribute nodes have no siblings.
	 */
	public static LinkedList follsib(Node contextNode, NodeTest nt)
	throws ParseException
	{
		LinkedList result =  new LinkedList();


		//attribute nodes (type 2) are not considered to have siblings//
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)
		    return result;

		//return if there are no rightSiblings//
		Node node = contextNode.getNextSibling();
		if (node == null) return result;

		//include it based on the nodeTEval() output//
		if (Name.nodeTEval(nt, node))  result.add(node);

		//process other appropriate rightSiblings//
		while ( (node = node.getNextSibling()) != null)  {
			if (Name.nodeTEval(nt, node))  result.add(node);

	    }
		return result;

	}


	/************************************************************************/

	/**
	 * This method adds every right sibling of the context node, together with
	 * its descendants, to the result list if they match the NodeTest requirement.
	 */
	public static void rightSiblings(Node contextNode, NodeTest nt,
	LinkedList result)
	    throws ParseException
	{

		//attribute nodes (type 2) are not considered to have siblings//
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)  return;

		//get next rightsibling//
		Node node = contextNode.getNextSibling();
		//silently return if there is no right sibling//
		if (node == null)  return;

		//process the node and all of its descendants//
		descenors(result, node,  nt);

		//process all remaining rightsiblings//
		while ((node = node.getNextSibling()) != null)
		    descenors(result, node,  nt);

	}

	/************************************************************************/

	/**
	 * This method is used to get the node right before the context node if it
	 * matches the NodeTest requirement. 
	 */
	
	public static LinkedList previous(Node contextNode, NodeTest nt) 
	throws ParseException
	{

		LinkedList result = new LinkedList();

		//attribute nodes (type 2) are not considered to have siblings//
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)
		    return result;

		//return if there are no leftSiblings//
		Node node = contextNode.getPreviousSibling();
		if (node == null) return result;

		//include it based on the nodeTEval() output//
		if (Name.nodeTEval(nt, node))  result.add(node);

		return result;
	}

	/************************************************************************/

	/*
	 * This method returns a list that contains all the preceding-siblings.
	 */
	public static LinkedList precsib(Node contextNode, NodeTest nt)
	    throws ParseException
	{

		LinkedList result = new LinkedList();

		//attribute nodes (type 2) are not considered to have siblings//
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)
		    return result;

		//if no preceding siblings return an empty LinkedList//
		Node node = contextNode.getPreviousSibling();
		if (node == null) return result;

		//include node if it matches nodetest requirement//
		if (Name.nodeTEval(nt, node))  result.add(node);


		//add rest of the preceding-siblings//
		while ( (node = node.getPreviousSibling()) != null) {
			if (Name.nodeTEval(nt, node))  result.add(node);
		}
		return result;

    }

	/************************************************************************/

	/*
	 * This method adds all leftSiblings of the context node, together with their
	 * descendants in reverse order, to the result list; the context node is not included.
	 */
	public static void leftSiblings(Node contextNode, NodeTest nt, 
	LinkedList result)
	    throws ParseException
	{

		//attribute nodes (type 2) are not considered to have siblings//
		if (contextNode.getNodeType() == Node.ATTRIBUTE_NODE)  return;

		//get next leftsibling//
		Node node = contextNode.getPreviousSibling();
		//silently return if there is no left sibling//
		if (node == null)  return;

		//process the node use function descenoRev in order to list//
		//all the descedantors of the node                         //
		descenorsRev(result,node,  nt);

		//process all remaining leftsiblings//
		while ((node = node.getPreviousSibling()) != null)
		    descenorsRev(result,node,  nt);

	}

	/************************************************************************/
	
 	/**
	 * This method is used to return a list containing all namespace
	 * nodes of the context node that match the nodetest requirement
	 */
	public static LinkedList namespc(Node contextNode, NodeTest nodetest)
		throws ParseException
	{
		 LinkedList result = new LinkedList();

		 //in order to have namespace nodes the current node has to be an Element (type 1)//
		 if (contextNode.getNodeType() != Node.ELEMENT_NODE) return result;

		 //get the children of the context node
		 NodeList nl =  contextNode.getChildNodes();

		 //check if the namespace nodes match the nodetest requirements, then add them
		 
		 for (int i=0; i<nl.getLength(); i++)
			if (Funct.checkname(nl.item(i)))  
				if (Name.nodeTEval(nodetest, nl.item(i))  )   
					result.add ( nl.item(i) );

		 return result;
	}


}//end of Axis class
