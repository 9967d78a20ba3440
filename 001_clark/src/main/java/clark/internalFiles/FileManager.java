/*
 * Shows a modal dialog for browsing an XML index of documents that are arranged in nested groups,
 * choosing documents, and editing group membership. The left tree (FileTreeModel) picks a group.
 * Each selection sets `current`, and reloadList rebuilds the right-hand list, with `realData`
 * holding the DOM node behind each displayed string at the same index. A second tab lists every
 * file element of the index in a table. Most actions change the index DOM in place and set
 * `needsUpdate`, which is flushed by `manager.updateIndex()` on OK, Cancel, window closing or a
 * double-click choice; Hard Remove flushes at once. Callers read the outcome through getChosenDocs
 * or getChosenFiles after the dialog closes.
 */
package clark.internalFiles;

import clark.common.UnifiedTableModel;
import clark.editor.ClarkEditor;
import clark.multiApply.SIProvider;
import clark.multiApply.multitool.MultiQueryManager;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/**
 * The behaviour branches on `dialogType` values 1 and 3. With 1 the chosen document is remembered
 * as the last opened file. With 3, OK stays enabled and may close with no selection, double-clicks
 * never choose a document, and a Hard Remove button is added.
 */
public class FileManager
    extends JDialog
    implements ActionListener, TreeSelectionListener, MouseListener {

  private JList list;
  /**
   * Parallel to the list model: entry i of the list is backed by node i here (parent group,
   * fileGroup or entry element), so list indices are used directly to look up nodes.
   */
  private Vector realData;
  private JTree tree;
  private JTable allDocsTable;
  /**
   * The group element whose children the list shows. It is replaced by tree selection and by
   * double-clicking a group in the list.
   */
  private Element current;
  DocumentManager manager;

  private JLabel pathMonitor;
  /**
   * Stays null unless OK or a double-click picks documents, so a cancelled dialog yields null from
   * both getters.
   */
  private String[] chosenDocs = null;
  public static final String indexFile = "FileIndex.dat";
  public int dialogType = -1;

  /**
   * True once the in-memory index has been changed but `manager.updateIndex()` has not yet been
   * called for that change.
   */
  public boolean needsUpdate = false;
  /**
   * Set by loadAllDocsTableData. It must be computed before the buttons that read it are created.
   */
  private boolean hasDocs = false;
  private JButton okButton;
  private String path;
  private JButton applyButton;
  private JTabbedPane tabs;

  public FileManager(int dialogType) {
    super(ClarkEditor.clarkFrame, "Internal Document Manager", true);
    this.dialogType = dialogType;

    manager = DocumentManager.getManager();
    // The tree is built before the right panel because initRightPanel selects a tree path, and
    // that selection drives valueChanged and reloadList.
    tree = initFileTree();
    // Runs before initRightPanel and before the OK button is made, so `hasDocs` is already known
    // when Add Document, Hard Remove and OK get their enabled state.
    JPanel allDocsPanel = initAllDocs();
    JPanel rightPanel = initRightPanel();
    JSplitPane splitPanel = new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), rightPanel);
    JPanel bottomPanel = new JPanel();
    okButton = new JButton(DocumentUtils.getApproveButton(this.dialogType));

    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    okButton.setEnabled(dialogType == 3 ? true : hasDocs);

    getRootPane().setDefaultButton(okButton);
    bottomPanel.add(okButton);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    bottomPanel.add(cancelButton);

    tabs = new JTabbedPane();
    tabs.add("By Groups", splitPanel);
    tabs.add("All Documents", allDocsPanel);

    String lastOpenFile = ClarkEditor.SYSINFO.getLastInternalOpenFile();

    // `selectedTab` persists across dialog instances. Only on the first opening is a tab chosen
    // here; later openings reuse the tab saved in actionPerformed.
    if (DocumentUtils.selectedTab == -1) {
      DocumentUtils.selectedTab = 0;
      if (lastOpenFile != null && lastOpenFile.length() != 0) {
        // At this point `current` is the group restored by the tree selection in initRightPanel.
        // The query looks for an entry child whose text equals the last opened file, e.g. "a.xml";
        // if none matches, the All Documents tab is shown instead.
        LinkedList list = MainXPath.processXPath(
            "entry[text() = \"" + lastOpenFile + '\"' + "]", current);

        if (list.size() == 0) { //last file is not in the current group, show All Documents
          DocumentUtils.selectedTab = 1;
        }
      }
    }
    tabs.setSelectedIndex(DocumentUtils.selectedTab);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    pack();
    // The fixed size overrides the packed size, so the divider lands at 600 / 3 = 200 pixels.
    setSize(600, 420);
    splitPanel.setDividerLocation(getSize().width / 3);
    setLocationRelativeTo(getOwner());

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // Closing via the window frame bypasses the Cancel handler, so pending index changes are
    // flushed here as well.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        if (needsUpdate) {
          manager.updateIndex();
        }
      }
    });
  }

  private JTree initFileTree() {
    JTree result = new JTree();
    // The first child of the index document is the root group shown at the top of the tree.
    current = (Element) manager.getIndex().getFirstChild();

    FileTreeModel model = new FileTreeModel(current);
    result.setModel(model);
    result.setCellRenderer(model);
    result.getSelectionModel().addTreeSelectionListener(this);
    return result;
  }

  private JPanel initRightPanel() {
    JPanel result = new JPanel(new BorderLayout());
    list = new JList();
    list.setCellRenderer(new FileListRenderer(this));
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    list.addMouseListener(this);
    list.setFont(ClarkEditor.SYSINFO.getTableViewFont());

    JScrollPane scrollPane = new JScrollPane(list);
    scrollPane.getViewport().setBackground(Color.white);
    list.setBackground(Color.white);

    result.add(scrollPane, BorderLayout.CENTER);
    // Eight grid rows leave room for the optional type-3 spacer and Hard Remove button. Otherwise
    // only five cells are used and the rest stay empty.
    JPanel buttonPanel = new JPanel(new GridLayout(8, 1, 3, 3));
    JButton neuGroup = new JButton("New Group");
    neuGroup.addActionListener(this);
    buttonPanel.add(neuGroup);

    JButton removeDocs = new JButton("Remove");
    removeDocs.addActionListener(this);
    buttonPanel.add(removeDocs);

    JButton addDocs = new JButton("Add Document");
    addDocs.addActionListener(this);
    addDocs.setEnabled(hasDocs);
    buttonPanel.add(addDocs);

    if (dialogType == 3) {
      buttonPanel.add(new JLabel());

      JButton hardRemove = new JButton("Hard Remove!");
      hardRemove.addActionListener(this);
      hardRemove.setEnabled(hasDocs);
      buttonPanel.add(hardRemove);
    }
    buttonPanel.add(new JLabel());

    applyButton = new JButton("Apply");
    applyButton.addActionListener(this);

    buttonPanel.add(applyButton);

    JPanel eastPanel = new JPanel();
    eastPanel.add(buttonPanel);
    result.add(eastPanel, BorderLayout.EAST);

    pathMonitor = new JLabel("  Current Group: ");
    pathMonitor.setForeground(Color.blue);

    // Restores the group saved by OK or a double-click, falling back to the first row. Either
    // selection fires valueChanged, which calls reloadList, so `list`, `pathMonitor` and
    // `applyButton` must already exist above.
    TreePath path = DocumentUtils.stringToTreePath(
        ClarkEditor.SYSINFO.getCurrentGroup(),
        manager.getIndex());
    if (path != null) {
      tree.setSelectionPath(path);
    }
    else {
      tree.setSelectionRow(0);
    }

    result.add(pathMonitor, BorderLayout.NORTH);

    return result;
  }

  private JPanel initAllDocs() {
    JPanel result = new JPanel(new BorderLayout());

    result.setBorder(BorderFactory.createTitledBorder("All Documents"));

    allDocsTable = new JTable();
    loadAllDocsTableData(allDocsTable);
    allDocsTable.setGridColor(Color.white);
    allDocsTable.addMouseListener(this);
    allDocsTable.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    // Column 0 holds the document name, which findIndexInTable and the selection code read as the
    // key.
    allDocsTable.getColumnModel().getColumn(0).setMinWidth(200);
    allDocsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    allDocsTable.getTableHeader().addMouseListener(
        new AllDocsMouseListener(this, allDocsTable));

    String lastOpenFile = ClarkEditor.SYSINFO.getLastInternalOpenFile();

    if (lastOpenFile != null && lastOpenFile.length() != 0) {
      // Preselects the row of the last opened document when it is present in the table.
      int index = findIndexInTable(lastOpenFile);

      if (index != -1) {
        allDocsTable.setRowSelectionInterval(index, index);
      }
    }

    JScrollPane scrollPane = new JScrollPane(allDocsTable);
    scrollPane.getViewport().setBackground(Color.white);
    result.add(scrollPane);
    return result;
  }

  /**
   * Each row is built from one non-blank dn text node under /fileDescr/file. The file element (two
   * levels up) supplies the time attribute "t" and the processor code "p". The dn element's
   * previous sibling supplies the DTD text. `statuses[k]` records whether row k's file has
   * valid="y"; `i` advances only for rows actually added, so the array stays aligned with the
   * rows. An existing UnifiedTableModel is refilled in place, otherwise a four-column model is
   * created.
   */
  public void loadAllDocsTableData(JTable table) {
    LinkedList list = MainXPath.processXPath("/fileDescr/file/dn/text()",
        manager.getIndex());
    hasDocs = list.size() > 0;

    Vector data = new Vector();
    ListIterator iter = list.listIterator();
    boolean[] statuses = new boolean[list.size()];
    Element fileElem;
    int i = 0;

    while (iter.hasNext()) {
      Text txt = (Text) iter.next();

      if (txt.toString().trim().length() == 0) {
        continue;
      }

      Vector row = new Vector();
      row.add(txt.toString());
      fileElem = (Element) txt.getParentNode().getParentNode();
      row.add(DocumentUtils.normalizeDate(fileElem.getAttribute("t")));
      row.add(DocumentUtils.decodeProcessors(fileElem.getAttribute("p")));

      Node dtdElem = txt.getParentNode().getPreviousSibling();

      String docDtd = dtdElem.getFirstChild().toString();
      row.add(docDtd);

      statuses[i++] = fileElem.getAttribute("valid").equals("y");
      data.add(row);
    }

    if (table.getModel() instanceof UnifiedTableModel) {
      ( (UnifiedTableModel) table.getModel()).setData(data);
    }
    else {
      table.setModel(new UnifiedTableModel(data,
                                           new String[] {
                                           "Name", "Time", "Status",
                                           "DTD"}));
    }

    allDocsTable.setDefaultRenderer(String.class,
                                    new AllFilesTableRenderer(statuses));
  }

  /**
   * Linear scan of column 0 for an exact match. Returns the model row index, or -1 when no row
   * matches.
   */
  int findIndexInTable(String val) {
    TableModel tm = allDocsTable.getModel();

    for (int i = 0; i < tm.getRowCount(); i++) {
      if (val.equals(tm.getValueAt(i, 0))) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Refreshes only the Status column. The k-th /fileDescr/file element is compared with table row
   * k, so this relies on the rows being in the same order as the file elements. A cell event is
   * fired only when the decoded text actually differs.
   */
  private void updateAllDocsStatus() {
    LinkedList allFiles = MainXPath.processXPath("/fileDescr/file",
                                                 manager.getIndex());

    ListIterator iter = allFiles.listIterator();
    Element fileElem;
    UnifiedTableModel tmodel;
    String procs;

    int counter = 0;
    tmodel = (UnifiedTableModel) allDocsTable.getModel();

    while (iter.hasNext()) {
      fileElem = (Element) iter.next();
      procs = DocumentUtils.decodeProcessors(fileElem.getAttribute("p"));

      if (!tmodel.getValueAt(counter, 2).equals(procs)) {
        tmodel.setValueAt(procs, counter, 2);
        tmodel.fireTableCellUpdated(counter, 2);
      }
      counter++;
    }
  }

  /**
   * Rebuilds the display strings and `realData` in lockstep. For a non-root group holding subgroup
   * "X" and entry "a.xml", the list becomes [" . .", "X (group)", "a.xml"] and realData becomes
   * [parent, X element, entry element].
   */
  private void reloadList() {
    Vector listContents = new Vector();
    realData = new Vector();

    //adding the upper group entry
    if (current.getParentNode().getNodeName().equals("fileGroup")) {
      // The " . ." link appears only when the parent is itself a fileGroup, so the top-level group
      // has none. Other code treats index 0 as this link when its text matches.
      listContents.add(" . .");
      realData.add(current.getParentNode());
    }
    pathMonitor.setText("  Current Group: " + current.getAttribute("name"));

    NodeList nl = current.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) { //element node
        Element child = (Element) nl.item(i);

        if (child.getTagName().equals("fileGroup")) {
          listContents.add(child.getAttribute("name") + " (group)");
          realData.add(child);
        }
        else if (child.getTagName().equals("entry") &&
                 child.getFirstChild() != null &&
                 child.getFirstChild().getNodeType() == Node.TEXT_NODE) { //text node
          realData.add(child);
          listContents.add(child.getFirstChild().toString());
        }
      }
    }

    list.setListData(listContents);

    String lastOpenFile = ClarkEditor.SYSINFO.getLastInternalOpenFile();
    // Reselects the last opened document if it appears in this group and scrolls it into view.
    if (lastOpenFile != null && lastOpenFile.length() != 0) {
      list.setSelectedValue(lastOpenFile, true);
    }
    // Apply is offered only when the group has children and a processor can be found for its first
    // child.
    applyButton.setEnabled(current.hasChildNodes() &&
                           DocumentUtils.getFolderProcessor(current.getFirstChild()) != -1);
  }

  public void actionPerformed(ActionEvent ev) {
    String command = ev.getActionCommand();
    // Records the active tab on every action, so the next dialog instance opens on the same tab.
    DocumentUtils.selectedTab = tabs.getSelectedIndex();

    if (command.equals("OK")) {
      // The index is flushed before the selection is validated. If validation fails the dialog
      // stays open, and `needsUpdate` remains true, so the index is flushed again later.
      if (needsUpdate) {
        manager.updateIndex();
      }

      switch (tabs.getSelectedIndex()) {
        case 0:
          // acceptableSelection reports problems itself and returns null. For type 3 it always
          // returns null, and the dialog still closes.
          chosenDocs =
              acceptableSelection(list.getSelectedIndices(),
                                  list.getSelectedValues());
          if (chosenDocs == null && dialogType != 3) {
            return;
          }
          break;
        case 1:
          int[] indexes = allDocsTable.getSelectedRows();

          if (indexes != null && indexes.length > 0) {
            chosenDocs = new String[indexes.length];

            for (int i = 0; i < indexes.length; i++) {
              // Names are read from column 0 of the model at the selected row indices.
              chosenDocs[i] = (String) allDocsTable.getModel().getValueAt(
                  indexes[i], 0);
            }
          }

          if (chosenDocs == null && dialogType != 3) {
            JOptionPane.showMessageDialog(this,
                                          "Please select a document to proceed!",
                                          "No Document(s) Selected",
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
          break;
      }

      if (dialogType == 1) {
        // Only the first chosen document is remembered as the last opened file.
        ClarkEditor.SYSINFO.updateLastInternalOpenFile(chosenDocs[0]);
      }
      // Saves the current group as a local XPath, which initRightPanel converts back to a tree
      // path on the next opening.
      ClarkEditor.SYSINFO.updateCurrentGroup(DocumentUtils.getLocalXPath(current));
      dispose();
    }
    else if (command.equals("Cancel")) {
      if (needsUpdate) {
        manager.updateIndex();
      }
      dispose();
    }
    else if (command.equals("Hard Remove!")) {
      // Hard Remove deletes the document files under "data/" and their index records, not just
      // group membership, so it first asks for confirmation and lists the groups that contain each
      // document.
      Object[] docsToRemove = findSelectedDocs();

      if (docsToRemove == null) {
        return;
      }

      String message = "Are you sure you want to delete document(s):";
      String grp;

      for (int i = 0; i < docsToRemove.length; i++) {
        message += "\n\"" + docsToRemove[i] + '\"';
        grp = manager.getGroupsForDoc( (String) docsToRemove[i]);
        if (grp.length() > 0) {
          message += ",  included in group(s):" + grp;
        }
      }
      message += " ?";

      JTextArea ta = new JTextArea(message);
      ta.setCaretPosition(0);
      ta.setEditable(false);
      ta.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      JOptionPane optPane = new JOptionPane(new JScrollPane(ta),
                                            JOptionPane.WARNING_MESSAGE,
                                            JOptionPane.YES_NO_OPTION);

      Object[] options = new Object[2];
      options[0] = "OK";
      options[1] = "Cancel";

      optPane.setOptions(options);
      optPane.setInitialValue("OK");
      JDialog dialog = optPane.createDialog(this, "Confirm Document Deletion");
      ta.setBackground(dialog.getContentPane().getBackground());
      dialog.pack();

      // Keeps the confirmation no larger than this dialog. The extra 15 pixels leave room for the
      // scroll pane's scrollbar in the other direction.
      if (dialog.getWidth() > this.getWidth()) {
        dialog.setSize(this.getWidth(), dialog.getHeight() + 15);
      }

      if (dialog.getHeight() > this.getHeight()) {
        dialog.setSize(dialog.getWidth() + 15, this.getHeight());
      }
      dialog.setLocationRelativeTo(this);
      dialog.show();

      // getValue is the chosen option string, or null if the confirmation was closed without a
      // choice.
      if (optPane.getValue() != null && optPane.getValue().equals("OK")) {
        String fileName;
        for (int i = 0; i < docsToRemove.length; i++) {
          fileName = DocumentUtils.descr2file( (String) docsToRemove[i]);
          manager.deleteFile("data/" + fileName);
          manager.removeRecord( (String) docsToRemove[i]);
        }
        // After deletion the table is reloaded, the index is flushed immediately, and the list is
        // rebuilt for the current group.
        loadAllDocsTableData(allDocsTable);
        manager.updateIndex();
        reloadList();
      }
    }
    else if (command.equals("Remove")) {
      // Remove only detaches the selected nodes from the current group. Document files are left in
      // place.
      int[] indexesToRemove = list.getSelectedIndices();

      if (indexesToRemove == null || indexesToRemove.length == 0) {
        return;
      }
      //only the upper group entry is selected
      if (indexesToRemove.length == 1 && indexesToRemove[0] == 0 &&
          list.getModel().getElementAt(0).equals(" . .")) {
        return;
      }

      //displaying a warning
      int grpCount = 0;
      int docCount = 0;
      for (int i = 0; i < indexesToRemove.length; i++) {
        if ( ( (Node) realData.get(indexesToRemove[i])).getNodeName().
            equals("fileGroup")) {
          //the upper group entry is not counted
          if (indexesToRemove[i] != 0) {
            grpCount++;
          }
          else if (!list.getModel().getElementAt(0).equals(" . .")) {
            grpCount++;
          }
        }
        else {
          docCount++;
        }
      }
      String message = "";

      if (grpCount > 0) {
        message += "  " + grpCount + " group(s) with the content";
        if (docCount > 0) {
          message += " and\n";
        }
      }
      if (docCount > 0) {
        message += "  " + docCount + " document(s)";
      }

      if (JOptionPane.showConfirmDialog(this,
                                        "Are you sure you want to remove the selected:\n" +
                                        message + '?',
                                        "Remove Document Group",
                                        JOptionPane.OK_CANCEL_OPTION) !=
          JOptionPane.OK_OPTION) {
        return;
      }
      //end of the warning
      //the index of the proc in the group may change after removal
      //so storing the proc for deletion right now
      int procIndex = DocumentUtils.getFolderProcessor( (Element)
                                         realData.get(realData.size() > 1 ? 1 : 0));
      LinkedList deletedFiles = new LinkedList();
      Node deletedNode;

      for (int i = 0; i < indexesToRemove.length; i++) {
        deletedNode = (Node) realData.get(indexesToRemove[i]);
        if (deletedNode.getNodeName().equals("fileGroup")) {
          //not allowed to remove the parent folder
          if (deletedNode == current.getParentNode()) {
            continue;
          }
          else if (DocumentUtils.isFolderRequired(deletedNode)) {
            JOptionPane.showMessageDialog(this,
                                          "The group " +
                                          ( (Element) deletedNode).
                                          getAttribute("name") +
                                          " is required by the system\n" +
                                          "and cannot be removed!");
            continue;
          }
        }
        deletedFiles.add(current.removeChild(deletedNode));
      }
      // When the group carries a processor, that processor property is removed from the detached
      // items, and the table's Status column is refreshed to match.
      if (procIndex != -1) {
        manager.removeProcessorProperty(deletedFiles, procIndex);
        updateAllDocsStatus();
      }

      // Notifies the tree model from the selected path, then reselects that path so `current` and
      // the list stay on this group.
      TreePath currentPath = tree.getSelectionPath();
      ( (FileTreeModel) tree.getModel()).fireTreeStructureChanged(this,
          currentPath.getPath(),
          null,
          null);
      tree.setSelectionPath(currentPath);
      reloadList();
      needsUpdate = true;
    }
    else if (command.equals("New Group")) {
      TreePath currentPath = tree.getSelectionPath();
      // If the tree has no selection, the path is rebuilt from `current`.
      if (currentPath == null) currentPath = DocumentUtils.getTreePath(current);

      String name = DocumentUtils.readGroupName(this, manager.getIndex(), current);
      // A cancelled or blank name creates nothing. Otherwise the trimmed name is used.
      if (name == null || name.trim().length() == 0) {
        return;
      }
      Element neu = current.getOwnerDocument().createElement("fileGroup");
      neu.setAttribute("name", name.trim());
      if (current.getFirstChild() != null) {
        current.insertBefore(neu, current.getFirstChild());
      }
      else {
        current.appendChild(neu);
      }

      // The new group is inserted first and the groups are then sorted, so its final position
      // depends on the sort rather than on the insertion point.
      DocumentManager.sortEntries(current, "fileGroup");
      needsUpdate = true;

      ( (FileTreeModel) tree.getModel()).fireTreeStructureChanged(this,
          currentPath.getPath(),
          null, null);
      tree.setSelectionPath(currentPath);
      reloadList();
    }
    else if (command.equals("Add Document")) {
      showAllDocuments();
    }
    else if (command.equals("Info")) {
      Object[] toShow = findSelectedDocs();

      if (toShow == null) {
        return;
      }

      showDocInfo(toShow);
    }
    else if (command.equals("Add In Group ...")) {
      Object[] toAdd = findSelectedDocs();
      if (toAdd == null) {
        return;
      }

      ChooseFolder parFolder = new ChooseFolder(this, "Root");
      parFolder.disablePathProtection();
      parFolder.show();

      if (parFolder.path == null) {
        return;
      }
      addInGroup(toAdd, parFolder.getSelectedGroupNode());
    }
    else if (command.equals("Apply")) {
      // Apply collects the text of every selected entry (groups are skipped) and runs the tool
      // given by the processor of the last selected node. An empty selection ends here because no
      // documents are collected.
      int[] indexes = list.getSelectedIndices();
      if (indexes == null) {
        return;
      }

      Vector docsToApply = new Vector();
      for (int i = 0; i < indexes.length; i++) {
        if (!isAGroup(indexes[i])) {
          docsToApply.add( ( (Element) realData.get(indexes[i])).
                          getFirstChild().toString());
        }
      }
      if (docsToApply.size() == 0) { //no documents selected
        return;
      }

      int procNo = DocumentUtils.getFolderProcessor( (Node) realData.get(indexes[indexes.
          length - 1]));
      if (procNo == -1) {
        JOptionPane.showMessageDialog(this, "Unknown Tool!");
        return;
      }

      MultiQueryManager mq = new MultiQueryManager(docsToApply, procNo);
      // This dialog is hidden while the multi-query window is shown, and reappears when `show()`
      // returns.
      this.setVisible(false);
      mq.show();
      this.setVisible(true);
    }
  }

  /**
   * Tab 1 takes column 0 of each selected table row. Tab 0 takes the display strings of the
   * selected list items that are not groups. Returns null when nothing is selected or only groups
   * are.
   */
  private Object[] findSelectedDocs() {
    boolean inTab1 = tabs.getSelectedIndex() == 1;
    int[] selected = inTab1 ? allDocsTable.getSelectedRows() :
        list.getSelectedIndices();

    if (selected == null || selected.length == 0) {
      return null;
    }
    Vector adding = new Vector();

    for (int i = 0; i < selected.length; i++) {
      if (!inTab1) {
        if (!isAGroup(selected[i])) {
          adding.add(list.getModel().getElementAt(selected[i]));
        }
      }
      else {
        adding.add(allDocsTable.getValueAt(selected[i], 0));
      }
    }
    if (adding.size() == 0) { //only groups selected
      return null;
    }
    return adding.toArray();
  }

  /**
   * For a mixed selection such as [group, "a.xml"], the user is warned and only "a.xml" is
   * returned. An empty or group-only selection shows an error and returns null.
   */
  private String[] acceptableSelection(int[] indexes, Object[] values) {
    if (dialogType == 3) {
      return null;
    }

    if (indexes == null || indexes.length == 0) {
      String message = "No document(s) selected for ";
      if (dialogType == 1) {
        message += "opening!";
      }
      else {
        message += "deletion!";
      }
      JOptionPane.showMessageDialog(this, message,
                                    "No Selection", JOptionPane.ERROR_MESSAGE);
      return null;
    }

    //check if there are no groups in selection
    Vector docs = new Vector();
    for (int i = 0; i < indexes.length; i++) {
      if ( ( (Node) realData.get(indexes[i])).getNodeName().equals("entry")) {
        docs.add(values[i]);
      }
    }
    if (docs.size() == 0) { //only groups selected
      JOptionPane.showMessageDialog(this,
                                    "The current selection does not contain " +
                                    "any documents.", "Incorrect Selection",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
    else if (docs.size() != indexes.length) { //there are groups
      JOptionPane.showMessageDialog(this,
                                    "The current selection contains " +
                                    "Document Group(s)\n" +
                                    "which will be excluded " +
                                    "in further processing.",
                                    "Incorrect Selection",
                                    JOptionPane.ERROR_MESSAGE);
      values = docs.toArray();
    }
    String[] result = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = (String) values[i];
    }
    return result;
  }

  /**
   * Indices beyond `realData`, or a call before the first reloadList, count as not a group.
   */
  public boolean isAGroup(int index) {
    if (realData != null && realData.size() > index) {
      return ( (Node) realData.get(index)).getNodeName().equals("fileGroup");
    }
    else {
      return false;
    }
  }

  private void showAllDocuments() {
    DocumentChooser chooser = new DocumentChooser(this);
    // A temporary empty entry is appended so getFolderProcessor can report the processor for a new
    // entry in this group. It is removed again before the chooser is shown.
    Element tempElement = current.getOwnerDocument().
        createElement("entry");
    current.appendChild(tempElement);

    int procNo = DocumentUtils.getFolderProcessor(tempElement);
    current.removeChild(tempElement);
    if (procNo != -1) {
      // For a tool named "Foo" the filter becomes "fooquery.dtd". If no processor is found, no
      // filter is set.
      chooser.setDTDFilter(SIProvider.getDefaultToolName(procNo).toLowerCase() +
                           "query.dtd");
    }

    Object[] selectedDocs = chooser.showAllDocuments(manager.getIndex(),
        current);
    if (selectedDocs == null) {
      return;
    }
    addInGroup(selectedDocs, current);
  }

  /**
   * canAddInGroup returns null when the document may be added and a reason string otherwise.
   * Refused documents are reported one by one and skipped, and the rest are added.
   */
  private void addInGroup(Object[] docs, Element group) {
    String addedDoc;
    boolean changed = false;
    String grp;

    for (int i = 0; i < docs.length; i++) {
      addedDoc = (String) docs[i];

      grp = manager.canAddInGroup(addedDoc, group);
      if (grp != null) {
        JOptionPane.showMessageDialog(this, "Document '" + addedDoc +
                                      "' cannot be included in this group.\n" +
                                      grp,
                                      "Document NOT Added", JOptionPane.ERROR_MESSAGE);
        continue;
      }

      manager.addInGroup(addedDoc, group);
      changed = true;
    }

    // The list, sort order, Status column and `needsUpdate` are touched only if at least one
    // document was actually added.
    if (changed) {
      DocumentManager.sortEntries(group, "entry");
      reloadList();
      updateAllDocsStatus();
      needsUpdate = true;
    }
  }

  public String[] getChosenDocs() {
    return chosenDocs;
  }

  //returns the actual names of the files
  public String[] getChosenFiles() {
    if (chosenDocs == null) {
      return null;
    }
    LinkedList listToReturn = new LinkedList();

    for (int i = 0; i < chosenDocs.length; i++) {
      listToReturn.add(DocumentUtils.descr2file(chosenDocs[i]));
    }
    String[] retVal = new String[listToReturn.size()];

    for (int i = 0; i < retVal.length; i++) {
      retVal[i] = (String) listToReturn.get(i);
    }

    return retVal;
  }

  public void valueChanged(TreeSelectionEvent ev) {
    TreePath newLead = ev.getNewLeadSelectionPath();

    // A null new lead (the selection was cleared) leaves `current` and the list unchanged.
    if (newLead == null) {
      return;
    }
    current = (Element) newLead.getLastPathComponent();
    reloadList();
    // Stores the group's display path built by getFolderPath.
    path = getFolderPath(newLead);
  }

  /**
   * Handles only left-button double-clicks. In the list, a double-clicked group (including " . .")
   * becomes `current` and is selected in the tree. A double-clicked document is chosen and the
   * dialog closes with the same persistence as OK, except for type 3.
   */
  public void mouseClicked(MouseEvent ev) {
    if ( (ev.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) {
      return;
    }

    if (ev.getClickCount() > 1) {
      String selectedDoc = null;
      if (ev.getComponent() == list) {
        int index = list.locationToIndex(ev.getPoint());
        if (index == -1) {
          return;
        }

        if (!( (Node) realData.get(index)).getNodeName().equals("entry")) {
          if ( ( (Node) realData.get(index)).getNodeName().equals("fileGroup")) {
            current = (Element) realData.get(index);
            tree.setSelectionPath(DocumentUtils.getTreePath(current));
            reloadList();
          }
          return;
        }

        if (dialogType == 3) {
          return;
        }
        // Uses the list's selected value rather than the clicked index, which the first click of
        // the double-click has already selected.
        selectedDoc = (String) list.getSelectedValue();
      }
      else { //from allDocsTable
        if (dialogType == 3) {
          return;
        }

        int index = allDocsTable.rowAtPoint(ev.getPoint());
        if (index == -1) {
          return;
        }
        selectedDoc = (String) allDocsTable.getModel().getValueAt(index, 0);
      }
      chosenDocs = new String[1];
      chosenDocs[0] = selectedDoc;
      if (dialogType == 1) {
        ClarkEditor.SYSINFO.updateLastInternalOpenFile(selectedDoc);
      }
      ClarkEditor.SYSINFO.updateCurrentGroup(DocumentUtils.getLocalXPath(current));
      if (needsUpdate) {
        manager.updateIndex();
      }
      dispose();
    }
  }

  public void mousePressed(MouseEvent e) {}

  /**
   * Builds the right-click popup. In the list, right-clicking an unselected group does nothing,
   * and right-clicking an unselected document selects only that document. Groups are then dropped
   * from the selection; if nothing remains, the original selection is restored and no popup
   * appears.
   */
  public void mouseReleased(MouseEvent ev) {
    if ( (ev.getModifiers() & MouseEvent.BUTTON3_MASK) == 0) {
      return;
    }

    if (ev.getSource() == list) {
      int index = list.locationToIndex(ev.getPoint());
      if (index == -1) {
        return;
      }

      if (!list.isSelectedIndex(index)) {
        if (isAGroup(index)) {
          return;
        }
        list.clearSelection();
        list.setSelectedIndex(index);
      }
      int[] indexes = list.getSelectedIndices();
      for (int i = 0; i < indexes.length; i++) {
        if (isAGroup(indexes[i])) {
          list.removeSelectionInterval(indexes[i], indexes[i]);
        }
      }

      if (list.getSelectedIndex() == -1) {
        list.setSelectedIndices(indexes);
        return;
      }
    }
    else {
      int index = allDocsTable.rowAtPoint(ev.getPoint());
      if (index == -1) {
        return;
      }

      if (!allDocsTable.isRowSelected(index)) {
        allDocsTable.clearSelection();
        // A right-click on an unselected table row replaces the selection with that row. A click
        // on an already selected row keeps the whole selection.
        allDocsTable.addRowSelectionInterval(index, index);
      }
    }
    JPopupMenu pop = new JPopupMenu();

    JMenuItem mi = new JMenuItem("Info");
    mi.addActionListener(this);
    pop.add(mi);
    pop.addSeparator();

    mi = new JMenuItem("Add In Group ...");
    mi.addActionListener(this);
    pop.add(mi);
    pop.addSeparator();

    mi = new JMenuItem("Hard Remove!");
    mi.addActionListener(this);
    pop.add(mi);
    pop.pack();

    // The popup opens 20 pixels to the right of the click point on the clicked component.
    pop.show( (JComponent) ev.getSource(), ev.getX() + 20, ev.getY());
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  /**
   * Joins the "name" attributes of every element on the path with " : ". Root, then A, then B
   * gives "Root : A : B".
   */
  public static String getFolderPath(TreePath p) {
    Object[] elems = p.getPath();
    String result = new String();
    for (int i = 0; i < p.getPathCount(); i++) {
      result += ( (Element) elems[i]).getAttribute("name");
      if (i != p.getPathCount() - 1) {
        result += " : ";
      }
    }
    return result;
  }

  public void showDocInfo(Object[] docs) {
    String toShow;
    StringBuffer content = new StringBuffer(1000);
    for (int i = 0; i < docs.length; i++) {
      toShow = (String) docs[i];
      content.append("\nDocument : \t").append(toShow);
      File file = new File("data/" + manager.getDocFilename(toShow));

      long len = file.length();
      // The character count is derived as file length / 2 - 1, e.g. a 202-byte file is shown as
      // 100 characters.
      content.append("\nSize :      \t").append(len / 2 - 1 + " characters");
      content.append("\nDTD :      \t").append(manager.getDocDtd(toShow));
      content.append("\nValid :    \t").append(
          manager.isValidDoc(toShow) ? "yes" : "no");
      content.append("\nGroup info : \t");
      String grp = manager.getGroupsForDoc(toShow);
      if (grp.length() == 0) {
        content.append(" <none>");
      }
      else {
        content.append(grp);
      }
      // A dashed separator is placed only between documents, never after the last one.
      if (i < docs.length - 1) {
        content.
            append("\n\n - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
      }
    }
    JTextArea ta = new JTextArea(content.toString());
    ta.setEditable(false);
    ta.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    JScrollPane sp = new JScrollPane(ta);
    sp.setPreferredSize(new Dimension(350, 200));
    JOptionPane.showMessageDialog(this, sp,
                                  "Document(s) Info",
                                  JOptionPane.INFORMATION_MESSAGE);

  }

}
