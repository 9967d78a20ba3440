/*
 * Keeps, for each distinct string key, the source numbers it was added with: data[0] holds the
 * keys and data[1] the int arrays at the same index, so both vectors must always grow together.
 */
package clark.trale;

import java.util.Vector;

class SourceInfo{

    Vector[] data = new Vector[2];

    SourceInfo(){
	data[0] = new Vector();
	data[1] = new Vector();
    }

    public void addElement( String nodeN, int srcNumb ){
	int dx = data[0].indexOf( nodeN );
	if( dx == -1 ){
	    int[] refs = new int[]{ srcNumb };
	    data[0].add( nodeN );
	    data[1].add( refs );
	} else {
	    int[] refs = (int[])data[1].get( dx );
	    int i;
	    boolean cont = true;
	    for( i=0; i<refs.length; i++ )
		if( refs[i] == srcNumb ){
		    cont = false;
		    break;
		}
	    if( !cont ) return;
	    
	    // A pair already present returns early; otherwise the array grows by one, e.g. {0,2} plus
	    // source 3 becomes {0,2,3}.
	    int[] nw = new int[refs.length+1];
	    System.arraycopy( refs, 0, nw, 0, refs.length );
	    nw[refs.length] = srcNumb;
	    data[1].setElementAt( nw, dx );
	}
    }

    public int[] getReferals( String key ){
	int elemN = data[0].indexOf( key );
	if( elemN == -1 ) return null;
	return (int[])data[1].get(elemN);
    }

}
