/*
 * Reorders DOM sibling elements, or an array of concordance entries, by a list of sort keys. Each
 * key is an XPath expression, compiled once and evaluated per item, and generateKey turns its
 * result into an array of tagged String and Double tokens that compare can order key by key. Item
 * indices go into a height-balanced TNode tree, and an in-order walk of that tree yields the
 * sorted sequence. For DOM sorting, sort splits the input into groups of siblings and swaps
 * children under each parent, optionally logging undo events; tableSort instead rewrites the given
 * array. The fields nodes, values and order are shared state: each sort fills them before any
 * insert or compare runs.
 */
package clark.sort;

import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.extract.ConcordanceInfo;
import clark.memory.Memory;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.CommonSortKey;
import clark.sort.keys.SortKey;
import clark.sort.keys.TableSortKey;
import clark.tokenizer.TokeManager;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;

public class SortChild {
	/**
	 * Items of the group being sorted: DOM nodes in sort, ConcordanceInfo entries in tableSort;
	 * TNode values are indices into this array and into values.
	 */
	public Object[] nodes;
	/**
	 * Parallel to nodes: entry i is the Object[][] from generateKey for nodes[i], with one token
	 * array per sort key.
	 */
	public Object[] values;
	/**
	 * One flag per sort key; true keeps compareKey's order for that key, false reverses it.
	 */
	public boolean[] order;
	/**
	 * When false, sort neither fetches the document's UndoManager nor records sort events.
	 */
	private boolean makeUndo = true;

	public void stopUndo() {
		makeUndo = false;
	}

	/**
	 * Returns the first nonzero key comparison, with its sign flipped for keys whose order flag is
	 * false, and returns 0 only when every key ties; e.g. with order {false}, a compareKey result
	 * of 1 becomes -1.
	 */
	public int compare(int i, int j) {
		Object key1[][] = (Object[][]) values[i];
		Object key2[][] = (Object[][]) values[j];

		for (int s = 0; s < key1.length; s++) {
			int y = order[s] ? 1 : -1;
			int v = compareKey(key1[s], key2[s]);
			if (v != 0)
				return v * y;
		}

		return 0;
	}

	/**
	 * Orders two token arrays: an empty array comes before a non-empty one, tokens then compare
	 * pairwise, and on a common prefix the shorter array comes first; the result is always -1, 0
	 * or 1.
	 */
	private int compareKey(Object key1[], Object key2[]) {
		if (key1.length == 0 && key2.length == 0)
			return 0;

		if (key1.length != 0 && key2.length == 0)
			return 1;

		if (key1.length == 0 && key2.length != 0)
			return -1;

		int i = 0;
		int min = key1.length < key2.length ? key1.length : key2.length;

		while (i < min) {
			Object token1 = key1[i];
			Object token2 = key2[i++];

			boolean is1String = token1 instanceof String;
			boolean is2String = token2 instanceof String;

			// When the kinds differ at one position, the String side sorts first whatever its
			// content.
			if (is1String && !is2String)
				return -1;
			if (!is1String && is2String)
				return 1;

			// Any non-String token is cast to Double, so every token reaching here must be a
			// String or a Double.
			int ret;
			if (is1String)
				ret = ((String) token1).compareTo((String) token2);
			else
				ret = ((Double) token1).compareTo((Double) token2);

			if (ret < 0)
				return -1;
			if (ret > 0)
				return 1;
		}

		// All shared positions tie, so length decides: ["a"] against ["a","b"] gives -1.
		if (key1.length > key2.length)
			return 1;
		else if (key1.length < key2.length)
			return -1;
		else
			return 0;
	}

