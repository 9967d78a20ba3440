/*
 * Swing table model over a Vector whose entries are row Vectors, with column titles in a separate
 * array. The column count starts as the title count but can be set apart from it, so reads beyond
 * the titles or the rows return "" or null instead of failing. All columns are read-only until
 * setColumnEditable turns one on. setData swaps in new rows and notifies the table, so a view can
 * change pages without a new model.
 */
package clark.common;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class UnifiedTableModel extends AbstractTableModel {
    protected String[] titles;
    protected Vector rows;
    protected int columnNumber;
    protected boolean editable;
    protected boolean[] editableColumn;

    /**
     * The column count comes from the titles, and every column starts read-only.
     */
    public UnifiedTableModel(Vector rows, String[] titles) {
        this.titles = titles;
        this.rows = rows;
        columnNumber = this.titles.length;
        editableColumn = new boolean[columnNumber];
        for (int i = 0; i < columnNumber; i++)
            editableColumn[i] = false;
    }

    public void setData(Vector rows) {
        this.rows = rows;
        fireTableDataChanged();
    }

    public int getRowCount() {
        if (rows == null)
            return 0;
        return rows.size();
    }

    public int getColumnCount() {
        return columnNumber;
    }

    // To make a column editable
    public void setColumnEditable(int col, boolean editable) {
        editableColumn[col] = editable;
    }

    /**
     * May differ from titles.length, in which case getColumnName returns "" for the extra columns.
     */
    public void setColumnCount(int columnNumber) {
        this.columnNumber = columnNumber;
        fireTableDataChanged();
    }

    // Get data from Vector containing Vector of rows
    public Object getValueAt(int i, int j) {
        // Only upper bounds are checked: with 3 rows, i = 3 gives null rather than an exception.
        if (i >= rows.size() || j >= columnNumber)
            return null;
        return ((Vector)rows.get(i)).get(j);
    }

    // Column class is taken from the value in the first row
    public Class getColumnClass(int column) {
        return getValueAt(0,column).getClass();
    }

    public String getColumnName(int col) {
        if (col >= titles.length)
            return "";
        return titles[col];
    }

    public void setColumnNames(String[] titles) {
        this.titles = titles;
        fireTableStructureChanged();
    }

    // Set value to Vector containing Vector
    public void setValueAt(Object oo, int i, int j) {
        ((Vector)rows.get(i)).set(j, oo);
    }

    public void setEditable(boolean b) {
        editable = b;
    }

    // A cell is editable when its column has been made editable
    public boolean isCellEditable(int row, int col) {
        // Columns beyond the flag array, e.g. after setColumnCount raised the count, stay
        // read-only.
        return col < editableColumn.length && editableColumn[col];
    }

    public void insertEmptyRow(int row) {}

    public void insertRow(int row, Vector data) {}

    public void deleteRow(int row) {}
} // UnifiedTableModel
