/*
 * Keeps a DTD together with its per-DTD editor settings: doctype, display name, layout managers,
 * tokenizer name, feature selector and attribute sort manager. The three-argument constructor
 * creates the layout, selector and sort managers only when a DTD is given; the tree layout starts
 * null and is set later. update replaces the DTD with a new version. It compares the declared
 * elements in both directions, confirms the default doctype with the user when needed, and passes
 * the new DTD to each existing manager before storing it.
 */
package clark.memory;

import clark.dialogs.DialogUtils;
import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;
import clark.editor.XMLTree.layout.TreeLayoutManager;
import clark.sort.AttrSortManager;
import clark.tokenizer.FeatureSelectorManager;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DTDInfo implements Serializable {
  private DTD dtd;
  private String docType;
  private String description;
  private LayoutManager layoutManager = null;
  private TreeLayoutManager treeLayout = null;
  private String tokenizer = null;
  private FeatureSelectorManager tokeselector = null;
  private AttrSortManager attrsortmanager;
  /**
   * Marked transient, so it is not serialized; after deserialization the initializer does not run
   * and the field is null rather than an empty table.
   */
  public transient Hashtable elementValues = new Hashtable();

  public DTDInfo() {
    dtd = null;
    docType = "";
    description = "";
  }

  public DTDInfo(DTD dtd, String docType, String description) {
    this.dtd = dtd;
    this.docType = docType;
    this.description = description;

    if (dtd != null) {
      layoutManager = new LayoutManager(dtd);
      tokenizer = Memory.DEFAULT_TOKENIZER;
      tokeselector = new FeatureSelectorManager(dtd);
      attrsortmanager = new AttrSortManager();
    }
  }

  /**
   * Requires the stored DTD to be non-null, since both comparisons below call into it.
   */
  public void update(DTD dtd) {
    // Collects elements that the new DTD declares and the current one does not.
    Vector newElems = new Vector();
    ListIterator it = dtd.getAllTags();

    while (it.hasNext()) {
      String el = (String) it.next();

      if (!this.dtd.isElementDeclared(el)) {
        newElems.add(el);
      }
    }

    // Collects elements that the current DTD declares and the new one lacks.
    Vector missingElems = new Vector();
    it = this.dtd.getAllTags();

    while (it.hasNext()) {
      String el = (String) it.next();

      if (!dtd.isElementDeclared(el)) {
        missingElems.add(el);
      }
    }

    // Any difference in element sets triggers the full update; with identical sets only the
    // attribute sort manager is refreshed and the DTD is replaced.
    if (newElems.size() != 0 || missingElems.size() != 0) {
      String doctype = dtd.getDOCTYPE();

      // When the new DTD has no DOCTYPE of its own, the stored doctype is kept if the new DTD
      // still declares it; otherwise the user chooses from the new DTD's elements, with the first
      // one preselected.
      if (doctype.length() == 0) {
        if (!dtd.isElementDeclared(docType)) {
          it = dtd.getAllTags();
          LinkedList elements = new LinkedList();

          while (it.hasNext())
            elements.add(it.next());

          doctype = (String) JOptionPane.showInputDialog(ClarkEditor.clarkFrame,
              "Old default DOCTYPE not found. Please, choose a new one:",
              "Updating DTD",
              JOptionPane.PLAIN_MESSAGE, null, elements.toArray(),
              elements.getFirst());

          // A null choice leaves the stored DTD, doctype and all managers untouched.
          if (doctype == null) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                "The DTD is not updated!", "Update Cancelled",
                JOptionPane.WARNING_MESSAGE);

            return;
          }
        } else {
          doctype = docType;
        }
      }

      // Example: gaining 'note' and losing 'memo' lists note under New elements and memo under
      // Missing elements.
      String message = "The following differences were detected:";

      if (newElems.size() > 0) {
        message += "\n  New elements:";

        for (int i = 0; i < newElems.size(); i++) {
          message += "\n          " + newElems.get(i);
        }
      }

      if (missingElems.size() > 0) {
        message += "\n  Missing elements:";

        for (int i = 0; i < missingElems.size(); i++) {
          message += "\n          " + missingElems.get(i);
        }
      }

      DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Result Info",
                                   message);

      // The chosen doctype is written both into this record and into the new DTD; the cast
      // requires the DTD to be a DTDImpl.
      docType = doctype;
      ((DTDImpl) dtd).setDOCTYPE(docType);

      // Each manager is updated only if it exists; the tree layout in particular may still be null
      // here.
      if (layoutManager != null) {
        layoutManager.update(dtd);
      }

      if (treeLayout != null) {
        treeLayout.update(dtd);
      }

      if (tokeselector != null) {
        tokeselector.update(dtd);
      }

      if (attrsortmanager != null) {
        attrsortmanager.update(dtd);
      }

      this.dtd = dtd;
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "The DTD update was successfully completed!",
                                    "Update Completed",
                                    JOptionPane.INFORMATION_MESSAGE);
    } else {
      if (attrsortmanager != null) {
        attrsortmanager.update(dtd);
      }

      this.dtd = dtd;
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "The DTD update was successfully completed!",
                                    "Update Completed",
                                    JOptionPane.INFORMATION_MESSAGE);
    }
  }

  public String getName() {
    return description;
  }

  public String getDoctype() {
    return docType;
  }

  public String getTokenizer() {
    return tokenizer;
  }

  public LayoutManager getLayoutManager() {
    return layoutManager;
  }

  public TreeLayoutManager getTreeLayout() {
    return treeLayout;
  }

  public FeatureSelectorManager getTokeSelector() {
    return tokeselector;
  }

  public AttrSortManager getAttrSortManager() {
    return attrsortmanager;
  }

  public DTD getDTD() {
    return dtd;
  }

  public void setName(String description) {
    this.description = description;
  }

  public void setDoctype(String doc) {
    docType = doc;
  }

  public void setTokenizer(String tok) {
    tokenizer = tok;
  }

  public void setLayoutManager(LayoutManager m) {
    layoutManager = m;
  }

  public void setTreeLayout(TreeLayoutManager m) {
    treeLayout = m;
  }

  public void setTokeSelector(FeatureSelectorManager tokeselector) {
    this.tokeselector = tokeselector;
  }

  public void setAttrSortManager(AttrSortManager attrsortmanager) {
    this.attrsortmanager = attrsortmanager;
  }

  public void setDTD(DTD theDTD) {
    dtd = theDTD;
  }

}
