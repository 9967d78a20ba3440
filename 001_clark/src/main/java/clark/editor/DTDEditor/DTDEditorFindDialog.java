/*
 * Runs a modal search dialog over the DTD editor's tables. One radio group picks the table and the
 * other picks the property. Search checks the text, turns the selections into a node type and a
 * property code, and hands them to DTDEditorFindProcessor.fillFindResults; Next and Previous then
 * step through the results in that processor. Changing the property disables Next and Previous
 * until Search is pressed again. The constructor builds the controls, selects the table given by
 * state, and then shows the dialog, which blocks while it is open.
 */
package clark.editor.DTDEditor;

import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DTDEditorFindDialog extends JDialog implements ActionListener {

   	/**
   	 * Property codes given to fillFindResults. The second property button always maps to TYPE,
   	 * whatever its current label.
   	 */
   	public static final int NAME = 0;
   	public static final int TYPE = 1;
   	public static final int VALUE = 2;

   	private DTDEditor parent;
   	private JRadioButton[] findNodeType = new JRadioButton[3];
	private JRadioButton[] findNodeProperty = new JRadioButton[3];
   	private ClarkTextField nameText;
   	private int nodeType, nodeProperty;
	/**
	 * Set true on any change of table or property and false after a successful Search.
	 */
	public boolean isQueryChanged = true;
	
	private JButton nextButton, previousButton, okButton;
	DTDEditorFindProcessor findProcessor;
   	
    	
   	public DTDEditorFindDialog(DTDEditor parent, int state) {
    		super(parent,"Find ",true);

		this.parent = parent;
		findProcessor = new DTDEditorFindProcessor(parent);
		
		nodeProperty = 0;
		nodeType = 0;

    		JPanel p = new JPanel();
		JPanel jpNode = new JPanel();
		JPanel jpAtr = new JPanel();
		JPanel jpMainPanel = new JPanel(new BorderLayout());
		
		nameText = new ClarkTextField(30);
		jpNode.setLayout(new BoxLayout(jpNode,BoxLayout.Y_AXIS));
		jpAtr.setLayout(new BoxLayout(jpAtr,BoxLayout.Y_AXIS));
		
			ButtonGroup fnTypeBG = new ButtonGroup();
				findNodeType[0] = new JRadioButton("Elements",true);
				findNodeType[0].addActionListener(this);
				fnTypeBG.add(findNodeType[0]);
				jpNode.add(findNodeType[0]);
				findNodeType[1] = new JRadioButton("Attributes",false);
				findNodeType[1].addActionListener(this);
				fnTypeBG.add(findNodeType[1]);
				jpNode.add(findNodeType[1]);
				findNodeType[2] = new JRadioButton("Entities",false);
				findNodeType[2].addActionListener(this);
				fnTypeBG.add(findNodeType[2]);
				jpNode.add(findNodeType[2]);

		
			ButtonGroup fnPropBG = new ButtonGroup();
				findNodeProperty[0] = new JRadioButton("Name",true);
				findNodeProperty[0].addActionListener(this);
				fnPropBG.add(findNodeProperty[0]);
				jpAtr.add(findNodeProperty[0]);
				// The three property buttons share the command "change". The table buttons set no
				// command, so they report their label text, which actionPerformed matches.
				findNodeProperty[0].setActionCommand("change");
				findNodeProperty[1] = new JRadioButton("Description",false);
				findNodeProperty[1].addActionListener(this);
				fnPropBG.add(findNodeProperty[1]);
				jpAtr.add(findNodeProperty[1]);
				findNodeProperty[1].setActionCommand("change");
				
				findNodeProperty[2] = new JRadioButton("Default Value",false);
				findNodeProperty[2].addActionListener(this);
				fnPropBG.add(findNodeProperty[2]);
				jpAtr.add(findNodeProperty[2]);
				// Default Value stays disabled except while Attributes is chosen.
				findNodeProperty[2].setEnabled(false);
				findNodeProperty[2].setActionCommand("change");
				
		
		// create the options panel
		okButton = new JButton("Search");
		okButton.addActionListener(this);

		nextButton = new JButton("Next");
		nextButton.addActionListener(this);

		previousButton = new JButton("Previous");
		previousButton.addActionListener(this);
		
		JPanel jp1 = new JPanel(new BorderLayout());
			jp1.add("West",jpNode);
			jp1.add("East",jpAtr);

		JPanel jp2 = new JPanel();
		jp2.setLayout(new BoxLayout(jp2,BoxLayout.X_AXIS));
			jp2.add(previousButton);
			jp2.add(okButton);
			jp2.add(nextButton);
			
		jpMainPanel.add("North",nameText); //jpMainPanel
		jpMainPanel.add("Center",jp1);
		jpMainPanel.add("South",jp2);
		
		// add it all
		getContentPane().add(jpMainPanel);
		pack();
		this.setLocationRelativeTo(parent);
    		// setState must run before show, because show blocks on this modal dialog.
    		this.setState(state);
    		this.show();
   	}
    
   	/**
   	 * tableIndex is the editor's tab index plus one: 1 for elements, 2 for attributes, 3 for
   	 * entities. setSelected fires no action event, so case 2 calls actionPerformed itself to
   	 * relabel and enable the property buttons.
   	 */
   	private void setState(int tableIndex) {
		
		switch (tableIndex) {
			case 1: //Element table
				findNodeType[0].setSelected(true);
				break;
			case 2: //Attributes table
				findNodeType[1].setSelected(true);
				actionPerformed(new ActionEvent(this,0,"Attributes"));
				break;
			case 3: //Entities table
				findNodeType[2].setSelected(true);
				break;
		}
    	
    	
    	
   	}

	public void actionPerformed(ActionEvent e) {
    		
    		if (e.getActionCommand().equals("change")) { //search property changed
    			// Results from an earlier Search no longer match the query, so stepping is blocked
    			// until the next Search.
    			nextButton.setEnabled(false);
    			previousButton.setEnabled(false);
			isQueryChanged = true;
    		}
	    	if (e.getActionCommand().equals("Elements")) { //set state
	    		isQueryChanged = true;
	            findNodeProperty[1].setText("Description");
	    		findNodeProperty[2].setEnabled(false);
	    		// Default Value is not searchable for elements, so the selection falls back to
	    		// Name.
	    		findNodeProperty[0].setSelected(true);
	    	} // set state
	    	
	    	if (e.getActionCommand().equals("Attributes")) { //set state
	    		isQueryChanged = true;
	    		findNodeProperty[1].setText("Type");
	    		findNodeProperty[2].setText("Default Value");
	    		findNodeProperty[2].setEnabled(true);
	    	} // set state
	    	
	    	if (e.getActionCommand().equals("Entities")) { //set state
	    		isQueryChanged = true;
	            findNodeProperty[1].setText("Value");
	    		findNodeProperty[2].setEnabled(false);
			findNodeProperty[0].setSelected(true);
	    	} // set state
	    
	    if (e.getActionCommand().equals("Next")) { //find Next button
			findProcessor.findNext();
	    	}
	    	
	    if (e.getActionCommand().equals("Previous")) { //find Previous button
			findProcessor.findPrevious();
    	}
	    
    	if (e.getActionCommand().equals("Search")) { //Search button
   			String dataForSerch = nameText.getText().trim();
   			// Text is trimmed first, so input of only spaces counts as empty.
   			if (dataForSerch.equals("")) {
   				JOptionPane.showMessageDialog(this,"Empty data for serch", "Empty", JOptionPane.INFORMATION_MESSAGE);
   				return;
   			}
   			
   			// The property is chosen from the selected button within each table. For example,
   			// Entities with its second button ("Value") gives ENTITIES with TYPE, and Attributes
   			// with Default Value gives ATTRIBUTES with VALUE.
   			if (findNodeProperty[0].isSelected()) nodeProperty = NAME; 
   			
			if (findNodeType[0].isSelected()) {
				nodeType = DTDEditor.ELEMENTS;
				if (findNodeProperty[1].isSelected()) nodeProperty = TYPE; 
			}
			else if (findNodeType[1].isSelected()){
				nodeType = DTDEditor.ATTRIBUTES;
				if (findNodeProperty[1].isSelected()) nodeProperty = TYPE;
				if (findNodeProperty[2].isSelected()) nodeProperty = VALUE;
			}
			else { //(3)
			    nodeType = DTDEditor.ENTITIES;
				if (findNodeProperty[1].isSelected()) nodeProperty = TYPE;
			}
   			findProcessor.fillFindResults(nodeType,nodeProperty,dataForSerch);
   			// Stepping is enabled only after results have been filled.
   			nextButton.setEnabled(true);
   			previousButton.setEnabled(true);
			isQueryChanged = false;
	   } //Search button
	}//actionPerformed



}// class DTDEditorFindDialog
