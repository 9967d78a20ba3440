/*
 * Runs the dialog side of a tool that inserts a sibling next to matched nodes. The dialog holds an
 * XPath, a choice of element or text, the element name or text data, and a previous/next
 * direction. generateQuery writes an xpath element and a siblingInfo element whose type, data and
 * dir attributes encode these choices. setQuery reads them back and takes a fresh snapshot, and
 * four saved values drive modification tracking.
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class XPathInsertSiblingManager extends AbstractMultiApply{

    //view
    private ClarkComboBox xpath;
    private ClarkTextField nameField;
    private JComboBox dirSelector;
    private JComboBox typeSelector;

    //content state
    private String oldXPath = "";
    private String oldName = "";
    /**
     * True stands for "next", which matches dirSelector's default index 1.
     */
    private boolean oldFollowing = true;
    private int oldType = 0;

    /**
     * Direction is compared as a boolean, with index 1 mapping to true, so a change in any one of
     * the four values counts as a modification.
     */
    public boolean isContentModified() {
      return (!nameField.getText().trim().equals(oldName) ||
              (dirSelector.getSelectedIndex() > 0) != oldFollowing ||
              !xpath.getText().trim().equals(oldXPath) ||
              typeSelector.getSelectedIndex() != oldType);
    }

    public void setContentModified(boolean flag) {
      if (flag) {
        // A trimmed name can never equal a single space, so this forces isContentModified to
        // report true until the next snapshot.
        oldName = " ";
      } else {
        oldName = nameField.getText().trim();
        oldFollowing = dirSelector.getSelectedIndex() > 0;
        oldXPath = xpath.getText().trim();
        oldType = typeSelector.getSelectedIndex();
      }
    }

    public void resetDialog() {
      nameField.setText("");
      // Resets to element and next, then snapshots through setContentModified(false), so a freshly
      // reset dialog counts as unmodified.
      dirSelector.setSelectedIndex(1);
      xpath.setText("");
      typeSelector.setSelectedIndex(0);
      setContentModified(false);
    }

    public XPathInsertSiblingManager() {
      super("XPath Insert Sibling");
    }

    /**
     * Unlike the insert-parent dialog, both elements are always written and the texts are
     * untrimmed; selector index 0 maps to "element" and "p", any other index to "text" and "n".
     */
    public Document generateQuery() {
        Document result = Loader.getEmptyDocument();
        Element root = result.createElement("InsertSiblingQuery");
        result.appendChild(root);
        Element aux = result.createElement("xpath");
        aux.appendChild(result.createTextNode(xpath.getText()));
        root.appendChild(aux);
        Element sibInfo = result.createElement("siblingInfo");
        sibInfo.setAttribute("type", (typeSelector.getSelectedIndex() == 0)?"element" : "text");
        // The processor trims data only for element names, so leading and trailing spaces in text
        // data survive into the inserted text node.
        sibInfo.setAttribute("data", nameField.getText());
        sibInfo.setAttribute("dir", (dirSelector.getSelectedIndex() == 0)?"p" : "n");
        root.appendChild(sibInfo);
        return result;
    }

    public int getToolID() {
        return 9;
    }

    public String setQuery(Document doc) {
        String result;
        LinkedList aux = MainXPath.processXPath("/xpath/text()", doc.getDocumentElement());
        xpath.setText(aux.size() > 0? aux.getFirst().toString() : "");
        aux = MainXPath.processXPath("/siblingInfo", doc.getDocumentElement());
        Element e = (aux.size() == 0)? null : (Element) aux.getFirst();
        nameField.setText((e == null)? "" : e.getAttribute("data"));
        // Any dir value other than "p", including a missing siblingInfo, selects next; likewise,
        // any type other than "text" selects element.
        if ((e != null) && (e.getAttribute("dir").equals("p"))) {
            dirSelector.setSelectedIndex(0);
        }
        else {
            dirSelector.setSelectedIndex(1);
        }
        if ((e != null) && (e.getAttribute("type").equals("text"))) {
            typeSelector.setSelectedIndex(1);
        }
        else {
            typeSelector.setSelectedIndex(0);
        }
        // Snapshot taken after the fields are filled, so a loaded query starts as unmodified.
        setContentModified(false);
        result = "";
        return result;
    }

    public String getApproveButtonText() {
        return "Insert Sibling";
    }

    public JPanel initSpecificPanel() {
        // Two rows: the XPath entry, then a row that reads "Insert [type] [name] as [direction]
        // sibling".
        JPanel result = new JPanel(new GridLayout(2,1));

        JPanel aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aux.add(new JLabel(" XPath :     "));
        xpath = new ClarkComboBox();
        xpath.setPreferredSize(new Dimension(400, 20));
        aux.add(xpath);
        result.add(aux);

        aux = new JPanel(new FlowLayout(FlowLayout.LEFT));
        aux.add(new JLabel("Insert"));
        typeSelector = new JComboBox();
        typeSelector.addItem(" element ");
        typeSelector.addItem(" text ");
        typeSelector.setSelectedIndex(0);
        aux.add(typeSelector);
        nameField = new ClarkTextField(18);
        nameField.setPreferredSize(new Dimension(150, 22));
        aux.add(nameField);
        aux.add(new JLabel("  as  "));
        dirSelector = new JComboBox();
        dirSelector.addItem(" previous ");
        dirSelector.addItem(" next ");
        dirSelector.setSelectedIndex(1);
        aux.add(dirSelector);
        aux.add(new JLabel(" sibling"));
        result.add(aux);

        return result;
    }

}
