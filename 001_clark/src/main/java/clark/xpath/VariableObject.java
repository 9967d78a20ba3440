package clark.xpath;

import clark.w3c.dom.Node;

import java.io.Serializable;

/** Class for XPath XSLT Variables */

public class VariableObject extends GeneralNode implements Serializable {  
      private String varName;

  /**
   * Type code 18 is this class's node type.
   */
  public short getNodeType() { return Defs.VARIABLE_SYMBOL; }

  public VariableObject(String var)
    { varName = var; }

  /** Return the current value of the variable from the environment.
    * The context node "node" is not used */

  public AtomicObject eval(Node node) throws ParseException {
    // The value comes from the shared environment at evaluation time, so it reflects whatever
    // binding is current, not one captured at parse time.
    return Environment.getEnvironment().getVariable(varName);
  }

  /* type 1 is a node-set */
  public boolean checkNodeListResult() {
              return getReturnType()==1; }

  public short getReturnType() {
    // The type is looked up at each call, so checkNodeListResult follows the variable's current
    // binding.
    return Environment.getEnvironment().getVarType(varName); }

  protected String getVarName() { return varName; }
}
