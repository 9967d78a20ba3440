package clark.newDOM;

import clark.w3c.dom.EntityReference;
import clark.w3c.dom.Node;

/**
 * This is my implementation of the W3C DOM interface EntityReference.
 */

public class ClarkEntityReference extends ClarkNode implements EntityReference
{
  /** my simple data element. */
  String name=null;

  /** make me. */
  ClarkEntityReference(String name)
  {
    // The name is stored as given; nothing here resolves it to an entity.
    this.name=name;
  }

  /**
   * This method acts exactly as getTagName().
   */
  public String getNodeName() 
  {
    return name;
  }

  public String getTagName()
  {
    return name;
  }

  /**
   * A short integer indicating what type of node this is. Users should
   * use this member instead of <code>instanceof</code>.
   */
  public short getNodeType() 
  {
    // The type code for an entity reference node.
    return Node.ENTITY_REFERENCE_NODE;
  }


  /**
   * Creates a copy of this entity reference with the same name.
   */
  public Node cloneNode(boolean deep)
  {
    // The copy has no children, whatever the value of deep.
    ClarkEntityReference newNode = new ClarkEntityReference(name);
    newNode.ownerDocument = this.ownerDocument;
    return newNode;
  }
}
