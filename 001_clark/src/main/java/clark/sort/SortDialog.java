package clark.sort;

import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.KeyLoader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Implementation of Advanced Sort dialog mechanism.
 */
public class SortDialog extends AbstractMultiApply {
    private KeyTable table;
    private String lastString;
    private KeyTableManager keys;
    /**
     * Starts in Advanced mode, which matches the Advanced radio button being preselected in
     * initSpecificPanel.
     */
    private boolean mode = true;
    private ClarkComboBox context;
    private boolean advanced;
    private JRadioButton[] orVector;


    /**
     * Constructor, liable to create the Advanced Sort dialog.
     */
    public SortDialog() {
        super("Sort nodes");
        mode = true;
        lastString = "";
    }

    /**
     * Set Advanced mode.
     * @param advan <code>true</code> if Advanced XPath processing should be set.
     */
    public void setAdvanced(boolean advan) {
        advanced = advan;
        // context is only built in initSpecificPanel, so before that the flag is just stored and
        // applied when the panel is built.
        if (context != null) context.setEnabled(advan);
        // Matches the text the context box is given in Advanced mode, so that text alone does not
        // count as a modification in isContentModified.
        lastString = "self::*";
    }

    /**
     * Transform a specific user defined properties into sortQuery DOM document.
     * @return DOM document having a root node with tag <code>sortquery</code>.
     */
    public Document generateQuery() {
        Document doc = Loader.getEmptyDocument();
        Element query = doc.createElement("sortquery");
        doc.appendChild(query);
        // mode true writes "Advanced"; anything else writes "DTD", which setQuery reads back as
        // the only value that turns mode off.
        query.setAttribute("type", mode  ? "Advanced" : "DTD");

        // Precondition: initSpecificPanel must already have run, since context is null until then.
        String str = context.getText().trim();
        // A blank context writes no xpath element at all, so SortProcessor would reject the query
        // unless its source mode is 2.
        if (str.length() != 0) {
            Element elem = doc.createElement("xpath");
            query.appendChild(elem);
            elem.appendChild(doc.createTextNode(str));
        }
        LinkedList keysList = keys.getKeys();
        Element root = doc.createElement("keys");
        for (int i = 0; i < keysList.size(); i++) {
            root.appendChild(KeyLoader.writeKey((ClarkKey)keysList.get(i), doc));
        }
        // With no keys the keys element is omitted, and SortProcessor then refuses the query.
        if (root.hasChildNodes()) {
            query.appendChild(root);
        }
        return doc;
    }

    /**
     * Check if sort query is correct in specific parameters, and if is acceptable,
     * set dialog parameters from sort query document. Returns corresponding error message (if is).
     * @param query sort query document to inspect.
     * @return Error message if something is wrong on the input document, otherwise an empty string.
     */
    public String setQuery(Document query) {
        String mess = "";
        // Cleared first so a query without an xpath element does not keep the previous expression.
        context.setText("");
        Element main = query.getDocumentElement();
        // XPath
        LinkedList xpathList = MainXPath.processXPath("xpath/text()", main);
        if (xpathList.size() != 0) {
            String str = ((Text)xpathList.getFirst()).getData().trim();
            context.setText(str);
        }
        // A missing or unknown type attribute gives an empty or other string, which selects
        // Advanced; only "DTD" selects DTD mode.
        mode = !main.getAttribute("type").equals("DTD");
        keys.setMode(mode);
        setTableType(mode);
        orVector[mode ? 1 : 0].setSelected(true);

        // keys
        LinkedList keysList = MainXPath.processXPath("keys/key", main);
        // array of keys to set
        LinkedList keysArr = new LinkedList();
        for (int i = 0; i < keysList.size(); i++) {
            StringBuffer m = new StringBuffer();
            // Keys that report errors are still kept in the table, so the user sees them and the
            // message lists each one by 1-based position.
            ClarkKey key = KeyLoader.readKey((Element)keysList.get(i), (byte) 0, m);
            keysArr.add(key);
            if (m.length() > 0) {
                // some error
                mess += "<!> Error in Sort Key with number " + (i + 1) + " :\n   " + m + "!\n";
            }
        }
        // A query with no keys falls back to the starting key set instead of an empty table.
        if (keysArr.size() == 0) {
            keys.resetKeysByStart();
        } else {
            keys.resetKeys();
            keys.setDataFire(keysArr);
        }
        // Advanced dialogs always force the fixed context, overriding any xpath read from the
        // query.
        if (advanced) context.setText("self::*");
        // Runs after every field is set, so the loaded query becomes the baseline for
        // isContentModified.
        setContentModified(false);
        return mess;
    }

    // GUI building

    /**
     * Get the approve button text.
     * @return The approve button text.
     */
    public String getApproveButtonText() {
        return "Sort";
    }

    /**
     * Reset a specific dialog itens.
     */
    public void resetDialog() {
        // Advanced dialogs keep their fixed context, as setQuery does.
        context.setText(advanced ? "self::*" : "");
        mode = true;
        orVector[1].setSelected(true);
        keys.setMode(true);
        setTableType(true);
        keys.resetKeysByStart();
        keys.setModified(false);
        lastString = context.getText();
    }

