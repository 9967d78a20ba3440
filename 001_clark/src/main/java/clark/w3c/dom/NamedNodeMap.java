/*
 * Collection of nodes that can be reached by name or by index, where the index runs from 0 to
 * getLength()-1.
 */
package clark.w3c.dom;

public interface NamedNodeMap{
  
  public Node getNamedItem(String name);

  public Node setNamedItem(Node arg)
                    throws DOMException;

  public Node removeNamedItem(String name)
                       throws DOMException;

  public Node item(int index);

  public int getLength();
}
