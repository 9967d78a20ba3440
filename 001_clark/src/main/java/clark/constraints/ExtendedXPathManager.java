/*
 * Backs a two-column JTable of XPath expressions, each kept as one String whose first character is
 * the mode and whose remainder is the expression. Column 0 shows and edits the expression, which
 * must first compile with MainXPath, and column 1 shows and edits the mode label. The same object
 * listens to the table's mouse events: a drag with a non-right button moves the row under the
 * pointer, and a right click opens a popup whose items come back through actionPerformed to
 * insert, delete or move rows. Each change to the row list is followed by fireTableDataChanged so
 * the table redraws.
 */
package clark.constraints;

import clark.editor.ClarkEditor;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class ExtendedXPathManager extends AbstractTableModel implements ActionListener, MouseMotionListener, MouseListener
{
  /**
   * These labels are shown in column 1 and offered by getTypesCombo, and setValueAt maps them back
   * to 'i', 'e' and 'r'.
   */
  public final static String INCLUDE_MODE = "Include";
  public final static String EXCLUDE_MODE = "Exclude";
  public final static String RESTR_MODE   = "Restrict";

  /**
   * Entries are Strings such as "e/a/b", where char 0 is the mode; a lone "i" is an include row
   * with an empty expression.
   */
  private Vector data;
  private JTable table;
  /**
   * oldPos is the row being dragged, moved along as the row moves; lastPos is the row last under
   * the pointer and the target of popup commands; -1 means none.
   */
  private int oldPos = -1, lastPos = -1;

  public ExtendedXPathManager(JTable table)
    {
      this.table = table;
      data = new Vector();
      // Starts with one empty include row so the table has a row to edit.
      data.add("i");
    }

  /**
   * Each entry is a mode character followed by the XPath expression.
   * The mode character is:
   *   'i' (inclusive) / 'e' (exclusive) / 'r' (restrictive)
   */

  public void setTableData(Vector data)
    {
      // The given Vector is kept by reference, so later edits change the caller's list.
      this.data = data;
      // An empty list gets a single empty include row, matching what getRowCount reports.
      if (this.data.size()==0) this.data.add("i");
      fireTableDataChanged();
    }

  public static JComboBox getTypesCombo()
    {
      JComboBox jcb = new JComboBox();
      jcb.addItem(INCLUDE_MODE);
      jcb.addItem(EXCLUDE_MODE);
      jcb.addItem(RESTR_MODE);
      return jcb;
    }

  public void mouseDragged(MouseEvent me)
    {
      int pos = table.rowAtPoint(me.getPoint());

      if (pos<0) return;
      lastPos = pos;
      if (oldPos<0) return;

      if (pos!=oldPos)
      {
        // Example: dragging from row 1 to row 3 swaps rows 2 and 1, then 3 and 2, so the dragged
        // entry ends at 3 and rows 2 and 3 shift up by one; oldPos ends equal to pos, so the next
        // drag event continues from there.
        int step = pos > oldPos ? 1 : -1;
        for (; oldPos != pos; oldPos += step)
          swapRows(oldPos + step, oldPos);
        fireTableDataChanged();
      }
    }
  public void mouseMoved(MouseEvent me){}
  public void mouseEntered(MouseEvent me){}
  public void mouseExited(MouseEvent me){}
  public void mousePressed(MouseEvent me)
    {
      // Only non-right presses start a drag; right clicks are handled in mouseClicked.
      if ((me.getModifiers()&InputEvent.BUTTON3_MASK)==0)
        oldPos = table.rowAtPoint(me.getPoint());
    }
  public void mouseReleased(MouseEvent me){}
  public void mouseClicked(MouseEvent me)
    {
      if ((me.getModifiers()&InputEvent.BUTTON3_MASK)>0)
      {
        // The clicked row becomes the target of whichever popup item is chosen.
        lastPos = table.rowAtPoint(me.getPoint());
        oldPos = lastPos;

        // RIGHT BUTTON CLICK
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem("Insert row");
        item.addActionListener(this);
        popup.add(item);

        // getRowCount is never below 1, so Delete is always offered.
        if (getRowCount()>0)
        {
          item = new JMenuItem("Delete row");
          item.addActionListener(this);
          popup.add(item);
        }

        // UP is offered only below the first row and DOWN only above the last, so the swaps in
        // processCommand stay in range.
        if (lastPos>0)
        {
          item = new JMenuItem("UP");
          item.addActionListener(this);
          popup.add(item);
        }

        if (lastPos<getRowCount()-1)
        {
          item = new JMenuItem("DOWN");
          item.addActionListener(this);
          popup.add(item);

        }
        popup.show(table, me.getPoint().x,me.getPoint().y);
      }
      else if (me.getID() == MouseEvent.MOUSE_PRESSED)
        oldPos = table.rowAtPoint(me.getPoint());
    }

  // actionListener for all jmenuitems
  public void actionPerformed(ActionEvent ae)
    {
      // A right click outside every row leaves lastPos at -1, and the command is then ignored.
      if (lastPos!=-1)
        processCommand(ae.getActionCommand(), lastPos);
    }

  public void setValueAt(Object obj, int row, int col)
    {
      if (data.size()==0) data.add("i");

      // Column 0 replaces the expression but keeps the mode char; column 1 replaces the mode char
      // but keeps the expression.
      if (col==0)
      {
        String expr = obj.toString().trim();

        // An empty expression is stored without compiling; on a parse error a dialog shows the
        // message and the row keeps its old value.
        if (expr.length()>0)
        try
        {
          MainXPath.compile(expr);
        }
        catch(clark.xpath.ParseException pe)
        {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
            "Unable to parse XPath expression:\n" +  pe.getMessage(), "XPath Error",
            JOptionPane.ERROR_MESSAGE);

          return;
        }

        // Example: row "eold" edited to " /x " becomes "e/x", since the text is trimmed.
        char mode = ((String)data.get(row)).charAt(0);
        data.setElementAt(mode + expr, row);
      }
      else
      {
        String ind = (String)obj;
        char mode;

        // Any label other than the include and exclude ones maps to 'r'.
        if (ind==INCLUDE_MODE) mode = 'i';
        else if (ind == EXCLUDE_MODE) mode = 'e';
        else mode = 'r';

        String expr = (String)data.get(row);
        // substring(1) drops the old mode char, e.g. "i/a" set to Exclude becomes "e/a".
        data.setElementAt(mode + expr.substring(1), row);
      }
    }

  public Object getValueAt(int row, int col)
    {
      // An empty list shows as one empty include row.
      if (data.size()==0)
      {
        if (col==0) return "";
        else return INCLUDE_MODE;
      }

      if (col==1)
      {
        // Any mode char other than 'i' or 'e' shows as Restrict.
        char ind = ((String)data.get(row)).charAt(0);

        if (ind=='i') return INCLUDE_MODE;
        else if (ind == 'e') return EXCLUDE_MODE;
        else return RESTR_MODE;
      }
      else return ((String)data.get(row)).substring(1);
    }

  public boolean isCellEditable(int row, int col)
    {
      return true;
    }

  /**
   * The String class is loaded on the first getColumnClass call and cached; both columns report
   * String.
   */
  static Class stringClass;

  public Class getColumnClass(int col)
    {
      return ((stringClass != null) ? stringClass :
        (stringClass = loadClass("java.lang.String")));
    }

  public String getColumnName(int col)
    {
      if (col==0) return "XPath Expression";
      else return "Mode";
    }

  public int getColumnCount()
    {
      return 2;
    }

  public int getRowCount()
    {
      // An empty list still reports one row.
      if (data.size()==0) return 1;
      return data.size();
    }

   /**
    * Swaps in place without firing an event; callers fire it after.
    */
   public void swapRows(int pos1, int pos2)
    {
      Object swap = data.get(pos1);
      data.setElementAt(data.get(pos2), pos1);
      data.setElementAt(swap, pos2);
    }

   // an insertion is applied after position pos
   private void processCommand(String cs, int pos)
    {
      // Commands arrive as the menu item labels.
      if (cs.equals("Insert row"))
      {
        // The new empty include row goes after pos, e.g. inserting at row 0 puts it at row 1.
        data.insertElementAt("i", pos+1);
        fireTableDataChanged();
      }
      else if (cs.equals("Delete row"))
      {
        data.remove(pos);
        // Deleting the only row leaves one empty include row in its place.
        if (data.size()==0) data.add("i");
        fireTableDataChanged();
      }
      else if (cs.equals("UP"))
      {
        // swap lastPos, lastPos-1
        swapRows(pos, pos-1);
        fireTableDataChanged();
      }
      else if (cs.equals("DOWN"))
      {
        // swap lastPos, lastPos+1
        swapRows(pos, pos+1);
        fireTableDataChanged();
      }
    }

  /**
   * A missing class is rethrown as the unchecked NoClassDefFoundError with the same message.
   */
  static Class loadClass(String name)
    {
      try
      {
        return Class.forName(name);
      }
      catch(ClassNotFoundException cnfe)
      {
        throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }
}
