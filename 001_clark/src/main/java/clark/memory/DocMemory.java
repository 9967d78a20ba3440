/*
 * Registry of open documents, keyed by Long ids from a counter that only grows, so the ids of
 * deleted documents are not reused. Each insertion path makes the description unique by appending
 * "(1)", "(2)" and so on, and stores the document as a DOMInfo. CURRENT marks the document the
 * editor acts on. The plain accessors look the key up and read or write a DOMInfo field directly,
 * so they assume the key exists; setDoctype and setDocumentDTDName instead ignore an unknown key.
 * Saving and loading go through DOMInfo's file methods, and loaded documents are registered
 * through putDocument.
 */
package clark.memory;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.ExternalProcessor;
import clark.validator.Errors;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;

import java.util.Enumeration;
import java.util.Vector;

public class DocMemory {
  private DOMVector data;
  private Long counter;
  /**
   * Id of the active document, or null; it is public, so it can also be set without setCurrent's
   * toolbar update.
   */
  public Long CURRENT = null;

  public DocMemory() {
    data = new DOMVector();
    counter = new Long(0);
  }

  public int getDocCount() {
    return data.size();
  }

  public Enumeration getDocumentKeys() {
    return data.keys();
  }

  public Enumeration getDocumentsInfo() {
    return data.elements();
  }

  public DOMInfo getDocumentInfo(Long key) {
    return (DOMInfo) data.get(key);
  }

  public boolean isCurrent(DOMInfo info) {
    return CURRENT != null && data.getInfo(CURRENT) == info;
  }

  public Long insertDocument(Document root, String dtd, String docType,
                             String description) {
    // Example: if "doc" and "doc(1)" already exist, the new document is named "doc(2)".
    if (getDocumentByDescription(description) != null) {
      int i = 1;

      while (getDocumentByDescription(description + "(" + i + ")") != null)
        i++;

      description += "(" + i + ")";
    }

    // The undo manager is built with the same id the document is stored under.
    data.put(counter,
             new DOMInfo(root, dtd, docType, description,
                         new UndoManager(counter), new Errors()));

    // Returns the id just used, then advances the counter for the next insertion.
    Long res = new Long(counter.longValue());
    counter = new Long(counter.longValue() + 1);

    return res;
  }

  public Long insertTemporaryDocument(Document root, String dtd,
                                      String description) {
    if (getDocumentByDescription(description) != null) {
      int i = 1;

      while (getDocumentByDescription(description + "(" + i + ")") != null)
        i++;

      description += "(" + i + ")";
    }

    // Temporary documents get no doctype, undo manager or error list.
    data.put(counter, new DOMInfo(root, dtd, null, description, null, null));

    Long res = new Long(counter.longValue());
    counter = new Long(counter.longValue() + 1);

    return res;
  }

  public void deleteDocument(Long key) {
    data.remove(key);

    // Deleting the active document also clears CURRENT.
    if (CURRENT != null && key.longValue() == CURRENT.longValue())
      CURRENT = null;
  }

  public Document getDocument(Long key) {
    return data.getInfo(key).root;
  }

  /**
   * The current-document accessors require CURRENT to be set to an existing key.
   */
  public int getCurrentDocStatus() {
    return data.getInfo(CURRENT).type;
  }

  public ExternalProcessor getCurrentDocHandler() {
    return data.getInfo(CURRENT).manager;
  }

  public boolean isCurrentModified() {
    return data.getInfo(CURRENT).isModified;
  }

  /**
   * Window titles are refreshed only when the flag actually changes; for example, marking an
   * already modified document again does nothing visible.
   */
  public void setCurrentModified(boolean flag) {
    boolean toUpdate = false;

    if (flag) {
      if (!isCurrentModified())
        toUpdate = true;
    } else {
      if (isCurrentModified())
        toUpdate = true;
    }

    data.getInfo(CURRENT).isModified = flag;

    if (toUpdate)
      ClarkEditor.clarkFrame.refreshTitles(CURRENT);
  }

  public boolean isModified(Long key) {
    return data.getInfo(key).isModified;
  }

  public void setModified(Long key, boolean isMod) {
    data.getInfo(key).isModified = isMod;
  }

  /**
   * Returns the first key whose description matches, in the table's enumeration order, or null.
   */
  public Long getDocumentIndex(String description) {
    Enumeration keys = getDocumentKeys();

    while (keys.hasMoreElements()) {
      Long key = (Long) keys.nextElement();

      if (data.getInfo(key).description.equals(description))
        return key;
    }

    return null;
  }

