/*
 * Backs the tree-layout settings table, with one row per element tag of a DTD and columns for row
 * number, tag, pattern text and a color index shown as a colored label. Rows start from the
 * TreeLayoutManager's saved entries. They are edited through setValueAt, either as pattern text or
 * as a label picked from the getEditor combo box, and they can be loaded from or written to a
 * treelayout DOM element. updateLayout pushes the rows back into the manager, but only after an
 * edit or a load has set isModified.
 */
package clark.editor.XMLTree.layout;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/** the table model for tree layout patterns */
public class TreeTableModel extends AbstractTableModel {

    /**
     * Layout manager that supplies each tag's starting pattern and color and receives the rows
     * back in updateLayout.
     */
    private TreeLayoutManager lm;

    /**
     * Twelve shared color labels; column 3 stores a color as its index into this array, so valid
     * indices are 0 to 11, and index 2 is the Blue label.
     */
    public JLabel[] colorButs;

    /** columns: row number, tag, pattern, color index */
    Vector[] data;

    /**
     * Set by any cell edit, or by a loaded pattern whose tag matches a row; while it is false,
     * updateLayout returns at once and changes nothing.
     */
    private boolean isModified = false;

    /* The blue one is default, with index 2. */
    public static final int DEFAULT_COLOR = 2;

    /**
     * Cached result of loadClass for column 3, filled on the first call to getColumnClass for that
     * column.
     */
    static Class jLabelClass;

    /**
     * Loads with error dialogs on, which leaves the manager untouched, and copies the active and
     * keepTooltip flags into the editor's check boxes instead; each box is ticked only when its
     * attribute is exactly "y".
     */
    protected void readFromDOM(Element root, TreeLayoutEditor tle) {
        readFromDOM(root,true);
        tle.enabledCh.setSelected(root.getAttribute("active").equals("y"));
        tle.keepToolTipCh.setSelected(root.getAttribute("keepTooltip").equals("y"));
    }

    /**
     * Replaces every row's pattern and color with the pattern elements under root; with showErr
     * false, the rows are then pushed into the manager together with the active and keepTooltip
     * flags.
     */
    public void readFromDOM(Element root, boolean showErr) {
        LinkedList patterns = MainXPath.processXPath("pattern", root);
        if (patterns.size() == 0) {
            if (showErr)
                JOptionPane.showMessageDialog(
                    ClarkEditor.clarkFrame,
                    "No Tree Layout data found in file!",
                    "No Data",
                    JOptionPane.WARNING_MESSAGE);
            // Returning here keeps the rows as they were, because the reset below has not run yet.
            return;
        }
        // set all to default
        Integer zerothColor = new Integer(DEFAULT_COLOR);
        // Every row is reset before loading, so a tag with no pattern element ends up with an
        // empty pattern and blue.
        for (int i = 0; i < data[0].size(); i++) {
            data[2].setElementAt("", i);
            data[3].setElementAt(zerothColor, i);
        }
        ListIterator li = patterns.listIterator();
        while (li.hasNext()) {
            Element pat = (Element) li.next();
            String tag = pat.getAttribute("tag");
            // Pattern elements with a blank tag attribute are skipped.
            if (tag.trim().length() == 0) continue;
            Integer color = zerothColor;
            // A col value that is not a number, or lies outside 0 to 11, keeps the default: "7"
            // gives Cyan, while "15" or "x" gives index 2.
            try {
                int col = Integer.parseInt(pat.getAttribute("col"));
                if (col >= 0 && col < colorButs.length)
                    color = new Integer(col);
            }
            catch (Exception ignore) {
            }
            String content;
            // Only the first child, through its toString, becomes the pattern text; an empty
            // pattern element gives an empty string.
            if (pat.getFirstChild() == null)
                content = "";
            else
                content = pat.getFirstChild().toString();
            updateRecord(tag, content, color);
        }
        if (!showErr) {
            // This push happens only if updateRecord set isModified, that is, if at least one
            // loaded tag matched a row.
            updateLayout();
            lm.setEnabled(root.getAttribute("active").equals("y"));
            lm.setOriginalToolTip(
                root.getAttribute("keepTooltip").equals("y"));
        }
    }

    /**
     * Linear search of the tag column; the first matching row takes the values, and a tag that is
     * not in the table is ignored without setting isModified.
     */
    private void updateRecord(String tag, String content, Integer color) {
        for (int i = 0; i < data[1].size(); i++) {
            if (tag.equals(data[1].get(i))) { // found a match
                data[2].setElementAt(content, i);
                data[3].setElementAt(color, i);
                isModified = true;
                return;
            }
        }
    }

    /**
     * Looks up the DTD for the given document type in ClarkEditor.MEMORY.
     */
    public TreeTableModel(String docType, TreeLayoutManager lm) {
        this(ClarkEditor.MEMORY.getDTD(docType), lm);
    }

