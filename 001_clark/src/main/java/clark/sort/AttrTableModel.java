/*
 * Presents an AttrSortManager as a five-column Swing table, forwarding reads and writes to it and
 * refreshing the whole view after every edit; only the tokenizer and number columns can be edited.
 */
package clark.sort;

import javax.swing.table.AbstractTableModel;

public class AttrTableModel extends AbstractTableModel {

    /**
     * Class objects loaded on first use by getColumnClass and reused afterwards.
     */
    static Class booleanClass;
    static Class comboBoxClass;

    private AttrSortManager _model;

    public AttrTableModel(AttrSortManager model) {
        _model = model;
    }

    public AttrSortManager getModel() {
        return _model;
    }

    public int getColumnCount() {
        return 5;
    }

    /**
     * Column 4 reports Boolean, which Swing shows as a check box; every other column reports
     * JComboBox.
     */
    public Class getColumnClass(int c) {
        if (c == 4) {
            return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
        } else {
            return comboBoxClass == null ? (comboBoxClass = classForName("javax.swing.JComboBox")) : comboBoxClass;
        }
    }

    public Object getValueAt(int iRow, int iCol) {
        return _model.getValueAt(iRow, iCol);
    }

    public void setValueAt(Object aValue, int iRow, int iCol) {
        _model.setValueAt(aValue, iRow, iCol);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return _model.getRowCount();
    }

    public String getColumnName(int iCol) {
        switch (iCol) {
            case 0:
                return "Element";
            case 1:
                return "Attribute";
            case 2:
                return "Is Enumeration";
            case 3:
                return "Tokenizer";
            default:
                return "Is Number";

        }
    }

    public boolean isCellEditable(int iRow, int iCol) {
        if (iCol < 3) {
            return false;
        } else {
            return true;
        }

    }

    public void fire() {
        fireTableDataChanged();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so getColumnClass needs no checked
     * exception.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
