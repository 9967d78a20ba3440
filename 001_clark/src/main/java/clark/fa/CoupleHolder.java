/*
 * Pairs a set of source states with the one CharacterState built for them; isDone matches sets
 * against oldStates.
 */
package clark.fa;

import java.util.Set;

public class CoupleHolder {
	public Set oldStates;
	public CharacterState newState;

	CoupleHolder(Set oldStates, CharacterState newState) {
		this.oldStates = oldStates;
		this.newState = newState;
	}
	public String toString ()	{
		return (oldStates.toString() + " ---> " + newState.toString() + "\n");
	}

}
