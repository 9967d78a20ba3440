/*
 * Matches a rule at a word position with three automata: root[0] for the body, root[1] for the
 * left context and root[2] for the right context. tripleMatch runs the body automaton through
 * AbstractWordExecutor and turns the state it reaches into an integer tag. It hands that tag to
 * matchLeftContext or matchRightContext, which feed it into one context automaton, derive a second
 * tag and feed that into the other. All stages push StateComposition entries, marked place 0, 1 or
 * 2, on one shared stack, so a failed context falls back to the next body alternative.
 */
package clark.tfsa;

import clark.fa.MatrixEx;
import clark.fa.StringEnhancer;
import clark.fa.execute.AbstractWord;
import clark.fa.execute.AbstractWordExecutor;
import clark.fa.execute.StateComposition;

import java.util.Hashtable;
import java.util.LinkedList;

public class TripleFSAEngine {


	/**
	 * Even modes check the left context first and odd modes the right; modes 2 and 3 also decide
	 * whether that context uses long or short matching.
	 */
	private int matchMode;
	/**
	 * Values 0 and 3 turn on bodyBool, 2 makes tripleMatch push each body result back on the
	 * stack, and 3 is passed on to the executor.
	 */
	private int matchB;

	private boolean prefBool;
	private boolean sufBool;

	private MatrixEx[] root;

	private boolean leftIsFirst;
	private boolean bodyBool;
	private boolean longContext;
	private boolean shortContext;

	/**
	 * One below the index given to tripleMatch; both context searches pass it to the executor as
	 * their position bound.
	 */
	private int beg;

	private int length;

	/**
	 * Set by each tripleMatch call and read by the context methods, so a new call overwrites them.
	 */
	private AbstractWord[] word;
	int start;

	public static final StringEnhancer se = new TagAndTokenStringEnhancer();

	public TripleFSAEngine(int mode, int matchB,
			boolean prefBool,
			boolean sufBool,
			MatrixEx[] root) {
		resetValue(mode,matchB,prefBool,sufBool, root);

	}

	/**
	 * Derives the flags from mode and matchB; for example mode 3 with sufBool false gives
	 * leftIsFirst false, longContext false and shortContext true.
	 */
	public void resetValue(int mode, int matchB,
			boolean prefBool, boolean sufBool,
			MatrixEx[] root){
		this.matchMode = mode;
		this.matchB = matchB;
		this.prefBool = prefBool;
		this.sufBool = sufBool;
		this.root = root;

		bodyBool = (this.matchB == 0) || (this.matchB == 3);
		leftIsFirst = (this.matchMode % 2 == 0);

		longContext =
			((this.matchMode == 2 && prefBool)
			|| (this.matchMode == 3 && sufBool));
		shortContext =
			((this.matchMode == 2 && (!prefBool))
					|| (this.matchMode == 3 && (!sufBool)));
	}

	/**
	 * Returns the expanded message of the first body and context combination that matches, or
	 * null, and on success stores the body result's index in next[0]. A failed context pass
	 * returns here and the next body alternative is tried until the stack is empty.
	 */
	public String tripleMatch(AbstractWord[] word, int start, int index, int len, int[] next){
		this.beg = index - 1;

		boolean firstExe = true;
		//variableTable save the variables and their values
		Hashtable variableTable = new Hashtable();

		LinkedList stack = new LinkedList();

		MatrixEx matrixExe = root[0].reproduceRoot();
		this.length = len;
		this.word = word;
		this.start = start;

		stack.add(new StateComposition(root[0].getFA(), this.start, root[0].getState(), variableTable, 0));

		while (stack.size() != 0) {
			StateComposition sc = (StateComposition) stack.getLast();
			int matchPosition = sc.index;

			// The first pass, variable states and matchB 2 ask the executor for a new result;
			// otherwise the top entry is popped and its state used as it is.
			if ((firstExe) || sc.isVariable || matchB == 2) {

				sc = AbstractWordExecutor.execute(this.word, true, bodyBool, !firstExe,  false, false, matchB == 3 , stack,index, this.length);

				if (sc == null) {
					continue;
				} else if (matchB == 2) {
					stack.add(sc);
				}
			} else {
				stack.removeLast();
			}

			firstExe = false;
			// Clearing first keeps bindings of an earlier alternative out of this one.
			variableTable.clear();

			variableTable.putAll(sc.variables);



			matrixExe.setState(sc.state);

			// The body state's return object is an Integer; its decimal text is the tag fed into
			// the context automaton.
			String tag = "" + ((Integer)matrixExe.getReturnObject()).intValue();

			String message = null;

			if (leftIsFirst) {
				message = matchLeftContext(sc, tag, stack);
			} else {
		    	message =  matchRightContext(sc, tag, stack);
		    }

			if (message != null) {
			  next[0] = sc.index;
			  return expandVariables(variableTable, message);
			}

		}

		return null;
	}

