/*
 * Shows a NormalizeManager as an editable table with a default-category combo above it. OK first
 * commits any cell still being edited, then snapshots nm.getResult() and the chosen default.
 * Cancel or closing the window leaves both results null. The caller reads getResult and
 * getDefaultCategory after the modal dialog returns.
 */
package clark.tokenizer;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Modal dialog for the normalization of one row of a primitive tokenizer: the
 * replacement char and category of each char, and the default category of the
 * row.
 */
public class NormalizeDialog extends JDialog implements ActionListener {

  private NormalizeManager nm;

  private JTable table;

  private JComboBox defaultCat;

  private HashMap result = null;

  private String resultCategory = null;

  public NormalizeDialog(NormalizeManager nm, String rowCategory, LinkedList allCategories,
                         String rowDefaultCategory) {
    super(ClarkEditor.clarkFrame, "Normalize - " + rowCategory, true);
    this.nm = nm;
    // distinct drops null, empty and repeated names, so each category is offered once.
    LinkedList cats = NormalizeManager.distinct(allCategories);

    table = new JTable(nm);
    table.getTableHeader().setReorderingAllowed(false);
    table.setRowHeight(22);
    JComboBox catEditor = new JComboBox();
    // The leading "" entry lets a char's category be set back to the row default, which
    // NormalizeManager stores as an empty category.
    catEditor.addItem("");
    for (int i = 0; i < cats.size(); i++) {
      catEditor.addItem(cats.get(i));
    }
    // Column 2 is the category column; column 1 keeps the table's default text editor.
    table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(catEditor));

    defaultCat = new JComboBox(cats.toArray());
    // Preselection order: the row's default category if it is listed, else the row's own category,
    // else the combo's first item.
    if (rowDefaultCategory != null && cats.indexOf(rowDefaultCategory) != -1) {
      defaultCat.setSelectedItem(rowDefaultCategory);
    } else if (cats.indexOf(rowCategory) != -1) {
      defaultCat.setSelectedItem(rowCategory);
    }
    JPanel top = new JPanel(new FlowLayout());
    top.add(new JLabel("Default Category : "));
    top.add(defaultCat);

    JScrollPane sp = new JScrollPane(table);
    sp.setPreferredSize(new Dimension(400, 250));

    JPanel buttons = new JPanel();
    JButton b = new JButton("OK");
    b.addActionListener(this);
    buttons.add(b);
    getRootPane().setDefaultButton(b);
    b = new JButton("Cancel");
    b.addActionListener(this);
    buttons.add(b);

    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(sp, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(ClarkEditor.clarkFrame);
  }

  public void actionPerformed(ActionEvent ae) {
    // Only OK fills the results, so any other command, such as Cancel, leaves them null.
    if (ae.getActionCommand().equals("OK")) {
      // a value still in the editor is taken
      if (table.isEditing()) {
        // Without this, a value typed into an open cell would not reach nm before getResult reads
        // it.
        table.getCellEditor().stopCellEditing();
      }
      result = nm.getResult();
      resultCategory = (String) defaultCat.getSelectedItem();
    }
    dispose();
  }

  /**
   * The new normalization map, or null after Cancel.
   */
  public HashMap getResult() {
    return result;
  }

  /**
   * The new default category of the row, or null after Cancel.
   */
  public String getDefaultCategory() {
    return resultCategory;
  }
}
