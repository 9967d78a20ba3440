package clark.statistics;

import clark.tokenizer.TokeManager;
import clark.tokenizer.Tokenizer;

/**
 * Counts values in a balanced (AVL) tree of DNode: an equal value adds to the counter of its node,
 * a new value gets a node of its own. The root node given by the caller stays the root: rotations
 * move the values and counters between the nodes, as SortChild.insert does.
 */
public class TreeInsert {

	public TreeInsert() {
	}

	/**
	 * Inserts value, occurring count times, into the tree under root.
	 *
	 * @param key how values are ordered and which are equal (order, reverse, trim, number,
	 *        normalize)
	 * @param tok the tokenizer whose symbol order compares the values; null compares them as plain
	 *        strings
	 * @param isText the value comes from text nodes
	 * @return true if the height of the tree grew
	 */
	public boolean insert(DNode root, String value, int count, SortKeys key, Tokenizer tok,
			boolean isText) {
		// Only the sign is used, and a descending key flips which side a value goes to.
		int c = compare(value, root.getValue(), key, tok);

		if (c == 0) {
			// An equal value only adds its count, so the shape and the height stay as they were.
			root.setCounter(root.getCounter() + count);
			return false;
		}

		if (c < 0) {
			boolean grew;
			if (root.getLeft() == null) {
				root.setLeft(newNode(value, count, isText));
				grew = true;
			} else
				grew = insert(root.getLeft(), value, count, key, tok, isText);
			// A subtree that kept its height leaves the balance of every node above it unchanged.
			if (!grew)
				return false;
			// Balance is right height minus left height, from -1 to 1; here the left side grew by
			// one.
			switch (root.getBalance()) {
			case 1:
				root.setBalance(0);
				return false;
			case 0:
				root.setBalance(-1);
				return true;
			default:
				// At -1 the left side would be two higher; after rebalancing, the subtree has its
				// height from before the insert, so nothing above changes.
				balanceLeft(root);
				return false;
			}
		} else {
			boolean grew;
			if (root.getRight() == null) {
				root.setRight(newNode(value, count, isText));
				grew = true;
			} else
				grew = insert(root.getRight(), value, count, key, tok, isText);
			if (!grew)
				return false;
			switch (root.getBalance()) {
			case -1:
				root.setBalance(0);
				return false;
			case 0:
				root.setBalance(1);
				return true;
			default:
				balanceRight(root);
				return false;
			}
		}
	}

	private DNode newNode(String value, int count, boolean isText) {
		DNode node = new DNode(value, count, 0);
		node.setText(isText);
		return node;
	}

	/**
	 * The left subtree of n grew and n was already left-heavy.
	 */
	private void balanceLeft(DNode n) {
		DNode l = n.getLeft();
		// The left child just grew, so it cannot be balanced: -1 needs a single rotation, 1 a
		// double one.
		if (l.getBalance() == -1) {
			rotateRight(n);
			n.setBalance(0);
			n.getRight().setBalance(0);
		} else {
			// Read before rotating, since the rotations move contents but leave each balance on
			// its node object.
			int b = l.getRight().getBalance();
			rotateLeft(l);
			rotateRight(n);
			// Example: b is 1, so the node now holding the old left child's value ends at -1 and
			// the one holding the old root's value at 0.
			n.getLeft().setBalance(b == 1 ? -1 : 0);
			n.getRight().setBalance(b == -1 ? 1 : 0);
			n.setBalance(0);
		}
	}

	/**
	 * The right subtree of n grew and n was already right-heavy.
	 */
	private void balanceRight(DNode n) {
		DNode r = n.getRight();
		if (r.getBalance() == 1) {
			rotateLeft(n);
			n.setBalance(0);
			n.getLeft().setBalance(0);
		} else {
			int b = r.getLeft().getBalance();
			rotateRight(r);
			rotateLeft(n);
			n.getLeft().setBalance(b == 1 ? -1 : 0);
			n.getRight().setBalance(b == -1 ? 1 : 0);
			n.setBalance(0);
		}
	}

	/**
	 * Right rotation that keeps n in place: n takes its left child's content, and that child
	 * object becomes n's right child with n's old content.
	 */
	private void rotateRight(DNode n) {
		DNode l = n.getLeft();
		// Swapping content first keeps n as the top object, so a caller holding the root never has
		// to replace its reference.
		swapContent(n, l);
		// Each link is read before it is overwritten, so the order of these four steps matters.
		n.setLeft(l.getLeft());
		l.setLeft(l.getRight());
		l.setRight(n.getRight());
		n.setRight(l);
	}

	private void rotateLeft(DNode n) {
		DNode r = n.getRight();
		swapContent(n, r);
		n.setRight(r.getRight());
		r.setRight(r.getLeft());
		r.setLeft(n.getLeft());
		n.setLeft(r);
	}

	private void swapContent(DNode a, DNode b) {
		// Balance is not swapped; the rotating caller sets it afterwards.
		String value = a.getValue();
		int counter = a.getCounter();
		boolean text = a.isText();
		a.setValue(b.getValue());
		a.setCounter(b.getCounter());
		a.setText(b.isText());
		b.setValue(value);
		b.setCounter(counter);
		b.setText(text);
	}

	/**
	 * Compares two values as the key orders them; descending keys reverse the result.
	 */
	public int compare(String v1, String v2, SortKeys key, Tokenizer tok) {
		int res;
		// "1" and "1.0" parse to the same number, so they count as one value.
		if (key.getNumber()) {
			Double d1 = toNumber(v1);
			Double d2 = toNumber(v2);
			// Values that are not numbers come first and are compared as strings.
			if (d1 == null && d2 == null)
				res = v1.compareTo(v2);
			else if (d1 == null)
				res = -1;
			else if (d2 == null)
				res = 1;
			else
				res = d1.compareTo(d2);
		} else {
			res = prepare(v1, key, tok).compareTo(prepare(v2, key, tok));
			// Values the tokenizer cannot tell apart are still counted apart.
			if (res == 0 && tok != null)
				res = prepare(v1, key, null).compareTo(prepare(v2, key, null));
		}
		// Reduced to -1, 0 or 1, so the result can be negated for descending keys.
		if (res < 0)
			res = -1;
		else if (res > 0)
			res = 1;
		return key.getOrder() ? res : -res;
	}

	private static Double toNumber(String value) {
		try {
			// Double also accepts "NaN" and "Infinity", so those count as numbers.
			return new Double(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The string the comparison uses: trimmed, reversed and normalized as the key says; with a
	 * tokenizer each character is replaced by its code in the tokenizer's symbol order.
	 */
	private static String prepare(String value, SortKeys key, Tokenizer tok) {
		if (key.getTrim())
			value = value.trim();
		// Reversing comes after trimming, so trimmed spaces never reach the compared start.
		if (key.getRev())
			value = new StringBuffer(value).reverse().toString();
		// Without a tokenizer, normalizing only lower-cases.
		if (tok == null || tok.getPrimitive() == null)
			return key.getNormalize() ? value.toLowerCase() : value;

		TokeManager primitive = tok.getPrimitive();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Example: code 0 becomes char 2 and code 5 char 7, leaving char 1 for unknown
			// symbols.
			int code = key.getNormalize() ? primitive.getSymbolNormCode(ch)
					: primitive.getSymbolCode(ch);
			// Unknown symbols sort before known ones; no char is 0.
			buf.append((char) (code == -1 ? 1 : code + 2));
		}
		return buf.toString();
	}
}
