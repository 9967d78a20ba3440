package clark.fa.execute;

import clark.fa.MatrixEx;
import clark.w3c.dom.Node;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The node class for element.
 * 
 */
public class ElementWord implements AbstractWord {

	private Node element;

	private boolean isFiltered = false;

	/**
	 * Creates a word for an element.
	 * 
	 * @param element
	 *            The element node.
	 */
	public ElementWord(Node element) {
		this.element = element;
	}

	public int move(boolean backward, MatrixEx matrix, Hashtable variables, int[] currentIndex,
			LinkedList result, String variable, int is) {
		return matrix.canMove(element.getNodeName(), '\u0001',
				'\u0006', currentIndex, result, variables, variable, is);
	}

	public boolean isFiltered() {
		return isFiltered;
	}

	public void setFilterMode(boolean isFiltered) {
		this.isFiltered = isFiltered;
	}

	public Object getWord() {
		return element;
	}

	public String toString() {
		return "Element : " + element;
	}

	public String getDescription() {
		// node type 8 is a comment node
		if (element.getNodeType() == Node.COMMENT_NODE) {
			return ("Comment node");
		}
		return ((isFiltered ? "(" : "") + "Element: " + element + (isFiltered ? ")" : ""));
	}
}
