/*
 * Collects a name and a kind for a new tokenizer in a modal dialog. After it closes the caller
 * reads isCancel and, when that is false, getName, useCurrent, isPrimitive and getParentTokenizer.
 * actionPerformed keeps the dialog open until the trimmed name has at least two chars, is not
 * already in ClarkEditor.MEMORY, and a parent is chosen when the complex kind is selected.
 */
package clark.tokenizer;

import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal dialog for a new tokenizer: its name, and whether it is a copy of the
 * selected tokenizer, a new primitive one, or a new complex one with a parent.
 */
public class NewTokenizerDialog extends JDialog implements ActionListener {

  /**
   * Starts true so that closing the window from its frame, which does not go through
   * actionPerformed, still reads as a cancel.
   */
  private boolean cancel = true;

  private ClarkTextField nameField;

  private JRadioButton copyButton;

  private JRadioButton primitiveButton;

  private JRadioButton complexButton;

  private JComboBox parents;

  /**
   * Stays null unless OK passes every check.
   */
  private String name = null;

  /**
   * @param rowSelected a tokenizer is selected and may be copied
   * @param selectedName the selected tokenizer
   */
  public NewTokenizerDialog(boolean rowSelected, String selectedName) {
    super(ClarkEditor.clarkFrame, "New Tokenizer", true);

    JPanel namePanel = new JPanel();
    namePanel.add(new JLabel("Tokenizer name : "));
    nameField = new ClarkTextField();
    nameField.setPreferredSize(new Dimension(200, 20));
    namePanel.add(nameField);

    ButtonGroup group = new ButtonGroup();
    JPanel typePanel = new JPanel(new GridLayout(0, 1));
    // The copy button is always created and grouped but is shown only when a row is selected;
    // otherwise primitive is preselected, so useCurrent stays false.
    copyButton = new JRadioButton("Copy of " + selectedName);
    primitiveButton = new JRadioButton("Primitive tokenizer");
    complexButton = new JRadioButton("Complex tokenizer with parent :");
    group.add(copyButton);
    group.add(primitiveButton);
    group.add(complexButton);
    if (rowSelected) {
      typePanel.add(copyButton);
    }
    typePanel.add(primitiveButton);
    JPanel complexPanel = new JPanel(new BorderLayout());
    complexPanel.add(complexButton, BorderLayout.WEST);
    LinkedList toks = new LinkedList();
    // Each tokenizer name in MEMORY goes through DTDImpl.insertElementInList into toks, and that
    // list then fills the parent combo box.
    Enumeration en = ClarkEditor.MEMORY.getTokenizersNames();
    while (en.hasMoreElements()) {
      DTDImpl.insertElementInList(toks, (String) en.nextElement());
    }
    parents = new JComboBox(toks.toArray());
    // The selected tokenizer becomes the default parent only if its name is listed; otherwise the
    // combo keeps its first item, or null when no names exist.
    if (rowSelected && toks.indexOf(selectedName) != -1) {
      parents.setSelectedItem(selectedName);
    }
    complexPanel.add(parents, BorderLayout.CENTER);
    typePanel.add(complexPanel);
    if (rowSelected) {
      copyButton.setSelected(true);
    } else {
      primitiveButton.setSelected(true);
    }

    JPanel buttons = new JPanel();
    JButton b = new JButton("OK");
    b.addActionListener(this);
    buttons.add(b);
    // Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(b);
    b = new JButton("Cancel");
    b.addActionListener(this);
    buttons.add(b);

    getContentPane().add(namePanel, BorderLayout.NORTH);
    getContentPane().add(typePanel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(ClarkEditor.clarkFrame);
  }

  public void actionPerformed(ActionEvent ae) {
    // A JButton's action command is its label by default, so any command other than "Cancel" is
    // handled as OK.
    if (ae.getActionCommand().equals("Cancel")) {
      cancel = true;
      dispose();
      return;
    }
    // Trimmed first, so "  ab " is accepted as "ab" and " a " fails the two-letter check.
    String n = nameField.getText().trim();
    if (n.length() == 0) {
      JOptionPane.showMessageDialog(this, "Please enter a name for the tokenizer.", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (n.length() == 1) {
      JOptionPane.showMessageDialog(this, "Tokenizer name must have at least two letters.",
                                    "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Names are compared exactly through MEMORY.getTokenizer, so a name differing only in case is
    // not caught here.
    if (ClarkEditor.MEMORY.getTokenizer(n) != null) {
      JOptionPane.showMessageDialog(this, "Tokenizer " + n + " already exists !", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // A parent is required only for the complex kind; the copy and primitive kinds pass whatever
    // the combo holds, including null when no tokenizers exist.
    if (complexButton.isSelected() && parents.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, "Please, choose a parent tokenizer !", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Both fields are set only here, after all checks, so a rejected OK leaves the dialog open and
    // still cancelled.
    name = n;
    cancel = false;
    dispose();
  }

  public boolean isCancel() {
    return cancel;
  }

  /**
   * The new tokenizer is a copy of the selected one.
   */
  public boolean useCurrent() {
    return copyButton.isSelected();
  }

  public boolean isPrimitive() {
    return primitiveButton.isSelected();
  }

  /**
   * The name of the new tokenizer.
   */
  public String getName() {
    return name;
  }

  /**
   * The parent of a new complex tokenizer.
   */
  public String getParentTokenizer() {
    // Returned whatever kind was chosen; it is null when no tokenizer names were listed.
    return (String) parents.getSelectedItem();
  }
}
