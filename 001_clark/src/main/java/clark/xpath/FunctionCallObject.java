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
			case Defs.LAST:
			case Defs.POSITION:
			case Defs.COUNT:
			case Defs.STRING_LENGTH:
			case Defs.NUMBER:
			case Defs.SUM:
			case Defs.FLOOR:
			case Defs.CEILING:
			case Defs.ROUND:
			case Defs.MATH_MIN:
			case Defs.MATH_MAX:
			case Defs.MATH_ABS:
			case Defs.MATH_SQRT:
			case Defs.MATH_POWER:
			case Defs.MATH_LOG:
			case Defs.MATH_RANDOM:
			case Defs.MATH_SIN:
			case Defs.MATH_COS:
			case Defs.MATH_TAN:
			case Defs.MATH_ASIN:
			case Defs.MATH_ACOS:
			case Defs.MATH_ATAN:
			case Defs.MATH_ATAN2:
			case Defs.MATH_EXP:
			case Defs.STR_INDEX_OF:
			case Defs.STR_LAST_INDEX_OF:
			case Defs.STR_COUNT_TOKENS:
			case Defs.CLARK_COUNT_TOKENS:
			case Defs.MATH_EVAL:
				return 3;
			case Defs.LOCAL_NAME:
			case Defs.NAMESPACE_URI:
			case Defs.NAME:
			case Defs.STRING:
			case Defs.CONCAT:
			case Defs.SUBSTRING_BEFORE:
			case Defs.SUBSTRING_AFTER:
			case Defs.SUBSTRING:
			case Defs.NORMALIZE_SPACE:
			case Defs.TRANSLATE:
			case Defs.SET_GENERATE_ID:
			case Defs.STR_ALIGN:
			case Defs.STR_CONCAT:
			case Defs.STR_PADDING:
			case Defs.STR_TO_LOWER_CASE:
			case Defs.STR_TO_UPPER_CASE:
			case Defs.STR_TOKEN_AT:
			case Defs.CLARK_TOKEN_AT:
			case Defs.STR_EVAL:
				return 4;
			case Defs.STARTS_WITH:
			case Defs.CONTAINS:
			case Defs.BOOLEAN:
			case Defs.NOT:
			case Defs.TRUE:
			case Defs.FALSE:
			case Defs.LANG:
			case Defs.SET_HAS_SAME_NODE:
			case Defs.SET_EQ:
			case Defs.STR_REGION_MATCHES:
			case Defs.ENDS_WITH:
			case Defs.BOOL_EVAL:
			case Defs.BOOL_INVALID_CONTEXT:
				return 2;

			case Defs.ID:
			case Defs.MATH_HIGHEST:
			case Defs.MATH_LOWEST:
			case Defs.SET_DIFFERENCE:
			case Defs.SET_INTERSECTION:
			case Defs.SET_DISTINCT:
			case Defs.SET_LEADING:
			case Defs.SET_TRAILING:
			case Defs.SET_ORDER:
			case Defs.SET_REVERSE:
			case Defs.SET_EVAL:
				// Only these codes are treated as returning a node set (type 1).
				return 1;
		}
		return -1;
	}
}
