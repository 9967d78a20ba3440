package clark.statistics;

import clark.editor.ClarkEditor;
import clark.sort.SortChild;
import clark.sort.TNode;
import clark.sort.keys.CommonSortKey;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.StringFunctions;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Groups nodes by the values of sort keys and counts each group.
 */
public class TreeInsertNodes {

	/**
	 * Kept after sortList, because merge compares with its orders.
	 */
	private SortChild sorter;
	/**
	 * Indexes into sorter.nodes in key order, filled by collect and emptied while grouping.
	 */
	private LinkedList sorted;

	public TreeInsertNodes() {
	}

	/**
	 * Evaluates the keys (SortKey objects, as KeyTableManager.getKeys() gives them) on every
	 * node, sorts the nodes by them as the Sort tool does (but an element a key selects is
	 * compared by its text), and merges the nodes whose key values are equal. Returns one CWord per group in key order: its word is the key values joined by
	 * " | " (each also in getValues()), its label the name of the group's first node, its
	 * counter the size of the group; text nodes form groups of their own (isText()).
	 *
	 * @throws IllegalArgumentException if a key does not compile
	 */
	public LinkedList sortList(LinkedList nodes, LinkedList keys) {
		LinkedList result = new LinkedList();
		// With no nodes or no keys the result is empty and sorter keeps its old state.
		if (nodes.size() == 0 || keys.size() == 0)
			return result;

		LinkedList trees;
		try {
			trees = SortChild.compileTrees(keys);
		} catch (Exception e) {
			// The compiler's message follows the fixed text after a line break.
			throw new IllegalArgumentException("Invalid key expression!\n" + e.getMessage());
		}

		sorter = new SortChild();
		// One direction per key, in the order the keys are given.
		sorter.order = new boolean[keys.size()];
		for (int i = 0; i < keys.size(); i++)
			sorter.order[i] = ((CommonSortKey) keys.get(i)).getOrder();

		sorter.nodes = nodes.toArray();
		sorter.values = new Object[sorter.nodes.length];
		String[][] shown = new String[sorter.nodes.length][];
		for (int i = 0; i < sorter.nodes.length; i++) {
			Node node = (Node) sorter.nodes[i];
			// Each node gets its values twice: shown strings for the CWord and a key row for
			// comparing.
			shown[i] = getValues(trees, keys, node);
			sorter.values[i] = generateKey(trees, keys, node);
		}

		// Equal keys go to the right, so a group keeps its document order.
		TNode root = new TNode(0, 0);
		// Node 0 is the root, so inserting starts at 1.
		for (int i = 1; i < sorter.nodes.length; i++)
			sorter.insert(root, i);
		sorted = new LinkedList();
		// An in-order walk gives the indexes sorted by key.
		collect(root);

		// A run of equal keys gives one group of its non-text nodes and, after it, one of its
		// text nodes.
		int runFirst = -1;
		// Slot 0 is for the non-text nodes of the current run, slot 1 for its text nodes.
		int[] firstOf = { -1, -1 };
		int[] countOf = { 0, 0 };
		while (sorted.size() > 0) {
			int i = ((Integer) sorted.removeFirst()).intValue();
			// Sorting keeps equal keys together, so comparing with the run's first node is enough
			// to find where a run ends.
			if (runFirst != -1 && sorter.compare(runFirst, i) != 0) {
				flush(result, shown, firstOf, countOf);
				runFirst = -1;
			}
			if (runFirst == -1)
				runFirst = i;
			int kind = isText((Node) sorter.nodes[i]) ? 1 : 0;
			if (firstOf[kind] == -1)
				firstOf[kind] = i;
			countOf[kind]++;
		}
		// The last run has no following key to end it.
		flush(result, shown, firstOf, countOf);
		return result;
	}

	private void flush(LinkedList result, String[][] shown, int[] firstOf, int[] countOf) {
		// Kind 0 is flushed first, so a run's non-text group comes before its text group;
		// compareWords keeps that order.
		for (int kind = 0; kind < 2; kind++) {
			if (firstOf[kind] == -1)
				continue;
			CWord word = makeWord(shown[firstOf[kind]], (Node) sorter.nodes[firstOf[kind]],
					countOf[kind]);
			// The group's first key row is stored so merge can compare groups from separate lists.
			word.setKey(sorter.values[firstOf[kind]]);
			result.add(word);
			// Reset so the next run starts empty.
			firstOf[kind] = -1;
			countOf[kind] = 0;
		}
	}

