/*
 * Shows the dialog for applying a TFSA grammar and turns its controls to and from a SettingsInfo.
 * initSpecificPanel and addSpecificButtons build the controls. getInfo reads them into a
 * SettingsInfo, and setDialogInfo writes one back and reports tokenizers or filters it could not
 * find. generateQuery and setQuery convert that SettingsInfo to and from a DOM through TFSAIO.
 * Changes are tracked in two ways: the modified flag, set by control events, and a comparison of
 * the context text with lastString. The Select button can hand a preselected list of target nodes
 * to one Apply run through targetsFromSelect and isAllFromSelect.
 */
package clark.tfsa;

import clark.choosers.DTDChooser;
import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.sort.AttrSortDialog;
import clark.tokenizer.FeatureSelector;
import clark.w3c.dom.Document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class creates the dialog that provides information
 * about the settings for running an approximating descriptive
 * (TFSA) grammar.
 *
 */
public class TFSAQueryDialog extends AbstractMultiApply
{
    /** Sets the match: longest/shortest for body, left and right */
    private JComboBox match,matchl,matchr;
    /////////// This is the name of the tokenizer
    private JComboBox tokenizers;
    ////////// This is the name of the filter
    private JComboBox filters;
    /** Checks for context backtracking */
    private JCheckBox bContext;
    /** Name of the grammar selected */
    private ClarkComboBox grm;
    /** List of grammars */
    private Vector grammars;
    /**
     * Passed to and from SettingsInfo as the normalizing setting.
     */
    private JCheckBox normalize;

    /**
     * Holds the XPath the grammar is applied to. Its text is compared with lastString to detect
     * edits, since typing in it does not set modified.
     */
    private ClarkComboBox context;

    private JComboBox modeb; // used in Select

    /** Used by selection (Select button) */
    LinkedList/*Node*/ targetsFromSelect = null;
    /**
     * Set only when the Select dialog reports all; read through isAllSellect together with
     * targetsFromSelect, whose getter clears it.
     */
    private boolean isAllFromSelect = false;

    /**
     * Slot 0 holds the elements, slot 1 the XPaths and slot 2 the use values, in the same order
     * TFSAEFTableModel and SettingsInfo take them.
     */
    private LinkedList[] efdata = new LinkedList[3]; // the element features

    // .......................................................
    private boolean modified = false;
    /**
     * Context text as of the last point the dialog was marked unmodified.
     */
    private String lastString;

    private JPanel tokePanel, matchesPanel;
    private JCheckBox undo;

    /**
     * Creates the dialog.
     */
    public TFSAQueryDialog() {
        super("Apply Grammar");

        // Starts all three element-feature lists empty, so getInfo and the Element Values table
        // never see null slots.
        int i = 0;
        for (; i < 3; i++)
            efdata[i] = new LinkedList/*String*/();
    }// TFSAQueryDialog constructor

    public Document generateQuery() {
        SettingsInfo info = getInfo();
        Document doc = Loader.getEmptyDocument();
        TFSAIO.convertQueryToDom(doc, info);
        return doc;
    }// generateQuery

    public String setQuery(Document dom) {
        SettingsInfo readInfo = new SettingsInfo();
        String warnings, problems;

        warnings = TFSAIO.readQueryFromDom(dom.getDocumentElement(), readInfo);
        problems = setDialogInfo(readInfo);

        // Returns the empty string only when both the reader warnings and the missing-item
        // problems are blank. Otherwise both parts are joined with a newline, even if one of them
        // is empty.
        return (warnings.trim().equals("") &&
                problems.trim().equals("")) ?
               "" : (warnings + "\n" + problems);
    }// setQuery

    /** Used for Apply button
     */
    public String getApproveButtonText() {
        return "Apply";
    }

