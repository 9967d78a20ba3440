/*
 * Modal dialog that lists the descriptions of all DTDs held in ClarkEditor.MEMORY, sorted by
 * description, and returns the system ID of the one picked. showDialog builds the list with the
 * last opened DTD preselected and then blocks in show(). The button handler stores the chosen row
 * index in c and disposes the dialog. showDialog then maps that index back through a parallel ID
 * array and records the result as the last opened DTD.
 */
package clark.editor;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class DTDChooser extends JDialog implements ActionListener {

    /**
     * Row index chosen with OK, or -1 when the dialog is cancelled or closed; showDialog reads it
     * after show() returns.
     */
    int      c = -1;
    JList    dtds;

    public DTDChooser(String title) {
	// Modal, so show() in showDialog blocks until actionPerformed disposes the dialog.
	super(ClarkEditor.clarkFrame, title, true);	
	setLocation(new Point((ClarkEditor.clarkFrame.getSize().width/2)-200, 150));
    }


    public Long showDialog() {

	String[] desc = new String[ClarkEditor.MEMORY.getDTDCount()];
	if (desc.length == 0) {
	    JOptionPane.showMessageDialog(this,
					  "There are no DTDs compiled in the system.\nPlease, compile a DTD before using this tool!",
					  "No DTDs",
					  JOptionPane.ERROR_MESSAGE);
	    return null;
	}
	// Kept parallel to desc through sorting, so index c maps back to the system ID of the chosen
	// description.
	Long[] sysIDs = new Long[desc.length];

	int i = 0;
	// try to get the last open DTD
	Long lastOpenDTD = ClarkEditor.SYSINFO.getLastOpenDTD();
	String lastOneDesc = new String();	

	Long sysID;
	Enumeration DTDkeys = ClarkEditor.MEMORY.getDTDkeys();
	while (DTDkeys.hasMoreElements()) {
	    sysID = (Long) DTDkeys.nextElement();
	    if ((lastOpenDTD != null) &&
		(sysID.intValue() == lastOpenDTD.intValue())) 
		lastOneDesc = ClarkEditor.MEMORY.getDTDDescription(sysID);

	    desc[i] = ClarkEditor.MEMORY.getDTDDescription(sysID);
	    sysIDs[i++] = sysID;
	}

	sortIt(desc,sysIDs);

	dtds = new JList(desc);
	dtds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// Stays as created when no key matched the last opened DTD, and the first sorted row is then
	// selected.
	if (!lastOneDesc.equals(""))
	    dtds.setSelectedValue(lastOneDesc,true);
	else
	    dtds.setSelectedIndex(0);

	JScrollPane scrollPane = new JScrollPane();
	scrollPane.getViewport().add(dtds);
	JPanel buttonPanel = new JPanel();

	buttonPanel.setLayout(new FlowLayout());
	JButton okBt = new JButton("OK");
	okBt.addActionListener(this);
	buttonPanel.add(okBt);
	getRootPane().setDefaultButton(okBt);

	JButton cancelBt = new JButton("Cancel");
	cancelBt.addActionListener(this);
	buttonPanel.add(cancelBt);
	
	getContentPane().add("Center",scrollPane);
	getContentPane().add("South", buttonPanel);

	setSize(400,200);
	show();

	if (c == -1)
	    return null;
	else {
	    ClarkEditor.SYSINFO.updateLastOpenDTD(sysIDs[c]);
	    return sysIDs[c];
	}

    }

    public void actionPerformed(ActionEvent e){
	if (e.getActionCommand().equals("OK"))
	    {
		c = dtds.getSelectedIndex();
				
		if (c > -1) {
		    dispose();
		} else
		    JOptionPane.showMessageDialog(this,
						  "You must choose a dtd !",
						  "Error!",
						  JOptionPane.ERROR_MESSAGE);
	    }
		
	if (e.getActionCommand().equals("Cancel")) {
	    c = -1;
	    dispose();
	}
    }

    // sort the two arrays according to the string array ...
    static public void sortIt(final String[] array, final Object[] array2)
    { 
	// Gnome sort: after a swap it steps back one place to push the smaller string further left,
	// and each swap is mirrored in array2. For {"b","a","c"} with IDs {2,1,3}, i=0 swaps them to
	// {"a","b","c"} and {1,2,3}; i then rises past the sorted pairs to 2 and the loop stops.
	int i = 0;		
	while (i < array.length - 1)
	    {
		if (array[i].compareTo(array[i+1]) > 0)	
		    {
			String temp = array[i];
			array[i] = array[i+1];
			array[i+1] = temp;

			Object temp2 = array2[i];
			array2[i] = array2[i+1];
			array2[i+1] = temp2;
			if (i > 0 )
			    i--; 		
			else
			    i++;
		    }
		else 
		    i++;		
	    }
    }


}
