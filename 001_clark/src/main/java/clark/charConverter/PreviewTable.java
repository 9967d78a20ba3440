/*
 * Table model that shows characters 0x80 to 0xFF in a 4-by-32 grid; for example, row 1, column 2
 * holds 0xA2.
 */
package clark.charConverter;

import javax.swing.table.AbstractTableModel;

class PreviewTable extends AbstractTableModel {
    public int getRowCount() {return 4;};
    public int getColumnCount() {return 32;};
    public Object getValueAt(int row, int col) {
        return new Character((char)(0x80 + row*32 + col));
    }
}