    /**
     * Creates panel containing the dialogs specific controls.
     * @return A JPanel configured to be added to the center of a dialog.
     */
    public JPanel initSpecificPanel()
    {
        JPanel grmPanel, general, dt;
        JMenuBar menub;
        JMenu menu;
        JMenuItem mitem;
        JButton specif;

        general = new JPanel();
        general.setLayout(new BoxLayout(general, BoxLayout.Y_AXIS));
        grmPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        //List of loaded grammars
        LinkedList lgrammars = ClarkEditor.MEMORY.tfsaManager.getAllTFSANamesSorted();
        // Copies the sorted names into a Vector, which later serves setDialogInfo to check that a
        // loaded grammar name still exists.
        grammars = new Vector(lgrammars);
        grm = ClarkComboBox.createGrammarComboBox(grammars);
        grm.setPreferredSize(new Dimension(100, 20));
        grmPanel.add(new JLabel("Grammar: "));
        grmPanel.add(grm);

        context = new ClarkComboBox();

        grmPanel.add(new JLabel("     Apply to: "));
        context.setPreferredSize(new Dimension(320, 22));
        grmPanel.add(context);
        general.add(grmPanel);

        // .........................................
        // Initializes the tokenizers
        tokenizers = new JComboBox();
        // Index 0 is the default [DTDTokenizer] and index 1 is [NoTokenizer]. The names registered
        // in memory follow, in the order the enumeration yields them.
        tokenizers.addActionListener(this);
        tokenizers.addItem("[DTDTokenizer]");
        tokenizers.addItem("[NoTokenizer]");
        Enumeration enum1 = ClarkEditor.MEMORY.getTokenizersNames();
        while (enum1.hasMoreElements()) {
            String s = (String)enum1.nextElement();
            tokenizers.addItem(s);
        }/* end while*/
        tokenizers.setSelectedIndex(0);

        // .........................................
        // Initializes the filters
        filters = new JComboBox();
        filters.addItem("[NoFilter]");
        enum1 = ClarkEditor.MEMORY.getFiltersNames();
        while (enum1.hasMoreElements()) {
            String s = (String)enum1.nextElement();
            filters.addItem(s);
        }/* end while*/
        filters.setSelectedIndex(0);
        // The listener is added after the default is selected, so filling the combo fires no
        // change events.
        filters.addActionListener(this);
        //////////////////////////
        normalize = new JCheckBox("Normalize", false);
        normalize.addActionListener(this);
        specif = new JButton("Element Values");
        specif.addActionListener(this);

        tokePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tokePanel.add(new JLabel("Tokenizer"));
        tokePanel.add(tokenizers);
        tokePanel.add(new JLabel("Filter"));
        tokePanel.add(filters);
        tokePanel.add(normalize);
        tokePanel.add(specif);

        general.add(tokePanel);
        // .........................................

        matchl = new JComboBox();
        matchl.addItem("Longest");
        matchl.addItem("Shortest");
        // In getInfo, index 0 (Longest) maps to true and Shortest to false.
        matchl.setSelectedIndex(0); // default is longest
        matchl.addActionListener(this);

        matchr = new JComboBox();
        matchr.addItem("Longest");
        matchr.addItem("Shortest");
        matchr.setSelectedIndex(0);// default is longest
        matchr.addActionListener(this);

        match = new JComboBox();
        match.addItem("Longest");
        match.addItem("Shortest");
        match.addItem("Any Up");
        match.addItem("Any Down");
        // The selected index is stored as the match value as is: 0 Longest, 1 Shortest, 2 Any Up,
        // 3 Any Down.
        match.setSelectedIndex(0); // default is longest
        match.addActionListener(this);

        bContext = new JCheckBox("Context Backtracking", false);

        matchesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        matchesPanel.add(new JLabel("Matches "));
        matchesPanel.add(new JLabel("Left"));
        matchesPanel.add(matchl);
        JLabel body = new JLabel("Body");
        body.setForeground(Color.blue);
        matchesPanel.add(body);
        matchesPanel.add(match);
        matchesPanel.add(new JLabel("Right"));
        matchesPanel.add(matchr);
        matchesPanel.add(bContext);
        general.add(matchesPanel);

        // ............................................
        // features menu and undo

        dt = new JPanel(new BorderLayout());
        menub = new JMenuBar();
        menu = new JMenu("Features");
        mitem = new JMenuItem("Element Features");
        mitem.addActionListener(this);
        menu.add(mitem);
        mitem = new JMenuItem("Attribute Features");
        mitem.addActionListener(this);
        menu.add(mitem);
        menub.add(menu);
        dt.add(menub, BorderLayout.WEST);

        undo = new JCheckBox();
        undo.setActionCommand("Undo");
        undo.addActionListener(this);

        JPanel pj = new JPanel();
        pj.add(undo);
        pj.add(new JLabel("Create Undo Information"));
        dt.add(pj, BorderLayout.CENTER);
        general.add(dt);

        // Resets the baseline after building, so a freshly built panel reports no changes.
        modified = false;
        lastString = "";

        return general;
    }// initSpecificPanel

