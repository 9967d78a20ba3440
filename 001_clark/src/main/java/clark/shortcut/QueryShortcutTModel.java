package clark.shortcut;

import clark.common.TableHandler;
import clark.multiApply.SIProvider;

import javax.swing.table.AbstractTableModel;

/**
 * QueryShortcutTModel
 *
 * This is a table model for queries to be handled.
 */
public class QueryShortcutTModel extends AbstractTableModel implements TableHandler
{
  /** the editor holding the queries */
  ShortcutEditor parent;

  /** build me. */
  public QueryShortcutTModel(ShortcutEditor parent)
  {
    this.parent = parent;
  }

  /**
   * The number of columns: name and type.
   */
  public int getColumnCount()
  {
    return 2;  
  }


  /**
   * The number of rows in this model.
  */
  public int getRowCount()
  {
    // The row count follows the parent's queries vector; qTypes is assumed to be at least as long.
    return parent.queries == null ? 0 : parent.queries.size();
  }


  /**
   * The column names.
   */
  public String getColumnName(int i)
  {
    switch(i)
    {
      case 0: return "Name";
      // Every column other than 0 is the type column.
      default: return "Type";
    }
  }

  /**
   * The specific value.
   */
  public Object getValueAt(int row, int col)
  {
    if(parent.queries == null)
    {
      // With no queries there are no rows, so this is not normally reached.
      return "";
    }
        
    if(col == 0)
    {
      return parent.queries.get(row);
    }
    else
    {
      // type
      return SIProvider.getDefaultToolName((Integer) parent.qTypes.get(row));
    }
  }

  /**
   * Can't do anything.
   */
  public void up(int row)
  {
  }

  /**
   * can't do anything.
   */
  public void down(int row)
  {
  }

  /**
   * There is no last row.
   */
  public int last()
  {
    // -1 means no row can be the last one.
    return -1;
  }

  /**
   * Does nothing.
   */ 
  public void insert(int row)
  {
  }

  /**
   * This is not allowed.
   */
  public void delete(int row)
  {
  }

  /**
   * Swaps two rows, moving the query and its type together so the two vectors stay paired.
   */
  public void change(int row1, int row2)
  {
    if(row1 == row2)
    {
      return;
    }
    Object o1 = parent.queries.get(row1);
    Object o2 = parent.qTypes.get(row1);

    parent.queries.set(row1, parent.queries.get(row2));
    parent.qTypes.set(row1, parent.qTypes.get(row2));
    parent.queries.set(row2, o1);
    parent.qTypes.set(row2, o2);
    // Both rows are repainted because each now shows the other's contents.
    fireTableRowsUpdated(row1, row1);
    fireTableRowsUpdated(row2, row2);
  }
}
