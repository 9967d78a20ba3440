/*
 * Provides a modal Swing dialog that edits a ValueConstraint through five tabs and a summary
 * panel. The dialog works on current, which is either a new constraint or the result of
 * cloneConstraint on the argument. Each control is first filled from current. Some choices are
 * written to current as soon as they are clicked, through actionPerformed: type, mode, source
 * type, templates and intersection flag. All other fields are checked and copied by dumpEditor
 * only when OK is pressed. showDialog blocks until the dialog closes and returns whether OK passed
 * validation, and getConstraint then hands back current.
 */
package clark.constraints;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.fa.CharFDA;
import clark.internalFiles.DocumentManager;
import clark.tfsa.TripleFSAEngine;
import clark.validator.Validator;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Constraints Dialog for Clark
*/
public class ValueConstraintsEditor extends JDialog
                                    implements ActionListener, ChangeListener {

    // components
    private ClarkTextField name;
    private ClarkTextField description;
    /**
     * Lists the four constraint types in the order 1, 3, 2, 4, so its index is not the type
     * number; actionPerformed maps the index back to a type.
     */
    private JComboBox cType;
    private JCheckBox setPromptBox;
    /**
     * Holds the save-prompt count; it is editable only while setPromptBox is checked, and
     * dumpEditor reads it only in that case.
     */
    private JTextField timeCounter;
    private JRadioButton insertionMode, validationMode;
    /**
     * Blank means no position and is stored as -1; zero is stored as 1 by dumpEditor.
     */
    private ClarkTextField insertPosField;
    private ClarkTextField insertSepField;
    private ClarkTextField targetAttr;
    private ClarkTextField targetXPath;
    private ClarkTextField sourceExpr;
    /**
     * Holds three radio buttons whose labels double as their action commands; picking one writes
     * the source type to current at once.
     */
    private JPanel sourceTypePanel;
    /**
     * Filled from allInternalDocs, either at construction when the source is already external or
     * the first time External Document is chosen.
     */
    private JComboBox allDocs;
    private JCheckBox showBeforeBox, showAfterBox;
    private JCheckBox skipIntersect;
    private JCheckBox useTokenizer;
    private JCheckBox useTemplates;
    private JCheckBox useFilter;
    private JComboBox tokenizerSel;
    private JComboBox filterSel;
    private JCheckBox useHelp;
    private JComboBox helpSel;
    /**
     * Shows the template vector of current; Add, Edit and Remove change that vector and then reset
     * the list data.
     */
    private JList templList = null;

    // additional fields
    private JLabel[] lab1 = new JLabel[3];
    private JLabel[] lab2 = new JLabel[3];
    /**
     * Set to true only after dumpEditor accepts all input on OK; showDialog returns it, so closing
     * or Cancel leaves it false.
     */
    private boolean update = false;
    /**
     * All edits go to this object rather than to the constructor argument; when no constraint is
     * passed, a fresh ValueConstraint is used.
     */
    private ValueConstraint current; // current constraint
    /**
     * Snapshot of document descriptions taken once per dialog; it fills both the external-document
     * combo and the help-document combo.
     */
    private Vector allInternalDocs;  // saved list of all internal docs

    /**
    * Creates the dialog; edits a copy of the given constraint, if passed
    */
    ValueConstraintsEditor(ValueConstraint c) {
        // Modal and owned by the main editor frame, so the show call in showDialog does not return
        // until the dialog is disposed.
        super(ClarkEditor.clarkFrame, "Constraint Editor", true);
        if (c==null) {
            current = new ValueConstraint();
        } else {
            current = c.cloneConstraint();
        }
        // save list of all available documents
        allInternalDocs = DocumentManager.getManager().getAllInternalFilesByDesc();

        JPanel mainPanel = new JPanel(new BorderLayout());

        // create the pannel of TabbedPane
        JTabbedPane tab = new JTabbedPane();
        // The tabs must be built before the info panel, because refreshInfoPanel, called from
        // initInfoPanel, reads targetXPath, sourceExpr, useTokenizer and tokenizerSel.
        JPanel generalPanel = initGeneralPanel();
        JPanel optionsPanel = initOptionsPanel();
        JPanel targetsPanel = initTargetsPanel();
        JPanel sourcePanel = initSourcePanel();
        JPanel advancedPanel = initAdvancedPanel();

        tab.add("General", generalPanel);
        tab.add("Options", optionsPanel);
        tab.add("Target", targetsPanel);
        tab.add("Source", sourcePanel);
        tab.add("Advanced", advancedPanel);
        // Typing in the target and source fields is not tracked, so switching tabs is what copies
        // their current text into the summary.
        tab.addChangeListener(this);

        // create the info panel
        JPanel infoPanel = initInfoPanel();
        mainPanel.add(infoPanel, BorderLayout.NORTH);

        mainPanel.add(tab, BorderLayout.CENTER);

        // create the buttons
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        // Pressing Enter fires OK and therefore runs the dumpEditor validation.
        getRootPane().setDefaultButton(ok);
        // Every button, check box and radio button shares this one listener, and actionPerformed
        // dispatches on the label text, so renaming a label changes behaviour.
        ok.addActionListener(this);
        buttons.add(ok);

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        buttons.add(cancel);
        mainPanel.add(buttons, BorderLayout.SOUTH);

        // Activate the dialog accordingly
        updateDialogs(current.getConstraintType());

        // Closing the window disposes it without touching update, so it behaves like Cancel.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        super.getContentPane().add(mainPanel);
        pack();
        // Keeps the packed height but caps the width at 500, since text fields created from long
        // constraint strings can widen the packed size.
        if (this.getWidth() > 500) this.setSize(500,this.getHeight());
    }

    /**
    * Initializes the "General" tab of the dialog
    */
    private JPanel initGeneralPanel() {
        JPanel generalPanel = new JPanel(new BorderLayout());
        JLabel lab;
        generalPanel.setBorder(BorderFactory.createTitledBorder("Constraint Info"));

        // Labels and edits are parallel four-row grids; the blank third row on both sides keeps
        // the rows aligned. Red labels mark the name and type, which must be set.
        JPanel labels = new JPanel(new GridLayout(4,1,5,5));
        lab = new JLabel("Constraint name: "); lab.setForeground(Color.red);
        labels.add(lab);
        labels.add(new JLabel("Constraint description: "));
        labels.add(new JLabel());
        lab = new JLabel("Type of constraint: "); lab.setForeground(Color.red);
        labels.add(lab);

        JPanel edits = new JPanel(new GridLayout(4,1,5,5));
        name = new ClarkTextField(current.getName());
        edits.add(name);
        description = new ClarkTextField(current.getDescription());
        edits.add(description);
        edits.add(new JLabel());
        cType = new JComboBox();
        cType.addItem(ValueConstraint.getTypeText(1));
        cType.addItem(ValueConstraint.getTypeText(3));
        cType.addItem(ValueConstraint.getTypeText(2));
        cType.addItem(ValueConstraint.getTypeText(4));
        // Selects by display text, so getTypeText must return the same string for the same type in
        // both calls.
        cType.setSelectedItem(ValueConstraint.getTypeText(current.getConstraintType()));
        // The listener is added after the initial selection, so setting the starting type does not
        // fire the type-change handler.
        cType.addActionListener(this);
        JPanel p = new JPanel(new BorderLayout());
        p.add(cType, BorderLayout.WEST);
        edits.add(p);

        JPanel pp = new JPanel(new BorderLayout());
        pp.add(labels, BorderLayout.WEST);
        pp.add(edits,BorderLayout.CENTER);
        generalPanel.add(pp, BorderLayout.NORTH);
        return generalPanel;
    }

    /**
    * Initializes the "Options" tab
    */
    private JPanel initOptionsPanel() {
        JPanel optionsPanel = new JPanel(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Constraint Options"));

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.setBorder(BorderFactory.createTitledBorder("Application Mode"));
        JPanel buttons = new JPanel(new GridLayout(2,1));
        // execution mode
        ButtonGroup g = new ButtonGroup();
        // Mode 200 selects the validation button and 201 the insertion button; any other value
        // leaves both unselected.
        short t = current.getExecMode();
        validationMode = new JRadioButton("Validation Mode",t==200);
        validationMode.addActionListener(this);
        g.add(validationMode);
        buttons.add(validationMode);
        insertionMode = new JRadioButton("Insertion Mode",t==201);
        insertionMode.addActionListener(this);
        g.add(insertionMode);
        buttons.add(insertionMode);
        // insert-after position
        JPanel posPanel = new JPanel(new GridLayout(2,1));
        posPanel.add(new JLabel());
        JPanel buttons2 = new JPanel();
        buttons2.add(new JLabel("Position: "));
        insertPosField = new ClarkTextField(4);
        // Only a positive stored position is shown; an unset position such as -1 leaves the field
        // empty.
        if (current.insPos>0) insertPosField.setText(""+current.insPos);
        buttons2.add(insertPosField);
        buttons2.add(new JLabel(" Separator: "));
        insertSepField = new ClarkTextField(4);
        insertSepField.setText(current.sep);
        buttons2.add(insertSepField);
        posPanel.add(buttons2);

        panel.add(buttons);
        panel.add(posPanel);

        JPanel checks = new JPanel(new GridLayout(4,1,3,3));
        showBeforeBox = new JCheckBox("Show status before", current.showBefore);
        showBeforeBox.addActionListener(this);
        checks.add(showBeforeBox);
        showAfterBox = new JCheckBox("Show status after", current.showAfter);
        showAfterBox.addActionListener(this);
        checks.add(showAfterBox);
        skipIntersect = new JCheckBox("Disable Intersection Checking !!!",current.skipIntersectCheck);
        // The red colour marks that intersection checking is off; actionPerformed switches it
        // between red and black on each toggle.
        if (skipIntersect.isSelected()) skipIntersect.setForeground(Color.red);
        skipIntersect.addActionListener(this);
        checks.add(skipIntersect);
        // A save counter of -1 means no prompting; any other value checks the box and shows the
        // number, e.g. 5 checks it and fills the field with "5".
        boolean b = current.saveCounter!=-1;
        setPromptBox = new JCheckBox("Prompt for save on each:", b);
        setPromptBox.addActionListener(this);
        timeCounter = new JTextField(6);
        if (b) timeCounter.setText(""+current.saveCounter);
        timeCounter.setEditable(b);
        // The grey background signals that the field is read-only while prompting is off.
        timeCounter.setBackground(b?Color.white : Color.lightGray);
        JPanel pp = new JPanel();
        pp.add(setPromptBox);
        pp.add(timeCounter);
        pp.add(new JLabel(" applications of constraint"));
        checks.add(pp);

        optionsPanel.add(panel, BorderLayout.NORTH);
        optionsPanel.add(checks, BorderLayout.SOUTH);
        return optionsPanel;
    }

    /**
    * Initializes the "Target" tab
    */
    private JPanel initTargetsPanel() {
        JPanel targetsPanel = new JPanel(new BorderLayout());
        targetsPanel.setBorder(BorderFactory.createTitledBorder("Target Nodes"));

        JPanel p = new JPanel(new GridLayout(2,1,5,5));
        // - - - - - - - - - - - - - - - - - - -

        JPanel pp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pp.add(new JLabel("Target Attribute:"));
        targetAttr = new ClarkTextField(15);
        // A null attribute leaves the field empty.
        if (current.getTargetAttr()!=null) targetAttr.setText(current.getTargetAttr());
        // Editable only for type 4 here; updateDialogs recomputes this at the end of the
        // constructor and on each type change.
        targetAttr.setEnabled(current.getConstraintType()==4);
        pp.add(targetAttr);

        JPanel gp = new JPanel(new GridLayout(2,1,3,3));
        gp.add(new JLabel("Target XPath:"));
        targetXPath = new ClarkTextField(current.getTargetXPath());
        gp.add(targetXPath);
        // - - - - - - - - - - - - - - - - - - -
        p.add(gp);
        p.add(pp);
        targetsPanel.add(p, BorderLayout.NORTH);
        return targetsPanel;
    }

    /**
    * Initializes the "Source" tab
    */
    private JPanel initSourcePanel() {
        JPanel sourcePanel = new JPanel(new BorderLayout());
        sourcePanel.setBorder(BorderFactory.createTitledBorder("Constraint Source"));
        JPanel p = new JPanel(new GridLayout(2,1,3,3));
        JLabel lab = new JLabel("XPath/XML:");
        lab.setForeground(Color.red);
        p.add(lab);
        sourceExpr = new ClarkTextField(current.getSourceExpr());
        p.add(sourceExpr);

        sourceTypePanel = new JPanel(new GridLayout(3,2,3,3));
        sourceTypePanel.setBorder(BorderFactory.createTitledBorder("Source Type"));
        ButtonGroup g = new ButtonGroup();
        // Source type 100 selects Local Document, 101 External Document and 102 XML Mark-up.
        int type = current.getSourceType();
        JRadioButton js = new JRadioButton("Local Document",type==100);
        js.addActionListener(this);
        g.add(js);
        sourceTypePanel.add(js);
        // Blank label pads the 3x2 grid so the document combo sits beside the External Document
        // button.
        sourceTypePanel.add(new JLabel());
        js = new JRadioButton("External Document",type==101);
        js.addActionListener(this);
        g.add(js);
        sourceTypePanel.add(js);
        allDocs = new JComboBox();
        // The combo is filled here only when the source is already external, so the stored
        // external document can be preselected.
        if (type==101) {
            for(int i = 0; i<allInternalDocs.size(); i++)
                    allDocs.addItem(allInternalDocs.get(i));
            if (current.getExternalDoc()!=null)
                            allDocs.setSelectedItem(current.getExternalDoc());
        }
        allDocs.setEnabled(type==101);
        sourceTypePanel.add(allDocs);
        js = new JRadioButton("XML Mark-up",type==102);
        js.addActionListener(this);
        g.add(js);
        sourceTypePanel.add(js);

        sourcePanel.add(p, BorderLayout.NORTH);
        sourcePanel.add(sourceTypePanel,BorderLayout.SOUTH);
        return sourcePanel;
    }

    /**
    * Initializes the "Advanced" tab
    */
    private JPanel initAdvancedPanel() {
        JPanel advancedPanel = new JPanel(new BorderLayout());
        advancedPanel.setBorder(BorderFactory.createTitledBorder("Advanced Options"));
        // ------------------------------------------------------------------------
        JPanel panel = new JPanel(new BorderLayout());

            // super panel for text processing
            JPanel p2Panel = new JPanel(new GridLayout(6,1,3,3));
            p2Panel.setBorder(BorderFactory.createTitledBorder("Text Processing"));

            // tokenizers
            boolean flag = (current.getTokenizer()!=null);
            // A non-null tokenizer means one is in use; an empty string stands for the DTD entry
            // at index 0.
            useTokenizer = new JCheckBox("Set a Tokenizer", flag);
            // This enable state is overwritten by updateDialogs, which also disables the tokenizer
            // for type 1.
            useTokenizer.setEnabled(current.getConstraintType()!=1);
            useTokenizer.addActionListener(this);
            p2Panel.add(useTokenizer);
            tokenizerSel = new JComboBox();
            tokenizerSel.setEditable(false);
                // Index 0 is reserved for the DTD entry; dumpEditor turns index 0 back into an
                // empty string and any other index into its name.
                tokenizerSel.addItem("(DTD Tokenizer)");
            Enumeration tok = ClarkEditor.MEMORY.getTokenizersNames();
            while(tok.hasMoreElements())
                tokenizerSel.addItem((String)tok.nextElement());
            // E.g. a stored tokenizer of "" selects index 0, while a named one is selected by
            // matching its name.
            if (flag) {
                    if (current.getTokenizer().equals("")) tokenizerSel.setSelectedIndex(0);
                    else
                tokenizerSel.setSelectedItem(current.getTokenizer());
            }
            tokenizerSel.setEnabled(flag);
            p2Panel.add(tokenizerSel);

            // filters
            flag = (current.getFilter()!=null);
            useFilter = new JCheckBox("Use Filter", flag);
            useFilter.setEnabled(current.getConstraintType()!=1);
            useFilter.addActionListener(this);
            p2Panel.add(useFilter);
            filterSel = new JComboBox();
            filterSel.setEditable(false);
            filterSel.setEnabled(flag);
            tok = ClarkEditor.MEMORY.getFiltersNames();
            while(tok.hasMoreElements())
                filterSel.addItem((String)tok.nextElement());
            // The stored filter is selected by its name.
            if (flag)
                    filterSel.setSelectedItem(current.getFilter());
            p2Panel.add(filterSel);


            // help documents
            flag = (current.helpDoc!=null);
            useHelp = new JCheckBox("Set Help Document", flag);
            useHelp.addActionListener(this);
            helpSel = new JComboBox();
            helpSel.setEnabled(flag);
            if (flag) {
                for(int i = 0; i<allInternalDocs.size(); i++)
                    helpSel.addItem(allInternalDocs.get(i));
                helpSel.setSelectedItem(current.helpDoc);
            }
            p2Panel.add(useHelp);
            p2Panel.add(helpSel);
            panel.add(p2Panel, BorderLayout.WEST);


            // super-panel for templates
            JPanel templatesPanel = new JPanel(new BorderLayout());
            templatesPanel.setBorder(BorderFactory.createTitledBorder("Templates"));
            useTemplates = new JCheckBox("Enable Templates", current.isUsingTemplates());
            useTemplates.addActionListener(this);
            templatesPanel.add(useTemplates, BorderLayout.NORTH);
            // The list reads the same vector that Edit and Remove later change in place.
            templList = new JList(current.getTemplates());
            templList.setEnabled(current.isUsingTemplates());
            templList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            templList.setFont(ClarkEditor.SYSINFO.getFieldFont());
            JScrollPane scroll = new JScrollPane(templList);
            scroll.setPreferredSize(new Dimension(200,80));
            templatesPanel.add(scroll, BorderLayout.CENTER);

            // The grid has four rows for three buttons, so the last row stays empty.
            JPanel templButtons = new JPanel(new GridLayout(4,1,3,3));
            templButtons.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
            // Button labels are the action commands that actionPerformed matches.
            JButton but = new JButton("Add");
            but.addActionListener(this);
            templButtons.add(but);
            but = new JButton("Edit");
            but.addActionListener(this);
            templButtons.add(but);
            but = new JButton("Remove");
            but.addActionListener(this);
            templButtons.add(but);
            templatesPanel.add(templButtons, BorderLayout.EAST);
            panel.add(templatesPanel, BorderLayout.CENTER);

        // ------------------------------------------------------------------------
        advancedPanel.add(panel, BorderLayout.CENTER);
        return advancedPanel;
    }

    /**
    * Shows the dialog;
    * @return update result
    */
    public boolean showDialog() {
        // Centres the dialog over the main editor frame before it is shown.
        setLocationRelativeTo(ClarkEditor.clarkFrame);
        // This returns only after the dialog closes. The update flag it returns is set only by a
        // successful OK.
        super.show();
        return update;
    }

    /**
    * Gets the edited or a new constraint
    */
    public ValueConstraint getConstraint() {
        // Returns current whether the dialog ended with OK or Cancel; after Cancel it can still
        // hold changes that actionPerformed applied at once, so callers should check the result of
        // showDialog.
        return current;
    }

    /**
    * Fills the edited constraint with user-data
    */
    private boolean dumpEditor() {
        // name
        String name2 = name.getText().trim();
        // Checks run in a fixed order and each failure shows a message and returns false. Fields
        // written before the failure stay in current, e.g. the name is already set when the source
        // check fails.
        if (name2.length()==0) {
            JOptionPane.showMessageDialog(this,
                "Incorrect constraint name!",
                null, JOptionPane.OK_OPTION);
            return false;
        }
        current.setName(name2);

        // source
        String str;
        str = sourceExpr.getText().trim();
        if (str.length()==0) {
            JOptionPane.showMessageDialog(this,
                        "A non-empty source expression allowed!","No Source",JOptionPane.OK_OPTION);
            return false;
        }
        // A false result from validateSource stops the OK here without a message from this method;
        // it checks the expression against the currently chosen source type.
        if (!ConstraintUtils.validateSource(str,current.getSourceType(),""))
            return false;
        current.setSourceExpr(str);

        // target
        if (current.getConstraintType()==4) {
            // The target attribute is read only for type 4; testTagname must return -1 for the
            // name to be accepted.
            str = targetAttr.getText();
            if (str==null||str.trim().length()==0) {
                JOptionPane.showMessageDialog(this, "No target attribute defined!");
                return false;
            }
            if (Validator.testTagname(str)!=-1) {
                JOptionPane.showMessageDialog(this, "Invalid target attribute name: '"+str+"'!");
                return false;
            }
            current.setTargetAttr(str);
        }
        str = targetXPath.getText().trim();
        try {
            // An expression that compiles but does not return a node-set is turned into a
            // ParseException, so both cases reach the same error dialog.
            if (!MainXPath.compile(str).checkNodeListResult())
                throw new clark.xpath.ParseException("Expression does not return a node-set!");
                } catch(clark.xpath.ParseException e) {
            JOptionPane.showMessageDialog(this,
                    "Unable to parse the Target XPath expression!!\n"+e.getMessage(),
            "Invalid XPath",JOptionPane.OK_OPTION);
            return false;
        }
        current.setTargetXPath(str);

        // description
        current.setDescription(description.getText());

        // external doc
        if (current.getSourceType()==101) {
            // The external document is taken from the combo only when the source type is external.
            current.setExternalDoc((String)allDocs.getSelectedItem());
        }

        // set tokenizer
        String tok = null;
        // Tokenizer encoding: null when unchecked, "" for the DTD entry at index 0, otherwise the
        // selected name.
        if (useTokenizer.isSelected())
            if (tokenizerSel.getSelectedIndex()==0) tok = "";
                        else tok = (String)tokenizerSel.getSelectedItem();
        current.setTokenizer(tok);

        // set filter
        String filt = null;
        // The filter is null unless the box is checked.
        if (useFilter.isSelected())
            filt = (String)filterSel.getSelectedItem();
        current.setFilter(filt);

        // set help document
        if (useHelp.isSelected()) {
            current.helpDoc = (String)helpSel.getSelectedItem();
        } else {
            current.helpDoc = null;
        }

        // save counter
        if (setPromptBox.isSelected()) {
            // The count must be a positive integer: "0" gives the positive-number message, "abc"
            // the incorrect-number message and blank the no-input message. When the box is
            // unchecked, -1 is stored.
            int i = -1;
            String mess = null;
            str = timeCounter.getText();
            if (str!=null&&str.trim().length()>0) {
                try {
                    i = Integer.parseInt(str);
                    if (i>0) current.saveCounter = i;
                    else {
                        mess = "A positive number expected in field \"Prompt for save on each ... times\"!";
                    }
                } catch(NumberFormatException nfe) {
                    mess= "Incorrect number in field \"Prompt for save on each ...\" !";
                }
            } else {
                mess = "No input in field \"Prompt for save on each ... \"";
            }
            if (mess!=null) {
                JOptionPane.showMessageDialog(this,mess);
                return false;
            }
        } else {
            current.saveCounter = -1;
        }

        // show before/after flags
        current.showBefore = showBeforeBox.isSelected();
        current.showAfter = showAfterBox.isSelected();

        // insert-after position and sep
        current.sep = insertSepField.getText();
        try {
            // Blank stores -1, a negative value is rejected, 0 becomes 1, and e.g. "3" stays 3.
            // Parse errors and negatives share the catch and show the exception's message.
            String spos = insertPosField.getText().trim();
            if (spos.length()>0) {
                int retval = Integer.parseInt(spos);
                if (retval<0)
                            throw new Exception("Expected positive number ("+retval+")!");
                current.insPos = retval==0?retval+1:retval;
            } else {
                current.insPos = -1;
            }
        } catch(Exception nfe) {
            JOptionPane.showMessageDialog(this,
                    "Invalid insertion position:\n"+nfe.getMessage(),
            "Invalid Number",JOptionPane.OK_OPTION);
            return false;
        }

        // Reached only when every check passed and all fields were copied into current.
        return true;
    }

    /**
    * Performs supported actions
    */
    public void actionPerformed(ActionEvent e) {
        // Every combo reports "comboBoxChanged", so the source test limits this branch to the type
        // combo.
        if (e.getActionCommand().equals("comboBoxChanged")
                && e.getSource()==cType) {
            int selected = -1;
            // combo order is: types 1, 3, 2, 4
            switch (cType.getSelectedIndex()) {
                case 0 : selected = 1; break;
                case 1 : selected = 3; break;
                case 2 : selected = 2; break;
                default: selected = 4;
            }
            // The type is written to current at once, then updateDialogs re-enables controls for
            // it and the summary is refreshed.
            current.setConstraintType(selected);
            updateDialogs(selected);
            refreshInfoPanel();
        } else if(e.getActionCommand().equals("OK")) {
            // dump all contents to the current constraint
            // and do some checks
            if (!dumpEditor()) return; // return to editor
            // Set only after dumpEditor succeeds; a failed check leaves the dialog open for
            // correction.
            update = true;
            this.dispose();
        } else if(e.getActionCommand().equals("Cancel")) {
            // Cancel leaves update false, but changes that earlier branches applied directly to
            // current stay there.
            this.dispose();
        } else if(e.getActionCommand().equals("Validation Mode")) {
            // The mode goes straight into current without waiting for OK.
            current.setExecMode((short) 200);
            refreshInfoPanel();
        } else if(e.getActionCommand().equals("Insertion Mode")) {
            current.setExecMode((short) 201);
            refreshInfoPanel();
        } else if (e.getActionCommand().equals("Add")) {
            // add new template
            ClarkDialog d = new ClarkDialog(this,"New Template");
            // Null or blank input is ignored; other text must pass isValidTemplate before it is
            // added.
            String template = d.showDialog("Please type the template:",null);
            if (template!=null&&template.trim().length()!=0) {
                String mess = isValidTemplate(template);
                if (mess!=null) {
                    JOptionPane.showMessageDialog(this,
                                "Incorrect template!\n"+mess);
                    return;
                }
                Vector v = current.getTemplates();
                if (v==null) v = new Vector();
                // The template is stored trimmed, and the list is reset so it shows the new entry.
                v.add(template.trim());
                templList.setListData(v);
            }
        } else if (e.getActionCommand().equals("Edit")) {
            // edit the selected template
            int i = templList.getSelectedIndex();
            // Nothing selected means there is nothing to edit.
            if (i==-1) return;
            String template = new ClarkDialog(this,"Edit Template").showDialog(
                "Please edit the template:",(String)templList.getSelectedValue());
            if (template!=null&&template.trim().length()!=0) {
                String mess = isValidTemplate(template);
                if (mess!=null) {
                    JOptionPane.showMessageDialog(this,
                            "Incorrect template!\n"+mess);
                    return;
                }
                // Replaces the entry at the selected index of the vector in current, then redraws
                // the list from it.
                current.getTemplates().setElementAt(template.trim(), i);
                templList.setListData(current.getTemplates());
            }
        } else if (e.getActionCommand().equals("Remove")) {
            // remove the selected template
            int i = templList.getSelectedIndex();
            // Nothing selected means there is nothing to remove.
            if (i==-1) return;
            current.getTemplates().remove(i);
            templList.setListData(current.getTemplates());
        } else if (e.getActionCommand().equals("Prompt for save on each:")) {
            // Makes the count editable and white when prompting is checked, and read-only and grey
            // when it is not, matching how dumpEditor reads it.
            if(setPromptBox.isSelected()) {
                timeCounter.setEditable(true);
                timeCounter.setBackground(Color.white);
            }
            else {
                timeCounter.setEditable(false);
                timeCounter.setBackground(Color.lightGray);
            }
        } else if (e.getActionCommand().equals("Use Filter")) {
            filterSel.setEnabled(useFilter.isSelected());
        } else if (e.getActionCommand().equals("Set Help Document")) {
                    helpSel.setEnabled(useHelp.isSelected());
            // Fills the help combo only on first use, so repeated toggling does not add duplicate
            // entries.
            if (helpSel.getItemCount()==0) {
                for(int i = 0; i<allInternalDocs.size(); i++)
                    helpSel.addItem(allInternalDocs.get(i));
            }
        } else if (e.getActionCommand().equals("Set a Tokenizer")) {
            tokenizerSel.setEnabled(useTokenizer.isSelected());
            // Refreshes the summary so its tokenizer column follows the box.
            refreshInfoPanel();
        } else if (e.getActionCommand().equals("Local Document")) {
            // Source type changes apply at once; the document combo is active only for an external
            // source.
            current.setSourceType(100);
            allDocs.setEnabled(false);
        } else if (e.getActionCommand().equals("External Document")) {
            current.setSourceType(101);
            allDocs.setEnabled(true);
            if (allDocs.getItemCount()==0) { // fill the combo on first use
                for(int i = 0; i<allInternalDocs.size(); i++)
                    allDocs.addItem(allInternalDocs.get(i));
            }
        } else if (e.getActionCommand().equals("XML Mark-up")) {
            current.setSourceType(102);
            allDocs.setEnabled(false);
        } else if (e.getActionCommand().equals("Enable Templates")) {
            boolean b = useTemplates.isSelected();
            // The template flag goes straight into current, and the list is enabled to match.
            current.setUsingTemplates(b);
            templList.setEnabled(b);
        } else if (e.getActionCommand().equals("Disable Intersection Checking !!!")) {
            boolean b = skipIntersect.isSelected();
            if(b) skipIntersect.setForeground(Color.red);
            else skipIntersect.setForeground(Color.black);
            // Stored at once, together with the warning colour.
            current.skipIntersectCheck=b;
        } else if (e.getActionCommand().equals("Extended XPath Source")) {
            JCheckBox j = (JCheckBox)e.getSource();
            current.setUseExtendedSource(j.isSelected());
        }

    }

    /**
    * Updates the current state of the dialog components
    * depending on the type of constraint.
    * Activates the GUI components in the "Advanced" panel
    */
    private void updateDialogs(int type) {
        // r1 controls the show-status boxes, r2 the tokenizer and filter, r3 the target attribute
        // and r4 insertion mode. Type 1 clears r2 and r3, type 2 clears r3, type 3 clears r1, r3
        // and r4, and type 4 or any other value leaves all of them on.
        boolean r1 = true, r2 = true, r3 = true, r4 = true;
        switch(type) {
            case 1: {
                r2 = false;
                r3 = false; break;
            }
            case 2: {
                r3 = false; break; }
            case 3: {
                r1 = false;
                r3 = false;
                r4 = false; break;
            } }
        showBeforeBox.setEnabled(r1);
        showAfterBox.setEnabled(r1);
        useTokenizer.setEnabled(r2);
        // A selector is enabled only when the type allows it and its box is checked.
        tokenizerSel.setEnabled(r2&&useTokenizer.isSelected());
        useFilter.setEnabled(r2);
        filterSel.setEnabled(r2&&useFilter.isSelected());
        targetAttr.setEnabled(r3);
        // When the attribute is allowed, the field shows the attribute stored in current; if there
        // is none, non-blank text from the field is moved into current.
        if (r3) {
            if (current.getTargetAttr()!=null)
                targetAttr.setText(current.getTargetAttr());
                        else {
                String s = targetAttr.getText();
                if (s!=null&&s.trim().length()>0)
                    current.setTargetAttr(s.trim());
                        targetAttr.setText("");
            }
        }
        insertionMode.setEnabled(r4);
        // When insertion mode is disallowed (type 3), validation is forced in current and on the
        // radio. setSelected does not fire action events, so the summary updates only when the
        // caller refreshes it.
        if (!r4) {
            current.setExecMode((short) 200);
            validationMode.setSelected(true);
        }
    }

    /**
     * Returns null when a CharFDA can be built from the template, otherwise the exception's
     * message. The automaton is built only for this check and then dropped.
     */
    private String isValidTemplate(String t) {
        try {
            new CharFDA(t, "EMPTY", TripleFSAEngine.se, false);
            return null; // is OK
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
    * Creates a panel with additional
    * info about the current state of the constraint
    */
    private JPanel initInfoPanel() {
        // Builds four columns laid out side by side: captions, lab1 values, more captions, then
        // lab2 values.
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.setBorder(BorderFactory.createTitledBorder("Summary"));

        // the first part of the panel
        JPanel p1 = new JPanel(new GridLayout(3,1));
        p1.add(new JLabel("Type:  "));
        p1.add(new JLabel("Mode:  "));
        p1.add(new JLabel("Target Attr:"));
        p.add(p1);

        JPanel p2 = new JPanel(new GridLayout(3,1));
        // The value labels are created empty and filled by the refreshInfoPanel call at the end of
        // this method.
        for(int i = 0; i<3; i++) {
            lab1[i] = new JLabel();
            lab1[i].setForeground(Color.blue);
            p2.add(lab1[i]);
        }
        p.add(p2);

        JPanel p3 = new JPanel(new GridLayout(3,1));
        p3.add(new JLabel("  Target: "));
        p3.add(new JLabel("  Source: "));
        p3.add(new JLabel("  Tokenizer: "));
        p.add(p3);

        JPanel p4 = new JPanel(new GridLayout(3,1));
        for(int i = 0; i<3; i++) {
            lab2[i] = new JLabel();
            lab2[i].setForeground(Color.blue);
            p4.add(lab2[i]);
        }
        p.add(p4);
        // now refresh the values and return
        refreshInfoPanel();
        return p;
    }

    /**
     * Type, mode and attribute come from current, while target, source and tokenizer come from the
     * live controls, so unsaved typing also appears.
     */
    private void refreshInfoPanel() {

         lab1[0].setText(ValueConstraint.getTypeText(current.getConstraintType()));

         short exec = current.getExecMode();
         // Any mode other than 200 is shown as Insertion.
         if (exec==200) lab1[1].setText("Validation");
                 else lab1[1].setText("Insertion");

         int type = current.getConstraintType();
         // The target attribute is shown only for type 4, matching where the Target tab accepts
         // one.
         if (type==4)
                lab1[2].setText(current.getTargetAttr());
                else lab1[2].setText("n/a");

         lab2[0].setText(targetXPath.getText());
         lab2[1].setText(sourceExpr.getText());

         // Type 1 always shows n/a for the tokenizer, in line with updateDialogs disabling the
         // tokenizer for that type.
         if (type==1)
            lab2[2].setText("n/a");
         else
            if (useTokenizer.isSelected())
                lab2[2].setText((String)tokenizerSel.getSelectedItem());
            else lab2[2].setText("n/a");
    }

    /**
    * Tracks the selected tab in order to refresh the Info-Panel on change
    */
    public void stateChanged(ChangeEvent e) {
        // Called on every tab change so the summary shows text typed since the last refresh.
        refreshInfoPanel();
    }
}
