/*
 * Node test made of a type code plus a name and a value. Each of these is either a fixed String or
 * a GeneralNode evaluated against the node being tested, with the result's target cast to String.
 */
package org.cytaza.clark.xpath;

import java.io.Serializable;

import org.w3c.dom.Node;

public class NodeTest implements Serializable{
    private short type;
    //todo: get rid of name
    private Object name;
    private Object value;

    public NodeTest(short type, Object name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public short getType() {
        return type;
    }

    /**
     * name must be non-null when this is called. MainXPath.clear builds a type 4 test with a null
     * name, and nodeTEval never asks a type 4 test for its name.
     */
    public String getName(Node n) {
        if (name instanceof String)
            return (String) name;
        else {
            GeneralNode ans = (GeneralNode) name;
            return (String)ans.eval(n).getTarget();
        }
    }

    public String getValue(Node n) {
        if (value instanceof String)
            return (String) value;
        else {
            GeneralNode ans = (GeneralNode) value;
            return (String)ans.eval(n).getTarget();
        }
    }

    public NodeTestParameters getParams() {
        return (NodeTestParameters) value;
    }
}
