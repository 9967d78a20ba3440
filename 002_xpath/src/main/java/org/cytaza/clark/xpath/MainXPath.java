/*
 * Entry point that compiles an expression string into a GeneralNode tree and evaluates it against
 * a DOM node. compile resets Environment and Defs.lastNodeType, then swaps each double-quoted
 * literal for a "$##n##" string variable. When the text starts with '{', compile also peels
 * leading "{name := expr}" bindings into a MultipleVarObject. execute requires a node-set result,
 * while executeCanonical returns whatever value results.
 */
package org.cytaza.clark.xpath;

import java.util.LinkedList;
import java.util.Vector;

import org.w3c.dom.Node;

public class MainXPath {

    public static GeneralNode compile(String xPathExpression) throws ParseException {
        clear();
        // Literals are replaced first, so braces, brackets or separators inside quotes cannot
        // disturb the later binding and bracket scans.
        xPathExpression = filterQMarks(xPathExpression);
        TreeConstructor tc = new TreeConstructor();
        if (xPathExpression.trim().startsWith("{")) {
            Vector varName = new Vector();
            Vector varValue = new Vector();
            GeneralNode node = segmentVars(tc, xPathExpression, varName, varValue);
            // Falls back to parsing the full text, braces included, when no binding was collected
            // or the main expression came back null.
            if ((varName.size() > 0) && (node != null))
                return new MultipleVarObject(varName, varValue, node);
            else
                return tc.parseUnionExpression(xPathExpression);
        }
        else
            return tc.parseUnionExpression(xPathExpression);
    }

    public static LinkedList execute(GeneralNode xPathExpression, Node node) throws ParseException {
        AtomicObject ans =  xPathExpression.eval(node);
        if (ans.getType() == AtomicObject.AXIS_OBJECT)
            return (LinkedList) ans.getTarget();
        else
            throw new ParseException("XPath expression not evaluated as a node set!");
    }

    /**
     * Returns false for node type 15 without casting. Any other node is cast to AxisObject, so
     * callers must pass one, and then only axis operator 14 gives false.
     */
    public static boolean checkRoot(GeneralNode xNode) {
        return (xNode.getNodeType() != 15)
        && (((AxisObject) xNode).getAxisOp() != 14);
    }

    /**
     * Type 4 is the node test that Name.nodeTEval accepts for every node.
     */
    static void clear() {
        Environment.clear();
        Defs.lastNodeType = new NodeTest((short) 4, null, null);
    }

    public static LinkedList processXPath(String expression, Node node) throws ParseException {
        GeneralNode xPathExpression = compile(expression);
        return execute(xPathExpression, node);
    }

    public static AtomicObject processXPathCanonical(String expression, Node node) throws ParseException {
        GeneralNode xPathExpression = compile(expression);
        return executeCanonical(xPathExpression, node);
    }

    public static AtomicObject executeCanonical(GeneralNode xPathExpression, Node node) {
        return xPathExpression.eval(node);
    }

    /**
     * Replaces each double-quoted literal with "$##n##", n counting from 1, and stores its text as
     * the string variable "##n##". Inside quotes, '^"' stands for a quote and any other '^x' is
     * kept as is. Example: a="x^"y" stores x"y as ##1## and returns a=$##1##. Single quotes are
     * not handled, and an unclosed quote throws.
     */
    private static String filterQMarks(String expression) throws ParseException {
        int quCount = 1;
        int i = 0;
        while (i < expression.length()) {
            if (expression.charAt(i) == '\"') {
                int k = i + 1;
                String quotedVal = new String();
                while ((k < expression.length()) && (expression.charAt(k) != '\"')) {
                    if (expression.charAt(k) == '^') {
                        k++;
                        if (expression.charAt(k) == '\"')
                            quotedVal = quotedVal + expression.charAt(k);
                        else
                            quotedVal = quotedVal + '^' + expression.charAt(k);
                        k++;
                    }
                    else {
                        quotedVal = quotedVal + expression.charAt(k);
                        k++;
                    }
                }
                if (k == expression.length())
                    throw new ParseException("Quotation is not closed!");
                String var = "##" + quCount + "##";
                quCount++;
                Environment.setVariable(var, new AtomicObject(AtomicObject.STRING_OBJECT, quotedVal));
                expression = expression.substring(0, i) + "$" + var +
                             expression.substring(k + 1);
            }
            // Scanning continues in the rewritten string just past the '$'; the placeholder
            // contains no quote, so it is never taken for a literal.
            i++;
        }
        return expression;
    }

    /**
     * Turns a value into a list. A node set's own list is returned as the same object. A number
     * becomes one string, written without a fraction when integral: 3.0 gives "3", 2.5 gives
     * "2.5", and 1e10, which exceeds int, gives "1.0E10". Anything else gives its target's
     * toString.
     */
    public static LinkedList toList(AtomicObject value) {
        Double number;
        LinkedList ans = null;
        switch (value.getType()) {
            case AtomicObject.NUMBER_OBJECT:
                number = (Double) value.getTarget();
                ans = new LinkedList();
                if (number.intValue() == number.doubleValue())
                    ans.add("" + number.intValue());
                else
                    ans.add("" + number.doubleValue());
                return ans;
            case AtomicObject.AXIS_OBJECT:
                return (LinkedList) value.getTarget();
            default:
                ans = new LinkedList();
                ans.add(value.getTarget().toString());
                return ans;
        }
    }

    /**
     * Consumes leading "{name := expr}" groups, each ending where brace depth returns to zero, so
     * braces nested inside a value are allowed. Each value is parsed, added to both vectors and
     * stored in Environment. The text after the last group is parsed as the main expression. A
     * group that does not begin the remaining text throws.
     */
    private static GeneralNode segmentVars(TreeConstructor treeConstructor, String expression,
                                           Vector varName, Vector varValue) {
        int bracketsCount = 0;
        int i = 0;
        while (i < expression.length()) {
            char ch = expression.charAt(i);
            if (ch == '{')
                bracketsCount++;
            else if (ch == '}') {
                bracketsCount--;
                if (bracketsCount < 0)
                    throw new ParseException("Incorrect Variable Binding: expected '{'.");
                if (bracketsCount == 0) {
                    String bind = expression.substring(0, i).trim();
                    if (bind.charAt(0) == '{')
                        bind = bind.substring(1);
                    else
                        throw new ParseException("Incorrect Variable Binding: bindings not allowed in expression.");
                    expression = expression.substring(i + 1);
                    // Set to -1 so that the loop's i++ restarts the scan at index 0 of the
                    // shortened text.
                    i = -1;
                    int sep = bind.indexOf(":=");
                    if (sep == -1)
                        throw new ParseException("Incorrect Variable Binding: expected ':=' in '" + bind + "'.");
                    String v = bind.substring(0, sep).trim();
                    String e = bind.substring(sep + 2).trim();
                    if (v.length() == 0)
                        throw new ParseException("Incorrect Variable Binding: expected variable name in '" + bind + "'.");
                    if (e.length() == 0)
                        throw new ParseException("Incorrect Variable Binding: expected variable value in '" + bind + "'.");
                    GeneralNode node = treeConstructor.parseUnionExpression(e);
                    varName.add(v);
                    varValue.add(node);
                    //store binding in a environment
                    Environment.setVariable(v, node);
                }
            }
            i++;
        }
        return treeConstructor.parseUnionExpression(expression);
    }

}
