/*
 * Static helpers for the expression parser. Placeholders "$##n##" for quoted literals are turned
 * back into double-quoted text, with inner quotes escaped by '^', which is the escape
 * MainXPath.filterQMarks undoes. getFirst and toke find or split on a token only where the
 * brackets before it balance, and both rely on checkBrackets for that. filterE decides whether an
 * operand is a value or a path.
 */
package org.cytaza.clark.xpath;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Funct {

    /**
     * Copies expr and replaces each "$##name##" with the quoted content of the Environment
     * variable "##name##", dropping the dollar sign and keeping the hashes; that variable must
     * hold a String. Example: for "a=$##1##" with ##1## holding x"y, x is 2, y is 6 and the name
     * is substring(3, 8), so the result is a="x^"y".
     */
    public static String expandVariables(String expr) throws ParseException {
        StringBuffer ans = new StringBuffer();
        int startIndex = 0;
        while (expr.indexOf("$##", startIndex) != -1) {
            int x = expr.indexOf("$##", startIndex);
            ans.append(expr.substring(startIndex, x));
            int y = expr.indexOf("##", x+3);
            String var = expr.substring(x + 1, y + 2);
            AtomicObject varObj = Environment.getVariable(var);
            ans.append(Funct.transformVariableContent((String)varObj.getTarget()));
            startIndex = y + 2;
        }

        ans.append(expr.substring(startIndex, expr.length()));
        return ans.toString();
    }

    public static StringBuffer transformVariableContent(String value) {
        StringBuffer ans = new StringBuffer();
        ans.append('\"');
        ans.append(Funct.returnSkipSymbol(value));
        ans.append('\"');
        return ans;
    }

     /**
      * Puts '^' before every double quote, so say "hi" becomes say ^"hi^"; every other character,
      * '^' included, is copied unchanged.
      */
     public static StringBuffer returnSkipSymbol(String expr) {
        StringBuffer ans = new StringBuffer();
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '\"')
                ans.append('^');
            ans.append(c);
        }
        return ans;
    }

    /**
     * Builds a new list with the first occurrence of each element in source order, using equals
     * and hashCode; the source list itself is not modified.
     */
    public static LinkedList clear(LinkedList source) {
        LinkedList ans = new LinkedList();
        HashSet set = new HashSet();
        for(ListIterator it = source.listIterator(); it.hasNext();){
            Object elem = it.next();
            if (!set.contains(elem)) {
                set.add(elem);
                ans.add(elem);
            }
        }
        return ans;
    }

    /**
     * Finds the first index of token whose preceding text has balanced brackets. Example: in
     * "f(a,b),c" with ",", the comma at 3 follows the unbalanced "f(a" and is skipped, so 6 is
     * returned. Empty input gives -1; when no match qualifies, a balanced whole gives -1 and an
     * unbalanced one throws.
     */
    public static int getFirst(String expression, String token) throws ParseException {
        if (expression.length() == 0)
            return -1;
        int pos = 0;
        int lastPos = 0;
        boolean flag = true;
        while (flag) {
            int nextPos = expression.indexOf(token, pos);
            flag = false;
            if (nextPos == -1) {
                if (checkBrackets(expression, 0, expression.length()))
                    return -1;
                else
                    throw new ParseException("A closing bracket expected in :" + expression + " !");
            }
            else if (checkBrackets(expression, 0, nextPos))
                return nextPos;
            else {
                flag = true;
                pos = nextPos + 1;
            }
        }
        //should never be reached
        return lastPos;
    }

    /**
     * Counts brackets over the half-open range [start, end), keeping round and square counts
     * independently. It throws as soon as either count drops below zero, as with ")(", and returns
     * true only when both counts end at zero.
     */
    static public boolean checkBrackets(String expression, int start, int end) throws ParseException {
        int roundCount = 0;
        int squareCount = 0;
        for (int i = start; i < end; i++) {
            char currentChar = expression.charAt(i);
            if (currentChar == ')') roundCount--;
            if (currentChar == '(') roundCount++;
            if (currentChar == ']') squareCount--;
            if (currentChar == '[') squareCount++;
            if (roundCount < 0 || squareCount < 0)
                throw new ParseException("Invaid Bracets in " + expression + " !");
        }
        return (roundCount == 0) && (squareCount == 0);
    }

    /**
     * Returns true when the operand is a value and false when it is a path. A leading '.' or '/'
     * gives false, and '(' or a quote gives true. A variable gives false if getVarType throws. The
     * numeric check runs before the bracket search, so "12" is accepted at once.
     */
    public static boolean filterE(String operandExpression) throws ParseException {
        if (operandExpression.startsWith(".")) return false;
        if (operandExpression.startsWith("/")) return false;
        if (operandExpression.startsWith("(")) return true;
        if (operandExpression.startsWith("\"")) return true;
        if (operandExpression.startsWith("'")) return true;
        if (operandExpression.startsWith("$")) {
            try {
                int typeOfVar = Environment.getVarType(operandExpression.substring(1));
                //only Node Sets cannot be used as a PathExpression operand
                return (typeOfVar != AtomicObject.AXIS_OBJECT);
            }
            catch (ParseException e) {
                return false;
            }
        }
        //Check for a Number
        Double num = NumberFunctions.getNumber(new AtomicObject(AtomicObject.STRING_OBJECT, operandExpression));
        if ((!num.isNaN()) && (!num.isInfinite())) {
            return true;
        }

        //Check for a function
        int firstBrack = Funct.getFirst(operandExpression, "(");
        if (firstBrack != -1) {
            String s = operandExpression.substring(0, firstBrack);
            if (Defs.getFunctionCode(s) == 0)
                return false;
            else return true;

        }
        return false;
    }

    /**
     * Splits expression on token at bracket depth zero. Example: "a|f(b|c)|d" with "|" yields "a",
     * "f(b|c)" and "d". The bar at 5 leaves "f(b" unbalanced, so only searchIndex moves; the bar
     * at 8 closes that piece. Empty input gives an empty list, and a trailing separator gives a
     * final empty string.
     */
    public static LinkedList toke(String expression, String token) throws ParseException {
        LinkedList ans = new LinkedList();
        if (expression.length() > 0) {
            int startIndex = 0;
            // search position; moves past separators nested in brackets without moving startIndex
            int searchIndex = 0;
            int endIndex = 0;
            boolean flag = true;
            while (flag) {
                endIndex = expression.indexOf(token, searchIndex);
                flag = false;
                if (endIndex == -1) {
                    if (checkBrackets(expression, startIndex, expression.length()))
                        ans.add(expression.substring(startIndex));
                    else
                        throw new ParseException("A closing bracket expected in :" + expression + " !");
                }
                else if (checkBrackets(expression, startIndex, endIndex)) {
                    ans.add(expression.substring(startIndex, endIndex));
                    startIndex = endIndex + token.length();
                    searchIndex = startIndex;
                    flag = true;
                }
                else {
                    searchIndex = endIndex + token.length();
                    flag = true;
                }
            }
        }
        return ans;
    }

    /**
     * True only for an element whose tag name contains a colon, that is, a prefixed name.
     */
    public static boolean checkname(Node n) {
        return (n.getNodeType() == n.ELEMENT_NODE) &&
                ((Element) n).getTagName().indexOf(':') != -1;
    }
}
