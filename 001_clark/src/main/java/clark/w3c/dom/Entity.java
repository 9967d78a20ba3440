/*
 * Entity declaration node exposing public, system and notation names.
 */
package clark.w3c.dom;

public interface Entity extends Node{
	
  public String getPublicId();

  public String getSystemId();

  public String getNotationName();
}
