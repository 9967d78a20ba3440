package clark.statistics;

/**
 * A node of the balanced (AVL) tree TreeInsert builds while counting: a value with its number of
 * occurrences. It is the counting form of clark.sort.TNode.
 */
public class DNode {

	private String value;
	private int counter;
	private int balance;
	private boolean text;
	private DNode left;
	private DNode right;

	/**
	 * @param value the counted value
	 * @param counter how many times it occurred
	 * @param balance -1 left-heavy, 0 balanced, 1 right-heavy
	 */
	public DNode(String value, int counter, int balance) {
		this.value = value;
		this.counter = counter;
		this.balance = balance;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	/**
	 * The value came from text nodes.
	 */
	public boolean isText() {
		return text;
	}

	public void setText(boolean text) {
		this.text = text;
	}

	public DNode getLeft() {
		return left;
	}

	public void setLeft(DNode left) {
		this.left = left;
	}

	public DNode getRight() {
		return right;
	}

	public void setRight(DNode right) {
		this.right = right;
	}
}
