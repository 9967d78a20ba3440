/*
 * Modal dialog that lets the user pick one loaded document by its description. showDialog builds
 * the list from MEMORY on each call, sorting the descriptions while keeping a parallel array of
 * keys aligned. It then blocks until OK or Cancel closes the dialog. The selected row's key is
 * returned, or null when nothing was chosen.
 */
package clark.editor;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class XMLChooser extends JDialog implements ActionListener {

  /**
   * Selected row index, or -1 for Cancel or no selection.
   */
  public int choice = -1;
  JList data;
  JFrame owner;

  public XMLChooser(String title) {
    // dialog
    super(ClarkEditor.clarkFrame, title, true);
    owner = ClarkEditor.clarkFrame;
  }

  public Long showDialog() {
  int i = 0;
    // Arrays are sized by getDocCount, which must match the number of keys the enumeration yields.
    String[] xmlsName = new String[ClarkEditor.MEMORY.getDocCount()];
    Long[] xmlsKey = new Long[xmlsName.length];
    Enumeration docs = ClarkEditor.MEMORY.getDocumentKeys();
    while (docs.hasMoreElements()) {
      Long key = (Long)docs.nextElement();
      xmlsName[i] = ClarkEditor.MEMORY.getDocumentDescription(key);
      xmlsKey[i] = key;
      i++;
    }
    sortIt(xmlsName, xmlsKey);
    this.data = new JList(xmlsName);
    this.data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.getViewport().add(this.data);
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout());
    JButton okButton = new JButton("OK");
    okButton.addActionListener(this);
    getRootPane().setDefaultButton(okButton);
    panel.add(okButton);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    panel.add(cancelButton);
    getContentPane().add("Center", scrollPane);
    getContentPane().add("South", panel);
    setSize(400, 200);
    setLocation(new Point(this.owner.getSize().width/2 - 200, this.owner.getSize().height/2-200));
    // For a modal dialog, show blocks until actionPerformed calls dispose, so choice is set by the
    // time it returns.
    this.show();
    if (this.choice==-1) return null;
    return xmlsKey[this.choice];
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      // getSelectedIndex gives -1 when no row is selected, so OK with nothing selected also
      // returns null.
      this.choice = this.data.getSelectedIndex();
      dispose();
    }
    if (e.getActionCommand().equals("Cancel")) {
      this.choice = -1;
      dispose();
    }
  }

  /**
   * Gnome sort on a1 by String.compareTo, which is case-sensitive, swapping a2 in step so each key
   * stays with its name. After a swap it steps back to recheck the previous pair. For example,
   * {"b","c","a"} becomes {"b","a","c"} and then {"a","b","c"}.
   */
  public static void sortIt(String[] a1, Object[] a2) {
  int i = 0;
  String tmp1;
  Object tmp2;

    while(i < a1.length - 1) {
      if (a1[i].compareTo(a1[i+1]) > 0) {
        tmp1 = a1[i+1];
        a1[i+1] = a1[i];
        a1[i] = tmp1;

        tmp2 = a2[i+1];
        a2[i+1] = a2[i];
        a2[i] = tmp2;

        if (i > 0) i--;
        else i++;
      }  else {
        i++;
      }
    }
  }


}
