package clark.constraints.numberConstraints;

import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;

/**
 * Static helpers shared by the dialog and the table model.
 */
public class NumberConstraintsUtils{

    /**
     * Parses a limit value: a Double for empty or numeric text, the text itself
     * for a valid XPath expression, null otherwise.
     */
    public static Object parseValue(String value,boolean min){
        if(value.trim().length()==0){
                // An empty limit is open: -Double.MAX_VALUE for min and Double.MAX_VALUE for max.
                double d = min ? -Double.MAX_VALUE : Double.MAX_VALUE;
                return new Double(d);
        }
        try{
            double d = Double.parseDouble(value);
            return new Double(d);
        }
        catch(Exception e){
            try{
                // The text is checked here only for valid syntax; the caller compiles it again
                // when it needs the expression.
                MainXPath.compile(value.trim());
                return value;
            }
            catch(ParseException pex){
                return null;
            }
        }
    }

    /**
     * Compares o2 against o1: positive if o1 is smaller, 0 if equal or if
     * either is an expression, negative if o1 is larger.
     */
    public static int compareNumbers(Object o1, Object o2){
        // Expressions can only be evaluated against a node, so they are reported as equal, and
        // parseDom then accepts the pair.
        if(o1 instanceof String || o2 instanceof String) return 0;
        Double d1 = (Double)o1;
        Double d2 = (Double)o2;
        return d2.compareTo(d1);
    }

    /**
     * Converts an XPath result to a number: the size of a node-set, 1 or 0 for a boolean, a number
     * as is, a parsed string, otherwise NaN.
     */
    public static double evalExpression(Node context, GeneralNode expr){
        AtomicObject value = expr.eval(context);
        switch (value.getType()){
            case 1:
                LinkedList setToSize = (LinkedList)value.getTarget();
                return setToSize.size();
            case 2:
                Boolean bool = (Boolean)value.getTarget();
                return bool.booleanValue() ? 1.0 : 0.0;
            case 3:
                Double d = (Double)value.getTarget();
                return d.doubleValue();
            case 4:
                String str = (String)value.getTarget();
                // A string that is not numeric, e.g. "abc", yields NaN, which the caller treats as
                // failing the constraint.
                try{ return Double.parseDouble(str); }
                catch(Exception stringNotConverted){}
                return Double.NaN;
            default: return Double.NaN;
        }

    }
}
