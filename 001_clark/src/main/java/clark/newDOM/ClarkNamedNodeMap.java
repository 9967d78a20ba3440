package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

/**
 * This is my implementation of the DOM NamedNodeMap interface.
 */

public class ClarkNamedNodeMap implements NamedNodeMap
{
  /** to hold the attributes. */
  Node attrs[] = new Node[0];


  /**
   * Retrieve a node specified by name. 
   */
  public Node getNamedItem(String name)
  {
    for(int iter=0; iter<attrs.length; iter++) 
    {
      // A null entry or a null node name throws here; lookups compare names exactly, case
      // included.
      if(attrs[iter].getNodeName().equals(name)) 
      {
        return attrs[iter];
      }
    }
    return null;
  }

  /**
   * Adds a node using its <code>nodeName</code> attribute. 
   * A node already stored under the same name is replaced and returned;
   * otherwise the node is appended and <code>null</code> is returned.
   */
  public Node setNamedItem(Node arg) throws DOMException
  {
    String name = arg.getNodeName();
    // Names stay unique: a node with a name already present replaces the old one in the same slot,
    // so the order is kept.
    for(int iter=0; iter<attrs.length; iter++) 
    {
      if(attrs[iter].getNodeName().equals(name)) 
      {
        Node temp = attrs[iter];
        attrs[iter] = arg;
        return temp;
      }
    }

    /** have to make room and add this one on. */
    Node temp[] = new Node[attrs.length+1];
    System.arraycopy(attrs, 0, temp, 0, attrs.length);
    temp[attrs.length] = arg;
    attrs = temp;
    return null;
  }

  /**
   * Removes a node specified by name. 
   *  @param name The name of a node to remove.
   *  @return The node removed from this map if a node with such a 
   *   name exists, otherwise <code>null</code>.
   */
  public Node removeNamedItem(String name) throws DOMException
  {
    for(int iter=0; iter<attrs.length; iter++) 
    {
      if(attrs[iter].getNodeName().equals(name)) 
      {
        Node temp = attrs[iter];
        // The array shrinks by one and the items after the match move down a slot. Removing index
        // 1 of 3 keeps old 0 as 0 and old 2 as 1.
        Node temp2[] = new Node[attrs.length-1];
        if(iter > 0)
        {
          System.arraycopy(attrs, 0, temp2, 0, iter);
        }
        if(iter < attrs.length-1)
        {
         System.arraycopy(attrs, iter+1, temp2, iter, attrs.length-iter-1);
        }
       attrs = temp2;
        return temp;
      }
    }
    // An unknown name leaves the map as it is and returns null, with no exception.
    return null;
  }

  /**
   * Returns the <code>index</code>th item in the map. 
   *  If <code>index</code> is greater than or equal to the number of nodes 
   * in this map, this returns <code>null</code>. 
   *  @param index The index of the item.
   */
  public Node item(int index)
  {
    // Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException.
    if(index >= attrs.length)
    {
      return null;
    }
    return attrs[index];
  }

  /**
   * Returns the number of nodes in this map. The range of valid child 
   * node indices is <code>0</code> to <code>length-1</code> inclusive. 
   */
   public int getLength()
  {
    return attrs.length;
  }

  public String toString()
  {
    if(attrs == null)
    {
      return "NULL";
    }
    String str = "[";
    for(int iter = 0; iter < getLength(); iter++)
    {
      // Items are joined with no separator between them.
      str += item(iter).toString();
    }
    str += ']';
    return str;
  }
}
