package clark.fa.execute;

import clark.fa.CharFDA;
import clark.fa.MatrixEx;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Executive for words that implement AbstractWord in either direction.
 * 
 */

public class AbstractWordExecutor {

	/**
	 * Executes the given words in the words according to the starting position.
	 * 
	 * @return The state composition at the end of the match if matched,
	 *         otherwise returns null.
	 */
	public static StateComposition execute(AbstractWord[] words, boolean backward, boolean shortest,
			boolean startSkip, boolean endMovable, boolean allowSkip, boolean debug,
			LinkedList workingSpace, int backwordEnd, int forwardEnd) {
		StateComposition sc = (StateComposition) workingSpace.removeLast();
		Hashtable variables = sc.variables;
		int index = sc.index;

		int[] elemLevel = new int[6];
		elemLevel[0] = sc.place;
		elemLevel[1] = sc.index;
		elemLevel[2] = sc.inIndex[0];
		elemLevel[3] = sc.inIndex[1];
		elemLevel[4] = sc.inIndex[2];
		elemLevel[5] = sc.start;
		String variable = sc.varName;
		int is = sc.before;
		CharFDA c = sc.fa;
		int place = sc.place;

		 MatrixEx matrix = new MatrixEx(c);
		matrix.setState(sc.state);

		int endPlace = forwardEnd;
		int step = 1;
		if (!backward) {
			endPlace = backwordEnd;
			step = -1;
		}

		int end = -1;
		int startPlace = index;
		int[] currentIndex = new int[1];
		currentIndex[0] = index;
		int index_ = -1;

		if (!sc.isVariable) {
			skipFiltered(step, currentIndex, endPlace, words);
			if (startSkip) {
				if (currentIndex[0] == endPlace) {
					// no word left; try the end symbol
					if (endMovable) {
						index_ = matrix.canMove('\u0005');
						if (index_ != -1)
							return new StateComposition(c, index, index_, (Hashtable) variables
									.clone(), place);
					}
					return null;
				}

				index_ = words[currentIndex[0]].move(backward, matrix, variables, elemLevel,
						workingSpace, null, -1);

				if (index_ == -1)
					return null;

				matrix.setState(index_);
				currentIndex[0] += step;
				elemLevel[1] = currentIndex[0];
				elemLevel[2] = -1;
				elemLevel[3] = -1;
				elemLevel[4] = -1;
				elemLevel[5] = -1;
				is = -1;
			} else {
				if (!allowSkip && currentIndex[0] != startPlace) {
					return null;
				}
			}
		}

		int tmpEnd = -1;
		int tmpIndex = currentIndex[0];
		index_ = matrix.getState();

		while (index_ != -1 && currentIndex[0] != endPlace) {
			if (matrix.isFinal()) {
				end = currentIndex[0];
				tmpEnd = matrix.getState();
				if (debug) {
					workingSpace.add(new StateComposition(c, currentIndex[0], matrix
							.getState(), (Hashtable) variables.clone(), place));
				}
				// the callers pass true for a longest match (TripleFSAEngine: Longest = true)
				if (!shortest) {
					break;
				}
			}
			skipFiltered(step, currentIndex, endPlace, words);
			if (currentIndex[0] == endPlace) {
				break;
			}

			index_ = words[currentIndex[0]].move(backward, matrix, variables, elemLevel,
					workingSpace, variable, is);
			matrix.setState(index_);

			currentIndex[0] += step;

			tmpIndex = currentIndex[0];

			if (index_ != -1) {
				elemLevel[1] = currentIndex[0];
				elemLevel[2] = -1;
				elemLevel[3] = -1;
				elemLevel[4] = -1;
				elemLevel[5] = -1;
				is = -1;
				variable = null;
			}
		}
		if (currentIndex[0] == endPlace && matrix.getState() != -1) {
			if (matrix.isFinal()) {
				tmpEnd = matrix.getState();
				end = currentIndex[0];
				if (debug) {
					workingSpace.add(new StateComposition(c, tmpIndex, matrix.getState(),
							(Hashtable) variables.clone(), place));
				}
			} else {
				if (endMovable) {
					index_ = matrix.canMove('\u0005');
					matrix.setState(index_);
					if (index_ != -1 && matrix.isFinal()) {
						tmpEnd = matrix.getState();
						end = tmpIndex;
						if (debug) {
							workingSpace.add(new StateComposition(c, tmpIndex, matrix.getState(),
									(Hashtable) variables.clone(), place));
						}
					}
				}
			}
		}

		StateComposition res = null;

		if (debug && workingSpace.size() > 0) {
			res = (StateComposition) workingSpace.getLast();

		}

		if (tmpEnd != -1 || (res != null && !res.isVariable && res.place == elemLevel[0])) {

			if (debug) {
				if (res != null && !res.isVariable && res.place == elemLevel[0]) {
					return (StateComposition) workingSpace.removeLast();
				} else {
					return null;
				}
			} else {
				return new StateComposition(c, end, tmpEnd, (Hashtable) variables.clone(), place);
			}

		}

		else {
			return null;
		}

	}

	private static void skipFiltered(int step, int[] currentIndex, int endPlace, AbstractWord[] words) {
		while (endPlace != currentIndex[0] && words[currentIndex[0]].isFiltered()) {
			currentIndex[0] += step;
		}
	}

}
