/*
 * Modal dialog for choosing which entity filters are active and for running entity and character
 * conversion with them. The active list is the vector taken from ClarkEditor.SYSINFO at
 * construction. Add and Remove change that vector in place and rebuild the JList on it, and the
 * vector is handed back to SYSINFO on Done and before either conversion command. getRestFilters
 * works out the inactive names for AddFilterDialog, and importFilter parses a filter's .ent file
 * into the rows that showFilter displays.
 */
package clark.entities;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * 
 * A UI component to manage active entity filters, read from the
 * "resources/ent/" dir. it handles the (active-Filters) Vector
 * in the editor Info instance, and shows filters in a JList inside the (filters)
 * JScrollPane, which are Added/Removed by methods in this class.
 * it also wraps dialogs to preview ent. filters and to apply or reverse-
 * apply them.
 * 
 */
public class EntityManager extends JDialog implements ActionListener {

    //UI components
    private JScrollPane filterContainer;
    /**
     * Rebuilt after each change so that it shows the current contents of activeFilters.
     */
    private JList filters;

    /**
     * Names of the active filters; an index in the filters list is the same position in this
     * vector.
     */
    private Vector activeFilters;

    /**
     * Every filter name on offer; each name is also the base name that importFilter looks for
     * under resources/ent.
     */
    private String[] allFilters =
        {
            "iso-amsa",
            "iso-amsb",
            "iso-amsc",
            "iso-amsn",
            "iso-amso",
            "iso-amsr",
            "iso-box",
            "iso-cyr1",
            "iso-cyr2",
            "iso-dia",
            "iso-grk1",
            "iso-grk2",
            "iso-grk3",
            "iso-grk4",
            "iso-lat1",
            "iso-lat2",
            "iso-num",
            "iso-pub",
            "iso-tech" };

    public EntityManager() {
        super(ClarkEditor.clarkFrame, "Entity Conversion (ISO 8879)", true);
        activeFilters = ClarkEditor.SYSINFO.getActiveFilters();
    }

    /**
     * Returns the names in allFilters that have no equal entry in activeFilters, in allFilters
     * order; the result is empty when all of them are active.
     */
    public Vector getRestFilters() {
        Vector v = new Vector();
        for (int i = 0; i < allFilters.length; i++) {
            if (activeFilters.indexOf(allFilters[i]) == -1)
                v.add(allFilters[i]);
        }
        return v;
    }

    // Show the dialog, with a JList(the "activeFilters" Vector)
    public void show() {
        // Builds the panels on every call, then calls super.show, which blocks until the modal
        // dialog is disposed.
        JPanel p1 = new JPanel(new BorderLayout());
        JPanel p2 = new JPanel(new BorderLayout());
        JPanel p3 = new JPanel(new GridLayout(6, 1));
        JPanel p4 = new JPanel();
        filters = loadFilters();
        filters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        filterContainer = new JScrollPane(filters);
        p2.add(filterContainer, BorderLayout.CENTER);
        JButton b1 = new JButton("Done");
        getRootPane().setDefaultButton(b1);
        b1.addActionListener(this);
        // A blank label leaves a gap between Done and the other buttons in the six-row column.
        JLabel dummy = new JLabel(" ");
        JButton b2 = new JButton("Add filter");
        b2.addActionListener(this);
        JButton b3 = new JButton("Remove filter");
        b3.addActionListener(this);
        JButton b4 = new JButton("View filter");
        b4.addActionListener(this);
        p3.add(b1);
        p3.add(dummy);
        p3.add(b2);
        p3.add(b3);
        p3.add(b4);
        p2.add(p3, BorderLayout.EAST);
        JButton b5 = new JButton("Apply \"Entity --> Char\"");
        b5.addActionListener(this);
        JButton b6 = new JButton("Apply \"Char --> Entity\"");
        b6.addActionListener(this);
        p4.add(b5);
        p4.add(b6);
        p1.add(p2, BorderLayout.CENTER);
        p1.add(p4, BorderLayout.SOUTH);
        p3.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
        getContentPane().add(p1);
        pack();
        setLocationRelativeTo(ClarkEditor.clarkFrame);
        super.show();
    }

    private JList loadFilters() {
        return new JList(activeFilters);
    }

