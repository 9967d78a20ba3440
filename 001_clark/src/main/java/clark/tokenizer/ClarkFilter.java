package clark.tokenizer;

import clark.w3c.dom.Node;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A named filter: the token categories and the element names to ignore.
 * A filtered token or element is dropped, or marked as skipped for the matchers.
 */
public class ClarkFilter implements Serializable {

  private String name;

  /** the token categories to filter */
  private LinkedList toke = new LinkedList();

  /** the element names to filter */
  private LinkedList elements = new LinkedList();

  public ClarkFilter(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the token categories to filter.
   */
  public void updateToke(LinkedList categories) {
    // The list is copied, so later changes to the caller's list do not affect the filter. Null
    // gives an empty list.
    toke = new LinkedList();
    if (categories != null) {
      toke.addAll(categories);
    }
  }

  /**
   * Sets the element names to filter.
   */
  public void updateElements(LinkedList names) {
    elements = new LinkedList();
    if (names != null) {
      elements.addAll(names);
    }
  }

  /**
   * The internal list is returned, so changes made through it change the filter.
   */
  public LinkedList getToke() {
    return toke;
  }

  public LinkedList getElements() {
    return elements;
  }

  /**
   * @return true when tokens of this category are to be ignored
   */
  public boolean filterToken(String category) {
    return toke.contains(category);
  }

  /**
   * @return true when the node is to be ignored: a comment, or an element whose name
   * the filter lists
   */
  public boolean filterElement(Node node) {
    if (node == null) {
      // Null is never filtered.
      return false;
    }
    // Comments are always filtered, whatever the element list holds.
    if (node.getNodeType() == Node.COMMENT_NODE) {
      return true;
    }
    return elements.contains(node.getNodeName());
  }

  public String toString() {
    return name;
  }
}
