/*
 * Presents data as a read-only table with one row per counted item across all documents, in
 * document order: document name, then item from data[2], then count from data[3].
 */
package clark.fileInfo;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class OutPutModel extends AbstractTableModel{
	
	private Vector[] data;

	private String name = null;
	
	public OutPutModel(Vector[] data, String name){
		this.data = data;
		this.name = name;
	}
	
	/**getColumnCount
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 3;
	}

	/**getRowCount
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		
		int sumAll = 0;
		
		Vector v = data[2];
		
		for (int a = 0; a<v.size(); a++) {
			sumAll+=((Vector)v.get(a)).size();

		}
		return sumAll;
	}

	/**getValueAt
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int arg0, int arg1) {
		// Finds the owning document by subtracting each document's count size in turn; with sizes
		// 3 and 2, row 4 becomes index 1 of the second document.
		int sumAll = arg0; 
		
		Vector v = data[3];

		for (int a = 0; a<v.size(); a++) {
			if (!(((sumAll-((Vector)v.get(a)).size()))<0))
				sumAll-=((Vector)v.get(a)).size();
			else{
				if (arg1==0)
					return data[0].get(a);
				
				return ((Vector)data[arg1+1].get(a)).get(sumAll);
			}
		}
		
		return "";
	}
	
	public String getColumnName(int arg0) {
		switch (arg0) {
		case 0: return "Document";
		case 1: return name;
		case 2: return "#";
		
		default : return "";
		}
	}
	
	
	public boolean isCellEditable(int arg0, int arg1) {
		return false;
	}
}
