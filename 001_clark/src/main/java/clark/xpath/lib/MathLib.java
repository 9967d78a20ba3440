/*
 * Numeric functions for the XPath engine: aggregates over node sets, thin wrappers around
 * java.lang.Math, and evaluation of an expression to a number. The node-set functions share one
 * pipeline: toNumbers turns each node's string value into a double, getMin or getMax reduces that
 * array, and math_highest or math_lowest map the winning positions back to nodes of the input
 * list. A single value that fails to parse spreads through the set: min and max return NaN, and
 * highest and lowest return an empty list. math_eval hands the string to
 * MainXPath.processInternalXPath with the given context node and converts the result with
 * Executor.toNumber.
 */
package clark.xpath.lib;

import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.Executor;
import clark.xpath.MainXPath;
import clark.xpath.StringFunctions;

import java.util.LinkedList;
import java.util.ListIterator;

public class MathLib {
	//----------------------------------------------------------------------------------
	public static Double math_min(LinkedList arg) {
		// An empty set has no minimum, and getMin reads nVals[0], so NaN is returned before it is
		// called.
		if (arg.size() == 0) {
			return new Double(Double.NaN);
		}
		double nVals [] = toNumbers(arg);
		return new Double(getMin(nVals));
	}
	public static Double math_max(LinkedList arg) {
		// Same empty-set guard as math_min, because getMax also needs at least one element.
		if (arg.size() == 0) {
			return new Double(Double.NaN);
		}
		double nVals [] = toNumbers(arg);
		return new Double(getMax(nVals));
	}
	/**
	 * Returns every node whose number equals the maximum, keeping input order and ties; for values
	 * 3, 7, 7 the second and third nodes come back.
	 */
	public static LinkedList math_highest(LinkedList arg) {
		if (arg.size() == 0) {
			return new LinkedList();
		}
		double nVals [] = toNumbers(arg);
		double max = getMax(nVals);
		// One unparsable node makes getMax return NaN, and NaN equals nothing, so an empty list is
		// returned without scanning.
		if (Double.isNaN(max)) {
			return new LinkedList();
		}
		LinkedList result = new LinkedList();
		for (int i=0;i<nVals.length;i++) {
			// Index i of nVals matches index i of arg because toNumbers fills the array in list
			// order.
			if (nVals[i] == max) {
				result.add(arg.get(i));
			}
		}
		return result;
	}
	/**
	 * Mirror of math_highest, selecting the nodes equal to the minimum.
	 */
	public static LinkedList math_lowest(LinkedList arg) {
		if (arg.size() == 0) {
			return new LinkedList();
		}
		double nVals [] = toNumbers(arg);
		double min = getMin(nVals);
		if (Double.isNaN(min)) {
			return new LinkedList();
		}
		LinkedList result = new LinkedList();
		for (int i=0;i<nVals.length;i++) {
			if (nVals[i] == min) {
				result.add(arg.get(i));
			}
		}
		return result;
	}
	//----------------------------------------------------------------------------------
	private static double getMax(double[] nVals) {
		// Seeding with the first element is why callers must reject empty arrays; the loop visits
		// index 0 again, which cannot change the result.
		double max = nVals[0];
		for (int i=0;i<nVals.length;i++) {
			// The first NaN ends the scan, so one bad value makes the whole set's result NaN.
			if (Double.isNaN(nVals[i])) {
				return Double.NaN;
			}
			if (nVals[i] > max) {
				max = nVals[i];
			}
		}
		return max;
	}
	private static double getMin(double[] nVals) {
		double min = nVals[0];
		for (int i=0;i<nVals.length;i++) {
			if (Double.isNaN(nVals[i])) {
				return Double.NaN;
			}
			if (nVals[i] < min) {
				min = nVals[i];
			}
		}
		return min;
	}
	/**
	 * Double.parseDouble trims surrounding whitespace, and any failure gives NaN for that slot
	 * instead of aborting; nodes "2", " 5 ", "x" become 2.0, 5.0, NaN.
	 */
	private static double [] toNumbers(LinkedList nodeSet) {
		double [] nVals = new double[nodeSet.size()];
		int index = 0;
		ListIterator it = nodeSet.listIterator();
		while (it.hasNext()) {
			double n;
			String sVal = null;
			try {
				sVal = StringFunctions.getStringValue((Node) it.next());
				n = Double.parseDouble(sVal);
			}
			catch(Exception e) {
				n = Double.NaN;
			}
			nVals[index++] = n;
		}
		return nVals;
	}
	//----------------------------------------------------------------------------------
	public static Double math_abs(Double n) {
		return new Double(Math.abs(n.doubleValue()));
	}
	public static Double math_sqrt(Double n) {
		return new Double(Math.sqrt(n.doubleValue()));
	}
	public static Double math_pow(Double base,Double potential) {
		return new Double(Math.pow(base.doubleValue(),potential.doubleValue()));
	}
	public static Double math_log(Double n) {
		return new Double(Math.log(n.doubleValue()));
	}
	public static Double math_random() {
		return new Double(Math.random());
	}
	public static Double math_sin(Double n) {
		return new Double(Math.sin(n.doubleValue()));
	}
	public static Double math_cos(Double n) {
		return new Double(Math.cos(n.doubleValue()));
	}
	public static Double math_tan(Double n) {
		return new Double(Math.tan(n.doubleValue()));
	}
	public static Double math_asin(Double n) {
		return new Double(Math.asin(n.doubleValue()));
	}
	public static Double math_acos(Double n) {
		return new Double(Math.acos(n.doubleValue()));
	}
	public static Double math_atan(Double n) {
		return new Double(Math.atan(n.doubleValue()));
	}
	public static Double math_atan2(Double x,Double y) {
		return new Double(Math.atan2(x.doubleValue(),y.doubleValue()));
	}
	public static Double math_exp(Double n) {
		return new Double(Math.exp(n.doubleValue()));
	}
	//----------------------------------------------------------------------------------
	public static Double math_eval(String expression,Node contextNode) {
		if (expression.trim().length() == 0) {
			return new Double(Double.NaN);
		}
		try {
			AtomicObject atomicNumber = MainXPath.processInternalXPath(expression,contextNode);
			// The return value is not used: the cast below relies on this call leaving a Double as
			// the object's target.
			Executor.toNumber(atomicNumber);
			return (Double)atomicNumber.getTarget();
		}
		catch(Exception e) {
			return new Double(Double.NaN);
		}
	}
	//----------------------------------------------------------------------------------
}
