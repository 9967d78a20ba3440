/*
 * Static helpers for building character automata: findAtoms splits a grammar expression into its
 * quoted or named atoms, the two turn... methods copy a MatrixEx automaton into a State graph, and
 * addFDA merges a State graph into a deterministic DState graph. Recursive walks share counters
 * through one-element int arrays from initCounter, so nested calls see each other's increments.
 * isDone looks up an already built state by its set of source states, and putInArray numbers a
 * DState tree in pre-order.
 */
package clark.fa;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

public class CharFDAUtils {
	/**
	 * Splits at the first top-level '|', or else at the last top-level ',', and joins the atoms of
	 * both sides; quoted text and parenthesised parts are not split. Returns null for an unclosed
	 * quote or unbalanced parentheses. Example: "\"ab\",c*" splits at the comma at index 4, giving
	 * the atoms "\"ab\"" and "c".
	 */
	public static LinkedList findAtoms(
		String expression) {
		if (expression.length() == 0)
			return new LinkedList();
		int count = 0, lastL = -1, i;
		for (i = 0; i < expression.length(); i++) {
			if ((expression.charAt(i)) == '"'
				|| expression.charAt(i) == '\'') {
				char c = expression.charAt(i);
				// Skips to the next quote of the same kind, so separators inside quotes are
				// ignored.
				for (i++; i < expression.length()
					&& expression.charAt(i) != c; i++);
				if (i >= expression.length())
					return null;
			}
			else {
				if ((count == 0 && expression.charAt(i) == '|'))
					break;
				if (count == 0
					&& (expression.charAt(i) == ','))
					lastL = i;
				if ((expression.charAt(i) == ')') && (--count < 0)) {
					return null;
				}
				if (expression.charAt(i) == '(') {
					count++;
				}
			}
		}
		if (count != 0) {
			return null;
		}
		// No top-level '|' was found, so fall back to the last top-level comma, if any.
		if (i == expression.length() && lastL >= 0)
			i = lastL;
		LinkedList l = new LinkedList();
		if (i < expression.length()) {
			LinkedList left = findAtoms(expression.substring(0, i));
			LinkedList right = findAtoms(expression.substring(i + 1));
			if (left == null || right == null)
				return null;
			l.addAll(left);
			l.addAll(right);
			return l;
		}
		else {
			// A trailing ')' drops the first and last characters, treating the whole expression as
			// one parenthesised group; a trailing '+', '*' or '?' is dropped alone.
			if (i != expression.length()
				|| (expression.charAt(i - 1)) == ')'
				|| (expression.charAt(i - 1)) == '+'
				|| (expression.charAt(i - 1)) == '*'
				|| (expression.charAt(i - 1)) == '?') {
				if ((expression.charAt(i - 1)) == ')') {
					return findAtoms(expression.substring(1, i - 1));
				}
				else {
					return findAtoms(expression.substring(0, i - 1));
				}
			}
			// Anything else, such as a quoted string or a name, is one atom.
			l.add(expression);
			return l;
		}
	}

	/**
	 * Compares element by element over partition1's length; partition2 must be at least that long.
	 */
	public static boolean theSamePartition(
		int partition1[],
		int partition2[]) {
		for (int i = 0; i < partition1.length; i++) {
			if (partition1[i] != partition2[i])
				return false;
		}
		return true;
	}

	/**
	 * Linear search for a holder whose oldStates has exactly the same members as states (mutual
	 * containsAll); returns its newState or null.
	 */
	public static CharacterState isDone(
		LinkedList alreadyBuilt,
		Set states) {
		LinkedList lheld = alreadyBuilt;
		ListIterator lholdi = lheld.listIterator();
		while (lholdi.hasNext()) {
			CoupleHolder holder = (CoupleHolder) lholdi.next();
			if (holder.oldStates.containsAll(states)
				&& states.containsAll(holder.oldStates))
				return holder.newState;
		}
		return null;
	}

	/**
	 * Writes state at index and gives it that index as ID, then does the same for its successors
	 * in pre-order, returning the next free index. Example: a root with successors A (none) and B
	 * gives root 0, A 1, B 2 and returns 3.
	 */
	public static int putInArray(
		DState state,
		int index,
		DState states[]) {
		int fillindex = index;
		states[fillindex++] = state;
		state.setID(fillindex - 1);
		DState nexts[] = state.getNexts();
		for (int i = 0; i < nexts.length; i++) {
			fillindex = putInArray(nexts[i], fillindex, states);
		}
		return fillindex;
	}

