/*
 * Modal dialog that lists the stored regular-expression constraints in a table and lets the user
 * add, edit, remove, save and load them. The constructor reads the list from fsa_const.mem into
 * allConsts, and show builds the table rows from it. tableData keeps one row of name and
 * expression per constraint at the same index, so every change updates both. Changes stay in
 * memory and set isModified until OK, or Save To File with changes pending, writes the list back
 * to fsa_const.mem; Cancel closes without writing.
 */
package clark.constraints.fsaConstraints;

import clark.common.ClarkFileChooser;
import clark.common.UnifiedTableModel;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class FSConstraintsManager extends JDialog implements ActionListener {

    private UnifiedTableModel tableModel;
    private Vector tableData;
    /**
     * Constraints in display order: row i of tableData and of the table shows element i.
     */
    private Vector allConsts;
    private JButton remove, edit, save;
    private JTable list;

    /**
     * Set by any change to allConsts and cleared only after a successful write to fsa_const.mem.
     */
    private boolean isModified = false;

    /**
     * A read failure here shows no message, because fromTrivial is true, and leaves an empty list,
     * so the dialog opens with no constraints.
     */
    public FSConstraintsManager() {
        super(ClarkEditor.clarkFrame,"Regular Expression Constraints",true);

        allConsts = readConstraints("fsa_const.mem",(short) 2,true);
        if (allConsts == null) allConsts = new Vector();
    }

    /**
     * Overrides show to build the whole layout from allConsts before displaying it. Edit, Remove
     * and Save start disabled when the list is empty and are enabled again as constraints appear.
     */
    public void show() {

        tableData = prepareData(allConsts);
        // headers of the columns
        tableModel = new UnifiedTableModel(tableData,new String[]{"Name", "Regular Expression"});
        list = new JTable(tableModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getTableHeader().setReorderingAllowed(false);
        if (tableData.size() > 0) list.setRowSelectionInterval(0,0);

        JPanel content = new JPanel(new BorderLayout());

        content.add(new JScrollPane(list),BorderLayout.CENTER);
        // for buttons
        GridLayout gl = new GridLayout(9,1);
        gl.setVgap(3);
        // Nine rows: three editing buttons, a spacer, OK and Cancel, a spacer, then the two file
        // buttons.
        JPanel buttPanel = new JPanel(gl);

        JButton newBut = new JButton("New");
        buttPanel.add(newBut);
        newBut.addActionListener(this);
        edit = new JButton("Edit");
        edit.setEnabled(tableData.size() > 0);
        buttPanel.add(edit);
        edit.addActionListener(this);
        remove = new JButton("Remove");
        remove.setEnabled(tableData.size() > 0);
        buttPanel.add(remove);
        remove.addActionListener(this);

        buttPanel.add(new JLabel(" "));

        JButton ok = new JButton ("OK");
        getRootPane().setDefaultButton(ok);
        buttPanel.add(ok);
        ok.addActionListener(this);
        JButton cancel = new JButton ("Cancel");
        buttPanel.add(cancel);
        cancel.addActionListener(this);

        buttPanel.add(new JLabel(" "));

        save = new JButton ("Save To File");
        buttPanel.add(save);
        save.setEnabled(tableData.size() > 0);
        save.addActionListener(this);
        JButton load = new JButton("Load From File");
        buttPanel.add(load);
        load.addActionListener(this);

        JPanel tempPanel = new JPanel();
        tempPanel.add(buttPanel);
        content.add(tempPanel,BorderLayout.EAST);

        // to show it
        getContentPane().add(content);
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }

    /**
     * Dispatches on the button label, so the labels set in show must match these strings exactly.
     */
    public void actionPerformed (ActionEvent e) {

        // To cancel
        if (e.getActionCommand().equals("Cancel")) {
            dispose();
            return;
        }

        // To save the modifications, if any		
        if (e.getActionCommand().equals("OK")) {
            if (isModified) updateConstraints();
            dispose();
            return;
        }

        if (e.getActionCommand().equals("New")) {

            // The editor returns null on Cancel, and in that case nothing is added.
            FSConstraint newConstraint = (new FSConstraintsEditor(null,this)).showDialog();

            if (newConstraint != null) {
                allConsts.add(newConstraint);

                Vector dataRow = new Vector();
                dataRow.add(newConstraint.getName());
                dataRow.add(newConstraint.getExpr());
                tableData.add(dataRow);

                tableModel.setData(tableData);
                // The new constraint is appended at the end of both lists, so its row is the last
                // one and is the row selected.
                list.setRowSelectionInterval(tableData.size()-1,tableData.size()-1);

                edit.setEnabled(true);
                remove.setEnabled(true);
                save.setEnabled(true);
                isModified = true;
            }
            return;

        }

        if (e.getActionCommand().equals("Edit")) {

            // what is the current selected item
            int curIndex = list.getSelectedRow();
            if (curIndex == -1) return;

            // On OK the editor changes curRegC in place, so allConsts already holds the new values
            // and only the table row needs rebuilding from it.
            FSConstraint curRegC = (FSConstraint) allConsts.get(curIndex);
            FSConstraint newConstraint = (new FSConstraintsEditor(curRegC,this)).showDialog();

            if (newConstraint != null) {
                Vector dataRow = new Vector();
                dataRow.add(curRegC.getName());
                dataRow.add(curRegC.getExpr());
                tableData.setElementAt(dataRow,curIndex);
                tableModel.setData(tableData);
                list.setRowSelectionInterval(curIndex,curIndex);
                isModified = true;
            }
            return;
        }

        if (e.getActionCommand().equals("Remove")) {

            int curIndex = list.getSelectedRow();
            if (curIndex == -1) return;

            if (JOptionPane.showConfirmDialog(this,"Are you sure you want to remove the constraint?",null,
                    JOptionPane.YES_NO_OPTION) != 0) return;

            // Removing the same index from tableData and from allConsts keeps the two lists
            // aligned.
            tableData.remove(curIndex);
            tableModel.setData(tableData);
            allConsts.remove(curIndex);
            if (allConsts.size() > 0) {
                // Selection moves to the previous row, or stays at row 0. For example, removing
                // row 0 of three selects the new row 0, and removing row 2 selects row 1.
                int sel = Math.max(curIndex-1,0);
                list.setRowSelectionInterval(sel,sel);
            }
            else {
                // With the list empty, the actions that need a constraint are disabled.
                remove.setEnabled(false);
                edit.setEnabled(false);
                save.setEnabled(false);
            }
            isModified = true;
            return;
        }

        if (e.getActionCommand().equals("Save To File")) {
            // The memory file is rewritten only when there are unsaved changes; once that write
            // succeeds, nothing is pending.
            saveConstraints(isModified);
            return;
        }

        if (e.getActionCommand().equals("Load From File")) {
            loadConstraints();
            return;
        }
    }


    /**
     * Builds one row of name and expression per constraint, in the same order as allConstr.
     */
    private Vector prepareData (Vector allConstr) {
        Vector res = new Vector();
        for (int i=0; i<allConstr.size(); i++) {
            FSConstraint constraint = (FSConstraint) allConstr.get(i);
            Vector dataRow = new Vector();
            dataRow.add(constraint.getName());
            dataRow.add(constraint.getExpr());
            res.add (dataRow);
        }

        return res;
    }


    /**
     * If the chooser is not approved, nothing is written at all. Otherwise the chosen file is
     * written with the file type taken from the chooser's filter and a success message is shown.
     * When toBothFiles is true, fsa_const.mem is then written silently from the same element.
     */
    private void saveConstraints (boolean toBothFiles) {
        ClarkFileChooser fc = new ClarkFileChooser (".", "Save", "Save Regular Expression Constraints",
                ClarkEditor.SYSINFO.getOutEncoding());
        // 0 means the selection was approved
        if (fc.showDialog(ClarkEditor.clarkFrame,"Save") != 0) return;

        Element consts = constructDOM();
        writeConstraints (consts, fc.getSelectedFile().getAbsolutePath(),((DefaultFileFilter) fc.getFileFilter()).getId(),false);

        if (toBothFiles) writeConstraints(consts, "fsa_const.mem", (short) 2, true);
    }

    /**
     * Silently writes the full current list to fsa_const.mem, replacing its content.
     */
    private void updateConstraints() {
        writeConstraints (constructDOM(), "fsa_const.mem", (short) 2,true);
    }

    /**
     * Merges the constraints from a file the user chooses into allConsts.
     */
    private void loadConstraints() {

        ClarkFileChooser fc = new ClarkFileChooser (".","Load","Load Regular Expression Constraints",
                ClarkEditor.SYSINFO.getOutEncoding());

        // 0 means the selection was approved
        if (fc.showDialog(ClarkEditor.clarkFrame,"Load") != 0) return;

        // A null result means readConstraints has already reported the failure, so nothing more is
        // shown.
        Vector newer = readConstraints (fc.getSelectedFile().getAbsolutePath(),((DefaultFileFilter) fc.getFileFilter()).getId(),false);
        if (newer == null)  return;

        int newCount = 0;
        int overwrittenCount = 0;

        if (newer.size() > 0) {

            for (int i=0; i<newer.size(); i++) {
                FSConstraint constraint = (FSConstraint) newer.get(i);
                String consName = constraint.getName();
                // getIndexOf searches allConsts as it grows, so a name repeated within the loaded
                // file also triggers the duplicate prompt.
                int index = getIndexOf(consName);
                if (index != -1) {	//constrains with the same name exists
                    int conf = JOptionPane.showConfirmDialog(this,"Dublicate constraint name: "+consName+"!\nDo you want to overwrite the old one?",
                            "Dublicate Constraint",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if (conf == JOptionPane.YES_OPTION) {
                        // Overwriting keeps the old constraint's position in the list.
                        allConsts.setElementAt(newer.get(i),index);
                        overwrittenCount = overwrittenCount+1;
                    }
                    else {
                        // Picks the smallest free suffix; for example, loading "np" when "np" and
                        // "np(1)" already exist renames it to "np(2)".
                        int next = 1;
                        while (getIndexOf(consName+"("+next+")") != -1) {
                            next = next+1;
                        }
                        constraint.setName(consName+"("+next+")");
                        allConsts.add(constraint);
                        newCount = newCount+1;
                    }
                }
                else {
                    allConsts.add(newer.get(i));
                    newCount = newCount+1;
                }
            }

            // The table is rebuilt from scratch because overwritten entries change existing rows,
            // not only the end of the list.
            tableData = prepareData(allConsts);
            tableModel.setData(tableData);

            if (tableData.size() > 0) {
                list.setRowSelectionInterval(0,0);

                edit.setEnabled(true);
                remove.setEnabled(true);
                save.setEnabled(true);
            }

            JOptionPane.showMessageDialog (this,"Results from loading:\n  " + newCount + "  new added constraint(s);\n  " +
                    overwrittenCount + "  overwritten constraint(s).", "Result Summary",JOptionPane.INFORMATION_MESSAGE);
            if (newCount + overwrittenCount > 0) isModified = true;
        }
        else JOptionPane.showMessageDialog (this,"There are no new constraints to load!\n Please, check whether the file syntax is correct!",
                "Empty File or Incorrect File Content", JOptionPane.ERROR_MESSAGE);
    }



    /**
     * Loads fName as a document of the given type and converts its root with DOM2Consts. Any
     * exception gives null, with an error dialog only when fromTrivial is false. A file that loads
     * but holds no valid constraints gives an empty Vector instead.
     */
    public static Vector readConstraints (String fName, short fileType, boolean fromTrivial) {
        Vector res = null;
        Document consts = null;

        try {
            consts = Loader.loadDocumentAux(fName,null,fileType,true);
            Element root = consts.getDocumentElement();
            res = FSConstraint.DOM2Consts(root);
        }
        catch (Exception e) {
            if (!fromTrivial) JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                    "There was an error while trying to load from file "+fName+
                            "!\nNo constraints loaded.","I/O error",JOptionPane.ERROR_MESSAGE);

            return null;
        }

        return res;
    }


    /**
     * Builds a fresh document on each call, with CLaRK_reg_constraints as the root and one
     * regConstraint child per constraint in list order, which is the shape DOM2Consts reads back.
     */
    private Element constructDOM() {
        Document registers = Loader.getEmptyDocument();
        Element root = registers.createElement("CLaRK_reg_constraints");
        registers.appendChild(root);

        for (int i=0; i<allConsts.size(); i++) {
            Element oneConstraint = ((FSConstraint) allConsts.get(i)).toDOM(registers);
            root.appendChild(oneConstraint);
        }
        return root;
    }


    /**
     * isModified is cleared only when the write to fsa_const.mem succeeds; writes to other files
     * leave it as it is. The error dialog appears even when silent is true.
     */
    private void writeConstraints (Element root, String fileName, short fileType, boolean silent) {

        try {
            DOMPrinter.printDOM(root,fileName,null,null, fileType,silent);
            if (fileName.equals("fsa_const.mem")) isModified = false;
            if (!silent) JOptionPane.showMessageDialog(this,"The constraints were saved successfully in file "
                    +fileName+".", "Process Completed", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this,"Error in writing file "+fileName+"!\n"+"Constraints NOT saved!",
                    "I/O error!", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Matches names exactly and case-sensitively, returning the first index found or -1.
     */
    private int getIndexOf (String name) {
        for (int i=0; i<allConsts.size(); i++)
            if (((FSConstraint) allConsts.get(i)).getName().equals(name))
                return i;

        return -1;
    }


}