	/**
	 * Tries each left-context result for body state sc, feeding its tag into the right automaton
	 * run from sc.index. Returns the right automaton's String return object, or null once no left
	 * result is left.
	 */
	public String matchLeftContext(StateComposition sc, String tag, LinkedList stack ){
		boolean firstExe = true;

		Hashtable variableTable = new Hashtable(sc.variables);
		MatrixEx matrixExe = root[1].reproduce();
		// reproduce state is to use new State to reproduce,
		// without changing the state itself as aim to reuse it

		matrixExe.setState(matrixExe.canMove(tag, (char)0x3, (char)0x6));

		stack.add(new StateComposition(matrixExe.getFA(), start - 1, matrixExe.getState(), variableTable, 1));
		//On the stack the left context of the sentence is on the top of the right context

		while ((stack.size() != 0) &&
				((StateComposition)stack.getLast()).place == 1) {

			StateComposition current = (StateComposition) stack.getLast();

			if (firstExe || shortContext || current.isVariable) {
		    	current = AbstractWordExecutor.execute(this.word, false, prefBool,  !firstExe,  true, true, longContext, stack, beg, length );
				if (current == null) {
					break;
				} else if(shortContext){
					stack.add(current);
				}
			} else {
				stack.removeLast();
			}

			 firstExe = false;
			 variableTable.clear();

			 variableTable.putAll(current.variables);

			 matrixExe.setFA(root[1].getFA());

			 matrixExe.setState(current.state);
			 tag = "" + ((Integer)matrixExe.getReturnObject()).intValue();

			 matrixExe.setFA(root[2].getFA());
			 matrixExe.setState(matrixExe.canMove(tag, (char)0x3,	(char)0x6));
			 stack.add(new StateComposition(matrixExe.getFA(), sc.index, matrixExe.getState(), variableTable, 2));
			 current = AbstractWordExecutor.execute(this.word, true, sufBool, false,
					 true, true, false, stack, beg, length);

			 // Keeps asking for right-context results until one matches or no place-2 entry
			 // remains; then the outer loop tries the next left-context result.
			 while(current == null && (stack.size()) != 0 && ((StateComposition)stack.getLast()).place == 2){
				 current = AbstractWordExecutor.execute(this.word, true, sufBool, false,  true, true, false, stack, beg, length);
			 }

			 if(current != null){
				 matrixExe.setState(current.state);
				 tag = (String)matrixExe.getReturnObject();
				 return tag;
			 }
		}

		return null;
	}

	/**
	 * Mirror of matchLeftContext: the right context is matched first from sc.index, its tag is fed
	 * into the left automaton started at start - 1, and the left automaton's return object is the
	 * message.
	 */
	public String matchRightContext(StateComposition sc, String tag, LinkedList stack ){

		boolean firstExe = true;

		Hashtable variableTable = new Hashtable(sc.variables);

		MatrixEx matrixExe = root[2].reproduce();
		matrixExe.setState(root[2].canMove(tag, (char)0x3, (char)0x6));
		stack.add(new StateComposition(matrixExe.getFA(), sc.index, matrixExe.getState(), variableTable, 2));

    	while ((stack.size() != 0) &&
    			((StateComposition)stack.getLast()).place == 2) {
			sc = (StateComposition) stack.getLast();

			if (firstExe || sc.isVariable || shortContext) {
				sc = AbstractWordExecutor.execute(this.word, true, sufBool,  !firstExe,  true, true, longContext, stack, beg, length );
				if (sc == null) {
					break;
				} else if(shortContext){
					stack.add(sc);
				}
			} else {
				stack.removeLast();
			}

			// Determine the first match be true, other match is false

			firstExe  = false;
			variableTable.clear();
			variableTable.putAll(sc.variables);

			matrixExe.setFA(root[2].getFA());
			matrixExe.setState(sc.state);
			tag = "" + ((Integer)matrixExe.getReturnObject()).intValue();

			matrixExe.setFA(root[1].getFA());
			matrixExe.setState(matrixExe.canMove(tag, (char)0x3, (char)0x6));

			stack.add(new StateComposition(matrixExe.getFA(), start - 1, matrixExe.getState(), variableTable, 1));

			sc = AbstractWordExecutor.execute(this.word, false, prefBool, false,  true, true, false, stack, beg, length );

			while(sc == null && (stack.size()) != 0 && ((StateComposition)stack.getLast()).place == 1){
				sc = AbstractWordExecutor.execute(this.word, false, prefBool, false,  true, true, false, stack, beg, length );
			}

			if(sc != null){
				matrixExe.setState(sc.state);
				tag = (String)matrixExe.getReturnObject();
				return tag;
			}
		}

		return null;
	}


	/**
	 * Replaces each &X with the value bound to the one-character name X; unbound names stay as &X
	 * and a trailing & is copied. For example "a&Bc" with B bound to xy gives "axyc", and "ab&"
	 * stays "ab&".
	 */
	private static String expandVariables(Hashtable variables, String message) {
		StringBuffer sb = new StringBuffer();
		int last = 0;
		int next = message.indexOf('&', last);
		if (next != -1) {
			sb.append(message.substring(0, next));
		}
		while (next != -1) {
			if (next == message.length()-1) {
				sb.append(message.substring(next, message.length()));
				// Marks the tail as already copied so the final append is skipped.
				last = -1;
				break;
			}
			String var = ""+message.charAt(next+1);
			String var_value = (String)variables.get(var);
			sb.append(var_value == null ? "&"+var : var_value);
			last = next+2;
			next = message.indexOf('&', last);
			if (next != -1) {
				sb.append(message.substring(last, next));
			}
		}
		if (last != -1) {
			sb.append(message.substring(last, message.length()));
		}
		return sb.toString();
	}
}