	/**
	 * Evaluates each compiled tree against n, giving one token array per key. Return type 1
	 * carries a node list that createValue converts; types 2 and 4 become one string with the same
	 * two-char prefix handleTextData gives untokenized text, so they compare against text tokens;
	 * type 3's target is stored unchanged.
	 */
	public Object[][] generateKey(LinkedList trees, LinkedList keys, Node n,
			String dtd) {
		Object[][] ret = new Object[trees.size()][];
		for (int i = 0; i < trees.size(); i++) {
			CommonSortKey key = (CommonSortKey) keys.get(i);
			AtomicObject aObject = MainXPath.executeCanonical(
					(GeneralNode) trees.get(i), n);
			Object obj[] = null;

			switch (aObject.getReturnType()) {
			case 1:
				obj = createValue(key, (LinkedList) aObject.getTarget(), dtd);
				break;
			case 2:
				obj = new Object[1];
				obj[0] = "\02\04" + aObject.getTarget();
				break;
			case 3:
				obj = new Object[1];
				obj[0] = aObject.getTarget();
				break;
			case 4:
				obj = new Object[1];
				obj[0] = "\02\04" + aObject.getTarget();
				break;
			}

			ret[i] = obj;
		}

		return ret;
	}

	/**
	 * Turns the result nodes into tokens and empties the given list as it goes. The first char of
	 * each token tags its origin, so at a shared position attribute values (char 1) sort before
	 * text (char 2), enumerated attribute values (char 5) and elements (char 6).
	 */
	private Object[] createValue(CommonSortKey key, LinkedList nodes, String dtd) {
		LinkedList ret = new LinkedList();
		Memory mem = ClarkEditor.MEMORY;
		Tokenizer tkn = mem.getTokenizer(key.getTokenizer());
		// Without the key's tokenizer the key yields no tokens, so the node sorts as empty, ahead
		// of nodes that have tokens.
		if (tkn == null)
			return ret.toArray();
		while (nodes.size() > 0) {
			Node n = (Node) nodes.removeFirst();

			switch (n.getNodeType()) {
			case Node.ELEMENT_NODE:
				// In case of sort is NUMBER
				if (key.getNumber())
					break;

				if (dtd == null) {
					ret.add("\06" + ((Element) n).getTagName());
					break;
				}

				// Known elements become one char, DTD position plus 2, so they order by
				// declaration (position 0 gives char 2); unknown elements get char 1 plus the tag
				// name and sort before all known ones.
				int pos = mem.getDTDElementPosition(dtd, ((Element) n)
						.getTagName());
				if (pos == -1)
					ret.add("\06\01" + ((Element) n).getTagName());
				else
					ret.add("\06" + (char) (pos + 2));

				break;
			case Node.TEXT_NODE:
				Tokenizer localTkn = tkn;
				boolean localNumber = key.getNumber();
				// A DTD replaces the key's tokenizer and number setting with those declared for
				// the text's parent element.
				if (dtd != null) {
					localTkn = mem.getDTDTokenizerForElement(dtd, ((Element) n
							.getParentNode()).getTagName());
					localNumber = mem.getDTDElementIsNumber(dtd,
							((Element) n.getParentNode()).getTagName());
				}
				handleTextData(ret, "\02", localTkn, localNumber, key,
						((Text) n).getData());
				break;
			case Node.ATTRIBUTE_NODE:
				Tokenizer localTkn1 = tkn;
				boolean localNumber1 = key.getNumber();
				if (dtd != null) {
					// An attribute value the DTD enumerates becomes its number plus 1 as a single
					// char, ordering values by declaration; a negative result falls through to
					// text handling.
					int val = mem.getDTDAttributeValueNumber(dtd,
							((Element) n.getParentNode()).getTagName(),
							((Attr) n).getName(), ((Attr) n).getValue());
					if (val >= 0) {
						ret.add("\05" + (char) (val + 1));
						break;
					}

					localTkn1 = mem.getDTDTokenizerForAttribute(dtd,
							((Element) n.getParentNode()).getTagName(),
							((Attr) n).getName());
					localNumber1 = mem.getDTDAttributeIsNumber(dtd,
							((Element) n.getParentNode()).getTagName(),
							((Attr) n).getName());
				}
				handleTextData(ret, "\01", localTkn1, localNumber1, key,
						((Attr) n).getValue());
				break;
			}
		}

		return ret.toArray();
	}

