/*
 * Provides the JTable used for the editor's tables, adding a right-click popup menu. On a
 * right-click it finds the clicked row in whichever of the editor's three tables is in the current
 * tab, stores that row in the DTDEditor passed in as the listener, and shows menu items whose
 * commands go to that same listener. The event is then passed on to JTable as usual.
 */
package clark.editor.DTDEditor;

import clark.common.UnifiedTableModel;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

class DTDEditorElementTable extends JTable {
		
	ActionListener rl;
	DTDEditor dtdEditor;
		
	DTDEditorElementTable(DTDEditor dtdE,UnifiedTableModel utm, ActionListener rightCl) {
			super(utm);	
			// listener for the right-click popup menu items
			rl = rightCl;
			dtdEditor = dtdE;
	} //DTDEditorElementTable

	protected void processMouseEvent(MouseEvent evt) {
		if ((evt.getModifiers()&InputEvent.BUTTON3_MASK) > 0) {
			
			int selectedRow = 0;
			int tabIndex = dtdEditor.tabs.getSelectedIndex(); 
			
			switch (tabIndex) {
				case 0: // Elements JTable
					// rowAtPoint gives -1 for a point below the last row, and that -1 is stored as
					// the selected row.
					selectedRow = dtdEditor.ellTable.rowAtPoint(evt.getPoint());
					break;
				case 1: // Attributes JTable
					selectedRow = dtdEditor.attrResults.rowAtPoint(evt.getPoint());
					break;	
				case 2: // Entities JTable
					selectedRow = dtdEditor.entityInfo.rowAtPoint(evt.getPoint());
					break;
			}
			
			JPopupMenu jppm = new JPopupMenu();
			JMenuItem tmpMenuItem; 
			
			// VIEW mode offers only View; the other modes offer the four editing commands.
			if (dtdEditor.dtdMode == DTDEditor.VIEW) {
				tmpMenuItem = new JMenuItem("View");
				tmpMenuItem.addActionListener(rl);
				jppm.add(tmpMenuItem);
			}
			else {
				tmpMenuItem = new JMenuItem("Insert row");
				tmpMenuItem.addActionListener(rl);
				jppm.add(tmpMenuItem);
				
				tmpMenuItem = new JMenuItem("Delete row");
				tmpMenuItem.addActionListener(rl);
				jppm.add(tmpMenuItem);
				
				tmpMenuItem = new JMenuItem("Copy");
				tmpMenuItem.addActionListener(rl);
				jppm.add(tmpMenuItem);
				
				tmpMenuItem = new JMenuItem("Paste");
				tmpMenuItem.addActionListener(rl);
				jppm.add(tmpMenuItem);		
			}
			
			int x = evt.getX();
			int y = evt.getY();
			
			((DTDEditor) rl).selectedRow = selectedRow;
			
			jppm.show(this,x,y);
		}
		// Called for every event, right-clicks included, so JTable's normal mouse handling still
		// runs.
		super.processMouseEvent(evt);
	} //processMouseEvent
   	
} //Class DTDEditorElementTable
