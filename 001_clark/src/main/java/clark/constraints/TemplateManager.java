/*
 * Modal dialog for editing a list of template strings. Edits go to a copy, workTemplates, shown in
 * a single-selection JList; New and Edit read text through a ClarkDialog and accept it only if
 * isValidTemplate builds a CharFDA from it without an exception. OK copies the working list back
 * into the caller's Vector in place and closes, while Cancel sets templates to null and closes.
 * showDialog blocks until the dialog is disposed, so it returns true only after OK left at least
 * one template.
 */
package clark.constraints;

import clark.common.ClarkDialog;
import clark.fa.CharFDA;
import clark.tfsa.TripleFSAEngine;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class TemplateManager extends JDialog implements ActionListener
{
  private Vector templates, workTemplates;
  private JList list;

  public TemplateManager(JDialog dd, Vector templates)
    {
      super(dd, "Templates Manager", true);

      // A null argument is replaced by a new Vector the caller never sees, so OK results reach the
      // caller only through a Vector it passed in.
      if (templates==null) templates = new Vector();
      this.templates = templates;

      workTemplates = new Vector();
      // Working on a copy lets Cancel discard edits without touching the caller's Vector.
      for (int i=0; i<templates.size(); i++)
        workTemplates.add(templates.get(i));

      JPanel jp1 = new JPanel(new BorderLayout());
      list = new JList(workTemplates);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      jp1.add(new JScrollPane(list), BorderLayout.CENTER);

      // Six cells: three buttons, an empty label as a spacer, then Cancel and OK.
      GridLayout gl = new GridLayout(6, 1);
      gl.setVgap(3);

      JPanel jp = new JPanel(gl);
      jp.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

      JButton jb = new JButton("New");
      jb.addActionListener(this);
      jp.add(jb);

      jb = new JButton("Edit");
      jb.addActionListener(this);
      jp.add(jb);

      jb = new JButton("Remove");
      jb.addActionListener(this);
      jp.add(jb);

      jp.add(new JLabel());

      jb = new JButton("Cancel");
      jb.addActionListener(this);
      jp.add(jb);

      jb = new JButton("OK");
      jb.addActionListener(this);
      jp.add(jb);

      jp1.add(jp, BorderLayout.EAST);

      getContentPane().add(jp1);
      pack();
      setSize(250, 200);
      setLocationRelativeTo(dd);
    }

  public boolean showDialog()
    {
      show();
      return (templates!=null && templates.size()>0);
    }

  public void actionPerformed(ActionEvent ae)
    {
      // Dropping the reference is what makes showDialog return false after Cancel.
      if (ae.getActionCommand().equals("Cancel")) { templates = null; dispose(); return; }
      if (ae.getActionCommand().equals("OK"))
      {
        // Cleared and refilled rather than replaced, so the caller's own Vector holds the result.
        templates.clear();

        for (int i=0; i<workTemplates.size(); i++)
          templates.add(workTemplates.get(i));

        dispose(); return;
      }

      if (ae.getActionCommand().equals("New"))
      {
        ClarkDialog md = new ClarkDialog(this, "New Template");
        String ss = md.showDialog("Please type the template:", null);

        // Blank or cancelled input is ignored silently; accepted text is stored trimmed.
        if (ss==null || ss.trim().length()==0)
          return;

        String vmsg = isValidTemplate(ss);
        if (vmsg!=null)
        {
          JOptionPane.showMessageDialog(this, "Incorrect template!\n" + vmsg);
          return;
        }

        workTemplates.add(ss.trim());
        // setListData is called after each change so the JList shows the Vector's new contents.
        list.setListData(workTemplates);
        return;
      }

      if (ae.getActionCommand().equals("Edit"))
      {
        int index = list.getSelectedIndex();
        // Edit and Remove do nothing when no row is selected.
        if (index==-1) return;

        ClarkDialog md = new ClarkDialog(this, "Edit Template");
        String ss = md.showDialog("Please edit the template:",
          (String)list.getSelectedValue());

        if (ss==null || ss.trim().length()==0)
          return;

         String vmsg = isValidTemplate(ss);
         if (vmsg!=null)
         {
           JOptionPane.showMessageDialog(this, "Incorrect template!\n" + vmsg);
           return;
         }

         workTemplates.setElementAt(ss.trim(), index);
         list.setListData(workTemplates);
         return;
      }

      if (ae.getActionCommand().equals("Remove"))
      {
        int index = list.getSelectedIndex();
        if (index==-1) return;

        workTemplates.remove(index);
        list.setListData(workTemplates);
      }
    }

  // non null is an error message
  private String isValidTemplate(String sTemplate)
    {
      // Any exception raised while building the automaton is reported through its message;
      // returning null means the template was accepted.
      try{
        new CharFDA(sTemplate, "EMPTY", TripleFSAEngine.se, false);
      }
      catch(Exception e){return e.getMessage();}
      return null;
    }
}
