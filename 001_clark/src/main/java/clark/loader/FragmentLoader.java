/*
 * Streams an element-oriented text file character by character to pull out single elements without
 * parsing the whole document. findStopTag must run first: it sets the container tag and leaves the
 * reader just past that tag's opening. After that, each readTagWithContent call returns the next
 * element named TAG as text, or null once the container closes or input ends. A character 0 from
 * the reader counts as end of input throughout.
 */
package clark.loader;

import clark.loader.streamReader.ASCIIReader;
import clark.loader.streamReader.FileStreamReader;
import clark.loader.streamReader.UTF16Reader;

import java.io.FileInputStream;

public class FragmentLoader {

    private FileStreamReader reader;
    private String stopTag;

    /**
     * filecode 0 selects the ASCII reader; any other value is handed to UTF16Reader.
     */
    public FragmentLoader(String filename, short filecode) throws Exception {
        if (filecode == 0) {
            reader = new ASCIIReader(new FileInputStream(filename));
        } else {
            reader = new UTF16Reader(new FileInputStream(filename),filecode);
        }
    }

    /**
     * Returns the text between the already consumed '<' and the next '>', e.g. "p class='x'" or
     * "/p", or null if input ends first.
     */
    private String readTag() throws Exception {
        char c = reader.readChar();
        StringBuffer buff = new StringBuffer();
        while (c!=(char)0 && c!='>') {
            buff.append(c);
            c = reader.readChar();
        }
        if (c==(char)0)
            return null;

        return buff.toString();
    }

    /**
     * Collects characters only after the first opening TAG, while sublevelCount tracks nested
     * elements of the same name. For TAG "p" and input "<p>a<p>b</p>c</p>", the inner </p> drops
     * the count from 1 to 0 and the outer one returns the whole string. A null TAG takes the name
     * of the first opening tag met.
     */
    public String readTagWithContent(String TAG) throws Exception {
        char c = reader.readChar();
        StringBuffer buff = new StringBuffer();
        boolean readTheValue = false;
        int sublevelCount = 0;
        int mainTagSublevelCount = 0;

        while (c!=(char)0) {
            if (c=='<') {
                String tag = readTag();
                if (tag == null)
                    return null;

                if (tag.startsWith("!--")) {
                    // readTag stopped at the first '>', so a comment that holds '>' is still open
                    // and must be read up to its closing dashes.
                    if (!tag.endsWith("--"))
                        skipComment();
                    c = reader.readChar();
                    continue;
                }

                if (TAG == null) {
                    if (tag.charAt(0) == '/') {
                        // must not be here!
                        c = reader.readChar();
                        continue;
                    }
                    int indexOfBlank = tag.indexOf(' ');
                    if (indexOfBlank == -1)
                        TAG = tag;
                    else TAG = tag.substring(0,indexOfBlank);
                }

                // Names must match exactly: "pre" is not "p", since the character after the name
                // has to be a space or the end.
                if (tag.startsWith(TAG) && (TAG.length()==tag.length() || tag.charAt(TAG.length())==' ')) {
                    if (readTheValue)
                        sublevelCount++;
                    else readTheValue = true;
                }

                // Nested openings of the container are counted, so only its own closing tag ends
                // the search with null.
                if (tag.startsWith(stopTag) && (stopTag.length()==tag.length() || tag.charAt(stopTag.length())==' '))
                    mainTagSublevelCount++;

                if (tag.equals("/"+TAG)) {
                    if (sublevelCount <= 0) {
                        buff.append('<').append(tag).append('>');
                        return buff.toString();
                    } else {
                        sublevelCount--;
                    }
                }

                if (tag.equals("/"+stopTag)) {
                    if (mainTagSublevelCount == 0)
                        return null;
                    else mainTagSublevelCount--;
                }

                if (readTheValue)
                    buff.append('<').append(tag).append('>');

            } else if (readTheValue) {
                buff.append(c);
            }
            c = reader.readChar();
        }

        return null;
    }

    /**
     * Returns an empty copy of the container with its attributes, e.g. "<body class='x'></body>"
     * for tag "body".
     */
    public String findStopTag(String tag) throws Exception {
    	stopTag = tag;
        char c = reader.readChar();

        while (c!=(char)0) {
            if (c == '<') {
                String tag_ = readTag();
                if (tag_ == null)
                    return null;

                if (tag_.startsWith(tag) && (tag.length()==tag_.length() || tag_.charAt(tag.length())==' '))
                    return "<"+tag_+"></"+tag+'>';
            }
            c = reader.readChar();
        }
        return null;
    }

    private void skipComment() throws Exception {
        char c = reader.readChar();
        while (c!=(char)0) {
            if (c=='-' && reader.readChar()=='-' && reader.readChar()=='>')
                return;
            c = reader.readChar();
        }
    }

}
