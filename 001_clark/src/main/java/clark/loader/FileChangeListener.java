/*
 * Property listener for an export JFileChooser. On each directory change it shows an Export button
 * and preselects the given file name in the new directory. On each selection change it labels the
 * button Open for a directory and Export otherwise.
 */
package clark.loader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

public class FileChangeListener implements PropertyChangeListener {

    private String fname;

    public FileChangeListener(String fname) {
        super();
        this.fname = fname;
    }

    public void propertyChange(PropertyChangeEvent e) {

        if (e.getPropertyName().equals("directoryChanged")) {

            JFileChooser expChoose = (JFileChooser)e.getSource();
            expChoose.setDialogType(JFileChooser.CUSTOM_DIALOG);
            expChoose.setApproveButtonText("Export");
            expChoose.setSelectedFile(new File(expChoose.getCurrentDirectory(), fname));
        }

        if (e.getPropertyName().equals("SelectedFileChangedProperty")) {

            JFileChooser expChoose = (JFileChooser)e.getSource();
            File file = expChoose.getSelectedFile();
            // A null selection counts as a file and gives Export.
            if (file!=null && file.isDirectory())
                expChoose.setApproveButtonText("Open");
            else expChoose.setApproveButtonText("Export");
        }
    }

}
