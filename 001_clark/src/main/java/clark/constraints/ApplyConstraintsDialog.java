/*
 * Keeps an ordered list of value constraints and constraint groups to apply, which the user builds
 * with the Add and Remove buttons and reorders by dragging rows. generateQuery writes that list
 * into a query document, and setQuery rebuilds it from one by looking each name up in
 * ClarkEditor.MEMORY. The entries Vector is shared with the LModel behind the JList. Because of
 * that, every change to it is followed by a matching fire call so the list redraws. The modified
 * flag records whether the list differs from the last loaded query.
 */
package clark.constraints;

import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ApplyConstraintsDialog extends AbstractMultiApply implements MouseMotionListener, MouseListener
{
	/**
	 * Holds ValueConstraint and ConstraintGroup objects in apply order. The same Vector instance
	 * is handed to LModel, so it must be changed in place and never replaced.
	 */
	private Vector entries ;
	private JList list    ;
	private LModel listModel ;
	
	private JDialog dialog ;
	private JOptionPane pane ;
	
	/**
	 * Row index pressed at the start of a drag, or -1 when no drag is in progress; it follows the
	 * row as it moves.
	 */
	private int listSel = -1 ;
	private boolean modified = false ;
	
	public boolean isContentModified()
    {
        return modified ;
    }
	
	public void setContentModified(boolean mod)
	{
		modified = mod ;
	}
	
	public void resetDialog() 
	{
		//remove all entries
		
		for (int i=entries.size()-1 ; i>=0; i--)
		{
			entries.remove(i);
			listModel.fireEntryRemoved(i);
		}
	
        listSel = -1 ;
        modified = false ;
	}
	
	public ApplyConstraintsDialog()
	{
		super("Constraints") ;
        entries = new Vector() ;
	}
	
	public JPanel initSpecificPanel()
	{
		JPanel mainPanel = new JPanel(new BorderLayout()) ;
		mainPanel.setBorder(BorderFactory.createTitledBorder("Constraints List"));
		
		listModel = new LModel(entries) ;
		list = new JList(listModel)       ;
		
		list.addMouseMotionListener(this) ;
		list.addMouseListener(this)       ;
		
		JScrollPane pane = new JScrollPane(list)                         ;
		pane.setPreferredSize(new Dimension(300,50))                     ;
		mainPanel.add(pane, BorderLayout.CENTER)                         ;
		
		JPanel btPanel = new JPanel(new GridLayout(3,1,2,2))             ;
		
		JButton bt = new JButton("Add Constraint")                       ; 
		// Enabled only when at least one constraint exists; this is checked once, when the panel
		// is built.
		bt.setEnabled( ClarkEditor.MEMORY.getValueConstraints().size() > 0) ;
	
		bt.addActionListener(this)                                       ;
		btPanel.add(bt)                                                  ;
		
		bt = new JButton("Add Group") ;
		bt.addActionListener(this)    ;
		
		bt.setEnabled( ClarkEditor.MEMORY.getConstraintGroups().size() > 0) ;
		btPanel.add(bt) ;
		
		bt = new JButton("Remove")    ;
		bt.addActionListener(this)    ;
		btPanel.add(bt)               ;
		
		mainPanel.add(btPanel, BorderLayout.EAST)                        ;
		
		return mainPanel ;
	}

	public int getToolID()
	{
		return 2 ;
	}

	public String getApproveButtonText()
	{
		return "Apply" ;
	}

	public Document generateQuery()
	{
		Document query = Loader.getEmptyDocument() ;
		
		Element root = query.createElement("Value_constraint_query") ;
		query.appendChild(root) ;
		
		// For example, a constraint named C1 followed by a group named G gives entry elements
		// type="single" with text C1 and type="group" with text G, in list order.
		for (int i=0 ; i<entries.size(); i++)
		{
			Element entryNode = query.createElement("entry") ;

			String name, type;
			if (entries.get(i) instanceof ValueConstraint)
			{
			    type = "single" ;
			    name = ((ValueConstraint) entries.get(i)).getName();
		    }
			else
			{
			    type = "group"  ;
			    name = ((ConstraintGroup) entries.get(i)).name ;
			}
			
			entryNode.setAttribute("type", type) ;
			entryNode.appendChild(query.createTextNode(name)) ;
			
			root.appendChild(entryNode);
		}
		
		return query ;
	}

	public String setQuery(Document query)
	{	
		String err = "" ;
		// Names that cannot be found in memory are collected in err and left out, while the found
		// ones keep their query order.
		LinkedList xpathResList = MainXPath.processXPath("/entry", query.getDocumentElement()) ;
		
		Vector tempEntries = new Vector() ;
		
		ListIterator iter = xpathResList.listIterator() ;
		while (iter.hasNext())
		{
			Node currentNode = (Node) iter.next() ;
			Object ctrt ;
			
			if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getFirstChild() != null)
			{
				String name = currentNode.getFirstChild().toString() ;
				
				if (((Element) currentNode).getAttribute("type").equals("group"))
				{
					ctrt = ClarkEditor.MEMORY.getConstraintGroup(name) ;
				}
				else
				{
					ctrt =  ClarkEditor.MEMORY.getValueConstraint(name) ;
				}
				
				if (ctrt == null)
				{
					err += name+", " ;
				}
				else
				{
					tempEntries.add(ctrt) ;
				}
			}
		}
	
		// Cleared and refilled in place rather than reassigned, so LModel keeps referring to the
		// same Vector.
		entries.clear()         ;
		entries.addAll(tempEntries) ;
			
		// An empty result resets the model instead, which avoids firing a change for the range 0
		// to -1.
		if (tempEntries.size() > 0)
		{
			listModel.fireDataChanged(0, tempEntries.size()-1) ;
		}
		else
		{
			listModel.setData(entries) ;
			list.setModel(listModel)  ;
		}
	
		modified = false ;
		
		if (err.length() > 0)
		{
			// The trailing ", " is cut off, so an err of "A, B, " is reported as "A, B".
			return "<!> The following Constraint/Group entries are missing :\n"+err.substring(0, err.length()-2)+";\nSo they are excluded from the query.\n" ;
		}
		
		return "" ;
	}

	public void eventPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Remove"))
		{
			if (entries.size() == 0) return ;
			
			int[] indices = list.getSelectedIndices() ;
			if (indices == null) return ;
			
			// JList returns selected indices in ascending order, so walking backwards stops each
			// removal from shifting the indices still to be removed.
			for (int i=indices.length-1 ; i>=0; i--)
			{
				entries.remove(indices[i]);
				listModel.fireEntryRemoved(indices[i]);
			}
			
			modified = true ;
		} 
		
		else if (e.getActionCommand().equals("Add Constraint"))
		{
			Vector listCtr = ClarkEditor.MEMORY.getValueConstraints()      ;
			Vector dispList = new Vector()                                 ;
			
			for (int i=0 ; i<listCtr.size(); i++)
			{
				dispList.add(((ValueConstraint) listCtr.get(i)).getName()) ;
			}
			
			Object[] tabRes = readEntries(dispList, "Select Constraint(s)") ;
			if (tabRes == null) return ;
			
			for (int i=0 ; i<tabRes.length ; i++)
			{
				// The display list holds names, so each selected name is mapped back to its
				// constraint object.
				entries.add(ClarkEditor.MEMORY.getValueConstraint(tabRes[i].toString())) ;
				listModel.fireEntryAdded(entries.size()-1);
			}
			
			modified = true ;
		}
		
		else if (e.getActionCommand().equals("Add Group"))
		{
			Vector listGrp = ClarkEditor.MEMORY.getConstraintGroups() ;
			Vector dispList = new Vector() ;
			
			for (int i=0 ; i<listGrp.size(); i++)
			{
				dispList.add( ((ConstraintGroup)listGrp.get(i)).name) ;
			}
			
			Object[] tabRes = readEntries(dispList, "Select a Constraint Group(s)") ;
			if (tabRes == null) 
			{
				return ;
			}
			
			for (int i=0 ; i<tabRes.length;i++)
			{
				entries.add(ClarkEditor.MEMORY.getConstraintGroup(tabRes[i].toString())) ;
				listModel.fireEntryAdded(entries.size()-1);
			}
			
			modified = true ;
		}
	}
	
	/**
	 * Shows a multi-selection list in an Add/Cancel option pane and returns the selected values,
	 * or null unless Add was chosen. pane and dialog sit in fields only while the dialog is open,
	 * so that mouseClicked can close it on a double-click.
	 */
	private Object[] readEntries(Vector dispList, String title)
	{
		JList dispL = new JList(dispList) ;
		dispL.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		dispL.addMouseListener(this) ;
		pane = new JOptionPane(new JScrollPane(dispL),						
						JOptionPane.QUESTION_MESSAGE,
						JOptionPane.YES_NO_OPTION,
						null,
						new Object[] {"Add", "Cancel"}) ;
	
		dialog = pane.createDialog(this, title) ;
		dialog.setSize(300, 200) ;
		dialog.setLocationRelativeTo(this);
		dialog.show() ;
		String userChoice = (String) pane.getValue() ;

		pane = null ;
		dialog = null ;
		
		if (userChoice == null || !userChoice.equals("Add")) return null ;
		return dispL.getSelectedValues() ;
	}

	public void mouseDragged(MouseEvent e)
	{
		if (listSel == -1) return ;
		
		Point pt = e.getPoint() ;
		int index = list.locationToIndex(pt) ;
		
		// For example, pressing row 1 and dragging over row 3 moves the entry from 1 to 3,
		// refreshes rows 1 to 3, and sets listSel to 3 so further dragging continues from there.
		if (index == -1 || index == listSel) return ;
		
		//move elements
		entries.add(index, entries.remove(listSel)) ;

		listModel.fireDataChanged(Math.min(index, listSel), Math.max(index, listSel)) ;
		
		listSel = index ;
		modified = true ;
	}
	
	public void mouseMoved(MouseEvent e)
	{
		;
	}
	
	public void mousePressed(MouseEvent e)
	{
		// This gives -1 when the list is empty, which disables dragging.
		listSel = list.locationToIndex(e.getPoint())  ;
	}
	
	public void mouseReleased(MouseEvent e)
	{
		listSel = -1      ;
	}

	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() > 1)
		{
			// Double-click only validates the selection dialog while it is open
			if (pane == null || dialog == null) return ;
			
			JList source = (JList) e.getSource() ;
			int index = source.locationToIndex(e.getPoint());
			if (index == -1) return ;
			
			source.setSelectedIndex(index);
			
			// Setting the value to "Add" and disposing the dialog lets readEntries return from
			// show() with the clicked row selected.
			pane.setValue("Add") ;
			dialog.dispose()     ;
		}
	}

	public void mouseEntered(MouseEvent e)
	{
		;
	}

	public void mouseExited(MouseEvent e)
	{
		;
	}
}
