package clark.common;

import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Offers a simple input dialog with an OK and Cancel button
 * (in contrast to the <code>showInputDialog</code> method of JOptionPane).
 * <p>
 * Can be also configured to show a choice box (not only a input field box)
 * then accessed from outside with <code>getChoice</code>.
 *
 */
public class ClarkDialog extends JDialog implements ActionListener{

    /** Holds info about user response. */
    private boolean isConfirmed = false;

    /** The input field for the dialog. */
    private ClarkTextField text;

    /** Stores the (optional) choice made in the choiceBox. */
    private String choice = null;

    /**
      * Call for the Dialog with two buttons (ok, cancel, text field) <br>
      * @param owner Provide access to the parent dialog.
      * @param title The title for this dialog.
      */
    public ClarkDialog(Dialog owner, String title){
        // Modal, so show() in showDialog blocks until actionPerformed disposes the dialog.
        super(owner, title, true);
    }

    /**
      * Call for the Dialog with two buttons (ok, cancel, text field) <br>
      * @param owner Provide access to the parent frame.
      * @param title The title for this dialog.
      */
    public ClarkDialog(Frame owner, String title){
        super(owner, title, true);
    }

    /**
      * Call for the Dialog with two buttons (ok, cancel, text field). <br>
      * Note that default will be an empty string.
      * @param message The text message to show.
      * @return The constructed element or null if the user cancels.
      */
    public String showDialog(String message){
        // A null choiceVector means no choice box is built, and getChoice keeps its previous
        // value.
        return showDialog(message, null, null, null, null);
    }// end showDialog/1


    /**
      * Call for the Dialog with two buttons (ok, cancel, text field). <br>
      * Default value is <code>initialText</code>.
      * @param message The text message to show.
      * @return The constructed element or null if the user cancels.
      */
    public String showDialog(String message, String initialText){
        return showDialog(message, initialText, null, null, null);
    }// end showDialog/2


    /**
      * Call for the Dialog with two buttons (ok, cancel, text field) and choice option. <br>
      * Default value is <code>initialText</code>.
      * <p>
      * The choices are shown below the input field.
      * <p>
      * <b>Results: Returns the text in the input field. The selection is stored in choice.</b>
      * @param message The text message to show.
      * @return The constructed element or null if the user cancels.
      */
    public String showDialog(String message, String initialText, Vector choiceVector, String preSelection, String choiceMessage){
        // Every call creates new components, and its panel replaces the previous call's one.
        JPanel mainPanel = new JPanel(new BorderLayout());

        text = new ClarkTextField(20);
        if (initialText != null){
            text.setText(initialText);
            // The initial text is preselected, so typing replaces it.
            text.selectAll();
        }

        JPanel buttonPane = new JPanel();
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(this);
        okBtn.setDefaultCapable(true);
        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(this);
        buttonPane.add(okBtn);
        buttonPane.add(cancelBtn);

        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(text, BorderLayout.CENTER);
        inputPanel.add(new JLabel(message), BorderLayout.NORTH);
        inputPanel.setBorder(new EmptyBorder(3, 7, 5, 5));
        mainPanel.add(inputPanel, BorderLayout.CENTER);

        mainPanel.add(new JLabel(new ImageIcon("resources/pic/que.gif")), BorderLayout.WEST);
        mainPanel.add(buttonPane, BorderLayout.SOUTH);

        mainPanel.setBorder(new EmptyBorder(2, 5, 2, 5));

        JComboBox choiceBox = null;
        // The choice panel is added only when a choice vector is given. choiceMessage is then used
        // as its label.
        if (choiceVector != null){
            JPanel choicePanel = new JPanel(new GridLayout(2, 1));
            choicePanel.add(new JLabel(choiceMessage));

            choiceBox = new JComboBox(choiceVector);
            // JComboBox ignores a preSelection that is not among the choices.
            choiceBox.setSelectedItem(preSelection);
            choicePanel.add(choiceBox);

            inputPanel.add(choicePanel, BorderLayout.SOUTH);
        }

        getContentPane().removeAll();
        getContentPane().add(mainPanel);
        // pack() comes after all components, including the optional choice panel, so the dialog
        // fits them.
        pack();
        setLocationRelativeTo(getOwner());

        // Enter triggers OK.
        getRootPane().setDefaultButton(okBtn);
        text.requestFocus();
        isConfirmed = false;
        // Blocks until a button disposes the dialog.
        show();

        // Only the OK button sets isConfirmed. Cancel or closing the window returns null.
        if (isConfirmed){
            // choice is read only on OK, from whatever the box shows at that moment.
            if (choiceBox != null) choice = (String) choiceBox.getSelectedItem();
            return text.getText();
        }
        return null;
    }// end showDialog/5


    /**
     * Implements <code>ActionListener</code>.
     * Decides what to do according to the clicked button.
     */
    public void actionPerformed(ActionEvent evt){
        // Action commands equal the button labels, and any command other than "OK" counts as a
        // cancel.
        isConfirmed = evt.getActionCommand().equals("OK");
        this.dispose();
    }// end actionPerformed


/////////////////////////////////// getter/setter section /////////////////////////////////////////

    /**
     * Returns the selection of the choice (if a choice was given), otherwise returns <code>null</code>.
     */
    public String getChoice(){
        return choice;
    }// end getChoice

}// end ClarkDialog
