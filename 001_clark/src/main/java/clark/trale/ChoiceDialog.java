/*
 * Modal dialog that lets the user pick one group of trees from a NodeRecord, either by an
 * attribute value or by a node entry, and returns that group's mask. The constructor fetches the
 * attribute and node difference data from the record. showDialog builds the widgets, blocks in
 * show() until a button handler disposes the window, then returns the result field that
 * actionPerformed set. The combo box and valueChanged keep the value list and the count label in
 * step with the current mode and selection.
 */
package clark.trale;

import clark.editor.ClarkEditor;
import clark.trale.intersect.NodeRecord;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChoiceDialog extends JDialog
                          implements ActionListener, ListSelectionListener {
    //------------------------------ Fields -----------------------------------
    private JComboBox nameList;
    JList valList;
    private JLabel monitor;

    /**
     * True means the list shows attribute values and getChoices reads masks from attrData; false
     * means it shows node entries from nodeData.
     */
    private boolean isAttrDialog = false; // initially it's a dialog for const
                                          // child number
    private LinkedList result;
    
    /**
     * Supplies the difference data, the total count and the mask returned by Exclude.
     */
    private NodeRecord record;
    // nodeData is an array of three LinkedList, which corresponds to
    // 1. feature names   2.feature values 3. trees mask. All lists have the same
    // length
    private LinkedList[] nodeData;
    // attrData maps attribute names to arrays of lists: the values and the
    // tree masks belonging to them
    private Hashtable attrData;

    //------------------------- Constructor -----------------------------------
    public ChoiceDialog( String name, NodeRecord r, Element lastNode ) {
        super( ClarkEditor.clarkFrame, name, true/*modal*/ );

        this.record = r;

        // Initially it's a dialog for const child number
        if( !record.isAttributeComplete() ) {
            // When both kinds of data are incomplete, the dialog opens in attribute mode and the
            // Next button can switch to node entries.
            attrData = record.getDifferenceAttrData(lastNode);
            isAttrDialog = true;
        }
        if( !record.isNodeComplete() ) {
            nodeData = record.getDifferenceNodeData();
        }
    }

    //-------------------------- Methods --------------------------------------
	public LinkedList showDialog(Point location) {
        // Main Panel
        JPanel mainPanel = new JPanel( new BorderLayout() );
        ((BorderLayout)mainPanel.getLayout()).setVgap(10);

        // Top panel for combobox
        nameList = new JComboBox();
        if( attrData != null ) {
            // Hashtable keys come in no defined order, so the first combo entry, selected below,
            // is whichever key the enumeration yields first.
            Enumeration keys = attrData.keys();
            while( keys.hasMoreElements() ) {
                nameList.addItem((String)keys.nextElement());
            }
            nameList.setSelectedIndex(0);
            valList = new JList(((LinkedList[])attrData.get(
                       nameList.getSelectedItem()))[0].toArray());
        } else {
            valList = new JList(makeListModel());
        }
        nameList.setBackground(Color.white);
        // The listener is added after setSelectedIndex(0), so the initial selection fires no
        // comboBoxChanged event.
        nameList.addActionListener(this);
        mainPanel.add(nameList, BorderLayout.NORTH);
        nameList.setVisible(attrData == null?false:true);


        // Center Panel for values of attribute
        // But valList have to be defined before addListSelectionListener
        valList.setBackground(Color.white);
        // Selection is set before the listener is attached, so valueChanged, which writes to
        // monitor, cannot run before monitor is created below.
        valList.setSelectedIndex(0);
        valList.setSelectionMode( 
                  DefaultListSelectionModel.SINGLE_SELECTION);
        valList.addListSelectionListener(this); // add selection listener for
                                                // monitor's text
        valList.addMouseListener( new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                    int index;

                        if (e.getClickCount() > 1) {
                            index = valList.getSelectedIndex();
                            if(index == -1) {
                                return; }
                            // If the double-click location is in the non-cell
                            // space, the event is useless
                            if(!valList.getCellBounds(index, index
                               ).contains(e.getPoint())) {
                                return; }
                            actionPerformed(new ActionEvent(
                                 this, -1, "OK"));
                        }
              }
        });

        JScrollPane valListScroller = new JScrollPane(valList);
        valListScroller.setPreferredSize(new Dimension(100,150));
        mainPanel.add(valListScroller, BorderLayout.CENTER);

        // Bottom panel for the monitors and buttons
        JPanel buttonsPanel = new JPanel(new GridLayout(2, 3));
        // Monitor
        monitor = new JLabel("  Current: "+countTrees());
        monitor.setForeground(Color.green);
        buttonsPanel.add(monitor);

        // Many Buttons
        JButton button = new JButton("OK");
        button.addActionListener(this);
        buttonsPanel.add(button);
        button = new JButton("Cancel");
        button.addActionListener(this);
        buttonsPanel.add(button);

        JLabel total = new JLabel("  Total: "+record.getActiveCount());
        total.setForeground(Color.red);
        buttonsPanel.add(total);
        button = isAttrDialog? new JButton("ConstChild") :
                               new JButton("ConstAttr");
        // The command is fixed as "Next" so actionPerformed does not depend on the button text,
        // which changes with the mode.
        button.setActionCommand("Next");
        // Switching modes is offered only when both attribute and node data exist.
        button.setEnabled( nodeData != null && attrData != null );
        button.addActionListener(this);
        buttonsPanel.add(button);
        button = new JButton("Exclude");
        button.addActionListener(this);
        buttonsPanel.add(button);

        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel);
        
        setLocation( location );
        pack();
        show();

        // For a modal dialog show() returns only after the window closes; result is null after
        // Cancel, or when the window is closed without pressing a button.
        return result;
	}
	
	/**
	 * Builds one row per node entry from the three parallel lists: the name, " / value" only when
	 * the value is not "", and the mask size in parentheses; e.g. name "x", value "", mask of 3
	 * gives "x (3)", and value "y" gives "x / y (3)". Row i matches nodeData index i, which
	 * getChoices relies on.
	 */
	private Vector makeListModel() {
        Vector list = new Vector();
        for( int i=0; i<nodeData[0].size(); i++ ) {
            String item = (String)nodeData[0].get(i);
            if( !nodeData[1].get(i).equals("") )
                item = item + " / " + nodeData[1].get(i).toString();
            item += " (" + ((LinkedList)nodeData[2].get(i)).size() + ")";
            list.add(item);
        }
        return list;
	}

	public void actionPerformed(ActionEvent e ) {
        // Actually they are only for used combobox.
		if( e.getActionCommand().equals("comboBoxChanged")  ) {
            Object index = nameList.getSelectedItem();
            LinkedList list = ((LinkedList[])attrData.get(index))[0];
            // Loads the new attribute's values; setSelectedIndex(0) then fires valueChanged, which
            // refreshes the count label.
            valList.setListData(list.toArray());
            valList.setSelectedIndex(0);
            return;
		}
        // If the dialog used for both const attribute and const child number,
        // they can be switched.
        if( e.getActionCommand().equals( "Next" ) ) {
            // The flag flips before the list is reloaded, so the valueChanged fired by
            // setSelectedIndex counts trees in the new mode.
            isAttrDialog = isAttrDialog? false:true;
            ((JButton)e.getSource()).setText(isAttrDialog?"ConstAttr":"ConstChild");
            nameList.setVisible(isAttrDialog?true:false);
            // In this case, we need to change the content of first element
            // value in valList
            if( isAttrDialog ) {
                Object index = nameList.getSelectedItem();
                LinkedList list = ((LinkedList[])attrData.get(index))[0];
                valList.setListData(list.toArray());
                valList.setSelectedIndex(0);
            } else {
                valList.setListData(makeListModel());
                valList.setSelectedIndex(0);
            }
            return;
        }
        // Button Operations
        if( e.getActionCommand().equals("OK") ) {
            // Return the selected mask
            result = getChoices();
            dispose();
            return;
        }
        if( e.getActionCommand().equals("Cancel") ) {
            // Return null
            result = null;
            dispose();
            return;
        }
        if( e.getActionCommand().equals("Exclude") ) {
            LinkedList mask = getChoices();
            // Exclude returns the record's mask computed from the selection, not the selected mask
            // itself.
            result = record.getActiveMaskWhenExclude(mask);
            dispose();
            return;
        }
	}

    private LinkedList getChoices() {
        if( isAttrDialog ) {
            Object index = nameList.getSelectedItem();
            // The value at row i of attrData's first list and the mask at index i of its second
            // list belong together.
            return (LinkedList)((LinkedList[])attrData.get(index))[1].get(
                    valList.getSelectedIndex());
        }else {
            int index = valList.getSelectedIndex();
            return (LinkedList)nodeData[2].get(index);
        }
    }

	/**
	 * Returns the size of the mask that getChoices would return for the current row, using row 0
	 * when nothing is selected.
	 */
	private int countTrees() {
        if( isAttrDialog ) {
            Object index = nameList.getSelectedItem();
            int valIndex = valList.getSelectedIndex()==-1?0:valList.getSelectedIndex();
            return ((LinkedList)((LinkedList[])attrData.get(index))[1].get(
                     valIndex)).size();
        }else {
            int index = valList.getSelectedIndex()==-1?0:valList.getSelectedIndex();
            return ((LinkedList)nodeData[2].get(index)).size();
        }
	}

    public void valueChanged(ListSelectionEvent e) {
        // Runs on every selection change, including those made by setSelectedIndex in code.
        monitor.setText("  Current: "+countTrees());
    }
}
