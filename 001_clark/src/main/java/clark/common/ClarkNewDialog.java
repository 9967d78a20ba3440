package clark.common;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.validator.Validator;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Offers a dialog to choose an element from the allowed ones.
 * It decides what name (all or valid) depending on the selection it gets.
 *
 */
public class ClarkNewDialog extends JDialog implements ActionListener{

    /** To handle the check boxes. */
    private JRadioButton userTags;
    /** To handle the check boxes. */
    private JRadioButton dtdTags;

    /** This box will hold the list of tags. */
    private JComboBox selector;

    /** The field for reading the user tag. */
    private ClarkTextField field;

    /** Label describing the current input. */
    private JLabel label;

    /** Hold all tag names. */
    private Object[] all;

    /** Hold only tag names which is valid in the paste position. */
    private Object[] valid;

    /** Can tell what is is actually shown. */
    private boolean isShowingValid = true;

    /** Stores if method should add attribute or element. */
    private boolean isAttribute = false;

    /** Switch to display all tags. Only exists if the tag can also be valid. */
    private JButton valButton = null;

    /** Stores the chosen name, <code>null</code> if nothing was chosen. */
    private String result = null;

    /**
     * Awakes a new dialog, with a listing of <code>all</code> and <code>valid</code> XML names.
     * One will be shown, depending on what user selects.
     *
     * @param showAttribs If <code>true</code> then the Vectors contain Attributes, not Elements!
     * @param all All names for elements OR attributes, depending on <code>{@link #isAttribute}</code>.
     * @param valid Valid names for elements OR attributes, depending on <code>{@link #isAttribute}</code>.
     * @param title Title for the dialog object.
     */
    public ClarkNewDialog(boolean showAttribs, Object[] all, Object[] valid, String title){
        // The argument order is rearranged. This form never offers the comment button.
        this(all, valid, title, false, showAttribs);
    }

    /**
     * Awakes a new dialog, with a listing of <code>all</code> and <code>valid</code> XML names.
     * One will be shown, depending on what user selects.
     *
     * @param all All names for elements, may be <code>null</code>.
     * @param valid Valid names for elements, may be <code>null</code>.
     * @param title Title for the dialog object.
     */
    public ClarkNewDialog(Object[] all, Object[] valid, String title){
        this(all, valid, title, false, false);
    }

    /**
     * Awakes a new element dialog, with a listing of <code>all</code> and <code>valid</code> XML names.
     * One will be shown, depending on what user selects.
     * <br>
     * Parameter <code>isCommentAllowed</code> decides, if a button for making comments will be added.
     * IMPORTANT: Note that this only benefitial on elements, not attributes!
     *
     * @param all All names for elements, may be <code>null</code>.
     * @param valid Valid names for elements, may be <code>null</code>.
     * @param title Title for the dialog object.
     * @param isCommentAllowed If <code>true</code> will provide a button for comments.
     */
    public ClarkNewDialog(Object[] all, Object[] valid, String title, boolean isCommentAllowed){
        this(all, valid, title, isCommentAllowed, false);
    }


