/*
 * A modal dialog that shows the index's first child as a tree of groups, lets the user add or
 * remove fileGroup elements under the selected node, and stores the chosen group's path in the
 * public path field. Tree selection keeps current pointing at the last selected element, and every
 * button handler works on that element. Edits change the index in memory and set needsUpdate; the
 * index is written through DocumentManager only when Choose or Cancel is pressed. A double click
 * acts like Choose, but only on a node that has no fileGroup children.
 */
package clark.internalFiles;

import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * <p>A Dialog that allows the user to select a group name.
 */
public class ChooseFolder
  extends JDialog
  implements ActionListener, TreeSelectionListener {

  JTree tree;
  /**
   * The element the buttons act on; it starts as the index's first child and then follows the tree
   * selection.
   */
  Element current;
  /**
   * Set after any add or removal; Choose and Cancel save the index only when it is true.
   */
  private boolean needsUpdate = false;
  /**
   * The display path of the chosen group; it stays null unless Choose succeeds.
   */
  public String path;
  /**
   * While true, Choose refuses any path under Root : SYSTEM : Queries.
   */
  private boolean hasProtection = true;

  public ChooseFolder(JDialog parent, String folder) {
    super(parent, "Document Groups Hierarchy", true);

    JPanel data = new JPanel(new BorderLayout());

    tree = initFileTree(folder);
    JScrollPane sPane2 = new JScrollPane(tree);
    sPane2.setPreferredSize(new Dimension(400, 400));

    //action buttons
    JPanel buttons = new JPanel();

    JButton createGroup = new JButton("New Group");
    createGroup.addActionListener(this);
    buttons.add(createGroup);

    // Its label is also the action command that actionPerformed matches.
    JButton renameGroup = new JButton("Remove Group");
    renameGroup.addActionListener(this);
    buttons.add(renameGroup);

    JButton ok = new JButton("Choose");
    ok.setActionCommand("OK");
    ok.addActionListener(this);
    this.getRootPane().setDefaultButton(ok);
    buttons.add(ok);

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(this);
    buttons.add(cancel);

    data.add(buttons, BorderLayout.SOUTH);
    data.add(sPane2, BorderLayout.CENTER);

    getContentPane().add(data);
    pack();
    setLocationRelativeTo(getOwner());

    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // if a double click is done
        if (e.getClickCount() > 1 && ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)) {
          // A group that still holds fileGroup children cannot be picked by double click.
          if (current != null && MainXPath.processXPath("fileGroup", current).size() > 0) {
            // cannot select folder!
            return;
          }

          // fake action performed
          actionPerformed(new ActionEvent(tree, -1, "OK"));
        }
      }
    });
  }

  public void disablePathProtection() {
    hasProtection = false;
  }

  public Element getSelectedGroupNode() {
    return current;
  }

  private JTree initFileTree(String curSel) {
    Element index = DocumentManager.getManager().getIndex();

    JTree tmp = new JTree();

    current = (Element) index.getFirstChild();

    FileTreeModel model = new FileTreeModel(current);

    tmp.setModel(model);
    tmp.setCellRenderer(model);

    tmp.getSelectionModel().addTreeSelectionListener(this);

    // The current folder string is turned into an XPath and resolved against the index; if nothing
    // matches, no initial selection is made and current stays the root.
    TreePath curPath = DocumentUtils.stringToTreePath(DocumentUtils.local2XPath(curSel), index);
    if (curPath != null) {
      tmp.setSelectionPath(curPath);
    }

    return tmp;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      // update index if needed
      if (needsUpdate) {
        // save data
        DocumentManager.getManager().updateIndex();
        // Cleared so that a later Cancel, after an early return below, does not write the index
        // again.
        needsUpdate = false;
      }

      TreePath path = tree.getSelectionPath();
      if (path == null) {
        return;
      }

      // When getFolderPath returns null, the dialog simply stays open.
      String docPath = FileManager.getFolderPath(path);
      if (docPath == null) {
        return;
      }

      if (hasProtection && docPath.startsWith("Root : SYSTEM : Queries :")) {
        // show an error
        JOptionPane.showMessageDialog(this, "The system cannot save the result documents as queries!");
        return;
      }

      this.path = docPath;
      // The chosen node replaces current, so getSelectedGroupNode returns the group that matches
      // path.
      current = (Element) path.getLastPathComponent();

      // destroy dialog
      dispose();
    } else if (e.getActionCommand().equals("Cancel")) {
      if (needsUpdate) {
        DocumentManager.getManager().updateIndex();
      }
      dispose();
    } else if (e.getActionCommand().equals("New Group")) {
      // Captured before the edit so the model event can target this subtree and the selection can
      // be restored; a null path falls back to the root.
      TreePath path = tree.getSelectionPath();
      // create a entry and position it correctly
      String newGroupName = DocumentUtils.readGroupName(this, DocumentManager.getManager().getIndex(), current);

      if (newGroupName != null && newGroupName.trim().length() != 0) {
        // create element
        Element newGroup = current.getOwnerDocument().createElement("fileGroup");
        newGroup.setAttribute("name", newGroupName.trim());

        // The new group goes in first, and sortEntries then reorders the fileGroup children.
        if (current.getFirstChild() != null) {
          current.insertBefore(newGroup, current.getFirstChild());
        } else {
          current.appendChild(newGroup);
        }

        // resort the folders
        DocumentManager.sortEntries(current, "fileGroup");

        // mark the index for update
        needsUpdate = true;

        //  update tree & model
        ((FileTreeModel) tree.getModel()).fireTreeStructureChanged(this, path != null ? path.getPath() : new Object[] {tree.getModel().getRoot()}, null, null);
        tree.setSelectionPath(path);
      }
    } else if (e.getActionCommand().equals("Remove Group")) {
      // Groups that DocumentUtils marks as required are never removed.
      if (DocumentUtils.isFolderRequired(current)) {
        JOptionPane.showMessageDialog(this, "The group " + current.getAttribute("name") + " is required by the system\nand cannot be removed!", "Removal Not Allowed", JOptionPane.ERROR_MESSAGE);
        return;
      }

      // delete selected node
      if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected group ?", "Remove Document Group", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
        return;
      }

      Element removed = current;
      // Selection moves to the parent before the node is detached; if the parent has no tree path,
      // the first child of the document element is selected instead.
      current = (Element) current.getParentNode();

      TreePath newPath = DocumentUtils.getTreePath(current);
      if (newPath != null) {
        tree.setSelectionPath(newPath);
      } else {
        tree.setSelectionPath(DocumentUtils.getTreePath(current.getOwnerDocument().getDocumentElement().getFirstChild()));
      }
      current.removeChild(removed);

      // Refreshes the subtree under the node that is now selected.
      TreePath path = tree.getSelectionPath();
      ((FileTreeModel) tree.getModel()).fireTreeStructureChanged(this, path.getPath(), null, null);
      tree.setSelectionPath(path);

      needsUpdate = true;
    }
  }

  public void valueChanged(TreeSelectionEvent event) {
    TreePath node = event.getNewLeadSelectionPath();
    if (node == null) {
      return;
    }

    // Only the lead path counts, so a cleared selection leaves current unchanged.
    current = (Element) node.getLastPathComponent();
  }
}
