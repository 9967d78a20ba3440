/*
 * A modal dialog for editing, ordering, loading, saving and applying value constraints and
 * constraint groups kept in ClarkEditor.MEMORY. It works on a cloned vector of constraints and a
 * vector of rebuilt groups. Each change sets one of two dirty flags, and updateConstraintsDB
 * writes back only the lists that changed. The Active checkbox column is the only live copy of
 * each constraint's activity, so updateActiveConstraints must copy it into clonedConst before the
 * table is rebuilt or activity is read. Applying hands the current document's root element to a
 * Constrainer, either with all constraints or with one group's constraints under its context
 * XPath.
 */
package clark.constraints;

import clark.common.ClarkFileChooser;
import clark.common.UnifiedTableModel;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Button action commands equal the button labels, and both tabs have "Cancel" and "Done" buttons,
 * so the same branches in actionPerformed handle either tab.
 */
public class ValueConstraintsManager extends JDialog implements 
					       ActionListener, 
					       ListSelectionListener {

  /**
   * Row i of this table always shows element i of clonedConst, because every change to clonedConst
   * is followed by model.setData(prepareData(clonedConst)).
   */
  private JTable table;
  
  /**
   * Working list of constraints whose order is the priority order that Move Up and Move Down
   * change.
   */
  private Vector clonedConst;
  /**
   * Column 2 holds a Boolean per row and is the only editable column.
   */
  private UnifiedTableModel model; 

  /**
   * Dirty flags; updateConstraintsDB clears both after writing.
   */
  private boolean areConstraintsModified = false;
  private boolean areGroupsModified = false;

  private JButton saveButton;
  private JButton editButton;
  private JButton removeButton;
  private JButton editGroupButton;
  private JButton removeGroupButton;

  /**
   * Working list of groups, filled by loadGroups with new ConstraintGroup objects.
   */
  private Vector newGroups;

  private JTable gTable;
  private UnifiedTableModel gModel;

  /**
   * Enabled and disabled by valueChanged according to the selected row.
   */
  private JButton priorityUp;
  private JButton priorityDown;
  
  public ValueConstraintsManager() {
    // Modal, owned by the main editor frame.
    super(ClarkEditor.clarkFrame, "Value Constraints", true);

    JPanel content = new JPanel(new BorderLayout());
    
    JPanel sideButtons = new JPanel(new GridLayout(10, 1, 3, 3));
    JPanel bottomButtons = new JPanel();
    
    String columnNames [] = { "Name", "Description", "Active" };

    // Vector.clone is shallow, so clonedConst holds the same ValueConstraint objects that
    // getValueConstraints returned.
    clonedConst = (Vector)ClarkEditor.MEMORY.getValueConstraints().clone();

    JPanel p1 = new JPanel(new GridLayout(1, 2));
    priorityUp = new JButton("Move Up");
    priorityUp.addActionListener(this);
    // With fewer than two constraints there is nothing to swap. Once a row is selected,
    // valueChanged takes over these two buttons.
    priorityUp.setEnabled(clonedConst.size() > 1);
    p1.add(priorityUp);
    priorityDown = new JButton("Move Down");
    priorityDown.addActionListener(this);
    priorityDown.setEnabled(clonedConst.size() > 1);
    p1.add(priorityDown);

    model = new UnifiedTableModel(prepareData(clonedConst), columnNames);
    model.setColumnEditable(2, true); 
    table = new JTable(model);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.getSelectionModel().addListSelectionListener(this);
    
    table.setFont(ClarkEditor.SYSINFO.getTableViewFont());

    if (clonedConst.size() > 0) {
      table.setRowSelectionInterval(0, 0);
    }

    content.add("Center", new JScrollPane(table));
    
    JButton addButton = new JButton("New Constraint");
    addButton.addActionListener(this);

    editButton = new JButton("Edit Constraint");
    editButton.addActionListener(this);
    editButton.setEnabled(clonedConst.size() > 0);

    removeButton = new JButton("Remove Constraint");
    removeButton.addActionListener(this);
    removeButton.setEnabled(clonedConst.size() > 0);

    JButton loadButton = new JButton("Load From File");
    loadButton.addActionListener(this);
    
    saveButton = new JButton("Save To File");
    saveButton.addActionListener(this);
    saveButton.setEnabled(clonedConst.size() > 0);

    sideButtons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    sideButtons.add(new JLabel(" "));
    sideButtons.add(p1);
    sideButtons.add(addButton);
    sideButtons.add(editButton);
    sideButtons.add(removeButton);
    sideButtons.add(loadButton);
    sideButtons.add(saveButton);
    
    content.add("East", sideButtons);


    JButton applyConsts = new JButton("Apply Constraints");
    getRootPane().setDefaultButton(applyConsts);
    applyConsts.addActionListener(this);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);

    JButton options = new JButton("Options");
    options.addActionListener(this);

    JButton okButton = new JButton("Done");
    okButton.addActionListener(this);

    bottomButtons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    bottomButtons.add(applyConsts);
    bottomButtons.add(options);
    bottomButtons.add(cancelButton);
    bottomButtons.add(okButton);
    content.add("South", bottomButtons);

    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.add("Single Constraints", content);
    // loadGroups also creates newGroups, gTable and the group buttons, so it must run before any
    // group action.
    tabbedPane.add("Group Constraints", loadGroups());

    getContentPane().add(tabbedPane);
    
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    pack();
  }


  /**
   * Recentres on the editor frame on every show.
   */
  public void show() {
    setLocationRelativeTo(ClarkEditor.clarkFrame);
    super.show();
  }  

  
  /**
   * Builds the Group Constraints tab. Each stored group is copied into a new ConstraintGroup, so
   * set and remove on newGroups do not change the stored vector until updateConstraintsDB. A null
   * group vector gives an empty tab.
   */
  private JPanel loadGroups() {
   
    newGroups = new Vector();
    Vector gr = ClarkEditor.MEMORY.getConstraintGroups();
    if (gr != null) {
      ListIterator lit = gr.listIterator();
      while (lit.hasNext()) {
	ConstraintGroup cg = (ConstraintGroup)lit.next();
	newGroups.add(new ConstraintGroup(cg.name, cg.constNames, cg.contextXPath));
      }
    }

    JPanel content = new JPanel(new BorderLayout());
    gModel = new UnifiedTableModel(prepareGroupData(newGroups), new String[]{"Group Name", "Context", "Constraints"});
    gTable = new JTable(gModel);
    gTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    gTable.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    gTable.getTableHeader().setReorderingAllowed(false);

    if (newGroups.size() > 0) {
      gTable.setRowSelectionInterval(0, 0);
    }

    content.add(new JScrollPane(gTable), "Center");
    JPanel sideButtons = new JPanel(new GridLayout(10, 1, 3, 3));
    sideButtons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    sideButtons.add(new JLabel(""));

    JButton addGroupButton = new JButton("New Group");
    addGroupButton.addActionListener(this);
    sideButtons.add(addGroupButton);
    
    editGroupButton = new JButton("Edit Group");
    editGroupButton.addActionListener(this);
    editGroupButton.setEnabled(newGroups.size() > 0);
    sideButtons.add(editGroupButton);

    removeGroupButton = new JButton("Remove Group");
    removeGroupButton.addActionListener(this);
    removeGroupButton.setEnabled(newGroups.size() > 0);
    sideButtons.add(removeGroupButton);

    content.add(sideButtons, "East");
    
    
    JPanel bottomButtons = new JPanel();
    // cancel, apply group, done
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(this);

    JButton applyGroup = new JButton("Apply Group");
    getRootPane().setDefaultButton(applyGroup);
    applyGroup.addActionListener(this);
    // Apply Group is usable only if a document was current when the dialog was built.
    applyGroup.setEnabled(ClarkEditor.MEMORY.getCurrent() != null);

    JButton done = new JButton("Done");
    done.addActionListener(this);

    bottomButtons.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    bottomButtons.add(applyGroup);
    bottomButtons.add(cancel);
    bottomButtons.add(done);
    content.add("South", bottomButtons);

    return content;
  }


  /**
   * Turns each constraint into a row of name, description and Boolean activity, and enables Save
   * only while the list is non-empty.
   */
  private Vector prepareData(Vector data) {
    Vector dataVector = new Vector();
    
    for (int i=0; i<data.size(); i++) {
      Vector aRow = new Vector();
      ValueConstraint aConstraint = (ValueConstraint)data.get(i);

      aRow.add(aConstraint.getName());
      aRow.add(aConstraint.getDescription());
      aRow.add(new Boolean(aConstraint.isActive()));
            
      dataVector.add(aRow);
    }

    if (saveButton != null) {
      saveButton.setEnabled(data.size() > 0);
    }

    return dataVector;
  }

  /**
   * The Constraints column holds the group's constNames object itself.
   */
  private Vector prepareGroupData(Vector data) {
    Vector dataVector = new Vector();
    
    for (int i=0; i<data.size(); i++) {
      Vector aRow = new Vector();
      ConstraintGroup gr = (ConstraintGroup)data.get(i);

      aRow.add(gr.name);
      aRow.add(gr.contextXPath);
      aRow.add(gr.constNames);
            
      dataVector.add(aRow);
    }

    return dataVector;
  }



  /**
   *  Change _clonedConst_
   */
  private void updateActiveConstraints() {
    // Relies on row i matching element i. Example: the user unticks row 1 and clicks Move Up.
    // Without this sync, prepareData would rebuild row 1 from vc.isActive() and the untick would
    // be lost.
    for (int i=0; i<clonedConst.size(); i++) {
      ValueConstraint vc = (ValueConstraint)clonedConst.get(i);
      boolean activity = ((Boolean)model.getValueAt(i, 2)).booleanValue();
      if (vc.isActive() != activity) {
	vc.setActive(activity);
	areConstraintsModified = true;
      }
    }
  }

  
  /**
   *  Implementation of ActionListener interface.
   */
  public void actionPerformed(ActionEvent e) {
    // Dispatches on the button label. Cancel disposes without writing, but changes already written
    // by Apply Group, Save To File or Apply Constraints stay in memory.
    if (e.getActionCommand().equals("Cancel")) {
      dispose();
    }
    else if (e.getActionCommand().equals("New Group")) {
      // The editor is given clonedConst, so a group can name constraints not yet written to
      // memory. A null result from getNewGroup leaves everything unchanged.
      ConstraintGroupEditor ed = new ConstraintGroupEditor();
      ed.showEditor(clonedConst, null);
      ConstraintGroup newGr = ed.getNewGroup();
      if (newGr == null) {
	return;
      }
      newGroups.add(newGr);
      areGroupsModified = true;
      gModel.setData(prepareGroupData(newGroups));
      // Selects the newly appended last row.
      gTable.setRowSelectionInterval(newGroups.size() - 1, newGroups.size() - 1);
      if (newGroups.size() >= 1) {
	editGroupButton.setEnabled(true);
	removeGroupButton.setEnabled(true);
      }
    }
    else if (e.getActionCommand().equals("Remove Group")) {
      // After removal the same index stays selected, or the new last row if the removed row was
      // last. Example: three groups, remove index 2, siz becomes 2, so row 1 is selected.
      int i = gTable.getSelectedRow();
      int siz;
      if (i == -1) {
	return;
      }
      newGroups.remove(i);
      areGroupsModified = true;
      gModel.setData(prepareGroupData(newGroups));
      siz = newGroups.size();
      if (siz > 0) {
	if (i >= siz) {
	  i = siz - 1;
	}
	gTable.setRowSelectionInterval(i, i);
      }
      else {
	editGroupButton.setEnabled(false);
	removeGroupButton.setEnabled(false);
      }
    }
    else if (e.getActionCommand().equals("Edit Group")) {
      int inde = gTable.getSelectedRow();
      if (inde == -1) {
	return;
      }
      // The edited group replaces the old one at the same index.
      ConstraintGroup theOld = (ConstraintGroup)newGroups.get(inde);
      ConstraintGroupEditor groupEd = new ConstraintGroupEditor();
      groupEd.showEditor(clonedConst, theOld);
      ConstraintGroup newGr = groupEd.getNewGroup();
      if (newGr == null) {
	return;
      }
      newGroups.set(inde, newGr);
      areGroupsModified = true;
      gModel.setData(prepareGroupData(newGroups));
      gTable.setRowSelectionInterval(inde, inde);
    }
    else if (e.getActionCommand().equals("Apply Group")) {
      // Pending changes are written first, so they persist even if a check below returns early.
      updateConstraintsDB();
      int index = gTable.getSelectedRow();
      if (index == -1) {
	JOptionPane.showMessageDialog(this, "Constraint Group not selected for application!", "", 
				      JOptionPane.ERROR_MESSAGE);
	return;
      }
      ConstraintGroup g = (ConstraintGroup)newGroups.get(index);
      // if g contains names which are not contained in clonedConst, it is 
      // a minor error, and user should be warned but allowed to proceed
      Vector missing = new Vector();
      // Names are resolved against clonedConst by first match in getIndexOf. Example: for a group
      // with "a" and "b" where only "a" exists, missing is ["b"] and existing holds a's
      // constraint. Only a YES answer (0) continues.
      Vector existing = new Vector();
      for (int i=0; i<g.constNames.size(); i++) {
	String aName = (String)g.constNames.get(i);
	int e0 = getIndexOf(aName);
	if (e0 == - 1) {
	  missing.add(aName);
	}
	else {
	  existing.add(clonedConst.get(e0));
	}
      }
      if (missing.size() > 0) {
	String msgStr = "";
	for (int i=0; i<missing.size(); i++) {
	  msgStr = msgStr + "\n   " + (String)missing.get(i);
	}
	if (JOptionPane.showConfirmDialog(this, "The following constraint group entries are missing:"+msgStr+".\n"+"Proceed anyway?", "Missing Constraint", JOptionPane.YES_NO_OPTION) != 0) {
	  return;
	}
      }
      // The dialog is closed before the document is changed.
      dispose();
      Long cId = ClarkEditor.MEMORY.getCurrent();
      String docType = ClarkEditor.MEMORY.getDocumentDTDName(cId);
      if (existing.size() > 0) {
	// The input set holds only the root element, and the constraints are passed in the group's
	// name order.
	Constrainer constrainer = new Constrainer(docType);
	Element root = ClarkEditor.MEMORY.getDocument(cId).getDocumentElement(); 
	LinkedList inputSet = new LinkedList();
	inputSet.add(root);
	constrainer.applyGroup(g.contextXPath, existing, inputSet);
      }
      else {
	JOptionPane.showMessageDialog(this, "The selected group does not contain any valid constraints!", "No Group Entries", JOptionPane.ERROR_MESSAGE);
      }
    }
    else if (e.getActionCommand().equals("Move Up")) {
      // valueChanged enables Move Up only when the first selected row is above 0, so i - 1 is a
      // valid index. Example: i = 2 swaps elements 1 and 2, and the selection follows to row 1.
      int i = table.getSelectedRow();
      updateActiveConstraints();
      Object aux = clonedConst.get(i);
      clonedConst.setElementAt(clonedConst.get(i - 1), i);
      clonedConst.setElementAt(aux, i - 1);
      model.setData(prepareData(clonedConst));
      table.setRowSelectionInterval(i - 1, i - 1);
      areConstraintsModified = true;
    }
    else if (e.getActionCommand().equals("Move Down")) {
      // Enabled only when a row exists below i, so i + 1 is valid.
      int i = table.getSelectedRow();
      updateActiveConstraints();
      Object aux = clonedConst.get(i);
      clonedConst.setElementAt(clonedConst.get(i + 1), i);
      clonedConst.setElementAt(aux, i + 1);
      model.setData(prepareData(clonedConst));
      table.setRowSelectionInterval(i + 1, i + 1);
      areConstraintsModified = true;
    }
    else if (e.getActionCommand().equals("Done")) {
      updateConstraintsDB();
      dispose();
    }
    else if (e.getActionCommand().equals("Edit Constraint")) {
      int selectedRow = table.getSelectedRow();
      if (selectedRow == -1) {
	return;
      }
      
      // when opening a dialog, the managers values are updated
      // for all its attributes including the "active" status
      
      updateActiveConstraints();
      
      // The editor receives the selected object after activity was synced. If showDialog returns
      // true, the constraint from getConstraint replaces it at the same index.
      ValueConstraintsEditor editor = new ValueConstraintsEditor((ValueConstraint)clonedConst.get(selectedRow));
      
      if (editor.showDialog()) {
	clonedConst.setElementAt(editor.getConstraint(), selectedRow);
	model.setData(prepareData(clonedConst));
	table.setRowSelectionInterval(selectedRow, selectedRow);
	areConstraintsModified = true;
      }
    }
    
    else if (e.getActionCommand().equals("New Constraint")) {
      updateActiveConstraints();
      // A null argument asks the editor for a new constraint, which is appended and selected as
      // the last row.
      ValueConstraintsEditor editor = new ValueConstraintsEditor(null);
      
      if (editor.showDialog()) {
	clonedConst.addElement(editor.getConstraint());
	model.setData(prepareData(clonedConst));
	areConstraintsModified = true;
	table.setRowSelectionInterval(clonedConst.size() - 1, clonedConst.size() - 1);
	editButton.setEnabled(true);
	removeButton.setEnabled(true);
	saveButton.setEnabled(true);
      }

    }
    else if (e.getActionCommand().equals("Remove Constraint")) {
      // The prompt counts every selected row. Activity is synced before removal, while rows still
      // match clonedConst.
      int rows[] = table.getSelectedRows();
      if (rows == null || rows.length == 0) {
	return;
      }
      if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove the selected "+rows.length+" constraint(s)?", null, JOptionPane.YES_NO_OPTION) != 0) {
	return;
      }
      updateActiveConstraints();
      // Removes from the highest index down, so earlier removals do not shift indices still to be
      // removed. Example: with rows [1, 3], removing 1 first would make the old row 4 the new
      // index 3.
      for (int i=rows.length - 1; i >= 0; i--) {
	clonedConst.removeElementAt(rows[i]);
      }
      model.setData(prepareData(clonedConst));
      areConstraintsModified = true;
      if (clonedConst.size() == 0) {
	editButton.setEnabled(false);
	removeButton.setEnabled(false);
	saveButton.setEnabled(false);
      }
      else {
	// Selects where the first removed row was, clamped to the end. Example: four rows with [2, 3]
	// removed leaves size 2, so row min(2, 1) = 1 is selected.
	rows[0] = Math.min(rows[0], clonedConst.size() - 1);
	table.setRowSelectionInterval(rows[0], rows[0]);
      }
    }
    else if (e.getActionCommand().equals("Save To File")) {
      // Writes pending changes to memory before exporting clonedConst and newGroups.
      updateConstraintsDB();
      saveConstraints();
    }
    else if (e.getActionCommand().equals("Load From File")) {
      // Syncs first because loadConstraints rebuilds the table. The dirty flag is set even if the
      // chooser was cancelled or loading failed.
      updateActiveConstraints();
      loadConstraints();
      if (clonedConst.size() > 0) {
	table.setRowSelectionInterval(0, 0);
	editButton.setEnabled(true);
	removeButton.setEnabled(true);
	saveButton.setEnabled(true);
      }
      areConstraintsModified = true;
    }
    else if (e.getActionCommand().equals("Apply Constraints")) {
      
      // Checks run in order: any constraints, any of a type other than 3, any such constraint
      // active, then any kind of application switched on in Options.
      if (clonedConst.size() == 0) {
	JOptionPane.showMessageDialog(this, "There are no constraints to be applied!", "", JOptionPane.ERROR_MESSAGE);
	return;
      }

      updateActiveConstraints();
      
      boolean hasSuitable = false;
      boolean hasActive = false;
      for (int i=0; i<clonedConst.size(); i++) {
	ValueConstraint vc = (ValueConstraint)clonedConst.get(i);
	// constraints of type 3 are not applied here
	if (vc.getConstraintType() != 3) {
	  // hasSuitable means at least one constraint is not type 3, and hasActive means at least one
	  // such constraint is active.
	  hasSuitable = true;
	  if (vc.isActive()) {
	    hasActive = true;
	  }
	}
      }
      
      if (!hasSuitable) {
	JOptionPane.showMessageDialog(this, "There are no constraints of suitable type to be applied!", "", JOptionPane.ERROR_MESSAGE);
	return;
      }

      if (!hasActive) {
	JOptionPane.showMessageDialog(this, "There are no active constraints of suitable type to be applied!", "", JOptionPane.ERROR_MESSAGE);
	return;
      }

      // Status bits set by the Options branch: 1 applies to the parent, 2 to some children, 4 to
      // some attributes.
      long status = ClarkEditor.SYSINFO.getStatus();
      boolean appliedParent = ((status & 1L) != 0);
      boolean appliedChildren = ((status & 2L) != 0);
      boolean appliedAttrs = ((status & 4L) != 0);
      

      if (!appliedParent && !appliedChildren && !appliedAttrs) {
	JOptionPane.showMessageDialog(this, "There are no constraint types activated.\nPlease check Options!");
	return;
      }


      // Only the constraint list is written here. Groups wait for Done, Save or Apply Group.
      if (areConstraintsModified) {
	ClarkEditor.MEMORY.updateValueConstraints(clonedConst);
      }
      // With no current document, the dialog stays open after the constraints have been saved to
      // memory.
      if (ClarkEditor.MEMORY.getCurrent() == null) {
	return;
      }

      dispose();
      Long cId = ClarkEditor.MEMORY.getCurrent();
      String docType = ClarkEditor.MEMORY.getDocumentDTDName(cId);

      if (appliedChildren || appliedAttrs || appliedParent) {
	Constrainer constrainer = new Constrainer(docType);
	Element rootElt = ClarkEditor.MEMORY.getDocument(cId).getDocumentElement();
	// The whole clonedConst, inactive entries included, is passed with the three switches, and the
	// current document is then validated again.
	constrainer.applyValueConstraints(rootElt, clonedConst, appliedChildren, appliedAttrs, appliedParent, false);
	ClarkEditor.validateCurrent(false, false);
      }
    }
    else if (e.getActionCommand().equals("Options")) {
      // The small dialog is modal, so af.show() blocks until it closes and the checkbox states can
      // be read after it. Each changed switch flips only its own bit. Example: status 3 with
      // Children unticked gives 3 ^ 2 = 1. Nothing is written when no switch changed.
      long status = ClarkEditor.SYSINFO.getStatus();
      boolean appliedParent = ((status & 1L) != 0);
      boolean appliedChildren = ((status & 2L) != 0);
      boolean appliedAttrs = ((status & 4L) != 0);
      
      JCheckBox children = new JCheckBox("Some Children", appliedChildren);
      JCheckBox attrs = new JCheckBox("Some Attributes", appliedAttrs);
      JCheckBox parent = new JCheckBox("Parent", appliedParent);

      JPanel content = new JPanel(new GridLayout(4, 1));
      content.add(new JLabel("Select constraints to use:"));
      content.add(parent);
      content.add(children);
      content.add(attrs);

      JDialog af = new JDialog(this, "Constraints In Use", true);
      af.getContentPane().add(content);
      af.setSize(160, 127);
      af.setLocationRelativeTo(this);
      af.show();

      if ((appliedParent == parent.isSelected()) &&
	  (appliedChildren == children.isSelected()) &&
	  (appliedAttrs == attrs.isSelected())) {
	return;
      }
      if (appliedParent != parent.isSelected()) {
	status = status ^ 1L;
      }
      if (appliedChildren != children.isSelected()) {
	status = status ^ 2L;
      }
      if (appliedAttrs != attrs.isSelected()) {
	status = status ^ 4L;
      }
      ClarkEditor.SYSINFO.updateStatus(status);
    }
  }

  /**
   * in any case, _clonedConst_ should be most updated
   */
  private void updateConstraintsDB() {
    // Clearing the flags after writing means repeated calls do not write unchanged lists again.
    updateActiveConstraints();
    if (areGroupsModified) {
      ClarkEditor.MEMORY.updateConstraintGroups(newGroups);
    }
    if (areConstraintsModified) {
      ClarkEditor.MEMORY.updateValueConstraints(clonedConst);
    }
    areGroupsModified = false;
    areConstraintsModified = false;
  }

  
  /**
   * The chosen filter's id is used as the output encoding and stored with the directory as the
   * user's last export choice. One DOM tree holds both constraints and groups, and any exception
   * during printing is reported as an I/O error.
   */
  private void saveConstraints() {
    ClarkFileChooser fc = new ClarkFileChooser(".", "Save", "Save Value Constraints", ClarkEditor.SYSINFO.getOutEncoding());
    
    if (fc.showDialog(ClarkEditor.clarkFrame, "Save") != JFileChooser.APPROVE_OPTION) {
      return;
    }
    
    short encoding = ((DefaultFileFilter)fc.getFileFilter()).getId();
    
    ClarkEditor.SYSINFO.updateLastExportFileDirectory(fc.getCurrentDirectory().getAbsolutePath());
    ClarkEditor.SYSINFO.setOutEncoding(encoding);

    Node root = ConstraintUtils.consts2DOM(clonedConst, newGroups);

    try {
      DOMPrinter.printDOM(root, fc.getSelectedFile().getAbsolutePath(), null, null, encoding, false);
      JOptionPane.showMessageDialog(this, "The constraints were saved successfully in file "+fc.getSelectedFile().getAbsolutePath()+".", "Process Completed", JOptionPane.INFORMATION_MESSAGE);
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "Error in writing file "+fc.getSelectedFile().getAbsolutePath()+"!\nConstraints NOT saved!", "I/O error!", JOptionPane.ERROR_MESSAGE);
    }
  }
  

  private void loadConstraints() {
    ClarkFileChooser fc = new ClarkFileChooser(".", "Load", "Load Value Constraints", ClarkEditor.SYSINFO.getInEncoding());

    if (fc.showDialog(ClarkEditor.clarkFrame, "Load") != JFileChooser.APPROVE_OPTION) {
      return;
    }

    Vector newVali = null;
    LinkedList list = null;
    
    short encoding = ((DefaultFileFilter)fc.getFileFilter()).getId();
    
    ClarkEditor.SYSINFO.updateLastImportFileDirectory(fc.getCurrentDirectory().getAbsolutePath());
    ClarkEditor.SYSINFO.setInEncoding(encoding);

    try {
      Document doc = Loader.loadDocumentAux(fc.getSelectedFile().getAbsolutePath(), null, encoding, true);
      newVali = ValueConstraint.DOM2Consts(doc.getDocumentElement());

      list = ConstraintGroup.DOM2Groups(doc.getDocumentElement());
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "There was an error while trying to load from file "+fc.getSelectedFile().getAbsolutePath()+"!\n"+"No constraints loaded.", "I/O error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    int countNewSingle = 0;
    int countOld = 0;

    if (newVali != null && newVali.size() > 0) {
      for (int i=0; i<newVali.size(); i++) {
	ValueConstraint newC = (ValueConstraint)newVali.get(i);
	String theName = newC.getName();
	int not = getIndexOf(theName);
	
	if (not != -1) {
	  // there is a constraint with the same name
	  model.setData(prepareData(clonedConst));
	  // Rebuilds the table first so constraints added earlier in this loop show while the question
	  // is open. YES (0) replaces the old constraint at its index.
	  if (JOptionPane.showConfirmDialog(this, "Duplicate constraint name: "+theName+"!\nDo you want to overwrite the old one?", "Duplicate Constraint", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == 0) {
	    // overwrite the old constraint
	    clonedConst.setElementAt(newVali.get(i), not);
	    countOld ++;
	  }
	  else {
	    // change the name of the new constraint and add
	    int n = 1;
	    // Finds the first free suffix. getIndexOf also sees imports already added, so two clashing
	    // imports get different names. Example: if "len" and "len(1)" exist, the new one becomes
	    // "len(2)".
	    while (getIndexOf(theName + "(" + n + ")") != -1) {
	      n++;
	    }
	    newC.setName(theName + "(" + n + ")");
	    clonedConst.add(newC);
	    countNewSingle ++;
	  }
	}
	else {
	  // just add the constraint
	  clonedConst.add(newC);
	  countNewSingle ++;
	}
   
      }
      int countNew = 0;
      int countOldGr = 0;
      if (list != null && list.size() > 0) {
	ListIterator it = list.listIterator();
	while (it.hasNext()) {
	  ConstraintGroup gr = (ConstraintGroup)it.next();
	  // Same merge rule as for constraints, using group names in newGroups. The renamed group is
	  // the loaded object itself.
	  int atv = getIndexOfGr(gr.name);
	  if (atv != -1) {
	    if (JOptionPane.showConfirmDialog(this, "Dublicate constraint group name: "+gr.name+"!\nDo you want to overwrite the old one?", "Dublicate Constraint Group", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == 0) {
	      newGroups.set(atv, gr);	    
	      countOldGr ++;
	    }
	    else {
	      int nr = 1;
	      while (getIndexOfGr(gr.name + "(" + nr + ")") != -1) {
		nr++;
	      }
	      gr.name = gr.name + "(" + nr + ")";
	      newGroups.add(gr);
	      countNew ++;
	    }
	  }
	  else {
	    newGroups.add(gr);
	    countNew ++;
	  }
	  areGroupsModified = true;
	}
	gModel.setData(prepareGroupData(newGroups));
	// Selects the last group.
	gTable.setRowSelectionInterval(newGroups.size() - 1, newGroups.size() - 1);
	if (newGroups.size() >= 1) {
	  editGroupButton.setEnabled(true);
	  removeGroupButton.setEnabled(true);
	}
      }
      // set model
      model.setData(prepareData(clonedConst));
      // result summary
      JOptionPane.showMessageDialog(this, "Results from loading:\n  "+countNewSingle+"  new added constraint(s);\n  "+countOld+"  overwritten constraint(s);\n"+countNew+"  new added constraint group(s);\n  "+countOldGr+"  overwritten constraint group(s).", "Result Summary", JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      JOptionPane.showMessageDialog(this, "There are no new constraints to load.\n Please check if the file syntax is correct!", "Empty File or Incorrect File Content", JOptionPane.ERROR_MESSAGE);
    }
  }


  // Util

  /**
   * @return indexof the constraint name in clonedConst, or -1
   * if not found
   */
  private int getIndexOf(String name) {
    // Linear search, so with duplicate names the lowest index wins.
    for (int i=0; i<clonedConst.size(); i++) {
      ValueConstraint vc = (ValueConstraint)clonedConst.get(i);
      if (vc.getName().equals(name)) {
	return i;
      }
    }
    return -1;
  }
  

  /**
   * @return indexof the constraint group name in newGroups, or -1
   * if not found
   */
  private int getIndexOfGr(String name) {
    // Same first-match search over newGroups.
    for (int i=0; i<newGroups.size(); i++) {
      ConstraintGroup gr = (ConstraintGroup)newGroups.get(i);
      if (gr.name.equals(name)) {
	return i;
      }
    }
    return -1;
  }
  


  /**
   * Events during a drag are skipped. Only the constraint table has this listener. With no
   * selection (-1), both buttons turn off; Move Down also needs a row below the selected one.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) {
      int selectedRow = table.getSelectedRow();

      priorityUp.setEnabled(selectedRow > 0);
      priorityDown.setEnabled(selectedRow != -1 && selectedRow < table.getRowCount() - 1);
    }
  }

}