    /**
     * Awakes a new dialog, with a listing of <code>all</code> and <code>valid</code> XML names.
     * One will be shown, depending on what user selects.
     * <p/>
     * Parameter <code>isCommentAllowed</code> decides, if a button for making comments will be added.
     * IMPORTANT: Note that this only benefitial on elements, not attributes!
     * <p/>
     * Parameter <code>isAttrib</code> decides, if this method is used for attributes or elements.
     *
     * @param all             All names for elements, may be <code>null</code>.
     * @param valid           Valid names for elements, may be <code>null</code>.
     * @param title           Title for the dialog object.
     * @param isCommentAllowed If <code>true</code> will provide a button for comments.
     * @param isAttrib        If <code>true</code> then the Vectors contain Attributes, not Elements!
     */
    public ClarkNewDialog(Object[] all, Object[] valid, String title, boolean isCommentAllowed, boolean isAttrib) {
        // Modal, so super.show() in showDialog blocks until a button disposes the dialog.
        super(ClarkEditor.clarkFrame, title, true);
        isAttribute = isAttrib;

        this.all = all;
        this.valid = valid;

        // add panel for the select buttons
        ButtonGroup group = new ButtonGroup();
        JPanel buttonPanel = new JPanel();

        // Only all decides whether DTD mode is available. valid does not.
        boolean hasDTD = (all != null && all.length > 0);
        // The radio button text doubles as its action command, which actionPerformed compares
        // against.
        dtdTags = new JRadioButton("DTD " + (isAttribute ? "Attribute" : "Element"), hasDTD);
        dtdTags.addActionListener(this);
        buttonPanel.add(dtdTags);
        buttonPanel.add(new JLabel(" "));

        userTags = new JRadioButton("User " + (isAttribute ? "Attribute" : "Element"), !hasDTD);
        userTags.addActionListener(this);
        buttonPanel.add(userTags);

        group.add(dtdTags);
        group.add(userTags);

        // Without DTD names the user can only type a name.
        if (!hasDTD) dtdTags.setEnabled(false);

        // add panel for the select box and text field
        JPanel selectPanel = new JPanel();

        field = new ClarkTextField();
        field.setPreferredSize(new Dimension(200, 22));
        // The text field is visible only in user mode.
        field.setVisible(!hasDTD);

        label = new JLabel();
        // The label prefers valid names, then all names, then user input, matching how selector is
        // filled below.
        if (valid != null){
            label.setText("Valid " + (isAttribute ? "Attributes" : "Tags") + " :");
        }
        else if (all != null) label.setText("All " + (isAttribute ? "Attributes" : "Tags") + " :");
        else label.setText("User " + (isAttribute ? "Attribute" : "Tag") + " :");
        selectPanel.add(label);
        selectPanel.add(field);
        selectPanel.add(new JLabel(" "));

        // selector stays null when both arrays are null. If only valid is given, selector is
        // created but never added to the panel.
        if (this.valid != null) selector = new JComboBox(this.valid);
        else if (all != null){
            selector = new JComboBox(this.all);
            // Only all names are known here, so the valid/all toggle is not offered.
            isShowingValid = false;
        }

        if (all != null){
            selector.setVisible(hasDTD);
            selector.setPreferredSize(new Dimension(200, 22));
            selectPanel.add(selector);
        }

        // add panel for the buttons
        JPanel okPanel = new JPanel();

        JButton button = new JButton("OK");
        button.addActionListener(this);
        button.setDefaultCapable(true);
        okPanel.add(button);

        // valButton exists only if both valid and all are non-null. Its text is its action command
        // and is flipped on each press.
        if (isShowingValid && this.all != null){
            valButton = new JButton("All " + (isAttribute ? "Attributes" : "Tags"));
            valButton.addActionListener(this);
            okPanel.add(valButton);
        }

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        okPanel.add(cancelButton);

        // recognize comments
        if (isCommentAllowed && !isAttribute){
            JButton commentButton = new JButton("Insert Comment");
            commentButton.addActionListener(this);
            okPanel.add(commentButton);
        }

        getContentPane().add("North", buttonPanel);
        getContentPane().add("Center", selectPanel);
        getContentPane().add("South", okPanel);
        getRootPane().setDefaultButton(button);
        this.pack();
        setLocationRelativeTo(ClarkEditor.clarkFrame);

        // request the focus for the field
        if (selector != null && selector.isVisible()) selector.requestFocus();
        else field.requestFocus();
    }// end constructor


