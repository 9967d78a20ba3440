/*
 * Lets the user choose, in a modal dialog, which categories of validation message are shown and
 * the colour of each. Each category has a check box paired with a button whose background holds
 * its colour. Picking a colour changes only that background; nothing is saved until OK. OK packs
 * the check boxes into a bit mask and writes the mask and all six colours to ClarkEditor.SYSINFO,
 * while Cancel discards both. The check boxes start from the saved mask through initChecks.
 */
package clark.editor.XMLMessage;

import clark.editor.ClarkEditor;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FilterOptionsDialog extends JDialog implements ActionListener {
    private JPanel elementMessagePanel;
    private JCheckBox misplacedElementCheck;
    private JCheckBox unknownElementCheck;
    private JCheckBox othersElementCheck;
    
    private JPanel attributeMessagePanel;
    private JCheckBox idIDREFAttributeCheck;
    private JCheckBox othersAttributeCheck;
    
    private JPanel constraintMessagePanel;
    private JCheckBox constraintCheck;
    
    /**
     * The background of each colour button is the dialog's working copy of that category's colour,
     * and OK reads it back from there.
     */
    JButton colorButtonElementMisplaced;
    JButton colorButtonElementUnknown;
    JButton colorButtonElementOthers;
    
    JButton colorButtonAttributeIDIDRef;
    JButton colorButtonAttributeOthers;
    
    JButton colorButtonConstraints;
    
    /**
     * The parent frame only positions the dialog; the owner is always the editor's main frame. As
     * the dialog is modal, the final show() blocks, so the constructor returns only after the
     * dialog closes.
     */
    public FilterOptionsDialog(Frame parent){
        super(ClarkEditor.clarkFrame, "Error Filter Options", true);
        
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        elementMessagePanel = new JPanel();
        elementMessagePanel.setBorder(BorderFactory.createTitledBorder("Element Errors"));
        
        // There are three rows and six components, so GridLayout fixes the rows and derives two
        // columns, placing each check box beside its colour button.
        JPanel subP = new JPanel(new GridLayout(3, 1));
        
        // This true default is overwritten by initChecks before the dialog appears.
        misplacedElementCheck = new JCheckBox("Misplaced  ", true);
        colorButtonElementMisplaced = new JButton("Select");
        // Each SelectN command routes its button to its own colour chooser branch in
        // actionPerformed.
        colorButtonElementMisplaced.setActionCommand("Select1");
        colorButtonElementMisplaced.setBackground(ClarkEditor.SYSINFO.getElMislacedColor());
        
        colorButtonElementMisplaced.setForeground(Color.white);
        colorButtonElementMisplaced.addActionListener(this);
        subP.add(misplacedElementCheck);
        subP.add(colorButtonElementMisplaced);
        
        unknownElementCheck = new JCheckBox("Undefined  ", true);
        colorButtonElementUnknown = new JButton("Select");
        colorButtonElementUnknown.setActionCommand("Select2");
        colorButtonElementUnknown.setBackground(ClarkEditor.SYSINFO.getElUnknownColor());
        
        colorButtonElementUnknown.setForeground(Color.white);
        colorButtonElementUnknown.addActionListener(this);
        subP.add(unknownElementCheck);
        subP.add(colorButtonElementUnknown);
        
        othersElementCheck = new JCheckBox("Others  ", true);
        colorButtonElementOthers = new JButton("Select");
        colorButtonElementOthers.setActionCommand("Select3");
        colorButtonElementOthers.setBackground(ClarkEditor.SYSINFO.getElOthersColor());
        
        colorButtonElementOthers.setForeground(Color.white);
        colorButtonElementOthers.addActionListener(this);
        subP.add(othersElementCheck);
        subP.add(colorButtonElementOthers);
        
        elementMessagePanel.add(subP);
        
        p.add(elementMessagePanel);
        
        attributeMessagePanel = new JPanel();
        attributeMessagePanel.setBorder(BorderFactory.createTitledBorder("Attribute Errors"));
        
        // Two rows with four components, so again a column of check boxes beside a column of
        // buttons.
        JPanel subP1 = new JPanel(new GridLayout(2, 1));
        
        idIDREFAttributeCheck = new JCheckBox("ID & IDRef  ", true);
        colorButtonAttributeIDIDRef = new JButton("Select");
        colorButtonAttributeIDIDRef.setActionCommand("Select4");
        colorButtonAttributeIDIDRef.setBackground(ClarkEditor.SYSINFO.getAttrIDIDRefColor());
        
        colorButtonAttributeIDIDRef.setForeground(Color.white);
        colorButtonAttributeIDIDRef.addActionListener(this);
        subP1.add(idIDREFAttributeCheck);
        subP1.add(colorButtonAttributeIDIDRef);
        
        othersAttributeCheck = new JCheckBox("Others  ", true);
        colorButtonAttributeOthers = new JButton("Select");
        colorButtonAttributeOthers.setActionCommand("Select5");
        colorButtonAttributeOthers.setBackground(ClarkEditor.SYSINFO.getAttrOthersColor());
        
        colorButtonAttributeOthers.setForeground(Color.white);
        colorButtonAttributeOthers.addActionListener(this);
        subP1.add(othersAttributeCheck);
        subP1.add(colorButtonAttributeOthers);
        
        attributeMessagePanel.add(subP1);
        
        p.add(attributeMessagePanel);
        
        constraintMessagePanel = new JPanel();
        constraintMessagePanel.setBorder(BorderFactory.createTitledBorder("Constraint Messages"));
        
        // One row with two components puts the check box and its button side by side.
        JPanel subP2 = new JPanel(new GridLayout(1,1));
        constraintCheck = new JCheckBox("All Children", true);
        colorButtonConstraints = new JButton("Select");
        colorButtonConstraints.setActionCommand("Select6");
        colorButtonConstraints.setBackground(ClarkEditor.SYSINFO.getConstraintsColor());
        
        colorButtonConstraints.setForeground(Color.white);
        colorButtonConstraints.addActionListener(this);
        subP2.add(constraintCheck);
        subP2.add(colorButtonConstraints);
        
        constraintMessagePanel.add(subP2);
        
        p.add(constraintMessagePanel);
        
        getContentPane().add("North", p);
        
        JPanel southPanel = new JPanel();
        
        // OK and Cancel carry their labels as action commands; OK is also the root pane's default
        // button, so pressing Enter confirms.
        JButton ok = new JButton("OK");
        ok.addActionListener(this);
        ok.setDefaultCapable( true );
        southPanel.add(ok);
        
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this);
        southPanel.add(cancel);
        
        getContentPane().add("South", southPanel);
        getRootPane().setDefaultButton(ok);
        
        // Must run after all six check boxes exist and before show(), which blocks.
        initChecks();
        
        pack();
        setLocationRelativeTo(parent);
        show();
    }
    
    /**
     * Dispatches on the action command, and each branch returns, so at most one branch runs.
     */
    public void actionPerformed(ActionEvent event){
        if(event.getActionCommand().equals("OK")){
            // Each checked box adds a distinct bit, so the sum equals their bitwise OR: misplaced
            // 1, undefined 2, other elements 4, ID and IDRef 8, other attributes 16, constraints
            // 32. E.g. checking only misplaced and constraints gives 33.
            short mask = 0;
            if(misplacedElementCheck.isSelected()) mask += 1;
            if(unknownElementCheck.isSelected()) mask += 2;
            if(othersElementCheck.isSelected()) mask += 4;
            
            if(idIDREFAttributeCheck.isSelected()) mask += 8;
            if(othersAttributeCheck.isSelected()) mask += 16;
            
            if(constraintCheck.isSelected()) mask += 32;
            
            ClarkEditor.SYSINFO.setMask(mask);
            
            // The colours are passed in the same category order as the mask bits, read from the
            // button backgrounds.
            ClarkEditor.SYSINFO.updateValidatingMessageColors(colorButtonElementMisplaced.getBackground(), 
                                                colorButtonElementUnknown.getBackground(), colorButtonElementOthers.getBackground(),
                                                colorButtonAttributeIDIDRef.getBackground(), colorButtonAttributeOthers.getBackground(),
                                                colorButtonConstraints.getBackground());
            
            dispose();
            return;
        }
        
        // Closes without touching SYSINFO, so any colour picks made in this session are lost.
        if(event.getActionCommand().equals("Cancel")){
            dispose();
            return; 
        }
        
        if(event.getActionCommand().equals("Select1")){
            // showDialog returns null when the chooser is cancelled, which leaves the current
            // colour unchanged.
            Color c = JColorChooser.showDialog(this, "Choose a Color", colorButtonElementMisplaced.getBackground());
            if(c != null) colorButtonElementMisplaced.setBackground(c);
            return; 
        }
        
        if(event.getActionCommand().equals("Select2")){
            Color c = JColorChooser.showDialog(this, "Choose a Color", colorButtonElementUnknown.getBackground());
            if(c != null) colorButtonElementUnknown.setBackground(c);
            return; 
        }
        
        if(event.getActionCommand().equals("Select3")){
            Color c = JColorChooser.showDialog(this, "Choose a Color", colorButtonElementOthers.getBackground());
            if(c != null) colorButtonElementOthers.setBackground(c);
            return; 
        }
        
        if(event.getActionCommand().equals("Select4")){
            Color c = JColorChooser.showDialog(this, "Choose a Color", colorButtonAttributeIDIDRef.getBackground());
            if(c != null) colorButtonAttributeIDIDRef.setBackground(c);
            return; 
        }
        
        if(event.getActionCommand().equals("Select5")){
            Color c = JColorChooser.showDialog(this, "Choose a Color", colorButtonAttributeOthers.getBackground());
            if(c != null) colorButtonAttributeOthers.setBackground(c);
            return; 
        }
        if(event.getActionCommand().equals("Select6")){
            Color c = JColorChooser.showDialog(this, "Choose a Color", colorButtonConstraints.getBackground());
            if(c != null) colorButtonConstraints.setBackground(c);
            return; 
        }
    }
    
    /**
     * Sets each check box from its bit of the saved mask, so the dialog opens showing the current
     * filter; e.g. a mask of 5 checks only misplaced and other elements.
     */
    private void initChecks(){
        ClarkEditor.SYSINFO.getMask();
        short mask = ClarkEditor.SYSINFO.getMask();
        if((mask&1) != 0) misplacedElementCheck.setSelected(true);
        else misplacedElementCheck.setSelected(false);
        
        if((mask&2) != 0) unknownElementCheck.setSelected(true);
        else unknownElementCheck.setSelected(false);
        
        if((mask&4) != 0) othersElementCheck.setSelected(true);
        else othersElementCheck.setSelected(false);
        
        if((mask&8) != 0) idIDREFAttributeCheck.setSelected(true);
        else idIDREFAttributeCheck.setSelected(false);
        
        if((mask&16) != 0) othersAttributeCheck.setSelected(true);
        else othersAttributeCheck.setSelected(false);
        
        if((mask&32) != 0) constraintCheck.setSelected(true);
        else constraintCheck.setSelected(false);
    }
    
}
