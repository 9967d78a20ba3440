package clark.fa.execute;

import clark.fa.MatrixEx;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.w3c.dom.Node;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * The node class for element and value.
 * 
 */
public class ElementValueWord implements AbstractWord {

	private Node element;

	private AbstractWord[][] content;

	private boolean isFiltered = false;

	/**
	 * Creates a word for an element and its content.
	 * 
	 * @param element
	 *            The element node.
	 * @param words
	 *            The words of the element's content.
	 */
	public ElementValueWord(Node element, AbstractWord[][] words) {
		this.element = element;
		content = words;
	}

	public int move(boolean backward, MatrixEx matrix, Hashtable variables, int[] currentIndex,
			LinkedList result, String variable, int is) {
		int xStep = 1;
		int xStart = 0;
		int xEnd = content.length;
		int yStep = 0;
		if (!backward) {
			xStep = -1;
			xStart = xEnd - 1;
			xEnd = -1;
		}
		MatrixEx m = matrix.reproduce();
		int index_ = -1;
		if (currentIndex[2] == -1) {
			index_ = m.canMove('\u0007');
			m.setState(index_);
		}
		for (int x = xStart; m.getState() != -1 && x != xEnd; x += xStep) {
			if (currentIndex[2] != -1) {
				index_ = -1;
			} else {
				index_ = m.canMove('\u0004');
			}
			if (index_ != -1) {
				if (content[x].length != 0) {
					return -1;
				}
				m.setState(index_);
			} else {
				int yStart = 0;
				int yEnd = content[x].length;
				if (!backward) {
					yStart = yEnd - 1;
					yEnd = -1;
				}
				if (currentIndex[2] != -1) {
					while (yStep != currentIndex[2] && yStart != yEnd) {
						yStart += xStep;
						yStep++;
					}
				}
				while (m.getState() != -1 && yStart != yEnd) {
					if (!content[x][yStart].isFiltered()) {
						currentIndex[2] = yStep;
						index_ = content[x][yStart].move(backward, m, variables, currentIndex,
								result, variable, is);
						currentIndex[2] = -1;
						m.setState(index_);
					}
					yStart += xStep;
					yStep++;
				}
			}
		}
		if (m.getState() != -1) {
			index_ = m.canMove('\u0007');
		}
		return index_;
	}

	public void unFilterContent() {
		for (int x = 0; x < content.length; x++) {
			for (int y = 0; y < content[x].length; y++) {
				content[x][y].setFilterMode(false);
			}
		}
	}

	public void filterContent(ClarkFilter filter) {
		for (int x = 0; x < content.length; x++) {
			for (int y = 0; y < content[x].length; y++) {
				AbstractWord w = content[x][y];
				if (w instanceof Toke) {
					w.setFilterMode(filter.filterToken(((Toke) w).getCat()));
				} else {
					Node u = (Node) w.getWord();
					Node e = u;
					w.setFilterMode(filter.filterElement(e));
				}
			}
		}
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

	public String getDescription() {
		StringBuffer result = new StringBuffer();
		result.append("Value for tag: <" + element + "> :\n" +"["+ "\n");
		for (int i = 0; i < content.length; i++) {
			result.append(" Key " + i + ":\n [\n");
			for (int a = 0; a < content[i].length; a++) {
				result.append("  " + content[i][a].getDescription() + "\n");
			}
			result.append(" ]\n");
		}
		result.append("]");
		return result.toString();
	}

	public String toString() {
		return "Element Value Word: " + element;
	}
}
