/*
 * Runs the dialog side of a tool that wraps nodes in a new parent element. The dialog has an XPath
 * combo box and a tag-name text field. generateQuery turns their trimmed contents into a small
 * query document, and setQuery loads such a document back into the fields. Modification tracking
 * compares the current trimmed field text with two saved strings, which setQuery, resetDialog and
 * setContentModified(false) refresh. initSpecificPanel creates both fields, so it must run before
 * any method that reads them.
 */
package clark.xpathTools;

import clark.common.ClarkComboBox;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class XPathInsertParentManager extends AbstractMultiApply{
    //view
    private ClarkComboBox xpath;
    private ClarkTextField tagField;

    //content state
    private String oldTag = "";
    private String oldXPath = "";

    /**
     * Reports a change when either trimmed field differs from its saved value; for example, a
     * saved tag "div" against a field holding " div " still counts as unmodified.
     */
    public boolean isContentModified() {
      return (!tagField.getText().trim().equals(oldTag) ||
              !xpath.getText().trim().equals(oldXPath));
    }

    public void setContentModified(boolean flag) {
      if (flag) {
        // A single space can never equal a trimmed field text, so forcing the flag makes
        // isContentModified return true until the next save.
        oldTag = " ";
      } else {
        oldTag = tagField.getText().trim();
        oldXPath = xpath.getText().trim();
      }
    }

    public void resetDialog() {
      tagField.setText("");
      xpath.setText("");
      oldTag = "";
      oldXPath = "";
    }

    public XPathInsertParentManager() {
      super("XPath Insert Parent");
    }

    /**
     * Each child element is written only when its trimmed field is non-empty, so an empty dialog
     * yields a bare InsertParentQuery root with no xpath or parentTag child.
     */
    public Document generateQuery() {
        Document result = Loader.getEmptyDocument();
        Element root = result.createElement("InsertParentQuery");
        result.appendChild(root);
        if (xpath.getText().trim().length() > 0) {
            Element aux = result.createElement("xpath");
            aux.appendChild(result.createTextNode(xpath.getText().trim()));
            root.appendChild(aux);
        }
        if (tagField.getText().trim().length() > 0) {
            Element aux = result.createElement("parentTag");
            aux.appendChild(result.createTextNode(tagField.getText().trim()));
            root.appendChild(aux);
        }
        return result;
    }

    public int getToolID() {
        // Fixed identifier for this tool; the sibling tool uses 9.
        return 8;
    }

    /**
     * Reading the query back also resets the saved state, so a freshly loaded query counts as
     * unmodified. The return value is always empty: there is nothing to warn about.
     */
    public String setQuery(Document doc) {
        String result;
        // Both paths are evaluated against the document element, which matches the layout written
        // by generateQuery; a missing child leaves its field empty.
        LinkedList aux = MainXPath.processXPath("/xpath/text()", doc.getDocumentElement());
        xpath.setText(aux.size() > 0? aux.getFirst().toString() : "");
        aux = MainXPath.processXPath("/parentTag/text()", doc.getDocumentElement());
        tagField.setText(aux.size() > 0? aux.getFirst().toString() : "");
        oldTag = tagField.getText();
        oldXPath = xpath.getText();
        result = "";
        return result;
    }

    public String getApproveButtonText() {
        return "Insert Parent";
    }

    public JPanel initSpecificPanel() {
        // Two rows stacked by a one-column grid, with the XPath entry on top and the parent name
        // below.
        JPanel result = new JPanel(new GridLayout(2,1));

        JPanel aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aux.add(new JLabel(" XPath :     "));
        xpath = new ClarkComboBox();
        xpath.setPreferredSize(new Dimension(400, 20));
        aux.add(xpath);
        result.add(aux);

        aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aux.add(new JLabel(" New Parent Name:"));
        tagField = new ClarkTextField(20);
        tagField.setPreferredSize(new Dimension(160, 22));
        aux.add(tagField);
        result.add(aux);

        return result;
    }
}