    /**
     * Creates panel containing the dialogs' specific buttons.
     * @param buttons The panel to which buttons are added.
     */
    public void addSpecificButtons(JPanel buttons) {
        JButton select;

        select = new JButton("Select");
        select.addActionListener(this);
        // Select and its mode combo are enabled only when memory has a current document.
        select.setEnabled(ClarkEditor.MEMORY.getCurrent() != null);
        buttons.add(select);
        buttons.add(new JLabel(" Mode:"));
        modeb = new JComboBox();
        modeb.setEnabled(ClarkEditor.MEMORY.getCurrent() != null);
        // The selected index is passed to TFSASelectDialog as the mode: 0 Everywhere, 1 Down, 2
        // Up.
        modeb.addItem("Everywhere");
        modeb.addItem("Down");
        modeb.addItem("Up");
        buttons.add(modeb);
    }// addSpecificButtons

    /** Used for specific events */
    public void eventPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Element Features")) {
            String dtdName = new DTDChooser("Choose a DTD :").showDialog();
            if (dtdName != null)
                new FeatureSelector(dtdName).show();
            return;
        }/* end if*/

        if (e.getActionCommand().equals("Attribute Features")) {
            String dtdName = new DTDChooser("Choose a DTD :").showDialog();
            if (dtdName != null)
                new AttrSortDialog(dtdName).show();
            return;
        }/* end if*/

        // Opens the table on the current lists and then reads them back once show returns,
        // replacing all three slots and marking the dialog modified.
        if (e.getActionCommand().equals("Element Values")) {
            TFSAEFTableModel table =
                    new TFSAEFTableModel(efdata[0], efdata[1], efdata[2]);
            new FEDialog(table).show();
            efdata[0] = table.getElements();
            efdata[1] = table.getXPaths();
            efdata[2] = table.getUse();
            modified = true;
            return;
        }/* end if*/

        // There is no return here; the remaining checks simply do not match "Undo".
        if (e.getActionCommand().equals("Undo"))
            modified = true;

        if (e.getActionCommand().equals("Select")) {
            SettingsInfo info = getInfo();
            try {
                // Validates before the dialog is hidden, so invalid settings keep it open and show
                // the exception message, or "Problem" when that message is empty.
                info.validateData(true);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this,
                                              ex.getMessage().length() > 0 ?
                                              ex.getMessage() : "Problem",
                                              "Error!", JOptionPane.ERROR_MESSAGE);
                return;
            }

            setVisible(false);
            // getInfo is called a second time to give the Select dialog its own separate
            // SettingsInfo.
            TFSASelectDialog select = new TFSASelectDialog(info,
                    modeb.getSelectedIndex(), getInfo());
            // When the user chose all, the targets are stored and an Apply event is fired at this
            // dialog, which can then read them through getTargetsFromSelect and isAllSellect.
            // Otherwise this dialog is simply shown again.
            if (select.isAll()) {
                isAllFromSelect = true;
                targetsFromSelect = select.getTargets();
                actionPerformed(new ActionEvent(this, 1,
                        "Apply"));
                return;
            }
            setVisible(true);
            return;
        }/* end if*/

        // "comboBoxChanged" is the action command every JComboBox sends on a selection change, so
        // any combo with this listener marks the dialog modified.
        if (e.getActionCommand().equals("comboBoxChanged") ||
            e.getActionCommand().equals("Normalize") ||
            e.getActionCommand().equals("Context Backtracking")) {
            modified = true;
        }
    }// eventPerformed

    public void resetDialog() {
        setDialogInfo(new SettingsInfo());
        lastString = "";
        modified = false;
    }// reset

    public boolean isContentModified() {
        // Also counts as modified when the context text differs from the stored baseline, for
        // example after the user types a new XPath.
        return modified || (!lastString.equals(context.getText()));
    }// isContentModified

    public void setContentModified(boolean modi) {
        modified = modi;
        // Clearing the flag also moves the baseline to the current text, so later edits are
        // measured from here.
        if (!modi)
            lastString = context.getText();
    }// setContentModified

    public int getToolID() {
        return 4;
    }

    public SettingsInfo getInfo() {
        // Saves the modified state and restores it at the end, so reading the controls leaves
        // isContentModified reporting the same answer as before.
        boolean wasModified = isContentModified();
        SettingsInfo set = new SettingsInfo();
        set.setTokenizer((String)tokenizers.getSelectedItem()); // the tokenizer name
        set.setFilter((String)filters.getSelectedItem());
        set.setXPath(context.getText()); // the XPath (computed context)
        set.setMatch(match.getSelectedIndex());
        // Slot 0 is the left match and slot 1 the right; true means Longest.
        set.setBool(0, matchl.getSelectedIndex() == 0);
        set.setBool(1, matchr.getSelectedIndex() == 0);
        set.setEFData(efdata[0], efdata[1], efdata[2]);
        set.setBContext(bContext.isSelected());
        set.setGrammarName(grm.getText());
        set.setNormalize(normalize.isSelected());
        set.setUndo(undo.isSelected());

        setContentModified(wasModified);
        return set;
    }// getInfo

    public String setDialogInfo(SettingsInfo info) {
        StringBuffer sb = new StringBuffer();
        grm.setText("");

        // Selects the defaults first. setSelectedItem on an item that is not in the list leaves
        // the selection unchanged, so a missing tokenizer or filter falls back to index 0 and the
        // check below reports the mismatch.
        tokenizers.setSelectedIndex(0);
        filters.setSelectedIndex(0);
        normalize.setSelected(info.isNormalizing());

        String tmp = info.getTokenizer();
        tokenizers.setSelectedItem(tmp);
        if (!tokenizers.getSelectedItem().equals(tmp))
            sb.
            append("<!> Tokenizer '").append(tmp).
            append("' was not found in the system and it was replaced with '[DTDTokenizer]'.\n");
        tmp = info.getFilter();
        filters.setSelectedItem(tmp);
        if (!filters.getSelectedItem().equals(tmp))
            sb.
            append("<!> Filter '").append(tmp).
            append("' was not found in the system and it was replaced with '[NoFilter]'.\n");
        undo.setSelected(info.getUndo());
        context.setText(info.getXPath());
        match.setSelectedIndex(info.getMatch());
        matchl.setSelectedIndex(info.getBools()[0] ? 0 : 1);
        matchr.setSelectedIndex(info.getBools()[1] ? 0 : 1);
        // The dialog now uses the array from info itself, so later Element Values edits replace
        // slots in that same array.
        efdata = info.getEFData();
        bContext.setSelected(info.getBContext());
        // The grammar combo stays blank unless the stored name is among the loaded grammars.
        if (grammars.indexOf(info.getGrammarName()) != -1)
            grm.setText(info.getGrammarName());
        // The state just loaded becomes the new unmodified baseline.
        setContentModified(false);
        return sb.toString();
    }// setDialogInfo

    public LinkedList getTargetsFromSelect() {
        // The Select dialog's targets serve the one Apply it fires; later applies run normally.
        isAllFromSelect = false;
        return targetsFromSelect;
    }

    /**
     * Stays true from the Select dialog's "all" until the next getTargetsFromSelect call.
     */
    public boolean isAllSellect() { return isAllFromSelect; }
}// TFSAQueryDialog
