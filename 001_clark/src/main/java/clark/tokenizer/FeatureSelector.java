/*
 * Edits, in a modal table, the FeatureSelectorManager stored with one DTD's information in
 * ClarkEditor.MEMORY, creating it from the DTD on first use. The constructor snapshots the manager
 * with undoint, and a window-closing listener restores that snapshot. Cancel and the window's
 * close box both pass through that listener, so their edits are rolled back. OK records the DTD
 * tokenizer, replaces the snapshot with the edited state so the closing event keeps it, and asks
 * memory to dump the DTD. The constructor must be followed by show, which builds the table or
 * reports a missing DTD.
 */
package clark.tokenizer;

import clark.editor.ClarkEditor;
import clark.memory.DTDInfo;
import clark.sort.KeyTableManager;
import clark.sort.keys.GrammarKey;
import clark.tfsa.FEDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modal editor of the "Element Features" of a DTD: the DTD tokenizer and, per
 * element, its tokenizer, its "is number" flag, its values (the keys that give
 * the element's content to the grammars) and the sorting order of the elements.
 * Edits go into the DTD's FeatureSelectorManager and are rolled back on Cancel.
 */
public class FeatureSelector extends JDialog implements ActionListener {

  /**
   * Table over the manager: Element | Tokenizer | Is Number | Values.
   */
  static class FeatureTableModel extends AbstractTableModel {
    private FeatureSelectorManager model;

    FeatureTableModel(FeatureSelectorManager model) {
      this.model = model;
    }

    public int getColumnCount() {
      return 4;
    }

    public int getRowCount() {
      return model.getRowCount();
    }

    public String getColumnName(int col) {
      switch (col) {
      case 0:
        return "Element";
      case 1:
        return "Tokenizer";
      case 2:
        return "Is Number";
      }
      return "Values";
    }

    /**
     * Returning Boolean for column 2 makes JTable draw and edit that column as a check box.
     */
    public Class getColumnClass(int col) {
      return (col == 2) ? Boolean.class : String.class;
    }

    /**
     * Element names and value keys are never edited in a cell; values change only through the Edit
     * Values button.
     */
    public boolean isCellEditable(int row, int col) {
      return col == 1 || col == 2;
    }

    public Object getValueAt(int row, int col) {
      switch (col) {
      case 0:
        return model.getElement(row);
      case 1:
        return model.getTokenizer(row);
      case 2:
        return new Boolean(model.isNumber(row));
      }
      // Column 3 joins the row's keys into one text; for example, keys a and b give " Key1: a
      // Key2: b".
      LinkedList keys = model.getValues(row);
      String path = "";
      for (int i = 0; i < keys.size(); ++i) {
        path += " Key" + (i + 1) + ": " + ( (GrammarKey) keys.get(i)).getKey();
      }
      return path;
    }

    public void setValueAt(Object value, int row, int col) {
      if (col == 1) {
        // A cleared combo value is stored as "", the same as choosing the DTD tokenizer.
        model.setTokenizer(row, (value == null) ? "" : value.toString());
      } else if (col == 2) {
        model.setNumber(row, ( (Boolean) value).booleanValue());
      }
      fireTableDataChanged();
    }
  }

  private String dtdName;

  private DTDInfo info;

  private FeatureSelectorManager model;

  private FeatureTableModel tableModel;

  private JTable table;

  private JComboBox dtdTokenizer;

  public FeatureSelector(String dtdName) {
    super(ClarkEditor.clarkFrame, "Element DTD Features", true);
    this.dtdName = dtdName;
    // model stays null when the DTD is unknown or its DTD object is missing; show then reports the
    // DTD as not found instead of opening.
    info = ClarkEditor.MEMORY.dtdManager.getDTD(dtdName);
    if (info != null) {
      model = info.getTokeSelector();
      if (model == null && info.getDTD() != null) {
        model = new FeatureSelectorManager(info.getDTD());
        info.setTokeSelector(model);
      }
    }
    if (model != null) {
      // The snapshot is taken before any edit so Cancel can roll back.
      model.undoint();
    }
    this.addWindowListener(new WindowAdapter() {
      // Runs for Cancel, for OK through the dispatched event, and for the window's close box; undo
      // restores the snapshot and clear then drops it.
      public void windowClosing(WindowEvent e) {
        if (model != null) {
          model.undo();
          model.clear();
        }
      }
    });
    // Places the top-left corner 300 pixels left of and 250 pixels above the screen centre.
    this.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 300,
                               Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 250));
  }

  public void actionPerformed(ActionEvent e) {
    // Commits a cell still being edited, so its value reaches the model before the buttons act on
    // it.
    if (table.isEditing()) {
      table.getCellEditor().stopCellEditing();
    }
    if (e.getActionCommand().equals("OK")) {
      info.setTokenizer( (String) dtdTokenizer.getSelectedItem());
      // the closing event that follows has nothing to undo
      model.clear();
      model.undoint();
      info.elementValues = null;
      ClarkEditor.MEMORY.dumpDTD(dtdName);
      this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      this.dispose();
    } else if (e.getActionCommand().equals("Cancel")) {
      this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
      this.dispose();
    } else if (e.getActionCommand().equals("Edit Values")) {
      int row = table.getSelectedRow();
      if (row == -1) {
        JOptionPane.showMessageDialog(this, "Select row first!", "Element Values",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The key editor gets a copy of the row's list, so the row is untouched unless the dialog
      // returns a result.
      LinkedList l = model.getValues(row);
      LinkedList result = new LinkedList();
      result.addAll(l);
      boolean useTool = model.getToolSettings(row);
      KeyTableManager tm = new KeyTableManager(!useTool, (byte) 1, result);
      FEDialog fed = new FEDialog(tm, useTool);
      fed.show();
      Object[] res = fed.returnResult();
      // Null means the editor was cancelled; otherwise res[0] is the tool flag and res[1] the new
      // key list.
      if (res == null) {
        return;
      }
      model.setValues(row, (LinkedList) res[1], ( (Boolean) res[0]).booleanValue());
      tableModel.fireTableDataChanged();
    } else if (e.getActionCommand().equals("UP")) {
      int row = table.getSelectedRow();
      // Less than 1 covers both no selection (-1) and the first row.
      if (row < 1) {
        return;
      }
      model.change(row, row - 1);
      tableModel.fireTableDataChanged();
      // fireTableDataChanged drops the selection, so the moved row is selected again.
      table.setRowSelectionInterval(row - 1, row - 1);
    } else if (e.getActionCommand().equals("DOWN")) {
      int row = table.getSelectedRow();
      // No selection, or the last row, cannot move down.
      if (row == -1 || row == model.getRowCount() - 1) {
        return;
      }
      model.change(row, row + 1);
      tableModel.fireTableDataChanged();
      table.setRowSelectionInterval(row + 1, row + 1);
    }
  }

  public void show() {
    if (model == null) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "DTD " + dtdName + " not found!",
                                    "Element Features", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // cb edits column 1 of every row, while dtdTokenizer picks the DTD-wide tokenizer; both list
    // the same names from memory.
    JComboBox cb = new JComboBox();
    // the blank item is the DTD tokenizer
    cb.addItem("");
    dtdTokenizer = new JComboBox();
    for (Enumeration names = ClarkEditor.MEMORY.getTokenizersNames(); names.hasMoreElements(); ) {
      Object n = names.nextElement();
      cb.addItem(n);
      dtdTokenizer.addItem(n);
    }
    dtdTokenizer.setSelectedItem(info.getTokenizer());

    this.getContentPane().setLayout(new BorderLayout());
    JPanel top = new JPanel(new FlowLayout());
    top.add(new JLabel("DTD Tokenizer : "));
    top.add(dtdTokenizer);

    tableModel = new FeatureTableModel(model);
    table = new JTable(tableModel);
    table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
    table.getTableHeader().setReorderingAllowed(false);
    // Column 1 is edited through cb, so only a listed tokenizer name or the blank item can be
    // entered.
    table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cb));
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setRowSelectionAllowed(true);
    table.setRowHeight(22);
    JScrollPane jsp = new JScrollPane(table);
    jsp.setPreferredSize(new Dimension(600, 300));

    JPanel p = new JPanel(new FlowLayout());
    JButton b = new JButton("Edit Values");
    b.addActionListener(this);
    p.add(b);
    b = new JButton("UP");
    b.addActionListener(this);
    p.add(b);
    b = new JButton("DOWN");
    b.addActionListener(this);
    p.add(b);
    p.add(new JLabel("     "));
    b = new JButton("OK");
    // Enter in the dialog presses OK.
    this.getRootPane().setDefaultButton(b);
    b.addActionListener(this);
    p.add(b);
    b = new JButton("Cancel");
    b.addActionListener(this);
    p.add(b);

    this.getContentPane().add("North", top);
    this.getContentPane().add("Center", jsp);
    this.getContentPane().add("South", p);
    pack();
    super.show();
  }
}
