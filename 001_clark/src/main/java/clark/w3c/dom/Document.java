/*
 * Document root node interface: gives the doctype, the root element and the implementation, and
 * acts as the factory for every other node type. Nodes made by the create methods are not yet
 * inserted anywhere in the tree.
 */
package clark.w3c.dom;

public interface Document extends Node{

  public DocumentType getDoctype();

  public  DOMImplementation getImplementation();

  public  Element getDocumentElement();

  public Element createElement(String tagName)
                              throws DOMException;

  public DocumentFragment createDocumentFragment();

  public Text createTextNode(String data);

  public Comment createComment(String data);

  public CDATASection createCDATASection(String data)
                                        throws DOMException;

  public ProcessingInstruction createProcessingInstruction(String target,
                                                          String data)
                                                   throws DOMException;

  public Attr createAttribute(String name)
                             throws DOMException;

  public EntityReference createEntityReference(String name)
                                              throws DOMException;


  /**
   * Looks up matching elements by tag name within this document.
   */
  public NodeList getElementsByTagName(String tagname);
}
