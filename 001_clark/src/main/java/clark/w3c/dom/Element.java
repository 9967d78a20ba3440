/*
 * Element node interface: tag name, attribute access by name or as Attr nodes, and descendant
 * lookup by tag name. Attribute changes may throw DOMException.
 */
package clark.w3c.dom;

public interface Element extends Node{
	
  public String getTagName();

  public String getAttribute(String name);

  public void setAttribute(String name,
                           String value)
                    throws DOMException;

  public void removeAttribute(String name)
                       throws DOMException;

  public Attr getAttributeNode(String name);

  public Attr setAttributeNode(Attr newAttr)
                        throws DOMException;

  public Attr removeAttributeNode(Attr oldAttr)
                           throws DOMException;

  public NodeList getElementsByTagName(String name);

  /**
   * Merges adjacent text nodes beneath this element.
   */
  public void normalize();
}
