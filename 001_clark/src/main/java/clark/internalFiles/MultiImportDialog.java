/*
 * Lets the user import several files at once: each file can be given a DTD and a unique document
 * name in a table, and the documents can optionally be stored and added to a group. The
 * constructor builds the form, and the checkboxes update boolean fields through actionPerformed.
 * Start calls run, which loads, validates and optionally saves each file in table order. Depending
 * on the validation result, run may move the source file into a "valid" or "well-formed"
 * subdirectory. Loaded documents are removed from memory after each file, and one result dialog
 * reports the outcome of every file.
 */
package clark.internalFiles;

import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Element;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

class MultiImportDialog extends JDialog
  implements ActionListener {

  /**
   * Holds the DTD used for rows whose DTD cell is blank.
   */
  private JComboBox defDTDChooser;
  private MultiImportTableManager model;
  /**
   * Parent directory of the first selected file; the "valid" and "well-formed" subdirectories are
   * resolved against it.
   */
  private String dir;
  private JComboBox groupChooser;
  
  /**
   * Flags set by the checkboxes; run may reset useValid or useWellF to false when the user
   * declines to create the directory.
   */
  private boolean useValid    = false,
                  useWellF    = false,
                  keepFiles   = true;
                  
  /**
   * Input encoding passed unchanged to Loader.loadDocument for every file.
   */
  private short encoding = -1;
  private DocumentManager manager;

  public MultiImportDialog(File [] files, short enc) {
    super(ClarkEditor.clarkFrame, "Multi-Import Manager", true);
    // Requires at least one file; an empty array fails here.
    dir = files[0].getParent();
    manager = DocumentManager.getManager();

    encoding = enc;
  
    JPanel multiImportP = new JPanel(new BorderLayout());
    
    // prepare panel with necessary info
    JPanel infoP = new JPanel(new GridLayout(3,2,15,5));    
    infoP.setBorder(new EmptyBorder(10,10,10,10));
    
    infoP.add(new JLabel("Default DTD for documents:"));
    infoP.add(new JLabel("Send documents to group:"));
    
    // default DTD chooser
    defDTDChooser = new JComboBox(ClarkEditor.MEMORY.getDTDs());
    infoP.add(defDTDChooser);
    
    groupChooser = new JComboBox(manager.getAllGroups(null, false));
    // The blank first entry stands for "no group"; run adds to a group only when an index above 0
    // is selected.
    groupChooser.insertItemAt("", 0);
    groupChooser.setSelectedIndex(0);
    infoP.add(groupChooser);
      
    JCheckBox useVBox = new JCheckBox("Use directory  \"valid\"", false);
    useVBox.addActionListener(this);
    
    infoP.add(useVBox);
    
    // for user comfort: if the last used dtd is compiled, use it
    String lUDTD = ClarkEditor.SYSINFO.getLastOpenDTD();
    // Preselects the last opened DTD only when it is compiled; otherwise the combo keeps its
    // default selection.
    if (ClarkEditor.MEMORY.dtdManager.isDTDCompiled(lUDTD))
      defDTDChooser.setSelectedItem(lUDTD);
        
    JCheckBox useWFBox = new JCheckBox("Use directory  \"well-formed\"", false);
    useWFBox.addActionListener(this);
    
    infoP.add(useWFBox);
      
    multiImportP.add(infoP, BorderLayout.NORTH);
    
    // prepare table with files
    model = new MultiImportTableManager(files, manager.getAllInternalFilesByDesc());
    JTable mTable = new JTable(model);

    // combo box with DTDs for the table cells
    JComboBox dtdChBox = new JComboBox();
    // A blank cell means the row falls back to the default DTD chooser.
    dtdChBox.addItem(""); // no dtd
    for (int i=0; i<defDTDChooser.getItemCount(); i++)
      dtdChBox.addItem(defDTDChooser.getItemAt(i));

    // mustn't reorder columns
    mTable.getTableHeader().setReorderingAllowed(false);
    // prepare cell editors
    mTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(dtdChBox));
    // Column 0 holds the source path and is read-only in the model.
    mTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new ClarkTextField()));

    // table in scrollPane
    multiImportP.add(new JScrollPane(mTable), BorderLayout.CENTER);

    JPanel buttons = new JPanel();
    
    JButton startButton = new JButton("Start");
    startButton.addActionListener(this);
    buttons.add(startButton);
    
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    buttons.add(cancelButton);
    
    JCheckBox keepIt = new JCheckBox("Save Documents", true);
    keepIt.addActionListener(this);
    buttons.add(keepIt);
    
    multiImportP.add(buttons, BorderLayout.SOUTH);
    
    // content pane of dialog
    getContentPane().add(multiImportP);
    pack();
    // The width comes from pack() and the height is three quarters of the owner frame's height.
    setSize(getWidth(), 3*getOwner().getHeight()/4);
    setLocationRelativeTo(ClarkEditor.clarkFrame);
  }

  /**
   * Checkbox commands are their labels, including the two spaces after "directory", so each label
   * and its string here must match exactly.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getActionCommand().equals("Cancel")) {
      dispose();
      return;
    }
    if (evt.getActionCommand().equals("Start")) {
      // The dialog stays open while run works and closes only after the result dialog is shown.
      run();
      dispose();
      return;
    }
    if (evt.getActionCommand().equals("Use directory  \"valid\"")) {
      JCheckBox jcb = (JCheckBox)(evt.getSource());
      useValid = jcb.isSelected();
      return;
    }
    if (evt.getActionCommand().equals("Use directory  \"well-formed\"")) {
      JCheckBox jcb = (JCheckBox)(evt.getSource());
      useWellF = jcb.isSelected();
      return;
    }
    if (evt.getActionCommand().equals("Save Documents")) {
      JCheckBox jcb = (JCheckBox)(evt.getSource());
      keepFiles = jcb.isSelected();
      // Grouping is only meaningful for saved documents, so the group chooser follows this
      // checkbox.
      groupChooser.setEnabled(keepFiles);
      return;
    }
  }
  
  private void run() {
    File validDir=null, wellFormedDir=null;
    
    // The check and the optional creation happen once per run, before any file is processed.
    if (useValid) { // try to get/create "valid"
      validDir = new File(dir+"/"+"valid");      
      if (!validDir.exists()) { // maybe user wants to create it
        String msg = "Directory: "+validDir.getAbsolutePath()+" does not exist.\n"+
                   "Do you want to create it now?";
        int answer = JOptionPane.showConfirmDialog(this, msg, "Create Directory",
                                                   JOptionPane.YES_NO_OPTION);
        // Declining turns off moving into "valid" for this whole run.
        if (answer==JOptionPane.YES_OPTION)
          validDir.mkdir();
        else
          useValid = false;
      }
    }
    
    if (useWellF) { // try to get/create "well-formed"
      wellFormedDir = new File(dir+"/"+"well-formed");      
      if (!wellFormedDir.exists()) { // maybe user wants to create it
        String msg = "Directory: "+wellFormedDir.getAbsolutePath()+" does not exist.\n"+
                   "Do you want to create it now?";
        int answer = JOptionPane.showConfirmDialog(this, msg, "Create Directory",
                                                   JOptionPane.YES_NO_OPTION);
        if (answer==JOptionPane.YES_OPTION)
          wellFormedDir.mkdir();
        else
          useWellF = false;
      }
    }
    
    // prepare results text
    String result = "Results:";
      
    // The three vectors are parallel: entry i of each describes table row i.
    Vector fileNames = model.fileNames;
    Vector dtdNames = model.dtds;
    Vector docNames = model.docNames;
    
    String defDTD = (String)defDTDChooser.getSelectedItem();

    String groupWarnings = "";
    
    // group for document(s)
    Element group = null;
    // A group is looked up only when saving is on and a real group, not the blank entry, is
    // selected.
    if (keepFiles && groupChooser.getSelectedIndex()>0)
      group = manager.findGroupNode((String)groupChooser.getSelectedItem());
    
    // Each file is handled on its own, so one failure does not stop the files that follow.
    for (int i=0; i<fileNames.size(); i++) {      
      ClarkEditor.clarkFrame.setStatus("Processing "+fileNames.get(i));

      ClarkEditor.runGC(false);
      Long docKey=null;
      
      // A blank or whitespace-only DTD cell uses the default DTD; e.g. a row left as "" with
      // "a.dtd" chosen above validates against "a.dtd".
      String dtd;
      // find a dtd
      if (dtdNames.get(i).toString().trim().length()==0)
        dtd = defDTD;
      else
        dtd = (String)dtdNames.get(i);
      
      // Any Throwable from loading to moving marks the file as "Could not process" with the error
      // message.
      try {
        // try to load document
        docKey = Loader.loadDocument((String)fileNames.get(i), dtd, encoding);
        ClarkEditor.MEMORY.setDocumentDescription(docKey, (String)docNames.get(i));

        // The loader's error list for this document is passed to checkTree, so loading and
        // validation problems share one list.
        Errors errors = ClarkEditor.MEMORY.getDocumentErrors(docKey);
        Validator.checkTree(ClarkEditor.MEMORY.getDocument(docKey).
                            getDocumentElement(), dtd, 
                            ClarkEditor.MEMORY.getDocumentDoctype(docKey), errors);  
        
        // valid if the validator reported no errors
        boolean validOrNot = !errors.hasErrors();
            
        // The document is saved under its table name before the group check, so canAddInGroup sees
        // it as stored.
        if (keepFiles) {
          // save document
          manager.saveDocument((String)docNames.get(i), docKey);
          if (group!=null) {
            // A non-null warning keeps the document out of the group and is collected for the
            // final report instead.
            String warning = manager.canAddInGroup((String)docNames.get(i), group, false, dtd, validOrNot);
            if (warning!=null)
              groupWarnings += "\n "+docNames.get(i).toString()+" - "+warning;
            else
              manager.addInGroup((String)docNames.get(i), group);
          }
        }

        String okPart;
        
        // conditional moving to  "well-formed" or "valid"
        if (validOrNot) { // document is valid
          // A valid file is moved only when "valid" is in use; a failed copy leaves the source in
          // place and says so in the result line.
          if (useValid) {
            try {
              // copy document into "valid" and remove '[fileNames.get(i)]'
              File fOld = new File((String)fileNames.get(i));
              FileInputStream fis = new FileInputStream(fOld.getAbsolutePath());
              // available() is used as the file size and the buffer is read fully before the
              // copy is written.
              byte [] buffer = new byte[fis.available()];
              new DataInputStream(fis).readFully(buffer);
              fis.close();
              
              // write to file in "valid"
              FileOutputStream fos = new FileOutputStream(new File(validDir,fOld.getName()));
              fos.write(buffer);
              fos.close();
             
              // delete the original file
              fOld.delete();  
              
              okPart = "It is valid.";
            }
            catch (Exception e) {
              okPart = "It is valid, but "+
                       "not moved to \"valid\".";
            }
          }  
          else
            okPart = "It is valid.";
        }
        else  // document is not valid
          if (useWellF) {
            try {
              // copy document into "well-formed" and remove '[fileNames.get(i)]'
              File fOld = new File((String)fileNames.get(i));
              // Same copy, write and delete steps as the "valid" branch, targeting "well-formed"
              // for documents that have errors.
              FileInputStream fis = new FileInputStream(fOld);
              byte [] buffer = new byte[fis.available()];
              new DataInputStream(fis).readFully(buffer);
              fis.close();

              // write to file in "well-formed"
              FileOutputStream fos = new FileOutputStream(new File(wellFormedDir, fOld.getName()));
              fos.write(buffer);
              fos.close();

              // delete the original file
              fOld.delete();  

              okPart = "It is NOT valid.";
            }
            catch (Exception e) {
                okPart = "It is NOT valid, but "+
                         "not moved to \"well-formed\".";
            }
          }
          else
            okPart = "It is NOT valid."; 
              
        // write result
        result += "\n     Processed "+fileNames.get(i)+"."+okPart;
      }
      catch (Throwable t) {
        // document has not been loaded
        result += "\n     Could not process "+fileNames.get(i)+". Error:"+
                   t.getMessage()+" !";
      }

      // free the loaded document
      if (docKey!=null)
        ClarkEditor.MEMORY.deleteDocument(docKey);
    }
    
    // sort if necessary
    if (group!=null)
        DocumentManager.sortEntries(group, "entry");
    
    // now save index
    if (keepFiles)
      manager.updateIndex();
      
    // show result
    ClarkEditor.clarkFrame.clearStatus();
    
    // Group warnings are appended after all per-file lines.
    if (groupWarnings.length()>0) 
      result += "\nWarning: the following documents were not included in\n"+
                "the selected group: "+groupChooser.getSelectedItem()+groupWarnings;
 
    DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Multi-Import Results", result);
  }  

}
