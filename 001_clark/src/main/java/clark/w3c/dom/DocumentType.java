/*
 * Doctype node interface with its name, entities and notations.
 */
package clark.w3c.dom;

public interface DocumentType extends Node{
	
  public String getName();

  public NamedNodeMap getEntities();

  public NamedNodeMap getNotations();
}