  /**
   * Matches trees by identity, not by content.
   */
  public Long getDocumentIndex(Document root) {
    Enumeration keys = getDocumentKeys();

    while (keys.hasMoreElements()) {
      Long key = (Long) keys.nextElement();

      if (getDocument(key) == root)
        return key;
    }

    return null;
  }

  public String getDocumentDoctype(Long key) {
    return data.getInfo(key).docType;
  }

  public void setDoctype(Long key, String doctype) {
    DOMInfo info = data.getInfo(key);

    if (info != null) {
      info.docType = doctype;
    }
  }

  public UndoManager getDocumentUndo(Long key) {
    return data.getInfo(key).undo;
  }

  public void addDocumentUndo(Long key) {
    data.getInfo(key).undo = new UndoManager(key);
  }

  public String getDocumentDTDName(Long key) {
    return data.getInfo(key).dtd;
  }

  public void setDocumentDTDName(Long key, String dtdName) {
    DOMInfo info = data.getInfo(key);

    if (info != null) {
      info.dtd = dtdName;
    }
  }

  public String getDocumentDescription(Long key) {
    return data.getInfo(key).description;
  }

  public void setDocumentDescription(Long key, String description) {
    data.getInfo(key).description = description;
  }

  public void setCurrent(Long key) {
    // Setting a key also restores that document's last XPath query into the toolbar, but only if
    // the query is non-blank; otherwise the toolbar keeps its previous text.
    CURRENT = key;

    //Update toolbar's XPath
    String xpathQuery = data.getInfo(CURRENT).getXPathQuery();
    if (xpathQuery != null && xpathQuery.trim().length() > 0) {
      ClarkEditor.toolBar.updateSearch(xpathQuery);
    }
  }

  public Long getCurrent() {
    return CURRENT;
  }

  /**
   * Returns the tree, not the key; null means the description is free, which the insert methods
   * rely on to build unique names.
   */
  public Document getDocumentByDescription(String description) {
    Enumeration keys = data.elements();

    while (keys.hasMoreElements()) {
      DOMInfo info = (DOMInfo) keys.nextElement();

      if (info.description.equals(description)) {
        return info.root;
      }
    }

    return null;
  }

  public Errors getDocumentErrors(Long key) {
    return data.getInfo(key).errors;
  }

  public Vector getDTDReferals(String description) {
    Vector res = new Vector();
    Enumeration keys = data.elements();

    while (keys.hasMoreElements()) {
      DOMInfo info = (DOMInfo) keys.nextElement();

      // description is the DTD name; the open documents using that DTD are listed.
      if (description.equals(info.dtd)) {
        res.add(info.description);
      }
    }

    return res;
  }

  public void dumpDocument(Long key, String filename) throws Exception {
    data.getInfo(key).saveToFile(filename);
  }

  public Long getDumpDocument(String filename) throws Exception {
    // Loads a saved file through DOMInfo's reading constructor and registers it under a fresh id.
    return putDocument(new DOMInfo(filename));
  }

  public Long putDocument(DOMInfo info) {
    if (getDocumentByDescription(info.description) != null) {
      int i = 1;

      while (getDocumentByDescription(info.description + "(" + i + ")") != null)
        i++;

      info.description += "(" + i + ")";
    }

    data.put(counter, info);

    // Any undo manager the loaded info had is replaced by one tied to its new id.
    info.undo = new UndoManager(counter);

    Long res = new Long(counter.longValue());
    counter = new Long(counter.longValue() + 1);

    return res;
  }

  public static DOMInfo loadDOM(String fileName) throws Exception {
    return new DOMInfo(fileName);
  }

  public Node getCurrentDocNode(Long key) {
    // A stored position whose node is no longer alive is discarded, and null is returned.
    Node node = data.getInfo(key).pos;

    if (node != null && !DOMUtils.isAlive(node)) {
      data.getInfo(key).pos = null;

      return null;
    }

    return node;
  }

  public void updateCurrentDocNode(Long key, Node node) {
    // A node owned by another document is ignored, so pos always stays inside this document's
    // tree.
    if (data.getInfo(key).root != node.getOwnerDocument())
      return;
    data.getInfo(key).pos = node;
  }

}
