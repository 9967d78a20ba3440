/*
 * Modal dialog that lets the user name a DTD and pick its default DOCTYPE root from the DTD's own
 * tags. The constructor builds the form from dtd.getAllTags(). showDialog blocks until a button
 * closes the dialog and then returns the value that actionPerformed stored. Save with a nonblank
 * name stores the DTD through ClarkEditor.MEMORY.insertDTD and keeps its return value.
 */
package clark.dtd;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DTDInfoDialog extends JDialog implements ActionListener {

  private ClarkTextField nameText;
  private JComboBox tagList;
  /**
   * Stays null unless Save succeeds, so showDialog returns null after Cancel or after the window
   * is simply closed.
   */
  private String result = null;

  private DTDImpl dtd;

  public DTDInfoDialog(DTDImpl dtd,String initName, String defaultTag){
    super(ClarkEditor.clarkFrame,"DTD Info",true);

    this.dtd=dtd;

    getContentPane().setLayout(new BorderLayout());

    JPanel centerPanel = new JPanel(new GridLayout(2,2,3,3));

    centerPanel.add(new JLabel("DTD Name : "));
    nameText = new ClarkTextField();
    if (initName != null){
      nameText.setText(initName);
    }
    centerPanel.add(nameText);

    centerPanel.add(new JLabel("Default DOCTYPE : "));
    Vector vec = new Vector();

    ListIterator li = dtd.getAllTags();
    while(li.hasNext()){
      vec.add(li.next());
    }
    tagList = new JComboBox(vec);

    // If defaultTag is null or not among the DTD's tags, the first tag is selected; with no tags
    // at all, nothing is selected.
    if (defaultTag ==null || vec.indexOf(defaultTag)==-1){
      // setSelectedIndex(0) on an empty combo box would throw, hence the emptiness check.
      if (!vec.isEmpty()) tagList.setSelectedIndex(0);
    } else {
      tagList.setSelectedItem(defaultTag);
    }


    centerPanel.add(tagList);

    getContentPane().add(centerPanel,BorderLayout.CENTER);

    JPanel southPanel = new JPanel();
    JButton saveButton = new JButton("Save");
    saveButton.addActionListener(this);
    southPanel.add(saveButton);

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    southPanel.add(cancelButton);

    getContentPane().add(southPanel,BorderLayout.SOUTH);

    pack();

  }

  public String showDialog(){
    setLocationRelativeTo(getOwner());
    // The dialog was built modal, so show() does not return until Save or Cancel disposes it, and
    // only then is result read.
    show();
    return result;
  }

  public void actionPerformed(ActionEvent e){

    // The buttons set no explicit action command, so their labels "Save" and "Cancel" serve as the
    // commands.
    if (e.getActionCommand().equals("Save")){

      String name = nameText.getText().trim();
      if (name.length() == 0){
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Invalid name specified in field 'DTD Name'!","Invalid Name",JOptionPane.WARNING_MESSAGE);
        // Returning without dispose keeps the dialog open so the user can correct the name.
        return;
      }
      // This is null when the DTD has no tags, since nothing was selected.
      String doctype = (String) tagList.getSelectedItem();
      result = ClarkEditor.MEMORY.insertDTD(dtd,doctype,name);
      dispose();

    }

    if (e.getActionCommand().equals("Cancel")){
      dispose();
    }

  }

}
