/*
 * Keeps an XML tree view and its DOM document in step with editor events. The constructor
 * subscribes one instance to a fixed set of numeric topics on the shared event manager, and
 * topicOnMessage switches on the event type to remove, insert, split, replace or select nodes,
 * edit attributes, or switch or close documents. Most branches change the DOM, either directly or
 * through the tree model, and then notify the model so the view refreshes. They also update the
 * current document's validation errors and mark it modified. Some branches publish further events
 * (2001, 2007, 2008) that this same handler also receives.
 */
package clark.editor.XMLTree;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.MenuBar;
import clark.editor.ToolBarM;
import clark.editor.UndoManager;
import clark.editor.XMLMessage.XMLMessage;
import clark.editor.XMLText.XMLTextDocument;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.events.TopicSubscriber;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Attr;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.tree.TreePath;

public class TreeEventHandler implements TopicSubscriber, TopicPublisher  {
  /**
   * Model used by every branch to find child indexes, fire change notifications and reach the tree
   * component; assigned once in the constructor.
   */
  private XMLTreeModelZ treeModel;


  public TreeEventHandler( XMLTreeModelZ treemodel ){
    // Only the topics subscribed here reach topicOnMessage, so a new case in the switch also needs
    // a subscription.
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2001, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2010, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2002, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2004, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2007, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2009, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2008, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2011, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2012, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2013, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2017, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2018, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2020, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2019, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2022, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2023, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2024, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2025, this, null );
    ClarkEditor.EVENT_MANAGER.topicSubscribe( 2028, this, null );

