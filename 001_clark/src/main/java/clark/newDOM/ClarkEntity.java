package clark.newDOM;

import clark.w3c.dom.Entity;
import clark.w3c.dom.Node;

/**
 * This is the entity object for New ClarkDOM implementation.
 */

public class ClarkEntity extends ClarkNode implements Entity
{
  /** My stuff. */
  String name = null;
  /**
   * Only the first constructor leaves publicId, systemId and ndata null, which marks an internal
   * entity.
   */
  String value = null;
  String publicId = null;
  String systemId = null;
  String ndata = null;
  
  /** 
   * This constructor creates an internal entity with the given value.
   */
  ClarkEntity(String entityName, String entityValue)
  {
    name = entityName;
    value = entityValue;
    // This assigns the field to itself, so systemId stays null here.
    systemId = systemId; 
    if(value != null)
    {
      // A non-null value becomes the single Text child, so the replacement text can be read as
      // child nodes.
      firstChild = new ClarkText(value);
      // ownerDocument is still whatever the field initializer gave it when this runs, because
      // nothing has assigned it yet.
      firstChild.ownerDocument = ownerDocument;
    }
  }

  /** This constructor creates an external entity. */
  ClarkEntity(String entityName, String entityValue, String pubId, String sysId)
  {
    name = entityName;
    value = entityValue;
    systemId = sysId; 
    publicId = pubId;
    if(value != null)
    {
      firstChild = new ClarkText(value);
      firstChild.ownerDocument = ownerDocument;
    }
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

  /** node type. */
  public short getNodeType() 
  {
    // The type code for an entity node.
    return 6;
  }

  /**
   * The public identifier associated with the entity, 
   * or null if none is specified.
   */
  public String getPublicId()
  {
    return publicId;
  }

  public void setPublicId(String id)
  {
    publicId = id;
  }

  /**
   * The system identifier associated with the entity, 
   * or null if none is specified. This may be a URI.
   */
  public String getSystemId()
  {
    return systemId;
  }

  public void setSystemId(String id)
  {
    systemId = id;
  }

  /**
   * The value of the entity, or null if none is specified.
   */
  public String getValue()
  {
    return value;
  }

  public void setValue(String val)
  {
    // Only the string changes; a child built earlier from the old value stays as it was.
    value = val;
  }


  /** 
   * Return the notation name, or null if none specified.
   */
  public String getNotationName()
  {
    return ndata;
  }

  public void setNotationName(String name)
  {
    ndata = name;  
  }


  /**
   * Creates a copy of this entity with the same name, value and identifiers.
   */
  public Node cloneNode(boolean deep)
  {
    // The notation name and the children are not copied, and deep is ignored.
    ClarkEntity newNode = new ClarkEntity(name, value, publicId, systemId);
    newNode.ownerDocument = this.ownerDocument;
    return newNode;
  }
}
