package clark.editor.HelpGenerator;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names whose lower-cased form ends with the filter. The filter is not lower-cased, so it
 * must be given in lower case, and it matches any ending, not only an extension.
 */
public class FileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
	return (name.toLowerCase()).endsWith(filter);
    }


    /**The FileFilter's constructor
     @param filt - the filter of the list
     */
    FileFilter(String filt) {
	filter = filt;
    }

    String filter;
}
