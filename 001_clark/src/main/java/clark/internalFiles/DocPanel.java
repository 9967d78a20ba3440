package clark.internalFiles;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Allows the user to select internal documents from the index
 * and displays them in a list
 */
public class DocPanel extends JPanel implements ActionListener {
  private JList selected;
  /**
   * Backing data for the list. setListData is called after every change so the list shows the
   * current contents.
   */
  private Vector model;
  private Dialog parent;

  // creates the panel with its list of selected documents
  public DocPanel(Dialog parent) {
    super(new BorderLayout());
    this.parent = parent;

    add(new JLabel("Selected Documents:"), BorderLayout.NORTH);

    // create the button panel
    JPanel buttons = new JPanel(new GridLayout(3, 1, 10, 10));

    JButton addButton = new JButton("Add Documents");
    addButton.addActionListener(this);
    buttons.add(addButton);
    JButton remButton = new JButton("Remove Documents");
    remButton.addActionListener(this);
    buttons.add(remButton);
    JButton clearButton = new JButton("Clear All");
    clearButton.addActionListener(this);
    buttons.add(clearButton);

    JPanel eastPanel = new JPanel();
    eastPanel.add(buttons);
    add(eastPanel, BorderLayout.EAST);

    // initialise list
    model = new Vector();
    selected = new JList();
    JScrollPane selPane = new JScrollPane(selected);
    add(selPane, BorderLayout.CENTER);

    // set sensible border
    setBorder(BorderFactory.createTitledBorder("Internal Documents"));
  }

  // returns a list of the selected documents
  public LinkedList useWhat() {
    // Returns a copy, so the caller can change it without affecting the panel.
    return new LinkedList(model);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Add Documents")) {
      DocumentSelector docSel = new DocumentSelector(parent);
      Object internal[] = docSel.showDialog();
      // null or empty means the selector was closed without choosing anything.
      if (internal == null || internal.length == 0) {
        return;
      }

      // append the array to the vector as long as its not already contained
      for (int i = 0; i < internal.length; i++) {
        // Documents already in the list, by equals, are skipped, so adding the same document twice
        // keeps one entry.
        if (model.indexOf(internal[i]) == -1) {
          model.add(internal[i]);
        }
      }

      // update list
      selected.setListData(model);
    } else if (e.getActionCommand().equals("Remove Documents")) {
      // get selected indices
      int indices[] = selected.getSelectedIndices();
      if (indices == null || indices.length == 0) {
        return;
      }

    // remove the element at the specified index backwards
    for (int i = indices.length - 1; i >= 0; i--) {
      model.remove(indices[i]);
    }

    // update list
    selected.setListData(model);
  }
    // remove all elements
    else if (e.getActionCommand().equals("Clear All")) {
      model.clear();
      selected.setListData(model);
    }
  }
}
