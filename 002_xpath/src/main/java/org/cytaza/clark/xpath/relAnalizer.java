package org.cytaza.clark.xpath;

import java.util.LinkedList;
import java.util.ListIterator;

import org.w3c.dom.Node;

public class relAnalizer {

	/**
	 * Returns the string values of the nodes of this nodelist
	 */
	static LinkedList getStringValues(LinkedList target) {
		LinkedList values = new LinkedList();
		ListIterator iter = target.listIterator();
		while (iter.hasNext()) {
			values.add(StringFunctions.getStringValue((Node) iter.next()));
		}
		return values;

	}

	/**
	 * Compares two atomic objects with the given relation code. Depending on the types of 
	 * the two objects it decides in which mode the relation is executed.<br><br>
	 * 
	 * If both arguments are node lists, the comparison is executed node-as-string; it is true 
	 * if it holds for at least one pair of nodes.<br><br>
	 * If one argument is a boolean, the other is converted to boolean. Booleans are compared 
	 * adopting that false&lt;true.<br><br>
	 * Otherwise, if one argument is a number, the other is converted into a number also, and 
	 * the corresponding numeric comparison is executed.<br><br>
	 * If one of the values is a string, and the second is a node list, then the string is 
	 * compared with the string value of each node of the list. If there is at least one
	 * node for which the comparison is true, then the total comparison yields true.
	 */
	public static boolean compare(AtomicObject arg1, AtomicObject arg2, short code)
				throws ParseException {
		boolean result;
		// Sort so arg1 has the smaller type code; the switch below then handles only those pairs.
		// Swapping operands mirrors the relation: 6 (<) and 8 (>), and 7 (<=) and 9 (>=), trade
		// places. 4 and 5 are symmetric.
		if (arg1.getType() > arg2.getType()) {
			//put the argument with the smaller type first and mirror the relation
			AtomicObject t = arg1;
			arg1 = arg2;
			arg2 = t;
			switch (code) {
				case 6 : {
					code = 8;
					break;
				}
				case 7 : {
					code = 9;
					break;
				}
				case 8 : {
					code = 6;
					break;
				}
				case 9 : {
					code = 7;
					break;
				}
			}
		}

		// After the swap, arg2's type is never smaller than arg1's, so each inner default covers
		// exactly one remaining type.
		switch (arg1.getType()) {
			case 1 : //node list
				switch (arg2.getType()) {
					case 1 :
						result =
							compare1((LinkedList) arg1.getTarget(), (LinkedList) arg2.getTarget(), code);
						break;
					case 3 :
						result = compare1((LinkedList) arg1.getTarget(), (Double) arg2.getTarget(), code);
						break;
					case 4 :
						result = compare1((LinkedList) arg1.getTarget(), (String) arg2.getTarget(), code);
						break;
					default :
						// Only type 2 (boolean) can reach here.
						result = compare1((LinkedList) arg1.getTarget(), (Boolean) arg2.getTarget(), code);
						break;
				}
				break;
			case 2 : //boolean
				switch (arg2.getType()) {
					case 2 :
						result=compare1((Boolean) arg1.getTarget(), (Boolean) arg2.getTarget(), code);
						break;
					case 4 :
						result=compare1((Boolean) arg1.getTarget(), (String) arg2.getTarget(), code);
						break;
					default :
						// Only type 3 (number) can reach here.
						result=compare1((Boolean) arg1.getTarget(), (Double) arg2.getTarget(), code);
						break;
					}
				break;
			case 3 : //number
				switch (arg2.getType()) {
					case 3 :
						result = compare1((Double) arg1.getTarget(), (Double) arg2.getTarget(), code);
						break;
					default :
						result = compare1((Double) arg1.getTarget(), (String) arg2.getTarget(), code);
						break;
					}
				break;
			default : //both values have type string.
				// Both types are 4 here.
				result = compare1((String) arg1.getTarget(), (String) arg2.getTarget(), code);
		}
		return result;
	}

