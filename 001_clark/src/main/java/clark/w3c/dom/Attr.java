/*
 * Attribute node interface exposing name, value and the specified flag.
 */
package clark.w3c.dom;

public interface Attr extends Node{
	
  public String getName();
	
  public boolean getSpecified();

  public String getValue();
  
  public void setValue(String value);
}
