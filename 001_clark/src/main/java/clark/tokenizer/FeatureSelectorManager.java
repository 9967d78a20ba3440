package clark.tokenizer;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.KeyLoader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The "Element Features" of one DTD. Each row is an element of the DTD with its
 * tokenizer ("" = the DTD tokenizer), its "is number" flag, its value keys
 * (GrammarKey list) and the tool flag (true = the keys' own tokenizers are
 * ignored). Row i is the entry at index i of the five lists, and the row order is
 * the order of the elements when sorting.
 */
public class FeatureSelectorManager implements Serializable {

  /**
   * The five lists are parallel. Every change of row count or order must touch all five, or rows
   * mix their settings.
   */
  private LinkedList element = new LinkedList();

  private LinkedList tokenizer = new LinkedList();

  private LinkedList values = new LinkedList();

  private LinkedList tool = new LinkedList();

  private LinkedList number = new LinkedList();

  private transient LinkedList uelement;

  private transient LinkedList utokenizer;

  private transient LinkedList uvalues;

  private transient LinkedList utool;

  private transient LinkedList unumber;

  public FeatureSelectorManager(DTD dtd) {
    ListIterator it = dtd.getAllTags();
    while (it.hasNext()) {
      addRow( (String) it.next());
    }
  }

  private void addRow(String el) {
    element.add(el);
    tokenizer.add("");
    values.add(new LinkedList());
    // Defaults: DTD tokenizer, no keys, tool flag true, not a number.
    tool.add(new Boolean(true));
    number.add(new Boolean(false));
  }

  /**
   * Keeps the rows of the elements the new DTD still declares and adds rows for
   * its new elements.
   */
  public void update(DTD dtd) {
    // i moves on only when the row is kept, because removeRow shifts the next row into place i.
    for (int i = 0; i < element.size(); ) {
      if (!dtd.isElementDeclared( (String) element.get(i))) {
        removeRow(i);
      } else {
        i++;
      }
    }
    // New elements go to the end of the sorting order, and kept rows keep their order.
    ListIterator it = dtd.getAllTags();
    while (it.hasNext()) {
      String el = (String) it.next();
      if (element.indexOf(el) == -1) {
        addRow(el);
      }
    }
  }

  private void removeRow(int row) {
    element.remove(row);
    tokenizer.remove(row);
    values.remove(row);
    tool.remove(row);
    number.remove(row);
  }

  /**
   * Swaps two rows, which changes the sorting order of their elements.
   */
  public void change(int row, int row1) {
    LinkedList[] all = {element, tokenizer, values, tool, number};
    for (int i = 0; i < all.length; i++) {
      Object t = all[i].get(row);
      all[i].set(row, all[i].get(row1));
      all[i].set(row1, t);
    }
  }

  public boolean isNumber(int row) {
    return ( (Boolean) number.get(row)).booleanValue();
  }

  public void setNumber(int row, boolean b) {
    number.set(row, new Boolean(b));
  }

  /**
   * True when the text of the element is sorted as a number.
   */
  public boolean isNumber(String el) {
    int i = element.indexOf(el);
    return i != -1 && isNumber(i);
  }

  /**
   * The place of the element in the sorting order, or -1.
   */
  public int getPosition(String el) {
    return element.indexOf(el);
  }

  public int getRowCount() {
    return element.size();
  }

  public String getElement(int row) {
    return (String) element.get(row);
  }

  public String getTokenizer(int row) {
    return (String) tokenizer.get(row);
  }

  public LinkedList getValues(int row) {
    return (LinkedList) values.get(row);
  }

  public boolean getToolSettings(int row) {
    return ( (Boolean) tool.get(row)).booleanValue();
  }

  public void setTokenizer(int row, String tok) {
    tokenizer.set(row, tok);
  }

  public void setValues(int row, LinkedList keys, boolean toolSettings) {
    values.set(row, keys);
    tool.set(row, new Boolean(toolSettings));
  }

  /**
   * The tokenizer name set for the element, or "" when the DTD tokenizer is used.
   */
  public String getTokenizer(String el) {
    int i = element.indexOf(el);
    if (i == -1) {
      return "";
    }
    return (String) tokenizer.get(i);
  }

  /**
   * The value keys of the element; empty when none.
   */
  public LinkedList getValues(String el) {
    int i = element.indexOf(el);
    if (i == -1) {
      return new LinkedList();
    }
    return (LinkedList) values.get(i);
  }

