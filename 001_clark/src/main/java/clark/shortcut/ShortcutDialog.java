package clark.shortcut;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Keeps the shortcuts in three parallel vectors. Index i in codes, mods and actions is the same
 * table row, so every add, set or remove must touch all three at the same index.
 */
public class ShortcutDialog extends JDialog implements ActionListener {

  Vector codes;          /* hold the key codes for the shortcuts */
  Vector mods;           /* hold the modifiers for the shortcuts */
  Vector actions;        /* hold the action objects for the shortcuts */

  private ShortcutTableModel model;
  private JTable             table;


  /**
   *
   *   Constructs the shortcuts dialog.
   */
  public ShortcutDialog () {
    super(ClarkEditor.clarkFrame, "Shortcuts", true);

    // The vectors must exist before the model is built, because the model is given these vector
    // objects.
    loadShortcuts(ClarkEditor.shortcutManager.getShortcuts());

    model = new ShortcutTableModel(codes, mods, actions);
    table = new JTable(model);

    JPanel panBut = new JPanel(new GridLayout(5,1, 5,5));
    panBut.add(new JLabel());      // dummy label

    JPanel east = new JPanel();
    east.add(panBut);

    JButton butAdd;
    butAdd = new JButton("Add");
    butAdd.addActionListener(this);
    panBut.add(butAdd);

    JButton butEdit;
    butEdit = new JButton("Edit");
    butEdit.addActionListener(this);
    panBut.add(butEdit);

    JButton butRemove;
    butRemove = new JButton("Remove");
    butRemove.addActionListener(this);
    panBut.add(butRemove);


    JPanel south = new JPanel();

    JButton okBut = new JButton("Done");
    getRootPane().setDefaultButton(okBut);
    okBut.addActionListener(this);
    south.add(okBut);

    JButton initBut = new JButton("Reset Shortcuts");
    initBut.addActionListener(this);
    south.add(initBut);

    JButton cancelBut = new JButton("Cancel");
    cancelBut.addActionListener(this);
    south.add(cancelBut);

    Container cont = getContentPane();
    cont.setLayout(new BorderLayout());
    cont.add(new JScrollPane(table), BorderLayout.CENTER);
    cont.add(east, BorderLayout.EAST);
    cont.add(south, BorderLayout.SOUTH);

    pack();            // sizes the dialog to fit the components
    // Setting the size after pack() replaces the packed size with a fixed 400x300.
    setSize(400, 300);
    setLocationRelativeTo(getOwner());
  }


  /**
   *    This functions loads the actions from the received table
   *  into the three vectors that are used for the model of the
   *  shortcuts JTable.
   *
   *    The action objects are used for the Action Column, the
   *  key codes for the Key Column, and the modifiers for the
   *  Modifiers Column.
   */
  private void loadShortcuts(Hashtable shortcuts) {
    codes = new Vector();
    mods  = new Vector();
    actions = new Vector();

    // Each hashtable key holds the key code and modifiers in one int, split apart by
    // decodeKey/decodeMods. Rows appear in hashtable enumeration order, which is not sorted.
    Enumeration en = shortcuts.keys();
    Integer oneKey;
    int tmpInt;
    while (en.hasMoreElements()) {
      oneKey = (Integer) en.nextElement();
      tmpInt = oneKey.intValue();
      codes.add(new Integer(ShortcutManager.decodeKey(tmpInt)));
      mods.add(new Integer(ShortcutManager.decodeMods(tmpInt)));
      actions.add(shortcuts.get(oneKey));
    }
  }


  /**
   *    This function changes the current set of shoertcuts for those
   *  ones in the three arrays from the JTable.
   */
  private void updateShortcuts() {
    // The manager's own table is cleared and refilled in place. If two rows produced the same
    // combined code, the later row would overwrite the earlier one.
    Hashtable shortcuts = ClarkEditor.shortcutManager.getShortcuts();
    shortcuts.clear();

    // copy the shortcuts in the JTable to the manager
    int tmpKey;
    for (int i=0; i<codes.size(); i++) {
      tmpKey = ShortcutManager.makeCode(((Integer)codes.get(i)).intValue(),
                                         ((Integer)mods.get(i)).intValue());
      shortcuts.put(new Integer(tmpKey), actions.get(i));
    }

    // save shortcuts
    ClarkEditor.shortcutManager.saveMap();
  }


  /**
   *      Rebuilds the accelerators for the menubar from the current
   *   shortcuts, whenever a change has happened in them.
   */
  private void updateMenuBarAcceleractors() {
    Hashtable menuBarAccelerators = new Hashtable();
    ShortCut oneAction;

    // copy the shortcuts in the JTable to the bar
    for (int i=0; i < actions.size(); i++) {
      oneAction = (ShortCut)actions.get(i);
      // Only type 1 (menu item) shortcuts become menu bar accelerators, keyed by their command
      // string. The whole accelerator table is rebuilt on every call.
      if (oneAction.getType() == 1) {     // menu item action
        menuBarAccelerators.put(oneAction.getCommand(),
              KeyStroke.getKeyStroke(((Integer)codes.get(i)).intValue(),
                                         ((Integer)mods.get(i)).intValue()));
      }
    }
    ClarkEditor.clarkFrame.m_menuBar.updateAccelerators(menuBarAccelerators);
  }



