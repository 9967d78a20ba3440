package clark.constraints;

import clark.common.UnifiedTableModel;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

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

/**
 * This class implements the Group editor window.
 * Its life cycle in our case is as long as the create-show-getRez-dispose
 * sequence. Its function is just to extract a list with the names of the
 * constraints that belong to the group being edited/created.
 */
public class ConstraintGroupEditor extends JDialog implements ActionListener
{
  private ClarkTextField gName;
  private ClarkTextField gContext;
  private JTable table;
  private ConstraintGroup current = null;
  
  /**
   * builds and initializes the GUI
   * itself.
   */
  ConstraintGroupEditor()
  {
    // The dialog is modal, so showEditor blocks until OK or Cancel disposes it.
    super(ClarkEditor.clarkFrame, "Constraints Group Editor", true);
    
    JPanel Box = new JPanel(new BorderLayout());
    JPanel informationPanel = new JPanel(new GridLayout(2, 2, 3, 3));
    
    informationPanel.add(new JLabel("Group Name: "));
    gName = new ClarkTextField();
    informationPanel.add(gName);
    informationPanel.add(new JLabel("Context(XPath): "));
    gContext = new ClarkTextField();
    informationPanel.add(gContext);
    
    Box.add(informationPanel, BorderLayout.NORTH);
    JPanel pa = new JPanel();
    JButton bb = new JButton("OK");
    // Enter triggers OK, which runs the same validation as a click.
    getRootPane().setDefaultButton(bb);
    bb.addActionListener(this);
    pa.add(bb);
    bb = new JButton("Cancel");
    bb.addActionListener(this);
    pa.add(bb);
    table = new JTable();
    table.getTableHeader().setReorderingAllowed(false);
    Box.add(new JScrollPane(table), BorderLayout.CENTER);
    Box.add(pa, BorderLayout.SOUTH);
    getContentPane().add(Box);
  }
  
  /**
   * Shows the window itself, if a group_def is
   * supplied it's data is inserted into the fields
   * and the table before the form is displayed.
   * The show method doesn't return until the window is closed 
   *
   * @param constraints Vector
   * @param group_def ConstraintGroup
   */
  public void showEditor(Vector constraints, ConstraintGroup group_def)
  {
    // With no group_def the fields keep whatever text an earlier call left in them.
    if (group_def!=null)
    {
      gName.setText(group_def.name);
      gContext.setText(group_def.contextXPath);
      
    }
    Vector data = new Vector();
    //scan the constraints
    for (int i = 0; i < constraints.size(); i++)
    {
      ValueConstraint constr = (ValueConstraint) constraints.get(i);
      // Type 3 constraints are never listed, so they can't be added to a group through this
      // dialog.
      if (constr.getConstraintType() == 3) continue;
      Vector rw = new Vector();
      rw.add(constr.getName());
      rw.add(ValueConstraint.getTypeText(constr.getConstraintType()));
      // Rows for constraints already in the group start checked; the lookup matches on name.
      if (group_def!=null)
        rw.add(new Boolean(group_def.constNames.indexOf(constr.getName())!=-1));
      else 
       rw.add(new Boolean(false));
      data.add(rw);
    }
    UnifiedTableModel utm = new UnifiedTableModel(data, new String[] {"Constraint", "Type", "Add?"});
    // Only the Add? column can be edited; name and type are read only.
    utm.setColumnEditable(2, true);
    table.setModel(utm);
    pack();
    setLocationRelativeTo(ClarkEditor.clarkFrame);
    super.show();
  }
  
  /**
   * @return ConstraintGroup
   */
  public ConstraintGroup getNewGroup()
  {
    return current;
  }
  
  /**
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    // Actions are told apart by button label, so renaming a button breaks this dispatch.
    if (e.getActionCommand().equals("Cancel"))
    {
      dispose();
      // Cancel leaves getNewGroup returning null.
      current = null;
      return;
    }
    
    if (e.getActionCommand().equals("OK"))
    {
      //test to see if we have a name of the group
      String name = gName.getText();
      if (name == null || name.trim().length() == 0)
      {
        errorMessage("Constraints Group name not specified!");
        // On invalid input the dialog stays open and current is left unchanged.
        return;
      }
      String context = gContext.getText();
      if (context == null || context.trim().length() == 0)
      {
        errorMessage("Context (XPath) expression not specified!");
        return;
      }
      //test XPath expr to see if it is correct
      try
      {
        // Only compilation is tested here; the expression is not run against any document.
        MainXPath.compile(context);
      }
      catch (ParseException pe)
      {
        errorMessage("Unable to parse XPath expression:\n"+ 
                    pe.getMessage());
        return;
      }
      //form the list of checked rows - return value
      Vector names = new Vector();
      for (int i = 0; i < table.getRowCount(); i++)
      {
        // Column 2 must hold Boolean values, since the model was built with Boolean cells.
        if (((Boolean)table.getModel().getValueAt(i, 2)).booleanValue())
          names.add(table.getModel().getValueAt(i,0));
      }
      // A group with no checked constraints is still accepted here, although DOM2Groups later
      // skips such a group.
      current = new ConstraintGroup(name, names, context);
      dispose();
      return;
      }
      
      
  }
  
  private void errorMessage(String text)
  {
    JOptionPane.showMessageDialog(this, text,
      "Incorrect Data", JOptionPane.ERROR_MESSAGE);
  }
}
