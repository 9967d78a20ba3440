package clark.trale;

import clark.editor.ClarkEditor;
import clark.editor.XMLTree.XMLTree;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.loader.Loader;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Keeps a merged tree under root whose elements are linked, through the links table, to the
 * matching node in every loaded document. An element whose attributes or children differ across
 * the active documents carries an attrDif or childDif marker.
 */
public class IntersectManager{
    //Holds additional info for Nodes
    public Node[] allAn;     /*a line in matrix of all trees */
    /**
     * Index i here, in allAn and in every refs vector stands for the same document. Inactive
     * documents are skipped by every intersection step.
     */
    public boolean[] activeMask; /*every document in the matrix may be active or inactive */
    /**
     * Maps an element of the merged tree to a Vector of nodes with one slot per document, in
     * document order. A slot is null when the document had no counterpart when the record was
     * made.
     */
    public Hashtable links;
    public Node root;    

    /**
     * The list must not be empty, because element 0 gives the root its name. Every document starts
     * active and has its IDs normalized before use.
     */
    public IntersectManager(LinkedList al){
	allAn = new Node[al.size()];
	for(int i=0; i<allAn.length; i++)
	    allAn[i] = (Node)al.get(i);
	activeMask = new boolean[al.size()];
	//Make the hastable with a "good" size a priori
	links = new Hashtable(100);
	Vector anp = new Vector();
	ClarkEditor.clarkFrame.setStatus("Normalizing IDs...");

	for(int i=0; i<al.size(); i++){
	    activeMask[i] = true; //initially all documents are active
	    anp.add( allAn[i] );
	    Utils.normalizeIDs(  allAn[i] );
	}

	//Root Node in table is link to the other dimension
	Document doc = Loader.getEmptyDocument();
	root = doc.createElement( ((Node)al.get(0)).getNodeName() );
	doc.appendChild( root );
	// The root's refs are the documents' own top nodes, so every later refs vector is derived from
	// this one.
	links.put( root, anp );
	ClarkEditor.clarkFrame.clearStatus();
    }


    /*Recursive method for intersecting a subtree of the tree.*/
    public void intersect( Node n ){
	if( n.getNodeType() != Node.ELEMENT_NODE )
	    return;
	Vector refs = (Vector)links.get(n);
	if( refs != null ){
	    intersectAttributes( (Element)n, refs );
	    intersectContent( (Element)n, refs );
	    if( ((Element)n).getAttribute("attrDif").length() == 0 &&
		((Element)n).getAttribute("childDif").length() == 0 )
		links.remove( n );
	} else 
	    if( ((Element)n).getAttribute("attrDif").length() != 0 ||
		((Element)n).getAttribute("childDif").length() != 0 )
		System.out.println( "Missing reference list for:"+n.getNodeName() );

	NodeList children = n.getChildNodes();
	for( int i=0; i<children.getLength(); i++)
	    intersect( children.item(i) );
    }//intersect

