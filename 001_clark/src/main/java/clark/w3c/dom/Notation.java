/*
 * Notation declaration node exposing its public and system identifiers.
 */
package clark.w3c.dom;

public interface Notation extends Node{
	
  public String getPublicId();

  public String getSystemId();
}
