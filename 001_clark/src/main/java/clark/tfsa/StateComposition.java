/*
 * Pairs character states: either an index with one state, or two states with the index left at -2.
 */
package clark.tfsa;

import clark.fa.CharacterState;

class StateComposition {

	int index = -2;
  	CharacterState   state;
  	CharacterState   stateN;
	
	StateComposition( int i, CharacterState s) {
		index = i;
		state = s;
	}
	
	StateComposition( CharacterState s, CharacterState sN) {
		state  = s;
		stateN = sN;
	}
	
}