    /**Intersects the children of the given node
       @param target node which children are treated
       @param refs references to corresponding elements in all documents*/
    public void intersectContent( Element target, Vector refs ){
	int firstActive = getFirstActive();
	// With no active document the target is left unchanged.
	if( firstActive == -1 )
	    return;
	Vector dbContent = Utils.toVector( ((Node)refs.get(firstActive)).getChildNodes() );
	short dbType = Utils.getTagId( target.getNodeName() );
	//intersect all active documents children of this node
	//with the original content
	int actDoc = getNextActive(firstActive);
	while( actDoc != -1 ){
	    intersectSets( dbContent, ((Element)refs.get(actDoc)).getChildNodes(), dbType );
	    actDoc = getNextActive(actDoc);
	}
	int dbLen = dbContent.size();
	boolean sameChildCount = true;
	actDoc = getFirstActive();
	while( actDoc != -1 ){
	    if( ((Node)refs.get(actDoc)).getChildNodes().getLength() != dbLen ){
		sameChildCount = false;
		break;
	    }
	    actDoc = getNextActive(actDoc);
	}

	if( !sameChildCount )
	    target.setAttribute("childDif","miss");
	else
	    target.removeAttribute("childDif");
	//now change the original children with dbContent
	NodeList listOfChildren = target.getChildNodes();
	for( int i=0; i<listOfChildren.getLength(); i++ )
	    target.removeChild( listOfChildren.item(i) );
	//Insert the whole set of nodes

	for( int i=0; i<dbContent.size(); i++){
	    Node child = (Node)dbContent.get(i);
	    Node existingChild = null;
	    switch( child.getNodeType() ){
	    case Node.TEXT_NODE:
		//It can be that a closing tag is succeded by closing tag 
		//with no information between the two closing tags
		target.appendChild( target.getOwnerDocument().createTextNode( child.toString() ) );
		break;
	    case Node.COMMENT_NODE:
		target.appendChild( target.getOwnerDocument().createComment( child.toString() ) );
		break;
	    case Node.ELEMENT_NODE:
		//try to find the coresponding element in the original
		existingChild = getExistingNode(child, listOfChildren, dbType, i);
		if( existingChild == null ){
		    insertNewNode( target,(Element)child, dbType, refs );
		} else
		    target.appendChild(existingChild); //move from original, do not dublicate
	    }//switch( child.getNodeType
	}//For on all elements in intersection with 2 and more
    }//intersectContent

    /**intersectSets - keeps in multiSet only the nodes that have a match in dbSet*/
    private void intersectSets(Vector multiSet, NodeList dbSet, short dbType ){
	for( int i=0; i<multiSet.size(); i++ ){
	    Node curNode = (Node)multiSet.get(i);
	    boolean found = false;
	    for( int j=0; j<dbSet.getLength(); j++ ){
		Node node=dbSet.item(j);
		if( node.getNodeType() == curNode.getNodeType() ){
		    switch( node.getNodeType() ){
		    case Node.TEXT_NODE: //Exact test for text
			if( node.toString().compareTo(curNode.toString()) == 0 ){
			    found = true;
			    j = dbSet.getLength(); //break
			}
			break;
		    default: //Here are all the diferences
			if( node.getNodeName().equals( curNode.getNodeName() ) ){
			    //dbType is the tag id from Utils.getTagId
			    switch( dbType ){
			    case 1:
			    case 2:
			    case 4:
				if( Utils.getPosition(curNode) == j ) //intersect the same elemnts sequentially
				    found = true;
				break;      			   
			    case 5: //Elements need to have same filenames
				String dbFn = ((Element)node).getAttribute("fn");
				String anFn = ((Element)curNode).getAttribute("fn");
				if( dbFn.length() > 0 && dbFn.equals(anFn) )
				    found = true;
				break;
			    default: //Not yet for complex elements - leave it
				found = true;
			    }//switch( dbType
			}//if then else 
		    } //switch node type
		} //if types are the same
		if( found ) break; // the for that checks the coresponding child
	    } //for all original children
	    if( !found ){
		// Step back so the entry shifted into slot i is still checked.
		multiSet.remove(curNode);
		i--;
	    }//if not found
	}//for in multiset
    }//intersectSets;