	/**
	 * Copies the automaton reachable from the matrix's current state into State nodes with ID =
	 * matrix state + 1; preerror maps matrix state numbers to nodes already created, so loops
	 * reuse them.
	 */
	public static void turnToUndetermined(
		MatrixEx map,
		State aimNode,
		Hashtable preerror) {
		aimNode.setID(map.getState() + 1);
		if (map.isFinal()) {
			aimNode.setReturnObject(map.getReturnObject());
			aimNode.setFinal(true);
		}
		// Registered before following arcs so an arc back to this state finds it.
		preerror.put(
			new Integer(map.getState()),
			aimNode);
		char[] arcs = map.getArcs();
		// The recursion moves the matrix cursor, so it is reset to oldstate after each arc before
		// the next one is read.
		for (int i = 0,
			oldstate = map.getState();i < arcs.length;map.setState(oldstate), i++) {
			map.setState(map.getNext(arcs[i]));
			State nextt = (State) preerror.get(
							new Integer(map.getState()));
			if (nextt == null) {
				nextt = aimNode.reproduce();
				turnToUndetermined(map, nextt, preerror);
			}
			aimNode.addNext(String.valueOf(arcs[i]), nextt);
		}
	}
	
	public static int[] initCounter() {
		int counter[] = new int[1];
		counter[0] = 0;
		return counter;
	}

	/**
	 * Same walk as turnToUndetermined, also returning the final nodes; each appears once because
	 * revisited states come from preerror without recursing.
	 */
	public static LinkedList turnTokenizerToUndetermined(
		MatrixEx map,
		State aimNode,
		Hashtable preerror) {
		aimNode.setID(map.getState() + 1);
		LinkedList ret = new LinkedList();
		if (map.isFinal()) {
			ret.add(aimNode);
			aimNode.setReturnObject(map.getReturnObject());
			aimNode.setFinal(true);
		}
		preerror.put(
			new Integer(map.getState()),
			aimNode);
		char[] arcs = map.getArcs();
		for (int i = 0,
			oldstate = map.getState();i < arcs.length;map.setState(oldstate), i++) {
			map.setState(map.getNext(arcs[i]));
			State nextt = (State) preerror.get(
							new Integer(map.getState()));
			if (nextt == null) {
				nextt = aimNode.reproduce();
				ret.addAll(
					turnTokenizerToUndetermined(
						map,
						nextt,
						preerror));
			}
			aimNode.addNext(String.valueOf(arcs[i]), nextt);
		}
		return ret;
	}
	/**
	 * Merges toAdd and everything reachable from it into existing, creating missing deterministic
	 * successors with IDs from stateCounter. Differing return objects throw when categories is
	 * null; otherwise they are merged into a category list keyed by an Integer from
	 * contexteCounter.
	 */
	public static void addFDA (DState existing, State toAdd, Hashtable categories, int stateCounter[], int contexteCounter[]) throws Exception {
	    if (toAdd.isFinal()) {
			if (existing.getReturnObject() != null &&
				toAdd.getReturnObject() != null &&
				!existing.getReturnObject().
					equals(toAdd.getReturnObject())) {
				if (categories == null)
					throw new Exception
						("Ambiguous Categories: "
						+ existing.getReturnObject()
						+ " and "
						+ toAdd.getReturnObject());
				else {
					LinkedList contexts = (LinkedList)categories.get(toAdd.getReturnObject());
					LinkedList existingContexts = (LinkedList)categories.get(existing.getReturnObject());
					// Example: existing returns "A", toAdd returns "B", neither is a key and
					// contexteCounter is 0: categories gets 0 -> [B, A], existing now returns 0
					// and the counter becomes 1.
					if (existingContexts == null) {
						LinkedList val = new LinkedList();
						if (contexts != null) {
							// Entries identical by reference to existing's object are left out
							// because it is appended just after.
							for (int i = 0; i < contexts.size(); i++)
								if (contexts.get(i)!=existing.getReturnObject())
									val.add(contexts.get(i));
						}
						else
							val.add(toAdd.getReturnObject());
						val.add(existing.getReturnObject());
						Integer name = new Integer(contexteCounter[0]);
						categories.put(name, val);
						existing.setReturnObject(name);
						contexteCounter[0]++;
					}
					else
						if (contexts == null) {
							if (existingContexts.indexOf(toAdd.getReturnObject())==-1)
								existingContexts.add(toAdd.getReturnObject());
						}
						else {
							for (int i = 0; i < contexts.size(); i++) {
								Object target = contexts.get(i);
								if (existingContexts.indexOf(target)==-1)
									existingContexts.add(target);
							}
						}
				}
			}
			else {
				// No conflict; a null return object on toAdd keeps existing's one.
				existing.setFinal(true);
				if (toAdd.getReturnObject() != null)
					existing.setReturnObject(toAdd.getReturnObject());
			}
		}
		Object arcs[] = toAdd.getArcs();
		for (int i = 0; i < arcs.length; i++) {
			DState next = existing.getNext(arcs[i]);
			if (next == null) {
				// Pre-incremented, so the new state's ID is one past the last one handed out.
				stateCounter[0]++;
				next = existing.reproduce();
				next.setID(stateCounter[0]);
				existing.addNext(arcs[i], next);
			}
			State toGo[] = toAdd.getNexts(arcs[i]);
			// toAdd may have several targets on one arc; all are merged into the single
			// deterministic successor.
			for (int j = 0; j < toGo.length; j++) {
				addFDA(next, toGo[j], categories, stateCounter, contexteCounter);
			}
		}
	}
}
