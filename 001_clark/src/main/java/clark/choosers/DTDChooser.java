package clark.choosers;

import clark.editor.ClarkEditor;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Implements a chooser for DTDs.
 */
public class DTDChooser extends AbstractChooser{

    /**
      * Initialize the Chooser.
      * @param title The title for this dialog.
      */
    public DTDChooser(String title){
        super(title);
    }

    /**
     * Opens the dialog which allows to choose from the currently loaded DTDs.
     */
    public String showDialog(){
        // If there are no DTDs, no dialog is shown and null is returned.
        if (!ClarkEditor.clarkFrame.commandHandler.ensureHasDTDs()) return null;

        Vector entryVector = ClarkEditor.MEMORY.getDTDs();
        String prevSelection = ClarkEditor.SYSINFO.getLastOpenDTD();
        // sortIt reorders the vector returned by getDTDs in place.
        sortIt(entryVector);

        super.showDialog(entryVector, prevSelection);
        if (result != null){
            // The last-open DTD is recorded before the load check, so a corrupt DTD is still
            // preselected next time.
            ClarkEditor.SYSINFO.updateLastOpenDTD(result);
            if (!ClarkEditor.MEMORY.ensureCanLoad(result)){
                JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "The system files for DTD '" + result + "' are corrupted and the DTD cannot be loaded!\nPlease, remove the DTD and compile it again!", "Fatal DTD Error", JOptionPane.ERROR_MESSAGE);
                // A corrupt DTD gives null, the same as Cancel.
                return null;
            }
        }
        return result;
    }
}
