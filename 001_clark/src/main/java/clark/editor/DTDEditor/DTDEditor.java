/*
 * Runs a modal dialog for creating, editing or viewing a DTD through three tabbed tables:
 * elements, attributes and entities. The constructor stores the DTD, its mode and its name,
 * creates DTDEditorOperations and then DTDEditorInitialize, lets the initializer build the dialog,
 * and shows it. Commands from the table popup menu and the element chooser of the attributes tab
 * arrive at actionPerformed, which branches on the command string. Shared fields carry state
 * between these steps: selectedRow is set on right-click, elementsHashtable maps element names to
 * attribute rows, and copyVector holds copied rows. Saving writes elements, then attributes, then
 * entities into one buffer through DTDEditorSave.
 */
package clark.editor.DTDEditor;

import clark.common.ClarkDialog;
import clark.common.UnifiedTableModel;
import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.fa.AnalyseCharFDA;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class DTDEditor extends JDialog implements ActionListener {

	// find node types
	public static final int ELEMENTS = 1; 
	/**
	 * These values start at 1 so that the selected tab index plus one, which the Find command
	 * passes on, maps tab 0 to ELEMENTS, tab 1 to ATTRIBUTES and tab 2 to ENTITIES.
	 */
	public static final int ATTRIBUTES = 2;
	public static final int ENTITIES = 3;
	// DTD Modes
	public static final int CREATE_NEW = 0;
	/**
	 * The element chooser and the popup menu test only for VIEW, so any other mode is handled as
	 * editing.
	 */
	public static final int EDIT = 1;
	public static final int VIEW = 2;
	// the same values under the names DTDEditorInitialize and DTDEditorFindProcessor use
	public static final int NEW_DTD = CREATE_NEW;
	public static final int EDIT_DTD = EDIT;
	public static final int VIEW_DTD = VIEW;
	public static final int FIND_IN_ELEMENTS = ELEMENTS;
	public static final int FIND_IN_ATTRIBUTES = ATTRIBUTES;
	public static final int FIND_IN_ENTITIES = ENTITIES;
	
	// layout sizes
	int maxX = 600, maxY = 400;
	/**
	 * Minimum column widths in pixels; maxX also sizes the third attribute column.
	 */
	int MAX_ELEMENT_SIZE = 110;
	int MAX_ENTITY_SIZE = 110;
	int MAX_PI_SIZE = 110;
	int MAX_ATTR_SIZE = 130;

	/**
	 * Model of the attributes table. In VIEW mode its rows come from loadAttrData; in other modes
	 * they come from the chosen element's Vector in elementsHashtable.
	 */
	public UnifiedTableModel MyTableM;
	JComboBox attrChooser;
	JTable ellTable, attrResults, entityInfo;
	JScrollPane elements, elChooseScroller, entities;
	JScrollBar currentScrollBar;
	int currentTableRowCount, scrollingConstant;
	JTabbedPane tabs;
	
	

	DTD dtd;
	Window mainW;
	/**
	 * Row under the last right-click, stored by DTDEditorElementTable before its popup appears and
	 * read by Insert row, Delete row, Paste and View.
	 */
	int selectedRow;
	/**
	 * Lets the element chooser skip reloading when the same element is chosen again; null stands
	 * for the first, non-element entry.
	 */
	String currentElement; // selected DTD element
	LinkedList elementsList, attributesList, entitiesList;
	Vector entityStandart;
	
	Hashtable elementsHashtable = null;
	Vector attributePointer = null;
	String dtdName;
		
	int dtdMode;
	/**
	 * When true, Save does not ask for a name and shows no success message. It is set by Update,
	 * or by agreeing to overwrite an existing DTD.
	 */
	boolean isUpdate = false;
	
	int findMode = 0, findColumn = 0;
	Vector findResults;
	int findResultPosition = 0;
	Hashtable hFindedAttributes;
	Vector vFindedAttributes;
	int findAttributesPosition = 0;
	
	
	int[] selectedRows;
	int copyType = 0;   // copyType = 0 => Elements, 1 => Attributes, 2 => Entities
	/**
	 * Rows captured by Copy; Paste accepts them only on the tab whose index equals copyType.
	 */
	Vector copyVector;
	
	boolean isTableDataChanged = true;
	
	DTDEditorInitialize dtdEditorInitialize;
	DTDEditorOperations dtdEditorOperations;
	
	
	/**
	 * Because the dialog is modal, show() blocks until the dialog is disposed, so the constructor
	 * returns only after the dialog closes.
	 */
	public DTDEditor(DTD dtd, int dtdMode, String name) {
		super(ClarkEditor.clarkFrame, true); // modal
		this.dtd = dtd;
		this.dtdMode = dtdMode;
		dtdName = name;
		mainW = ClarkEditor.clarkFrame;
    	
    	findResults = new Vector();
    	
    	dtdEditorOperations = new DTDEditorOperations(this);
		dtdEditorInitialize = new DTDEditorInitialize(this);
    	
    	// create the dialog
    	dtdEditorInitialize.showEdit();
		show();
	}


	public void actionPerformed(ActionEvent e) {

      	if (e.getActionCommand().equals("Insert row")) { //insert Row
	    	switch (tabs.getSelectedIndex()) {
				case 0:  // Elements table					
					UnifiedTableModel elm = (UnifiedTableModel)(ellTable.getModel());		
					elm.insertEmptyRow(selectedRow);
					break;
				case 1: // Attributes table
					UnifiedTableModel atr = (UnifiedTableModel)(attrResults.getModel());
					atr.insertEmptyRow(selectedRow);
					break;
				case 2:  // Entities table
					UnifiedTableModel ent = (UnifiedTableModel)(entityInfo.getModel());
					
					// Delete row refuses rows 0 to 4 of the entities table as standard entities,
					// and here an index under 5 is replaced by 4.
					if (selectedRow < 5) selectedRow=4;
					
					ent.insertEmptyRow(selectedRow);
					break;
			}// switch/tabs
		} // Insert Row

		if (e.getActionCommand().equals("Delete row")) { //Delete Row
			UnifiedTableModel tableModel = null;
			int index = tabs.getSelectedIndex();
			String deletedElement = null;
		    	
		    	switch (index) {
				case 0:  // Elements table
					tableModel = (UnifiedTableModel)(ellTable.getModel());
					// The key in column 0 is read before deletion so that the lists and the
					// hashtable below can be updated by name.
					deletedElement = (String)(tableModel.getValueAt(selectedRow,0));
					System.out.println("deletedElement = "+deletedElement);
					break;
				case 1: // Attributes table
					tableModel = (UnifiedTableModel)(attrResults.getModel());
					deletedElement = (String)(tableModel.getValueAt(selectedRow,0));
					break;
				case 2:  // Entities table
					tableModel = (UnifiedTableModel)(entityInfo.getModel());
					if (selectedRow < 5) return; // Don't delete standard entities
					break;
		    	} //switch
					
			// The row count is taken before deletion; if it was 1, an empty row is inserted
			// afterwards so the table is not left empty.
			int rowCount = tableModel.getRowCount();
			tableModel.deleteRow(selectedRow);
			
			// Table Elements
			if (index == 0) {
				elementsList.remove(deletedElement);
				attrChooser.removeItem(deletedElement);
				elementsHashtable.remove(deletedElement);
				
				if (rowCount == 1) {
					tableModel.insertEmptyRow(selectedRow - 1);
				}
			} // Table Elements
			// Table Attributes
			if (index == 1) {
				attributesList.remove(deletedElement);
				if (rowCount == 1) tableModel.insertEmptyRow(selectedRow - 1);
			} //Table Attributes
						
			// Table Entities
			if (index == 2) { 
				entitiesList.remove(deletedElement);
			}
		} //Delete Row
			
		// COPY
		if (e.getActionCommand().equals("Copy")) {
			
			// Copy stores an empty string in place of column 0, then column 1, plus column 2 on
			// the attributes tab, so names are not carried over: copying the element row ("book",
			// "(title)") stores ["", "(title)"].
			int index = tabs.getSelectedIndex();
			UnifiedTableModel model;
			
			switch (index) {
				case 0:  // Elements table
					model = (UnifiedTableModel)(ellTable.getModel());
					selectedRows = ellTable.getSelectedRows();
					copyType = 0;
					break;
				case 1: // Attributes table
					model = (UnifiedTableModel)(attrResults.getModel());
					selectedRows = attrResults.getSelectedRows();
					copyType = 1;
					break;
				case 2:  // Entities table
					model = (UnifiedTableModel)(entityInfo.getModel());
					selectedRows = entityInfo.getSelectedRows();
					copyType = 2;
					break;
				default:
					model = null;
		    	} //switch
		    	copyVector = new Vector();
				
				
				for (int rowCounter = 0; rowCounter < selectedRows.length; rowCounter++) {
					int rowIndex = selectedRows[rowCounter];
					Vector v = new Vector();
					v.add("");
					v.add((String)(model.getValueAt(rowIndex,1)));
					if (index == 1)
						v.add((String)(model.getValueAt(rowIndex,2)));
					
					copyVector.add(v);
				}
		}
		
		// PASTE
		
		if (e.getActionCommand().equals("Paste")) {
 		    	// The models are cast to DTDEditorTableModel here, so all three tables must hold
 		    	// that type. Before any Copy, copyType is 0 and copyVector is null, so Paste on
 		    	// the elements tab then inserts nothing.
 		    	int index = tabs.getSelectedIndex();
			DTDEditorTableModel model;
			
			switch (index) {
				case 0:  // Elements table					
					model = (DTDEditorTableModel)(ellTable.getModel());
					break;
				case 1: // Attributes table
					model = (DTDEditorTableModel)(attrResults.getModel());
					break;
				case 2:  // Entities table
					model = (DTDEditorTableModel)(entityInfo.getModel());
					break;
				default:
					model = null;
		    	} //switch
		    	
		    	if (copyType != index) {
		    		JOptionPane.showMessageDialog(this,"You cannot paste here!", "Error in pasting", JOptionPane.INFORMATION_MESSAGE);
		    		return;
		    	}
		    	if (copyVector != null)	
		    		for (int rowCounter = 0; rowCounter < copyVector.size(); rowCounter++) {
		    			model.insertRow(selectedRow,(Vector)(copyVector.get(rowCounter)));
		    		}
		}//PASTE
	
		    // Element chooser of the attributes table
	    	if (e.getActionCommand().equals("comboBoxChanged")) {
	    		
	    		// Index 0 of the chooser is treated as "no element": choosing it clears the table,
	    		// and choosing the element already shown returns early.
	    		if (dtdMode == VIEW) { //VIEW
	    		
	    			if (attrChooser.getSelectedIndex() > 0) {
	    			
	    				String selectedItem = (String)(attrChooser.getSelectedItem());
	    				if ( (currentElement != null) && (currentElement.equals(selectedItem)) ) {
	    					return;
	    				} 
	    				currentElement = selectedItem;
	    				
	    				MyTableM.setData(dtdEditorInitialize.loadAttrData(selectedItem));
	    			}
	    			else {
	    				if (currentElement == null) {
	    					return;
	    				}
	    				
	    				currentElement = null;
	    				MyTableM.setData(new Vector()); 
	    			}
	    		}// ==== View panel ====	
	    		else { //EDIT	
	    					
		    		// In edit mode the Vector kept in elementsHashtable for the chosen element
		    		// becomes the table data. Column widths are set again because JTable rebuilds
		    		// its columns on setModel by default.
		    		if (attrChooser.getSelectedIndex() > 0) {
		    		
		    			String selectedItem = (String)(attrChooser.getSelectedItem());
		    			if ( (currentElement != null) && (currentElement.equals(selectedItem)) ) {
		    				return;
		    			} 
		    			
		    			attributePointer = (Vector)elementsHashtable.get((String)(attrChooser.getSelectedItem()));
		    			
		    			MyTableM.setData(attributePointer);
		    			attrResults.setModel(MyTableM);
		    	    	attrResults.getColumnModel().getColumn(0).setMinWidth(MAX_ATTR_SIZE);
		    			attrResults.getColumnModel().getColumn(1).setMinWidth(120);
		    			// With maxX 600 and MAX_ELEMENT_SIZE 110, the third column is at least 600
		    			// - 150 - 110 = 340 pixels wide.
		    			attrResults.getColumnModel().getColumn(2).setMinWidth(maxX - 150 - MAX_ELEMENT_SIZE);
		    			fillAttributesList();
		    		}
		    		else {
		    			
		    			// With no element chosen, the table gets a new empty model, so no Vector
		    			// in elementsHashtable is shown or edited.
		    			String[] headers = {"Attribute Name", "Attribute Type", "Attribute Default Value"};
		    			Vector tmpV = new Vector();
		    			DTDEditorTableModel dtdEditorTableModel = new DTDEditorTableModel(tmpV,headers,this,2);			    		
		    			attrResults.setModel(dtdEditorTableModel);
		    			attrResults.getColumnModel().getColumn(0).setMinWidth(MAX_ATTR_SIZE);
		    			attrResults.getColumnModel().getColumn(1).setMinWidth(120);
		    			attrResults.getColumnModel().getColumn(2).setMinWidth(maxX - 150 - MAX_ELEMENT_SIZE);
		    		}
	    		} // ==== Edit panel ====
	    	}
	    	
	    	if (e.getActionCommand().equals("Update")) {
			isUpdate = true;
			// isUpdate is set before the re-dispatch, so the Save branch skips the name prompt and
			// reuses dtdName.
			actionPerformed(new ActionEvent(this, 0, "Save"));
		}
		
		if (e.getActionCommand().equals("Find")) { // Find
			new DTDEditorFindDialog(this,tabs.getSelectedIndex() + 1);
			return;
		} //Find 
		    	
		// The method goes on after dispose, but no later branch matches "Cancel".
		if (e.getActionCommand().equals("Cancel")) this.dispose();
    	
		if (e.getActionCommand().equals("Save")) { // CREATE
			
			String newDTDName = null;
			
			if ( !isUpdate ) {
				ClarkDialog dial = new ClarkDialog(ClarkEditor.clarkFrame,"Save As");
				newDTDName = dial.showDialog("Give a name for the DTD document");
				
				if (newDTDName == null) return; 
				
				// The ".dtd" suffix is added unless already present, so "books" becomes
				// "books.dtd". An empty name yields ".dtd" here and is then rejected just below.
				newDTDName = newDTDName.trim();
				dtdName = null;
				
				if (!newDTDName.endsWith(".dtd") ) {
					dtdName = newDTDName + ".dtd";	
				} 
				else dtdName = newDTDName;	
				
				if (newDTDName.equals("")) {
					JOptionPane.showMessageDialog(this,"Insert name for DTD !", "Empty", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else {
					// Asking for "Update Careful"
					if (ClarkEditor.MEMORY.dtdManager.getRefDocCount(dtdName) > 0)
						if (JOptionPane.showConfirmDialog(this,
								"The selected DTD is currently in use by opened document(s) in the editor!" + "\n" + 
								"This operation will cause changes in other file(s) related to this DTD!", 
								"Update Careful", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
								return;
								
					// Only a Yes answer goes ahead; it also sets isUpdate, which suppresses the
					// success message. In the warning above, only an explicit No stops the save;
					// closing that box does not.
					if (ClarkEditor.MEMORY.hasDTD(dtdName)) {
						if (JOptionPane.showConfirmDialog(this,"There is DTD with this name !\n Do You want to overwrite it?", 
								"Duplicated name", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) { 
							return;
						} 
						else isUpdate = true;
					 }
				}
			}
					
			Cursor currentC = this.getCursor();
			// Every exit path below restores this cursor and clears the status line.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); 
			ClarkEditor.clarkFrame.setStatus("Saving DTD");
			
			DTDEditorSave dtdEdSave = new DTDEditorSave(this);
			
			// If hasAllData returns false, the method returns without a message of its own here.
			if (dtdEdSave.hasAllData()) {
				StringBuffer buff = new StringBuffer();
				dtdEdSave.addElementsInBuffer(buff);

				try {
					// A failure while writing attributes or while saving shows the exception's
					// message and leaves the dialog open for correction.
					dtdEdSave.addAttributesInBuffer(buff);
				} catch (Exception exx) {
					this.setCursor(currentC); 
					ClarkEditor.clarkFrame.clearStatus();
					JOptionPane.showMessageDialog(this,exx.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				dtdEdSave.addEntitiesInBuffer(buff);

				try {
					dtdEdSave.saveDTD(buff, dtdName);
				} catch (Exception ex1) {
					this.setCursor(currentC); 
					ClarkEditor.clarkFrame.clearStatus();
					JOptionPane.showMessageDialog(this,ex1.getMessage(), "Error", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			} else {
				this.setCursor(currentC); 
				ClarkEditor.clarkFrame.clearStatus();
				return;
			}
			
			this.setCursor(currentC); 
			ClarkEditor.clarkFrame.clearStatus();
			if (!isUpdate) JOptionPane.showMessageDialog(this,"The DTD creation was succesfully completed!", 
								"Message", JOptionPane.INFORMATION_MESSAGE);
			this.dispose();
			
		}//if -End- Save button
		
		if (e.getActionCommand().equals("View")) { //Expression viewer
	    	
	    	// The element name is taken from column 0 of the right-clicked row. If the DTD throws
	    	// while giving its regular expression, nothing is shown.
	    	String elementName = (String)(ellTable.getValueAt(selectedRow,0));
			String elementValue = null;
			
			try {
				elementValue = dtd.getRegularExpression(elementName);
			} catch (Exception ex) { return; }
			
			JTextArea area = new JTextArea(elementName+" ::= "+"\n"+convertExpr(elementValue)); 
			area.setEditable(false);
			area.setCaretPosition(0);
			
			JScrollPane scr = new JScrollPane(area);
			scr.setPreferredSize(new Dimension(330,285));
			
			JDialog dlg = new JDialog((Frame) mainW,"Better View for Element \"" + elementName + "\"",true);
			dlg.getContentPane().add(scr);
			dlg.setSize(new Dimension(350,312));
			dlg.setLocationRelativeTo(mainW);
			dlg.show();
		} //Expression viewer
	} //actionPerformed(ActionEvent e) 
 	
    /**
     * Rebuilds attributesList from column 0 of every row in attributePointer, kept in sorted order
     * by insertStringInSortedList. attributePointer must be non-null, so the chosen element needs
     * an entry in elementsHashtable.
     */
    private void fillAttributesList()
    {
    	String string = null;
    	attributesList = new LinkedList();
    	    
    	Vector v;
    	for (int rowCounter = 0; rowCounter < attributePointer.size(); rowCounter++) {
    		v = (Vector)(attributePointer.get(rowCounter));
    		
    		string = (String)(v.get(0));
    		dtdEditorInitialize.insertStringInSortedList(attributesList,string); 			
    	}
    } 
    
    // checks the element's regular expression
    public void validateElementRegExpr(String regExpr, int mode)
	{
		// An empty expression is skipped. Otherwise it is wrapped in parentheses so that a
		// top-level list such as "a,b" is checked as the group "(a,b)". Errors are shown in a
		// message box, not thrown to the caller.
		if (regExpr.equals("")) return;
		try
		    {
			regExpr = "(" + regExpr + ")";

			AnalyseCharFDA.preprocessSimple(regExpr, DTDImpl.se, true);
		    } 
		catch (Exception ex)
		    {
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Error in DTD Construction", JOptionPane.ERROR_MESSAGE);
		    }
	}
   
 
	/**
	 * Pretty-prints a content model with an indent of depth*2 spaces. '(' raises the depth and
	 * starts a new line, ')' lowers it and goes on its own line, ',' ends a line, and '|' begins
	 * one. Tracing "(a,b)" gives "  (", "    a,", "    b", "  )".
	 */
	private String convertExpr(String expr)
	{
		String s = "  ";
		
		int depth = 1;
		
		for (int i = 0; i < expr.length(); i++)
		    {
				char c = expr.charAt(i);
				if (c == '|')
				    {
						s = s + "\n";
						s = makeOffset(s,depth);
				    }
				
				if (c == '(')
				    {
						depth++;
						s = s + "(\n";
						s = makeOffset(s,depth);
				    } 
				else
				    {
						if (c == ')')
						    {
								depth--;
								s = s + "\n";
								s = makeOffset(s,depth);
						    }
						
						if (c == ',')
						    {
								s = s + (",\n");
								s = makeOffset(s,depth);
						    }
						else s += ("" + c);
				    }
		    } //for
		return s;
    } //convertExpr
    
    /**
     * Appends depth*2 spaces; a depth of 0 or less appends none.
     */
    private String makeOffset(String s1, int depth) {
		
		for (int i = 0; i < depth * 2; i++) {
			s1 = s1 + " ";
		}
		
		return s1;
    } //makeOffset
    
    
    // External Methods - delegated to DTDEditorOperations
	public boolean addElement(String elementName, String regExpr) {
		// Each of these public methods passes its arguments unchanged to DTDEditorOperations and
		// returns its result.
		return dtdEditorOperations.addElement(elementName,regExpr);
	} 

	public boolean addAttribute(String elementName, String aName, int aValue, int aDefaultType) {
		return dtdEditorOperations.addAttribute(elementName, aName, aValue, aDefaultType);
	} 

	public void updateAttributes(String elementName, int avForWrite, int dtForWrite) {
		dtdEditorOperations.updateAttributes(elementName, avForWrite, dtForWrite);
	}
	 
	public boolean addEntity(String name, String value, int entityType, int dtForWrite) {
		return dtdEditorOperations.addEntity(name, value, entityType, dtForWrite);
	} 
	
}
