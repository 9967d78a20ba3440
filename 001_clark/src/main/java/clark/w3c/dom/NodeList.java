/*
 * Ordered node collection read by index up to getLength().
 */
package clark.w3c.dom;

public interface NodeList{
	
  public Node item(int index);

  public int getLength();
}
