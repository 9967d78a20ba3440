package clark.xpath;

import clark.w3c.dom.Node;

import java.io.Serializable;

/**
 * Representation of function call object.
 */
public class FunctionCallObject extends GeneralNode implements Serializable{
	/** Function code. */
	private short name;
	/** Arguments of function. */
	private GeneralNode[] arguments;

	/** Constructors of Function Call Object. Arguments are set to empty.
	 * <BR> <BR> Input: function name, length of arguments
	 * <BR> Output: function call object.
	 */
	public FunctionCallObject(short name, short arity){
		// The name is a numeric function code passed unchanged to Executor.execute and used to
		// pick the return type.
		this.name = name;
		// Slots start null and must all be filled through setArgument before eval, which calls
		// eval on each one.
		this.arguments = new GeneralNode[arity];
	}

	/**
	 * Setting of function arguments.
	 * <BR> Input: argument index, argument
	 */
	public void setArgument(short index, GeneralNode arg){
		// The index must be below the arity given at construction, or the array store throws.
		this.arguments[index] = arg;
	}

	/** Returns the name of function.
	 * @return function name
	 */
	public short getName(){
		return name;
	}

	/** Returns arity of function.
	 * @return arity of function
	 */
	public short getArity(){
		return (short)arguments.length;
	}

	/** Returns the arguments.
	 * @return arguments
	 */
	public GeneralNode[] getArguments(){
		return arguments;
	}

	/** Returns node type. Constant value 16 (function call).
	 * @return node type
	 */
	public short getNodeType(){
		return Defs.FUNCTION_CALL;
	}

	/**
	 * Evaluation of function result.
	 */
	public AtomicObject eval(Node context) throws ParseException{
		// All arguments are evaluated left to right before the call, so a function never sees an
		// unevaluated argument.
		AtomicObject args[] = new AtomicObject[arguments.length];

		for (int i=0; i< arguments.length; i++)
			args[i] = arguments[i].eval(context);
		return Executor.execute(name, args, context);
	}
	public boolean checkNodeListResult(){
		return getReturnType()==1;
	}
	/** Return the type of function result.
	 * @return the type of result of the function
	 */
	public short getReturnType(){
		// Maps a function code to its result type; codes not listed give -1, so
		// checkNodeListResult is false for them.
		switch (name){
			case 1:
			case 2:
			case 3:
			case 18:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 50:
			case 51:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 103:
			case 104:
			case 109:
			case 120:
			case 132:
				return 3;
			case 5:
			case 6:
			case 7:
			case 11:
			case 12:
			case 15:
			case 16:
			case 17:
			case 19:
			case 20:
			case 86:
			case 100:
			case 101:
			case 102:
			case 106:
			case 107:
			case 110:
			case 121:
			case 131:
				return 4;
			case 13:
			case 14:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 83:
			case 87:
			case 105:
			case 108:
			case 133:
			case 134:
				return 2;

			case 4:
			case 52:
			case 53:
			case 80:
			case 81:
			case 82:
			case 84:
			case 85:
			case 88:
			case 89:
			case 130:
				// Only these codes are treated as returning a node set (type 1).
				return 1;
		}
		return -1;
	}
}
