/*
 * Tree node that calls a predefined function chosen by a short code. Argument subtrees are placed
 * with setArgument after construction. eval evaluates each argument in order against the same
 * context node, then passes the values to Executor.execute.
 */
package org.cytaza.clark.xpath;

import java.io.Serializable;

import org.w3c.dom.Node;

public class FunctionCallObject extends GeneralNode implements Serializable {
    private short name; //predefined function code
    private GeneralNode[] arguments;

    /**
     * arity fixes the length of the argument array; every slot must be filled before eval, because
     * eval dereferences each slot.
     */
    public FunctionCallObject(short name, short arity) {
        this.name = name;
        arguments = new GeneralNode[arity];
    }

    public void setArgument(short index, GeneralNode argument) {
        arguments[index] = argument;
    }

    public short getName() {
        return name;
    }

    public short getArity() {
        return (short) arguments.length;
    }

    public GeneralNode[] getArguments() {
        return arguments;
    }

    public short getNodeType() {
        return 16;
    }

    public AtomicObject eval(Node node) throws ParseException {
        AtomicObject[] argumentValues = new AtomicObject[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
           argumentValues[i] = arguments[i].eval(node);
        }
        return Executor.execute(name, argumentValues, node);
    }

    /**
     * Always false here, whatever the function's return type.
     */
    public boolean checkNodeListResult() {
        return false;
    }

    /**
     * Gives the static result type for each function code, grouped into number, node set, string
     * and boolean; any code not listed gives -1.
     */
    public short getReturnType() {
        switch (name) {
            case 1:
            case 2:
            case 3:
            case 18:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                return AtomicObject.NUMBER_OBJECT;
            case 4:
                return AtomicObject.AXIS_OBJECT;
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
                return AtomicObject.STRING_OBJECT;
            case 13:
            case 14:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                return AtomicObject.BOOL_OBJECT;
            default:
                return -1;
        }
    }
}
