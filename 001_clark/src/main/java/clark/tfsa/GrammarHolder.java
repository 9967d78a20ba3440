/*
 * Field-only holder grouping a name, a boolean flag, and arrays of lists and vectors.
 */
package clark.tfsa;

import java.util.LinkedList;
import java.util.Vector;

public class GrammarHolder {

	public LinkedList[] data;
	public boolean leftToRight;
	public String name;
	public Vector[] vars;
}
