package clark.newDOM;

import clark.w3c.dom.DOMException;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;

/**
 * This is my implementation of the DOM interface Text. 
 */

public class ClarkText extends ClarkCharacterData implements Text
{
  ClarkText(String str)
  {
    super(str);
  }

  /**
   * This method acts exactly as getTagName().
   */
  public String getNodeName() 
  {
    // Every text node shares this fixed name.
    return "#text";
  }

  /**
   * A short integer indicating what type of node this is. Users should
   * use this member instead of <code>instanceof</code>.
   */
  public short getNodeType() 
  {
    // The type code for a text node.
    return Node.TEXT_NODE;
  }

  /**
   * Creates a copy of this text node.
   */
  public Node cloneNode(boolean deep)
  {
    ClarkText newNode = new ClarkText(data);
    newNode.ownerDocument = this.ownerDocument;
    return newNode;
  }


  /**
   * Breaks this node into two nodes at the specified 
   * <code>offset</code>, keeping both in the tree as siblings. After 
   * being split, this node will contain all the content up to the 
   * <code>offset</code> point. A new node of the same type, which 
   * contains all the content at and after the <code>offset</code> 
   * point, is returned and linked in as the next sibling of this node. 
   * When the <code>offset</code> is equal to the length of this node, 
   * the new node has no data.
   * @param offset The 16-bit unit offset at which to split, starting
   *  from <code>0</code>.
   * @return The new node, of the same type as this node.
   */
   public Text splitText(int offset) throws DOMException
   {
    // An offset below 0 or above the length throws StringIndexOutOfBoundsException before anything
    // changes.
    ClarkText newNode = new ClarkText(data.substring(offset));
    newNode.ownerDocument = this.ownerDocument;

    // adjust our string.
    data = data.substring(0, offset);
  
    // add the new one in.
    newNode.parentNode = this.parentNode;
    // The old next sibling, or else the parent's lastChild, must point back to the new node so the
    // list stays linked both ways.
    if(nextSibling != null)
    {
      nextSibling.previousSibling = newNode;
    }
    else if(parentNode != null)
    {
      parentNode.lastChild = newNode;
    }
    newNode.previousSibling = this;
    // The old nextSibling has to be read before the next line overwrites it.
    newNode.nextSibling = this.nextSibling;
    nextSibling = newNode;

    return newNode;
  }

  /** Displays the text. */
  public String toString()
  {
    return data;
  }
}
