/*
 * Holds a snapshot of a match in progress: the automaton, the word index reached, its state, a
 * place value and a copy of the variable table. The short constructor builds a common snapshot
 * with the inner indices set to -1; the long one marks it as a variable snapshot and also keeps
 * inner indices, a variable name, an init-state flag and a start index, which AbstractWordExecutor
 * loads back into its working array.
 */
package clark.fa.execute;

import clark.fa.CharFDA;

import java.util.Hashtable;

public class StateComposition {
	public int index = -1;

	public int state = -1;

	public int place = -1;

	public Hashtable variables = null;

	public boolean isVariable = false;

	public CharFDA fa = null;

	public int[] inIndex = new int[3];

	public String varName = null; 

	public int before = -1; // -1 means no init state is needed; 2 means before,
						// any other value means after
	
	public int start = -1;

	public StateComposition(CharFDA fa, int index, int state, Hashtable variables, int place) {
		this.fa = fa;
		this.index = index;
		this.state = state;
		// A new table is built so that keys the caller adds or removes later do not reach this
		// snapshot; a null table throws NullPointerException.
		this.variables = new Hashtable(variables);
		this.place = place;
		isVariable = false;
		inIndex[0] = -1;
		inIndex[1] = -1;
		inIndex[2] = -1;
		start = -1;
	}

	public StateComposition(CharFDA fa, int index, int state, Hashtable variables, int place,
			int inIndex0, int inIndex1, int inIndex2, String varName, int is, int start) {
		// The common constructor runs first, and its -1 defaults are then overwritten.
		this(fa, index, state, variables, place);
		isVariable = true;
		inIndex[0] = inIndex0;
		inIndex[1] = inIndex1;
		inIndex[2] = inIndex2;
		this.varName = varName;
		before = is;
		this.start = start;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("State Composition Type :" + (isVariable ? "Variable" : "Common") + "\n");
		buffer.append("Place :" + place + "\n");
		buffer.append("Word Index :" + index + "\n");
		buffer.append("State :" + state + "\n");
		buffer.append("Variables " + variables + "\n");
		buffer.append("Element Word Index :" + inIndex[0] + "\n");
		buffer.append("Toke Index :" + inIndex[1] + "\n");
		buffer.append("MatrixEx Internal Index Start :" + start + "\n");
		buffer.append("MatrixEx Internal Index End :" + inIndex[2] + "\n");
		buffer.append("Variable :" + varName + "\n");
		if (before == -1) {
			buffer.append("Init State :Not Needed\n");
		} else {
			buffer.append("Init State :" + (before == 2 ? "Before" : "After") + "\n");
		}
		return buffer.toString();
	}
}
