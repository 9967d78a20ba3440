/*
 * Manages the named filters kept in ClarkEditor.MEMORY through a modal list dialog. All five
 * buttons share one actionPerformed, which dispatches on the button text. New and Edit open the
 * nested FilterEditDialog on a ClarkFilter. That dialog writes the chosen token categories and
 * element names back into the filter only when OK is pressed, and the outer dialog then stores the
 * filter under its name and rebuilds the list. Names come from askName, which asks again while a
 * name is taken or reserved. show must run before any action, since it creates the list the
 * handlers read.
 */
package clark.tokenizer;

import clark.common.ClarkDialog;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The "Filters" manager: the list of the filters in memory, with New, Edit,
 * Remove, Rename and Exit. A filter is edited in a dialog that chooses the token
 * categories (from a tokenizer) and the element names to ignore.
 */
public class ClarkFilterDialog extends JDialog implements ActionListener {

  /**
   * Created afresh by show, so initFilters and actionPerformed depend on show having run first.
   */
  private JList list;

  public ClarkFilterDialog() {
    super(ClarkEditor.clarkFrame, "Filter Manager", true);
  }

  /**
   * Rebuilds the list contents from the filter names in memory, passing each through
   * DTDImpl.insertElementInList. It is called after every add, remove or rename so the view
   * matches memory.
   */
  private void initFilters() {
    LinkedList names = new LinkedList();
    Enumeration en = ClarkEditor.MEMORY.getFiltersNames();
    while (en.hasMoreElements()) {
      DTDImpl.insertElementInList(names, (String) en.nextElement());
    }
    list.setListData(new Vector(names));
  }

  /**
   * Builds the whole window on each call and then blocks until Exit disposes it, since the dialog
   * is modal. The grid with zero rows stacks the buttons in one column at the top of the east
   * side.
   */
  public void show() {
    list = new JList();
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    initFilters();
    JScrollPane sp = new JScrollPane(list);
    sp.setPreferredSize(new Dimension(300, 250));
    sp.setBorder(BorderFactory.createTitledBorder("Filters"));

    JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
    String[] commands = {"New", "Edit", "Remove", "Rename", "Exit"};
    for (int i = 0; i < commands.length; i++) {
      JButton b = new JButton(commands[i]);
      b.addActionListener(this);
      buttons.add(b);
    }
    JPanel east = new JPanel(new BorderLayout());
    east.add(buttons, BorderLayout.NORTH);

    getContentPane().add(sp, BorderLayout.CENTER);
    getContentPane().add(east, BorderLayout.EAST);
    pack();
    setLocationRelativeTo(ClarkEditor.clarkFrame);
    super.show();
  }

