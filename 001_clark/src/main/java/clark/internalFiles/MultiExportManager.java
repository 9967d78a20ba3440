/*
 * Collects an output directory, an output encoding and a set of stored documents in a modal
 * dialog, then writes each chosen document to its own file. The constructor builds the form from
 * the saved preferences, and actionPerformed routes the Cancel, Change Directory and Export
 * buttons by their label text. On Export the dialog closes, then each description returned by the
 * document panel is loaded through DocumentManager and printed with DOMPrinter into a sanitised
 * file name. The chosen encoding and directory are saved back as preferences, and a summary dialog
 * lists the documents that succeeded and those that failed.
 */
package clark.internalFiles;

import clark.charConverter.CharManager;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.DOMPrinter;
import clark.memory.DOMInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MultiExportManager extends JDialog
  implements ActionListener {

  /**
   * Panel that lists the stored documents; its useWhat() supplies the descriptions that get
   * exported.
   */
  private DocPanel docPanel;
  /**
   * Editable path of the target directory, seeded from the last export directory.
   */
  private ClarkTextField outDirText;
  /**
   * Item positions 0 to 3 double as the encoding index passed to DOMPrinter and stored in the
   * preferences.
   */
  private JComboBox encodeCb;
  /**
   * When ticked, its state is handed to DOMPrinter.printDOM for every file.
   */
  private JCheckBox noWarnBox;
  
  public MultiExportManager(Frame f) {
    super(f, "Multi Export", true);
    
    JPanel contentPanel = new JPanel(new BorderLayout());
    
    JPanel encPanel = new JPanel(new GridLayout(4,1));
    encPanel.setBorder(BorderFactory.createTitledBorder("Output Directory"));
    outDirText = new ClarkTextField(ClarkEditor.SYSINFO.getLastExportFileDirectory());
    JButton changeDirButton = new JButton("Change Directory");
    changeDirButton.addActionListener(this);
    encPanel.add(outDirText);
    encPanel.add(changeDirButton);
    
    encPanel.add(new JLabel(" Output encoding: "));
    int cCor = ClarkEditor.SYSINFO.getCharCorrector();
    String s = "";
    // The character-corrector encoding name is appended to the ASCII entry only when the corrector
    // setting is positive.
    if (cCor>0)
      s = " / " + CharManager.getEncName(cCor);
    encodeCb = new JComboBox();
    encodeCb.addItem("ASCII Text File" + s);
    encodeCb.addItem("UNICODE (UTF-8) Text File");
    encodeCb.addItem("UNICODE (UTF-16BE) Text File");
    encodeCb.addItem("UNICODE (UTF-16LE) Text File");
    // Restores the last used encoding, so the order of the addItem calls above must match the
    // indices stored in the preferences.
    encodeCb.setSelectedIndex(ClarkEditor.SYSINFO.getOutEncoding());
    encPanel.add(encodeCb);
        
    contentPanel.add(encPanel, BorderLayout.NORTH);
      
    docPanel = new DocPanel(this);
    contentPanel.add(docPanel);
    
    JPanel buttonP = new JPanel();
    
    JButton exportButton = new JButton("Export");
    exportButton.addActionListener(this);
    getRootPane().setDefaultButton(exportButton);
    buttonP.add(exportButton);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    buttonP.add(cancelButton);
    
    noWarnBox = new JCheckBox("No Overwrite Warnings", false);
    buttonP.add(noWarnBox);
    
    contentPanel.add(buttonP, BorderLayout.SOUTH);
    
    getContentPane().add(contentPanel);

    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Buttons are told apart by their action command, which defaults to the button label, so
   * renaming a button breaks its branch here.
   */
  public void actionPerformed(ActionEvent evt) {

    // Cancel button was pressed
    if (evt.getActionCommand().equals("Cancel")) {
      dispose();
      return;
    }
    
    // Change Directory button was pressed
    if (evt.getActionCommand().equals("Change Directory")) {
      File startDir = new File(outDirText.getText());
      // A typed path that does not exist falls back to the working directory as the chooser's
      // start point.
      if (!startDir.exists())
        startDir = new File(".");
      JFileChooser dircChooser = new JFileChooser(startDir);
      dircChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (dircChooser.showDialog(this, "Change") != JFileChooser.APPROVE_OPTION)
        return;
      outDirText.setText(dircChooser.getSelectedFile().getAbsolutePath());
      return;
    }
  
    // Export button was pressed
    if (evt.getActionCommand().equals("Export")) {

      String outDir = outDirText.getText().trim();
      if (outDir.length()==0) {
        JOptionPane.showMessageDialog(this, "Please select an output directory!",
                                      "No Directory Specified", 
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      File f = new File(outDir);
      if (!f.exists() || !f.isDirectory()) // not already a directory
        f.mkdir();

      // Each list entry is a document description string; null and an empty list both stop the
      // export before the dialog closes.
      LinkedList requestedDocuments = docPanel.useWhat();
      if (requestedDocuments==null || requestedDocuments.size()==0) {
        JOptionPane.showMessageDialog(this, "Please select document(s) to export!",
                                      "Document(s) Not Selected", 
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      int encodingIndex=-1;
      // Copies the combo position one to one; the value stays -1 when nothing is selected.
      switch (encodeCb.getSelectedIndex()) {
        case 0: encodingIndex = 0;
                break;
        case 1: encodingIndex = 1;
                break;
        case 2: encodingIndex = 2;
                break;
        case 3: encodingIndex = 3;
      }
      
      // The dialog closes before the loop, so progress is shown only on the main frame's status
      // bar.
      dispose();
      
      // got to save documents
      DocumentManager manager = DocumentManager.getManager();
      String processed = "", problematic="";
      for (int i=0; i<requestedDocuments.size(); i++) {
        String description = (String)requestedDocuments.get(i);
      
        ClarkEditor.clarkFrame.setStatus("Processing document "+description);
        ClarkEditor.runGC(false);
        DOMInfo domInfo = null;
        try {
          // Documents that throw or return null while loading are skipped and appear in neither
          // the success nor the problem list.
          domInfo = manager.loadDocByDescription(description);
        }
        catch (Exception e) {
          continue;
        }
        // loadDocByDescription gives null when loading fails.
        if (domInfo == null) continue;
      
        String fName = generateFileName(description);
        File OutF = new File(outDir+"/"+fName);
        // An existing file is never written over by name: a numbered variant is chosen instead,
        // e.g. "a.xml" becomes "a(1).xml".
        if (OutF.exists()) 
          fName = generateNewName(OutF.getAbsolutePath());
        else 
          fName = OutF.getAbsolutePath();
      
        try {
          // Prints from the document element using the stored DTD and doctype; any exception adds
          // the description to the problem list and lets the user stop or go on.
          DOMPrinter.printDOM(domInfo.root.getDocumentElement(), fName, 
                              domInfo.dtd, domInfo.docType, (short)encodingIndex,
                              noWarnBox.isSelected());
        }
        catch (Exception e) {
          // report about problematic document
          problematic += "\n    \""+description+"\" (error: "+e.getMessage()+")";
          
          // ask whether to go on with the remaining documents
          if (JOptionPane.showConfirmDialog(this,
                "Error occurred while saving the document:\n"+e.getMessage()+
                "\nProceed with next documents?", "I/O Error",
                JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
                  break;
                  
          // else just continue
                  
          continue;
        }
            
        // update processed
        processed += "\n    document: \""+description+"\" in file: "+fName;
      }
    
      // show result
      ClarkEditor.clarkFrame.clearStatus();
      
      // update user preferences
      ClarkEditor.SYSINFO.setOutEncoding((short)encodingIndex);
      // Preferences are updated even when no document was exported.
      ClarkEditor.SYSINFO.updateLastExportFileDirectory(outDir);
      
      // report
      String result = "Successfully exported:";
      if (processed.length()==0)
        result += "\n    <none>";
      else
        result += processed;
      if (problematic.length()!=0)
        result += "\nProblematic:" + problematic;
      DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Multi-Export Result", result);
      return;
    
    }
    
  }
  
  /**
   * Takes the text after the last "/" or "\" and replaces every character outside digits, letters
   * and ! ( ) - . with "_"; e.g. "docs/My Report#1.xml" gives "My_Report_1.xml".
   */
  private String generateFileName(String docName) {
    // if there is "/" or "\" we have to take only file name as docName
    int lslash = docName.lastIndexOf("/");
    int rslash = docName.lastIndexOf("\\");
    int slash = Math.max(lslash, rslash);
  
    if (slash!=-1)
      docName = docName.substring(slash+1);
    
    StringBuffer fName = new StringBuffer(docName.length());
    for (int i=0; i<docName.length(); i++) {
      char ch = docName.charAt(i);
      if (ch>='0' && ch<='9' ||
          ch>='A' && ch<='Z' ||
          ch>='a' && ch<='z' ||
          ch=='!'  ||
          ch=='('  ||
          ch==')'  ||
          ch=='-'  ||
          ch=='.')
        fName.append(ch);
      else
        fName.append('_');
    }  
    // An empty result, e.g. from a description ending in a slash, becomes "_".
    if (fName.length()==0) fName.append('_');
    return fName.toString(); 
  }
  
  /**
   * Inserts "(n)" before the last dot, or at the end when there is no dot, using the lowest n from
   * 1 up whose file does not exist; "/out/a.xml" gives "/out/a(1).xml", and "/out/readme" gives
   * "/out/readme(1)".
   */
  private String generateNewName(String fName) {
    int pPos = fName.lastIndexOf(".");
    if (pPos==-1) pPos=fName.length();
    // There is no upper bound; the loop ends only on the first free name.
    for (int i=1; ; i++) {
      File f = new File(fName.substring(0,pPos)+"("+i+")"+
                        fName.substring(pPos));
      if (!f.exists())
        return f.getAbsolutePath();
    }
  }
  
}
