/*
 * Defines one input word that can advance a MatrixEx automaton, returning the new state or -1, and
 * can be filtered out.
 */
package clark.fa.execute;

import clark.fa.MatrixEx;

import java.util.Hashtable;
import java.util.LinkedList;

public interface AbstractWord {
	public int move(boolean backward, MatrixEx matrix, Hashtable variables, int[] currentIndex,
			LinkedList result, String variable, int is);

	public boolean isFiltered();

	public Object getWord();

	public void setFilterMode(boolean isFiltered);

	public String getDescription();
}
