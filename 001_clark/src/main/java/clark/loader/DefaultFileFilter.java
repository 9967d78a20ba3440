package clark.loader;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that selects an encoding rather than a file extension: it accepts
 * every file, and its id is the encoding code the chosen file is read or written with
 * (0 = ASCII/8-bit, 1 = UTF-8, 2 = UTF-16BE, 3 = UTF-16LE).
 */
public class DefaultFileFilter extends FileFilter {

    private String description;
    private short id;

    /**
     * The id is kept as given; nothing here checks that it is one of the four encoding codes.
     */
    public DefaultFileFilter(String description, short id) {
        this.description = description;
        this.id = id;
    }

    /**
     * The encoding code of this filter.
     */
    public short getId() {
        return id;
    }

    /**
     * Every file is shown: the filter chooses the encoding, not the files.
     */
    public boolean accept(File f) {
        return true;
    }

    public String getDescription() {
        return description;
    }
}
