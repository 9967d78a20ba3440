/*
 * Deterministic automaton state over characters, holding parallel arrays of sorted arc labels and
 * target states, with (char) 0 marking free slots at the end. Lookups binary-search the filled
 * part; string lookups follow one arc per character, and the othercase variants fall back to a
 * second arc when a character above 8 has no arc of its own. toString and showAutomat dump the
 * reachable graph, using a visited set so loops are printed once.
 */
package clark.fa;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CharacterState implements Serializable {
	/**
	 * -1 until setID is called.
	 */
	int id;

	/**
	 * Sorted ascending in the filled prefix; (char) 0 means empty, so it cannot serve as a label.
	 */
	char arcs[];

	CharacterState nexts[];

	Object retO;

	boolean isFinal;

	public CharacterState(int arcsNumber) {
		arcs = new char[arcsNumber];
		nexts = new CharacterState[arcsNumber];
		for (int i = 0; i < arcsNumber; i++) {
			arcs[i] = (char) 0;
		}
		id = -1;
		retO = null;
		isFinal = false;
	}

	/**
	 * Leaves the arrays null; setArcCount must be called before any arc is looked up or added.
	 */
	public CharacterState() {
		arcs = null;
		nexts = null;
		id = -1;
		retO = null;
		isFinal = false;
	}

	/**
	 * Replaces both arrays, dropping any arcs already added.
	 */
	public void setArcCount(int arcsNumber) {
		arcs = new char[arcsNumber];
		nexts = new CharacterState[arcsNumber];
		for (int i = 0; i < arcsNumber; i++) {
			arcs[i] = (char) 0;
		}
	}

	public CharacterState getNext(char arc) {
		// Trims trailing empty slots so the binary search sees only sorted labels; with no arcs
		// end becomes -1 and null is returned.
		int begin = 0, end = arcs.length - 1;
		while (end >= 0 && arcs[end] == (char) 0)
			end--;
		int where = (begin + end) / 2;
		while (begin <= end && arcs[where] != arc) {
			if (arcs[where] < arc)
				begin = where + 1;
			else
				end = where - 1;
			where = (begin + end) / 2;
		}
		if (end < begin)
			return null;
		return (nexts[where]);
	}

	public CharacterState getNext(Object arcs) {
		CharacterState start = this;
		String arcToDo = arcs.toString();
		int index = 0;
		while (start != null && index < arcToDo.length())
			start = start.getNext(arcToDo.charAt(index++));
		return (start);
	}
	
	/**
	 * Follows stylo surrounded by autre on both sides, e.g. autre '#' and stylo "ab" follow
	 * "#ab#".
	 */
	public CharacterState canMove (String stylo, char autre) {
		return (getNext(autre + stylo + autre));
	}
	
	public CharacterState canMove (char aTester) {
		return (getNext(aTester));
	}

	public CharacterState getNext(char arc, char othercase) {
		int begin = 0, end = arcs.length - 1;
		while (end >= 0 && arcs[end] == (char) 0)
			end--;
		int where = (begin + end) / 2;
		while (begin <= end && arcs[where] != arc) {
			if (arcs[where] < arc)
				begin = where + 1;
			else
				end = where - 1;
			where = (begin + end) / 2;
		}
		if (end < begin) {
			// Fallback only for characters above 8; lower ones fail without it.
			if (arc > 8)
				return (getNext(othercase));
			else
				return null;
		}
		return (nexts[where]);
	}

	public CharacterState getNext(Object arcs, char othercase) {
		CharacterState start = this;
		String arcToDo = arcs.toString();
		int index = 0;
		while (start != null && index < arcToDo.length()) {
			start =
				start.getNext(
					arcToDo.charAt(index),
					othercase);
			index++;
		}
		return (start);
	}
	
	public CharacterState canMove (String stylo, char autre, char othercase) {
		return (getNext(autre + stylo + autre, othercase));
	}

	/**
	 * The copies include empty slots, with null targets and (char) 0 labels.
	 */
	public CharacterState[] getNexts() {
		return (nexts.clone());
	}

	public char[] getArcs() {
		return (arcs.clone());
	}

	/**
	 * Keeps labels sorted: finds the first slot whose label is not below arc or is empty, then
	 * replaces the target on an equal label, fills an empty slot, or shifts the rest right by one.
	 * Example: arcs [a, c, 0] plus b gives [a, b, c]. At least one slot must be empty when a new
	 * label goes in, or the scan runs past the array.
	 */
	public void addNext(char arc, CharacterState next) {
		int pos;
		for (pos = 0;
			arcs[pos] < arc && arcs[pos] != (char) 0;
			pos++);
		if (arcs[pos] == arc) {
			nexts[pos] = next;
			return;
		}
		if (arcs[pos] == (char) 0) {
			arcs[pos] = arc;
			nexts[pos] = next;
			return;
		}
		else {
			char nextarc = arcs[pos];
			CharacterState nextstate = nexts[pos];
			arcs[pos] = arc;
			nexts[pos] = next;
			for (pos++; arcs[pos] != (char) 0; pos++) {
				char tmparc = arcs[pos];
				CharacterState tmpstate = nexts[pos];
				arcs[pos] = nextarc;
				nexts[pos] = nextstate;
				nextarc = tmparc;
				nextstate = tmpstate;
			}
			arcs[pos] = nextarc;
			nexts[pos] = nextstate;
		}
	}

	public boolean isFinal() {
		return (isFinal);
	}
	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public int getID() {
		return (id);
	}

	public void setID(int id) {
		this.id = id;
	}

	public Object getReturnObject() {
		return (retO);
	}

	public void setReturnObject(Object retO) {
		this.retO = retO;
	}

	public String toString() {
		return (String.valueOf(id));
	}

	private StringBuffer toString(Set alreadyShown) {
		alreadyShown.add(this);
		StringBuffer toShow = new StringBuffer();
		// Prints every slot, empty ones included.
		for (int i = 0; i < arcs.length; i++) {
			toShow
				.append("From ")
				.append(id)
				.append(" to ")
				.append(nexts[i])
				.append(" with ")
				.append(arcs[i] + "(" + (int) arcs[i] + ")")
				.append('\n');
		}
		if (isFinal) {
			toShow
				.append("State ")
				.append(id)
				.append(" is final and returns ")
				.append(retO)
				.append('\n');
		}
		// Recurses only into targets not yet shown.
		for (int i = 0; i < nexts.length; i++)
			if (nexts[i] != null && !alreadyShown.contains(nexts[i]))
				toShow.append(nexts[i].toString(alreadyShown));
		return toShow;
	}

	public String showAutomat() {
		StringBuffer toShow =
			new StringBuffer(
				"Starting from " + String.valueOf(id) + "\n");
		toShow.append(toString(new HashSet()));
		return toShow.toString();
	}
}