	/**
	 * Appends one token with type as its leading tag. In number mode it appends a Double of the
	 * trimmed value, or nothing if parsing fails. Otherwise trim and reverse apply first, then
	 * either the raw string after char 4 or one code char per character after char 3, so coded
	 * text sorts before raw text of the same type.
	 */
	public void handleTextData(LinkedList ret, String type, Tokenizer tkn,
			boolean localNumber, CommonSortKey key, String value) {
		if (localNumber) {
			try {
				ret.add(new Double(value.trim()));
			} catch (Exception e) {
			}
			return;
		}

		if (key.getTrim())
			value = value.trim();
		if (key.getRev())
			value = new StringBuffer(value).reverse().toString();

		// The tokenizer with this name skips per-character coding; normalizing then means only
		// lower-casing.
		if (tkn.getName().equals("[NoTokenizer]")) {
			ret.add(type + "\04"
					+ (key.getNormalize() ? value.toLowerCase() : value));
			return;
		}

		TokeManager primitive = tkn.getPrimitive();
		StringBuffer buf = new StringBuffer();
		buf.append((type + "\03"));
		for (int z = 0; z < value.length(); z++) {
			int val;

			char tmp = value.charAt(z);
			if (key.getNormalize())
				val = primitive.getSymbolNormCode(tmp);
			else
				val = primitive.getSymbolCode(tmp);

			// Known symbol codes shift up by 2 and unknown characters become char 1, so an unknown
			// character sorts before every known one; e.g. symbol code 5 becomes char 7.
			buf.append((char) (val == -1 ? 1 : val + 2));
		}

		ret.add(buf.toString());
	}

	/**
	 * Takes the first element left in nodes and gathers every later element with the same parent
	 * into one group, computing its keys. Elements under other parents go to toReturn for a later
	 * pass, and non-element nodes are dropped. Fills this.nodes and this.values, then inserts
	 * indices from 1 into rootTNode, which the caller created holding index 0.
	 */
	private LinkedList getLevel(TNode rootTNode, LinkedList trees,
			LinkedList keys, LinkedList nodes, LinkedList toReturn, String dtd) {
		LinkedList system = new LinkedList();
		Node obj1 = (Node) nodes.removeFirst();
		while (nodes.size() != 0 && obj1.getNodeType() != Node.ELEMENT_NODE) {
			obj1 = (Node) nodes.removeFirst();
		}

		// No element remained, so the group is empty and sort has nothing to reorder.
		if (nodes.size() == 0 && obj1.getNodeType() != Node.ELEMENT_NODE) {
			this.nodes = system.toArray();
			return system;
		}

		Node myParent = obj1.getParentNode();
		system.add(obj1);
		LinkedList listOfValues = new LinkedList();
		listOfValues.add(generateKey(trees, keys, obj1, dtd));
		while (nodes.size() > 0) {
			Object object = nodes.removeFirst();
			if (((Node) object).getNodeType() != Node.ELEMENT_NODE)
				continue;

			if (myParent == ((Node) object).getParentNode()) {
				system.add(object);
				listOfValues.add(generateKey(trees, keys, (Node) object, dtd));
			} else
				toReturn.add(object);
		}
		this.nodes = system.toArray();
		this.values = listOfValues.toArray();
		// index 0 is already held by the root node
		for (int i = 1; i < this.nodes.length; i++)
			insert(rootTNode, i);
		return system;
	}

	/**
	 * Compiles each key's XPath with no prefix, in list order, so index i of the result matches
	 * key i.
	 */
	public static LinkedList compileTrees(LinkedList interestedElements)
			throws Exception {
		LinkedList condNode = new LinkedList();
		for (int i = 0; i < interestedElements.size(); i++) {
			ClarkKey se = (ClarkKey) interestedElements.get(i);
			condNode.add(compileTree(se, ""));
		}
		return condNode;
	}

	/**
	 * Joins prefix and key with one slash unless the key already starts with one: prefix "row"
	 * with key "cell" or "/cell" both compile "row/cell".
	 */
	public static GeneralNode compileTree(ClarkKey se, String prefix)
			throws ParseException {
		if (prefix.length() == 0)
			return MainXPath.compile(se.getKey());

		if (se.getKey().charAt(0) == '/')
			return MainXPath.compile(prefix + se.getKey());

		return MainXPath.compile(prefix + "/" + se.getKey());
	}

