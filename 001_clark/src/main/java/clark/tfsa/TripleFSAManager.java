/*
 * Modal grammar editor with a five-column rule table from TFMTableModel, a variable table built
 * over the same model, a context-order option and Save, Compile and Exit buttons. Every action
 * first commits any cell still being edited. Save writes the grammar through the TFSA manager in
 * updateTFSA, Compile saves and then builds and stores the automata in compileTFSA, and Exit
 * offers to do both before disposing. The model's save flag tracks unsaved edits and its modified
 * flag edits not yet compiled; before the first write constructName asks for a name, and a
 * cancelled prompt aborts the action.
 */
package clark.tfsa;

import clark.common.ClarkDialog;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.fa.CharFDA;
import clark.tfsa.tfsaio.TFSAIOManager;
import clark.tokenizer.TokeTable;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;

public class TripleFSAManager extends JDialog implements ActionListener,
    WindowListener, MouseListener {
  /**
   * Index 0 is Left -> Right and index 1 is Right -> Left; index 1 selected is stored as reverse
   * direction.
   */
  private JRadioButton[] ltrButtons = new JRadioButton[2];
  /**
   * Menu items that toggle rule columns 0 to 4, sending the commands s0 to s4.
   */
  private JCheckBoxMenuItem[] showColumn = new JCheckBoxMenuItem[5];

  private TFMTableModel model;
  private TokeTable table;

  private VariableTableModel vmodel;
  private TokeTable vtable;

  private TFSAIOManager man;
  /**
   * True until the first successful updateTFSA, which registers the grammar with the manager.
   */
  private boolean isNew = false;
  /**
   * Null for a new grammar until constructName finds a free name.
   */
  private String name;
  private JScrollPane scroller;

  public void windowClosed(WindowEvent e) {}

  public void windowActivated(WindowEvent e) {}

  public void windowDeactivated(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowOpened(WindowEvent e) {}

  /**
   * Closing is turned off in show, so the window's close button runs the same checks as Exit.
   */
  public void windowClosing(WindowEvent e) {
    actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Exit"));
  }

  public TFMTableModel getModel() {
    return model;
  }

  /**
   * Overrides Component.getName, so it returns the grammar name instead of the component's name.
   */
  public String getName() {
    return name;
  }

  /**
   * Only builds the models; the interface is laid out in show. An existing grammar is loaded by
   * name.
   */
  public TripleFSAManager(JDialog father, String name,
                          boolean isNew) throws Exception {
    super(father, "Grammar Editor - " + name, true);
    this.man = ClarkEditor.MEMORY.getTFSAManager();
    this.isNew = isNew;
    this.name = name;

    if (this.isNew) {
      model = new TFMTableModel();
    } else {
      model = new TFMTableModel(this.name);
    }
    vmodel = new VariableTableModel(model);
  }

  public void actionPerformed(ActionEvent ae) {
    if (table != null) {
      int ri = table.getEditingRow();
      int ci = table.getEditingColumn();

      // Without this commit an edit still open in a cell would be missed by Save or Compile.
      if ( (ri != -1) && (ci != -1) &&
          (table.getCellEditor(ri, ci) != null)) {
        // Commit the value of the cell being edited to the model
        Object o = table.getCellEditor(ri, ci).getCellEditorValue();
        if (! ( (String) table.getModel().getValueAt(ri, ci)).equals( (String)
            o)) {
          table.getModel().setValueAt(o, ri, ci);

        }
      }
    }
    // Compile saves first; if saving fails nothing is compiled.
    if (ae.getActionCommand().equals("Compile")) {
      if (name == null) {
        constructName();
        if (name == null) {
          return;
        }
      }
      if (!updateTFSA()) {
        model.initAbs();
        return;
      }
      if (compileTFSA()) {
        JOptionPane.showMessageDialog(this,
                                      "Grammar " + name +
                                      " successfully compiled!", "",
                                      JOptionPane.INFORMATION_MESSAGE);
        model.setModified(false);
      }
      // The modified flag is cleared only when compiling succeeded. After that, Exit asks to
      // compile only if the manager reports the grammar as uncompiled.
      model.initAbs();
      // The grammar was saved above, so the unsaved-changes flag is cleared even when compiling
      // failed.
      model.setSave(false);
    }

    else if (ae.getActionCommand().equals("Save")) {
      if (name == null) {
        constructName();
        if (name == null) {
          return;
        }
      }
      if (updateTFSA()) {
        JOptionPane.showMessageDialog(this,
                                      "Grammar " + name +
                                      " successfully saved!", "",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
      // The save flag is cleared even when the save failed, so Exit will not ask to save again.
      model.initAbs();
      model.setSave(false);
    }

    else if (ae.getActionCommand().equals("Exit")) {
      // YES saves and goes on to the compile check, NO leaves at once without saving or compiling,
      // and Cancel keeps the dialog open.
      if (model.getSave()) {
        int rv = JOptionPane.showConfirmDialog(this,
            "The grammar is changed.\nDo you want to save the changes ?");
        // Closing the confirm dialog returns CLOSED_OPTION, which is handled like Cancel.
        if ((rv == JOptionPane.CANCEL_OPTION) || (rv == JOptionPane.CLOSED_OPTION)) {
          return;
        } else if (rv == JOptionPane.NO_OPTION) {
          dispose();
          return;
        } else if (rv == JOptionPane.YES_OPTION) {
          if (name == null) {
            constructName();
            if (name == null) {
              return;
            }
          }
          if (!updateTFSA()) {
            return;
          }
        }
      }
      // Declining the compile marks the grammar uncompiled in the manager; a failed compile keeps
      // the dialog open.
      if (model.getModified() || !man.isCompiled(name)) {
        if (JOptionPane.showConfirmDialog(this,
                                          "The grammar needs compiling.\nCompile it?",
                                          "", JOptionPane.YES_NO_OPTION) ==
            JOptionPane.YES_OPTION) {
          if (!compileTFSA()) {
            return;
          }
        } else {
          man.setCompiled(name, false);
        }
      }
      dispose();
    }

    else if (ae.getActionCommand().equals("s0")) {
      model.setHideMode(0, showColumn[0].isSelected());
    }

    else if (ae.getActionCommand().equals("s1")) {
      model.setHideMode(1, showColumn[1].isSelected());
    }
    else if (ae.getActionCommand().equals("s2")) {
      model.setHideMode(2, showColumn[2].isSelected());
    }
    else if (ae.getActionCommand().equals("s3")) {
      model.setHideMode(3, showColumn[3].isSelected());
    }
    else if (ae.getActionCommand().equals("s4")) {
      model.setHideMode(4, showColumn[4].isSelected());
    }
    else if (ae.getActionCommand().equals("Left -> Right")) {
      // Both radio buttons send this command. The grammar is flagged when the chosen order differs
      // from the stored one: stored reverse true with Left -> Right selected gives b true, equal
      // to true. Choosing the stored order again does not clear the flags, and a new grammar is
      // not flagged because updateTFSA stores its order anyway.
      boolean b = ltrButtons[0].isSelected();
      // this is only under the situation, that the grammar is
      // opened from an exsiting file and the match order has been altered
      if (!isNew && (b == man.isReverseDirection(name))) {
        model.setSave(true);
        model.setModified(true);
      }
    }
  }

  /**
   * Returns false only when the manager refuses the data. A new grammar is registered first and
   * unregistered again if the write fails; an existing one is rewritten only when modified. The
   * direction is stored in every successful case, even when no data was written.
   */
  public boolean updateTFSA() {
    // Empty rows are dropped before saving, and the variable table is refreshed since it is built
    // over the same model.
    model.clearEmptyRows();
    vmodel.fireTableDataChanged();
    int rv = 0;
    if (isNew) {
      man.addRecord(name, false, this.ltrButtons[1].isSelected());
      Element fileName = TFSAIO.saveTFSAData(name, model.getData(), model.getVariables(), this.ltrButtons[1].isSelected());
      if (!man.saveTFSAData(name, fileName)) {
        man.removeRecord(name);
        JOptionPane.showMessageDialog(this,
                                      "The system cannot save the grammar to internal file!",
                                      "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      isNew = false;
    } else {
      if (model.getModified()) {
        Element fileName = TFSAIO.saveTFSAData(name, model.getData(), model.getVariables(), this.ltrButtons[1].isSelected());
        if (!man.saveTFSAData(name, fileName)) {
          JOptionPane.showMessageDialog(this,
                                        "The system cannot save the grammar to internal file!",
                                        "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    man.setReverseDirection(this.name, this.ltrButtons[1].isSelected());
    return true;
  }

  public boolean compileTFSA() {

    try {
      // The selected order is passed on as a left-to-right flag.
      CharFDA[] autos = BuildTFSA.createFDA(name, ltrButtons[0].isSelected(), model.getData(), model.getVariables());
      if (!man.saveTFSAAutomat(name,autos)) {
        throw new Exception(
            "The system cannot save the automation to internal file!");
      }

      man.setCompiled(name, true);
      ClarkEditor.clarkFrame.clearStatus();
      return true;
    } catch (GrammarException ge) {
      table.clearSelection();
      table.getSelectionModel().addSelectionInterval(ge.row, ge.row);
      initAutoScroll(ge.row);
      String col;
      switch (ge.col) {
        case 0:
          col = "Left Regular Expression";
          break;
        case 1:
          col = "Regular Expression";
          break;
        case 2:
          col = "Right Regular Expression";
          break;
        case 3:
          col = "Return Markup";
          break;
        default:
          col = "Any where";
      }
      DialogUtils.showResultDialog(this, "Error during compiling FSA",
                                   "\nError in column \"" + col + "\"" +
                                   " row " + (ge.row + 1) + ".\n" +
                                   ge.getMessage());
      ClarkEditor.clarkFrame.clearStatus();
      return false;
    } catch (Exception e) {
      DialogUtils.showResultDialog(this, "Error during compiling FSA",
                                   e.getMessage());
      ClarkEditor.clarkFrame.clearStatus();
      return false;
    }
  }

  /**
   * Leaves name null when the prompt is cancelled or empty, which callers treat as abort. A name
   * the manager already lists makes it ask again, prefilled with the rejected entry, until a free
   * name is entered or the prompt is cancelled.
   */
  public void constructName() {
    String entered = (new ClarkDialog( (JDialog) this, null)).showDialog(
        "Enter the name of the new grammar :");
    if ( (entered == null) || (entered.length() == 0)) {
      return;
    }
    entered = entered.trim();
    while (man.getTFSANames().indexOf(entered) != -1) {
      entered = (new ClarkDialog( (JDialog) this,
                                 "Grammar Name Already In Use!")).showDialog(
          "Please enter a new name for the grammar :", entered);
      if ( (entered == null) || (entered.trim().length() == 0)) {
        return;
      }
      entered = entered.trim();
    }
    name = entered;
  }

  /**
   * Method initializes the whole interface
   */

  public void show() {

    addWindowListener(this);
    // Closing goes through windowClosing and thus the Exit checks, which may keep the dialog open.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    JPanel window = new JPanel(new BorderLayout());

    // Popup menu for the JTableHeader to hide columns
    showColumn[0] = new JCheckBoxMenuItem("Left Regular Expression", true);
    showColumn[0].addActionListener(this);
    showColumn[0].setActionCommand("s0");
    showColumn[1] = new JCheckBoxMenuItem("Regular Expression", true);
    showColumn[1].addActionListener(this);
    showColumn[1].setActionCommand("s1");
    showColumn[2] = new JCheckBoxMenuItem("Right Regular Expression", true);
    showColumn[2].addActionListener(this);
    showColumn[2].setActionCommand("s2");
    showColumn[3] = new JCheckBoxMenuItem("Return Markup", true);
    showColumn[3].addActionListener(this);
    showColumn[3].setActionCommand("s3");
    showColumn[4] = new JCheckBoxMenuItem("Comments", true);
    showColumn[4].addActionListener(this);
    showColumn[4].setActionCommand("s4");

    // Radiobuttons to select match order of the grammar
    JPanel orderPanel = new JPanel();
    orderPanel.setBorder(BorderFactory.createTitledBorder("Option"));
    ButtonGroup bg = new ButtonGroup();
    orderPanel.add(new JLabel("Context Check Order: "));
    boolean ltr = true;
    // A new grammar starts as Left -> Right; an existing one shows its stored order.
    if(!this.isNew)
      ltr = !man.isReverseDirection(this.name);
    ltrButtons[0] = new JRadioButton("Left -> Right ", ltr);
    ltrButtons[0].setActionCommand("Left -> Right");
    ltrButtons[0].addActionListener(this);
    orderPanel.add(ltrButtons[0]);
    ltrButtons[1] = new JRadioButton("Right -> Left ", !ltr);
    // Same command as button 0, so one branch in actionPerformed handles either button.
    ltrButtons[1].setActionCommand("Left -> Right");
    ltrButtons[1].addActionListener(this);
    orderPanel.add(ltrButtons[1]);
    bg.add(ltrButtons[0]);
    bg.add(ltrButtons[1]);
    window.add(orderPanel, BorderLayout.NORTH);

    // Grammar editor buttons-- Save, Compile, Exit
    JPanel bPanel = new JPanel();
    JButton sBt = new JButton("Save");
    sBt.addActionListener(this);
    bPanel.add(sBt);
    JButton cBt = new JButton("Compile");
    cBt.addActionListener(this);
    bPanel.add(cBt);
    JButton eBt = new JButton("Exit");
    eBt.addActionListener(this);
    bPanel.add(eBt);
    window.add(bPanel, BorderLayout.SOUTH);

    // Variable table
    vtable = new TokeTable(vmodel);
    vtable.getTableHeader().addMouseListener(this);
    vtable.setRowHeight(22);
    vtable.getColumnModel().getColumn(0).setMaxWidth(60);
    vtable.getColumnModel().getColumn(3).setMaxWidth(100);
    vtable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    JComboBox tempCB = new JComboBox();
    // Column 0 offers the letters A to Z.
    for (int L = 'A'; L < 'Z' + 1; ++L) {
      tempCB.addItem(new Character( (char) L).toString());
    }
    JComboBox markupCB = new JComboBox();
    markupCB.addItem("Longest");
    markupCB.addItem("Shortest");
    // Columns 0 and 3 pick from fixed lists; columns 1 and 2 take free text.
    vtable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(
        tempCB));
    vtable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(
        new ClarkTextField()));
    vtable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(
        new ClarkTextField()));
    vtable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(
        markupCB));
    vtable.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    JScrollPane variablePanel = new JScrollPane(vtable);
    variablePanel.setPreferredSize(new Dimension(ClarkEditor.clarkFrame.getWidth() -
                                                 150, 60));
    JPanel varPanel = new JPanel(new BorderLayout());
    varPanel.add(variablePanel, BorderLayout.CENTER);
    varPanel.setBorder(BorderFactory.createTitledBorder("Variables"));
    window.add(varPanel, BorderLayout.CENTER);

    // Rule table
    table = new TokeTable(model);
    table.getTableHeader().addMouseListener(this);
    table.setDefaultEditor(String.class, new DefaultCellEditor(new ClarkTextField()));
    table.setRowHeight(22);
    for (int ind = 0; ind < table.getColumnCount(); ++ind) {
      table.getColumnModel().getColumn(ind).setPreferredWidth(200);
    }
    table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    scroller = new JScrollPane(table);
    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(scroller, BorderLayout.CENTER);
    tablePanel.setBorder(BorderFactory.createTitledBorder("Rules"));
    // Rules fill the centre; the option, variable and button panels go below it in one scroll
    // pane.
    getContentPane().add("Center", tablePanel);

    getContentPane().add("South", new JScrollPane(window));
    setSize(ClarkEditor.clarkFrame.getWidth() - 50,
            ClarkEditor.clarkFrame.getHeight() - 50);
    // For center of frame
    setLocationRelativeTo(ClarkEditor.clarkFrame);

    // The dialog is modal, so this call blocks until dispose.
    super.show();
  }

  /**
   * A right-click on either table header opens the column visibility menu. The first loop stops at
   * two visible columns; if only one is visible, as with show = {false, true, false, false,
   * false}, colForAlone is 1 and that item is disabled so the last column cannot be hidden.
   */
  public void mouseClicked(MouseEvent me) {
    if ( (me.getComponent() instanceof JTableHeader) &&
        ( (me.getModifiers() & MouseEvent.BUTTON3_MASK) > 0)) {
      JPopupMenu showMenu = new JPopupMenu();
      showMenu.setBorderPainted(true);
      showMenu.add("Visible Columns");
      showMenu.addSeparator();
      int count = 0;
      int colForAlone = -1;
      boolean[] show = model.getShow();
      for (int i = 0; i < 5; i++) {
        if (show[i]) {
          colForAlone = i;
          count++;
        }
        if (count > 1) {
          break;
        }
      }
      if (count > 1) {
        colForAlone = -1;
      }
      for (int i = 0; i < 5; i++) {
        if (colForAlone == i) {
          showColumn[i].setEnabled(false);
        }
        else {
          showColumn[i].setEnabled(true);
        }
        showMenu.add(showColumn[i]);
      }
      int x = me.getX();
      int y = me.getY();
      showMenu.show(me.getComponent(), x, y);
    }
  }

  public void mouseEntered(MouseEvent me) {}

  public void mouseExited(MouseEvent me) {}

  public void mousePressed(MouseEvent me) {}

  public void mouseReleased(MouseEvent me) {}

  /**
   * Scrolls in proportion to the row, assuming equal row heights: maximum 2200 with 22 rows and
   * ind 10 gives 2200 / 22 * 10 = 1000. The integer division is done before the multiplication.
   */
  public void initAutoScroll(int ind) {
    int count = table.getRowCount();
    JScrollBar scroller1 = scroller.getVerticalScrollBar();
    scroller1.setValue( scroller1.getMaximum() / count * ind);
  }


}