    treeModel = treemodel;

  }

  /**
   * Each branch reads its inputs from the event's data table under fixed keys such as NODE,
   * PARENT, TEXT and POSITION, and casts them without checking, so a sender must supply the
   * expected types.
   */
  public void topicOnMessage( ClarkEvent e ) {

    TreePath[]	paths;
    Node	node;
    Node	parent;
    UndoManager undo;

    switch( e.getType() ){
      case 2001: {

	node = ( Node ) e.dataGet( "ELEMENT" );
	parent = node.getParentNode();
	// The index must be taken before removeChild, because the model can no longer find the node
	// afterwards; for a third child dex becomes {2}. A result of -1 means the model does not show
	// the node, and then nothing is removed.
	int[] dex  =  new int[]{ treeModel.getIndexOfChild( parent, node  )  };

	Node[] children =  new Node[]{ node };

	if( dex[0] == -1 ) {
	  return;
	}

	parent.removeChild( node );
	DTD dtd = ClarkEditor.MEMORY.getDocumentDTD( ClarkEditor.MEMORY.getCurrent() );
	Errors ee = Validator.getCurrentErrors();
	// The subtree is detached first, then its IDs are fixed and its errors dropped, and only then
	// is the view told which row disappeared, using the parent path and the old index.
	ee.fixIDs( node, false, true, dtd );
	ee.removeFromErrors( node, true );
	
	treeModel.fireTreeNodeRemoved( this, DOMUtils.getPath( parent ), dex, children );
	ClarkEditor.MEMORY.setCurrentModified( true );
	break;
      }

      case 2002: {
	ClarkEditor.MEMORY.setCurrentModified( true );
	CharacterData temp = ( CharacterData ) e.dataGet( "NODE" );
	String data = ( String )e.dataGet( "TEXT" );

	if( data.length() > 0 ) {
	  temp.setData( data  );
	  parent = temp.getParentNode();
	  int[] dex1 = new int[] { treeModel.getIndexOfChild( parent, temp ) };
	  Node[] children1 = new Node[] { temp };
	  if( dex1[0] == -1 ) {
	    return;
	  }
	  treeModel.fireTreeNodeChanged( this, DOMUtils.getPath( parent ), dex1, children1 );
	}
	else {
	  // empty text removes the node
	  Hashtable ht = new Hashtable();
	  ht.put( "ELEMENT", temp );
	  // Re-publishing as 2001 sends the deletion through the same removal path, which handles the
	  // index, IDs and errors. The document was already marked modified above.
	  ClarkEvent req = new ClarkEvent( 2001, 0, true, this, ht );
	  ClarkEditor.EVENT_MANAGER.topicPublish( req );
	}
	break;
      }

      case 2004: {
	String txt = ( String ) e.dataGet( "TEXT" );

	// Empty text inserts nothing; at least one of PARENT or LEFT_SIBLING is required as an anchor.
	if( txt.length() == 0 ) {
	  return;
	}
	parent = ( Node ) e.dataGet( "PARENT" );
	Node left = ( Node ) e.dataGet( "LEFT_SIBLING" );

	if( parent == null && left == null ) {
	  return;
	}

	// insert after the left sibling, or as first child
	int dex;
	if( left != null ) {
	  if( parent == null ) {
	    parent = left.getParentNode();
	  }
	  // When left is at index 1, the new text goes to index 2.
	  dex = treeModel.getIndexOfChild( parent, left ) + 1;
	}
	else {
	  dex = 0;
	}

	Node newNode = treeModel.insertNewNode( parent, "#PCDATA" + txt, dex );

	Long doc = ClarkEditor.MEMORY.getCurrent();
	String	dtdFile	= ClarkEditor.MEMORY.getDocumentDTDName( doc );
	String	doctype   = ClarkEditor.MEMORY.getDocumentDoctype( doc );
	Errors errors = Validator.getCurrentErrors();
	// The parent is cast to Element, so text may only be inserted under an element. Validation
	// always runs, but the errors are published only while XMLMessage.lockEvents is false.
	Validator.checkElement( ( Element ) parent, dtdFile, doctype, errors );
	if( !XMLMessage.lockEvents ) {
	  Validator.publishNewErrors( errors );
	}
	ClarkEditor.MEMORY.setCurrentModified( true );

	Boolean single = ( Boolean ) e.dataGet( "SINGLE" );
	// Undo is recorded here only for a single insert, as one completed step.
	if( single != null && single ) {
	  undo = ClarkEditor.MEMORY.getDocumentUndo( doc );
	  undo.putEvent( UndoManager.INSERT, newNode );
	  undo.undoCompleted();
	}
	break;
      }

      case 2009: {
	String txtL	= ( String ) e.dataGet( "LEFT" );
	String txtR	= ( String ) e.dataGet( "RIGHT" );
	String txtM	= ( String ) e.dataGet( "MIDDLE" );
	node = ( Node ) e.dataGet( "NODE" );
	parent = node.getParentNode();
	// Every piece created below is positioned relative to this index of the original text node.
	int dex = treeModel.getIndexOfChild( parent, node );

	TagChooser tagChooser = new TagChooser( parent,
	    txtL.length(),
	    txtM.length(),
	    txtR.length(), dex );
	String replacement = tagChooser.showDialog( null );

	// The dialog runs before anything is changed, so cancelling or choosing a blank tag leaves the
	// document and the undo history untouched.
	if( replacement == null || replacement.trim().length() == 0) {
	  break;
	}
	Long doc      = ClarkEditor.MEMORY.getCurrent();
	undo = ClarkEditor.MEMORY.getDocumentUndo( doc );
	
	// The undo manager may be null, so every undo call below is guarded.
	if( undo != null ) {
	  undo.putEvent( UndoManager.DELETE_SINGLE, node );
	}
	
	// Once the node is deleted, dex points at the gap where it was.
	treeModel.deleteNode( node );
	
	Node newNode;
	
	// the node is split into left text, the chosen tag with the middle text, and right text
	if( txtL.length() > 0 ) {
	  newNode = treeModel.insertNewNode( parent, "#PCDATA" + txtL, dex );
	  // For a node at index 3 with left "ab", middle "cd" and right "ef": "ab" goes to 3 and dex
	  // becomes 4; the tag goes to 4 and "cd" becomes its first child; dex becomes 5 and "ef" goes
	  // to 5.
	  ++dex;
	  if( undo != null ) {
	    undo.putEvent( UndoManager.INSERT_SINGLE, newNode );
	  }
	}
	if(( replacement )
	    .equals( "<!-->" )) {
	  Document doc2 = parent.getOwnerDocument();
	  newNode = doc2.createComment( " " );
	  treeModel.insertNode( newNode, parent, dex );
	}
	else {
	  newNode = treeModel.insertNewNode( parent, replacement, dex );
	}
	
	if( undo != null ) {
	  undo.putEvent( UndoManager.INSERT_SINGLE, newNode );
	}
	
	if( txtM.length() > 0 ) {
	  Node newNode2 = treeModel.insertNewNode( newNode, "#PCDATA" + txtM, 0 );
	  if( undo != null ) {
	    undo.putEvent( UndoManager.INSERT_SINGLE, newNode2 );
	  }
	}
	// This increment happens even without left or right text, so the right text always lands just
	// after the new node.
	++dex;
	if( txtR.length() > 0 ) {
	  Node newNode3 = treeModel.insertNewNode( parent, "#PCDATA" + txtR, dex );
	  if( undo != null ) {
	    undo.putEvent( UndoManager.INSERT_SINGLE, newNode3 );
	  }
	}
	// Closing the step here makes the deletion and all the insertions undo together.
	if( undo != null ) {
	  undo.undoCompleted();
	}
	String	dtdFile	= ClarkEditor.MEMORY.getDocumentDTDName( doc );
	String	doctype   = ClarkEditor.MEMORY.getDocumentDoctype( doc );
	Errors errors = Validator.getCurrentErrors();
	Validator.checkElement( ( Element ) parent, dtdFile, doctype, errors );
	// Unlike 2004 and 2028, the errors are published here whether or not events are locked.
	Validator.publishNewErrors( errors );
	
	Hashtable eventData = new Hashtable();
	eventData.put( "NODE", newNode );
	// Publishing 2007 selects the new node through this same handler.
	ClarkEvent subreq = new ClarkEvent( 2007, 0, true, this, eventData );
	ClarkEditor.EVENT_MANAGER.topicPublish( subreq );
	ClarkEditor.MEMORY.setCurrentModified( true );
	
	break;
      }
      
      case 2007: {
	// The selection is cleared first so that only the requested node ends up selected.
	treeModel.getXMLTree().clearSelection();
	node = ( Node ) e.dataGet( "NODE" );
	
	// attributes are selected through their owner
	if( node.getNodeType() == Node.ATTRIBUTE_NODE ){
	  node = node.getParentNode();
	}

	treeModel.getXMLTree().enableScrollCorrection();
	treeModel.getXMLTree().setSelectionPath( new TreePath( DOMUtils.getPath( node ) ) );
	
	break;
      }
      
      case 2008: {
	// The 2020 branch publishes this event with empty data, so the tree then gets whatever an
	// empty table yields for ERRORS.
	treeModel.getXMLTree().setErrors( ( Errors )e.dataGet( "ERRORS" ) );
	treeModel.getXMLTree().repaint();
	
	break;
      }

      case 2010: {
	// The second argument is true only when the event carries no HOLD_MERGE entry.
	treeModel.removeNode( ( Node ) e.dataGet( "NODE" ), e.dataGet( "HOLD_MERGE" ) == null );
	ClarkEditor.MEMORY.setCurrentModified( true );
	
	break;
      }
      
      case 2011: {
	DTD dtd;
	
	Attr atr = ( Attr ) e.dataGet( "ATTR" );
	node     = ( Node ) e.dataGet( "NODE" );
	String txt = ( String ) e.dataGet( "VALUE" );
	
	dtd = ClarkEditor.MEMORY.getDocumentDTD( ClarkEditor.MEMORY.getCurrent() );
	
	// The old value is kept so that removeID can drop the ID entry stored under it.
	String oldAtt = atr.getValue();
	
	if( dtd != null ) {
	  // Entities in the typed value are expanded only when the document has a DTD; otherwise the
	  // text is stored as given.
	  atr.setValue( dtd.expandEntities( txt ));
	}
	else {
	  atr.setValue( txt );
	}

	// Without a DTD nothing is validated, but the tree is still refreshed below.
	if( dtd != null ) {
	  Errors ee = Validator.getCurrentErrors( );
	  ee.clear( atr );
	  try {
	    // Type 2 re-registers the attribute through removeID and putID, and types 3 and 4 through
	    // removeIDRef and putIDRef. Every type then gets the value check below.
	    switch( dtd.getAttributeType( node.getNodeName( ), atr.getName( ) )) {
	      case 2: {
		ee.removeID( atr, oldAtt );
		ee.putID( atr );

		break;
	      }
	      
	      case 3: 
	      case 4: {
		ee.removeIDRef( atr );
		ee.putIDRef( atr );

		break;
	      }
	      
	      case 8: 
	      case 9: {
		// Each whitespace-separated token must be a declared entity, and each undeclared token
		// adds its own error; with the value "a b" and only b undeclared, one error is added, for
		// b.
		StringTokenizer st = new StringTokenizer( atr.getValue( ) );

		while( st.hasMoreTokens( )) {
		  String ent = st.nextToken( );

		  if(!dtd.isEntityDeclared( ent ))
		    ee.putAttrError(atr, "Entity \"" + ent + "\" not declared "
			+ "(in attribute \"" + atr.getName( ) + "\") !" );
		}

		break;
	      }
	    }

	    String valid = dtd.isValidValueForAttribute( node.getNodeName( ),
		atr.getName( ), atr.getValue( ) );
	    if(  valid != null )
	      ee.putAttrError( atr, valid );
	  } catch( Exception ex )                      { }
	  Validator.publishNewErrors( ee );
	}
	int[] dex = new int[]{ treeModel.getIndexOfChild( node.getParentNode(), node )  };
	Node[] children = new Node[] { node };
	if( dex[0] != -1 ) {
	  treeModel.fireTreeNodeChanged( this, DOMUtils.getPath( node.getParentNode()), dex, children );
	}
	
	treeModel.getXMLTree().setSelectionPath( new TreePath( DOMUtils.getPath( node ) ) );
	// The node is repainted unless the text document sent the event.
	if(!( e.getSender() instanceof XMLTextDocument ))
	  treeModel.repaintNode( node );
	
	ClarkEditor.MEMORY.setCurrentModified( true );
	
	break;
      }
      
      case 2012: {
	Element element = ( Element ) e.dataGet( "NODE" );
	
	String expr    = ( String ) e.dataGet( "ATTRIBUTE" );
	String expr2   = ( String ) e.dataGet( "VALUE" );
	
	// Without a VALUE entry, no attribute is created and nothing is marked modified.
	if( expr2 == null ) return;
	Long doc = ClarkEditor.MEMORY.getCurrent();
	
	DTD dtd = ClarkEditor.MEMORY.getDocumentDTD( doc );
	String	doctype   = ClarkEditor.MEMORY.getDocumentDoctype( doc );
	
	Document doc2 = element.getOwnerDocument();
	Attr atr = doc2.createAttribute( expr );

	if( dtd != null )
	  atr.setValue( dtd.expandEntities( expr2 )) ;
	else
	  atr.setValue( expr2 );

	element.setAttributeNode( atr );
	if( dtd != null ) {
	  Errors ee = Validator.getCurrentErrors();
	  Validator.checkSingleElement( element, ClarkEditor.MEMORY.getDocumentDTDName( doc ), doctype, ee );
	  // Publication is skipped while the event carries NOT_LAST.
	  if( e.dataGet( "NOT_LAST" ) == null )
	    Validator.publishNewErrors( ee );
	}
	int[] dex = new int[]{ treeModel.getIndexOfChild( element.getParentNode(), element )  };
	Node[] children = new Node[]{ element };

	if( dex[0] != -1 ) {
	  treeModel.fireTreeNodeChanged( this, DOMUtils.getPath( element.getParentNode() ), dex, children );
	}
	treeModel.repaintNode( element );
	ClarkEditor.MEMORY.setCurrentModified( true );
	
	break;
      }
      
      case 2013: {
	Element element = ( Element ) e.dataGet( "NODE" );
	String expr    = ( String ) e.dataGet( "ATTRIBUTE" );
	
	Long doc = ClarkEditor.MEMORY.getCurrent();
	
	DTD dtd = ClarkEditor.MEMORY.getDocumentDTD( doc );

	// The removed attribute is kept so that its errors and ID or IDREF entries can be cleared
	// below.
	Attr atr = element.removeAttributeNode( element.getAttributeNode( expr ));
	Errors ee = null;

	if( dtd != null ) {
	  ee = Validator.getCurrentErrors();
	  ee.clear( atr );
	  try {
	    switch( dtd.getAttributeType( element.getNodeName( ), atr.getName( ) )) {
	      case 2:       {
		ee.removeID( atr );
		break;
	      }
	      
	      case 3:    
	      case 4: { ee.removeIDRef( atr );
		break;
	      }
	    }
	  } catch( Exception ex )                      { }
	  
	  String dtdFile   = ClarkEditor.MEMORY.getDocumentDTDName( doc );
	  String doctype   = ClarkEditor.MEMORY.getDocumentDoctype( doc );
	  
	  Validator.checkSingleElement( element, dtdFile, doctype, ee );
	  Validator.publishNewErrors( ee );
	}
	int[] dex = new int[]{ treeModel.getIndexOfChild( element.getParentNode(), element )  };
	Node[] children = new Node[]{ element };

	if( dex[0] != -1 ) {
	  treeModel.fireTreeNodeChanged( this, DOMUtils.getPath( element.getParentNode() ), dex, children );
	}
	treeModel.repaintNode( element );
	ClarkEditor.MEMORY.setCurrentModified( true );
	
	break;
      }
      
      case 2017: {
	String cont = ( String ) e.dataGet( "TAG" );

	int dex = 0;
	
	if( e.dataGet( "POSITION" ) != null ) {
	  // Without a POSITION entry, the new node becomes the first child.
	  dex = (( Integer ) e.dataGet( "POSITION" ));
	}

	node = ( Node ) e.dataGet( "PARENT" );

	treeModel.insertNewNode( node, cont, dex );

	ClarkEditor.MEMORY.setCurrentModified( true );

	break;
      }

      case 2018:       {
	Long oldDoc   = ( Long ) e.dataGet( "OLD_DOCID" );

	// The simple tags are updated on every switch, even when the document stays the same.
	ClarkEditor.clarkFrame.updateSimpleTags();

	TreePath path;

	// The model is reloaded only when the old document is unknown or differs from the current one.
	// The selection then goes to the remembered node, or to the document element if none is
	// remembered.
	if( oldDoc == null || oldDoc.longValue() != ClarkEditor.MEMORY.getCurrent().longValue( )) {
	  Document clearDoc = ClarkEditor.MEMORY.getDocument( ClarkEditor.MEMORY.getCurrent( ));
	  treeModel.setDocument( clearDoc, ClarkEditor.MEMORY.getCurrent());
	  
	  treeModel.getXMLTree().clearSelection();
	  
	  node  = ClarkEditor.MEMORY.getCurrentDocNode( ClarkEditor.MEMORY.getCurrent());
	  
	  if( node != null ) {
	    path  = new TreePath( DOMUtils.getPath( node ));
	    treeModel.getXMLTree().setSelectionPath( path );
	  }
	  else            {
	    path  = new TreePath( DOMUtils.getPath(  clearDoc.getDocumentElement() ));
	    treeModel.getXMLTree().setSelectionPath( path );
	  }
	}

	break;
      }

      case 2019:       {
	Long oldDoc = ( Long ) e.dataGet( "DOCID" );

	if( oldDoc != null ) { ClarkEditor.MEMORY.deleteDocument( oldDoc );  }
	// swapLoaded runs even when no document id was given.
	ClarkEditor.MEMORY.dtdManager.swapLoaded();
	break;
      }

      case 2020: {

	// Closing empties the model, resets the title, and deselects and disables the simple-tags and
	// show-attributes toggles on both the toolbar and the menu.
	treeModel.setDocument( null, null );
	ClarkEditor.clarkFrame.setTitle( "CLaRK System" );

	ToolBarM.simpleTags.setEnabled( false );

	MenuBar.simpleTags.setSelected( false );
	MenuBar.simpleTags.setEnabled( false );
	ToolBarM.showAttributes.setSelected( false );
	ToolBarM.showAttributes.setEnabled( false );
	MenuBar.showAttributes.setSelected( false );
	MenuBar.showAttributes.setEnabled( false );

	ClarkEvent ce = new ClarkEvent( 2008, 0, true, this, new Hashtable() );
	ClarkEditor.EVENT_MANAGER.topicPublish( ce );

	ClarkEditor.clarkFrame.m_xmlAttribTable.clear();
	break;
      }

      case 2022: {
	LinkedList children = ( LinkedList ) e.dataGet( "CHILDREN" );
	// The selection paths keep the order of the list. Clearing before adding replaces the previous
	// selection instead of extending it.
	paths = new TreePath[ children.size() ];
	int i = 0;
	
	ListIterator it = children.listIterator();
	while( it.hasNext( )) {
	  node = ( Node ) it.next( );
	  paths[i] = new TreePath( DOMUtils.getPath( node ));
	  ++i;
	}
	treeModel.getXMLTree().clearSelection();
	treeModel.getXMLTree().addSelectionPaths( paths );
	
	break;
      }

      case 2023: {
	parent = ( Node ) e.dataGet( "PARENT" );
	Node mod_node = ( Node ) e.dataGet( "NODE" );
	// Here POSITION must be a Long, whereas 2017 and 2028 cast it to Integer; the wrong type fails
	// the cast.
	int[] dex = new int[]{ (( Long ) e.dataGet( "POSITION" )).intValue() };

	treeModel.insertNode( mod_node, parent, dex[ 0 ] );

	ClarkEditor.MEMORY.setCurrentModified( true );
	Long cur = ClarkEditor.MEMORY.getCurrent();

	// The inserted node is selected only when no current node is remembered for the document.
	if( ClarkEditor.MEMORY.getCurrentDocNode( cur ) == null ) {
	  treeModel.selectNode( mod_node, false );
	}
	break;
      }

      case 2024: {
	Hashtable ht = new Hashtable();
	node = ( Node ) e.dataGet( "NODE" );
	// The fallback node is looked up before the removal event is published, while the node is
	// still attached.
	parent = DOMUtils.findClosestNode( node );

	ht.put( "ELEMENT", node );
	ClarkEvent req = new ClarkEvent( 2001, 0, true, this, ht );
	ClarkEditor.EVENT_MANAGER.topicPublish( req );

	// Errors for the removed subtree are cleared again here, after the 2001 event.
	Validator.getCurrentErrors().removeFromErrors( node, true );

	ClarkEditor.MEMORY.setCurrentModified( true );
	if( ClarkEditor.MEMORY.getCurrentDocNode( ClarkEditor.MEMORY.getCurrent()) == null ) {
	  treeModel.selectNode( parent, false );
	}
	break;
      }

      case 2025: {
	Node mod_node = ( Node ) e.dataGet( "NODE" );
	parent = ( Node ) e.dataGet( "PARENT" );
	int[] dex = new int[]{ (( Long ) e.dataGet( "POSITION" )).intValue() };

	Errors ee = Validator.getCurrentErrors( );
	// item may return null when the position is past the last child. Only an element being
	// replaced has its errors cleared before replaceNode.
	Node old = parent.getChildNodes().item( dex[0] );
	if( old != null && old.getNodeType() == Node.ELEMENT_NODE ) {
	  ee.removeFromErrors( old, true );
	}

	treeModel.replaceNode( mod_node, parent, dex[ 0 ] );

	ClarkEditor.MEMORY.setCurrentModified( true );

	break;
      }

      case 2028: {
	parent = ( Node ) e.dataGet( "PARENT" );
	treeModel.insertNode( ( Node ) e.dataGet( "ROOT" ), parent, ( Integer ) e.dataGet( "POSITION" ) );

	Long doc = ClarkEditor.MEMORY.getCurrent();
	String	dtdFile	= ClarkEditor.MEMORY.getDocumentDTDName( doc );
	String	doctype   = ClarkEditor.MEMORY.getDocumentDoctype( doc );
	// The DTD is fetched by file name here, while the other branches use getDocumentDTD.
	DTD dtd = ClarkEditor.MEMORY.getDTD( dtdFile );

	Errors ee = Validator.getCurrentErrors();
	// IDs under the parent are re-registered before the parent is validated. Publication is again
	// gated by XMLMessage.lockEvents.
	ee.fixIDs( parent, true, true, dtd );
	Validator.checkElement( ( Element ) parent, dtdFile, doctype, ee );
	if( !XMLMessage.lockEvents ) {
	  Validator.publishNewErrors( ee );
	}
	ClarkEditor.MEMORY.setCurrentModified( true );

	break;
      }

      default: {
	break;
      }
      
    }
  }
  
  /**
   * Responses to published requests are ignored.
   */
  public void topicHandleResponse( ClarkEvent request, ClarkEvent response ){
  }
}