	public SortInfo sort(String dtd, Node ancestor, String xp, LinkedList keys)
			throws ParseException {
		LinkedList nodes = MainXPath.processXPath(xp, ancestor);

		return sort(dtd, nodes, keys);
	}

	/**
	 * Each loop pass takes one parent's group from the remaining list and reorders it in the DOM.
	 * Groups of one are counted but left alone.
	 */
	public SortInfo sort(String dtd, LinkedList nodes, LinkedList keys)
			throws ParseException {

		if (nodes.size() == 0)
			return new SortInfo(0, 0, 0, false, null);

		// One-element array so that returnv and changePosition can set the flag through their
		// calls.
		boolean[] changed = new boolean[1];
		changed[0] = false;
		order = new boolean[keys.size()];

		LinkedList condNode = new LinkedList();
		for (int i = 0; i < keys.size(); i++) {
			SortKey se = (SortKey) keys.get(i);
			order[i] = se.getOrder();
			condNode.add(compileTree(se, ""));
		}

		int counter = 0;
		int resNum = nodes.size();

		int found = 0;
		LinkedList parents = new LinkedList();
		UndoManager undoMan = null;
		if (makeUndo)
			undoMan = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY
					.getCurrent());
		while (nodes.size() > 0) {
			// A fresh tree for each group; its root holds index 0, the first element getLevel
			// takes.
			TNode rootTNode = new TNode(0, 0);
			LinkedList toReturn = new LinkedList();
			LinkedList newNode = getLevel(rootTNode, condNode, keys, nodes,
					toReturn, dtd);
			// Only the nodes getLevel deferred feed the next pass.
			nodes = toReturn;
			counter += this.nodes.length;

			if (this.nodes.length > 1) {
				found += this.nodes.length;
				Node p = ((Node) this.nodes[0]).getParentNode();
				parents.add(p);

				returnv(rootTNode, p, newNode, undoMan, changed);
			}
		}
		if (makeUndo)
			undoMan.undoCompleted();
		// Reports the input size, the nodes placed in groups, the nodes in groups larger than one,
		// whether any node moved, and those groups' parents.
		return new SortInfo(resNum, counter, found, changed[0], parents);
	}

	/**
	 * Walks the tree in order, so changePosition receives the sorted indices from first to last,
	 * and each call fills the next position under the parent.
	 */
	private void returnv(TNode myNode, Node parent, LinkedList newNode,
			UndoManager undoMan, boolean[] changed) {
		if (myNode != null) {
			returnv(myNode.getLeft(), parent, newNode, undoMan, changed);
			changePosition(parent, myNode.getValue(), newNode, undoMan, changed);
			returnv(myNode.getRight(), parent, newNode, undoMan, changed);
		}
	}

	/**
	 * Puts nodes[sp] where the head of frame now sits; frame lists the group's nodes in their
	 * present sibling order from this position on. If the two differ they swap places, so the
	 * other siblings keep their positions.
	 */
	public void changePosition(Node parent, int sp, LinkedList frame,
			UndoManager undoMan, boolean[] changed) {
		Node demandedNode = (Node) nodes[sp];
		Node currentNode = (Node) frame.removeFirst();
		if (demandedNode == currentNode)
			return;

		changed[0] = true;
		// if already frame contains demandedNode then flip currentNode and
		// demandedNode to those position.
		int dp = frame.lastIndexOf(demandedNode);
		// Child index before the move, so each undo event stores how far its node shifted.
		int dpIndex = -1;
		if (makeUndo)
			dpIndex = undoMan.getIndexOfChild(demandedNode);

		// currentNode now fills the slot demandedNode left, which keeps frame matching the DOM for
		// later calls.
		if (dp != -1)
			frame.set(dp, currentNode);

		// Set demandedNode to currentNode's first position
		Node nextSibling = demandedNode.getNextSibling();
		// nextSibling was read before removal so that currentNode can later go into the exact spot
		// demandedNode vacated.
		parent.removeChild(demandedNode);
		parent.insertBefore(demandedNode, currentNode);

		if (makeUndo) {
			undoMan.putSortEvent(demandedNode, undoMan
					.getIndexOfChild(demandedNode)
					- dpIndex);
			// Read again after the first move, since inserting demandedNode before currentNode can
			// shift currentNode's index.
			dpIndex = undoMan.getIndexOfChild(currentNode);
		}

		// Set currentNode to demandedNode's first position
		parent.removeChild(currentNode);
		parent.insertBefore(currentNode, nextSibling);

		if (makeUndo) {
			undoMan.putSortEvent(currentNode, undoMan
					.getIndexOfChild(currentNode)
					- dpIndex);
		}
	}

	/**
	 * Sorts the elements array in place, with no DOM change or undo. Each TableSortKey's XPath is
	 * compiled under its own prefix and evaluated against each entry's node. nodes and values are
	 * refilled for the whole array, every index goes into one tree, and returnv2 writes the
	 * entries back in sorted order.
	 */
	public void tableSort(String dtd, ConcordanceInfo[] elements,
			LinkedList keys) throws Exception {
		order = new boolean[keys.size()];
		LinkedList condNode = new LinkedList();
		for (int i = 0; i < keys.size(); i++) {
			TableSortKey se = (TableSortKey) keys.get(i);
			order[i] = se.getOrder();
			condNode.add(compileTree(se, se.getPrefix()));
		}

		nodes = new Object[elements.length];
		values = new Object[elements.length];
		// insert 0th node
		int start = 0;
		ConcordanceInfo info = elements[start];
		TNode rootTNode = new TNode(start, 0);
		nodes[0] = info;
		// Index 0 seeds the root, so the loop inserts from index 1.
		values[0] = generateKey(condNode, keys, info.getNode(), dtd);
		for (int i = start + 1; i < elements.length; i++) {
			info = elements[i];
			nodes[i] = info;
			values[i] = generateKey(condNode, keys, info.getNode(), dtd);
			insert(rootTNode, i);
		}

		// One-element array holding the write position shared by the recursive calls.
		int[] index = new int[1];
		index[0] = 0;
		returnv2(rootTNode, elements, index);
	}

	private void returnv2(TNode myNode, ConcordanceInfo[] elements, int[] index) {
		if (myNode != null) {
			returnv2(myNode.getLeft(), elements, index);
			elements[index[0]++] = (ConcordanceInfo) nodes[myNode.getValue()];
			returnv2(myNode.getRight(), elements, index);
		}
	}

	// Balanced Insertion
	public boolean insert(TNode rootTNode, int where) {
		// Inserts index where under rootTNode and returns true when that subtree grew taller;
		// balance -1 means left-heavy and 1 right-heavy. Ties go right, so equal keys come out in
		// insertion order. Rotations move values between nodes instead of relinking a parent, so
		// the top node object of every subtree, including the caller's root, stays the same.
		TNode s;
		boolean w;
		if (compare(where, rootTNode.getValue()) < 0) {
			if (rootTNode.getLeft() == null) {
				rootTNode.setLeft(new TNode(where, 0));
				w = true;
			} else
				w = insert(rootTNode.getLeft(), where);

			if (w) {
				switch (rootTNode.getBalance()) {
				case -1:
					// Single right rotation: the left child's value moves up, and that child node
					// is reused as the new right child, holding the old root value and taking its
					// old right subtree as its left.
					if (rootTNode.getLeft().getBalance() == -1) {
						s = rootTNode;
						int value = rootTNode.getValue();
						TNode rootTNodeLeft = rootTNode.getLeft();
						TNode rootTNodeRight = rootTNode.getRight();
						s.setValue(rootTNodeLeft.getValue());
						s.setLeft(rootTNodeLeft.getLeft());
						s.setRight(rootTNodeLeft);
						s.getRight().setLeft(s.getRight().getRight());
						s.getRight().setRight(rootTNodeRight);
						s.getRight().setValue(value);
						s.getRight().setBalance(0);
					} else if (rootTNode.getLeft().getBalance() == 0)
						return true;
					else {
						// Left-right case: the left child's right child's value moves up, and that
						// grandchild node is reused as the new right child holding the old root
						// value; the grandchild's old balance sets both children's new balances.
						s = rootTNode;
						int value = rootTNode.getValue();
						TNode rootTNodeRightLeft = rootTNode.getLeft()
								.getRight();
						s.setValue(s.getLeft().getRight().getValue());
						TNode rootTNodeRightLeftRight = rootTNodeRightLeft
								.getRight();
						s.getLeft().setRight(rootTNodeRightLeft.getLeft());
						rootTNodeRightLeft
								.setLeft(rootTNodeRightLeftRight);
						rootTNodeRightLeft.setRight(s.getRight());
						s.setRight(rootTNodeRightLeft);

						s.getRight().setValue(value);
						if (rootTNodeRightLeft.getBalance() == 1)
							s.getLeft().setBalance(-1);
						else
							s.getLeft().setBalance(0);

						if (rootTNodeRightLeft.getBalance() == -1)
							s.getRight().setBalance(1);
						else
							s.getRight().setBalance(0);
					}
					// After a rotation the subtree has its old height again, so no ancestor needs
					// rebalancing.
					rootTNode.setBalance(0);
					w = false;
					break;
				case 0:
					// The subtree was even and is now left-heavy and taller, so w stays true for
					// the parent.
					rootTNode.setBalance(-1);
					break;
				case 1:
					rootTNode.setBalance(0);
					w = false;
					break;
				}
			}
		} else {
			// Keys comparing equal land here too, which keeps equal items in insertion order.
			if (rootTNode.getRight() == null) {
				rootTNode.setRight(new TNode(where, 0));
				w = true;
			} else
				w = insert(rootTNode.getRight(), where);

			if (w) {
				switch (rootTNode.getBalance()) {
				case -1:
					rootTNode.setBalance(0);
					w = false;
					break;
				case 0:
					rootTNode.setBalance(1);
					break;
				case 1:
					// Mirror of the left side: right-right gets a single left rotation and
					// right-left a double one, both reusing nodes by moving values.
					if (rootTNode.getRight().getBalance() == 1) {
						s = rootTNode;
						int value = rootTNode.getValue();
						TNode rootTNodeRight = rootTNode.getRight();
						TNode rootTNodeLeft = rootTNode.getLeft();
						s.setValue(rootTNodeRight.getValue());
						s.setRight(rootTNodeRight.getRight());
						s.setLeft(rootTNodeRight);
						s.getLeft().setRight(s.getLeft().getLeft());
						s.getLeft().setLeft(rootTNodeLeft);
						s.getLeft().setValue(value);
						s.getLeft().setBalance(0);
					} else if (rootTNode.getRight().getBalance() == 0)
						return true;
					else {
						s = rootTNode;
						int value = rootTNode.getValue();
						TNode rootTNodeLeftRight = rootTNode.getRight().getLeft();
						s.setValue(s.getRight().getLeft().getValue());
						TNode rootTNodeLeftRightLeft = rootTNodeLeftRight.getLeft();
						s.getRight().setLeft(rootTNodeLeftRight.getRight());
						rootTNodeLeftRight.setRight(rootTNodeLeftRightLeft);
						rootTNodeLeftRight.setLeft(s.getLeft());
						s.setLeft(rootTNodeLeftRight);

						s.getLeft().setValue(value);

						if (rootTNodeLeftRight.getBalance() == -1)
							s.getRight().setBalance(1);
						else
							s.getRight().setBalance(0);

						if (rootTNodeLeftRight.getBalance() == 1)
							s.getLeft().setBalance(-1);
						else
							s.getLeft().setBalance(0);
					}
					// The rotated subtree is back to its old height, so growth stops here.
					rootTNode.setBalance(0);
					w = false;
					break;
				}
			}
		}
		return w;
	}
}
