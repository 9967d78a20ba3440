package clark.fa;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

public class ConstructAutomat {

	public static LinkedList constructAutomat (GrammarTreeNode root, State lastA, Hashtable atomsIDS, Hashtable tokenAutomats, int counter[]) {
		if (!root.isLeaf()) {
			char type = root.getUserObject().charAt(0);
			if (root.getChildren().size() == 1) {
				LinkedList ret =
					constructAutomat(root.getFirstChild(), lastA, atomsIDS, tokenAutomats, counter);
				if (type != '+' && !ret.contains(lastA)) {
					ret.add(lastA);
					lastA.setFinal(true);
				}
				if (type != '?') {
					Object[] arcs = lastA.getArcs();
					for (int i = 0; i < arcs.length; i++) {
						State[] nextsStates =
							lastA.getNexts(arcs[i]);
						for (int j = 0;
							j < nextsStates.length;
							j++) {
							ListIterator	endsT = ret.listIterator();
							while(endsT.hasNext()) {
								((State)endsT.next()).addNext(arcs[i], nextsStates[j]);
							}
						}
					}
				}
				return ret;
			}
			else {
				LinkedList ret =
					constructAutomat(root.getFirstChild(), lastA, atomsIDS, tokenAutomats, counter);
				ListIterator add = root.getRemainingChildren();
				State nextA = lastA.reproduce();
				LinkedList toAdd =
					constructAutomat((GrammarTreeNode) add.next(), nextA, atomsIDS, tokenAutomats, counter);
				Object[] arcs = nextA.getArcs();
				if (type == ',') {
					while (true) {
						for (int i = 0; i < arcs.length; i++) {
							State[] nextsStates =
								nextA.getNexts(arcs[i]);
							for (int j = 0;
								j < nextsStates.length;
								j++) {
								ListIterator	endsT = ret.listIterator();
								while(endsT.hasNext()) {
									((State)endsT.next()).addNext(arcs[i], nextsStates[j]);
								}
							}
						}
						if (nextA.isFinal()) {
							toAdd.remove(nextA);
							toAdd.addAll(ret);
						}
						else {
							ListIterator	endsT = ret.listIterator();
							while(endsT.hasNext()) {
								((State)endsT.next()).setFinal(false);
							}
						}
						if (!add.hasNext())
							break;
						ret = toAdd;
						nextA = lastA.reproduce();
						toAdd =
							constructAutomat((GrammarTreeNode) add.next(), nextA, atomsIDS, tokenAutomats, counter);
						arcs = nextA.getArcs();
					}
					return toAdd;
				}
				else {
					if (type == '|') {
						while (true) {
							for (
								int i = 0;
								i < arcs.length;
								i++) {
								State[] nextsStates =
									nextA.getNexts(arcs[i]);
								for (
									int j = 0;
									j < nextsStates.length;
									j++) {
									lastA.addNext(arcs[i], nextsStates[j]);
								}
							}
							if (nextA.isFinal()) {
								toAdd.remove(nextA);
								if (!lastA.isFinal()) {
									lastA.setFinal(true);
									toAdd.add(lastA);
								}
							}
							toAdd.addAll(ret);
							if (!add.hasNext())
								break;
							ret = toAdd;
							nextA = lastA.reproduce();
							toAdd =
								constructAutomat((GrammarTreeNode) add.next(), nextA, atomsIDS, tokenAutomats, counter);
							arcs = nextA.getArcs();
						}
						return toAdd;
					}
				}
			}
		}
		else {
			if (root.getUserObject().toString().length() == 0) {
						lastA.setFinal(true);
						LinkedList ret = new LinkedList ();
						ret.add(lastA);
						return ret;
			}
			else {
				if (leafIsTokenCategory (root)) {
					Object categoryId = atomsIDS.get (root.getUserObject());
					if (categoryId!=null) {
						// a known category is matched by a marker arc followed by an arc holding its id
						State returns = lastA.reproduce ();
						returns.setID (counter[0]);
						counter [0]++;
						lastA.addNext ("\u0003", returns);
						lastA = lastA.reproduce ();
						lastA.setID(counter[0]);
						counter [0]++;
						returns.addNext (((char)(((Integer)categoryId).intValue()+15))+"", lastA);
						lastA.setFinal(true);
						LinkedList oldLast = new LinkedList ();
						oldLast.add (lastA);
						return oldLast;
					}
					else {
						Object tokenAutomat = tokenAutomats.get (root.getUserObject());
						MatrixEx automatMatrix = new MatrixEx((CharFDA)tokenAutomat);
						Hashtable created = new Hashtable();
						return CharFDAUtils.turnTokenizerToUndetermined(automatMatrix, lastA, created);
					}
				}
				else {
					return construcAutomatForString(root, lastA, counter);
				}
			}
		}
		return null;
	}

