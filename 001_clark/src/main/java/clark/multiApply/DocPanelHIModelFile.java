/*
 * Backs a two-column Swing table that pairs each input file (column 0) with an output name (column
 * 1), stored in two parallel lists whose indexes are the row numbers. The row count follows the
 * input list, so every mutator here either changes both lists together or only replaces output
 * entries, keeping their lengths equal. Output names can be edited per cell, derived from inputs
 * by a suffix, copied from the inputs for overwriting, or collapsed to one union name in row 0,
 * and each change fires a table event so the view repaints.
 */
package clark.multiApply;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.table.AbstractTableModel;

public class DocPanelHIModelFile extends AbstractTableModel
{
	private LinkedList inputFiles = new LinkedList();
	private LinkedList outputFiles = new LinkedList();

	private boolean bEditable = true;

	public void setEditable(boolean bEditable)
	{
		this.bEditable = bEditable;
	}

	public boolean isCellEditable(int row, int col)
	{
		// The output column is editable
		if (col == 1 && bEditable)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void setValueAt(Object obj, int row, int col)
	{
		// Writes into the output list whatever col is; this works because isCellEditable lets only
		// column 1 be edited.
		outputFiles.set(row, obj);
		fireTableCellUpdated(row, col);
	}

	public void Filter(int[] selectedRows)
	{
		// Removes from the highest selected index down, so earlier removals do not shift rows
		// still to be removed; this relies on selectedRows being in ascending order.
		for (int i = selectedRows.length - 1; i > -1; i--)
		{
			inputFiles.remove(selectedRows[i]);
			outputFiles.remove(selectedRows[i]);
		}
		fireTableDataChanged();
	}

	//remove all files from the table
	public void clearFiles()
	{
		inputFiles.clear();
		outputFiles.clear();
		fireTableDataChanged();
	}

	//Add Input/Output files
	public void addFileStandart(Object[] filesIn, Object[] filesOut)
	{
		// filesOut needs at least filesIn.length entries, since both arrays are read with the same
		// index.
		for (int i = 0; i < filesIn.length; i++)
		{
			inputFiles.add(filesIn[i]);
			outputFiles.add(filesOut[i]);
		}
		fireTableDataChanged();
	}

	public void updateSuffixOutput(String suffix)
	{
		ListIterator listInIterator = inputFiles.listIterator();
		ListIterator listOutIterator = outputFiles.listIterator();

		while (listInIterator.hasNext())
		{
			listOutIterator.next();
			String tmpInput = (String) listInIterator.next();
			// Each output becomes its input plus the suffix, e.g. "a.xml" with "-sort-" gives
			// "a.xml-sort-"; inputs must be Strings or the cast throws.
			listOutIterator.set(tmpInput + suffix);
		}
		fireTableDataChanged();
	}

	public void updateOverwriteOutput()
	{
		outputFiles.clear();
		outputFiles.addAll(inputFiles);
		fireTableDataChanged();
	}

	public void setUnion(String filename)
	{
		if (outputFiles.size() != 0)
		{
			outputFiles.set(0, filename);
			fireTableCellUpdated(0, 1);
		}
	}

	public void updateUnionOutput(String name)
	{
		ListIterator listInIterator = inputFiles.listIterator();
		ListIterator listOutIterator = outputFiles.listIterator();

		// Every output is blanked and only row 0 gets the name, so a union run has a single result
		// for all inputs; an empty table stays empty.
		while (listOutIterator.hasNext())
		{
			listOutIterator.next();
			listOutIterator.set("");
		}
		if (outputFiles.size() != 0)
		{
			outputFiles.set(0, name);
		}
		fireTableDataChanged();
	}

	//Method to return number of columns
	public int getColumnCount()
	{
		return 2;
	}

	public int getRowCount()
	{
		return inputFiles.size();
	}

	public Object getValueAt(int row, int col)
	{
		switch (col)
		{
			case 0:
				return inputFiles.get(row);

			case 1:
				return outputFiles.get(row);

			default:
				return "";

		}

	}

	public String getColumnName(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return "INPUT";
			case 1:
				return "RESULTS";

			default:
				return "";
		}
	}

	//Access the tables files

	public LinkedList getOutputFiles()
	{
		// Returns the live list, not a copy, so changes made through it fire no table event.
		return outputFiles;
	}

	public LinkedList getInputFiles()
	{
		return inputFiles;
	}

}