    /**
     * Implements <code>ActionListener</code>.
     * Decides what to do according to the clicked button.
     */
    public void actionPerformed(ActionEvent evt){

        // Reachable only if the DTD button is enabled, which requires a non-empty all, so selector
        // is not null.
        if (evt.getActionCommand().equals("DTD "+(isAttribute ? "Attribute" : "Element"))){
            selector.setVisible(true);
            field.setVisible(false);

            if (isShowingValid) label.setText("Valid " + (isAttribute ? "Attributes" : "Tags") + " :");
            else label.setText("All " + (isAttribute ? "Attributes" : "Tags") + " :");
            if (valButton != null) valButton.setEnabled(true);

            selector.requestFocus();
            return;
        }
        if (evt.getActionCommand().equals("User "+(isAttribute ? "Attribute" : "Element"))){
            if (selector != null) selector.setVisible(false);
            field.setVisible(true);
            label.setText("User " + (isAttribute ? "Attribute" : "Tag") + " :");
            if (valButton != null) valButton.setEnabled(false);
            field.requestFocus();
            return;
        }
        if (evt.getActionCommand().equals("OK")){
            // A user-typed name must be non-empty after trimming and must pass
            // Validator.testTagname.
            if (userTags.isSelected()){
                String newStr = field.getText().trim();

                // test for empty string
                if (newStr.length() == 0){
                    JOptionPane.showMessageDialog(this, "Empty names not allowed!", "Invalid " + (isAttribute ? "attribute" : "tag") + " name", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The returned position is used as an index into newStr, or -1 if every character
                // passes.
                int posOfInvalid = Validator.testTagname(newStr);
                if (posOfInvalid != -1){
                    JOptionPane.showMessageDialog(this, "Invalid character in " + (isAttribute ? "attribute" : "tag") + " name '" + newStr + "' at position: " + posOfInvalid + ", char: '" + newStr.charAt(posOfInvalid) + "'!", "Invalid Character in " + (isAttribute ? "attribute" : "tag") + " name", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                result = newStr;
            }
            else result = (String) selector.getSelectedItem();
            // Disposing ends the blocking show() in showDialog.
            this.dispose();
            return;
        }
        // Cancel leaves result unchanged, which is null unless an earlier OK set it.
        if (evt.getActionCommand().equals("Cancel")){
            this.dispose();
            return;
        }
        // Only reachable via valButton, which exists only when valid and all are both non-null.
        if (evt.getActionCommand().equals("Valid "+(isAttribute ? "Attributes" : "Tags"))){
            selector.removeAllItems();
            // After removeAllItems, the first name added becomes the selection.
            for (int ib = 0; ib < valid.length; ib++) selector.addItem(valid[ib]);
            valButton.setText("All "+ (isAttribute ? "Attributes" : "Tags"));
            label.setText("Valid " + (isAttribute ? "Attributes" : "Tags") + " :");
            selector.requestFocus();
            this.pack();
        }
        if (evt.getActionCommand().equals("All "+(isAttribute ? "Attributes" : "Tags"))){
            selector.removeAllItems();
            for (int ib = 0; ib < all.length; ib++) selector.addItem(all[ib]);
            valButton.setText("Valid "+ (isAttribute ? "Attributes" : "Tags"));
            label.setText("All " + (isAttribute ? "Attributes" : "Tags") + " :");
            selector.requestFocus();
            this.pack();
        }
        if (evt.getActionCommand().equals("Insert Comment")){
            // A marker string, not a name. It skips the tag-name validation, and callers must tell
            // it apart from real names.
            result = "<!-->";
            this.dispose();
        }
    }// end actionPerformed


    /**
     * Prepares the dialog for the showing.
     * @param initialselection Starting selection for the dialog. If null no selection is done.
     * @return The selected tag, <code>null</code> on cancel.
     */
    public String showDialog(String initialselection) {
        if (initialselection != null){
            // The selector is preset only when all names exist. A value not in the list is ignored
            // by JComboBox.
            if (all != null) selector.setSelectedItem(initialselection);
            // The field gets the same value, so it is ready if the user switches to user mode.
            field.setText(initialselection);
        }
        super.show();

        // check for an empty string - if the user erases it, then its 'null' too
        if (result != null && result.trim().length() == 0) return null;
        return result;
    }// end showDialog/1


}// end class ClarkNewDialog
