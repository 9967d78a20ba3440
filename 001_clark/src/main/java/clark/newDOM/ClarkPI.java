package clark.newDOM;

import clark.w3c.dom.Node;
import clark.w3c.dom.ProcessingInstruction;

/**
 * This is my implementation of the W3C DOM interface ProcessingInstruction.
 */

public class ClarkPI extends ClarkAbstractNode implements ProcessingInstruction
{
  /** my simple data element. */
  String name=null;
  String data=null;

  /** make me. */
  ClarkPI(String name, String data)
  {
    this.name=name;
    this.data=data;
  }

  /**
   * This method acts exactly as getTagName().
   */
  public String getNodeName() 
  {
    // The name is also the target returned by getTarget.
    return name;
  }

  /**
   * Returns the value of this node, which is the instruction data.
   */
  public String getNodeValue() 
  {
    return data;
  }

  /**
   * A short integer indicating what type of node this is. Users should
   * use this member instead of <code>instanceof</code>.
   */
  public short getNodeType() 
  {
    // The type code for a processing instruction node.
    return Node.PROCESSING_INSTRUCTION_NODE;
  }

  /**
   * The target of this processing instruction. XML defines this as 
   * being the first token following the markup that begins the 
   * processing instruction. 
   *  @return The node name. 
   */
  public String getTarget()
  {
    return getNodeName();
  }

  /**
   * The content of this processing instruction. This is from the first 
   * non white space character after the target to the character 
   * immediately preceding the <code>?&gt;</code>. 
   */
  public String getData()
  {
    return data;
  }
  public void setData(String newdata)
  {
    data = newdata;
  }

  /**
   * Creates a copy of this processing instruction.
   */
  public Node cloneNode(boolean deep)
  {
    // A processing instruction has no children, so deep has no effect.
    ClarkPI newNode = new ClarkPI(name, data);
    newNode.ownerDocument = this.ownerDocument;
    return newNode;
  }
}