	/**
	 * True if the relation holds between the string value of at least one node and the string
	 */
	static boolean compare1(LinkedList list, String str, short code) throws ParseException {
		// A null string never matches.
		if (str == null) {
			return false;
		}
		ListIterator iter = getStringValues(list).listIterator();
		while (iter.hasNext()) {
			String value = (String) iter.next();
			if (value != null && compare1(value, str, code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the relation holds between the numeric value of at least one node and the number
	 */
	static boolean compare1(LinkedList list, Double num, short code) throws ParseException {
		// NaN matches only by != (code 5), and an empty list yields false.
		ListIterator iter = getStringValues(list).listIterator();
		while (iter.hasNext()) {
			Double value = NumberFunctions.getNumber(new AtomicObject((short) 4, iter.next()));
			if (compare1(value, num, code)) {
				return true;
			}
		}
		return false;
	}

	static boolean compare1(LinkedList list, Boolean bool, short code) throws ParseException {
		// The whole list becomes one boolean (non-empty or not) rather than being compared node by
		// node.
		return compare1(new Boolean(BoolFunctions.getBoolean(new AtomicObject((short) 1, list))), bool, code);
	}

	static boolean compare1(Boolean bool, String str, short code) throws ParseException {
		return compare1(bool, new Boolean(BoolFunctions.getBoolean(new AtomicObject((short) 4, str))), code);
	}

	static boolean compare1(Boolean bool, Double num, short code) throws ParseException {
		return compare1(bool, new Boolean(BoolFunctions.getBoolean(new AtomicObject((short) 3, num))), code);
	}

	static boolean compare1(Double num, String str, short code) throws ParseException {
		Double value = NumberFunctions.getNumber(new AtomicObject((short) 4, str));
		// NaN on either side gives false for every code but 5 (!=), as in the Double/Double form.
		return compare1(num, value, code);
	}

	/**
	 * Compares two booleans, adopting that false&lt;true
	 */
	static boolean compare1(Boolean bool1, Boolean bool2, short code) throws ParseException {
		// false<true, so "<" holds only for false<true, and "<=" adds equality.
		boolean a = bool1;
		boolean b = bool2;
		switch (code) {
			case 4 :
				return a == b;
			case 5 :
				return a != b;
			case 6 :
				return !a && b;
			case 7 :
				return !a && b || a == b;
			case 8 :
				return a && !b;
			case 9 :
				return a && !b || a == b;
			default :
				return false;
		}
	}

	static boolean compare1(String str1, String str2, short code) throws ParseException {
		// Equality compares the strings; ordering converts both strings to numbers first.
		int cmp = str1.compareTo(str2);
		switch (code) {
			case 4 :
				return cmp == 0;
			case 5 :
				return cmp != 0;
			default :
				return compare1(NumberFunctions.getNumber(new AtomicObject((short) 4, str1)),
						NumberFunctions.getNumber(new AtomicObject((short) 4, str2)), code);
		}
	}

	static boolean compare1(Double num1, Double num2, short code) throws ParseException {
		double a = num1;
		double b = num2;
		switch (code) {
			case 4 :
				// With a NaN operand every code except 5 returns false.
				return a == b;
			case 5 :
				return a != b;
			case 6 :
				return a < b;
			case 7 :
				return a <= b;
			case 8 :
				return a > b;
			case 9 :
				return a >= b;
			default :
				return false;
		}
	}

	/**
	 * True if the relation holds between the string values of at least one pair of nodes
	 */
	static boolean compare1(LinkedList list1, LinkedList list2, short code) throws ParseException {
		// String values are built once per list and compared pairwise, n*m comparisons. An empty
		// list on either side gives false.
		LinkedList values1 = getStringValues(list1);
		LinkedList values2 = getStringValues(list2);
		ListIterator iter1 = values1.listIterator();
		while (iter1.hasNext()) {
			String value1 = (String) iter1.next();
			if (value1 == null) {
				continue;
			}
			ListIterator iter2 = values2.listIterator();
			while (iter2.hasNext()) {
				String value2 = (String) iter2.next();
				if (value2 != null && compare1(value1, value2, code)) {
					return true;
				}
			}
		}
		return false;
	}

}
