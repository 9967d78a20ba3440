/*
 * Asks for one or more files in a multi-selection file chooser and opens the multi-import dialog
 * for them. Cancelling or choosing nothing ends it quietly; otherwise the chosen directory and
 * encoding are stored as preferences before the modal dialog is shown.
 */
package clark.internalFiles;

import clark.common.ClarkFileChooser;
import clark.editor.ClarkEditor;
import clark.loader.DefaultFileFilter;

import java.io.File;

import javax.swing.JFileChooser;

public class MultiImportManager {
    
  public MultiImportManager() {
  }

  public void showDialog() {

    ClarkFileChooser fileChooser = new ClarkFileChooser(
                     ClarkEditor.SYSINFO.getLastImportFileDirectory(),
                     "Import", "Import File(s)", 
                     ClarkEditor.SYSINFO.getInEncoding());
    fileChooser.setMultiSelectionEnabled(true);

    if (fileChooser.showDialog(ClarkEditor.clarkFrame, null) != 
                                     JFileChooser.APPROVE_OPTION)
      return;

    File [] selFiles = fileChooser.getSelectedFiles();
    if (selFiles == null || selFiles.length==0)
      return;
    // The encoding is the id of the filter that is active when the chooser closes.
    DefaultFileFilter  dFF = (DefaultFileFilter)fileChooser.getFileFilter();
    // The same encoding applies to every selected file.
    short enc = dFF.getId();

    // OK, lets go, update user info
    ClarkEditor.SYSINFO.updateLastImportFileDirectory(selFiles[0].getParent());
    ClarkEditor.SYSINFO.setInEncoding(enc);

    MultiImportDialog mID = new MultiImportDialog(selFiles, enc);
    mID.show();
  }
  
}
