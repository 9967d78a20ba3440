/*
 * Number conversion and numeric functions. getNumber maps booleans to 1 or 0 and turns a node set
 * into its string before parsing. A string is parsed after trim only when TypeAnalizer.isNumber
 * accepts it; everything else gives NaN.
 */
package org.cytaza.clark.xpath;

import java.util.LinkedList;

import org.w3c.dom.Node;

public class NumberFunctions {

     /**
      * Calls AxisObject.setUsesContext before the null check; a null node gives NaN.
      */
     public static Double getNumber (Node n) throws ParseException{
        AxisObject.setUsesContext();
        if (n == null) return new Double(Double.NaN);
        LinkedList list = new LinkedList();
        list.add(n);
        return getNumber(new AtomicObject(AtomicObject.AXIS_OBJECT, list));
    }


    public static Double getNumber(AtomicObject object) throws ParseException {
        switch (object.getType()) {
            case AtomicObject.BOOL_OBJECT:
                if ((Boolean) object.getTarget()) {
                    return new Double(1);
                }
                else
                    return new Double(0);
            case AtomicObject.AXIS_OBJECT:
                return getNumber(new AtomicObject(AtomicObject.STRING_OBJECT,
                                            StringFunctions.getString(object)));
            case AtomicObject.NUMBER_OBJECT:
                return (Double) object.getTarget();
            case AtomicObject.STRING_OBJECT:
                if (TypeAnalizer.isNumber((String) object.getTarget())) {
                    return new Double(((String) object.getTarget()).trim());
                }
                else
                    return new Double(Double.NaN);
            default:
                return new Double(Double.NaN);
        }
    }

    /**
     * Adds the number value of each node's string value, so a single non-numeric node makes the
     * total NaN.
     */
    public static Double sum(LinkedList nodeList) throws ParseException {
        double ans = 0;
        for (int i = 0; i < nodeList.size(); i++) {
            String strValue = StringFunctions.getStringValue((Node) nodeList.get(i));
            ans += getNumber(new AtomicObject(AtomicObject.STRING_OBJECT, strValue)).doubleValue();
        }
        return new Double(ans);
    }

   public static Double floor(Double number) {
        // NaN and infinities are returned unchanged.
        if (number.isNaN() || number.isInfinite())
            return number;
        return new Double(Math.floor(number.doubleValue()));
    }

    /**
     * Adds one to the floor only when there is a fraction: 2.3 gives 3, -2.3 has floor -3 and
     * gives -2, and 4.0 stays 4.
     */
    public static Double ceiling(Double number) {
        Double floorNum = floor(number);
        if (floorNum.isNaN() || floorNum.isInfinite())
            return floorNum;
        if (number > floorNum)
            return new Double(floorNum.doubleValue() + 1);
        else
            return floorNum;
    }

    /**
     * Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
     */
    public static Double round(Double number) {
        if (number.isNaN() || number.isInfinite())
            return number;
        return new Double(Math.round(number.doubleValue()));
    }
}
