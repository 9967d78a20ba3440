package clark.xpath;

import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

public class Funct {

/**Expand $##...## references to the quoted values of the recorded variables.*/
	
	public static String expandVariables(String exp)  throws ParseException {
		StringBuffer sb = new StringBuffer();
		int to = 0;
		while (exp.indexOf("$##", to) != -1) {
			int from = exp.indexOf("$##", to);
			sb.append(exp.substring(to, from));
			int end = exp.indexOf("##", from + 3);
			sb.append(transformVariableContent((String) Environment.getEnvironment().getVariable(exp.substring(from + 1, end + 2)).getTarget()));
			to = end + 2;
		}
		sb.append(exp.substring(to, exp.length()));
		return sb.toString();
	}

	/**Wrap the value of the variable in double quotes*/
	
	public static StringBuffer transformVariableContent(String value) {
		StringBuffer str = new StringBuffer();
		str.append('\"');
		str.append(returnSkipSymbol(value));
		str.append('\"');
		return str;
	}
	
	/**Return the value with a '^' put before every double quote*/
	
	public static StringBuffer returnSkipSymbol(String value) {
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '\"')
				str.append('^');
			str.append(ch);
		}
		return str;
	}

	/**Remove duplicate entries, keeping the first occurrence*/

	public static LinkedList clear(LinkedList nodeSet) {
		LinkedList tmpSet = new LinkedList();
		HashSet hashSet = new HashSet();
		ListIterator it = nodeSet.listIterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (!hashSet.contains(obj)) {
				hashSet.add(obj);
				tmpSet.add(obj);
			}
		}
		return tmpSet;
	}

	/**return position of the first token which is not inside brackets*/
	
	public static int getFirst(String originalString, String token)  throws ParseException {
		if(originalString.length() == 0) return -1;
		int from = 0;
		while (true) {
			int index = originalString.indexOf(token, from);
			if (index == -1) {
				if (!checkBrackets(originalString, 0, originalString.length()))
					throw new ParseException(
							"A closing bracket expected in :" + expandVariables(originalString) + " !");
				return -1;
			}
			if (checkBrackets(originalString, 0, index)) {
				return index;
			}
			from = index + 1;
		}
	}

	/**check open - closed the brackets of the given expresion*/
	
	public static boolean checkBrackets(String originalString, int from, int to) throws ParseException {
		int roundCount = 0;
		int squareCount = 0;
		int curlyCount = 0;
		for (int i = from; i < to; i++) {
			char ch = originalString.charAt(i);
			if (ch == ')')
				roundCount--;
			if (ch == '(')
				roundCount++;
			if (ch == ']')
				squareCount--;
			if (ch == '[')
				squareCount++;

			if (ch == '}')
				curlyCount--;
			if (ch == '{')
				curlyCount++;
			if (roundCount < 0 || squareCount < 0 || curlyCount < 0)
				throw new ParseException("Invalid Brackets in " + expandVariables(originalString) + " !");
		}
		return roundCount == 0 & squareCount == 0 & curlyCount == 0;
	}

	/**Inspect if the term is a literal, bracketed expression, non node set variable,
  number or known function call*/
	
	public static boolean filterE(String term) throws ParseException {
		// A term starting with "." or "/" is a path, so it is never a filter expression.
		if (term.startsWith(".") || term.startsWith("/")) { // dot or slash as
			// first letter !!!
			return false;
		}
		if (term.startsWith("(") || term.startsWith("\"") || term.startsWith("'")) {
			return true;
		}

		if (term.startsWith("$")) {
			try {
				// A variable qualifies unless its type is 1 (node set); an unknown variable counts
				// as not qualifying.
				return Environment.getEnvironment().getVarType(term.substring(1)) != 1;
			} catch (ParseException e) {
				return false;
			}
		}
		// A string that parses to a finite number counts as a numeric literal.
		Double d1 = NumberFunctions.getNumber(new AtomicObject((short) 4, term));
		if (!(d1.isNaN() || d1.isInfinite()))
			return true;

		int startP = getFirst(term, "(");
		if (startP != -1) {
			if (Defs.getFunctionCode(term.substring(0, startP)) == 0) {
				return false;
			} else
				return true;
		}
		return false;
	}

	/**Split the expression at the delimiters which are not inside brackets*/
	
	public static LinkedList toke(String expr, String del) throws ParseException {
		LinkedList list = new LinkedList();
		if (expr.length() > 0) {
			int from = 0;
			int to = 0;
			while (true) {
				int idx = expr.indexOf(del, to);
				if (idx == -1) {
					if (!checkBrackets(expr, from, expr.length()))
						throw new ParseException(
								"A closing bracket expected in :" + expandVariables(expr) + " !");
					list.add(expr.substring(from));
					break;
				}
				if (checkBrackets(expr, from, idx)) {
					list.add(expr.substring(from, idx));
					from = idx + del.length();
					to = from;
				} else
					to = idx + del.length();
			}
		}
		return list;
	}

	/**Check if the item is an element with a prefixed name*/
	
	public static boolean checkname(Node item) {
		return (item.getNodeType() == Node.ELEMENT_NODE && ((Element) item).getTagName().indexOf(':') != -1);
	}
}
