/*
 * Presents the caller's parallel vectors as a Swing table: row r combines entry r of data[0]
 * (name), data[1] (tool ID), data[2] (a query node or a Control) and data[3] (label). In full mode
 * it shows four columns and allows only the label to be edited. After hideMid it shows just name
 * and info and cannot be edited. change swaps two rows across all shown vectors.
 */
package clark.multiApply.multitool;

import clark.common.TableHandler;
import clark.multiApply.SIProvider;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MultiQueryTModel extends AbstractTableModel implements TableHandler
{
	Vector[] data;
	private boolean showMid=true;

	public MultiQueryTModel(Vector[] v)
	{
		// Label edits and row swaps write straight into the caller's vectors.
		data=v; //these vectors are not copies!!!
	}

	/**
	 * This is one-way, because no method sets showMid back to true.
	 */
	public void hideMid()
	{
		showMid=false;
	}

	public int getColumnCount()
	{
		if(showMid) return 4;
		else return 2;
	}

	public int getRowCount()
	{
		return data[0].size();
	}

	public String getColumnName(int c)
	{
		if(!showMid)
		{
			if(c==0) return "Name";
			else if(c==1) return "Info";
			else return "";
		}
		switch(c)
		{
			case 0: return "Label";
			case 1: return "Name";
			case 2: return "Type";
			case 3: default: return "Info";
		}
	}
	
	public void setValueAt(Object obj, int r, int c)
	{
		if(!showMid) return;
		if(c==0)
			data[3].setElementAt(obj, r);
	}

	public boolean isCellEditable(int r, int c)
	{
		if(showMid && c==0) return true;
		return false;
	}

	public Object getValueAt(int r, int c)
	{
		if(!showMid)
		{
			if(c==0) return data[0].get(r);
			else if(c==1)
			{
				// This branch does not check for Control, so each data[2] entry must be a Node
				// here. Info is the first text under the node's info element, or "N/A" if there is
				// none.
				LinkedList addInfo=MainXPath.processXPath("/info/text()", (Node)data[2].get(r));
				if(addInfo.size()>0)
				{
					return addInfo.getFirst().toString();
				}
				else return "N/A";
			}
			else return "";
		}
		switch(c)
		{
			case 0: return data[3].get(r);
			case 1: return data[0].get(r);
			// A tool ID of -1 marks a control row.
			case 2: if( ((Integer)data[1].get(r)).intValue()==-1 ) return "-control-";
					else return SIProvider.getDefaultToolName((Integer)data[1].get(r));
			case 3:
			default:
				if(data[2].get(r) instanceof Control)
				{
					return "target:"+((Control)data[2].get(r)).target;
				}
				LinkedList addInfo=MainXPath.processXPath("/info/text()", (Node)data[2].get(r));
				if(addInfo.size()>0)
				{
					return addInfo.getFirst().toString();
				}
				else return "N/A";
		}
	}

	public void up(int i){};
	public void down(int i){};
	public int last()
	{return -1;};
	public void insert(int i){};
	public void delete(int i){};

	/**
	 * The label vector data[3] is swapped only in full mode, so in hidden mode labels stay at
	 * their positions.
	 */
	public void change(int i, int j)
	{
		if(i==j) return;
		Object t0=data[0].get(i);
		Object t1=data[1].get(i);
		Object t2=data[2].get(i);
		Object t3=null;
		if(showMid) t3=data[3].get(i);
		data[0].set(i, data[0].get(j));
		data[1].set(i, data[1].get(j));
		data[2].set(i, data[2].get(j));
		if(showMid) data[3].set(i, data[3].get(j));
		data[0].set(j, t0);
		data[1].set(j, t1);
		data[2].set(j, t2);
		if(showMid) data[3].set(j, t3);
		
		// Two separate events are fired because rows i and j need not be adjacent.
		fireTableRowsUpdated(i, i);
		fireTableRowsUpdated(j, j);
	}
}