    /**
     * Shows the parsed rows of entity, value and character in a modal table; a missing or
     * unreadable file gives an empty table.
     */
    public void showFilter(String filterName) {
        Vector vec = importFilter(filterName);
        Vector name = new Vector();
        name.add("Entity");
        name.add("Value");
        name.add("Preview");
        JTable table = new JTable(vec, name);
        // A disabled table cannot be edited or selected.
        table.setEnabled(false);
        JDialog sub = new JDialog(this, filterName, true);
        JScrollPane scrollPane = new JScrollPane(table);
        sub.setFont(ClarkEditor.SYSINFO.getTextWindowFont());
        sub.getContentPane().add(scrollPane);
        sub.setSize(new Dimension(300, 400));
        sub.setLocationRelativeTo(this);
        sub.show();
    }

    /**
     * Reads lines starting with "name =" into rows of entity reference, quoted value and decoded
     * character. For example, with a value like "&#x00E9;", substring(3, length - 1) yields
     * "00E9", which parses as hex 0xE9. Any read or parse error returns an empty Vector,
     * discarding rows already read.
     */
    public static Vector importFilter(String fileName) {
        Vector vec = new Vector();
        try {
            RandomAccessFile img =
                new RandomAccessFile("resources/ent/" + fileName + ".ent", "r");
            String line = img.readLine();
            while (line != null) {
                if (line.startsWith("name =")) {
                    Vector ele = new Vector();
                    // Adding 2 skips "= "; the entity name runs up to the next space, so a line
                    // "name = foo ..." gives "&foo;", while a line with no space after the name
                    // throws and empties the whole result.
                    int start = line.indexOf("=") + 2;
                    ele.add(
                        "&"
                            + line.substring(
                                start,
                                line.indexOf((int) ' ', start))
                            + ";");
                    // The value is the text between the first two double quotes anywhere on the
                    // line.
                    start = line.indexOf((int) '"') + 1;
                    String uniCode =
                        line.substring(start, line.indexOf((int) '"', start));
                    ele.add(uniCode);
                    ele.add(
                        new Character(
                            (char) Integer.parseInt(
                                uniCode.substring(3, uniCode.length() - 1),
                                16)));
                    vec.add(ele);
                }
                line = img.readLine();
            }
            img.close();
            return vec;
        } catch (Exception e) {
            return new Vector();
        }
    }

    //Callback event listener...
    public void actionPerformed(ActionEvent e) {
        // Commands are the button labels.
        if (e.getActionCommand().equals("View filter")) {
            // Viewing does nothing unless an entry is selected.
            int sel = filters.getSelectedIndex();
            if (sel == -1)
                return;
            showFilter((String) filters.getSelectedValue());
        } else if (e.getActionCommand().equals("Done")) {
            // The dialog is disposed first, and then the active list is saved back to SYSINFO.
            dispose();
            ClarkEditor.SYSINFO.updateActiveFilters(activeFilters);
        } else if (e.getActionCommand().equals("Add filter")) {
            AddFilterDialog dlg = new AddFilterDialog(this);
            Vector res = dlg.showDialog();
            // A null result (nothing left to add) or an empty one leaves the list alone; otherwise
            // the names are appended and a new JList replaces the view in the scroll pane.
            if (res != null && res.size() > 0) {
                activeFilters.addAll(res);
                filters = new JList(activeFilters);
                filters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                filterContainer.getViewport().add(filters);
            }
        } else if (e.getActionCommand().equals("Remove filter")) {
            int sel = filters.getSelectedIndex();
            if (sel == -1)
                return;
            // The selected index is valid for activeFilters because the JList was built on that
            // vector.
            activeFilters.remove(sel);
            filters = new JList(activeFilters);
            filters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            filterContainer.getViewport().add(filters);
        } else if (e.getActionCommand().equals("Apply \"Entity --> Char\"")) {
            // Does nothing when no filter is active; otherwise it saves the list first, so the
            // menu command runs with the current set of filters.
            if (activeFilters == null || activeFilters.size() == 0)
                return;
            ClarkEditor.SYSINFO.updateActiveFilters(activeFilters);
            ClarkEditor.clarkFrame.commandHandler.handleMenuCommand(
                "Entity --> Char");
        } else if (e.getActionCommand().equals("Apply \"Char --> Entity\"")) {
            // Same order as above: the list is saved before the conversion command runs.
            if (activeFilters == null || activeFilters.size() == 0)
                return;
            ClarkEditor.SYSINFO.updateActiveFilters(activeFilters);
            ClarkEditor.clarkFrame.commandHandler.handleMenuCommand(
                "Char --> Entity");
        }
    }
}
