/*
 * Keeps one automaton state as a table from input symbol to a list of target states, with a final
 * flag, an ID and a return object. addNext creates a symbol's list on first use and skips
 * duplicate targets, removeNext deletes emptied keys, and showAutomat prints every reachable
 * state.
 */
package clark.fa;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The implement of state.
 * 
 */
public class StateImpl implements State {
	Hashtable data = new Hashtable();

	long id;

	boolean isFinal = false;

	Object returnObject = null;

	/**
	 * Returns a new empty state with ID 0 and no arcs, not a copy of this one.
	 */
	public State reproduce() {
		return new StateImpl();
	}

	public State[] getNexts(Object symbol) {
		// An unknown symbol gives null, not an empty array, and every stored target must be a
		// StateImpl because each one is cast to it.
		LinkedList result = (LinkedList) data.get(symbol);
		if (result == null)
			return null;
		StateImpl[] res = new StateImpl[result.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = (StateImpl) result.get(i);

		return res;

	}

	public Object getFirstArc(State state) {
		for (Enumeration e = data.keys(); e.hasMoreElements();) {
			Object u = e.nextElement();
			if (((LinkedList) data.get(u)).contains(state)) {
				return u;
			}
		}
		return null;
	}

	public Object[] getArcs() {
		return data.keySet().toArray();
	}

	public void addNext(Object symbol, State state) {
		LinkedList str = (LinkedList) data.get(symbol);

		if (str == null) {
			str = new LinkedList();
			data.put(symbol, str);
		}

		if (str.contains(state))
			return;

		str.add(state);
	}

	public void removeNext(State state) {
		// Each pass removes the state from the first list holding it, in Hashtable key order,
		// until no list does.
		for (Object l = getFirstArc(state); l != null; l = getFirstArc(state)) {
			LinkedList str = (LinkedList) data.get(l);
			str.remove(state);
			if (str.size() == 0)
				data.remove(l);
		}
	}

	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object object) {
		returnObject = object;
	}

	public String toString(LinkedList list) {
		// The shared list records visited states so a cycle is printed only once.
		list.add(this);
		String result = "";
		for (Enumeration e = data.keys(); e.hasMoreElements();) {
			Object c = e.nextElement();
			result += "From " + id + " to";
			StateImpl[] te = (StateImpl[]) getNexts(c);
			for (int i = 0; i < te.length; i++) {
				result += " " + te[i].getID();
			}

			result += " with " + c.toString() + "(" + (int) c.toString().charAt(0) + ")" + "\n";
			for (int i = 0; i < te.length; i++) {
				if (!list.contains(te[i]))
					result += te[i].toString(list);
			}
		}

		return result;
	}

	public String showAutomat() {
		LinkedList list = new LinkedList();
		String result = "Starting from " + id + "\n" + toString(list) + "Final :";

		for (int i = 0; i < list.size(); i++) {
			if (((StateImpl) list.get(i)).isFinal())
				result += " " + ((StateImpl) list.get(i)).getID();
		}

		result += "\n";

		return result;
	}

	public String toString() {
		return "" + id;
	}

}
