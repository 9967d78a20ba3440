package clark.choosers;

import clark.multiApply.InitUtil;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Chooses a grammar query.
 *
 */
public class GrammarChooser extends AbstractChooser{

    /** Creates the dialog which allows to choose a grammar query. */
    public GrammarChooser(){
        super("Choose a Grammar Query");
    }

    /**
     * Opens the dialog which allows to choose from the currently grammar list.
     */
    public String showDialog(){
        Vector entryVector = new Vector();

        // Fills entryVector with the query names under this path. Unlike the other choosers, the
        // list is not sorted.
        InitUtil.getQueryNames(entryVector, "Root : SYSTEM : Queries : Grammar");
        if (entryVector.size() == 0){
            JOptionPane.showMessageDialog(this, "There are no grammar queries in the system.", "No Grammar queries", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // A null start selection always selects the first entry.
        super.showDialog(entryVector, null);
        return result;
    }
}