  public void actionPerformed(ActionEvent ae) {
    String command = ae.getActionCommand();
    // Read before the command is known; New and Exit ignore it, and every other command needs a
    // selection.
    String selected = (String) list.getSelectedValue();
    if (command.equals("Exit")) {
      dispose();
      return;
    }
    if (command.equals("New")) {
      String name = askName(null, "New Filter");
      if (name == null) {
        return;
      }
      ClarkFilter f = new ClarkFilter(name);
      // The filter reaches memory only if the edit dialog returns true, so cancelling a New leaves
      // no empty filter behind.
      if (new FilterEditDialog(this, f).showDialog()) {
        ClarkEditor.MEMORY.addFilter(name, f);
        initFilters();
        list.setSelectedValue(name, true);
      }
      return;
    }
    if (selected == null) {
      JOptionPane.showMessageDialog(this, "Select a filter first.", "Filters",
                                    JOptionPane.WARNING_MESSAGE);
      return;
    }
    // A name still listed but no longer found in memory makes the action do nothing.
    ClarkFilter f = ClarkEditor.MEMORY.getFilter(selected);
    if (f == null) {
      return;
    }
    if (command.equals("Edit")) {
      // The edit dialog changes f in place only on OK, so Cancel needs no rollback; addFilter then
      // stores it again under the same name.
      if (new FilterEditDialog(this, f).showDialog()) {
        ClarkEditor.MEMORY.addFilter(selected, f);
      }
      return;
    }
    if (command.equals("Remove")) {
      if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove filter " +
                                        selected + "?", "Remove",
                                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        ClarkEditor.MEMORY.removeFilter(selected);
        initFilters();
      }
      return;
    }
    if (command.equals("Rename")) {
      String name = askName(selected, "Rename Filter");
      // Cancel, blank input or an unchanged name ends here with nothing touched.
      if (name == null || name.equals(selected)) {
        return;
      }
      // Removing under the old key first, then renaming and adding, keeps memory from holding the
      // filter under two names; askName has already checked that the new name is free.
      ClarkEditor.MEMORY.removeFilter(selected);
      f.setName(name);
      ClarkEditor.MEMORY.addFilter(name, f);
      initFilters();
      list.setSelectedValue(name, true);
    }
  }

  /**
   * Asks for a filter name that is not blank and not in use; null on cancel.
   */
  private String askName(String old, String title) {
    String name = (old == null)
        ? new ClarkDialog(this, title).showDialog("Please enter a name for the filter :")
        : new ClarkDialog(this, title).showDialog("Please enter a new name for the filter :", old);
    while (true) {
      // Null from ClarkDialog is read as cancel, and a name made only of spaces is treated the
      // same way.
      if (name == null || name.trim().length() == 0) {
        return null;
      }
      name = name.trim();
      // Keeping the current name on a rename is accepted even though this very filter uses it. For
      // New, old is null, so this never matches.
      if (name.equals(old)) {
        return name;
      }
      // The literal [NoFilter] is refused like a taken name. The user is asked again with the
      // rejected text prefilled, and the loop runs all checks on the reply.
      if (name.equals("[NoFilter]") || ClarkEditor.MEMORY.getFilter(name) != null) {
        name = new ClarkDialog(this, "Filter Name Already In Use!")
            .showDialog("Please enter a new name for the filter :", name);
        continue;
      }
      return name;
    }
  }

  /**
   * Edits the categories and elements of one filter.
   */
  static class FilterEditDialog extends JDialog implements ActionListener {
    /**
     * The filter being edited; it is written only in the OK branch of actionPerformed.
     */
    private ClarkFilter filter;
    private JComboBox tokenizers;
    private JList cats;
    private ClarkTextField elements;
    /**
     * Set only by OK, so Cancel or closing the window reports no change to showDialog.
     */
    private boolean ok = false;

    FilterEditDialog(JDialog owner, ClarkFilter filter) {
      super(owner, "Filter - " + filter.getName(), true);
      this.filter = filter;

      LinkedList toks = new LinkedList();
      Enumeration en = ClarkEditor.MEMORY.getTokenizersNames();
      while (en.hasMoreElements()) {
        DTDImpl.insertElementInList(toks, (String) en.nextElement());
      }
      tokenizers = new JComboBox(toks.toArray());
      // The listener is attached after the default tokenizer is selected, so this selection does
      // not call fillCategories before cats exists. fillCategories is called explicitly once cats
      // is built.
      tokenizers.setSelectedItem(ClarkEditor.MEMORY.DEFAULT_TOKENIZER);
      tokenizers.setActionCommand("Tokenizer");
      tokenizers.addActionListener(this);
      JPanel top = new JPanel(new FlowLayout());
      top.add(new JLabel("Categories of tokenizer : "));
      top.add(tokenizers);

      cats = new JList();
      cats.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      fillCategories();
      JScrollPane sp = new JScrollPane(cats);
      sp.setPreferredSize(new Dimension(300, 200));
      sp.setBorder(BorderFactory.createTitledBorder("Token categories to filter"));

      JPanel elPanel = new JPanel(new BorderLayout());
      elPanel.add(new JLabel("Elements to filter (separated by spaces) : "), BorderLayout.NORTH);
      StringBuffer sb = new StringBuffer();
      LinkedList els = filter.getElements();
      for (int i = 0; i < els.size(); i++) {
        // Elements are shown separated by spaces; OK splits the text back on spaces, commas and
        // tabs.
        sb.append((i == 0 ? "" : " ") + els.get(i));
      }
      elements = new ClarkTextField(sb.toString());
      elPanel.add(elements, BorderLayout.CENTER);

      JPanel buttons = new JPanel();
      JButton b = new JButton("OK");
      b.addActionListener(this);
      buttons.add(b);
      // Enter in the dialog presses OK.
      getRootPane().setDefaultButton(b);
      b = new JButton("Cancel");
      b.addActionListener(this);
      buttons.add(b);

      JPanel south = new JPanel(new BorderLayout());
      south.add(elPanel, BorderLayout.NORTH);
      south.add(buttons, BorderLayout.SOUTH);
      getContentPane().add(top, BorderLayout.NORTH);
      getContentPane().add(sp, BorderLayout.CENTER);
      getContentPane().add(south, BorderLayout.SOUTH);
      pack();
      setLocationRelativeTo(owner);
    }

    /**
     * Lists the categories of the chosen tokenizer, UNKNOWN and those the filter
     * already has, and selects the filter's.
     */
    private void fillCategories() {
      LinkedList l = new LinkedList();
      // The filter's categories are merged with what the user has already selected, so those
      // choices survive a change of tokenizer. Example: the filter has A, the user picked B, and
      // the new tokenizer gives C; the list becomes C, UNKNOWN, A, B, with A and B selected.
      LinkedList selected = new LinkedList(filter.getToke());
      Object[] old = cats.getSelectedValues();
      for (int i = 0; i < old.length; i++) {
        if (selected.indexOf(old[i]) == -1) {
          selected.add(old[i]);
        }
      }
      Tokenizer t = ClarkEditor.MEMORY.getTokenizer( (String) tokenizers.getSelectedItem());
      if (t != null) {
        l.addAll(t.getCats());
      }
      // UNKNOWN is always offered, even when the tokenizer does not list it.
      if (l.indexOf(Toke.UNKNOWN) == -1) {
        l.add(Toke.UNKNOWN);
      }
      // Selected categories the tokenizer lacks are appended, so they stay visible and can still
      // be deselected.
      for (int i = 0; i < selected.size(); i++) {
        if (l.indexOf(selected.get(i)) == -1) {
          l.add(selected.get(i));
        }
      }
      cats.setListData(new Vector(l));
      // Selection is reapplied by index because setListData replaces the model and drops the
      // previous selection.
      LinkedList idx = new LinkedList();
      for (int i = 0; i < l.size(); i++) {
        if (selected.indexOf(l.get(i)) != -1) {
          idx.add(new Integer(i));
        }
      }
      int[] ind = new int[idx.size()];
      for (int i = 0; i < ind.length; i++) {
        ind[i] = ( (Integer) idx.get(i)).intValue();
      }
      cats.setSelectedIndices(ind);
    }

    public void actionPerformed(ActionEvent ae) {
      if (ae.getActionCommand().equals("Tokenizer")) {
        fillCategories();
        return;
      }
      if (ae.getActionCommand().equals("OK")) {
        LinkedList c = new LinkedList();
        Object[] sel = cats.getSelectedValues();
        for (int i = 0; i < sel.length; i++) {
          c.add(sel[i]);
        }
        LinkedList e = new LinkedList();
        // Duplicates are dropped and first order is kept; for example "p, div p" yields p then
        // div.
        StringTokenizer st = new StringTokenizer(elements.getText(), " ,\t");
        while (st.hasMoreTokens()) {
          String s = st.nextToken();
          if (e.indexOf(s) == -1) {
            e.add(s);
          }
        }
        // Categories come only from the list selection, so a category deselected here is dropped
        // from the filter.
        filter.updateToke(c);
        filter.updateElements(e);
        ok = true;
      }
      dispose();
    }

    /**
     * @return true when the filter was changed (OK)
     */
    boolean showDialog() {
      // show blocks until actionPerformed disposes the modal dialog, so ok is final when read.
      show();
      return ok;
    }
  }
}
