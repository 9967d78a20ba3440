/*
 * Declares what every tree node offers: its type code, name and value, links to its parent,
 * children and siblings, and editing of its children. The methods that change the tree or a value
 * declare DOMException, which is unchecked, so callers need no try block.
 */
package clark.w3c.dom;

/**
 * W3C DOM Level 1 node: the base interface of every node of the tree. The node-type constants are
 * the values that getNodeType() returns.
 */
public interface Node{

  public static final short ELEMENT_NODE = 1;
  public static final short ATTRIBUTE_NODE = 2;
  public static final short TEXT_NODE = 3;
  public static final short CDATA_SECTION_NODE = 4;
  public static final short ENTITY_REFERENCE_NODE = 5;
  public static final short PROCESSING_INSTRUCTION_NODE = 7;
  public static final short COMMENT_NODE = 8;
  public static final short DOCUMENT_NODE = 9;
  /**
   * No constants are declared here for the codes 6, 10 or 12.
   */
  public static final short DOCUMENT_FRAGMENT_NODE = 11;

  public String getNodeName();

  public String getNodeValue()
                 throws DOMException;

  public void setNodeValue(String nodeValue)
                 throws DOMException;

  public short getNodeType();

  public Node getParentNode();

  public NodeList getChildNodes();

  public Node getFirstChild();

  public Node getLastChild();

  public Node getPreviousSibling();

  public Node getNextSibling();

  public NamedNodeMap getAttributes();

  public Document getOwnerDocument();

  /**
   * Under the W3C DOM rules, a null refChild inserts newChild at the end, as appendChild does.
   */
  public Node insertBefore(Node newChild,
                           Node refChild)
                    throws DOMException;

  public Node replaceChild(Node newChild,
                           Node oldChild)
                    throws DOMException;

  public Node removeChild(Node oldChild)
                   throws DOMException;

  public Node appendChild(Node newChild)
                   throws DOMException;

  public boolean hasChildNodes();

  /**
   * Under the DOM rules, deep true copies the whole subtree and false copies only this node.
   */
  public Node cloneNode(boolean deep);
}
