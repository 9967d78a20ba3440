/*
 * Builds the contents of a DTD editor dialog and fills the sorted lookup lists that editing relies
 * on. showEdit is the single entry point: it builds tables for elements, attributes, entities and
 * processing instructions, one tab each, adds the buttons that fit the mode, sets the title and
 * packs the dialog. It writes its results into fields of the shared DTDEditor, such as the tables,
 * models, column-width maxima and lists, and reads the DTD through dtdEditor.dtd. The lists are
 * filled only after the tables exist, because initElementsList and initEntitiesList read their
 * names back from the tables.
 */
package clark.editor.DTDEditor;

import clark.common.UnifiedTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class DTDEditorInitialize {
	
	/**
	 * Owner dialog whose fields this class both reads (mode, sizes, DTD) and fills (tabs, tables,
	 * lists), and which serves as action listener for every button and the element chooser.
	 */
	DTDEditor dtdEditor;
	
	DTDEditorInitialize(DTDEditor dtdEditor) {
		this.dtdEditor = dtdEditor;
	}
		
    /**
     * showEdit - builds the tabs and buttons of the editor dialog.
     */
    public void showEdit() {
        JButton	cancelButton;
        JButton	saveButton;
        JButton	findButton;
        JButton	updateButton;

		////// establish the wait cursor temporarily //////		
		Cursor oldCursor = dtdEditor.mainW.getCursor();
		// The wait cursor is set on the main window, not on the dialog, and the old cursor is
		// restored only after pack().
		dtdEditor.mainW.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// Places the dialog's top-left corner 300 pixels left of and 250 pixels above the centre
		// of the main window.
		dtdEditor.setLocation(new Point((dtdEditor.mainW.getSize().width/2)-300, 
        		(dtdEditor.mainW.getSize().height/2)-250));
        dtdEditor.getContentPane().setLayout(new BorderLayout());
        
        dtdEditor.tabs = new JTabbedPane();
        
        /////// ELEMENT TABLE ////////
        dtdEditor.ellTable = initElementTable(); // calculate max column widths here
        		
        dtdEditor.ellTable.setDefaultEditor(String.class,
        	new DefaultCellEditor(new DTDEditorTextField(dtdEditor)));
        
        dtdEditor.elements = new JScrollPane(dtdEditor.ellTable);
        
        dtdEditor.tabs.addTab("Elements", dtdEditor.elements);
        
        /////// ATTRIBUTE TABLE ////////        
		JPanel attrEditor = initAttrInfo();        
        dtdEditor.tabs.addTab("Attributes", attrEditor);

        /////// ENTITY TABLE ////////
        dtdEditor.entityInfo = initEntityTable(); // calculate max column widths here
        		
		dtdEditor.entityInfo.setDefaultEditor(String.class, 
			new DefaultCellEditor(new DTDEditorTextField(dtdEditor)));
        
        dtdEditor.entities = new JScrollPane(dtdEditor.entityInfo);
                
        dtdEditor.tabs.addTab("Entities", dtdEditor.entities);

        /////// PI TABLE ////////
        JTable pix = initPITable(); // calculate max column widths here
		JScrollPane pi = new JScrollPane(pix);
		
        dtdEditor.tabs.addTab("Processing Instructions", pi);
        
        // The whole tab pane asks for maxX by maxY; pack() below sizes the dialog around this
        // preference.
        dtdEditor.tabs.setPreferredSize(new Dimension(dtdEditor.maxX, dtdEditor.maxY));
                        
        cancelButton = new JButton("Cancel");
		JPanel buttonBox = new JPanel();
        
        /////// FIND BUTTON ///////
        findButton = new JButton("Find");
        findButton.addActionListener(dtdEditor);
        buttonBox.add(findButton);
        
        // In VIEW_DTD mode this block is skipped, so the panel holding Find is never attached and
        // the dialog shows only the tabs.
        if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD || dtdEditor.dtdMode == dtdEditor.NEW_DTD) {
	        if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD) {
	        	saveButton = new JButton("Save As");
	        	// The label reads "Save As" but the action command stays "Save", so the listener
	        	// sees the same command in both modes.
	        	saveButton.setActionCommand("Save");
	        	saveButton.addActionListener(dtdEditor);
	        } else {
	        	saveButton = new JButton("Save");
	        	dtdEditor.getRootPane().setDefaultButton(saveButton);
	        	saveButton.addActionListener(dtdEditor);
	        }
	        
	        buttonBox.add(saveButton);
	        
	        if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD) {
		        /////// UPDATE BUTTON ///////
		        updateButton = new JButton("Update");
		        updateButton.addActionListener(dtdEditor);
				// In EDIT_DTD mode Update replaces nothing set before, so Enter triggers Update;
				// in NEW_DTD mode Save is the default button instead.
				dtdEditor.getRootPane().setDefaultButton(updateButton);
				buttonBox.add(updateButton);
	        }
	        
	        buttonBox.add(cancelButton);
	        cancelButton.addActionListener(dtdEditor);
	        
			dtdEditor.getContentPane().add("South", buttonBox);
        }
        
        dtdEditor.getContentPane().add("Center", dtdEditor.tabs);
		String str = null;

		// If dtdMode matches none of the three cases, str stays null and the dialog gets a null
		// title.
		switch (dtdEditor.dtdMode) {
			case DTDEditor.EDIT_DTD:
				str = new String("Edit DTD - " + dtdEditor.dtdName);
				break;
			case DTDEditor.NEW_DTD:
				str = new String("Create New DTD");
				break;
			case DTDEditor.VIEW_DTD:
				str = new String("View DTD - " + dtdEditor.dtdName);
				break;
		}
		
        dtdEditor.setTitle(str);
		dtdEditor.pack();
		
		dtdEditor.mainW.setCursor(oldCursor);
		
		// These calls must follow table creation, and initAttributesList must follow
		// initElementsList, because it walks the elementsList built there.
		if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD || dtdEditor.dtdMode == dtdEditor.NEW_DTD) {
			// add the stuff to the lists
			
			initElementsList();
			initAttributesList();
			initEntitiesList();
		}        
    }

    /**
     * Returns the two-column element table: one blank row for a new DTD, otherwise every tag
     * sorted case-insensitively with its content model reformatted by betterDesc.
     */
    private JTable initElementTable() {
    	
    	JTable	table = null;
    	
		final String columnNames[] = {"Element Name", "Element Description"};
        // Description width starts as the room left after the element column. For example, maxX
        // 600 and MAX_ELEMENT_SIZE 100 give 491. A 200-character model would raise it to 600.
        int max_desc_width = dtdEditor.maxX - dtdEditor.MAX_ELEMENT_SIZE - 9; // the width minus the element size, minus 9 pixels (for safety)
        Vector dataVector = new Vector();
        
		if (dtdEditor.dtdMode != dtdEditor.EDIT_DTD && 
			dtdEditor.dtdMode != dtdEditor.VIEW_DTD) {
			Vector rowVector = new Vector();
			rowVector.add("");
			rowVector.add("");
			dataVector.add(rowVector);
		} else {
	        // Declared outside the loop, so when getRegularExpression throws, the row gets the
	        // text from the previous element, or "" for the first one.
	        String regExp = "";
	        LinkedList	el = new LinkedList();

	        for (ListIterator l=dtdEditor.dtd.getAllTags(); l.hasNext(); ) {
	            insertStringInSortedList(el, (String) l.next());
	        }

	        for (int i=0; i<el.size(); i++) {
	        	Vector rowVector = new Vector();
	        	String element = (String) el.get(i);
	            rowVector.add(element);

	            try {
	                regExp = dtdEditor.dtd.getRegularExpression(element);
	            } catch (Exception ex) {
	            }
	            String regExp2 = betterDesc(regExp); // now keep it
	            rowVector.add(regExp2);

        		// Widths are estimated at 3 pixels per character. A 40-character name gives 120
        		// and raises MAX_ELEMENT_SIZE only if that is larger.
        		int tmpSize = element.length() * 3; // about 3 pixels per character
        		if (tmpSize > dtdEditor.MAX_ELEMENT_SIZE)
        			dtdEditor.MAX_ELEMENT_SIZE = tmpSize;
        		tmpSize = regExp2.length() * 3;
        		if (tmpSize > max_desc_width)
        			max_desc_width = tmpSize;
	            dataVector.add(rowVector);
	       	}
		}

		if (dtdEditor.dtdMode == dtdEditor.VIEW_DTD) {
			table = new DTDEditorElementTable(dtdEditor, new UnifiedTableModel(dataVector, columnNames), dtdEditor);
		} else {
			// Non-view modes use the DTDEditorTableModel with kind 1. View mode uses a plain
			// UnifiedTableModel.
			table = new DTDEditorElementTable(dtdEditor, new DTDEditorTableModel(dataVector, columnNames, dtdEditor, 1), dtdEditor); // 1 = element table
		}
		table.getTableHeader().setReorderingAllowed(false);
		// Minimum widths are set first and then fitted, and auto-resize is switched off
		// afterwards. Columns therefore keep at least these widths, and a wide table scrolls
		// horizontally inside its JScrollPane.
		table.getColumnModel().getColumn(0).setMinWidth(dtdEditor.MAX_ELEMENT_SIZE);
		table.getColumnModel().getColumn(1).setMinWidth(max_desc_width);
		table.sizeColumnsToFit(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		return table;
    }

    /**
     * Builds the Attributes tab: an element chooser on top and an initially empty three-column
     * attribute table below it.
     */
    private JPanel initAttrInfo() {
        JPanel attrEditor = new JPanel();
				
		dtdEditor.attrChooser = new JComboBox();
		// The placeholder is always item 0, so real element names start at index 1.
		dtdEditor.attrChooser.addItem(" --none-- ");
		dtdEditor.attrChooser.setBackground(Color.white);

	    dtdEditor.attrChooser.addActionListener(dtdEditor);
	
        if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD || dtdEditor.dtdMode == dtdEditor.VIEW_DTD) { // fill the chooser with the existing elements
	        LinkedList	el = new LinkedList();

	        for (ListIterator l=dtdEditor.dtd.getAllTags(); l.hasNext(); ) {
	            insertStringInSortedList(el, (String) l.next());
	        }
	        
	        for (int i=0; i<el.size(); i++) {
        		dtdEditor.attrChooser.addItem((String) el.get(i));
	       	}
        }

		JPanel selectionPanel = new JPanel();
		FlowLayout selectLayout = new FlowLayout();
		selectLayout.setAlignment(FlowLayout.LEFT);
		selectLayout.setHgap(20);
		
		selectionPanel.setLayout(selectLayout);
		selectionPanel.add(new JLabel("      Choose an element "));
		selectionPanel.add(dtdEditor.attrChooser);
		selectionPanel.setPreferredSize(new Dimension(dtdEditor.maxX, 40));
		attrEditor.setLayout(new BorderLayout());
		attrEditor.add("North", selectionPanel);

        // create the attribute table
		final String columnNames[] = {"Attribute Name", "Attribute Type", "Attribute Default Value"};
	    if (dtdEditor.dtdMode == dtdEditor.VIEW_DTD) {
	    	// The attribute model is kept in dtdEditor.MyTableM so rows can be swapped in later
	    	// without rebuilding the table.
	    	dtdEditor.MyTableM = new UnifiedTableModel(new Vector(), columnNames);
	    	dtdEditor.attrResults = new JTable(dtdEditor.MyTableM);
	    } else {
		    dtdEditor.MyTableM = new DTDEditorTableModel(new Vector(), columnNames, dtdEditor, 2); // 2 = attribute table
		    dtdEditor.attrResults = new DTDEditorElementTable(dtdEditor, dtdEditor.MyTableM, dtdEditor);
	    }
	    dtdEditor.attrResults.getTableHeader().setReorderingAllowed(false);
		// MAX_ATTR_SIZE is read here, before initAttributesList runs loadAttrData, so this width
		// does not yet reflect the attribute names loaded below.
		dtdEditor.attrResults.getColumnModel().getColumn(0).setMinWidth(dtdEditor.MAX_ATTR_SIZE);
		dtdEditor.attrResults.getColumnModel().getColumn(1).setMinWidth(120);
		// Type gets a fixed 120 pixels, and the default-value column gets what remains after 150
		// pixels and the element-name width.
		dtdEditor.attrResults.getColumnModel().getColumn(2).setMinWidth(dtdEditor.maxX-150-dtdEditor.MAX_ELEMENT_SIZE);
		dtdEditor.attrResults.sizeColumnsToFit(JTable.AUTO_RESIZE_ALL_COLUMNS);
		dtdEditor.attrResults.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
	    dtdEditor.attrResults.setDefaultEditor(String.class, 
			new DefaultCellEditor(new DTDEditorTextField(dtdEditor)));
        
		dtdEditor.elChooseScroller = new JScrollPane(dtdEditor.attrResults);
        
		attrEditor.add("Center", dtdEditor.elChooseScroller);

		return attrEditor;
    }
        
    /**
     * Builds the entity table. The five predefined XML entities always come first, followed by the
     * DTD's other entities in case-insensitive order.
     */
    private JTable initEntityTable() {
        JTable	table = null;
		final String columnNames[] = {"Entity Name", "Entity Value"};
		Vector	dataVector = new Vector();
        int max_value_width = dtdEditor.maxX - dtdEditor.MAX_ENTITY_SIZE - 9; // the width minus the element size, minus 9 pixels (for safety)

		dtdEditor.entityStandart = new Vector();
		dtdEditor.entityStandart.add("amp");
		dtdEditor.entityStandart.add("apos");
		dtdEditor.entityStandart.add("gt");
		dtdEditor.entityStandart.add("lt");
		dtdEditor.entityStandart.add("quot");

        // For existing DTDs the predefined names are left out of the sort and then pushed onto the
        // front one by one in reverse. The list therefore starts amp, apos, gt, lt, quot.
        if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD ||
			dtdEditor.dtdMode == dtdEditor.VIEW_DTD) {
        
			dtdEditor.entityStandart.add("amp");
			dtdEditor.entityStandart.add("apos");
			dtdEditor.entityStandart.add("gt");
			dtdEditor.entityStandart.add("lt");
			dtdEditor.entityStandart.add("quot");

	        LinkedList	en = new LinkedList(); // entityName
	        int	i = 0;
	
	        for (Enumeration e = dtdEditor.dtd.getEntities(); e.hasMoreElements(); ) {
	        	String entityName = (String) e.nextElement();
	        	if (dtdEditor.entityStandart.contains(entityName)) continue;
	            insertStringInSortedList(en, entityName);
	        }
	   
			en.add(0, "quot");
			en.add(0, "lt");
			en.add(0, "gt");
			en.add(0, "apos");
			en.add(0, "amp");

	        for (i=0; i<en.size(); i++) {
	        	Vector rowVector = new Vector();
	        	String entity = (String) en.get(i);
	        	int tmpSize = entity.length() * 3; // about 3 pixels per character
	        	if (tmpSize > dtdEditor.MAX_ENTITY_SIZE) {
	        		dtdEditor.MAX_ENTITY_SIZE = tmpSize;
	         	}
	        	// The replacement text is looked up for the predefined names too, and twice per
	        	// row: once for the width and once for the cell.
	        	tmpSize = dtdEditor.dtd.getReplacementText(entity).length() * 3;
	        	if (tmpSize > max_value_width) {
	        		max_value_width = tmpSize;
	        	}	        	
	        	rowVector.add(entity);
	        	rowVector.add(dtdEditor.dtd.getReplacementText(entity));
		           
	            dataVector.add(rowVector);
	       	}		
		} else { // it must be a new dtd
			// For a new DTD the five rows are written directly, each with its literal character as
			// the value.
			Vector rowVector = new Vector();

        	rowVector.add("amp");
        	rowVector.add("&");
            dataVector.add(rowVector);

       		rowVector = new Vector();
        	rowVector.add("apos");
        	rowVector.add("'");
            dataVector.add(rowVector);

       		rowVector = new Vector();
        	rowVector.add("gt");
        	rowVector.add(">");
            dataVector.add(rowVector);

       		rowVector = new Vector();
        	rowVector.add("lt");
        	rowVector.add("<");
            dataVector.add(rowVector);

       		rowVector = new Vector();
        	rowVector.add("quot");
        	rowVector.add("\"");
            dataVector.add(rowVector);
		}

		if (dtdEditor.dtdMode == dtdEditor.VIEW_DTD) {
			table = new JTable(new UnifiedTableModel(dataVector, columnNames));
		} else {
			table = new DTDEditorElementTable(dtdEditor, new DTDEditorTableModel(dataVector, columnNames, dtdEditor, 3), dtdEditor); // 3 = entity table
		}
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(0).setMinWidth(dtdEditor.MAX_ENTITY_SIZE);
		table.getColumnModel().getColumn(1).setMinWidth(max_value_width);
		table.sizeColumnsToFit(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				
		return table;
    }

    /**
     * Builds the processing-instruction table. It always uses a UnifiedTableModel and has no
     * custom cell editor, unlike the other three tables.
     */
    private JTable initPITable() {
        Vector	headers = new Vector();
		headers.add("Instruction Name");
		headers.add("Instruction Value");
        
        JTable	table = null;
        
		final String columnNames[] = {"Instruction Name", "Instruction Value"};
        Vector	dataVector = new Vector();
        int max_value_width = dtdEditor.maxX - dtdEditor.MAX_PI_SIZE - 9; // the width minus the piname size, minus 9 pixels (for safety)
        
        if (dtdEditor.dtdMode == dtdEditor.EDIT_DTD ||
			dtdEditor.dtdMode == dtdEditor.VIEW_DTD) {

	        LinkedList en = new LinkedList();  // piname
	        Enumeration piNames;
	
	        for (piNames = dtdEditor.dtd.getPINames(); piNames.hasMoreElements(); ) {
	            insertStringInSortedList(en, (String) piNames.nextElement());
	        }
	
	        for (int i=0; i<en.size(); i++) {
	        	String piName = (String) en.get(i);
	            int tmpSize = piName.length() * 3; // about 3 pixels per character
	            if (tmpSize > dtdEditor.MAX_PI_SIZE) {
	            	dtdEditor.MAX_PI_SIZE = tmpSize;
	            }
	            
	            LinkedList values = dtdEditor.dtd.getPIValues(piName);
	            
	            // Each value of a processing instruction gets its own row. A name with three
	            // values yields three rows, and a name with no values yields none.
	            for (int j=0; j<values.size(); j++) {
	        		Vector rowVector = new Vector();
		        	rowVector.add(piName);
		        	rowVector.add((String) values.get(j));
		            
		            tmpSize = ((String) values.get(j)).length() * 3;
		            if (tmpSize > max_value_width) {
		            	max_value_width = tmpSize;
		            }
		            dataVector.add(rowVector);
	            }
	       	}
		}

		table = new JTable(new UnifiedTableModel(dataVector, columnNames));

		table.getTableHeader().setReorderingAllowed(false);
		
		table.getColumnModel().getColumn(0).setMinWidth(dtdEditor.MAX_PI_SIZE);
		table.getColumnModel().getColumn(1).setMinWidth(max_value_width);
		table.sizeColumnsToFit(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		return table;
    }

    /**
     * Case-insensitive insertion. The value goes before the first entry that compares strictly
     * greater, so equal keys land after existing ones and duplicates are kept. Inserting "Beta"
     * into [Alpha, beta] gives [Alpha, beta, Beta]. Each call scans the list linearly.
     */
    void insertStringInSortedList(LinkedList sortedList, String value)
    {
        boolean inserted = false;
        for (int i = 0; i < sortedList.size(); i++) {
            if (value.toLowerCase().compareTo(((String) sortedList.get(i)).toLowerCase()) < 0) {
                sortedList.add(i, value);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            sortedList.add(value);
        }
    }
    
    /**
     * Rebuilds elementsList from column 0 of the element table rather than from the DTD. For a new
     * DTD it is left empty, even though that table holds one blank row.
     */
    private void initElementsList() {
    	dtdEditor.elementsList = new LinkedList(); // a sorted list of elements
    	    	
    	if (dtdEditor.dtdMode == dtdEditor.NEW_DTD) return;

    	// now fill the list with the element names from the
    	// element table
    	int i = 0;
   		int numRow = ((UnifiedTableModel) dtdEditor.ellTable.getModel()).getRowCount();
		while (i < numRow) {
			String elName = (String) dtdEditor.ellTable.getValueAt(i, 0);
			insertStringInSortedList(dtdEditor.elementsList, elName);
			i++;
		}
    }
    
    /**
     * Maps each element name to its attribute rows. An element without attributes gets a single
     * row of three empty strings, so its table shows one editable blank line.
     */
    private void initAttributesList() {
    	dtdEditor.elementsHashtable = new Hashtable(); // a hashtable with all the attribute data
    	
    	if (dtdEditor.dtdMode == dtdEditor.NEW_DTD) return;
    	
    	Vector data = new Vector();
		int i = 0;
		int numRow = dtdEditor.elementsList.size();
		while (i < numRow) {
			String elName = (String) dtdEditor.elementsList.get(i);
		    data = loadAttrData(elName);
		    if (data.size() == 0) {
		    	data.add(getEmptyVector(3));
		    }
		    dtdEditor.elementsHashtable.put(elName, data);
			i++;
		}    	
    }
    
    /**
     * Sorting again here mixes the predefined entities back into alphabetical order, unlike their
     * fixed position at the top of the table.
     */
    private void initEntitiesList() {
    	dtdEditor.entitiesList = new LinkedList(); // a sorted list of entities
    	
    	if (dtdEditor.dtdMode == dtdEditor.NEW_DTD) return;
    	
    	// now fill the list with the entity names from the
    	// entity table
    	int i = 0;
   		int numRow = ((UnifiedTableModel) dtdEditor.entityInfo.getModel()).getRowCount();
		while (i < numRow) {
			String eName = (String) dtdEditor.entityInfo.getValueAt(i, 0);
			insertStringInSortedList(dtdEditor.entitiesList, eName);
			i++;
		}    	
    }
    
	/**
	 * Returns num_cols empty strings. A count of 0 or less gives an empty vector.
	 */
	public Vector getEmptyVector(int num_cols) {
		Vector data = new Vector();
		for (int j=0; j<num_cols; j++) {
			String tmp = new String("");
			data.add(tmp);
		}

		return(data);
	}

    /**
     * loadAttrData - builds the attribute rows (name, type, default value)
     * of an element.
     */
    public Vector loadAttrData(String elementName) {

        Vector tmpV = new Vector();

        // don't do anything if we don't know the element;
        if (elementName.length() <= 0) return(tmpV);

        try {
		    LinkedList atrName = new LinkedList();
		    int tmpSize = 0;
        
		    // A null result from the DTD is treated as "no attributes".
		    String[] attributes = dtdEditor.dtd.getAttributes(elementName);
		    if (attributes == null) attributes = new String[0];
		    
			for (int i=0; i < attributes.length; i++) {
        		insertStringInSortedList(atrName, attributes[i]);
			}
			
			for (int i=0; i < atrName.size(); i++) {
        		String at = (String) atrName.get(i);
        		// Also widens MAX_ATTR_SIZE by 3 pixels per character of each attribute name.
        		tmpSize = at.length() * 3; // about 3 pixels per character
        		if (tmpSize > dtdEditor.MAX_ATTR_SIZE) {
        			dtdEditor.MAX_ATTR_SIZE = tmpSize;
        		}
    			Vector data1 = new Vector();
    			data1.add(at);
    			data1.add(dtdEditor.dtd.getAttributeTypeText(elementName, at));
    			data1.add(dtdEditor.dtd.getAttributeDefault(elementName, at));
    			tmpV.add(data1);
			}
		} catch (Exception e) {
		}

		return(tmpV);
    }
    
    /**
     * Pads separators and occurrence markers of a content model with spaces.
     */
    private static String betterDesc(String str) {
        // The extra 100 only sizes the buffer up front; longer output still grows it.
        StringBuffer	sb = new StringBuffer(str.length()+100);
        for (int i=0; i<str.length(); i++) {
            char c = str.charAt(i);
            switch(c) {
                case ',':
                case '|':
        		        sb.append(" ").append(c).append(" ");
        		        break;
        		    case '*':
        		    case '+':
        		    case '?':
                        sb.append(c).append(" ");
                        break;
                default:
        		        sb.append(c);
                }
        }
        return(sb.toString());
    }
    
    /**
     * processDefaultAttributeValue - handles adding the quotes around the default attr. value.
     * In some cases they are missing and we must add them.
     */
    private String processDefaultAttributeValue(String x) {
    	StringBuffer tmp = new StringBuffer(x);
    	
    	// Values starting with "#" (such as #REQUIRED or #IMPLIED) are left as they are, except
    	// #FIXED.
    	if (x.startsWith("#")) { // no need to insert quote in front
    		if (x.startsWith("#FIXED")) {
    			// Index 7 is just past "#FIXED " (six characters and a space), so "#FIXED abc"
    			// becomes "#FIXED \"abc\"". The input needs at least seven characters, or insert
    			// throws.
    			tmp.insert(7, "\"");
    			tmp.append("\"");
    		}
    	} else {
    		// Any other value is wrapped as a whole, so abc becomes "abc".
    		tmp.insert(0, "\"");
    		tmp.append("\""); // add the ending quotes
    	}
    	
    	return(tmp.toString());
    }
}
