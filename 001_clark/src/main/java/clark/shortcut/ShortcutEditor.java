/*
 * Modal dialog that builds or edits one keyboard shortcut: a key code, a modifier mask and an
 * action, which is either a named item from one of three fixed lists or a set of queries. The
 * owning ShortcutDialog constructs it, calls show(), which blocks because the dialog is modal, and
 * then reads isCancelled(), getKeyCode(), getModifiers() and getAction(). Pressing Done runs
 * isValidShortcut() and then isUniqueShortcut(), and the second asks the owner for clashes, so the
 * owner must be a ShortcutDialog. The Cancel button and the close box both set modifiers to -1,
 * which isCancelled() reports.
 */
package clark.shortcut;

import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentSelector;
import clark.internalFiles.DocumentUtils;
import clark.tokenizer.TokeTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

public class ShortcutEditor extends JDialog implements ActionListener,
                                                       KeyListener {

  // shortcut information
  private int         keyCode = 0;
  /**
   * Bit mask built from the KeyEvent masks; -1 is reserved to mark a cancelled dialog, and
   * isValidShortcut() rebuilds it from the check boxes on Done.
   */
  private int         modifiers = 0;
  /**
   * 0, 1 and 2 match the indexes of the Action Type combo box (tree, menu, attribute), so a
   * selected index can be stored here as is; 5 marks a query action.
   */
  private int         actionType = 0;
  /**
   * Stays null for query actions, and isUniqueShortcut() reads null as meaning a query.
   */
  private String      actionCommand = null;
  /**
   * Row of the owner's table being edited, passed as skipIndex so the shortcut is not reported as
   * a clash with itself; -1 for a new shortcut matches no row.
   */
  private int         lockedIndex = -1;   /* if the editor is called to edit shortcut */

  // gui components
  private JCheckBox[] mods;
  /**
   * Shows the captured key in red, or "-undefined-" while keyCode is 0.
   */
  private JLabel      keyLabel;
  private JComboBox   actionTypeSelector;
  private JList       actionSelector;
  /**
   * Lists the chosen queries; single selection keeps Remove Query to one row at a time.
   */
  private TokeTable   table;
  private JTabbedPane tabs;

  // for queries:
  Vector   queries    = null;
  /**
   * Parallel to queries: entry i holds the processor number for query i, taken from the folder the
   * queries were picked from.
   */
  Vector   qTypes     = null;
  /**
   * Set from the Options dialog; copied into the QueryShortcut that getAction() builds.
   */
  boolean  asContexts = false;     // false means for processing

  // actions:
  private String sepStr =
                    " - - - - - - - - - - - - - - - - - -";
  /**
   * The same separator string object recurs in the lists to split them into groups; it can still
   * be selected, so isUniqueShortcut() rejects it as an action.
   */
  private Object[] treeItems = {"Delete Subtree", "Delete Node",
                                sepStr,

                                "Insert Element Child",
                                "Insert Element Sibling",
                                sepStr,

                                "Insert Text Child",
                                "Insert Text Sibling",
                                "Insert Comment Child",
                                "Insert Comment Sibling",
                                sepStr,

                                "Insert Parent",
                                sepStr,

                                "Rename",
                                sepStr,

                                "Copy", "Cut", "Paste As Child", "Paste As Sibling",
                                sepStr,

                                "Info", "Errors Info",  "Trim Text Nodes",
                                sepStr,

                                "Expand Subtree",  "Collapse Subtree",
                                sepStr,

                                "RegExpr. Constraints", "Invoke XSLT"
                              };

  private Object[] menuItems = {"New", "Open", "Save", "Document Manager",
                                "Delete", "Close",

                                "Import XML", "ReImport", "Export XML", "Export Options",
                                "Import RTF", "Import from URL",
                                "Import Text", "Export Text",
                                "Multi-Import", "Multi-Export",

                                "Exit",
                                sepStr,

                                "Undo", "Search", "Next","Previous",
                                sepStr,

                                "Compile DTD", "Renew DTD", "Remove DTD", "View DTD", "Export DTD", "Edit DTD",

                                "Edit Text Layout", "Edit Tree Layout",
                                sepStr,

                                "Tokenizers", "Filters", "Element Features",  "Attribute Features",
                                "XPath Macros", "Keys", "Shortcuts",
                                sepStr,

                                "Entity --> Char", "Char --> Entity", "Entity Management",

                                "Grammar Manager", "Apply Grammar",  "Grammar Groups",
                                "Edit Regular Expression Constraints",
                                "Apply Regular Expression Constraints",
                                "Edit Value Constraints", "Apply Value Constraints", "Number Constraints",

                                "Apply XSLT",  "XSLT Manager", "Validate XSLT",

                                "Concordance", "Table View",
                                "Extract", "Sort",
                                "XPath Insert Attribute", "XPath Insert Child", "XPath Insert Parent",
                                "XPath Insert Sibling", "XPath Remove", "XPath Rename",
                                "XPath Transformations", "Statistics", "Text Replace", "MultiQuery Tool",
                                sepStr,

                                "Change DTD", "Change DOCTYPE", "Validate",
                                "Apply All Children", "New View",
                                "Edit Current Text Layout", "Save Current Layout for DTD",
                                "Reload DTD Text Layout",
                                "Add Default Attributes", "Remove Default Attributes",
                                "Switch to Document",
                                sepStr,

                                "Keyboard", "Fonts", "Visuals", "Look & Feel",
                                "Encoding Correction",
                                "Simple Tags","Show Attributes In Area",
                                "Disable Validation",
                                sepStr,

                                "Reference", "Memory Status",
                                sepStr,

                                "Keyboard Switch"
                             };

  /**
   * Shown when the Action Type combo box is on index 2.
   */
  private Object[] attrItems = {"Add Attribute", "Remove Attribute"};

  // window waiting for a key press
  private JDialog recWin;


  /**
   *    Shortcut Editor constructor
   */
  public ShortcutEditor(final ShortcutDialog sd) {
    // Passes null as the action, so the -1 key code and modifiers are ignored: keyCode and
    // modifiers stay 0 and lockedIndex stays -1.
    this(sd, -1, -1, null, -1);
  }


  /**
   *    Shortcut Editor constructor. Receives the shortcut
   *  values to set the corresponding gui components.
   */
  public ShortcutEditor(final ShortcutDialog sd,
                        int keyCode, int modifiers,
                        ShortCut action,
                        int lockedIndex) {
    // Modal with the ShortcutDialog as owner; isUniqueShortcut() casts getOwner() back to
    // ShortcutDialog.
    super(sd, "Shortcut Editor", true);

    /* initialize from the received action */
    if (action != null) {
      // Key and modifiers are only copied when an action exists, so a new shortcut starts with no
      // key and no modifiers.
      this.modifiers = modifiers;
      this.keyCode = keyCode;
      actionType = action.getType();
      if (actionType == 5) {     // query action
        // Query shortcuts carry their own lists; they are cloned so that adding or removing
        // queries here does not change the action held by the owner until Done and getAction().
        Vector tmp = ((QueryShortcut)action).getQueries();
        asContexts = ((QueryShortcut)action).isContextUse();
        // With a null query list both vectors stay null and are created by the first Add Query.
        if (tmp != null) {
          queries = (Vector)tmp.clone();
          qTypes  = (Vector)((QueryShortcut)action).getQTypes().clone();
        }
      } else
        actionCommand = action.getCommand();
      // Only an edit sets lockedIndex; for a new shortcut it stays -1.
      this.lockedIndex = lockedIndex;
    }

    /* modifiers setup */
    JPanel panMods = new JPanel(new GridLayout(1,4));
    panMods.setBorder(BorderFactory.createTitledBorder("Modifiers"));
    mods = new JCheckBox[4];
    // Each box starts ticked if its mask bit is set, e.g. modifiers 3 (SHIFT_MASK 1 | CTRL_MASK 2)
    // ticks Shift and Ctrl.
    mods[0] = new JCheckBox("Shift", (this.modifiers & KeyEvent.SHIFT_MASK) > 0);
    mods[1] = new JCheckBox("Ctrl", (this.modifiers & KeyEvent.CTRL_MASK) > 0);
    mods[2] = new JCheckBox("Alt", (this.modifiers & KeyEvent.ALT_MASK) > 0);
    mods[3] = new JCheckBox("Meta", (this.modifiers & KeyEvent.META_MASK) > 0);
    for (int i=0; i<4; i++) panMods.add(mods[i]);

    /* key code setup */
    JPanel panKeys = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panKeys.setBorder(BorderFactory.createTitledBorder("Key Code"));
    panKeys.add(new JLabel("Key : "));
    keyLabel = new JLabel();
    keyLabel.setForeground(Color.red);
    // keyCode 0 stands for no key chosen, the same test isValidShortcut() uses.
    if (this.keyCode != 0)
      keyLabel.setText("   " + KeyEvent.getKeyText(this.keyCode) + "   ");
    else keyLabel.setText("   -undefined-");
    panKeys.add(keyLabel);
    JButton keyBut;
    keyBut = new JButton("Change");
    keyBut.addActionListener(this);
    panKeys.add(keyBut);

    /* action setup */
    JPanel panAct = new JPanel(new BorderLayout());
    panAct.setBorder(BorderFactory.createTitledBorder("Action"));

    JPanel panActSimple = new JPanel(new BorderLayout());

    JPanel panTypes   = new JPanel();
    panTypes.add(new JLabel("Action Type : "));
    // The order of these entries must match the action type numbers 0, 1 and 2 used in
    // selectActionType() and on Done.
    actionTypeSelector = new JComboBox(new Object[]
                                         {"Tree Item", "Menu Item", "Attribute Item"});
    panTypes.add(actionTypeSelector);
    panActSimple.add(panTypes, BorderLayout.NORTH);

    // Starts with the tree items; selectActionType() below swaps the list to match the action
    // being edited.
    actionSelector = new JList(treeItems);
    // Registered before selectActionType() runs, so the combo box changes made there also reach
    // actionPerformed() as "comboBoxChanged".
    actionTypeSelector.addActionListener(this);
    panActSimple.add(new JScrollPane(actionSelector), BorderLayout.CENTER);

    tabs = new JTabbedPane();
    tabs.add("Action Items", panActSimple);
    // The selected tab decides the kind of action on Done: tab 1 means a query shortcut, any other
    // tab means a list item.
    tabs.add("Queries", initQueriesPanel());
    tabs.setPreferredSize(new Dimension(300,200));
    panAct.add(tabs, BorderLayout.CENTER);

    // Must run after tabs exists, because type 5 switches to the Queries tab.
    selectActionType(actionType);


    /* ok-ok-no option */
    JPanel panBut = new JPanel();

		JButton okBut = new JButton ("Done");
    getRootPane().setDefaultButton(okBut);
		okBut.addActionListener(this);
	  panBut.add(okBut);


		JButton clBut = new JButton ("Cancel");
		clBut.addActionListener(this);
	  panBut.add(clBut);



    BoxLayout box = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
    getContentPane().setLayout(box);
		getContentPane().add(panAct);
		getContentPane().add(panMods);
		getContentPane().add(panKeys);
		getContentPane().add(panBut);

    pack();
    // pack() fixes the height first; only the width is then forced to 300.
    setSize(300, getHeight());
    setLocationRelativeTo(sd);
    // The close box cancels, as the Cancel button does.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        // Routes the close box through the Cancel branch so isCancelled() also returns true after
        // the window is closed.
        actionPerformed(new ActionEvent(ShortcutEditor.this, ActionEvent.ACTION_PERFORMED, "Cancel"));
      }
    });
  }


  /**
   *       Initializes the panel for the queries.
   */
  private JPanel initQueriesPanel() {
    JPanel queryPan = new JPanel(new BorderLayout());

    /* tool buttons */
    JButton addBut, optLoad, removeBut;

    // Four rows with an empty label in the third, so Options sits apart from Add and Remove.
    JPanel panBut = new JPanel(new GridLayout(4, 1, 2,2));

    addBut = new JButton("Add");
    // Distinct commands keep these buttons apart from the dialog's own "Add"-style labels in
    // actionPerformed().
    addBut.setActionCommand("Add Query");
    addBut.addActionListener(this);
    panBut.add(addBut);

    removeBut = new JButton("Remove");
    removeBut.setActionCommand("Remove Query");
    removeBut.addActionListener(this);
    panBut.add(removeBut);
    panBut.add(new JLabel());

    optLoad = new JButton("Options");
    optLoad.setActionCommand("Options Query");
    optLoad.addActionListener(this);
    panBut.add(optLoad);

    JPanel butPan = new JPanel();
    butPan.add(panBut);
    queryPan.add(butPan, BorderLayout.EAST);


    /* table */
    QueryShortcutTModel m = new QueryShortcutTModel(this);
    table = new TokeTable(m);
    table.setPrimitive();
    table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    queryPan.add(new JScrollPane(table), BorderLayout.CENTER);

    return queryPan;
  }


  /**
   *    Sets the components for the received type of
   *  action to edit, showing the actions available.
   */
  private void selectActionType(int type) {
    // Loads the matching item list, then selects the current command and sets the combo box to the
    // same index.
    switch (type) {
      case 0:     // tree item
        actionSelector.setListData(treeItems);
      break;
      case 1:     // menu item
        actionSelector.setListData(menuItems);
      break;
      case 2:     // attribute item
        actionSelector.setListData(attrItems);
      break;
      // Query actions only switch to the Queries tab and return, leaving the item list and the
      // combo box as they are.
      case 5: tabs.setSelectedIndex(1); return;     // queries
    }
    // When editing, highlights and scrolls to the stored command; a command not in the new list
    // selects nothing.
    if (actionCommand != null)
      actionSelector.setSelectedValue(actionCommand, true);
    actionTypeSelector.setSelectedIndex(type);
  }


  /**
   *    Sets the values for the keycode to the received one.
   */
  public synchronized void keyPressed(KeyEvent ke) {
    // The listener is also fired by the Close button; without an open key window there is nothing
    // to record.
    if (recWin == null) return;     // not waiting for a key

    // A modifier key alone cannot be the shortcut key, since modifiers come from the check boxes;
    // it beeps and keeps waiting.
    if (ke.getKeyCode() == KeyEvent.VK_SHIFT ||
        ke.getKeyCode() == KeyEvent.VK_ALT ||
        ke.getKeyCode() == KeyEvent.VK_CONTROL ||
        ke.getKeyCode() == KeyEvent.VK_META) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    /* else */

    /* for each key is an event for pressing it,
       and an event for releasing it; the key is
       taken from the press event */
    this.keyCode = ke.getKeyCode();
    // Disposing the modal key window lets recWin.show() in the "Change" branch return.
    recWin.dispose();
    recWin = null;
    keyLabel.setText("   " + KeyEvent.getKeyText(this.keyCode) + "   ");
  }
  /**
   *    Never used.
   */
  public void keyTyped(KeyEvent ke)    { }     // never used
  /**
   *    Never used.
   */
  public void keyReleased(KeyEvent ke) { }     // never used


  /**
   *    Listens to button presses.
   */
  public void actionPerformed (ActionEvent e) {
  /* an item was selected in the action type drop down */
    if (e.getActionCommand().equals("comboBoxChanged")) {
      // The combo box fires this command on selection; its index is the action type to show.
      selectActionType(actionTypeSelector.getSelectedIndex());
      return;
    }

  /* button for "choose key code"
     brings a window to get the key */
    if (e.getActionCommand().equals("Change")) {
      // Modal key-capture window; show() below blocks until keyPressed() or the Close button
      // disposes it.
      recWin = new JDialog(this, "Press a Key", true);
      recWin.getContentPane().setLayout(new BorderLayout());
      recWin.getContentPane().add(
                               new JLabel("  Please, press a key for shortcut (no modifier key(s)) ..."),
                               BorderLayout.CENTER
                           );
      JPanel panBut = new JPanel();
      JButton closeBut = new JButton ("Close");
      closeBut.addActionListener(this);
      panBut.add(closeBut);
      // Listens on both the window and its only button, since keyboard focus may sit on the button
      // and key events go to the focused component.
      closeBut.addKeyListener(this);
      recWin.addKeyListener(this);
      recWin.getContentPane().add(panBut, BorderLayout.SOUTH);
      recWin.setSize(400,100);
      recWin.setLocationRelativeTo(this);
      recWin.show();
      return;
    }

    /* close the key window */
    if (e.getActionCommand().equals("Close")) {
      // recWin is cleared as well, so a later key press in keyPressed() is ignored.
      if (recWin != null) {
        recWin.dispose();
        recWin = null;
      }
      return;
    }

  /* updates shortcuts and closes dialog */
    if (e.getActionCommand().equals ("Done")) {
      // Validation comes first because it rebuilds modifiers from the check boxes, which the
      // uniqueness check then compares.
      if (!isValidShortcut()) return;
      // The Queries tab being in front turns the shortcut into a query action, whatever was chosen
      // in the item list.
      if (tabs.getSelectedIndex() == 1) {
        actionCommand = null;
        actionType = 5;     // query action
      } else {
        actionCommand = (String)actionSelector.getSelectedValue();
        // Works because the combo box indexes 0 to 2 are the type numbers.
        actionType = actionTypeSelector.getSelectedIndex();
      }
      // On a clash or a declined warning the dialog stays open so the user can change the key or
      // action.
      if (!isUniqueShortcut())
        return;  // keeps dialog open
      dispose();

  /* close the dialog without adding the shortcut */
    } else if (e.getActionCommand().equals ("Cancel")) {
      // isCancelled() tests for this value; a valid shortcut always has modifiers of 0 or more
      // after isValidShortcut().
      modifiers = -1;   // to indicate the cancel command was used
      dispose();


  /* create a set of queries */
    } else if (e.getActionCommand().equals("Add Query")) {
      // Opens the document chooser on the system query folder; a null or empty answer means
      // nothing was picked.
      DocumentSelector qsel = new DocumentSelector(this, "Root : SYSTEM : Queries");
      Object[] answ = qsel.showDialog();
      if (answ == null || answ.length == 0) return;

      // One processor number is looked up from the selection group's last child and given to every
      // picked query; -1 means the folder is not a query folder.
      int processor = DocumentUtils.getFolderProcessor(qsel.getSelectionGroup().getLastChild());
      if (processor == -1) {
        JOptionPane.showMessageDialog(this,
                                        "The selected documents do not represent tool queries," +
                                        "\nor they do not appear in an appropriate group.",
                                        "No Queries",
                                        JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Created here when the shortcut had no queries before.
      if (queries == null) {
        queries = new Vector();
        qTypes  = new Vector();
      }

      // Rows are appended, e.g. with 2 queries and 3 picked, rows 2 to 4 are reported as inserted.
      int oldSize = queries.size();
      for (int i=0; i<answ.length; i++) {
        queries.add(answ[i]);
        qTypes.add(new Integer(processor));
      }
      ((QueryShortcutTModel)table.getModel()).fireTableRowsInserted(oldSize, queries.size()-1);      // adjust the table

  /* remove the selected query */
    } else if (e.getActionCommand().equals("Remove Query")) {
      // Single selection means at most one row; both parallel vectors drop the same index so they
      // stay aligned.
      int iSelId = table.getSelectedRow();
      if (iSelId == -1) return;
      queries.remove(iSelId);
      qTypes.remove(iSelId);
      ((QueryShortcutTModel)table.getModel()).fireTableRowsDeleted(iSelId, iSelId);

  /* options */
    } else if (e.getActionCommand().equals("Options Query")) {
      // Changes only asContexts; the query list is not touched.
      showOptionsDialog();
    }
  }


  /**
   * Asks whether the tree selection serves as context or as data for the queries, using two radio
   * buttons in one group so exactly one is chosen.
   */
  private void showOptionsDialog() {
    JPanel panel = new JPanel(new GridLayout(3,1,5,5));
    panel.add(new JLabel("Use tree selection as :"));
    ButtonGroup gr = new ButtonGroup();
    JRadioButton asCont = new JRadioButton("context for selection", asContexts);
    gr.add(asCont);
    panel.add(asCont);
    JRadioButton asProc = new JRadioButton("processing data", !asContexts);
    gr.add(asProc);
    panel.add(asProc);

    JOptionPane jop = new JOptionPane(panel,
                                      JOptionPane.PLAIN_MESSAGE,
                                      JOptionPane.OK_CANCEL_OPTION,
                                      null,
                                      new Object[]{"OK", "Cancel"});
    JDialog dialog = jop.createDialog(this, "Query Shortcut Options");
    dialog.setSize(300,200);
    dialog.show();

    // getValue() returns the pressed option, so only the "OK" button stores the choice; Cancel or
    // closing the window keeps the old value.
    if (jop.getValue() != null && jop.getValue().equals("OK"))
      asContexts = asCont.isSelected();
  }


  /**
   *    Verifies if the shortcut to be created is different in
   *  the combination of keys and action to all the other set of
   *  them. Returns true if unique and false when a duplicate is
   *  found.
   */
  private boolean isUniqueShortcut() {

/* actionCommand == null, means it is a query */
    if (actionCommand != null && actionCommand.equals(sepStr)) {
      // The separator lines can be picked in the list but name no action.
      JOptionPane.showMessageDialog(this,
                                      "Please, select an action command for this shortcut!",
                                      "No Action Selected",
                                      JOptionPane.ERROR_MESSAGE);
      return false;
    }

    String tmp;
    // The owner holds the table of all shortcuts; lockedIndex makes it skip the row being edited.
    ShortcutDialog sd = (ShortcutDialog)this.getOwner();

    // A matching key and modifier pair on another row is an error that blocks Done.
    tmp = sd.findAction(keyCode, modifiers, lockedIndex);
    if (tmp != null) {     /* duplicated shortcut */
      JOptionPane.showMessageDialog(this,
                                      "This key combination is already defined \n" +
                                      "for action : '" + tmp + "' !",
                                      "Duplicated Shortcut",
                                      JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // For a query, actionCommand is null and equals() on a command never matches null, so queries
    // get no duplicate-action warning.
    tmp = sd.findShortcut(actionCommand, lockedIndex);
    if (tmp != null) {
      // The same action on a second key is allowed; OK accepts it and Cancel keeps the dialog
      // open.
      int resp = JOptionPane.showConfirmDialog(this,
                                                 "This action is also bound to a key combination:\n" +
                                                 "'" + tmp + "' (which is not a problem)." +
                                                 "\nDo you want to proceed?",
                                                 "Duplicated Action",
                                                 JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.WARNING_MESSAGE);
      return resp == JOptionPane.OK_OPTION;
    }

    return true;
  }


  /**
   *    Verifies if the shortcut is valid.
   */
  private boolean isValidShortcut() {
    // Starts from 0 so an earlier value, including -1 from a previous cancel, cannot leak in; each
    // ticked box ORs its mask, e.g. Ctrl and Alt give 2 | 8 = 10.
    modifiers = 0;
    if (mods[0].isSelected()) modifiers = modifiers | KeyEvent.SHIFT_MASK;
    if (mods[1].isSelected()) modifiers = modifiers | KeyEvent.CTRL_MASK;
    if (mods[2].isSelected()) modifiers = modifiers | KeyEvent.ALT_MASK;
    if (mods[3].isSelected()) modifiers = modifiers | KeyEvent.META_MASK;

    // A key with no modifier is only accepted for F1 to F12, e.g. F5 alone passes but a letter
    // alone does not.
    if (modifiers == 0 &&
        !(keyCode >= KeyEvent.VK_F1 && keyCode <= KeyEvent.VK_F12)) {
      JOptionPane.showMessageDialog(this,
                                    "Please, select at least one modifier key!",
                                    "No Modifier",
                                     JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Checks the action part by the tab in front: the Queries tab needs at least one query, the
    // other tab a selected list item.
    if (tabs.getSelectedIndex() == 1) {
      if (queries == null || queries.size() == 0) {
        JOptionPane.showMessageDialog(this,
                                      "Please, select at least one query!",
                                      "No Queries",
                                       JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else if (actionSelector.getSelectedValue() == null) {
      JOptionPane.showMessageDialog(this,
                                      "Please, select an action!",
                                      "No Action",
                                       JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // keyCode stays 0 until a key is captured in the key window.
    if (keyCode == 0) {
      JOptionPane.showMessageDialog(this,
                                    "Please, select a key!",
                                    "No Key",
                                     JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;
  }


  /**
   *	Returns the key code selected.
   */
  public int getKeyCode() { return keyCode; }


  /**
   *	Returns the modifiers selected.
   */
  public int getModifiers() { return modifiers; }


  /**
   *	Returns the action selected.
   */
  public ShortCut getAction() {
    // Builds a new object on each call; the query action receives this dialog's vectors
    // themselves.
    if (actionType == 5)     // query action
      return new QueryShortcut(queries, qTypes, asContexts);
    // The short cast narrows the type, which only holds 0, 1 or 2 here.
    return new ShortCut((short)actionType, actionCommand);
  }


  /**
   *	Returns true if the use click the cancel button.
   */
  public boolean isCancelled() { return modifiers == -1; }
}
