package clark.choosers;

import clark.editor.ClarkEditor;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Chooses a currently open document from the memory list. Will display shortened names,
 * the mapping is done in the provided memory object.
 *
 */
public class XMLChooser extends AbstractChooser{

    /** Creates the dialog which allows to choose an open document. */
    public XMLChooser(){
        super("Choose a document");
    }

    /**
     * Opens the dialog which allows to choose from the open documents.
     */
    public String showDialog(){
        Vector entryVector = new Vector();

        Enumeration documents = ClarkEditor.MEMORY.getDocumentKeys();
        while (documents.hasMoreElements()){
            Long key = (Long) documents.nextElement();
            // The list shows descriptions, not keys, so the returned string is a description, not
            // a Long key.
            entryVector.add(ClarkEditor.MEMORY.getDocumentDescription(key));
        }
        if (entryVector.size() == 0){
            JOptionPane.showMessageDialog(this, "There are no opened documents in the system.", "No Documents", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // The list is sorted by description text.
        sortIt(entryVector);
        super.showDialog(entryVector, null);
        return result;
    }
}
