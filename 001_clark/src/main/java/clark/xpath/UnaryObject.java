/*
 * Evaluates unary minus: the argument's result is converted to a number when it is not one
 * already, then negated into a new number object, so a string "3" gives -3.0.
 */
package clark.xpath;

import clark.w3c.dom.Node;

import java.io.Serializable;

/** Class for unary expresions */

public class UnaryObject extends GeneralNode implements Serializable
  {
    private short operation;
    private GeneralNode argument;

    public short getNodeType() { return operation; }

    public UnaryObject(short o, GeneralNode a)
      { operation = o; argument = a; }

    /* type 3 is a number */
    public AtomicObject eval(Node node) throws ParseException
      { AtomicObject op = argument.eval(node);
          // The conversion rewrites the argument's result object in place, changing its type and
          // target to the number.
          if (op.getType()!=3)
           { Double number = NumberFunctions.getNumber(op);
             op.setType((short)3);
             op.setTarget(number); }
        return new AtomicObject((short)3,
                       new Double(0 - ((Double)op.getTarget()).doubleValue())); } 

    public boolean checkNodeListResult() {
              return false; }

    public short getReturnType() {
              return 3; }
  }