    /*intersectAttributes - method for attribute value intersection*/
    /*  @param target the element on which the action takes place
	@param refs vector that corresponds to that element */
    public void intersectAttributes( Element target, Vector refs ){
	// The marker is recomputed on every call, never carried over.
	target.removeAttribute("attrDif");
	int firstActive = getFirstActive();
	if( firstActive == -1 )
	    return;
	//These are in order as the database never changes`
	//So while intersecting here we don't need to care when
	//deleting list memebers.
	Vector dbAts = Utils.toVector(((Element)refs.get(firstActive)).getAttributes());
	int actDoc = getNextActive(firstActive);
	boolean invalidate = false;
	while( actDoc != -1 ){
	    Element an = (Element)refs.get(actDoc);
	    String test = null;
	    for( int i=0; i<dbAts.size(); i++ ){
		Attr attr = (Attr)dbAts.get(i);
		test = an.getAttribute( attr.getName() );
		// getAttribute gives an empty string for an absent attribute, so absent and empty count
		// alike.
		if( test.length() == 0 || !test.equals( attr.getValue() ) ){
		    dbAts.remove(i);
		    i--;
		    invalidate = true;      
		}
	    }//for, intersect with each db attribute
	    //If the an has more atributes, then we have change invalidate
	    if( an.getAttributes().getLength() > dbAts.size() )
		invalidate = true;
	    actDoc = getNextActive( actDoc );
	}//iterating on all alternatives

	//Drop the attributes that are no longer common
	Vector tgAts = Utils.toVector( target.getAttributes() );
	for( int i=0; i<tgAts.size(); i++ ){
	    String name = ((Attr)tgAts.get(i)).getName();
	    boolean common = name.equals("childDif");
	    for( int j=0; j<dbAts.size() && !common; j++ )
		common = name.equals( ((Attr)dbAts.get(j)).getName() );
	    if( !common )
		target.removeAttribute( name );
	}

	 //Now set the new attributes
	for( int i=0; i<dbAts.size(); i++ )
	    if( !target.getAttribute( ((Attr)dbAts.get(i)).getName() ).equals( ((Attr)dbAts.get(i)).getValue() ) )
		target.setAttribute( ((Attr)dbAts.get(i)).getName(), ((Attr)dbAts.get(i)).getValue() );
	if( invalidate ) target.setAttribute( "attrDif", "miss" );
    }//end intersectAttributes


    /*Returns the original node if the node(user defined) can be found in it's position*/
    public Node getExistingNode( Node child, NodeList listOfChildren, short dbType, int current ){
	Node existingChild = null;
	//We assume that the an is always in the same order
	switch(dbType){
	case 1:
	case 2:
	case 4:
	    if( listOfChildren.getLength() > current )
		return listOfChildren.item( current );
	    break;
	case 3:
	    if( listOfChildren.getLength() > current )
		return listOfChildren.item( current );
	    break;
	case 5:
	    //We use the filename for unitification 
	    String fn = ((Element)child).getAttribute("fn");
	    if( fn.length() > 0 ){
		existingChild = findNodeByAttr( child.getNodeName(),
						listOfChildren,
						"fn",
						fn );  
		return existingChild;
	    }//if fn.length > 0
	    break;
	default:
	    existingChild = findNodeByName( child.getNodeName(), listOfChildren );
	    return existingChild;
	}//switch (dbType)
	return null;
    }

    /*If the element is new to the original then inserts it and creates refs corespondingly*/
    private void insertNewNode( Element target, Element child, short dbType, Vector refs ){
	Element newElement = 
	    target.getOwnerDocument().createElement( child.getNodeName() );
	//place the new element with the other elements
	//we always append
	target.appendChild(newElement);
	//the child knows everything
	if( dbType == 5 ){
	    newElement.setAttribute( "fn", child.getAttribute("fn") );
	    createRecord( newElement, refs, dbType );
	} else //Reference is position, so no need to add attribute 
	    createRecord( newElement, refs, dbType );
    }

    /*Find a node (which is of Element type) by Node Name*/
    Node findNodeByName( String nodeName, NodeList list ){
	Node ret;
	for( int i=0; i<list.getLength(); i++ ){
	    ret = list.item( i );
	    if( ret.getNodeType() == Node.ELEMENT_NODE )
		if( ret.getNodeName().equals( nodeName) )
		    return ret;
	}
	return null;
    }
    
    /*Find a node (which is of Element type) by Node Name and attribute value*/
    Node findNodeByAttr( String nodeName, NodeList list, 
			 String attrName, String attrValue ){
	Node ret;
	for( int i=0; i<list.getLength(); i++ ){
	    ret = list.item( i );
	    if( ret.getNodeType() == Node.ELEMENT_NODE )
		if( ret.getNodeName().equals( nodeName) ){
		    String testValue = ((Element)ret).getAttribute(attrName);
		    if( testValue.length() > 0 && testValue.equals(attrValue))
			return ret;
		}
	}
	return null;
    }

