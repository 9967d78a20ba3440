package clark.extract;

import java.util.LinkedList;

/**
 * Pairs a key column index with that column's keys. The list is held as given, not copied.
 */
public class ColumnKey {
    // key column number
    private int column;
    // the keys of the key column
    private LinkedList keys;
    //constructor
    public ColumnKey(int column,LinkedList keys){
	this.column = column;
	this.keys = keys;
    }
    // get methods
    public int getColumn(){
	return column;
    }
    public LinkedList getKeys(){
	return keys;
    }

}
