package clark.internalFiles;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog to choose documents from the index that are not yet in a folder
 */
class DocumentChooser extends JDialog implements ActionListener, MouseListener {
  /**
   * Stays null unless "Add Selected" or a double click sets it, so closing the dialog returns
   * null.
   */
  Object result[];

  JList docList;

  String dtdFilter;

  // creates the dialog
  public DocumentChooser(JDialog parent) {
    super(parent, "All Documents", true);
    result = null;
    dtdFilter = null;
  }

  // restricts the listed documents to the given dtd
  public void setDTDFilter(String dtd) {
    dtdFilter = dtd;
  }

  /**
   * docs must hold /fileDescr/file entries. Names already listed as entry children of folder are
   * left out. With dtdFilter "x" the query becomes /fileDescr/file[dtd/text() = "x"]/dn/text().
   */
  public Object[] showAllDocuments(Element docs, Element folder) {
    String xPath = "/fileDescr/file";

    if (dtdFilter != null) {
      xPath = xPath + "[dtd/text() = \"" + dtdFilter + "\"]";
      setTitle("Documents for dtd '" + dtdFilter + "'");
    }

    LinkedList alldocs = MainXPath.processXPath(xPath + "/dn/text()", docs);
    // documents already in the folder
    LinkedList chosen = DocumentUtils.nodes2list(MainXPath.processXPath("child::entry/text()", folder));

    // convert results to list of strings
    LinkedList allnames = DocumentUtils.nodes2list(alldocs);

    // remove already chosen documents
    ListIterator toremove = allnames.listIterator();
    while (toremove.hasNext()) {
      // Comparison is by string, since chosen holds the entry texts.
      if (chosen.contains(toremove.next().toString())) {
        toremove.remove();
      }
    }

    // create array with display values
    Object[] choices = allnames.toArray();
    // sort names
    Arrays.sort(choices);

    docList = new JList(choices);
    docList.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    docList.addMouseListener(this);

    // create buttons
    JPanel buttons = new JPanel();
    JButton addB = new JButton("Add Selected");
    // Nothing left to choose disables "Add Selected".
    addB.setEnabled(choices != null && choices.length > 0);
    addB.addActionListener(this);
    buttons.add(addB);

    JButton closeB = new JButton("Close");
    closeB.addActionListener(this);
    buttons.add(closeB);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(docList), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    setSize(320, 200);
    setLocationRelativeTo(getOwner());

    // modal dialog, blocks until closed
    show();
    return result;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Add Selected")) {
      // return all selected documents
      result = docList.getSelectedValues();
      dispose();
    } else if (e.getActionCommand().equals("Close")) {
      dispose();
    }
  }

  public void mouseClicked(MouseEvent e) {
    // a double click selects the document and closes the window
    if (e.getClickCount() > 1) {
      // get value
      int indx = docList.locationToIndex(e.getPoint());
      // On a non-empty list locationToIndex returns the nearest item, so a double click below the
      // last item picks the last item. It returns -1 only when the list is empty.
      if (indx == -1) {
        return;
      }

      // close dialog and return selected value
      result = new Object[1];
      // Only the double-clicked item is returned, even if other items are selected.
      result[0] = docList.getModel().getElementAt(indx);
      dispose();
    }
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }
}
