package clark.xpath;

import clark.w3c.dom.Node;
import clark.xpath.lib.MathLib;
import clark.xpath.lib.SetsLib;
import clark.xpath.lib.StringLib;

import java.util.LinkedList;

/**
 * Dispatches built-in and extension function codes to their implementations and converts arguments
 * to the types each function expects. Type codes used throughout: 1 node set, 2 boolean, 3 number,
 * 4 string.
 */
public class Executor {

	/**
	 * Runs the function with the given code on the evaluated arguments.
	 * Result types: 1 node set, 2 boolean, 3 number, 4 string.
	 */
	public static AtomicObject execute(short type, AtomicObject[] osv, Node contextNode) throws ParseException {
		// retVal stays null and retType stays -1 unless a case fills them; the check after the
		// switch turns either into a ParseException.
		Object retVal = null;
		int retType = -1;
		switch (type) {
		case 1:
			retVal = new Double(NodeSetFunctions.last());
			retType = 3;
			break;
		case 2:
			retVal = new Double(NodeSetFunctions.position());
			retType = 3;
			break;
		case 3:
			// count, sum and the min, max, highest and lowest functions cast the target to
			// LinkedList without conversion; testArgumets is what guarantees these arguments yield
			// node sets.
			retVal = new Double(NodeSetFunctions.count((LinkedList) osv[0].getTarget()));
			retType = 3;
			break;
		case 4:
			retVal = NodeSetFunctions.id(osv[0], contextNode);
			retType = 1;
			break;
		case 5:
			// With one argument the name is taken from the given node set; with none, from the
			// context node.
			if (osv.length == 1) {
				retVal = NodeSetFunctions.local_name((LinkedList) osv[0].getTarget());
			} else {
				retVal = NodeSetFunctions.local_name(contextNode);
			}
			retType = 4;
			break;
		case 6:
			if (osv.length == 1) {
				retVal = NodeSetFunctions.namespace_uri((LinkedList) osv[0].getTarget());
			} else {
				retVal = NodeSetFunctions.namespace_uri(contextNode);
			}
			retType = 4;
			break;
		case 7:
			if (osv.length == 1) {
				retVal = NodeSetFunctions.name((LinkedList) osv[0].getTarget());
			} else {
				retVal = NodeSetFunctions.name(contextNode);
			}
			retType = 4;
			break;
		case 11:
			if (osv.length == 1) {
				retVal = StringFunctions.getString(osv[0]);
			} else {
				retVal = StringFunctions.getString(contextNode);
			}
			retType = 4;
			break;
		case 12:
			String[] strv = new String[osv.length];
			for (int i = 0; i < osv.length; i++) {
				// toString rewrites osv[i] in place, so the cast on the next line relies on the
				// target now being a String.
				toString(osv[i]);
				strv[i] = (String) osv[i].getTarget();
			}
			retVal = StringFunctions.concat(strv);
			retType = 4;
			break;
		case 13:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.starts_with((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 2;
			break;
		case 14:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.contains((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 2;
			break;
		case 15:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.substring_before((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 4;
			break;
		case 16:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringFunctions.substring_after((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 4;
			break;
		case 17:
			// Only two or three arguments reach here; any other count would leave retVal null and
			// raise the error after the switch.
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
		case 18:
			// With no argument the length comes from the context node; an argument is converted to
			// a string first.
			if (osv.length == 0) {
				retVal = StringFunctions.string_length(contextNode);
			} else {
				toString(osv[0]);
				retVal = StringFunctions.string_length((String) osv[0].getTarget());
			}
			retType = 3;
			break;
		case 19:
			if (osv.length == 0) {
				retVal = StringFunctions.normalize_space(contextNode);
			} else {
				toString(osv[0]);
				retVal = StringFunctions.normalize_space((String) osv[0].getTarget());
			}
			retType = 4;
			break;
		case 20:
			toString(osv[0]);
			toString(osv[1]);
			toString(osv[2]);
			retVal = StringFunctions.translate((String) osv[0].getTarget(), (String) osv[1].getTarget(), (String) osv[2].getTarget());
			retType = 4;
			break;
		case 31:
			// boolean() converts the argument in place and returns that same target object.
			toBoolean(osv[0]);
			retVal = osv[0].getTarget();
			retType = 2;
			break;
		case 32:
			toBoolean(osv[0]);
			retVal = new Boolean(BoolFunctions.not(((Boolean) osv[0].getTarget()).booleanValue()));
			retType = 2;
			break;
		case 33:
			retVal = new Boolean(true);
			retType = 2;
			break;
		case 34:
			retVal = new Boolean(false);
			retType = 2;
			break;
		case 35:
			toString(osv[0]);
			retVal = new Boolean(BoolFunctions.lang((String) osv[0].getTarget(), contextNode));
			retType = 2;
			break;
		case 41:
			// number() with no argument reads the context node; with one it converts it in place
			// and returns its target.
			if (osv.length == 0) {
				retVal = NumberFunctions.getNumber(contextNode);
			} else {
				toNumber(osv[0]);
				retVal = osv[0].getTarget();
			}
			retType = 3;
			break;
		case 42:
			// sum casts its argument straight to a node list, with no conversion step.
			retVal = NumberFunctions.sum((LinkedList) osv[0].getTarget());
			retType = 3;
			break;
		case 43:
			toNumber(osv[0]);
			retVal = NumberFunctions.floor(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 44:
			toNumber(osv[0]);
			retVal = NumberFunctions.ceiling(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 45:
			toNumber(osv[0]);
			retVal = NumberFunctions.round(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 50:
			retVal = MathLib.math_min((LinkedList) osv[0].getTarget());
			retType = 3;
			break;
		case 51:
			retVal = MathLib.math_max((LinkedList) osv[0].getTarget());
			retType = 3;
			break;
		case 52:
			// highest and lowest return node sets, while min and max return numbers.
			retVal = MathLib.math_highest((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case 53:
			retVal = MathLib.math_lowest((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case 54:
			toNumber(osv[0]);
			retVal = MathLib.math_abs(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 55:
			toNumber(osv[0]);
			retVal = MathLib.math_sqrt(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 56:
			toNumber(osv[0]);
			toNumber(osv[1]);
			retVal = MathLib.math_pow(((Double) osv[0].getTarget()).doubleValue(), ((Double) osv[1].getTarget()).doubleValue());
			retType = 3;
			break;
		case 57:
			toNumber(osv[0]);
			retVal = MathLib.math_log(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 58:
			retVal = MathLib.math_random();
			retType = 3;
			break;
		case 59:
			toNumber(osv[0]);
			retVal = MathLib.math_sin(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 60:
			toNumber(osv[0]);
			retVal = MathLib.math_cos(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 61:
			toNumber(osv[0]);
			retVal = MathLib.math_tan(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 62:
			toNumber(osv[0]);
			retVal = MathLib.math_asin(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 63:
			toNumber(osv[0]);
			retVal = MathLib.math_acos(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 64:
			toNumber(osv[0]);
			retVal = MathLib.math_atan(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		case 65:
			toNumber(osv[0]);
			toNumber(osv[1]);
			retVal = MathLib.math_atan2(((Double) osv[0].getTarget()).doubleValue(), ((Double) osv[1].getTarget()).doubleValue());
			retType = 3;
			break;
		case 66:
			toNumber(osv[0]);
			retVal = MathLib.math_exp(((Double) osv[0].getTarget()).doubleValue());
			retType = 3;
			break;
		// The set functions take raw node lists; both arguments must already be node sets, as
		// testArgumets checks for codes 80, 81 and 83 to 85.
		case 80:			
			retVal = SetsLib.set_difference((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case 81:
			retVal = SetsLib.set_intersection((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case 82:
			retVal = SetsLib.set_distinct((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case 83:
			retVal = SetsLib.set_has_same_node((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 2;
			break;
		case 84:
			retVal = SetsLib.set_leading((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case 85:
			retVal = SetsLib.set_trailing((LinkedList) osv[0].getTarget(), (LinkedList) osv[1].getTarget());
			retType = 1;
			break;
		case 86:
			retVal = SetsLib.set_generate_id((LinkedList) osv[0].getTarget());
			retType = 4;
			break;
		case 87:
			// eq receives the unconverted objects, so it sees each argument with its own type.
			retVal = new Boolean(SetsLib.eq(osv[0], osv[1]));
			retType = 2;
			break;
		case 88:
			retVal = SetsLib.set_order((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		case 89:
			retVal = SetsLib.set_reverse((LinkedList) osv[0].getTarget());
			retType = 1;
			break;
		// Both required arguments are converted before the count is checked; the third is
		// converted only when present.
		case 100:			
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
		case 101:
			retVal = StringLib.str_concat((LinkedList) osv[0].getTarget());
			retType = 4;
			break;
		case 102:
			toNumber(osv[0]);
			if (osv.length == 1) {
				retVal = StringLib.str_padding(((Double) osv[0].getTarget()).doubleValue());
			} else {
				toString(osv[1]);
				retVal = StringLib.str_padding(((Double) osv[0].getTarget()).doubleValue(), (String) osv[1].getTarget());
			}
			retType = 4;
			break;
		case 103:			
			toString(osv[0]);
			toString(osv[1]);

			if (osv.length == 2) {
				retVal = StringLib.str_index_of((String) osv[0].getTarget(), (String) osv[1].getTarget());
			} else {
				toNumber(osv[2]);
				retVal = StringLib.str_index_of((String) osv[0].getTarget(), (String) osv[1].getTarget(),((Double) osv[2].getTarget()).doubleValue());
			}
			retType = 3;
			break;
		case 104:			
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
		// Six arguments in a fixed order: string, number, string, number, number, boolean. Each
		// conversion must match the cast used in the call.
		case 105:
			toString(osv[0]);
			toNumber(osv[1]);
			toString(osv[2]);
			toNumber(osv[3]);
			toNumber(osv[4]);
			toBoolean(osv[5]);
			retVal = StringLib.str_region_matches((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue(), (String) osv[2].getTarget(), ((Double)osv[3].getTarget()).doubleValue(), ((Double) osv[4].getTarget()).doubleValue(), ((Boolean)osv[5].getTarget()).booleanValue());
			retType = 2;
			break;
		case 106:			
			toString(osv[0]);
			retVal = StringLib.str_to_lower_case((String) osv[0].getTarget());
			retType = 4;
			break;
		case 107:
			toString(osv[0]);
			retVal = StringLib.str_to_upper_case((String) osv[0].getTarget());
			retType = 4;
			break;
		case 108:
			toString(osv[0]);
			toString(osv[1]);
			retVal = StringLib.ends_with((String) osv[0].getTarget(), (String) osv[1].getTarget());
			retType = 2;
			break;
		case 109:
			toString(osv[0]);
			if (osv.length == 1) {
				retVal = StringLib.str_count_tokens((String) osv[0].getTarget());
			} else {
				toString(osv[1]);
				retVal = StringLib.str_count_tokens((String) osv[0].getTarget(), (String) osv[1].getTarget());
			}
			retType = 3;
			break;
		case 110:
			toString(osv[0]);
			// With two arguments the second is the token index; with three the second is a
			// delimiter string and the third is the index.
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
		case 120:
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
		case 121:
			toString(osv[0]);
			toNumber(osv[1]);
			toString(osv[2]);
			// The first three arguments are always string, number, string; a fourth string is
			// optional.
			if (osv.length == 3) {
				retVal = StringLib.clark_token_at((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue(), (String) osv[2].getTarget());
			} else {
				toString(osv[3]);
				retVal = StringLib.clark_token_at((String) osv[0].getTarget(), ((Double) osv[1].getTarget()).doubleValue(), (String) osv[2].getTarget(), (String) osv[3].getTarget());
			}
			retType = 4;
			break;
		// The eval functions convert their argument to a string and evaluate it against the
		// context node; the result type depends on the function code.
		case 130:
			toString(osv[0]);
			retVal = SetsLib.set_eval((String) osv[0].getTarget(), contextNode);
			retType = 1;
			break;
		case 131:
			toString(osv[0]);
			retVal = StringLib.str_eval((String) osv[0].getTarget(), contextNode);
			retType = 4;
			break;
		case 132:
			toString(osv[0]);
			retVal = MathLib.math_eval((String) osv[0].getTarget(), contextNode);
			retType = 3;
			break;
		case 133:
			toString(osv[0]);
			retVal = SetsLib.bool_eval((String) osv[0].getTarget(), contextNode);
			retType = 2;
			break;
		case 134:
			retVal = SetsLib.isContextInvalid(contextNode);
			retType = 2;
			break;
		default:
			throw new ParseException("Undefined function call()!");
		}
		// This also catches a function that returns null, such as a value the library could not
		// compute.
		if (retType == -1 || retVal == null)
			throw new ParseException("Error in module Executor.Code " + type);
		return new AtomicObject((short) retType, retVal);
	}

	/**
	 * Converts the argument in place and changes its type to 4. Every caller that later reads the
	 * target depends on this side effect, and the original object is changed for good.
	 */
	public static void toString(AtomicObject element) throws ParseException {
		if (element.getType() == 4) {
			return;
		}
		element.setTarget(StringFunctions.getString(element));
		element.setType((short) 4);
	}

	/**
	 * Converts in place to a Double and sets type 3; an argument that is already a number is left
	 * as it is.
	 */
	public static void toNumber(AtomicObject element) throws ParseException {
		if (element.getType() == 3) {
			return;
		}
		element.setTarget(NumberFunctions.getNumber(element));
		element.setType((short) 3);
	}

	/**
	 * Converts in place to a Boolean and sets type 2.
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
		switch (type) {
		case 1:
		case 2:
		case 33:
		case 34:
		case 134:
			return size == 0;
		case 3:
		case 4:
		case 31:
		case 32:
		case 35:
		case 42:
		case 43:
		case 44:
		case 45:
			return size == 1;
		case 12:
			return size >= 2;
		case 5:
		case 6:
		case 7:
		case 11:
		case 18:
		case 19:
		case 41:
			return size <= 1;
		case 13:
		case 14:
		case 15:
		case 16:
			return size == 2;
		case 17:
			return size == 2 || size == 3;
		case 20:
			return size == 3;
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 57:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 66:
		case 130:
		case 131:
		case 132:
		case 133:			
			return size == 1;
		case 56:
		case 65:
			return size == 2;
		case 58:
			return size == 0;
		case 80:
		case 81:
		case 83:
		case 84:
		case 85:
		case 87:			
			return size == 2;
		case 82:
		case 86:
		case 88:
		case 89:
			return size == 1;
		case 100:
		case 103:
		case 104:
		case 110:
		case 120:
			return size == 2 || size == 3;
		case 101:
		case 106:
		case 107:
			return size == 1;
		case 102:
		case 109:
			return size == 1 || size == 2;
		case 105:
			return size == 6;
		case 108:
			return size == 2;
		case 121:
			return size == 3 || size == 4;
		default:
			return false;
		}
	}

	/**
	 * Checks at parse time that the argument count is allowed and that node-set parameters come
	 * from expressions that yield node sets. Every element of args must be a GeneralNode.
	 */
	public static void testArgumets(short type, String name, LinkedList args) throws ParseException {
		if (!isArgNoCorrect(type, args.size())) {
			throw new ParseException("Incorrect arguments number for function '" + name + "' : " + args.size() + ".");
		}
		// predicate for node set result..
		if (type == 3 || type == 42 || type == 50 || type == 51 || type == 52 || type == 53 || type == 82 || type == 88 || type == 89 || type == 86 || type == 101) {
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
