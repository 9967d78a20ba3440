/*
 * Modal dialog for creating, deleting and editing named highlight schemes. It copies every stored
 * scheme into three parallel vectors (names, cloned schemes and modified flags) that share one
 * index, and every edit works only on those copies. The combo box picks the scheme shown in the
 * list, and currentIndex tracks which copy the line buttons act on. SmallEditor collects each new
 * or changed XPath and color. Only OK writes back, through updateSchemes; Cancel closes without
 * touching storage.
 */
package clark.editor.ColorManagement;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * ColorSchemeEditor handles the editing of available Color Schemes.
 * 
 */
public class ColorSchemeEditor extends JDialog implements ActionListener {
    private JList list;
    private JComboBox all;
    /**
     * Clones of the stored schemes, in the same order as names and modified.
     */
    Vector allSchemes;
    private Vector names;
    /**
     * One Boolean per scheme; true marks a copy that OK must write back, newly created schemes
     * included.
     */
    private Vector modified;    
    /**
     * Index of the scheme shown in the list, or -1 when none is loaded; the renderer and the line
     * buttons check it before indexing allSchemes.
     */
    int currentIndex;
    
    /**
     * Creates a new ColorSchemeEditor dialog.
     */
    public ColorSchemeEditor(JDialog parent)    {
        super(parent, "Color Scheme Editor", true);
        currentIndex=-1;
        getContentPane().setLayout(new BorderLayout());
        initData();
        all=new JComboBox(names);
        JPanel north=new JPanel(new GridLayout());
        north.add(new JLabel("Color Scheme: "));
        north.add(all);
        getContentPane().add(north, "North");
        list=new JList();
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
 			 public Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected, boolean cellHasFocus) {
 			    Component temp=super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
 			    if (currentIndex>=0)    {
                     // Paints each row in its own rule's color. The row index works as a record
                     // index because the list data is the scheme's own XPath vector.
                     setForeground(((ColorScheme)allSchemes.get(currentIndex)).getColor(index));
                 }
                 return temp;
 			 }
            });
        list.setBackground(ClarkEditor.SYSINFO.getBgColor());
        JScrollPane scroll=new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(300,200));
        getContentPane().add(scroll, "Center");
        JPanel east=new JPanel(new GridLayout(10,1,2,2));
        east.add(new JLabel());
        JButton button=new JButton("Add Line");
        button.addActionListener(this);
        east.add(button);
        button=new JButton("Edit Color");
        button.addActionListener(this);
        east.add(button);
        button=new JButton("Remove Line");
        button.addActionListener(this);
        east.add(button);
        getContentPane().add(east, "East");
        JPanel south=new JPanel();
        button=new JButton("New");
        button.addActionListener(this);
        south.add(button);
        button=new JButton("Remove");
        button.addActionListener(this);
        south.add(button);
        south.add(new JLabel("      "));
        button=new JButton("OK");
        getRootPane().setDefaultButton(button);        
        button.addActionListener(this);
        south.add(button);
        button=new JButton("Cancel");
        button.addActionListener(this);
        south.add(button);
        getContentPane().add(south, "South");
        pack();
        setLocationRelativeTo(parent);
        // Registered before the selection below, so selecting the first scheme goes through
        // actionPerformed and loadScheme.
        all.addActionListener(this);
        // With no stored schemes nothing is selected, and the line buttons do nothing until New
        // adds a scheme.
        if (names.size()>0)    {
            all.setSelectedIndex(0);
            currentIndex=0;
        }
    }    


    /**
     * Fills names, the clones and the all-false flags in the order MEMORY enumerates scheme names,
     * so the three vectors line up by index.
     */
    private void initData()    {
        allSchemes=new Vector();
        names=new Vector();
        modified=new Vector();
        String temp;
        Enumeration e=ClarkEditor.MEMORY.getAllColorSchemeNames();
        while (e.hasMoreElements())    {
            temp=(String)e.nextElement();
            names.add(temp);
            // Cloning keeps edits away from the stored scheme until OK.
            allSchemes.add(ClarkEditor.MEMORY.getColorScheme(temp).cloneScheme());
            modified.add(new Boolean(false));
        }
    }
    
    
    /**
     * Brings MEMORY in line with the dialog. Stored names missing from names are removed, and each
     * flagged copy is written under its name. dumpColorSchemes runs once, and only if either step
     * changed something.
     */
    private void updateSchemes()    {
        // Names are gathered first and removed afterwards, rather than while the enumeration is
        // still open.
        Vector removedNames=new Vector();
        Enumeration e=ClarkEditor.MEMORY.getAllColorSchemeNames();
        while (e.hasMoreElements())    {
            String name=(String)e.nextElement();
            if (names.indexOf(name)==-1)    {
                removedNames.add(name);
            }        
        }
        
        boolean newData=false;
        
        for (int i=0; i<removedNames.size(); i++)    {
            ClarkEditor.MEMORY.removeColorScheme((String)removedNames.get(i));
            newData=true;
        }
        
        for (int i=0; i<names.size(); i++)    {
            if (((Boolean)modified.get(i)).booleanValue())    {
                ClarkEditor.MEMORY.updateColorScheme((String)names.get(i), (ColorScheme)allSchemes.get(i));
                newData=true;
            }
        }                
        if (newData)   {      
            ClarkEditor.MEMORY.dumpColorSchemes();
        }
    }
    

    /**
     * Shows the scheme's XPath strings; the list uses that vector directly, which the renderer
     * relies on to map rows to records.
     */
    private void loadScheme(int index)    {
        ColorScheme temp=(ColorScheme)allSchemes.get(index);
        list.setListData(temp.getAllXPaths());
        currentIndex=index;
    }


    public void actionPerformed(ActionEvent e)    {
        String actCom=e.getActionCommand();
        // The combo box fires this on each selection, including the programmatic ones from the
        // constructor and New; an index of -1 means the selection was cleared.
        if (actCom.equals("comboBoxChanged"))    {
            int i=((JComboBox)e.getSource()).getSelectedIndex();
            if (i>=0)    {
                loadScheme(i);
            }
            return;
        }
        if (actCom.equals("Edit Color"))    {
             if (currentIndex<0)    {
                return;
            }
            int xp=list.getSelectedIndex();
            if (xp<0)    {
                return;
            }
            ColorScheme temp=(ColorScheme)allSchemes.get(currentIndex);
            SmallEditor se=new SmallEditor(this, temp, xp);
            if (se.showDialog())    {
                String tempS=se.getNewText();
                Color c=se.getNewColor();
                // The accepted text is compiled again here, since SmallEditor only checks that it
                // parses.
                temp.replaceRecord(xp, tempS, MainXPath.compile(tempS), c);
                modified.setElementAt(new Boolean(true), currentIndex);
                list.repaint();
            }
            return;
        }
        if (actCom.equals("Add Line"))    {
            if (currentIndex<0)    {
                return;
            }
            ColorScheme temp=(ColorScheme)allSchemes.get(currentIndex);
            SmallEditor se=new SmallEditor(this, null, -1);
            if (se.showDialog())    {
                String tempS=se.getNewText();
                Color c=se.getNewColor();
                temp.addRecord(tempS, MainXPath.compile(tempS), c);
                modified.setElementAt(new Boolean(true), currentIndex);
                // The vector is passed again so the list picks up the new row; the new last line
                // is then selected.
                list.setListData(temp.getAllXPaths());
                list.setSelectedIndex(temp.getItemsCount()-1);
            }
            return;
        }
        if (actCom.equals("Remove Line"))    {
            if (currentIndex<0)    {
                return;
            }
            int xp=list.getSelectedIndex();
            if (xp<0)    {
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Please, confirm removal!", "Confirm Remove", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)    {
                return;
            }
            ColorScheme temp=(ColorScheme)allSchemes.get(currentIndex);
            temp.removeRecord(xp);
            modified.setElementAt(new Boolean(true), currentIndex);
            list.setListData(temp.getAllXPaths());
            if (xp==temp.getItemsCount())    {
                xp--;
            }
            if (xp>=0)    {
                list.setSelectedIndex(xp);
            }
            return;
        }
        
        if (actCom.equals("New"))    {
            String d=null;
            // Prompts until the trimmed name is unused; after a clash the error is shown and the
            // previous entry is offered again. A blank or cancelled entry leaves without creating
            // anything.
            while (true)    {
                if (d!=null)    {
                    JOptionPane.showMessageDialog(this, "This name is already in use!\n"+
                                                        "Please, enter a new name!", "Invalid Name", JOptionPane.ERROR_MESSAGE);
                }
                d=new ClarkDialog(this, "New Color Scheme").showDialog("Enter a name: ", d);
                if (d==null || d.trim().length()==0)    {
                    return;
                }
                if (names.indexOf(d.trim())==-1)    {
                    break;
                }
            }
            String temp=d.trim();
            names.add(temp);
            // New schemes start flagged, so OK stores them even when left empty.
            modified.add(new Boolean(true));
            allSchemes.add(new ColorScheme());
            // Selecting the new name fires comboBoxChanged, which loads the empty scheme into the
            // list.
            all.setSelectedItem(temp);
            return;    
        }
        
        if (actCom.equals("Remove"))    {
            if (names.size()==0)    {
                return;
            }
            int index=all.getSelectedIndex();
            if (index==-1)    {
                return;
            }
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove "+
                                                    "Color Scheme '"+names.get(index)+"'?",
                                                    "Color Scheme Remove",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)  {
                return;
            }
            // the combo box model is backed by names, so this removes the name too
            all.removeItemAt(index);
            modified.remove(index);
            allSchemes.remove(index);
            // Takes whatever the combo box selects after the removal as the current scheme,
            // stepping back by one if that index equals the new scheme count.
            currentIndex=all.getSelectedIndex();
            if (currentIndex==names.size())    {
                currentIndex--;
            }
            // With no schemes left, the selection is cleared and the list emptied, so no rows of
            // the removed scheme stay on screen.
            if (names.size()==0)    {
                all.setSelectedItem(null);
                list.setListData(new Vector());
            }
        }        
        // Drops the copies; nothing in MEMORY is changed.
        if (actCom.equals("Cancel"))    {
            names=null;
            modified=null;
            allSchemes=null;
            dispose();
        }
        if (actCom.equals("OK"))    {
            // Stores the changes before the dialog closes.
            updateSchemes();
            dispose();
            return;
        }
    }
    

}
