/*
 * Table model that shows 128 characters as 8 rows of 16, after a code column. A null array shows
 * characters 128–255 instead.
 */
package clark.charConverter;

import javax.swing.table.AbstractTableModel;

class PreviewTableModel extends AbstractTableModel {
    char[] chars;

    PreviewTableModel(char[] chars) {
	this.chars = chars;
    }

    public int getRowCount() { return 8; }
    public int getColumnCount() { return 17; }

    public Object getValueAt(int row, int col) {
	// For example, row 2, col 3 reads chars[34] beside code 160. A non-null array needs at least
	// 128 entries.
	if (col == 0) // show code
	    return new Integer( 128 + row*16 );
	else if (chars == null)
	    return new Character( (char) (128 + 16*row+col-1) );
	else
	    return new Character( chars[16*row+col-1] );
    }

    public String getColumnName(int col) {
	if (col == 0)
	    return "Code";
	else
	    return "+" + (col-1);
    }
}
