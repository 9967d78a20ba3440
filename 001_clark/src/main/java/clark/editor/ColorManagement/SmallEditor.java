/*
 * Modal dialog for entering one highlight rule, an XPath expression and a color, starting either
 * from an existing record of a scheme or blank with blue. showDialog blocks until the dialog
 * closes and then reports whether a change was accepted. getNewText and getNewColor return the
 * accepted values, or the starting ones when nothing was accepted. OK accepts only a non-blank
 * expression that MainXPath.compile parses.
 */
package clark.editor.ColorManagement;

import clark.editor.ClarkTextField;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SmallEditor extends JDialog implements ActionListener {
    /**
     * Starting values, overwritten with the accepted ones on OK.
     */
    String oldText;
    Color oldColor;
    ClarkTextField text;
    JButton colBut;
    /**
     * Set only when OK accepts a change.
     */
    boolean confirmed;

    
    SmallEditor(JDialog parent, ColorScheme cs, int index)    {
        super(parent, "", true);
        confirmed=false;
        JPanel north=new JPanel(new BorderLayout());
        JPanel center=new JPanel(new GridLayout(4,1,2,2));
        center.add(new JLabel("XPath Expression:"));
        // An index of -1 means a new record; cs is not read in that case and may be null.
        if (index>=0)    {
            oldText=cs.getXPath(index);
            oldColor=cs.getColor(index);
        }else    {
            oldText="";
            oldColor=Color.blue;
        }
        text=new ClarkTextField(oldText);
        center.add(text);
        center.add(new JLabel("Color:"));
        colBut=new JButton("Select");
        colBut.setBackground(oldColor);
        colBut.addActionListener(this);
        center.add(colBut);
        JPanel south=new JPanel();
        JButton button=new JButton("OK");
        button.addActionListener(this);
        south.add(button);
        button=new JButton("Cancel");
        button.addActionListener(this);
        south.add(button);
        north.add(center, "Center");
        north.add(south, "South");
        getContentPane().add(north);
        pack();
        setSize(300, getHeight());
        setLocationRelativeTo(parent);
    }
    
    
    
    public boolean showDialog()    {
        // show blocks here because the dialog is modal, so confirmed is final by the time it is
        // read.
        show();
        return confirmed;
    }
    
    
    public Color getNewColor()    {
        return oldColor;
    }


    public String getNewText()    {
        return oldText;
    }

        
    public void actionPerformed(ActionEvent e)    {
        String actCom=e.getActionCommand();
        if (actCom.equals("Select"))    {
            Color color=JColorChooser.showDialog(this, "Choose a Color", colBut.getBackground());
            if (color!=null)    {
                colBut.setBackground(color);
            }
            return;
        }
        if (actCom.equals("OK"))    {
            // Pressing OK without changing the text or the color only closes the dialog, so
            // showDialog returns false and the caller skips the update.
            if (!oldText.equals(text.getText()) || !oldColor.equals(colBut.getBackground()))    {
                if (text.getText().trim().length()==0)    {
                    JOptionPane.showMessageDialog(this, "Please specify an XPath expression!", "No XPath", JOptionPane.ERROR_MESSAGE);
                    return;                
                }
                try    {
                    // Compiled only to check that it parses; the result is discarded.
                    MainXPath.compile(text.getText());
                }catch (ParseException ex)    {
                    JOptionPane.showMessageDialog(this, "Unable to parse the XPath expression:\n"+ex.getMessage(),
                                                        "Error in XPath", JOptionPane.ERROR_MESSAGE);
                    return;                            
                }
                confirmed=true;
                // The stored text is trimmed, so " //a " is kept as "//a".
                oldText=text.getText().trim();        
                oldColor=colBut.getBackground();
            }
            dispose();
            return;
        }
        if (actCom.equals("Cancel"))    {
            dispose();
            return;
        }
    }
    
}
