/*
 * Holds one node test: a short type, a name stored as a String, a GeneralNode, a CharFDA or a
 * SettingsInfo, and a value stored as null, a String, a GeneralNode or NodeTestParameters. Each
 * getter casts the stored object to the kind it expects, and name or value expressions are
 * evaluated against a reference node, with their target cast to String.
 */
package clark.xpath;

import clark.fa.CharFDA;
import clark.tfsa.SettingsInfo;
import clark.w3c.dom.Node;

import java.io.Serializable;

public class NodeTest implements Serializable
  {
  private short type;
  private Object name;
  private boolean isAutomat;
  private Object value;

  public NodeTest(short t, Object n, Object v)
    { type = t; name = n; value = v;
      if (name != null)
        isAutomat = name instanceof CharFDA;
      else
        isAutomat = false; }

  public short getType() { return type; }
  public String getName(Node ref) {
      if (name instanceof String)
        return (String)name;
     else
        return (String)((GeneralNode)name).eval(ref).getTarget(); }
  public String getValue(Node ref) {
     if (value == null || value instanceof String)
        return (String)value;
     else
        return (String)((GeneralNode)value).eval(ref).getTarget(); }
  public NodeTestParameters getParams() { return (NodeTestParameters)value; }
  public CharFDA getAutomat() { return (CharFDA)name; }
  public SettingsInfo getTFSAQuery() { return (SettingsInfo)name; }
  public boolean isAutomat() { return isAutomat; }
  }
