package clark.choosers;

import clark.editor.ClarkEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Abstract class that implements the dialog and some functions for choosing (from a list).
 */
public abstract class AbstractChooser extends JDialog implements ActionListener, MouseListener{

    /** Holds the selected option, it is <code>null</code> if cancel was pressed. */
    String result = null;
    /** The list to display and choose from. */
    JList entries;
    /** Label showing which entry is currently selected. */
    private JLabel monitor;

    /**
      * Creates the modal dialog which allows to choose from a list.
      * @param title The title for this dialog.
      */
    public AbstractChooser(String title){
        // The dialog is modal and owned by the main editor frame, so show() in showDialog blocks
        // until a listener calls dispose().
        super(ClarkEditor.clarkFrame, title, true);
    }

    /** Abtract version of <code>{@link #showDialog(java.util.Vector, java.lang.String)}</code>.
      * It will load the list and then show its own <code>{@link #showDialog(java.util.Vector, java.lang.String)}</code> method.
      */
    public abstract  String showDialog();

    /**
      * Opens the dialog which allows to choose from a list.
      * @return The selected entry or null, if cancel was pressed.
      */
    protected String showDialog(Vector entryVector, String startSelection){
        // A new list is built on every call, and the listeners below read this field.
        entries =  new JList(entryVector);
        entries.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        entries.addMouseListener(this);
        entries.setBackground(Color.white);

        // setting selected line
        if (entryVector.indexOf(startSelection) != -1){
            // If startSelection is null or not in the vector, the first entry is selected. With an
            // empty vector nothing is selected, and OK then shows the error message.
            entries.setSelectedValue(startSelection, true);
        }
        else entries.setSelectedIndex(0);


        JScrollPane listPane = new JScrollPane(entries);
        JPanel buttonPanel = new JPanel();

        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(this);
        buttonPanel.add(okBtn);
        // Enter triggers OK.
        getRootPane().setDefaultButton(okBtn);

        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(this);
        buttonPanel.add(cancelBtn);

        // This label is refreshed only on mouse press, so a selection changed with the keyboard is
        // not shown here.
        monitor = new JLabel("  Current Selection :   " + entries.getSelectedValue());
        monitor.setForeground(Color.blue);
        monitor.setBorder(new EmptyBorder(5, 0, 5, 0));
        getContentPane().add("North", monitor);
        getContentPane().add("Center", listPane);
        getContentPane().add("South", buttonPanel);

        setSize(400, 200);
        setLocationRelativeTo(getOwner());
        // Blocks until OK, Cancel or a double click disposes the dialog. By then result holds the
        // answer.
        show();
        return result;
    }

    /** Implements java.awt.event.ActionListener(). */
    public void actionPerformed(ActionEvent e) {

        // The action command defaults to the button text, so these strings must match the labels
        // "OK" and "Cancel".
        if (e.getActionCommand().equals("OK")){
            result = (String) entries.getSelectedValue();
            // OK without a selection keeps the dialog open.
            if (result != null) this.dispose();
            else JOptionPane.showMessageDialog(this, "Please, choose an entry !", "Error!", JOptionPane.ERROR_MESSAGE);
        }
        if (e.getActionCommand().equals("Cancel")){
            result = null;
            this.dispose();
        }

    }

    /** Simple sorting routine. Entries must be type <code>String</code>. */
    public static void sortIt(Vector vec){
        // An in-place exchange sort that steps back after each swap, taking quadratic time in the
        // worst case. It uses case-sensitive compareTo, so "Z" sorts before "a". Example: [b,c,a]
        // becomes [b,a,c] and then [a,b,c]. A non-String entry throws ClassCastException.
        int i = 0;
        while (i < vec.size() - 1){
            if (((String) vec.get(i)).compareTo((String) vec.get(i + 1)) > 0){
                String hold = (String) vec.get(i);
                vec.set(i, vec.get(i + 1));
                vec.set(i + 1, hold);
                // step back to move the swapped entry further towards the front
                if (i > 0) i--;
                else i++;
            }
            else i++;
        }
    }

    //
    // MouseListener implementation
    //

    /** Implements java.awt.event.MouseListener().
      * Two clicks will select the chosen tag and close the list.
      */
    public void mouseClicked(MouseEvent event) {
        // A double click accepts the selection without pressing OK.
        if (event.getClickCount() > 1){
            result = (String) entries.getSelectedValue();
            this.dispose();
        }
    }

    /**
     * Implements java.awt.event.MouseListener().
     * Current selection will be diplayed to the upper window edge
     * (which tag is currently selected?).
     */
    public void mousePressed(MouseEvent event) {
        monitor.setText("  Current Selection :   " + entries.getSelectedValue());
    }

    /**
     * These empty methods exist only to satisfy MouseListener.
     */
    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

}
