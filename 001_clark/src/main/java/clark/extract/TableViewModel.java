package clark.extract;

import clark.editor.LayoutManager;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * This is a class describing model of the TableView
 */
public class TableViewModel extends AbstractTableModel {

    /**
     * This same array is returned by getData, so changes made through it show directly in the
     * table.
     */
    private ConcordanceInfo[] trow;
    private int showRc;
    private int showLc;
    private LayoutManager lm;

/**
 * Constructor of class.
 * Sets the class up with particular data. 
 *
 * @param trow the rows of concordance data
 * @param showRc amount of characters to display in RC column
 * @param showLc amount of characters to display in LC column
 * @param lm layout used to turn the trees into text
 */
    public TableViewModel( 
	    ConcordanceInfo[] trow,
	    int showRc,
	    int showLc,
            LayoutManager lm) {

        this.lm = lm;
	this.showRc = showRc;
	this.showLc = showLc;
	this.trow = trow;
    }
/**
 * Gets the amount of characters to display in LC column.
 */
    public int getLCLength() {
	return showLc;
    }
/**
 * Sets the amount of characters to display in LC column.
 */
    public void setLCLength(int l) {
	this.showLc = l;
	fireTableDataChanged();
    }
/**
 * Gets the amount of characters to display in RC column.
 */
    public int getRCLength() {
	return showRc;
    }
/**
 * Sets the amount of characters to display in RC column.
 */
    public void setRCLength(int l) {
	this.showRc = l;
	fireTableDataChanged();
    }
    
    public int getColumnCount() { return 4; }
    public int getRowCount() { 
	return trow.length;
    }

/**
 * Retrieves values from the model.
 *
 * @param row row index
 * @param col column index
 */
    public Object getValueAt(int row, int col) {

	switch (col)
	{
	    case 0:

		String lc = trow[row].getLeft();

		// When the text is at most showLc characters it is shown whole. Otherwise the last showLc
		// + 1 characters are kept: with length 50 and showLc 30, the substring starts at 19. A
		// length of exactly showLc + 1 keeps everything but still gets the "... " prefix.
		if ((lc.length() - showLc - 1) < 0)
		{
		    return TableViewUtils.clearWhiteSpace(lc, false);
		}
		else
		{
		    lc = lc.substring(lc.length() - showLc - 1, lc.length());
		    lc = TableViewUtils.clearWhiteSpace(lc, false);
		    return ("... " + lc);
		}

	    case 1: return TableViewUtils.clearWhiteSpace(trow[row].getItem(), false);
	    case 2:
		String rc = trow[row].getRight();

		// When the text is at least showRc characters it is cut to the first showRc characters. A
		// length of exactly showRc loses nothing but still gets the " ..." suffix.
		if (rc.length() < showRc)
		{
		    return TableViewUtils.clearWhiteSpace(rc, false);
		}
		else
		{
		    rc = rc.substring(0, showRc);
		    return (TableViewUtils.clearWhiteSpace(rc, false) + " ...");

		}

            // Column 3 holds the comments.
            default:
		return TableViewUtils.clearWhiteSpace(
                       trow[row].getComment(),
                       false);
	}
    }

/**
 * gets column names.
 *
 * @param col column index
 */
    public String getColumnName(int col) {
    	switch (col)
	{
	    case 0: return "Left Context";
	    case 1: return "Item";
	    case 2: return "Right Context";
	    case 3: return "Comments";
	}

	return "";
    }
/**
 * Sets value.
 */
    public void setValueAt(Object obj, int row, int col) {
	// Only comments are stored, and they must be Strings. Edits to other columns are ignored.
	if (col == 3)
	    trow[row].setComment((String)obj);
    }
/**
 * Controls the editable capabilites.
 * @param row row index
 * @param col column index
 */
    public boolean isCellEditable(int row, int col) {
	    if(col != 3) return false;
	    else return true;
    }    
 /*
 * gets the real value 
 *
 * takes the real value, not just ... or value ... parts of string.
 * retrieves the values from the model.
 * @param row row index
 * @param col column index
 */
    public String getRealValueAt(int row, int col) {
	// Returns the full text, without the truncation or whitespace clearing that getValueAt
	// applies.
	switch (col)
	{
	    case 0: return trow[row].getLeft();
	    case 1: return trow[row].getItem();
	    case 2: return trow[row].getRight();
	    case 3:
            return trow[row].getComment();
	}
	return "";
    }
/**
 * Gets data from model
 */
    public ConcordanceInfo[] getData() {
	return trow;
    }

    /**
     * should be called after layout editor has been shown.
     */
    public void revalidateData() {
        for (int i = 0; i < trow.length ; i++) {
            ConcordanceInfo curr = trow[i];
            Node n = curr.getNode();
            // recaluclate the layout
            LinkedList xptree = MainXPath.processXPath("LC", n);
            curr.setLC(
                    TableViewUtils.treeToString((Node)xptree.getFirst(), 
                        lm));
            xptree = MainXPath.processXPath("I", n);
            curr.setItem(
                    TableViewUtils.treeToString((Node)xptree.getFirst(),
                        lm));
            xptree = MainXPath.processXPath("RC", n);
            curr.setRC(
                    TableViewUtils.treeToString((Node)xptree.getFirst(),
                        lm));
             
        }

        this.fireTableDataChanged();
    }
}
