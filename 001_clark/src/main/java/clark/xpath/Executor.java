/*
 * Evaluates a call to a built-in or extension XPath function whose arguments have already been
 * evaluated. execute switches on the function code and coerces the arguments it needs in place
 * through toString, toNumber and toBoolean. It then calls the matching routine in StringFunctions,
 * NumberFunctions, BoolFunctions, NodeSetFunctions, MathLib, SetsLib or StringLib, and wraps the
 * value in a new AtomicObject tagged 1 node set, 2 boolean, 3 number or 4 string. Coercion
 * overwrites the caller's argument objects, so an argument keeps its converted type after the
 * call. Argument counts and node-set argument shapes are not rechecked in execute; testArgumets
 * checks them from the parsed argument list.
 */
package clark.xpath;

import clark.w3c.dom.Node;
import clark.xpath.lib.MathLib;
import clark.xpath.lib.SetsLib;
import clark.xpath.lib.StringLib;

import java.util.LinkedList;

public class Executor {

	/**
	 * Runs the function with the given code on the evaluated arguments.
	 * Result types: 1 node set, 2 boolean, 3 number, 4 string.
	 */
	public static AtomicObject execute(short type, AtomicObject[] osv, Node contextNode) throws ParseException {
		// retVal and retType start as sentinels that the check after the switch tests. A branch
		// that assigns nothing, such as SUBSTRING with neither two nor three arguments, or a
		// library call that returns null, ends in a ParseException that names the code.
		Object retVal = null;
		int retType = -1;
		switch (type) {
		case Defs.LAST:
			retVal = new Double(NodeSetFunctions.last());
			retType = 3;
			break;
		case Defs.POSITION:
			retVal = new Double(NodeSetFunctions.position());
			retType = 3;
			break;
		case Defs.COUNT:
			// The argument is cast straight to LinkedList with no coercion, so its target must
			// already be a node-set list; the same holds for SUM, the MathLib
			// min/max/highest/lowest calls and the SetsLib list calls below.
			retVal = new Double(NodeSetFunctions.count((LinkedList) osv[0].getTarget()));
			retType = 3;
			break;
		case Defs.ID:
			// The raw AtomicObject is passed, not its target, so id receives the argument whatever
			// its type.
			retVal = NodeSetFunctions.id(osv[0], contextNode);
			retType = 1;
			break;
		case Defs.LOCAL_NAME:
			// With one argument that argument is read as a node set; with none the context node is
			// used. NAMESPACE_URI and NAME below follow the same rule.
			if (osv.length == 1) {
				retVal = NodeSetFunctions.local_name((LinkedList) osv[0].getTarget());
			} else {
				retVal = NodeSetFunctions.local_name(contextNode);
			}
			retType = 4;
			break;
		case Defs.NAMESPACE_URI:
			if (osv.length == 1) {
				retVal = NodeSetFunctions.namespace_uri((LinkedList) osv[0].getTarget());
			} else {
				retVal = NodeSetFunctions.namespace_uri(contextNode);
			}
			retType = 4;
			break;
		case Defs.NAME:
			if (osv.length == 1) {
				retVal = NodeSetFunctions.name((LinkedList) osv[0].getTarget());
			} else {
				retVal = NodeSetFunctions.name(contextNode);
			}
			retType = 4;
			break;
		case Defs.STRING:
			if (osv.length == 1) {
				// One argument goes to the AtomicObject overload of getString; zero arguments
				// convert the context node instead.
				retVal = StringFunctions.getString(osv[0]);
			} else {
				retVal = StringFunctions.getString(contextNode);
			}
			retType = 4;
			break;
		case Defs.CONCAT:
			String[] strv = new String[osv.length];
			for (int i = 0; i < osv.length; i++) {
				// toString replaces the argument's target with a String and sets its type to 4,
				// which is what makes the cast on the next line valid; skipping it would hand a
				// list or Double to the String cast.
				toString(osv[i]);
				strv[i] = (String) osv[i].getTarget();
			}
			retVal = StringFunctions.concat(strv);
			retType = 4;
			break;
		case Defs.STARTS_WITH:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.starts_with((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 2;
			break;
		case Defs.CONTAINS:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.contains((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 2;
			break;
		case Defs.SUBSTRING_BEFORE:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.substring_before((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 4;
			break;
		case Defs.SUBSTRING_AFTER:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.substring_after((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 4;
			break;
		case Defs.SUBSTRING:
			// The two forms are told apart only by count. For example, substring("abcde", 2) takes
			// this branch, while substring("abcde", 2, 3) takes the next and also converts the
			// length argument to a number.
			if (osv.length == 2) {
				toString(osv[0]);
				toNumber(osv[1]);
				retVal = StringFunctions.substring((String) osv[0].getTarget(), (Double) osv[1].getTarget());
			}
			if (osv.length == 3) {
				toString(osv[0]);
				toNumber(osv[1]);
				toNumber(osv[2]);
				retVal = StringFunctions.substring((String) osv[0].getTarget(), (Double) osv[1].getTarget(), (Double) osv[2].getTarget());
			}
			retType = 4;
			break;
		case Defs.STRING_LENGTH:
			// With no argument the context node is measured instead of a coerced string;
			// NORMALIZE_SPACE below uses the same fallback.
			if (osv.length == 0) {
				retVal = StringFunctions.string_length(contextNode);
			} else {
				toString(osv[0]);
				retVal = StringFunctions.string_length((String) osv[0].getTarget());
			}
			retType = 3;
			break;
		case Defs.NORMALIZE_SPACE:
			if (osv.length == 0) {
				retVal = StringFunctions.normalize_space(contextNode);
			} else {
				toString(osv[0]);
				retVal = StringFunctions.normalize_space((String) osv[0].getTarget());
			}
			retType = 4;
			break;
		case Defs.TRANSLATE:
			toString(osv[0]);
			toString(osv[1]);
			toString(osv[2]);
			retVal = StringFunctions.translate((String) osv[0].getTarget(), (String) osv[1].getTarget(), (String) osv[2].getTarget());
			retType = 4;
			break;
		case Defs.BOOLEAN:
			toBoolean(osv[0]);
			// The result is the very Boolean object now stored in the coerced argument, not a copy
			// made here.
			retVal = osv[0].getTarget();
			retType = 2;
			break;
		case Defs.NOT:
			toBoolean(osv[0]);
			// The Boolean is unwrapped, negated by BoolFunctions.not and boxed again as a new
			// result.
			retVal = new Boolean(BoolFunctions.not(((Boolean) osv[0].getTarget()).booleanValue()));
			retType = 2;
			break;
		case Defs.TRUE:
			retVal = new Boolean(true);
			retType = 2;
			break;
		case Defs.FALSE:
			retVal = new Boolean(false);
			retType = 2;
			break;
		case Defs.LANG:
			toString(osv[0]);
			// lang needs both the coerced string and the context node.
			retVal = new Boolean(BoolFunctions.lang((String) osv[0].getTarget(), contextNode));
			retType = 2;
			break;
		case Defs.NUMBER:
			if (osv.length == 0) {
				// With no argument the context node is converted; otherwise the coerced argument's
				// Double is returned as is.
				retVal = NumberFunctions.getNumber(contextNode);
			} else {
				toNumber(osv[0]);
				retVal = osv[0].getTarget();
			}
			retType = 3;
			break;
		case Defs.SUM:
			retVal = NumberFunctions.sum((LinkedList) osv[0].getTarget());
			retType = 3;
			break;
		case Defs.FLOOR:
			toNumber(osv[0]);
			retVal = NumberFunctions.floor(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.CEILING:
			toNumber(osv[0]);
			retVal = NumberFunctions.ceiling(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.ROUND:
			toNumber(osv[0]);
			retVal = NumberFunctions.round(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_MIN:
			retVal = MathLib.math_min((LinkedList) osv[0].getTarget());
			retType = 3;
			break;
		case Defs.MATH_MAX:
			retVal = MathLib.math_max((LinkedList) osv[0].getTarget());
			retType = 3;
			break;
		case Defs.MATH_HIGHEST:
			retVal = MathLib.math_highest((LinkedList) osv[0].getTarget());
			// Unlike math_min and math_max, which yield numbers, highest and lowest are tagged 1,
			// so their results are node sets.
			retType = 1;
			break;
		case Defs.MATH_LOWEST:
			retVal = MathLib.math_lowest((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case Defs.MATH_ABS:
			toNumber(osv[0]);
			retVal = MathLib.math_abs(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_SQRT:
			toNumber(osv[0]);
			retVal = MathLib.math_sqrt(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_POWER:
			toNumber(osv[0]);
			toNumber(osv[1]);
			retVal = MathLib.math_pow(((Double) osv[0].getTarget()).doubleValue(), ((Double) osv[1].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_LOG:
			toNumber(osv[0]);
			retVal = MathLib.math_log(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_RANDOM:
			// math_random reads no argument; isArgNoCorrect requires an empty list for it.
			retVal = MathLib.math_random();
			retType = 3;
			break;
		case Defs.MATH_SIN:
			toNumber(osv[0]);
			retVal = MathLib.math_sin(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_COS:
			toNumber(osv[0]);
			retVal = MathLib.math_cos(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_TAN:
			toNumber(osv[0]);
			retVal = MathLib.math_tan(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_ASIN:
			toNumber(osv[0]);
			retVal = MathLib.math_asin(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_ACOS:
			toNumber(osv[0]);
			retVal = MathLib.math_acos(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_ATAN:
			toNumber(osv[0]);
			retVal = MathLib.math_atan(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_ATAN2:
			toNumber(osv[0]);
			toNumber(osv[1]);
			// Both arguments are coerced before the call, and their order is kept: osv[0] is the
			// first operand and osv[1] the second.
			retVal = MathLib.math_atan2(((Double) osv[0].getTarget()).doubleValue(), ((Double) osv[1].getTarget()).doubleValue());
			retType = 3;
			break;
		case Defs.MATH_EXP:
			toNumber(osv[0]);
			retVal = MathLib.math_exp(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		// The set operations receive both node-set lists uncoerced, with the first argument first.
		case Defs.SET_DIFFERENCE:			
			retVal = SetsLib.set_difference((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case Defs.SET_INTERSECTION:
			retVal = SetsLib.set_intersection((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case Defs.SET_DISTINCT:
			retVal = SetsLib.set_distinct((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case Defs.SET_HAS_SAME_NODE:
			retVal = SetsLib.set_has_same_node((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 2;
			break;
		case Defs.SET_LEADING:
			retVal = SetsLib.set_leading((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case Defs.SET_TRAILING:
			retVal = SetsLib.set_trailing((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case Defs.SET_GENERATE_ID:
			retVal = SetsLib.set_generate_id((LinkedList) osv[0].getTarget());
			retType = 4;
			break;
		case Defs.SET_EQ:
			// eq receives both AtomicObjects whole, so it sees their types as well as their
			// targets; its primitive boolean is boxed here.
			retVal = new Boolean(SetsLib.eq(osv[0], osv[1]));
			retType = 2;
			break;
		case Defs.SET_ORDER:
			retVal = SetsLib.set_order((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case Defs.SET_REVERSE:
			retVal = SetsLib.set_reverse((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case Defs.STR_ALIGN:			
			// The first two arguments are coerced before the count is tested, and the third only
			// when present, so a two-argument call never reads osv[2].
			toString(osv[0]);
			toString(osv[1]);
			if (osv.length == 2) {
				retVal = StringLib.str_align((String) osv[0].getTarget(), (String) osv[1].getTarget());
			} else {
				toString(osv[2]);
				retVal = StringLib.str_align((String) osv[0].getTarget(), (String) osv[1].getTarget(), (String) osv[2].getTarget());
			}
			retType = 4;
			break;
		case Defs.STR_CONCAT:
			retVal = StringLib.str_concat((LinkedList) osv[0].getTarget());
			retType = 4;
			break;
		case Defs.STR_PADDING:
			// The first argument is always a number; the optional second is coerced to a string
			// only in the two-argument branch.
			toNumber(osv[0]);
			if (osv.length == 1) {
				retVal = StringLib.str_padding(((Double) osv[0].getTarget()).doubleValue());
			} else {
				toString(osv[1]);
				retVal = StringLib.str_padding(((Double) osv[0].getTarget()).doubleValue(), (String) osv[1].getTarget());
			}
			retType = 4;
			break;
		case Defs.STR_INDEX_OF:			
			toString(osv[0]);
			toString(osv[1]);

			if (osv.length == 2) {
				retVal = StringLib.str_index_of((String) osv[0].getTarget(), (String) osv[1].getTarget());
			} else {
				// The optional third argument is coerced to a number and passed as a primitive
				// double; STR_LAST_INDEX_OF below does the same.
				toNumber(osv[2]);
				retVal = StringLib.str_index_of((String) osv[0].getTarget(), (String) osv[1].getTarget(),((Double) osv[2].getTarget()).doubleValue());
			}
			retType = 3;
			break;
		case Defs.STR_LAST_INDEX_OF:			
			toString(osv[0]);
			toString(osv[1]);

			if (osv.length == 2) {
				retVal = StringLib.str_last_index_of((String) osv[0].getTarget(), (String) osv[1].getTarget());
			} else {
				toNumber(osv[2]);
				retVal = StringLib.str_last_index_of((String) osv[0].getTarget(), (String) osv[1].getTarget(), ((Double)osv[2].getTarget()).doubleValue());
			}
			retType = 3;
			break;
		case Defs.STR_REGION_MATCHES:
			// All six arguments are coerced first, in the order string, number, string, number,
			// number, boolean, matching the parameters of str_region_matches.
			toString(osv[0]);
			toNumber(osv[1]);
			toString(osv[2]);
			toNumber(osv[3]);
			toNumber(osv[4]);
			toBoolean(osv[5]);
			retVal = StringLib.str_region_matches((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue(), (String) osv[2].getTarget(), ((Double)osv[3].getTarget()).doubleValue(), ((Double) osv[4].getTarget()).doubleValue(), ((Boolean)osv[5].getTarget()).booleanValue());
			retType = 2;
			break;
		case Defs.STR_TO_LOWER_CASE:			
			toString(osv[0]);
			retVal = StringLib.str_to_lower_case((String) osv[0].getTarget());
			retType = 4;
			break;
		case Defs.STR_TO_UPPER_CASE:
			toString(osv[0]);
			retVal = StringLib.str_to_upper_case((String) osv[0].getTarget());
			retType = 4;
			break;
		case Defs.ENDS_WITH:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringLib.ends_with((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 2;
			break;
		case Defs.STR_COUNT_TOKENS:
			toString(osv[0]);
			if (osv.length == 1) {
				retVal = StringLib.str_count_tokens((String) osv[0].getTarget());
			} else {
				toString(osv[1]);
				retVal = StringLib.str_count_tokens((String) osv[0].getTarget(), (String) osv[1].getTarget());
			}
			retType = 3;
			break;
		case Defs.STR_TOKEN_AT:
			toString(osv[0]);
			// The role of osv[1] depends on the count. With two arguments it is the numeric index;
			// with three it is coerced to a string and the index moves to osv[2].
			if (osv.length == 2) {
				toNumber(osv[1]);
				retVal = StringLib.str_token_at((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue());
			} else {
				toString(osv[1]);
				toNumber(osv[2]);
				retVal = StringLib.str_token_at((String) osv[0].getTarget(), (String) osv[1].getTarget(), ((Double) osv[2].getTarget()).doubleValue());
			}
			retType = 4;
			break;
		case Defs.CLARK_COUNT_TOKENS:
			toString(osv[0]);
			toString(osv[1]);
			if (osv.length == 2) {
				retVal = StringLib.clark_count_tokens((String) osv[0].getTarget(), (String) osv[1].getTarget());
			} else {
				toString(osv[2]);
				retVal = StringLib.clark_count_tokens((String) osv[0].getTarget(), (String) osv[1].getTarget(), (String) osv[2].getTarget());
			}
			retType = 3;
			break;
		case Defs.CLARK_TOKEN_AT:
			// Arguments 0 to 2 are always string, number, string; a fourth, when given, is coerced
			// to a string.
			toString(osv[0]);
			toNumber(osv[1]);
			toString(osv[2]);
			if (osv.length == 3) {
				retVal = StringLib.clark_token_at((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue(), (String) osv[2].getTarget());
			} else {
				toString(osv[3]);
				retVal = StringLib.clark_token_at((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue(), (String) osv[2].getTarget(), (String) osv[3].getTarget());
			}
			retType = 4;
			break;
		case Defs.SET_EVAL:
			toString(osv[0]);
			// The eval functions take the coerced expression text together with the context node.
			// Only the declared result type differs: 1 here, then 4, 3 and 2 for the string, math
			// and boolean forms.
			retVal = SetsLib.set_eval((String) osv[0].getTarget(), contextNode);
			retType = 1;
			break;
		case Defs.STR_EVAL:
			toString(osv[0]);
			retVal = StringLib.str_eval((String) osv[0].getTarget(), contextNode);
			retType = 4;
			break;
		case Defs.MATH_EVAL:
			toString(osv[0]);
			retVal = MathLib.math_eval((String) osv[0].getTarget(), contextNode);
			retType = 3;
			break;
		case Defs.BOOL_EVAL:
			toString(osv[0]);
			retVal = SetsLib.bool_eval((String) osv[0].getTarget(), contextNode);
			retType = 2;
			break;
		case Defs.BOOL_INVALID_CONTEXT:
			// This function takes no arguments and depends on the context node alone.
			retVal = SetsLib.isContextInvalid(contextNode);
			retType = 2;
			break;
		default:
			// Any code not listed above is rejected before the sentinel check is reached.
			throw new ParseException("Undefined function call()!");
		}
		if (retType == -1 || retVal == null)
			throw new ParseException("Error in module Executor.Code " + type);
		// The result type is narrowed back to short to match the AtomicObject constructor used
		// here.
		return new AtomicObject((short) retType, retVal);
	}

	/**
	 * Converts the argument in place to a string, type 4. An argument that is already a string is
	 * left untouched; any other is replaced by StringFunctions.getString of the whole object.
	 */
	public static void toString(AtomicObject element) throws ParseException {
		if (element.getType() == 4) {
			return;
		}
		element.setTarget(StringFunctions.getString(element));
		element.setType((short) 4);
	}

	/**
	 * Converts the argument in place to a Double, type 3. For example, a string argument "12"
	 * becomes the number 12 and stays a number for any later reader of the same object.
	 */
	public static void toNumber(AtomicObject element) throws ParseException {
		if (element.getType() == 3) {
			return;
		}
		element.setTarget(NumberFunctions.getNumber(element));
		element.setType((short) 3);
	}

	/**
	 * Converts the argument in place to a Boolean, type 2, boxing the primitive from
	 * BoolFunctions.getBoolean. An argument that is already boolean is left unchanged.
	 */
	public static void toBoolean(AtomicObject element) throws ParseException {
		if (element.getType() == 2) {
			return;
		}
		element.setTarget(new Boolean(BoolFunctions.getBoolean(element)));
		element.setType((short) 2);
	}

	/** Checks the number of arguments allowed for the function code. */
	private static boolean isArgNoCorrect(short type, int size) {
		// Each code maps to its permitted argument counts, and any code not listed returns false,
		// so testArgumets rejects unknown functions with a count error.
		switch (type) {
		case Defs.LAST:
		case Defs.POSITION:
		case Defs.TRUE:
		case Defs.FALSE:
		case Defs.BOOL_INVALID_CONTEXT:
			return size == 0;
		case Defs.COUNT:
		case Defs.ID:
		case Defs.BOOLEAN:
		case Defs.NOT:
		case Defs.LANG:
		case Defs.SUM:
		case Defs.FLOOR:
		case Defs.CEILING:
		case Defs.ROUND:
			return size == 1;
		case Defs.CONCAT:
			// CONCAT has no upper bound: execute loops over however many arguments arrive.
			return size >= 2;
		case Defs.LOCAL_NAME:
		case Defs.NAMESPACE_URI:
		case Defs.NAME:
		case Defs.STRING:
		case Defs.STRING_LENGTH:
		case Defs.NORMALIZE_SPACE:
		case Defs.NUMBER:
			// These functions accept zero or one argument; execute falls back to the context node
			// when the list is empty.
			return size <= 1;
		case Defs.STARTS_WITH:
		case Defs.CONTAINS:
		case Defs.SUBSTRING_BEFORE:
		case Defs.SUBSTRING_AFTER:
			return size == 2;
		case Defs.SUBSTRING:
			return size == 2 || size == 3;
		case Defs.TRANSLATE:
			return size == 3;
		case Defs.MATH_MIN:
		case Defs.MATH_MAX:
		case Defs.MATH_HIGHEST:
		case Defs.MATH_LOWEST:
		case Defs.MATH_ABS:
		case Defs.MATH_SQRT:
		case Defs.MATH_LOG:
		case Defs.MATH_SIN:
		case Defs.MATH_COS:
		case Defs.MATH_TAN:
		case Defs.MATH_ASIN:
		case Defs.MATH_ACOS:
		case Defs.MATH_ATAN:
		case Defs.MATH_EXP:
		case Defs.SET_EVAL:
		case Defs.STR_EVAL:
		case Defs.MATH_EVAL:
		case Defs.BOOL_EVAL:			
			return size == 1;
		case Defs.MATH_POWER:
		case Defs.MATH_ATAN2:
			return size == 2;
		case Defs.MATH_RANDOM:
			return size == 0;
		case Defs.SET_DIFFERENCE:
		case Defs.SET_INTERSECTION:
		case Defs.SET_HAS_SAME_NODE:
		case Defs.SET_LEADING:
		case Defs.SET_TRAILING:
		case Defs.SET_EQ:			
			return size == 2;
		case Defs.SET_DISTINCT:
		case Defs.SET_GENERATE_ID:
		case Defs.SET_ORDER:
		case Defs.SET_REVERSE:
			return size == 1;
		case Defs.STR_ALIGN:
		case Defs.STR_INDEX_OF:
		case Defs.STR_LAST_INDEX_OF:
		case Defs.STR_TOKEN_AT:
		case Defs.CLARK_COUNT_TOKENS:
			return size == 2 || size == 3;
		case Defs.STR_CONCAT:
		case Defs.STR_TO_LOWER_CASE:
		case Defs.STR_TO_UPPER_CASE:
			return size == 1;
		case Defs.STR_PADDING:
		case Defs.STR_COUNT_TOKENS:
			return size == 1 || size == 2;
		case Defs.STR_REGION_MATCHES:
			return size == 6;
		case Defs.ENDS_WITH:
			return size == 2;
		case Defs.CLARK_TOKEN_AT:
			return size == 3 || size == 4;
		default:
			return false;
		}
	}

	/**
	 * Here type is the function code, not a result type. The count is checked first, so the later
	 * args.get calls read indexes the count rule already allows. Each argument must be a
	 * GeneralNode, because it is cast without a check.
	 */
	public static void testArgumets(short type, String name, LinkedList args) throws ParseException {
		if (!isArgNoCorrect(type, args.size())) {
			throw new ParseException("Incorrect arguments number for function '" + name + "' : " + args.size() + ".");
		}
		// predicate for node set result..
		if (type == 3 || type == 42 || type == 50 || type == 51 || type == 52 || type == 53 || type == 82 || type == 88 || type == 89 || type == 86 || type == 101) {
			// For the listed codes the first argument must report a node-list result through
			// checkNodeListResult, or a ParseException names the function.
			if (!((GeneralNode) args.get(0)).checkNodeListResult()) {
				throw new ParseException("Invalid argument for function '" + name + "'.Expected Node set.");
			}
		}
		// predicate for string or node set as param..
		if (args.size() == 1 && (type == 6 || type == 5 || type == 7)) {
			if (!((GeneralNode) args.get(0)).checkNodeListResult()) {
				throw new ParseException("Invalid argument for function '" + name + "'.Expected Node set.");
			}
		}
		// predicate for two args in node_set_function
		if (args.size() == 2 && (type == 80 || type == 81 || type == 83 || type == 84 || type == 85)) {
			if (!((GeneralNode) args.get(0)).checkNodeListResult()) {
				throw new ParseException("Invalid first argument for function '" + name + "'.Expected Node set.");
			}
			if (!((GeneralNode) args.get(1)).checkNodeListResult()) {
				throw new ParseException("Invalid second argument for function '" + name + "'.Expected Node set.");
			}
		}
	}

}
