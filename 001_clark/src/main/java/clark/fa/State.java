package clark.fa;

/**
 * Represents a state of the FDA.
 * 
 */
public interface State {
	/**
	 * Gets the array of the next states for a certain input symbol.
	 * 
	 * @param symbol
	 *            Symbol to be pressed.
	 * @return The next states for the symbol, null if there are no more
	 *         states.
	 */
	State[] getNexts(Object symbol);

	/**
	 * Gets all the legal arcs from this state.
	 * 
	 * @return The array including all input symbols leaving this state.
	 */
	Object[] getArcs();

	/**
	 * Adds a next state and its input.
	 * 
	 * @param symbol
	 *            Symbol as input.
	 * @param s
	 *            State to be added.
	 */
	void addNext(Object symbol, State s);

	/**
	 * Check if this state is final.
	 * 
	 * @return If this state is final.
	 */
	boolean isFinal();

	/**
	 * Sets this state to be final.
	 * 
	 * @param isFinal
	 *            If this state is final.
	 */
	void setFinal(boolean isFinal);

	/**
	 * Gets the ID of this state.
	 * 
	 */
	long getID();

	/**
	 * Sets the ID of this state.
	 * 
	 */
	void setID(long id);

	/**
	 * Object attached to this state, kept and returned unchanged; the interface itself gives it no
	 * meaning.
	 */
	Object getReturnObject();

	void setReturnObject(Object object);

	/**
	 * Creates a new state of the same implementation; StateImpl returns an empty state with no
	 * arcs, no ID and not final.
	 */
	public State reproduce();

}