    /*createRecord - creates a new record and adds to the hastable under new key*/
    void createRecord( Element newElement,  Vector refs, short dbType ){
	Vector newRefs = new Vector();
	for( int i=0; i<refs.size(); i++ ){
	    //get the new element
	    // Inactive documents get their counterpart too, so a later resetActive finds it.
	    if( refs.get(i) != null ){
		Node retNode = null;
		//see if present in current document
		NodeList list = ((Node)refs.get(i)).getChildNodes();
		switch( dbType ){
		case 1:
		case 2:
		case 4:
		    //we need to know your absolute position
		    int nodePos = Utils.getPosition( newElement );
		    //try to get is
		    if( nodePos < list.getLength() )
			//is it not out of bounds already?
			retNode = list.item(nodePos);
		    break;
		case 5:
		    String fn = newElement.getAttribute("fn");
		    retNode = (Element)findNodeByAttr( newElement.getNodeName(),
						       list,
						       "fn",
						       fn );
		    break;
		default:
		    retNode = (Element)findNodeByName( newElement.getNodeName(), 
						       list );
		}//switch( dbType
		
		newRefs.add( retNode );
	    } else  
		newRefs.add( null );
	}

	links.put( newElement, newRefs );
    }//createRecord( newElement )


    /* Clears every data of the database*/
    public void clearData(){
	allAn = null;
	activeMask = null;
	links.clear();
	links = null;
	root = null;
    }

    /**The following method return the first active document*/
    public int getFirstActive(){
	int i;
	for( i=0; i<activeMask.length; i++ )
	    if( activeMask[i] )
		return i;
	return -1;
    }//getFirstActive

    /**Return the next active document*/
    public int getNextActive( int from ){
	for( int i=from+1; i<activeMask.length; i++ )
	    if( activeMask[i] )
		return i;
	return -1;
    }//getNextActive


    /* This method reports on the whole tree of introspection
       the number of nodes found by the XPath
       (document)//self::*[@attrDif]
       (document)//self::*[@childDif]
       and the number of links
       */
    public void validate(){
	try{
	    LinkedList al = 
		MainXPath.processXPath("//self::*[@attrDif] | //self::*[@childDif]", root);
	    String message = "All incomplete : "+al.size()+"\n"+
		"All links = "+links.size();
	    JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, 
					   message );
	}catch( ParseException pe ){
	    JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, 
					   "Error in XPath:"+pe.getMessage() );
	}
    }

    //Work methods on the active documents

    public Vector getRefs( Node node ){
	return (Vector)links.get(node);
    }

    public int getActiveCount(){
	int count = 0;
	for( int i=0; i<activeMask.length; i++ )
	    if( activeMask[i] ) count++;
	return count;
    }
    
    /**
     * Only the mask changes; updateIntersection must run to apply it.
     */
    public void deactivateTree(int number){
	activeMask[number] = false;
    }

    /**
     * Every index given must lie within the mask; all others become inactive.
     */
    public void resetActive( int[] actives ){
	//Clear
	int i;
	for( i=0; i<activeMask.length; i++ )
	    activeMask[i] = false;
	for( i=0; i<actives.length; i++ )
	    activeMask[actives[i]] = true;
    }//resetActive


    /**
     * Re-intersects only the marked elements. On an XPath parse error it returns without touching
     * the views.
     */
    public void updateIntersection(){
	LinkedList list = null;
	try{
	    list = MainXPath.processXPath( "//self::*[@attrDif] | //self::*[@childDif]", root );
	} catch( ParseException e ){
	    return;
	}
	ListIterator iter = list.listIterator();
	while( iter.hasNext() )
	    intersect( (Node)iter.next() );
	//Now must be referenced nodes for sure
	ClarkEditor.clarkFrame.refreshAllTextAreas( ClarkEditor.MEMORY.getCurrent() );
	Long currentDocu = ClarkEditor.MEMORY.getCurrent();
	ClarkEditor.MEMORY.getDocumentErrors(currentDocu).clearAll( false );
	ClarkEditor.clarkFrame.validateCurrent( false, false );
	//Update the visual model
	XMLTree tree = ClarkEditor.clarkFrame.m_xmlTree;
	((XMLTreeModelZ)tree.getModel()).updateTreeNodes( list );
	tree.expandSubTree( (Node)tree.getModel().getRoot() );
    }//updateIntersection()
}//class IntersectManager