  /**
   * True when the keys' own tokenizers are ignored.
   */
  public boolean getToolSettings(String el) {
    int i = element.indexOf(el);
    if (i == -1) {
      // The default for an unknown element matches the one addRow gives.
      return true;
    }
    return ( (Boolean) tool.get(i)).booleanValue();
  }

  // /////////////////////////////////////////////////////////////////////////

  public void undoint() {
    // Only the outer lists are copied; each row's key list is shared with the snapshot. A key list
    // changed in place is not rolled back, but one replaced by setValues is.
    uelement = new LinkedList(element);
    utokenizer = new LinkedList(tokenizer);
    uvalues = new LinkedList(values);
    utool = new LinkedList(tool);
    unumber = new LinkedList(number);
  }

  public void undo() {
    // Copied again, so the snapshot stays usable for a later undo.
    element = new LinkedList(uelement);
    tokenizer = new LinkedList(utokenizer);
    values = new LinkedList(uvalues);
    tool = new LinkedList(utool);
    number = new LinkedList(unumber);
  }

  public void clear() {
    uelement = null;
    utokenizer = null;
    uvalues = null;
    utool = null;
    unumber = null;
  }

  // /////////////////////////////////////////////////////////////////////////

  /**
   * Root CLaRK_document_element_features, one "element" child per row with keys
   * (as KeyLoader writes them). processDOM reads the same format.
   */
  public Element createDOM(Document doc, String dtdName, String dtdTokenizer) {
    Element root = doc.createElement("CLaRK_document_element_features");
    // Appended only to an empty document; otherwise the caller places the returned root.
    if (doc.getDocumentElement() == null) {
      doc.appendChild(root);
    }
    root.setAttribute("dtd", dtdName);
    root.setAttribute("tokenizer", (dtdTokenizer == null) ? "" : dtdTokenizer);
    for (int i = 0; i < element.size(); i++) {
      Element line = doc.createElement("element");
      line.setAttribute("name", (String) element.get(i));
      line.setAttribute("tokenizer", (String) tokenizer.get(i));
      line.setAttribute("isNumber", isNumber(i) ? "y" : "n");
      line.setAttribute("grammar_settings", getToolSettings(i) ? "true" : "false");
      LinkedList keys = (LinkedList) values.get(i);
      for (int j = 0; j < keys.size(); j++) {
        line.appendChild(KeyLoader.writeKey( (ClarkKey) keys.get(j), doc));
      }
      root.appendChild(line);
    }
    return root;
  }

  /**
   * Reads the rows written by createDOM for the elements this manager has, in the
   * order they were written.
   */
  public void processDOM(Element el) {
    LinkedList lines = MainXPath.processXPath("element", el);
    int next = 0;
    for (int i = 0; i < lines.size(); i++) {
      Element line = (Element) lines.get(i);
      int row = element.indexOf(line.getAttribute("name"));
      // Skips names this manager does not have (-1) and names already placed. E.g. rows [a, b, c]
      // read as c, a become [c, b, a], then [c, a, b]. Rows not written keep the places after.
      if (row < next) {
        continue;
      }
      if (row != next) {
        change(row, next);
        row = next;
      }
      next++;
      // Only "y" marks a number.
      number.set(row, new Boolean(line.getAttribute("isNumber").equals("y")));
      String tok = line.getAttribute("tokenizer");
      // A tokenizer that is not in memory falls back to "".
      if (tok == null || ClarkEditor.MEMORY.getTokenizer(tok) == null) {
        // unknown tokenizers fall back to the DTD tokenizer
        tok = "";
      }
      tokenizer.set(row, tok);
      // Any value but "false" gives true, the same default that addRow gives.
      tool.set(row, new Boolean(!"false".equals(line.getAttribute("grammar_settings"))));
      LinkedList keys = new LinkedList();
      LinkedList kl = MainXPath.processXPath("key", line);
      for (int j = 0; j < kl.size(); j++) {
        // Keys that cannot be read are dropped, and their error text is not kept.
        ClarkKey k = KeyLoader.readKey( (Element) kl.get(j), (byte) 1, new StringBuffer());
        if (k != null) {
          keys.add(k);
        }
      }
      values.set(row, keys);
    }
  }
}
