/*
 * Modal dialog that lets the user pick a CharManager encoding id and previews the upper-half table
 * that CharManager.getTable loads for it. On Apply it stores the choice through
 * ClarkEditor.SYSINFO. The combo box index is used directly as the encoding id. The same
 * actionPerformed handles the three buttons and reloads the preview on every combo change.
 */
package clark.charConverter;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 *
 * <p>Title: CharManagerDialog</p>
 * <p>Description: Char Encoding Corrector Dialog</p> 
 */  
public class CharManagerDialog extends JDialog implements ActionListener {
  /**
   * The selected index is the CharManager encoding id, so the items must stay in the order of
   * those constants.
   */
  private JComboBox enc;
  private JTable table;
  /**
   * Holds the table last loaded for the preview; it is null for DEFAULT or when no table has been
   * loaded.
   */
  private char[] encData;
  
  /**
   * Creates the CharManagerDialog dialog
   */   
  public CharManagerDialog() {
    super(ClarkEditor.clarkFrame, "Char Encoding Corrector", true);
    
    JPanel pMain=new JPanel(new BorderLayout());
    
    JPanel pCombo=new JPanel();
    pCombo.add(new JLabel("  Encoding : "));
    enc=new JComboBox();
    pCombo.add(enc);

    enc.addItem("(System Default)");                     // 0
    
    enc.addItem("Cyrillic (Windows-1251)");
    enc.addItem("Latin 1 (Windows-1250)");
    enc.addItem("Latin 2 (Windows-1252)");
    enc.addItem("Latin 5 (Windows-1254)");
    enc.addItem("Greek (Windows-1253)");
    enc.addItem("Hebrew (Windows-1255)");
    enc.addItem("Baltic (Windows-1257)");
    enc.addItem("Arabic (Windows-1256)");
    enc.addItem("Thai (Windows-874)");
    enc.addItem("Viet Nam (Windows-1258)");
    enc.addItem("Cyrillic (ISO 8859-5)");
    enc.addItem("Greek (ISO 8859-7)");
    enc.addItem("Turkish (ISO 8859-9)");
    enc.addItem("Arabic (ISO 8859-6)");
    enc.addItem("Baltic (ISO 8859-4)");
    enc.addItem("Hebrew (ISO 8859-8)");
    enc.addItem("Latin 9 (ISO 8859-15)");
    enc.addItem("Latin 1 (ISO 8859-1)");
    enc.addItem("Latin 2 (ISO 8859-2)");
    enc.addItem("Latin 3 (ISO 8859-3)");
    enc.addItem("Cyrillic DOS (OEM-855)");
    enc.addItem("US Codepage (OEM-437)");
    enc.addItem("Arabic (OEM-720)");
    enc.addItem("Greek (OEM-737)");
    enc.addItem("Baltic (OEM-775)");
    enc.addItem("Multilingual Latin 1 (OEM-850)");
    enc.addItem("Latin 2 (OEM-852)");    
    enc.addItem("Turkish (OEM-857)");    
    enc.addItem("Multilingual Latin 1 + euro (OEM-858)");  
    enc.addItem("Hebrew (OEM-862)");    
    enc.addItem("Russian (Cyrillic 2) (OEM-866)");
    enc.addItem("Cyrillic Russian (KOI8-R)");
    enc.addItem("Cyrillic Ukrainian (KOI8-U)");
    enc.addItem("Cyrillic Ancient (KOI8-C)");
    enc.addActionListener(this);
    
    pMain.add(pCombo, BorderLayout.NORTH);
    
    // The preview starts empty; the selection set at the end of the constructor fills it.
    table=new JTable(new PreviewTableModel(null));
    table.getColumnModel().getColumn(0).setMinWidth(35);
    table.getTableHeader().setReorderingAllowed(false);
    JPanel pTable=new JPanel(new GridLayout());
    pTable.add(new JScrollPane(table));
    pTable.setBorder(BorderFactory.createTitledBorder("Upper Charset Preview"));
    pMain.add(pTable, BorderLayout.CENTER);
    
    JPanel pBtns=new JPanel();
    JButton btnOk=new JButton("Apply");
    getRootPane().setDefaultButton(btnOk);    
    btnOk.addActionListener(this);
    pBtns.add(btnOk);
    
    JButton btnFont=new JButton("Change Table Font");
    btnFont.addActionListener(this);
    pBtns.add(btnFont);

    JButton btnCancel=new JButton("Cancel");
    btnCancel.addActionListener(this);
    pBtns.add(btnCancel);
    
    // This must come after the listener is added and the table is built. JComboBox fires an action
    // event on this call, so actionPerformed loads the preview for the stored setting.
    enc.setSelectedIndex(ClarkEditor.SYSINFO.getCharCorrector());
    
    // Add panel buttons to JDialog
    pMain.add(pBtns, BorderLayout.SOUTH);
    getContentPane().add(pMain);
    
    pack();
    // The fixed size replaces the size that pack computed.
    setSize(500, 300);
    setLocationRelativeTo(getOwner());
  } 

  /**
    * Actions Listener
    * @param ae ActionEvent
    */    
  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals("Cancel")) {
      dispose();
      return;
    }
    if (ae.getActionCommand().equals("Change Table Font")) {
      FontDialog fontDialog=new FontDialog(this, table.getFont().getFontName());
      String fontName=fontDialog.showDialog();
      if (fontName!=null) setFont(fontName);
      return;
    }    
    if (ae.getActionCommand().equals("Apply")) {
      dispose();
      int option=enc.getSelectedIndex();
      // The stored setting is updated only when the chosen id differs from the current one.
      if (option!=ClarkEditor.SYSINFO.getCharCorrector()) ClarkEditor.SYSINFO.updateCharCorrector(option);
      return;
    }
    // No command is handled for the combo change here. Control falls through to the preview reload
    // below, as it does for any command not matched above.
    if (ae.getActionCommand().equals("comboBoxChanged")) {
    }
    if (enc.getSelectedIndex()==clark.charConverter.CharManager.DEFAULT) {
      encData=null;
      table.setModel(new PreviewTableModel(null));
    } else {
      String fileName=clark.charConverter.CharManager.getFileName(enc.getSelectedIndex());
      encData=clark.charConverter.CharManager.getTable("resources/enc/"+fileName);
      
      // A table that fails to load resets the selection to DEFAULT. That call fires another combo
      // event, whose nested actionPerformed empties the preview.
      if (encData==null) enc.setSelectedIndex(clark.charConverter.CharManager.DEFAULT);
      else table.setModel(new PreviewTableModel(encData));
    }
    // setModel rebuilds the table's columns, so the first column's minimum width must be set again
    // after each model change.
    table.getColumnModel().getColumn(0).setMinWidth(35);
  }
      
  /**
    * Set Font
    */  
  public void setFont(String fontName) {
    Font font=table.getFont();
    // Keeps the table font's current style and size and changes only the face. This method takes a
    // String, so it leaves the dialog's own font untouched.
    table.setFont(new Font(fontName, font.getStyle(), font.getSize()));
  }
}