    /**
     * Is true if some parameter of the dialog are modified.
     */
    public boolean isContentModified() {
        // Modified when the key table changed or the context text differs from the text saved at
        // the last reset or load.
        return keys.getModified() || ! lastString.equals(context.getText());
    }

    /**
     * Set modification status of the dialog properties.
     * @param modif new modification status.
     */
    public void setContentModified(boolean modif) {
        keys.setModified(modif);
        if (! modif) {
            // Setting the flag to true does not touch lastString, so only a clear takes a new text
            // baseline.
            lastString = context.getText();
        }
    }

    /**
     * Construct a specific dialog panel.
     * @return The constructed sort panel.
     */
    public JPanel initSpecificPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        context = new ClarkComboBox();
        context.setPreferredSize(new Dimension(300, 20));
        panel1.add(new JLabel("Select Elements :"));
        panel1.add(context);
        panel1.add(new JLabel("(XPath Expression)"));
        if (advanced) {
            context.setEnabled(false);
            context.setText("self::*");
        }

        panel.add(panel1);

        JPanel panel2 = new JPanel();
        ButtonGroup orGroup = new ButtonGroup();
        panel2.add(new JLabel("Sort Type :"));
        orVector = new JRadioButton[2];
        orVector[0] = new JRadioButton("DTD", false);
        orVector[0].setActionCommand("DTD");
        orVector[0].addActionListener(this);
        panel2.add(orVector[0]);
        orVector[1] = new JRadioButton("Advanced", true);
        orVector[1].setActionCommand("Advanced");
        orVector[1].addActionListener(this);
        panel2.add(orVector[1]);
        orGroup.add(orVector[0]);
        orGroup.add(orVector[1]);

        panel.add(panel2);

        // keys table creation
        keys = new KeyTableManager(mode, (byte) 0);
        table = new KeyTable(keys);
        // Uses true rather than mode, in line with the Advanced radio button selected above.
        setTableType(true);
        JScrollPane pane = new JScrollPane(table);
        pane.setPreferredSize(new Dimension(600, 100));
        panel.add(pane);
        return panel;
    }

    /**
     * User defined action for Sort Dialog.
     * @param e an action event to process.
     */
    public void eventPerformed(ActionEvent e) {
        // update table current value
        if (table != null) {
            int row = table.getEditingRow();
            int col = table.getEditingColumn();
            // A cell still being edited is committed into the model first, so switching the sort
            // type does not lose the typed value.
            if ((row != -1) && (col != -1)) {
                if (table.getCellEditor(row, col) != null) {
                    Object new_val = table.getCellEditor(row, col).getCellEditorValue();
                    table.getModel().setValueAt(new_val, row, col);
                    // Cancel rather than stop, because the value was already written to the model
                    // on the line above.
                    table.getCellEditor(row, col).cancelCellEditing();
                }
            }
        }

        // Other action commands change only the committed cell and leave mode untouched.
        if (e.getActionCommand().equals("Advanced") ) {
            mode = true;
            keys.setMode(true);
            setTableType(mode);
        } else if (e.getActionCommand().equals("DTD") ) {
            mode = false;
            keys.setMode(false);
            setTableType(mode);
        }
    }

    /**
     * Get the tool identification.
     * @return The sort tool identification.
     */
    public int getToolID() {
        return 13;
    }

    /**
     * Set specific type representation to current key table.
     * @param advanced <code>true</code> if processing mode is Advanced.
     */
    public void setTableType(boolean advanced) {
        // Fresh editors are built on each call, so tokenizers added since the last call show up in
        // the list.
        JComboBox comboTokenizer = new JComboBox();
        comboTokenizer.addItem("[NoTokenizer]");
        Enumeration tokEum = ClarkEditor.MEMORY.getTokenizersNames();
        while(tokEum.hasMoreElements()) {
            comboTokenizer.addItem(tokEum.nextElement());
        }
        JComboBox ascDesc = new JComboBox();
        ascDesc.addItem("Asc");
        ascDesc.addItem("Desc");

        table.getColumnModel().getColumn(1).setPreferredWidth(55);
        table.getColumnModel().getColumn(2).setPreferredWidth(55);
        table.getColumnModel().getColumn(3).setPreferredWidth(55);
        table.getColumnModel().getColumn(4).setPreferredWidth(60);

        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
        ((DefaultCellEditor)table.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);

        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(ascDesc));

        table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowHeight(22);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setIntercellSpacing(new Dimension(4, 2));
        // Columns 5 and 6 are only sized here and, for column 6, given the tokenizer editor in
        // Advanced mode; in DTD mode column 0 takes the extra width instead.
        if (advanced) {
            table.getColumnModel().getColumn(0).setPreferredWidth(170);
            table.getColumnModel().getColumn(5).setPreferredWidth(70);
            table.getColumnModel().getColumn(6).setPreferredWidth(125);
            table.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(comboTokenizer));
        } else {
            table.getColumnModel().getColumn(0).setPreferredWidth(360);
        }
    }
}
