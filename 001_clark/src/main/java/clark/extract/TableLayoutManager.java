/*
 * Supplies a three-column Swing table model built from a DTD's tags: column 0 holds each tag name
 * and columns 1 and 2 hold Boolean tag-visible and children-visible flags, all starting true.
 * Column 0 is read-only, while the flag columns can be edited cell by cell or set all at once by
 * clicking their header. prepareUndo copies both flag columns, and undo writes that copy back.
 * undo reads the copy, so it needs a prior prepareUndo.
 */
package clark.extract;

import clark.dtd.DTD;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class TableLayoutManager extends AbstractTableModel
    implements MouseListener {

    /**
     * Stored column-major as cells[column][row], so the row count is the length of cells[0].
     */
    private Object[][] cells;
    /**
     * Copy of flag columns 1 and 2, shifted down one index; null until prepareUndo runs and again
     * after clearUndo.
     */
    private Object[][] cellsSave;

    public TableLayoutManager(DTD dtd)
    {
        super();

        ListIterator li = dtd.getAllTagsSorted();

        LinkedList temp = new LinkedList();

        while (li.hasNext())
        {
            temp.add(li.next());
        }

        // With five tags this is a 3 by 5 array: three columns, one row per tag.
        cells =  new Object[3][temp.size()];

        for (int i = 0 ; i < temp.size() ; i++)
        {
            cells[0][i] = temp.get(i);
            cells[1][i] = new Boolean(true);
            cells[2][i] = new Boolean(true);
        }
    }

    public int getColumnCount()
    {
        return cells.length;
    }

    public int getRowCount()
    {
        return cells[0].length;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return cells[columnIndex][rowIndex];
    }

    public Class getColumnClass(int columnIndex)
    {
        // Takes the class from row 0, giving String for the tag column and Boolean for the flag
        // columns, which JTable draws as check boxes.
        return (cells[columnIndex][0].getClass());
    }

    public String getColumnName(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0 : return "Tags";
            case 1 : return "Is tag visible";
            case 2 : return "Are children visible";
        }

        return "";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        cells[columnIndex][rowIndex] = value;
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public int getIndex(String tag)
    {

        // Binary search assumes column 0 is in ascending order; a tag not present gives a negative
        // result, -(insertion point) - 1.
        return Arrays.binarySearch(cells[0], tag);
    }

    public boolean isTagVisible(int i)
    {
        return ((Boolean)cells[1][i]).booleanValue();
    }

    public boolean areChildrenVisible(int i)
    {
        return ((Boolean)cells[2][i]).booleanValue();
    }

    public void clearListeners()
    {
        // A new list discards every registered model listener, so later cell updates notify nobody
        // until a view registers again.
        super.listenerList = new EventListenerList();
    }

    public void prepareUndo()
    {
        // Only the flag columns are saved, so column 1 goes to cellsSave[0] and column 2 to
        // cellsSave[1], each copied into a new Boolean.
        cellsSave = new Object[getColumnCount() - 1 ][cells[0].length];

        for (int i = 0 ; i < getColumnCount() - 1 ; i++)
        {
            for (int j = 0; j < cells[0].length; j++)
            {
                cellsSave[i][j] = new Boolean(((Boolean)cells[i + 1][j]).booleanValue());
            }
        }

    }


    public void undo()
    {
     for (int i = 0 ; i < getColumnCount() - 1 ; i++)
       {
           for (int j = 0; j < cells[0].length; j++)
           {
               // Fires no table events, so a view shows the restored flags only after it repaints.
               cells[i + 1][j] = cellsSave[i][j];
           }
       }
    }

    /*
    * set the cellsSave to null
    */
    public void clearUndo()
    {
        cellsSave = null;
    }

    /**
    * if the user clicks on a column header of the ComponentSetting table,
    * all the cells of that column are changed: a left click sets them
    * to true, a right click sets them to false
    */
    public void mouseClicked(MouseEvent e)
    {
       Boolean val;

       // Left button sets the whole column true and right button sets it false; any other button
       // changes nothing.
       if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0)
       {
           val = Boolean.TRUE;
       }
       else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0)
       {
           val = Boolean.FALSE;
       }
       else
       {
           return;
       }

       if (e.getComponent() instanceof JTableHeader)
       {
           JTableHeader header = (JTableHeader)e.getComponent();
           // columnAtPoint gives a view index, which must be converted before it can index cells.
           int column = header.getTable().convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));

           // Column 0 holds the read-only tag names, so it is never bulk-set; -1 is a click past
           // the last column.
           if (column <= 0)
           {
               return;
           }

           for (int i = 0; i < getRowCount() ; i++)
           {
               // Goes through setValueAt so that each changed cell fires its own update event.
               this.setValueAt(val, i, column);
           }

           return;
       }

       return;
    }
    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}


    private int findBin(String tag)
    {
        int low, high, current;

        low = 0;
        high = cells[0].length - 1;

        do
        {
            // Halves the range around the midpoint; with five tags and a search for the fourth,
            // current is 2, low becomes 3, and current 3 matches.
            current = (low + high) / 2;

            int result = tag.compareTo((String)cells[0][current]);

            if (result == 0)
            {
                return current;
            }
            else if (result < 0)
            {
                high = current - 1;
            }
            else
            {
               low = current + 1;
            }
        }
        while (low <= high);

        return -1;
    }

}
