/*
 * Shows a modal dialog asking for a tokenizer and a whitespace filter, then turns a table of type
 * names to feature-name Vectors into ValueConstraint objects. Because the dialog is modal, show()
 * blocks until actionPerformed records which button was pressed and disposes the dialog; only then
 * does generate read the combo selections. The result starts with one constraint listing all type
 * names, followed by one constraint per type that has features.
 */
package clark.trale.hierarchy;

import clark.constraints.ValueConstraint;
import clark.editor.ClarkEditor;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HierarchyConstraintGenerator implements ActionListener {
  private JDialog  dialog;
  /**
   * Set by actionPerformed and read after the modal dialog closes. Closing the window without a
   * button leaves it false.
   */
  private boolean boo=false;
  public Vector generate (Hashtable hierarchyTable) {
    // Modal, so the show() call below does not return until the dialog is disposed.
    dialog=new JDialog (ClarkEditor.clarkFrame,"Please supply the following information:",true);
    JPanel container=new JPanel (new GridLayout (6,1));
    JLabel label=new JLabel ("   Hierarchy types count: "+hierarchyTable.size()+".   ",JLabel.CENTER);
    label.setForeground (Color.red);
    container.add (label);
    container.add (new JLabel ("    Choose a tokenizer for type names:    "));
    JComboBox tokChooser=new JComboBox();
    Enumeration e=ClarkEditor.MEMORY.getTokenizersNames();
    while (e.hasMoreElements())
      tokChooser.addItem ((String) e.nextElement());

    container.add (tokChooser);
    container.add (new JLabel ("  Choose a filter for Whitespaces:  "));

     JComboBox filterChooser=new JComboBox();
    Enumeration e2=ClarkEditor.MEMORY.getFiltersNames();

    while (e2.hasMoreElements())
      filterChooser.addItem ((String) e2.nextElement());

    container.add (filterChooser);

    JPanel buttonPanel=new JPanel();
    JButton acceptButton=new JButton ("Generate");
    acceptButton.addActionListener (this);
    buttonPanel.add (acceptButton);
    JButton cancelButton=new JButton ("Skip");
    cancelButton.addActionListener(this);
    buttonPanel.add (cancelButton);
    container.add (buttonPanel);

    dialog.getContentPane().add (container);
    dialog.setSize (300,240);
    dialog.setLocationRelativeTo (dialog.getOwner());
    dialog.show();
    // Null means Skip was pressed or the window was closed.
    if (!boo) return null;

    // getSelectedItem returns null when the combo box is empty. Only the filter is checked for
    // null below.
    String tokenizer=(String) tokChooser.getSelectedItem();
    String filter=(String)filterChooser.getSelectedItem();

    Vector generatedConstraints=new Vector();
    String allTypeNames=""; 
    // Hashtable key order is unspecified, so the order of names and of per-type constraints can
    // vary between runs.
    e=hierarchyTable.keys();    
    while (e.hasMoreElements()) {
      String tmp=(String)e.nextElement();
      allTypeNames=allTypeNames+tmp+" ";
      Vector vtmp=(Vector) hierarchyTable.get(tmp);
      // Featureless types get no constraint of their own but still appear in the all-types list.
      if (vtmp.size()==0) continue;
      generatedConstraints.add (generateConst4Type(tmp,vtmp,tokenizer,filter));
    }
    ValueConstraint valconst = new ValueConstraint("types","All types in the signature",4,"//struc[not(@type)]",allTypeNames,102);  
    valconst.setActive (true);
    valconst.setTargetAttr ("type");
    valconst.setTokenizer(tokenizer);
    if (filter!=null) valconst.setFilter (filter);
     
    // Puts the all-types constraint in front of the per-type ones.
    generatedConstraints.insertElementAt (valconst,0);
    return generatedConstraints;
  }


  public void actionPerformed (ActionEvent e) {
    // A JButton's action command defaults to its label, so this tells "Generate" apart from
    // "Skip".
    boo=e.getActionCommand().equals ("Generate");
    dialog.dispose();
  }

  /**
   * Joins the feature names with spaces and keeps a trailing space, e.g. [case, agr] gives "case
   * agr ". The context selects feature elements without their own fn attribute whose parent is a
   * struc of this type.
   */
  private ValueConstraint generateConst4Type (String typename,Vector features,String tokenizer,String filter) {
   String concatFNames="";
   for (int i=0;i<features.size();i++) 
    concatFNames=concatFNames+(String)features.get(i)+" ";   
   
   String context1="parent::struc[@type = \""+typename+"\"] and not(@fn)" ;

   ValueConstraint valconst = new ValueConstraint(typename+"_features","Features of type "+typename,4,"feature["+context1+"]",concatFNames,102);  
    valconst.setActive (true);
    valconst.setTargetAttr ("fn");
    valconst.setTokenizer(tokenizer);
    if (filter!=null) valconst.setFilter (filter);
    return valconst;
  }

}
