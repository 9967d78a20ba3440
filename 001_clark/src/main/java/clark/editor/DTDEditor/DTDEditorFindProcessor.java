package clark.editor.DTDEditor;

import clark.common.UnifiedTableModel;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DTDEditorFindProcessor {
	
	DTDEditor dtdEditor;
	
	
	DTDEditorFindProcessor(DTDEditor dtdEditor) {
		this.dtdEditor = dtdEditor; 
	}
	
	
/**
* This method fills the findResults variable, according to the findString and
* findMode variables in following way: <br> <br> 1. If it finds elements or entities,
* findResults holds the indices of the matching rows, <br> 2. If it finds attributes,
* findResults holds the names of the matching elements and hFindedAttributes maps
* each of them to the vector of indices of its matching attributes.
* @param findMode Mode, sets the place where to find
* @param findColumn Column, which will be used to find in it certain value
* @param findString What will be found
*/  
	public void fillFindResults (int findMode, int findColumn, String findString) {
		int foundResults = 0;
		
		dtdEditor.findResults = new Vector();
		dtdEditor.hFindedAttributes = new Hashtable();
		dtdEditor.vFindedAttributes = new Vector();
		dtdEditor.findMode = findMode;
		dtdEditor.findColumn = findColumn;
		
		if (dtdEditor.findMode == dtdEditor.FIND_IN_ELEMENTS) {
			int rowCount = ((UnifiedTableModel) dtdEditor.ellTable.getModel()).getRowCount();
			
			for (int i = 0; i < rowCount; i++) {
				if (((String) dtdEditor.ellTable.getValueAt(
					i, dtdEditor.findColumn)).indexOf(findString) != -1) {
						dtdEditor.findResults.add(new Integer(i));
				}	
			}
			foundResults = dtdEditor.findResults.size();
		}
		
//		finds in attributes
		if (dtdEditor.findMode == dtdEditor.FIND_IN_ATTRIBUTES) {
			for (int i = 0; i < dtdEditor.elementsList.size(); i++) {
				// A fresh vector for every element, because the one filled here is stored in
				// hFindedAttributes and must not be shared with the next element.
				dtdEditor.vFindedAttributes = new Vector();
				String tmpStr = (String) (dtdEditor.elementsList.get(i));
				dtdEditor.attributePointer = (Vector) dtdEditor.elementsHashtable.get(tmpStr);
				
				for (int j = 0; j < dtdEditor.attributePointer.size(); j++) {
					// Attribute cells are trimmed before matching, while element and entity cells
					// are matched as they stand.
					if (((String) (((Vector) dtdEditor.attributePointer.get(j))
							.get(dtdEditor.findColumn))).trim().indexOf(findString) 
										!= -1) {
						dtdEditor.vFindedAttributes.add(new Integer(j));
					}
					
				}
				if (dtdEditor.vFindedAttributes.size() != 0) {
					dtdEditor.hFindedAttributes.put(tmpStr, dtdEditor.vFindedAttributes);
					dtdEditor.findResults.add(tmpStr);	
					// In attribute mode the count shown is the number of matching attributes, not
					// the number of elements that own them.
					foundResults += dtdEditor.vFindedAttributes.size();
				}
				
			}
		}
		
//		FINDS IN ENTITIES
		
		if (dtdEditor.findMode == dtdEditor.FIND_IN_ENTITIES) {
			int rowCount = ((UnifiedTableModel) dtdEditor.entityInfo.
					getModel()).getRowCount();
					
			for (int i = 0; i < rowCount; i++) {
				if (((String) dtdEditor.entityInfo.getValueAt(
					i, dtdEditor.findColumn)).indexOf(findString) != -1) {
						dtdEditor.findResults.add(new Integer(i));
				}	
			}
			foundResults = dtdEditor.findResults.size();
		}
		
		// Both cursors start at -1, before the first hit, so the first findNext lands on index 0
		// and findPrevious reports no more results until findNext has moved past the first hit.
		dtdEditor.findResultPosition = -1;
		dtdEditor.findAttributesPosition = -1;
		
//		'visualization' of findaction
		dtdEditor.tabs.setSelectedIndex(dtdEditor.findMode - 1);
		initAutoScroll();
		
		if (dtdEditor.findResults.size() != 0) {
			// In attribute mode the first matching element is shown, its hits are loaded and the
			// element cursor is set to it, so findNext steps through that element's attributes
			// before moving to the next element.
			if (dtdEditor.findMode == dtdEditor.FIND_IN_ATTRIBUTES) {
				dtdEditor.findResultPosition = 0;
				String element = (String) dtdEditor.findResults.get(0);
				dtdEditor.vFindedAttributes = new Vector();
				dtdEditor.vFindedAttributes = (Vector) 
						dtdEditor.hFindedAttributes.get(element);
				dtdEditor.attrChooser.setSelectedItem(element);
			}
		}
		if (dtdEditor.findResults.size() != 0) {
			JOptionPane.showMessageDialog(dtdEditor, "There are "+foundResults+" found results."
	        					, "Message", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(dtdEditor, "There are no found results"
										, "Message", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	

	/**
	* This method finds next element.
	*/
	public void findNext() {
		int temp;
		
		if (dtdEditor.findResults.size() == 0) {
			JOptionPane.showMessageDialog(dtdEditor, "There are no found results"
				, "Message", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if (dtdEditor.findMode == dtdEditor.FIND_IN_ATTRIBUTES) {
			if (hasNextLittle()) {
				dtdEditor.findAttributesPosition = dtdEditor.findAttributesPosition + 1;
				// findAttributesPosition indexes vFindedAttributes, which holds the attribute row
				// numbers within the current element; temp is the table row to select.
				temp = ((Integer) (dtdEditor.vFindedAttributes.get(dtdEditor.findAttributesPosition))).intValue();
				dtdEditor.attrResults.clearSelection();
				dtdEditor.attrResults.getSelectionModel().addSelectionInterval(temp, temp);
				autoScroll(temp);
				return;
			}
			if (hasNextBig()) {
				dtdEditor.findResultPosition = dtdEditor.findResultPosition + 1;
				String element = (String) dtdEditor.findResults.get(dtdEditor.findResultPosition);
				dtdEditor.vFindedAttributes = (Vector) dtdEditor.hFindedAttributes.get(element);
				// On moving to the next element the little cursor restarts at 0, so that element's
				// first matching attribute is selected straight away.
				dtdEditor.findAttributesPosition = 0;
				temp = ((Integer) (dtdEditor.vFindedAttributes.get(dtdEditor.findAttributesPosition))).intValue();
				dtdEditor.attrChooser.setSelectedItem((String) dtdEditor.findResults.get(dtdEditor.findResultPosition));
				dtdEditor.attrResults.clearSelection();
				dtdEditor.attrResults.getSelectionModel().addSelectionInterval(temp, temp);	
				autoScroll(temp);
				return;
			}
			JOptionPane.showMessageDialog(dtdEditor, "There are no more results!"
											, "Message", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if (hasNextBig()) {
			dtdEditor.findResultPosition = dtdEditor.findResultPosition + 1;
			temp = ((Integer) (dtdEditor.findResults.get(dtdEditor.findResultPosition))).intValue();
			if (dtdEditor.findMode == dtdEditor.FIND_IN_ELEMENTS) {
					dtdEditor.ellTable.clearSelection();
					dtdEditor.ellTable.getSelectionModel().addSelectionInterval(temp, temp);
					autoScroll(temp);
					autoScroll(temp);
					return;
			}
			if (dtdEditor.findMode == dtdEditor.FIND_IN_ENTITIES) {
				dtdEditor.entityInfo.clearSelection();
				dtdEditor.entityInfo.getSelectionModel().addSelectionInterval(temp, temp);
				autoScroll(temp);
				return;
			}
			return;
		}
		JOptionPane.showMessageDialog(dtdEditor, "There are no more results!"
										, "Message", JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	
	
	
//--------FINDPREVIOUS-------------------------
	
/**
* This method finds previous element.
*/
	public void findPrevious() {
		int temp;
		
		if (dtdEditor.findResults.size() == 0) {
			JOptionPane.showMessageDialog(dtdEditor, "There are no found results"
				, "Message", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if (dtdEditor.findMode == dtdEditor.FIND_IN_ATTRIBUTES) {
			if (hasPreviousLittle()) {
				dtdEditor.findAttributesPosition = dtdEditor.findAttributesPosition - 1;
				temp = ((Integer) (dtdEditor.vFindedAttributes.get(dtdEditor.findAttributesPosition))).intValue();
				dtdEditor.attrResults.clearSelection();
				dtdEditor.attrResults.getSelectionModel().addSelectionInterval(temp, temp);
				autoScroll(temp);
				return;
			}
			if (hasPreviousBig()) {
				dtdEditor.findResultPosition = dtdEditor.findResultPosition - 1;
				String element = (String) dtdEditor.findResults.get(dtdEditor.findResultPosition);
				dtdEditor.vFindedAttributes = (Vector) 
							dtdEditor.hFindedAttributes.get(element);
				// Stepping back into an element starts at its last matching attribute, the mirror
				// of findNext starting at the first.
				dtdEditor.findAttributesPosition = dtdEditor.vFindedAttributes.size() - 1;
				temp = ((Integer) (dtdEditor.vFindedAttributes.get(dtdEditor.findAttributesPosition))).intValue();
				dtdEditor.attrChooser.setSelectedItem((String)(dtdEditor.findResults.get(dtdEditor.findResultPosition)));
				dtdEditor.attrResults.clearSelection();
				dtdEditor.attrResults.getSelectionModel().addSelectionInterval(temp, temp);	
				autoScroll(temp);
				return;
			}
			JOptionPane.showMessageDialog(dtdEditor, "There are no more results!"
											, "Message", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if (hasPreviousBig()) {
			dtdEditor.findResultPosition = dtdEditor.findResultPosition - 1;
			temp = ((Integer) (dtdEditor.findResults.get(dtdEditor.findResultPosition))).intValue();
			if (dtdEditor.findMode == dtdEditor.FIND_IN_ELEMENTS) {
					dtdEditor.ellTable.clearSelection();
					dtdEditor.ellTable.getSelectionModel().addSelectionInterval(temp, temp);
					autoScroll(temp);
					return;
			}
			if (dtdEditor.findMode == dtdEditor.FIND_IN_ENTITIES) {
				dtdEditor.entityInfo.clearSelection();
				dtdEditor.entityInfo.getSelectionModel().addSelectionInterval(temp, temp);
				autoScroll(temp);
				return;
			}
			return;
		}
		JOptionPane.showMessageDialog(dtdEditor, "There are no more results!"
										, "Message", JOptionPane.INFORMATION_MESSAGE);						
	}
	
	
	
/**
* This method determines, whether exists any big values.
* @return true if next
* @return false otherwise
*/	
private boolean hasNextBig() {
		// True while at least one result lies after the current position; with -1 and one result
		// this gives -1 < 0, so the first call moves to index 0.
		if (dtdEditor.findResultPosition < (dtdEditor.findResults.size() - 1)) {
			return true;
		}
		return false;
}

	
	
/**
* This method determines, whether exists any previous big values.
* @return true if previous
* @return false otherwise
*/
private boolean hasPreviousBig() {
	// The position is 0 at the first result and -1 before any, so there is nothing earlier in
	// either case.
	if ((dtdEditor.findResultPosition != 0) && (dtdEditor.findResultPosition != -1)) {
		return true;
	}
	return false;
}
	
		
		
/**
* This method determines, whether exists any little values in current big result.
* @return true if next
* @return false otherwise
*/

	private boolean hasNextLittle() {
		// Same rule as hasNextBig, applied to the attribute hits of the current element.
		if (dtdEditor.findAttributesPosition < (dtdEditor.vFindedAttributes.size() - 1)) {
			return true;
		}
		return false;
	}
	
		
/**
* This method determines, whether exists any previous little values in current big result.
* @return true if previous
* @return false otherwise
*/

	private boolean hasPreviousLittle() {
		if ((dtdEditor.findAttributesPosition != 0) && (dtdEditor.findAttributesPosition != -1)) {
			return true;
		}
		return false;	
	}
	
		
/**
* Prepares scrolling for the table of the current find mode
*/
public void initAutoScroll() {
	JTable currentTable;
	JScrollPane currentScrollPane;
	
	// An unknown find mode falls back to an empty table and scroll pane, so the scroll fields are
	// still set and no branch is left without a value.
	switch (dtdEditor.findMode-1) {
		case 0: currentTable = dtdEditor.ellTable; 
				currentScrollPane = dtdEditor.elements;
				break;
		case 1: currentTable = dtdEditor.attrResults;
				currentScrollPane = dtdEditor.elChooseScroller;
				break;
		case 2: currentTable = dtdEditor.entityInfo;
				currentScrollPane = dtdEditor.entities;
				break;
		default:   currentTable = new JTable();
				currentScrollPane = new JScrollPane();
				break;
	}
	
	// The row count and scrollbar are stored on the editor for autoScroll; this must run after the
	// tab switch so it measures the table being searched.
	dtdEditor.currentTableRowCount = currentTable.getRowCount();
	dtdEditor.currentScrollBar = currentScrollPane.getVerticalScrollBar();
	
	// Leaves scrollingConstant at its earlier value when the table is empty.
	if (dtdEditor.currentTableRowCount == 0) {
		return;
	}
	
	// Pixels per row, found by integer division of the scrollbar maximum by the row count; for
	// example a maximum of 1000 over 30 rows gives 33, so row 10 scrolls to 330. The row-count
	// check above keeps this from dividing by zero.
	dtdEditor.scrollingConstant = dtdEditor.currentScrollBar.getMaximum()/
				dtdEditor.currentTableRowCount;
}


/**
* Does scrolling
* @param position Row to scroll to
*/
public void autoScroll(int position) {
	// Assumes every row has the same height, taken from the last initAutoScroll call.
	int scrollValue = dtdEditor.scrollingConstant * position;
	dtdEditor.currentScrollBar.setValue(scrollValue);
}

}