  /**
   *    This is where it listens to the button presses.
   */
  public void actionPerformed(ActionEvent e){
    if (e.getActionCommand().equals("Cancel")) {
      dispose();

    /* NEW SHORTCUT  -  ADD */
    } else if (e.getActionCommand().equals("Add")) {
      ShortcutEditor sce = new ShortcutEditor(this);
      sce.show();
      if (sce.isCancelled()) return;

      // add the new shortcut to the lists
      codes.add(new Integer(sce.getKeyCode()));
      mods.add(new Integer(sce.getModifiers()));
      actions.add(sce.getAction());
      model.fireTableRowsInserted(codes.size()-1, codes.size()-1);


    /* NEW SHORTCUT  -  EDIT */
    } else if (e.getActionCommand().equals("Edit")) {
      int iSelId = table.getSelectedRow();
      // With no row selected, Edit does nothing.
      if (iSelId == -1) return;

      // The row index is passed as the locked index, so the duplicate checks skip this row and an
      // unchanged shortcut is not reported as a clash with itself.
      ShortcutEditor sce = new ShortcutEditor(this,
                                    ((Integer)codes.get(iSelId)).intValue(),
                                    ((Integer)mods.get(iSelId)).intValue(),
                                    (ShortCut)actions.get(iSelId),
                                    iSelId
                                );
      sce.show();
      if (sce.isCancelled()) return;

      // modify the shortcut in the lists
      codes.set(iSelId, new Integer(sce.getKeyCode()));
      mods.set(iSelId, new Integer(sce.getModifiers()));
      actions.set(iSelId, sce.getAction());
      model.fireTableRowsUpdated(iSelId, iSelId);


    /* NEW SHORTCUT  -  REMOVE */
    } else if (e.getActionCommand().equals("Remove")) {
      int[] aSel = table.getSelectedRows();
      if (aSel == null || aSel.length == 0) return;

      // Rows are removed from the last selected to the first. Lower indices stay valid while
      // higher rows are removed, e.g. removing rows 1 and 3 removes 3 first.
      for (int i = aSel.length-1; i >= 0; i--) {
        codes.remove(aSel[i]);
        mods.remove(aSel[i]);
        actions.remove(aSel[i]);
        model.fireTableRowsDeleted(aSel[i], aSel[i]);
      }

    /* NEW SHORTCUTS  -  OK */
    } else if (e.getActionCommand().equals("Done")) {
      // The manager table is written and saved before the menu bar is refreshed. Both read the
      // same vectors.
      updateShortcuts();
      updateMenuBarAcceleractors();
      dispose();

    /* NEW SHORTCUTS  -  INIT */
    } else if (e.getActionCommand().equals("Reset Shortcuts")) {
      // The defaults only replace the rows shown here. Nothing is saved until Done, and Cancel
      // discards them.
      loadShortcuts(ShortcutManager.initShortcuts());
      // loadShortcuts created new vectors, so the old model still points at the old ones and must
      // be replaced.
      model = new ShortcutTableModel(codes, mods, actions);
      table.setModel(model);
    }
  }


  /**
   *    Searches for the received shortcut in the table, to check
   *  if the shortcut has been already defined, and in this case
   *  returns the action there bound, if any; otherwise it returns
   *  null. Receives the index of the shortcut that should not be
   *  considered in the search so that this one can be used to
   *  check updates in the shoortcut, not only new shortcuts.
   */
  protected String findAction(int keyCode, int modifiers, int skipIndex) {
    // Returns the description of the first other row with the same key and modifiers. Query
    // actions are described by their query list because they have no command to show.
    for (int i=0; i<codes.size(); i++)
      if (i != skipIndex &&
          ((Integer)codes.get(i)).intValue() == keyCode &&
          ((Integer)mods.get(i)).intValue() == modifiers)
        if (((ShortCut)actions.get(i)).getType() == 5)     // query action
          return "Queries:" + ((QueryShortcut)actions.get(i)).getQueries().toString();
        else return ((ShortCut)actions.get(i)).getCommand();
    return null;
  }


  /**
   *    Searches for the received action through the table, to
   *  verify if there is already a shortcut defined for it. If
   *  it finds one, it returns it, otherwise it returns null.
   */
  protected String findShortcut(String action, int skipIndex) {
    // Query actions are skipped, so a query shortcut never causes a duplicate-action warning. The
    // result reads as modifier text, "+", key text, e.g. "Ctrl+S".
    for (int i=0; i<actions.size(); i++)
      if (i != skipIndex &&
          ((ShortCut)actions.get(i)).getType() != 5 &&     // not a query action
          ((ShortCut)actions.get(i)).getCommand().equals(action))
        return KeyEvent.getKeyModifiersText(((Integer)mods.get(i)).intValue()) +
               "+" +
               KeyEvent.getKeyText(((Integer)codes.get(i)).intValue());
    return null;
  }
}
