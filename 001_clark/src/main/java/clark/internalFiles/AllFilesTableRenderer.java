/*
 * Colours each table cell from a per-row flag array and leaves text and layout to the default
 * renderer.
 */
package clark.internalFiles;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Renders rows whose flag is not set in red and selected rows on a yellow background.
class AllFilesTableRenderer
        extends DefaultTableCellRenderer {

  /**
   * Held by reference and indexed by view row, so changes the caller makes later show on the next
   * repaint; the array needs at least as many entries as the table has rows.
   */
  boolean[] rowFlags;

  AllFilesTableRenderer(boolean[] rowFlags) {
    this.rowFlags = rowFlags;
  }

  public Component getTableCellRendererComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {
    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    comp.setForeground(rowFlags[row] ? Color.black : Color.red);
    comp.setBackground(isSelected ? Color.yellow : Color.white);

    return comp;
  }
}