    /**
     * Builds the color labels, then one row for each tag in the order given by getAllTagsSorted,
     * numbering the rows from 1.
     */
    public TreeTableModel(DTD dtd, TreeLayoutManager lm) {
        this.lm = lm;
        colorButs = new JLabel[12];
        colorButs[0] = new JLabel("White");
        colorButs[0].setBackground(Color.white);
        colorButs[0].setForeground(Color.black);
        colorButs[1] = new JLabel("Green");
        colorButs[1].setBackground(Color.green);
        colorButs[1].setForeground(Color.black);
        colorButs[2] = new JLabel("Blue");
        colorButs[2].setBackground(Color.blue);
        colorButs[2].setForeground(Color.black);
        colorButs[3] = new JLabel("Red");
        colorButs[3].setBackground(Color.red);
        colorButs[3].setForeground(Color.black);
        colorButs[4] = new JLabel("Black");
        colorButs[4].setBackground(Color.black);
        colorButs[4].setForeground(Color.white);
        colorButs[5] = new JLabel("Gray");
        colorButs[5].setBackground(Color.gray);
        colorButs[5].setForeground(Color.black);
        colorButs[6] = new JLabel("Light Gray");
        colorButs[6].setBackground(Color.lightGray);
        colorButs[6].setForeground(Color.black);
        colorButs[7] = new JLabel("Cyan");
        colorButs[7].setBackground(Color.cyan);
        colorButs[7].setForeground(Color.black);
        colorButs[8] = new JLabel("Yellow");
        colorButs[8].setBackground(Color.yellow);
        colorButs[8].setForeground(Color.black);
        colorButs[9] = new JLabel("Orange");
        colorButs[9].setBackground(Color.orange);
        colorButs[9].setForeground(Color.black);
        colorButs[10] = new JLabel("Pink");
        colorButs[10].setBackground(Color.pink);
        colorButs[10].setForeground(Color.black);
        colorButs[11] = new JLabel("Magenta");
        colorButs[11].setBackground(Color.magenta);
        colorButs[11].setForeground(Color.black);
        // The four vectors are parallel columns: they must stay the same length, with one row's
        // values at the same index in each.
        data = new Vector[4];
        data[0] = new Vector();
        data[1] = new Vector();
        data[2] = new Vector();
        data[3] = new Vector();
        int count = 0;
        ListIterator li = dtd.getAllTagsSorted();
        while (li.hasNext()) {
            String tag = li.next().toString();
            count++;
            data[0].add(new Integer(count));
            data[1].add(tag);
            // set default values
            String pattern = null;
            int colorIndex = DEFAULT_COLOR;
            // load previous saved attributes, if existing
            int index = lm.getIndex(tag);
            // getIndex returns -1 for a tag with no saved entry; such a row starts with an empty
            // pattern and blue.
            if (index != -1) {
                pattern = lm.getPattern(index);
                colorIndex = lm.getColorIndex(index);
            }
            if (pattern == null) {
                pattern = "";
            }
            data[2].add(pattern);
            data[3].add(new Integer(colorIndex));
            //end of loading attributes...
        } //end of while
    } //end of constructor

    public int getRowCount() {
        return data[0].size();
    }

    public int getColumnCount() {
        return 4;
    }

    public Object getValueAt(int row, int col) {
        // For column 3 the stored index is turned into the shared label, so the table receives a
        // JLabel rather than a number.
        if (col == 3)
            return colorButs[((Integer) data[3].get(row)).intValue()];
        else
            return data[col].get(row);
    }

    // overridden, required for correct render.
    public Class getColumnClass(int col) {
        // Column 3 reports JLabel; the other columns use the class of row 0's value, which is
        // Integer for the number and String for tag and pattern.
        if (col == 3)
            return jLabelClass
                ==null
                ? (jLabelClass = loadClass("javax.swing.JLabel"))
                : jLabelClass;
        else
            return getValueAt(0, col).getClass();
    }

    public String getColumnName(int col) {
        switch (col) {
            case (0) :
                return "No";
            case (1) :
                return "Element";
            case (2) :
                return "Pattern";
            default :
                return "Color";
        }
    }

    /**
     * For column 3, obj must be one of the colorButs labels, and its index is stored; any other
     * column writes into the pattern column, as only columns 2 and 3 are editable.
     */
    public void setValueAt(Object obj, int row, int col) {
        if (col == 3) {
            data[3].setElementAt(getColorIndex((JLabel) obj), row);
        }
        else {
            data[2].setElementAt(obj, row);
            fireTableCellUpdated(row, col);
        }
        isModified = true;
    }

    public boolean isCellEditable(int row, int col) {
        // Row number and tag are read-only; pattern and color can be edited.
        return col > 1;
    }

