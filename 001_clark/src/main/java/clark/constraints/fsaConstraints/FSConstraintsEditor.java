/*
 * Modal dialog that creates a new regular-expression constraint or edits an existing one.
 * showDialog builds and fills the form, then blocks in show() until actionPerformed disposes the
 * window. It then returns fsConstr, which OK sets to the new or updated constraint and Cancel sets
 * to null.
 */
package clark.constraints.fsaConstraints;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.fa.CharFDA;
import clark.tfsa.TripleFSAEngine;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FSConstraintsEditor extends JDialog implements ActionListener {

    private FSConstraint fsConstr;
    private ClarkTextField nameField;
    private ClarkTextField exprField;
    private ClarkTextField xpathField;
    private JComboBox tokenizerSel, filterSel;

    /**
     * fsCnst is null for a new constraint, and the title is then left empty; the dialog being
     * modal is what makes showDialog wait for the user.
     */
    public FSConstraintsEditor (FSConstraint fsCnst, JDialog dialog) {
        super(dialog,null,true);
        fsConstr = fsCnst;
        if (fsConstr != null) setTitle(fsConstr.getName());
    }


    public FSConstraint showDialog() {
        ////////////// The content of the dialog /////////////////////
        JPanel content = new JPanel (new BorderLayout());

        ////////////////// The upper button panel ////////////////////
        JPanel upper = new JPanel();
        // Making OK the default button lets Enter submit the form; both buttons go to
        // actionPerformed, which tells them apart by their label text.
        JButton okButton = new JButton ("OK");
        getRootPane().setDefaultButton(okButton);
        okButton.addActionListener(this);
        upper.add (okButton);
        JButton cancBut = new JButton ("Cancel");
        cancBut.addActionListener(this);
        upper.add (cancBut);
        content.add(upper,BorderLayout.SOUTH);

        ///////////////// The center panel /////////////////////////////
        JPanel middle = new JPanel(new GridLayout(5,2));// two columns
        middle.add(new JLabel("Constraint name: "));
        nameField = new ClarkTextField();
        middle.add(nameField);

        middle.add(new JLabel("Regular expression: "));
        exprField = new ClarkTextField();
        middle.add(exprField);

        middle.add(new JLabel("Default XPath expression: "));
        xpathField = new ClarkTextField();
        middle.add(xpathField);

        middle.add (new JLabel ("Tokenizer:"));
        tokenizerSel = new JComboBox();
        tokenizerSel.setEditable(false);
        // The single-space first entry stands for no tokenizer (and likewise for no filter below);
        // actionPerformed turns any blank selection back into null.
        tokenizerSel.addItem(" ");
        Enumeration everyTokenizer = ClarkEditor.MEMORY.getTokenizersNames();
        while (everyTokenizer.hasMoreElements()) {
            String tkzN = (String) everyTokenizer.nextElement();
            tokenizerSel.addItem(tkzN);
        }
        middle.add (tokenizerSel);

        middle.add (new JLabel ("Filter:"));
        filterSel = new JComboBox();
        filterSel.setEditable(false);
        filterSel.addItem(" ");
        Enumeration everyFilter = ClarkEditor.MEMORY.getFiltersNames();
        while (everyFilter.hasMoreElements()) {
            String tkzN = (String) everyFilter.nextElement();
            filterSel.addItem(tkzN);
        }
        middle.add (filterSel);

        content.add(middle,BorderLayout.CENTER);

        //////////////// Show it ///////////////////////////////////
        getContentPane().add(content);
        pack();
        setLocationRelativeTo(getOwner());

        // fill up the fields
        if (fsConstr != null) {
            nameField.setText(fsConstr.getName());
            exprField.setText(fsConstr.getExpr());

            if (fsConstr.getDefaultXPath() != null)
                xpathField.setText(fsConstr.getDefaultXPath());

            // A stored name that is not among the loaded tokenizers leaves the blank entry
            // selected, because a non-editable combo box ignores items it does not contain.
            if (fsConstr.getTokenizer() != null)
                tokenizerSel.setSelectedItem(fsConstr.getTokenizer());

            if (fsConstr.getFilter() != null)
                filterSel.setSelectedItem(fsConstr.getFilter());
        }
        // Blocks until the dialog is hidden. Closing it from the window frame fires no action, so
        // fsConstr is then returned unchanged, exactly as it was passed in.
        show();
        return fsConstr;
    }


    public void actionPerformed (ActionEvent e) {

        // A validation failure shows a message and returns without disposing, so the user can
        // correct the form.
        if (e.getActionCommand().equals("OK")) {
            String name = nameField.getText();
            if (name.trim().length() == 0) {
                JOptionPane.showMessageDialog(this,"Incorrect constraint name!");
                return;
            }

            // Only the expression is trimmed before it is stored; the name is stored exactly as
            // typed once it is known not to be blank.
            String expr = exprField.getText().trim();
            // check the expression
            try {
                if (expr.length() == 0)
                    throw new Exception("Empty regular expression cannot be used here!");
                // The automaton is built only to validate the expression. Any exception it throws,
                // like the empty-expression one above, has its message shown to the user.
                new CharFDA(expr,"EMPTY",TripleFSAEngine.se, false);
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(this,"Error in regular expression:\n"+ex.getMessage(),
                        "Wrong Regular Expression", JOptionPane.ERROR_MESSAGE);
                return;
            }

            String tkznNm = (String) tokenizerSel.getSelectedItem();
            if (tkznNm.trim().length() == 0) tkznNm = null;
            String filNm = (String) filterSel.getSelectedItem();
            if (filNm.trim().length() == 0) filNm = null;

            String xpath = xpathField.getText();
            if ((xpath != null) && (xpath.trim().length() == 0)) xpath = null;

            // With no initial constraint a new one is created. Otherwise the passed object is
            // changed in place, so any list holding it already sees the new values.
            if (fsConstr == null) fsConstr = new FSConstraint(name,expr,tkznNm,filNm,xpath);
            else {
                fsConstr.setName(name);
                fsConstr.setExpr(expr);
                fsConstr.setTokenizer(tkznNm);
                fsConstr.setFilter(filNm);
                fsConstr.setXPath(xpath);
            }

            dispose();
        }

        else if (e.getActionCommand().equals("Cancel")) {
            // Setting fsConstr to null is how showDialog reports cancellation; an existing
            // constraint is left untouched because edits are applied only on OK.
            fsConstr = null;
            dispose();
        }
    }
}
