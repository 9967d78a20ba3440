package clark.trale;

import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

/**This class collects the conflicting attribute and child data of an intersection*/

public class TraleConstManager{

    IntersectManager inters = null;
    /**
     * Rebuilt on every run: maps a name to the SourceInfo of the values and the documents they
     * came from.
     */
    Hashtable attrData;

    private boolean loop = false;
    private byte lastDialogType;
    public static final short NEXT_CONSTRAINT = 0;
    public static final short CANCEL = 1;
    public static final short OK = 2;

    public TraleConstManager( IntersectManager in ){ inters = in; }

    /**
     * With neither marker set it beeps and returns false. Attribute conflicts are handled before
     * child conflicts, and the loop repeats while loop is set, choosing the kind by
     * lastDialogType.
     */
    public boolean runConstraintsFor( Element an, Vector refs, Point p ){
	//Nothing to solve. This block makes the traverse code much more robust
	if( an.getAttribute("attrDif").length()==0 &&
	    an.getAttribute("childDif").length()==0 ){
	    Toolkit.getDefaultToolkit().beep();
	    return false;
	}//nothing to solve - zero conflicts

	boolean ret;
	if( an.getAttribute("attrDif").length() !=0 )
	    ret = runAttributeConstraints( an, refs, p );
	else 
	    ret = runChildConstraints( an, refs, p );
	while( loop ){
	    loop = false;
	    if( lastDialogType == NEXT_CONSTRAINT )
		ret = runAttributeConstraints( an, refs, p );
	    else
		ret = runChildConstraints( an, refs, p );
	}
	return ret;
    }
    
    //Child resolution
    private boolean runChildConstraints( Element an, Vector refs, Point p ){
	lastDialogType = NEXT_CONSTRAINT;
	attrData = new Hashtable();
	//the normal case - use the first state 
	int id = inters.getFirstActive();
	short dbType = Utils.getTagId( an.getNodeName() );
	NodeList curList = an.getChildNodes();
	while( id != -1 ){
	    NodeList ids = ((Element)refs.get(id)).getChildNodes();
	    for( int i=0; i<ids.getLength(); i++ ){
		Node toAdd = ids.item(i);
		Node child =
		    inters.getExistingNode( toAdd, curList, dbType, i );
		if( child == null ){
		    //Try first by node name
		    SourceInfo dataStorage = (SourceInfo)attrData.get(toAdd.getNodeName());
		    if( dataStorage == null ){
			dataStorage = new SourceInfo();
			attrData.put( toAdd.getNodeName(), dataStorage );
		    }
		    if( toAdd.getNodeType() == Node.ELEMENT_NODE )
			dataStorage.addElement( toAdd.getNodeName(), id );
		    //Now the value of somethig - so you can check the db
		    dataStorage.addElement( Utils.generateListEntry( toAdd ), id );
		}//if not found in current
	    }//for all nodes in a source
	    id = inters.getNextActive( id );
	}

	boolean attrConflicts = an.getAttribute("attrDif").length() > 0;
	return true;
    }
 

    //Attribute resolution
    private boolean runAttributeConstraints( Element an, Vector refs, Point p ){
	//This is for attributes
	//we will make a hashtable to hold the values of
	//attributes that are missing in the current element, per source document
	lastDialogType = CANCEL;
	attrData = new Hashtable();
	//the normal case - use the first state 
	int id = inters.getFirstActive();
	while( id != -1 ){
	    NamedNodeMap ids = ((Element)refs.get(id)).getAttributes();
	    for( int i=0; i<ids.getLength(); i++ ){
		Attr curAtr = (Attr)ids.item(i);
		if( an.getAttribute( curAtr.getName() ).length() == 0 ){
		    SourceInfo dataStorage = (SourceInfo)attrData.get(curAtr.getName());
		    if( dataStorage == null ){
			dataStorage = new SourceInfo();
			attrData.put( curAtr.getName(), dataStorage );
		    }
		    dataStorage.addElement( curAtr.getValue(), id );
		}//if not found in current
	    }//for all nodes in a source
	    id = inters.getNextActive( id );
	}

	boolean childConflicts = an.getAttribute("childDif").length() > 0;
	return true;
    }
}//class