	private static LinkedList construcAutomatForString(GrammarTreeNode root, State lastA, int[] counter) {
		StringBuffer word = new StringBuffer(root.getUserObject());
		word.deleteCharAt(0);
		LinkedList newStates = new LinkedList ();
		for (int i = 0; i<word.length();i++) {
			State next = lastA.reproduce();
			next.setID (counter[0]);
			counter[0]++;
			newStates.add(next);
		}
		State curr = lastA;
		for (int i = 0; i<newStates.size();i++) {
			curr.addNext (word.charAt(i)+"", (State)newStates.get(i));
			curr = (State)newStates.get(i);
		}
		curr.setFinal(true);
		LinkedList ret = new LinkedList ();
		ret.add (curr);
		return ret;
	}
	private static boolean leafIsTokenCategory(GrammarTreeNode root) {
		if (root.getUserObject().charAt(0)=='\"')
			return false;
		return true;
	}

	public static LinkedList constructAutomat(GrammarTreeNode root, State lastA, int[] counter2) {
		if (!root.isLeaf()) {
			char type = root.getUserObject().charAt(0);
			if (root.getChildren().size() == 1) {
				LinkedList ret =
					constructAutomat(root.getFirstChild(), lastA, counter2);
				if (type != '+' && !ret.contains(lastA)) {
					ret.add(lastA);
					lastA.setFinal(true);
				}
				if (type != '?') {
					Object[] arcs = lastA.getArcs();
					for (int i = 0; i < arcs.length; i++) {
						State[] nextsStates =
							lastA.getNexts(arcs[i]);
						for (int j = 0;
							j < nextsStates.length;
							j++) {
							ListIterator	endsT = ret.listIterator();
							while(endsT.hasNext()) {
								((State)endsT.next()).addNext(arcs[i], nextsStates[j]);
							}
						}
					}
				}
				return ret;
			}
			else {
				LinkedList ret =
					constructAutomat(root.getFirstChild(), lastA, counter2);
				ListIterator add = root.getRemainingChildren();
				State nextA = lastA.reproduce();
				LinkedList toAdd =
					constructAutomat((GrammarTreeNode) add.next(), nextA, counter2);
				Object[] arcs = nextA.getArcs();
				if (type == ',') {
					while (true) {
						for (int i = 0; i < arcs.length; i++) {
							State[] nextsStates =
								nextA.getNexts(arcs[i]);
							for (int j = 0;
								j < nextsStates.length;
								j++) {
								ListIterator	endsT = ret.listIterator();
								while(endsT.hasNext()) {
									((State)endsT.next()).addNext(arcs[i], nextsStates[j]);
								}
							}
						}
						if (nextA.isFinal()) {
							toAdd.remove(nextA);
							toAdd.addAll(ret);
						}
						else {
							ListIterator	endsT = ret.listIterator();
							while(endsT.hasNext()) {
								((State)endsT.next()).setFinal(false);
							}
						}
						if (!add.hasNext())
							break;
						ret = toAdd;
						nextA = lastA.reproduce();
						toAdd =
							constructAutomat((GrammarTreeNode) add.next(), nextA, counter2);
						arcs = nextA.getArcs();
					}
					return toAdd;
				}
				else {
					if (type == '|') {
						while (true) {
							for (
								int i = 0;
								i < arcs.length;
								i++) {
								State[] nextsStates =
									nextA.getNexts(arcs[i]);
								for (
									int j = 0;
									j < nextsStates.length;
									j++) {
									lastA.addNext(arcs[i], nextsStates[j]);
								}
							}
							if (nextA.isFinal()) {
								toAdd.remove(nextA);
								if (!lastA.isFinal()) {
									lastA.setFinal(true);
									toAdd.add(lastA);
								}
							}
							toAdd.addAll(ret);
							if (!add.hasNext())
								break;
							ret = toAdd;
							nextA = lastA.reproduce();
							toAdd =
								constructAutomat((GrammarTreeNode) add.next(), nextA, counter2);
							arcs = nextA.getArcs();
						}
						return toAdd;
					}
				}
			}
		}
		else {
			if (root.getUserObject().toString().length() == 0) {
						lastA.setFinal(true);
						LinkedList ret = new LinkedList ();
						ret.add(lastA);
						return ret;
			}
			else {
				State oldLastA = lastA;
				lastA = lastA.reproduce ();
				lastA.setID(++counter2[0]);
				lastA.setFinal(true);
				LinkedList oldLast = new LinkedList ();
				oldLast.add(lastA);
				oldLastA.addNext(root.getUserObject(), lastA);
				return oldLast;
			}
		}
		return null;
	}
}
