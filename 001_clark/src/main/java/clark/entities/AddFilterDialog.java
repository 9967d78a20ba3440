/*
 * Modal dialog that lets the user pick which inactive entity filters to add. showDialog fills a
 * two-column table with the filters the parent EntityManager reports as not active, each with a
 * false flag. It then blocks in show() until a button disposes the dialog, and returns addResult.
 * The buttons all go through actionPerformed, which either fills addResult or previews a filter
 * through the parent.
 */
package clark.entities;

import clark.common.UnifiedTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class AddFilterDialog extends JDialog implements ActionListener {

    /**
     * Supplies the names of the remaining filters and the preview window.
     */
    EntityManager parent;
    //the filters chosen to be added
    private Vector addResult = new Vector();
    /**
     * Rows of filter name and Boolean flag; only the flag column is made editable.
     */
    private UnifiedTableModel model;
    private JTable content;

    AddFilterDialog(EntityManager parent) {
        super(parent, "Choose filter(s) to add", true);
        this.parent = parent;
    }

    //UI widget setup etc..
    public Vector showDialog() {
        // With no remaining filters, a message is shown and null is returned, so callers must
        // treat null apart from an empty result.
        Vector rfs = parent.getRestFilters();
        if (rfs != null && rfs.size() != 0) {
            Vector vec = new Vector();
            for (int i = 0; i < rfs.size(); i++) {
                Vector subvec = new Vector();
                subvec.add(rfs.get(i));
                subvec.add(new Boolean(false));
                vec.add(subvec);
            }
            String[] columns = { "Filter Name", "Add ?" };
            model = new UnifiedTableModel(vec, columns);
            model.setColumnEditable(1, true);
            content = new JTable(model);
            content.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JPanel p6 = new JPanel(new BorderLayout());
            JPanel buttonBox = new JPanel(new GridLayout());
            JButton b1 = new JButton("Add");
            b1.addActionListener(this);
            JButton b2 = new JButton("Preview");
            b2.addActionListener(this);
            JButton b3 = new JButton("Cancel");
            // Cancel is the default button, so Enter closes the dialog without adding anything.
            getRootPane().setDefaultButton(b3);
            b3.addActionListener(this);
            JButton b4 = new JButton("Add All");
            b4.addActionListener(this);
            buttonBox.add(b1);
            buttonBox.add(b2);
            buttonBox.add(b3);
            buttonBox.add(b4);
            p6.add(new JScrollPane(content), BorderLayout.CENTER);
            p6.add(buttonBox, BorderLayout.SOUTH);
            getContentPane().add(p6);
            setSize(new Dimension(350, 350));
            setLocationRelativeTo(parent);
            // The dialog is modal, so show returns only after dispose; Cancel leaves addResult as
            // the empty vector it started as.
            show();
            return addResult;
        } else
            JOptionPane.showMessageDialog(
                parent,
                "No more filters to added."
                    + "\nAll available entity filters are activated!");
        return null;
    }

    //Callback event listener...
    public void actionPerformed(ActionEvent e) {
        // Buttons keep their label text as the action command, so the labels are compared here.
        if (e.getActionCommand().equals("Add")) {
            // A new vector collects, in table order, the names of the rows whose flag is true.
            addResult = new Vector();
            for (int i = 0; i < model.getRowCount(); i++) {
                if (((Boolean) model.getValueAt(i, 1)).booleanValue()) {
                    addResult.add(model.getValueAt(i, 0));
                }
            }
            dispose();
        } else if (e.getActionCommand().equals("Add All")) {
            // Add All asks the parent again instead of reading the table, so the flags are
            // ignored.
            addResult = parent.getRestFilters();
            dispose();
        } else if (e.getActionCommand().equals("Preview")) {
            // Preview needs a selected row; it opens the parent's table for that filter and leaves
            // this dialog open.
            int row = content.getSelectedRow();
            if (row == -1) {
                JOptionPane.showMessageDialog(this, "Filter not selected!");
            } else
                parent.showFilter((String) content.getValueAt(row, 0));
        } else if (e.getActionCommand().equals("Cancel")) {
            dispose();
        }
    }
}
