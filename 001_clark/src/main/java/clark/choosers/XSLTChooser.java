package clark.choosers;

import clark.w3c.dom.Document;
import clark.xslt.XSLTManager;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Chooses an XSL transformation that is available in the system.
 * Will return <code>null</code> if none was found or no one selected.
 *
 */
public class XSLTChooser extends AbstractChooser{

    /** For getting the transforms later. */
    private XSLTManager manager;

    /** Creates the dialog which allows to choose an XSL. */
    public XSLTChooser(){
        super("Choose an XSLT Transformation");
    }

    /**
     * Opens the dialog which allows to choose from the available XSLTs.
     */
    public String showDialog(){
        // A new manager is created on each call. getXSLT uses the manager from the most recent
        // showDialog call.
        manager = new XSLTManager();
        Vector entryVector = manager.getXSLTNames();
        if (entryVector.size() == 0){
            JOptionPane.showMessageDialog(this, "There are no XSLTransformations in the system.", "No XSLTransformations", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        super.showDialog(entryVector, null);
        return result;
    }

    /** Returns the XSL corresponding to the selected name. */
    public Document getXSLT(){
        // Call this only after showDialog, which sets manager. After Cancel, result is null.
        return manager.loadXSLT(result);
    }
}
