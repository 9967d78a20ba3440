package clark.extract;

import clark.choosers.DTDChooser;
import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.multiApply.InitUtil;
import clark.w3c.dom.Document;

import java.awt.Cursor;
import java.util.Vector;

import javax.swing.JOptionPane;

/** Implements operations connected with saving the extract results
 */
public class ExtractUtils {

  /** Asks the user for opening the result document */
  public static void openInSystem(String description, Document doc,
    String docDTD) {
    // Only "No" (value 1) cancels; closing the dialog still opens the document.
    int choice = JOptionPane.showConfirmDialog(
      clark.editor.ClarkEditor.clarkFrame,
      "Open the " + description + "?", "Open?", JOptionPane.YES_NO_OPTION);
    if (choice == 1)
      return;

    clark.editor.ClarkEditor.clarkFrame.setStatus("Loading document");
    clark.editor.ClarkEditor.clarkFrame.getCursor();
    // The frame is disabled during loading and enabled again afterwards; an exception in between
    // leaves it disabled.
    clark.editor.ClarkEditor.clarkFrame.setCursor(
      new Cursor(Cursor.WAIT_CURSOR));
    clark.editor.ClarkEditor.clarkFrame.setEnabled(false);
    Long id = clark.editor.ClarkEditor.MEMORY.insertDocument(doc, docDTD,
      doc.getDocumentElement().getTagName(), description);
    clark.editor.ClarkEditor.FRAME_ADAPTER.needsValidation = true;
    clark.editor.ClarkEditor.clarkFrame.showDocument(id);
    clark.editor.ClarkEditor.clarkFrame.setEnabled(true);
  }

  /** Asks the user for chossing a name and a DTD for the result and writes it
    * in the internal files repository. Also invokes the openInSystem to ask
    * the user for opening the result.
    * @param doc - Document to be saved.
    * @param rootName - name of the root element to be included in default name
    * @param docDTD - the default DTD
    */
  public static void saveResultToFile(Document doc, String rootName,
                                      String docDTD) {
    // A cancelled name dialog yields null; the document is then not saved, but opening is still
    // offered.
    String name = getValidResultName(rootName);
    if (docDTD == null) {
      DTDChooser dchoose = new DTDChooser("Choose a DTD for the Result");
      docDTD = dchoose.showDialog();
      // Cancelling the DTD choice stops everything, including the offer to open.
      if (docDTD == null)
        return;
    }
    String nicename;
    if (name != null) {
      ClarkEditor cframe = ClarkEditor.clarkFrame;
      // The name arrives as "name:::group"; lastIndexOf allows ":::" to appear in the name itself.
      String simple = name.substring(name.lastIndexOf(":::")+3);
      nicename = name.substring(0, name.lastIndexOf(":::"));
      try {
        cframe.setStatus("Saving " + rootName + " " + nicename);
        InitUtil.saveToInternalFile(simple, docDTD, nicename, doc, true, true);
        cframe.clearStatus();
      } catch (Exception e) {
        JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, e.getMessage(),
                                       "Error!", JOptionPane.ERROR_MESSAGE);
        cframe.clearStatus();
      }
    }
    else
      nicename = "result " + rootName.toLowerCase() + " document";
    // Runs even after a save error or cancelled name.
    DocumentManager.getManager().updateIndex();
    openInSystem(nicename, doc, docDTD);
  }

  /** Asks the user for a valid name for the extract result.
    * @param rootName - name of the root element to be included in default name
    */
  public static String getValidResultName(String rootName) {
    Vector existingFiles = DocumentManager.getManager().getAllInternalFilesByDesc();
    String dirName = "Root : SYSTEM : Results : " + rootName;
    Vector groups =
      DocumentManager.getManager().getAllGroups("Root : SYSTEM : Q", false);
    String suggestion = "";

    while (true) {
      ClarkDialog dialog = new ClarkDialog( clark.editor.ClarkEditor.clarkFrame,
        "Save " + rootName);
      String name = dialog.showDialog("Give a name for the " + rootName + ": ",
        suggestion, groups, dirName, "Save in group:");
      if (name == null)
        return null;
      suggestion = name.trim();
      dirName = dialog.getChoice();

      if (dirName == null  )
        dirName = "";
      if (suggestion.length()==0) {
        JOptionPane.showMessageDialog( clark.editor.ClarkEditor.clarkFrame,
          "Please, enter a name for the " + rootName + " !",
          "Name not valid", JOptionPane.ERROR_MESSAGE);
        continue;
      }

      // Only the name is compared, against the descriptions of every internal file, whatever its
      // group.
      if (existingFiles.indexOf(suggestion)!=-1) {
        int ask = JOptionPane.showConfirmDialog( clark.editor.ClarkEditor.clarkFrame,
          rootName + " file " + suggestion + " already exists! Overwrite?",
          "Name not valid", JOptionPane.YES_NO_CANCEL_OPTION);
        // only an explicit "Yes" overwrites, anything else asks again
        if (ask==0)
          break;
      }
      else
        break;
    }
    // Encoded as "name:::group" for saveResultToFile to split.
    return suggestion + ":::" + dirName;
  }
}
