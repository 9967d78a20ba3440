/*
 * State of a deterministic automaton with one target per arc label; addFDA and putInArray build
 * and number graphs through it.
 */
package clark.fa;

public interface DState {
	DState getNext(Object arc);

	DState[] getNexts();

	Object[] getArcs();

	void addNext(Object arc, DState next);

	void removeNext(Object arc);

	boolean isFinal();
	void setFinal(boolean isFinal);

	int getID();
	void setID(int id);

	DState reproduce();

	Object getReturnObject();
	void setReturnObject(Object retO);
}
