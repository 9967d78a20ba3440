/*
 * Edits named grammar groups in a modal dialog: show loads every stored group into a combo box and
 * a parallel list of TFSAGroupModel copies, and actionPerformed handles both the buttons and combo
 * selection. The combo's items and the models list are kept in the same order, because a combo
 * change picks its model by selected index. Edits change only the local models until Save or
 * Remove Group writes to ClarkEditor.MEMORY; Rename also renames the stored group when it exists.
 */
package clark.tfsa;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TFSAGroupDialog extends JDialog implements ActionListener {

    private JComboBox groups;
    /**
     * Holds one model per combo item, in the combo's order; when no groups exist it holds a single
     * unnamed placeholder shown as an empty item.
     */
    private LinkedList models = new LinkedList();
    private Object[] grammars;
	
    // currently selected group model
    private TFSAGroupModel model;
    private JList list;

	public TFSAGroupDialog() {
		super(ClarkEditor.clarkFrame, "Grammar Group Editor", true);
		// Places the top-left corner 300 pixels left of and 200 pixels above the screen centre,
		// before the size is known.
		this.setLocation(new Point( Toolkit.getDefaultToolkit().getScreenSize().width/2-300, Toolkit.getDefaultToolkit().getScreenSize().height/2-200));
	}
	
	public void actionPerformed(ActionEvent ae) {
		
		// Events are handled as commands while the current model is unnamed or still matches the
		// combo's selection; a combo change to a different name goes to the else branch, which
		// switches models.
		if (model.getName()== null || ((String) groups.getSelectedItem()).equals(model.getName())) {
			if (ae.getActionCommand().equals("Save")) {
				if (model.getName() == null) return;
				ClarkEditor.MEMORY.putTFSAGroup(model.getName(), model.getGrammars());
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Grammar Group saved!", "Saved", JOptionPane.INFORMATION_MESSAGE);
			} else if (ae.getActionCommand().equals("New")) {
				ClarkDialog cD = new ClarkDialog(ClarkEditor.clarkFrame, "New");
				String name = cD.showDialog("Please enter name for the group :");
				if (name == null) return;
				name = name.trim();
				if (name.length() == 0) return;
				
				// Names are compared against the local models only, including ones not yet saved.
				if (used(name)) {
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Group is already used!", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// The unnamed placeholder is reused rather than adding a second model, and the
				// empty combo item is replaced by the new name.
				if (models.size() == 1 && model.getName() == null) {
					model.setName(name);
					// The listener is detached while items change so the combo's own events do not
					// run the switch branch against half-updated lists.
					groups.removeActionListener(this);
					groups.removeItem("");
					groups.addItem(model.getName());
					groups.addActionListener(this);
				} else {
					
					groups.removeActionListener(this);
					
					model = new TFSAGroupModel();
					model.setName(name);
					list.setListData(new Vector(model.getGrammars()));
					models.add(model);
					groups.addItem(name);
					groups.addActionListener(this);
					groups.setSelectedItem(name);
				}
			} else if (ae.getActionCommand().equals("Rename")) {
				if (model.getName() == null) return;
				ClarkDialog cD = new ClarkDialog(ClarkEditor.clarkFrame, "Rename");
				String name = cD.showDialog("Please enter a new name for the group :",model.getName());
				if (name == null) return;
				name = name.trim();
				if (name.length() == 0) return;
				if (used(name)) {
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Group is already used!", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The stored group is renamed only if the current name is among the names in
				// memory, so an unsaved group is renamed locally only.
				Object[] gr = getGroups();
				boolean found = false;
				for (int z=0 ; !found && z<gr.length ; z++) {
					if (model.getName().equals((String) gr[z])) found = true;
				}
				if (found) {
					ClarkEditor.MEMORY.renameTFSAGroup(model.getName(), name);
				}
				
				groups.removeActionListener(this);
				// Moving the model to the end of models mirrors its combo item being re-added at
				// the end, keeping both in the same order.
				models.remove(model);
				models.add(model);
				groups.removeItem(model.getName());
				model.setName(name);
				groups.addItem(model.getName());
				groups.addActionListener(this);
				groups.setSelectedItem(model.getName());

			} 
			if (ae.getActionCommand().equals("Remove")) {
				if (model.getName() == null) return;
				int index = list.getSelectedIndex();
				if (index == -1) return;
				model.removePosition(index);
				list.setListData(new Vector(model.getGrammars()));
			} else if (ae.getActionCommand().equals("Remove Group")) {
				if (model.getName() == null) return;
				// Deletes the stored group at once, before the local model and combo item go.
				ClarkEditor.MEMORY.removeTFSAGroup(model.getName()); 
				models.remove(models.indexOf(model));
				groups.removeActionListener(this);
				groups.removeItem(model.getName());
				// When the last group is removed, a fresh unnamed placeholder and an empty item
				// take its place so models stays non-empty.
				if (models.size() == 0) {
					model = new TFSAGroupModel();
					models.add(model);
					list.setListData(new Vector(model.getGrammars()));
					groups.addItem("");
				}
				groups.addActionListener(this);
				groups.setSelectedIndex(0);
				list.setListData((new Vector(((TFSAGroupModel) models.getFirst()).getGrammars())));
			} else if (ae.getActionCommand().equals("Insert Grammar")) {
				if (model.getName() == null) return;
				if (grammars.length == 0) return;
				Object g = JOptionPane.showInputDialog(this, "Select Grammar to insert", "", JOptionPane.QUESTION_MESSAGE, null, grammars, grammars[0]);
				if (g == null) return;
				// Inserts before the selected row, or appends when no row is selected.
				int index = list.getSelectedIndex();
				if (index == -1) model.addRow((String) g);
				else model.insertRow(index, (String) g);
				list.setListData(new Vector(model.getGrammars()));
			} else if (ae.getActionCommand().equals("Exit")) {
				// Exit is the only command that closes the dialog, and it sets areDTDsModified
				// whether or not anything changed.
				ClarkEditor.areDTDsModified = true;
				this.dispose();
			}
		} else {
			// Relies on the combo index matching the position in models.
			model = (TFSAGroupModel) models.get(groups.getSelectedIndex());
			list.setListData(new Vector(model.getGrammars()));
		}
	}

    /**
     * Lists the group names currently stored in memory, which Rename uses to tell saved groups
     * from new ones.
     */
    private Object[] getGroups() {
        LinkedList list = new LinkedList();

        Enumeration names = ClarkEditor.MEMORY.getAllTFSAGroupNames();
        while(names.hasMoreElements()) {
            list.add(names.nextElement());
        }

        return list.toArray();
    }

    /**
     * Linear search over the local models by name.
     */
    public boolean used(String name) {
		for (int i = 0 ; i<models.size() ; i++) {
			if (name.equals(((TFSAGroupModel) models.get(i)).getName())) return true;
		}
		return false;
	}
	
   public void show() {
	    
		// --- setting up list of groups
		groups = new JComboBox();
		groups.setPreferredSize(new Dimension(300, 20));
		
		Enumeration e = ClarkEditor.MEMORY.getAllTFSAGroupNames();
		while(e.hasMoreElements()) {
		    String name = (String) e.nextElement();
			groups.addItem(name);
			models.add(new TFSAGroupModel(name));
		}
		
		// --- getting current grammars from mem
		grammars = ClarkEditor.MEMORY.getTFSAManager().getAllTFSANamesSorted().toArray();
		
		if (models.size() == 0) {
			model = new TFSAGroupModel();
			models.add(model);
			groups.addItem("");
		} else model = (TFSAGroupModel) models.getFirst();
		
		// Added after the combo is filled so the initial addItem calls do not reach
		// actionPerformed.
		groups.addActionListener(this);
		
		// --- GRoup panel
		Container gPanel = new JPanel(new FlowLayout());
		gPanel.add(new JLabel("Group : "));
		gPanel.add(groups);
		
		//--- setting up content pane
		this.getContentPane().add("North", gPanel);
		
		// --- grammars in group
		JPanel panel = new JPanel(new BorderLayout());

		// The list shows a Vector copy, so every change to a model's grammars is followed by
		// setListData to refresh it.
		list = new JList(new Vector(model.getGrammars()));
		JComponent lc2 = new JScrollPane(list);
		lc2.setPreferredSize(new Dimension(400, 180));
		
		JPanel p4lc2 = new JPanel(new BorderLayout());

		JPanel lpanel1 = new JPanel();
		JButton buttonM = new JButton("Insert Grammar");
		buttonM.addActionListener(this);
		lpanel1.add(buttonM);
		
		JButton buttonMM = new JButton("Remove");
		buttonMM.addActionListener(this);
		lpanel1.add(buttonMM);
		
		panel.add("South", lpanel1 );
		panel.add("Center", lc2);
		panel.add("North", new JLabel("Grammars :"));
		
		this.getContentPane().add("Center", panel);
		
		// --- group buttons
		JPanel butPanel = new JPanel();
		JButton button = new JButton("New");
		button.addActionListener(this);
		butPanel.add(button);
		
		button = new JButton("Save");
		button.addActionListener(this);
		butPanel.add(button);
		
		button = new JButton("Rename");
		button.addActionListener(this);
		butPanel.add(button);

		button = new JButton("Remove Group");
		button.addActionListener(this);
		butPanel.add(button);
		
		button = new JButton("Exit");
		button.addActionListener(this);
		butPanel.add(button);
		this.getContentPane().add("South", butPanel);
		
		this.pack();
		super.show();
    }

}
