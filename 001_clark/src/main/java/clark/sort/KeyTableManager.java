/*
 * Table model holding an editable list of ClarkKey rows. mode picks the key type built for new
 * rows and the column layout, and advanced picks how many columns are shown. Table columns are
 * passed to each key's getValueAt and setValueAt, while names and classes are remapped so one set
 * of seven headings serves every mode. undoInt, undo and clear keep a snapshot of the rows, and
 * loadKey and saveKey exchange keys with the editor's shared memory by name.
 */
package clark.sort;

import clark.common.ClarkDialog;
import clark.common.TableHandler;
import clark.editor.ClarkEditor;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.GrammarKey;
import clark.sort.keys.SimpleKey;
import clark.sort.keys.SortKey;
import clark.sort.keys.TableSortKey;
import clark.xpath.MainXPath;

import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class KeyTableManager extends AbstractTableModel implements TableHandler {

    private LinkedList keys, ukeys;
    private byte mode;/* 0 - sort keys, 1 - grammar keys, 2 - simple keys, 3 - table sort keys */

    /**
     * advanced adds the extra columns counted in getColumnCount; modified is set by cell edits,
     * insertion, deletion and loadKey, but not by moving rows or by undo.
     */
    private boolean advanced;
    private boolean modified = false;

    /**
     * A sort key table (mode 0). The flag selects DTD mode; false gives the advanced table with
     * all seven columns (order in column 1, tokenizer in column 6), as the statistics key table
     * configures them.
     */
    public KeyTableManager(boolean dtd) {
        this(!dtd, (byte) 0);
    }

    /**
     * Starts with a single blank key of the mode's type.
     */
    public KeyTableManager(boolean advanced, byte mode) {
        this.advanced = advanced;
        this.mode = mode;
        keys = new LinkedList();
        keys.add(constructClarkKey());
    }

    /**
     * Uses the given list itself rather than a copy and snapshots it before a blank key is added,
     * so an undo right away restores the list as it was passed, even when it was empty.
     */
    public KeyTableManager(boolean advanced, byte mode, LinkedList keys) {
        this.advanced = advanced;
        this.mode = mode;
        this.keys = keys;
        undoInt();
        if (this.keys.size() == 0) {
            this.keys.add(constructClarkKey());
        }
    }

    public boolean getModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Blank key with an empty expression and [NoTokenizer] for the current mode; an unknown mode
     * gives null.
     */
    public ClarkKey constructClarkKey() {
        switch (mode) {
            case 0:
                return new SortKey("", true, false, false, false, false, "[NoTokenizer]");
            case 1:
                return new GrammarKey("", false, "[NoTokenizer]");
            case 2:
                return new SimpleKey("");
            case 3:
                return new TableSortKey("", "", true, false, false, false, false, "[NoTokenizer]");
        }
        return null;
    }

    /**
     * Mode 0 shows Expression, Order, Reverse, Trim and Normalize, or all seven headings. Mode 1
     * shows Expression alone or with Normalize and Tokenizer. Mode 3 puts Prefix in front of the
     * first five or all seven of those headings.
     */
    public int getColumnCount() {
        switch (mode) {

            case 0:
                return (advanced ? 7 : 5);
            case 1:
                return (advanced ? 3 : 1);
            case 2:
                return 1;
            case 3:
                return (advanced ? 8 : 6);
            default:
                return 0;
        }
    }

    /**
     * Maps the table column onto the mode 0 layout before choosing: mode 3 shifts left past its
     * Prefix combo box, and mode 1 sends columns 1 and 2 to 5 and 6. For mode 3 column 7 the shift
     * gives 6, a combo box for the tokenizer.
     */
    public Class getColumnClass(int c) {
        if (mode == 3) {
            if (c == 0) {
                return comboBoxClass == null ? (comboBoxClass = classForName("javax.swing.JComboBox")) : comboBoxClass;
            } else {
                c -= 1;
            }
        }

        if (mode == 1) {
            if (c == 1) {
                c = 5;
            }
            if (c == 2) {
                c = 6;
            }
        }

        switch (c) {
            case 0:
                return textFieldClass == null ? (textFieldClass = classForName("javax.swing.JTextField")) : textFieldClass;
            case 6:
            case 1:
                return comboBoxClass == null ? (comboBoxClass = classForName("javax.swing.JComboBox")) : comboBoxClass;
            case 2:
                return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            case 3:
                return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            case 4:
                return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            case 5:
                return booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass;
            default:
                return checkBoxClass == null ? (checkBoxClass = classForName("javax.swing.JCheckBox")) : checkBoxClass;
        }
    }

    public int getRowCount() {
        return keys.size();
    }

    /**
     * Only the short mode 0 layout is remapped here, column 4 to the Normalize column 5; other
     * modes pass the table column to the key unchanged.
     */
    public Object getValueAt(int iRow, int iCol) {
        if (mode == 0 && advanced == false && iCol == 4) {
            iCol = 5;
        }
        return ((ClarkKey) keys.get(iRow)).getValueAt(iCol);
    }

    /**
     * Applies the remaps of getColumnClass plus the short mode 0 one used by getValueAt.
     */
    public String getColumnName(int iCol) {

        if (mode == 3) {
            if (iCol == 0) {
                return "Prefix";
            } else {
                iCol -= 1;
            }
        }

        if (mode == 1) {
            if (iCol == 1) {
                iCol = 5;
            }
            if (iCol == 2) {
                iCol = 6;
            }
        }

        if (mode == 0 && advanced == false && iCol == 4) {
            iCol = 5;
        }

        switch (iCol) {
            case 0:
                return "Expression";
            case 1:
                return "Order";
            case 2:
                return "Reverse";
            case 3:
                return "Trim";
            case 4:
                return "Number";
            case 5:
                return "Normalize";
            case 6:
                return "Tokenizer";
            case 7:
                return "";
            default:
                return "";
        }
    }

    public boolean isCellEditable(int iRow, int iCol) {
        return true;
    }

    /**
     * Uses the same column remap as getValueAt, then marks the table modified and redraws every
     * row.
     */
    public void setValueAt(Object aValue, int iRow, int iCol) {
        ClarkKey key = (ClarkKey) keys.get(iRow);

        if (mode == 0 && advanced == false && iCol == 4) {
            iCol = 5;
        }

        key.setValueAt(iCol, aValue);
        modified = true;
        fireTableDataChanged();
    }

    /**
     * Swaps the row with the one above; iRow must be at least 1, which the popup ensures by hiding
     * UP on the first row.
     */
    public void up(int iRow) {

        if (iRow == -1) {
            return;
        }

        Object o = keys.get(iRow - 1);
        keys.set(iRow - 1, keys.get(iRow));
        keys.set(iRow, o);
        fireTableDataChanged();
    }

    /**
     * Swaps the row with the one below; iRow must not be the last row.
     */
    public void down(int iRow) {
        if (iRow == -1) {
            return;
        }
        Object o = keys.get(iRow + 1);
        keys.set(iRow + 1, keys.get(iRow));
        keys.set(iRow, o);
        fireTableDataChanged();
    }

    /**
     * Swaps two rows for drag reordering; an old position of -1 means no drag is in progress.
     */
    public void change(int newPos, int oldPos) {
        if (oldPos == -1) {
            return;
        }
        Object o = keys.get(newPos);
        keys.set(newPos, keys.get(oldPos));
        keys.set(oldPos, o);
        fireTableDataChanged();
    }

    /**
     * Index of the last row: 0 when one row remains, -1 for an empty list.
     */
    public int last() {
        return keys.size() - 1;
    }

    /**
     * Lets the user pick a stored key by name and replaces the row with it, migrated to this
     * table's mode; cancelling the dialog gives null and leaves the row as it was.
     */
    public void loadKey(int nPos) {
        String key;

        if (nPos == -1) {
            return;
        }

        LinkedList l = new LinkedList();
        Enumeration en = ClarkEditor.MEMORY.getKeyNames();
        while (en.hasMoreElements()) {
            l.add(en.nextElement());
        }
        if (l.size() == 0) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "No keys found in memory!", "No keys", JOptionPane.ERROR_MESSAGE);
            return;
        }

        key = (String) JOptionPane.showInputDialog(ClarkEditor.clarkFrame,
                "Select a key", "Key Name?",
                JOptionPane.QUESTION_MESSAGE,
                new ImageIcon("resources/pic/que.gif"), l.toArray(), "Simple");

        if (key == null) {
            return;
        }

        keys.set(nPos, ClarkEditor.MEMORY.getKey(key).migrate(mode));

        fireTableDataChanged();
        modified = true;
    }

    /**
     * Stores the row's key under a new name after checking that its trimmed expression is
     * non-empty, is not a call of another key (leading %), and compiles as an XPath expression,
     * and that the trimmed name is non-empty and unused. The key is migrated to its own mode
     * before it is added, then dumpKeys is called; the modified flag is left as it was.
     */
    public void saveKey(int nPos) {
        if (nPos == -1) {
            return;
        }
        String key, key_name;
        key = (((ClarkKey) keys.get(nPos))).getKey().trim();

        if (key.length() == 0) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "This key is without expression!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (key.startsWith("%")) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "This key is call of another key!\nThat's why it cannot be a saved!", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            MainXPath.compile(key);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Error during key compilation: " + ex.getMessage(), "Empty", JOptionPane.ERROR_MESSAGE);
            return;
        }

        key_name = (new ClarkDialog(ClarkEditor.clarkFrame, "Name?")).showDialog("Select name for the new key:");
        if (key_name == null) {
            return;
        }
        key_name = key_name.trim();
        if (key_name.length() == 0) {
            return;
        }

        LinkedList l = new LinkedList();
        Enumeration en = ClarkEditor.MEMORY.getKeyNames();
        while (en.hasMoreElements()) {
            l.add(en.nextElement());
        }

        if (l.indexOf(key_name) != -1) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Key name already used!", "Name problem", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ClarkKey k = ((ClarkKey) keys.get(nPos));
        ClarkEditor.MEMORY.addKey(key_name, k.migrate(k.getMode()));
        ClarkEditor.MEMORY.dumpKeys();
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "The key is saved!", "OK", JOptionPane.INFORMATION_MESSAGE);
        fireTableDataChanged();
    }

    /**
     * nPos may equal the row count to append a row.
     */
    public void insert(int nPos) {
        keys.add(nPos, constructClarkKey());
        fireTableRowsInserted(nPos, nPos);
        modified = true;
    }

    public void delete(int nPos) {
        if (nPos == -1) {
            return;
        }
        keys.remove(nPos);
        fireTableRowsDeleted(nPos, nPos);
        modified = true;
    }

    /**
     * Returns the rows whose expression is not blank, in table order; the cast needs every row to
     * be a SortKey, as the keys constructClarkKey builds in mode 0 are.
     */
    public LinkedList getNData() {
        SortKey k;
        LinkedList l = new LinkedList();

        for (int i = 0; i < keys.size(); i++) {
            k = (SortKey) keys.get(i);
            if (!k.getKey().trim().equals("")) {
                l.add(k);
            }
        }
        return l;
    }

    /**
     * Returns the live list, so changes made through it show in the table after an event is fired.
     */
    public LinkedList getKeys() {
        return keys;
    }

    public void setDataFire(LinkedList l) {
        keys = l;
        fireTableDataChanged();
    }

    /**
     * Unlike setDataFire, this does not tell the view about the new rows.
     */
    public void setData(LinkedList l) {
        keys = l;
    }

    /**
     * The structure event makes the table re-read column count, names and classes for the new
     * layout.
     */
    public void setMode(boolean advanced) {
        this.advanced = advanced;
        fireTableDataChanged();
        fireTableStructureChanged();
    }

    public void clear() {
        ukeys = null;
    }

    /**
     * Refills the current list object in place from the snapshot and then drops it, so a second
     * undo needs another undoInt first; addAll of a null snapshot throws NullPointerException.
     */
    public void undo() {
        keys.clear();
        keys.addAll(ukeys);
        ukeys = null;
    }

    /**
     * Snapshots each row by migrating it to its own mode, the same way saveKey stores a key.
     */
    public void undoInt() {
        ukeys = new LinkedList();
        ClarkKey key;
        for (int i = 0; i < keys.size(); i++) {
            key = (ClarkKey) keys.get(i);
            ukeys.add(key.migrate(key.getMode()));
        }
    }

    /**
     * Empties the old list, which also empties it for anyone holding it through getKeys, then
     * leaves the table with no rows and fires no event.
     */
    public void resetKeys() {
        keys.clear();
        keys = new LinkedList();
    }

    /**
     * Returns to a single blank row and drops the undo snapshot.
     */
    public void resetKeysByStart() {
        keys.clear();
        ukeys = null;
        keys.add(constructClarkKey());
        fireTableDataChanged();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so getColumnClass needs no checked
     * exception.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class comboBoxClass;
    static Class textFieldClass;
    static Class booleanClass;
    static Class checkBoxClass;

}
