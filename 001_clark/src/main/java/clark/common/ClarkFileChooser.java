package clark.common;

import clark.charConverter.CharManager;
import clark.editor.ClarkEditor;
import clark.loader.DefaultFileFilter;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Encapsulates a <code>JFileChooser</code> for CLARK. Implements very specific
 * CLARK standards for dialogs, providing default text encoding filters.
 *
 */
public class ClarkFileChooser extends JFileChooser{

    /**
     * Stays null unless the default filters were added.
     */
    FileFilter[] allFilters;

   /**
    * Constructs a new file chooser with all default filter types.
    * The chooser will open to <code>startPath</code>.
    *
    * @param startPath The start path of the chooser. Will default to current dir, if it does not exist.
    * @param approveText Text inside the approve button (usually OK,Open or Save)
    * @param dlgTitle Title for the dialog.
    * @param defaultIndex Default index in the filter list to be selected.
    */
    public ClarkFileChooser(String startPath, String approveText, String dlgTitle, int defaultIndex){
        // defaultIndex selects among the four text filters in the order they are added: 0 is ASCII
        // and 3 is UTF-16LE.
        this(startPath, approveText, dlgTitle, defaultIndex, true);
    }// end constructor 1

	/**
	 * Constructs a new file chooser without the default filters - just with
     * the *.* filter.
	 * The chooser will open to <code>startPath</code>.
     *
	 * @param startPath The start path of the chooser. Will default to current dir, if it does not exist.
	 * @param approveText Text inside the approve button (usually OK,Open or Save)
	 * @param dlgTitle Title for the dialog.
	 */
	public ClarkFileChooser(String startPath, String approveText, String dlgTitle){
	    // The index 2 is not used, because hasDefaultFilters is false.
	    this(startPath, approveText, dlgTitle, 2, false);
	}// end constructor 2


    /**
     * Constructs a new file chooser. Allows to specify, if it will contain the default filers.
     * The chooser will open to <code>startPath</code>.
     *
     * @param startPath The start path of the chooser. Will default to current dir, if it does not exist.
     * @param approveText Text inside the approve button (usually OK,Open or Save)
     * @param dlgTitle Title for the dialog.
     * @param defaultIndex Default index in the filter list to be selected.
     * @param hasDefaultFilters If <code>true</code>, the default text filters are added.
     */
    public ClarkFileChooser(String startPath, String approveText, String dlgTitle, int defaultIndex, boolean hasDefaultFilters){

        // A null startPath throws NullPointerException in File.
        File file = new File(startPath);
        // A path that does not exist falls back to the working directory.
        if (!file.exists()) file = new File(".");
        setCurrentDirectory(file);

        setDialogTitle(dlgTitle);
        setApproveButtonText(approveText);

        if (hasDefaultFilters){
            // remove the associated active filters
            removeChoosableFileFilter(getFileFilter());

            // add the default text filters
            int corrector = ClarkEditor.SYSINFO.getCharCorrector();
            // The encoding name is appended only when the corrector is positive.
            String encName = "";
            if (corrector > 0) encName = " / " + CharManager.getEncName(corrector);

            // The filter codes 0 to 3 follow the order the filters are added.
            addChoosableFileFilter(new DefaultFileFilter("ASCII Text File" + encName, (short) 0));
            addChoosableFileFilter(new DefaultFileFilter("UNICODE (UTF-8) Text File", (short) 1));
            addChoosableFileFilter(new DefaultFileFilter("UNICODE (UTF-16BE) Text File", (short) 2));
            addChoosableFileFilter(new DefaultFileFilter("UNICODE (UTF-16LE) Text File", (short) 3));

            // After the active filter is removed, the array holds the four filters in the order
            // added. A defaultIndex outside this range throws ArrayIndexOutOfBoundsException.
            allFilters = getChoosableFileFilters();
            setFileFilter(allFilters[defaultIndex]);
        }
    }// end constructor 3


    /** Sets the filter to <b>only</b> the ANSI filter. Useful for dialogs, where
      * DTD Path should be chosen, forcing the user not to skip on other filters.
      */
    public void setANSIFilter(){
        // Only the currently active filter is removed. Any other choosable filters stay in the
        // list.
        removeChoosableFileFilter(getFileFilter());
        addChoosableFileFilter(new DefaultFileFilter("ASCII Text File (ANSI)", (short) 0));
    }// end setANSIFilter/0


}// end ClarkFileChooser
