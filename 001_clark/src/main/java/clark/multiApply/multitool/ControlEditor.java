package clark.multiApply.multitool;

import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The tool to manipulate multiquery control operators
 */
public class ControlEditor extends JDialog implements ActionListener
{
  private JComboBox typeChooser;   // to select operator type
  private ClarkComboBox xpath;     // for conditional xpath
  private JComboBox targetChooser; // for target labels selection

  private boolean cancelled = true;  // to check whether the user selected cancel
  private JButton okBut;           // OK button to be enabled/disabled

  /** Returns the control operator built with this dialog
   * @return a new Control object or null if the dialog was cancelled
   */
  public Control getControl()
  {
    // The Control type is taken straight from the combo index, which relies on the item order
    // matching the Control type constants (index 1 = IF_XPATH_OP, 5 = GOTO_OP).
    if (cancelled) return null;

    // else
    return new Control((short)typeChooser.getSelectedIndex(),
                       xpath.getText(),
                       (String)targetChooser.getSelectedItem());
  }

  /** Creates a new ControlEditor dialog
   * @param parentWin the parent window
   * @param defControl the control to show initially (if null, then the dialog is empty)
   * @param targs the available targets as extracted from the current multiquery
   */
  public ControlEditor(JDialog parentWin, Control defControl, Vector targs)
  {
    super(parentWin, "Control Operator Editor", true);

    // A null default becomes an EMPTY control, so the dialog opens on "-select type-" with OK
    // disabled and the XPath box disabled.
    if (defControl == null) defControl = new Control(Control.EMPTY, "", "");

    // controls panel
    JPanel panel = new JPanel(new GridLayout(3,1,0,0));
    panel.setBorder(BorderFactory.createTitledBorder("Control Properties"));

    // control type
    JPanel pan = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pan.add(new JLabel(" Type: "));
    typeChooser = new JComboBox();
    typeChooser.addItem("-select type-");
    typeChooser.addItem("IF");
    typeChooser.addItem("IF NOT");
    typeChooser.addItem("IF CHANGED");
    typeChooser.addItem("IF NOT CHANGED");
    typeChooser.addItem("GOTO");
    // Works only because the combo items are added in the same order as the Control type
    // constants; a type above 5 would fall outside the list.
    typeChooser.setSelectedIndex(defControl.type);
    typeChooser.addActionListener(this);
    pan.add(typeChooser);
    panel.add(pan);

    // conditional xpath
    pan = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pan.add(new JLabel(" XPath: "));
    xpath = new ClarkComboBox(defControl.xpath, 30);
    xpath.setPreferredSize(new Dimension(400, 20));
    xpath.setListData(ClarkEditor.SYSINFO.getXPathHistory());
    // The XPath field is editable only for the two XPath conditionals; the other types ignore it.
    xpath.setEnabled((defControl.type == Control.IF_XPATH_OP) || (defControl.type == Control.IF_NOT_XPATH_OP));
    pan.add(xpath);
    panel.add(pan);

    // target label
    pan = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pan.add(new JLabel(" Target: "));
    targetChooser = new JComboBox();
    // The leading blank item lets the dialog start with no target, which validateData then
    // rejects.
    targetChooser.addItem("");
    for (int t=0; t < targs.size(); t++) targetChooser.addItem(targs.get(t));
    targetChooser.addItem("<break>");
    // Editable so a label not yet present in the multiquery can be typed in; a target not in the
    // list still shows as typed text.
    targetChooser.setEditable(true);
    targetChooser.setSelectedItem(defControl.target);
    pan.add(targetChooser);
    panel.add(pan);

    // buttons panel
    JPanel sPanel = new JPanel();
    okBut = new JButton("OK");
    okBut.addActionListener(this);
    // OK stays disabled while index 0 ("-select type-") is chosen, so getControl never builds an
    // EMPTY control from a confirmed dialog.
    okBut.setEnabled(defControl.type > 0);
    sPanel.add(okBut);

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(this);
    sPanel.add(cancel);

    // misc
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(sPanel, BorderLayout.SOUTH);
    pack();
    this.setLocationRelativeTo(getOwner());
  }

  // returns true if the control data are valid (and displays a warning message accordingly)
  private boolean validateData()
  {
    // check whether the operator has valid conditional xpath
    if ((typeChooser.getSelectedIndex() == Control.IF_XPATH_OP) || (typeChooser.getSelectedIndex() == Control.IF_NOT_XPATH_OP))
    {
      String xp = xpath.getText();

      // A blank or whitespace-only XPath is refused before compilation is attempted.
      if (xp.trim().length() == 0)
      {
        JOptionPane.showMessageDialog(this, "No conditional XPath defined!", "No XPath", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      // check whether the xpath is compilable
      try
      {
        // The compiled result is discarded; compiling only proves the expression parses.
        MainXPath.compile(xp);
      }
      catch (Exception ex)
      {
        JOptionPane.showMessageDialog(this, "Error in compiling xpath:\n" + ex.getMessage(), "Invalid XPath", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }

    // check whether a target is defined
    if (targetChooser.getSelectedItem().toString().trim().length() == 0)
    {
      JOptionPane.showMessageDialog(this, "No target label selected !\nPlease, assign one in order to continue.",
                                    "Warning : No Target", JOptionPane.WARNING_MESSAGE);
      return false;
    }

    // else, everything is ok.
    return true;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Type changes arrive as "comboBoxChanged"; only the type chooser is listened to, but the
    // source check keeps other combos from being handled here.
    if (e.getActionCommand().equals("comboBoxChanged"))
    {
      if (e.getSource() == typeChooser)
      {
        int selType = ((JComboBox)e.getSource()).getSelectedIndex();

        // edit conditional xpath according to the current selection
        xpath.setEnabled((selType == Control.IF_XPATH_OP) || (selType == Control.IF_NOT_XPATH_OP));

        // enable OK only for valid selection
        okBut.setEnabled(selType > 0);
      }
    }
    else
    if (e.getActionCommand().equals("Cancel"))
    {
      // Cancel marks the dialog cancelled; closing the window any other way also leaves
      // cancelled true, so getControl returns null.
      cancelled = true;
      dispose();
    }
    else
    if (e.getActionCommand().equals("OK"))
    {
      // The dialog stays open on invalid data so the user can correct it.
      if (!validateData()) return;
      cancelled = false;
      dispose();
    }
  }
}