	/**
	 * Merges two lists made by sortList with the same keys (the last keys given to sortList)
	 * into one list in key order; a group found in both gets the sum of the counts. The CWords
	 * of the first list are reused.
	 */
	public LinkedList merge(LinkedList first, LinkedList second) {
		// The other list itself is returned, not a copy.
		if (first.size() == 0)
			return second;
		if (second.size() == 0)
			return first;
		LinkedList result = new LinkedList();
		ListIterator a = first.listIterator();
		ListIterator b = second.listIterator();
		// Both lists are non-empty here, so next() cannot fail.
		CWord x = (CWord) a.next();
		CWord y = (CWord) b.next();
		while (x != null && y != null) {
			int c = compareWords(x, y);
			if (c == 0) {
				// The first list's CWord is kept and gets the second's count; counts 3 and 2 give
				// 5.
				x.addCounter(y.getCounter());
				result.add(x);
				x = a.hasNext() ? (CWord) a.next() : null;
				y = b.hasNext() ? (CWord) b.next() : null;
			} else if (c < 0) {
				result.add(x);
				x = a.hasNext() ? (CWord) a.next() : null;
			} else {
				result.add(y);
				y = b.hasNext() ? (CWord) b.next() : null;
			}
		}
		// x and y were already taken from their iterators but not added yet.
		if (x != null)
			result.add(x);
		while (a.hasNext())
			result.add(a.next());
		if (y != null)
			result.add(y);
		while (b.hasNext())
			result.add(b.next());
		return result;
	}

	private int compareWords(CWord x, CWord y) {
		// This replaces the node key rows that sortList left in sorter.values.
		sorter.values = new Object[] { x.getKey(), y.getKey() };
		int c = sorter.compare(0, 1);
		if (c == 0 && x.isText() != y.isText())
			c = x.isText() ? 1 : -1;
		return c;
	}

	/**
	 * The key row of a node, as SortChild.generateKey builds it, except that every node a key
	 * selects (an element too) is compared by its string value, the value that is shown.
	 */
	private Object[][] generateKey(LinkedList trees, LinkedList keys, Node node) {
		Object[][] row = new Object[trees.size()][];
		for (int i = 0; i < trees.size(); i++) {
			CommonSortKey key = (CommonSortKey) keys.get(i);
			// getValues evaluates the same expression, so each key runs twice per node.
			AtomicObject value = MainXPath.executeCanonical((GeneralNode) trees.get(i), node);
			switch (value.getReturnType()) {
			case 1:
				LinkedList ret = new LinkedList();
				Tokenizer tkn = ClarkEditor.MEMORY.getTokenizer(key.getTokenizer());
				// As in SortChild: with no tokenizer found, the key is empty.
				if (tkn != null) {
					LinkedList selected = (LinkedList) value.getTarget();
					for (int j = 0; j < selected.size(); j++) {
						Node n = (Node) selected.get(j);
						// Attributes and other nodes get different markers; the compared text is
						// the node's string value.
						sorter.handleTextData(ret, n.getNodeType() == Node.ATTRIBUTE_NODE ? "\01"
								: "\02", tkn, key.getNumber(), key, StringFunctions.getStringValue(n));
					}
				}
				row[i] = ret.toArray();
				break;
			case 3:
				row[i] = new Object[] { value.getTarget() };
				break;
			default:
				row[i] = new Object[] { "\02\04" + value.getTarget() };
				break;
			}
		}
		return row;
	}

	private void collect(TNode node) {
		if (node == null)
			return;
		collect(node.getLeft());
		// Each TNode value is an index into sorter.nodes.
		sorted.add(new Integer(node.getValue()));
		collect(node.getRight());
	}

	private static boolean isText(Node node) {
		return node.getNodeType() == Node.TEXT_NODE
				|| node.getNodeType() == Node.CDATA_SECTION_NODE;
	}

	private static CWord makeWord(String[] values, Node node, int count) {
		StringBuffer word = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			// Example: values "a" and "b" give the word "a | b".
			if (i > 0)
				word.append(" | ");
			word.append(values[i]);
		}
		CWord res = new CWord(word.toString(), node.getNodeName(), count, isText(node));
		res.setValues(values);
		return res;
	}

	/**
	 * The value each key gives for the node as a string: the string values of the nodes it
	 * selects, joined by a space, trimmed and lower-cased if the key says so.
	 */
	private static String[] getValues(LinkedList trees, LinkedList keys, Node node) {
		String[] res = new String[trees.size()];
		for (int i = 0; i < trees.size(); i++) {
			CommonSortKey key = (CommonSortKey) keys.get(i);
			AtomicObject value = MainXPath.executeCanonical((GeneralNode) trees.get(i), node);
			String str;
			if (value.getType() == 1) {
				LinkedList selected = (LinkedList) value.getTarget();
				StringBuffer buf = new StringBuffer();
				for (int j = 0; j < selected.size(); j++) {
					// Example: selected nodes with string values "x" and "y" give "x y".
					if (j > 0)
						buf.append(' ');
					buf.append(StringFunctions.getStringValue((Node) selected.get(j)));
				}
				str = buf.toString();
			} else
				str = StringFunctions.getString(value);
			// Trimming comes before lower-casing.
			if (key.getTrim())
				str = str.trim();
			if (key.getNormalize())
				str = str.toLowerCase();
			res[i] = str;
		}
		return res;
	}
}