    /**
     * Fills the box with the same colorButs instances, so a picked item can be mapped back to its
     * index by getColorIndex.
     */
    public JComboBox getEditor() {
        JComboBox box = new JComboBox();
        for (int i = 0; i < colorButs.length; i++) {
            box.addItem(colorButs[i]);
        }
        box.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
                // The default renderer would only show each label's toString, so the label's text
                // and colors are copied onto it; a selected item swaps foreground and background
                // to mark the selection.
                Component comp =
                    super.getListCellRendererComponent(
                        list,
                        value,
                        index,
                        isSelected,
                        cellHasFocus);
                setEnabled(true);
                if (value instanceof JLabel) {
                    JLabel curr = (JLabel) value;
                    setText(curr.getText());
                    if (isSelected) {
                        setForeground(curr.getBackground());
                        setBackground(curr.getForeground());
                    }
                    else {
                        setForeground(curr.getForeground());
                        setBackground(curr.getBackground());
                    }
                }
                return comp;
            }
        });
        return box;
    }

    /**
     * JLabel keeps Object.equals, so only the exact instances in colorButs match; for example, the
     * Cyan label gives 7.
     */
    private Integer getColorIndex(JLabel curr) {
        for (int i = 0; i < colorButs.length; i++) {
            if (curr.equals(colorButs[i]))
                return new Integer(i);
        }
        return null;
    }

    public boolean isDataModified() {
        return isModified;
    }

    /**
     * Returns true at once when nothing changed, and false after showing a dialog if any pattern
     * fails to parse.
     */
    public boolean updateLayout() {
        if (!isModified)
            return true;
        Hashtable tagToLinkedList = new Hashtable(); //(tag, linkedlist) pair
        // All patterns are parsed before clearAll, so a parse error returns early and the manager
        // keeps its old entries.
        for (int i = 0; i < data[2].size(); i++) {
            String pat = (String) data[2].get(i);
            if (pat == null || pat.trim().length() == 0)
                continue;
            try {
                LinkedList ll = TreeLayoutManager.parsePattern(pat, i);
                if (ll != null) {
                    tagToLinkedList.put(data[1].get(i), ll);
                }
            }
            catch (Exception e) {
                JOptionPane.showMessageDialog(
                    ClarkEditor.clarkFrame,
                    e.getMessage(),
                    "Fatal Pattern Error",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Rebuilds the manager from scratch; a row gets an entry if its pattern parsed or its
        // color is not blue, so a row with an empty pattern and color 4 is added with a null
        // pattern and string.
        lm.clearAll();
        for (int i = 0; i < data[0].size(); i++) {
            String tag = (String) data[1].get(i);
            Integer col = (Integer) data[3].get(i);
            LinkedList ll = (LinkedList) tagToLinkedList.get(tag);
            String pattern = null;
            if (ll != null) {
                pattern = (String) data[2].get(i);
            }
            if (ll != null || DEFAULT_COLOR != col.intValue()) {
                int index = lm.addName(tag);
                lm.putColor(index, col);
                lm.putPattern(index, ll);
                lm.putString(index, pattern);
            }
        }
        return true;
    }

    public Vector[] getData() {
        return data;
    }

    public Element produceDOM(Document newDoc) {
        return produceDOM(newDoc, true);
    }

    public Element produceDOM(Document newDoc, boolean showMessages) {
        Element root = newDoc.createElement("treelayout");
        // The new root is attached only to a document that has no root element; otherwise the
        // caller has to place the returned element.
        if (newDoc.getDocumentElement() == null) {
            newDoc.appendChild(root);
        }
        // The flags are written only when messages are off, which matches readFromDOM, where the
        // showErr false path reads them back into the manager.
        if (!showMessages) {
            root.setAttribute("active", lm.isEnabled() ? "y" : "n");
            root.setAttribute(
                "keepTooltip",
                lm.isOriginalToolTip() ? "y" : "n");
        }
        for (int i = 0; i < data[0].size(); i++) {
            String tag = (String) data[1].get(i);
            Integer col = (Integer) data[3].get(i);
            String pat = (String) data[2].get(i);
            if (pat == null)
                pat = "";
            if (col == null)
                col = new Integer(DEFAULT_COLOR);
            // Rows with a blank pattern and blue color are left out, since readFromDOM resets
            // every tag that is not listed to exactly those values.
            if (pat.trim().length() == 0 && col.intValue() == DEFAULT_COLOR)
                continue;
            Element pattern = newDoc.createElement("pattern");
            pattern.setAttribute("tag", tag);
            // col is written as decimal text, which readFromDOM parses back with Integer.parseInt.
            pattern.setAttribute("col", col.toString());
            pattern.appendChild(newDoc.createTextNode(pat));
            root.appendChild(pattern);
        }
        return root;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
     * exception.
     */
    static Class loadClass(String clsName) {
        try {
            return Class.forName(clsName);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
