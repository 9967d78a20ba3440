/*
 * Paints the attribute column light grey at all times and the value column white unless selected,
 * where the default renderer's selection highlight stays.
 */
package clark.editor.XMLTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class XMLTableCellRenderer extends DefaultTableCellRenderer
{
  public XMLTableCellRenderer()
  {
    super();
  }

  public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
  {
    Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,  row, column);
    if(column == 0)
    {
      // Applied to selected rows too, so the name column never shows the selection colour.
      c.setBackground(Color.lightGray);
    }
    else
    {
      if(isSelected == false)
        c.setBackground(Color.white);
    }
    return c;
  }
}
