/*
 * Modal dialog for the editor's five base colors: tags, text, attribute values, comments and
 * background. It copies the current values from SYSINFO into working fields, shows each one on a
 * button's background, and lets each button open a color chooser that updates only its working
 * field. OK writes all five back in one call when any differs and records that in ok. Reset and
 * the choosers change only the working copy until then, and Cancel discards it. A further button
 * opens the color scheme editor, which stores its own changes independently.
 */
package clark.editor.ColorManagement;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * VisualsManager prompts the user to change application colors.
 * 
 */
public class VisualsManager extends JDialog implements ActionListener {
    JButton tagColor, textColor, attrColor, commColor, bgColor;
    JLabel tagLabel, textLabel, attrLabel, commLabel, bgLabel;
    /**
     * Working colors, shown on the matching buttons and written to SYSINFO only on OK.
     */
    Color tagC, textC, attrC, commC, bgC;
    /**
     * False unless OK found at least one changed color.
     */
    public boolean ok;
    
    
    /**
     * Creates a new VisualsManager dialog.
     */
    public VisualsManager()    {
        super(ClarkEditor.clarkFrame, "Visuals manager", true);
        tagC=ClarkEditor.SYSINFO.getTagColor();
        textC=ClarkEditor.SYSINFO.getTextColor();
        attrC=ClarkEditor.SYSINFO.getAttrColor();
        commC=ClarkEditor.SYSINFO.getCommentColor();
        bgC=ClarkEditor.SYSINFO.getBgColor();
        ok=false;
        getContentPane().setLayout(new BorderLayout());        
        JPanel center=new JPanel(new GridLayout(5,2,15,5));
        center.setBorder(BorderFactory.createTitledBorder("Colors Info"));
        tagLabel=new JLabel("Tag Color");
        center.add(tagLabel);
        tagColor=new JButton("Change");
        // Each Change button gets its own action command because all five share the same label,
        // and actionPerformed dispatches on the command.
        tagColor.setActionCommand("Tag Color");
        tagColor.addActionListener(this);
        tagColor.setBackground(tagC);
        center.add(tagColor);
        textLabel=new JLabel("Text Color");
        center.add(textLabel);
        textColor=new JButton("Change");
        textColor.setActionCommand("Text Color");
        textColor.addActionListener(this);
        textColor.setBackground(textC);
        center.add(textColor);
        attrLabel=new JLabel("Attribute Color");
        center.add(attrLabel);
        attrColor=new JButton("Change");
        attrColor.setActionCommand("Attribute Color");
        attrColor.addActionListener(this);
        attrColor.setBackground(attrC);
        center.add(attrColor);
        commLabel=new JLabel("Comment Color");
        center.add(commLabel);
        commColor=new JButton("Change");
        commColor.setActionCommand("Comment Color");
        commColor.addActionListener(this);
        commColor.setBackground(commC);
        center.add(commColor);
        bgLabel=new JLabel("Background Color");
        center.add(bgLabel);
        bgColor=new JButton("Change");
        bgColor.setActionCommand("Background Color");
        bgColor.addActionListener(this);
        bgColor.setBackground(bgC);
        center.add(bgColor);
        getContentPane().add("Center",center);
        
        JPanel south=new JPanel();
        JButton button=new JButton("OK");
        button.setDefaultCapable(true);
        getRootPane().setDefaultButton(button);
        button.addActionListener(this);
        south.add(button);
        button=new JButton("Reset");
        button.addActionListener(this);
        south.add(button);
        button=new JButton("Cancel");
        button.addActionListener(this);
        south.add(button);
        button=new JButton("Color Schemes");
        button.addActionListener(this);
        south.add(button);
        getContentPane().add("South",south);
        pack();
        setLocationRelativeTo(getOwner());        
    }

    
    public void actionPerformed(ActionEvent e)    {
        if (e.getActionCommand().equals("OK"))    {
            // Compares every working color with the stored one. OK with nothing changed, or after
            // a Reset to values that already match, skips updateColors and leaves ok false.
            ok=(!tagC.equals(ClarkEditor.SYSINFO.getTagColor())) ||
               (!textC.equals(ClarkEditor.SYSINFO.getTextColor())) ||
               (!attrC.equals(ClarkEditor.SYSINFO.getAttrColor())) ||
               (!commC.equals(ClarkEditor.SYSINFO.getCommentColor())) ||
               (!bgC.equals(ClarkEditor.SYSINFO.getBgColor()));
            if (ok)    {
                ClarkEditor.SYSINFO.updateColors(tagC, textC, attrC, commC, bgC);
            }
            dispose();        
        }else if (e.getActionCommand().equals("Reset"))    {
            // Fixed defaults, applied to the working colors and buttons only; they reach SYSINFO
            // only if OK follows.
            tagC = Color.blue;
            textC = Color.black;
            attrC = Color.green;
            bgC = Color.lightGray;
            commC = Color.gray;
            tagColor.setBackground(tagC);
            textColor.setBackground(textC);
            attrColor.setBackground(attrC);
            commColor.setBackground(commC);
            bgColor.setBackground(bgC);
        }else if (e.getActionCommand().equals("Cancel"))    {
            dispose();    
        }else if (e.getActionCommand().equals("Tag Color"))    {
            // A null result means the chooser was closed without a choice, so the color is kept.
            Color color=JColorChooser.showDialog(VisualsManager.this,
                                                 "Choose tag color", tagC);
            if (color!=null)    {
                tagC=color;
                tagColor.setBackground(tagC);
            }
        }else if (e.getActionCommand().equals("Text Color"))    {
            Color color=JColorChooser.showDialog(VisualsManager.this,
                                                 "Choose text color", textC);
            if (color!=null)    {
                textC=color;
                textColor.setBackground(textC);
            }
        }else if (e.getActionCommand().equals("Attribute Color"))    {
            Color color=JColorChooser.showDialog(VisualsManager.this,
                                                 "Choose attribute value color", attrC);
            if (color!=null)    {
                attrC=color;
                attrColor.setBackground(attrC);
            }
        }else if (e.getActionCommand().equals("Comment Color"))    {
            Color color=JColorChooser.showDialog(VisualsManager.this,
                                                 "Choose comments color", commC);
            if (color!=null)    {
                commC=color;
                commColor.setBackground(commC);
            }
        }else if (e.getActionCommand().equals("Background Color"))    {
            Color color=JColorChooser.showDialog(VisualsManager.this,
                                                 "Choose background color", bgC);
            if (color!=null)    {
                bgC=color;
                bgColor.setBackground(bgC);
            }
        }else if (e.getActionCommand().equals("Color Schemes"))    {
            // Opened with this dialog as parent; its own OK writes schemes to MEMORY whether this
            // dialog is later confirmed or cancelled.
            new ColorSchemeEditor(VisualsManager.this).show();
        }
        
    }
}
