package clark.fa.execute;

import clark.fa.MatrixEx;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * A word that is always skipped.
 * 
 * 
 */
public class SkipedWord implements AbstractWord {

	private Object word;

	/**
	 * Creates a skipped word.
	 * 
	 * @param word
	 *            The skipped node.
	 */
	public SkipedWord(Object word) {
		this.word = word;
	}

	public int move(boolean backward, MatrixEx matrix, Hashtable variables, int[] currentIndex,
			LinkedList result, String variable, int is) {

		// Never consumes input; isFiltered always returns true, so executors step over it.
		return -1;
	}

	public boolean isFiltered() {
		return true;
	}

	/**
	 * Ignored so that the word stays filtered.
	 */
	public void setFilterMode(boolean isFiltered) {

	}

	public Object getWord() {
		return word;
	}

	public String getDescription() {
		return "Skipped node: " + word;
	}
}
