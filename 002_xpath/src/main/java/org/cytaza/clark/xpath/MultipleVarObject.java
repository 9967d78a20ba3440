/*
 * Wraps a main expression with named bindings: names sit in bindings[0] and value trees in
 * bindings[1], kept index-aligned by the size check in the constructor.
 */
package org.cytaza.clark.xpath;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Node;

public class MultipleVarObject extends GeneralNode implements Serializable{

    private Vector[] bindings;
    private GeneralNode mainExpression;

    public MultipleVarObject(Vector varBinding, Vector varValue, GeneralNode expression) {
        if (varBinding.size() != varValue.size())
            throw new ParseException("Invalid MultipleVarObject!");
        bindings = new Vector[2];
        bindings[0] = varBinding;
        bindings[1] = varValue;
        mainExpression = expression;
    }

    public short getNodeType() {
        return 19;
    }

    /**
     * Calls Environment.clear, then sets and evaluates each binding in declaration order against
     * the context node, and only after that evaluates the main expression.
     */
    public AtomicObject eval(Node node) throws ParseException {
        Environment.clear();
        for(int i=0; i < bindings[0].size(); i++) {
            Environment.setVariable((String) bindings[0].get(i), (GeneralNode) bindings[1].get(i));
            Environment.evalVariable((String) bindings[0].get(i), node);
        }
        return mainExpression.eval(node);
    }

    public boolean checkNodeListResult() {
        return getReturnType() == AtomicObject.AXIS_OBJECT;
    }

    public short getReturnType() {
        return mainExpression.getReturnType();
    }
}
