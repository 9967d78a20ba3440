package clark.urlLoader;

import clark.charConverter.CharManager;
import clark.common.ClarkFileChooser;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.loader.XMLReader;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** class <tt>URLConnector</tt> is a separate thread that establishes an URL
 connection, downloads data into a memory buffer, and then calls
 a document loader.
 */
public class URLConnector extends Thread {
    /** a reference to the URLLoader dialog unit to be updated
     during transfer
     */
    private URLLoader owner;

    /** the state of the thread */
    private boolean isAlive;

    /** reference to the URL to query */
    private URL urlQuery;

    /** the encoding of the text to be imported */
    private short encoding;

    /** constructs the thread
     * @param owner reference to the URL dialog unit to be updated during download
     * @param urlQuery reference to the URL to download
     * @param encoding character encoding
     */
    URLConnector(URLLoader owner, URL urlQuery, short encoding) {
        this.owner = owner;
        this.isAlive = true;
        this.urlQuery = urlQuery;
        this.encoding = encoding;
        // Runs below normal priority so the polling download loop does not compete with the Swing
        // event thread.
        this.setPriority(Thread.MIN_PRIORITY);
    }

    /** contains the code of the thread */
    public void run() {
        InputStream input = null;
        owner.statusBar.setText(" Status: Connecting ...");
        try {
            // On failure the thread ends here, leaving the dialog open and idle so the user can
            // correct the address and retry.
            input = urlQuery.openStream();
        } catch (Exception exc) {
            JOptionPane.showMessageDialog(owner, "Unable to connect:\n" + exc.getMessage(), "Transfer Error", JOptionPane.ERROR_MESSAGE);
            owner.statusBar.setText(" Status: idle");
            return;
        }

        owner.statusBar.setText(" Status: Receiving ...");
        byte[] buffer;
        byte[] fullBuffer = new byte[0];
        try {
            // Each read is sized by available(), but at least one byte: a read into an empty array
            // returns 0, never -1, so the end of the stream would not be seen.
            buffer = new byte[Math.max(input.available(), 1)];
            int count = input.read(buffer);
            while (count != -1) {
                // Cancel from the dialog interrupts this thread; the flag is checked once per
                // chunk, so the stream is closed and nothing is loaded.
                if (this.isInterrupted()) {
                    owner.statusBar.setText(" Status: Download Cancelled");
                    input.close();
                    return;
                }
                if (count > 0) {
                    // The whole download is grown by copying into a new array per chunk, e.g. 1000
                    // buffered bytes plus a 200-byte chunk give a 1200-byte array.
                    byte[] newFullBuffer = new byte[fullBuffer.length + count];
                    System.arraycopy(fullBuffer, 0, newFullBuffer, 0, fullBuffer.length);
                    System.arraycopy(buffer, 0, newFullBuffer, fullBuffer.length, count);
                    fullBuffer = newFullBuffer;
                }
                buffer = new byte[Math.max(input.available(), 1)];
                count = input.read(buffer);
                try {
                    // When no bytes were ready, wait longer before polling again; the extra 5 ms
                    // below applies on every pass.
                    if (buffer.length == 0) {
                        sleep(50);
                    }
                    sleep(5);
                } catch (InterruptedException irrExc) {
                    owner.statusBar.setText(" Status: Download Cancelled");
                    input.close();
                    return;
                }
            }
            input.close();
        } catch (Exception exc) {
            JOptionPane.showMessageDialog(owner, exc.getMessage(), "Transfer Error", JOptionPane.ERROR_MESSAGE);
            owner.statusBar.setText(" Status: idle");
            return;
        }

        // The modal dialog is closed before parsing, and the loop waits until it is really hidden
        // so later dialogs are not stacked under it.
        owner.dispose();
        while (owner.isVisible()) {
            try {
                sleep(10);
            } catch (InterruptedException irrExc) {
            }
        }

        ClarkEditor.clarkFrame.setStatus("Parsing", false);
        try {
            // Short pause so the "Parsing" status can be painted before the parse starts.
            sleep(20);
        } catch (InterruptedException irrExc) {
        }
        processData(fullBuffer);
    }

    /** loads data into the document editor
     * @param data data buffer
     */
    private void processData(byte[] data) {
        // Bytes are decoded with the encoding index chosen in the dialog: 0 ASCII, 1 UTF-8, 2
        // UTF-16BE, 3 UTF-16LE.
        String content = XMLReader.readData(data, encoding, true);

        Long xmlDoc = null;
        try {
            // The URL's file part is passed as the document name.
            xmlDoc = Loader.loadDocument(content, null, encoding, urlQuery.getFile());
        }
        catch (Exception saxExc) {
            // On a parse failure the decoded text is offered for saving instead of being
            // discarded.
            int result = JOptionPane.showConfirmDialog(owner,
                    "An error occurred during XML parsing:\n" + saxExc.getMessage()
                            + "\nDo you want to save the downloaded data?",
                    "XML Parse Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            ClarkEditor.clarkFrame.clearStatus();
            if (result != JOptionPane.YES_OPTION) {
                return;
            }

            ClarkFileChooser outFileChooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastExportFileDirectory(), "Save",
                    "Save Downloaded Data", ClarkEditor.SYSINFO.getOutEncoding());
            int status = outFileChooser.showDialog(owner, "Save");
            // The directory is remembered even when the save dialog is cancelled.
            ClarkEditor.SYSINFO.updateLastExportFileDirectory(outFileChooser.getCurrentDirectory().getAbsolutePath());


            if (status == JFileChooser.APPROVE_OPTION) {
                try {
                    FileOutputStream outFile = new FileOutputStream(outFileChooser.getSelectedFile().getAbsolutePath());
                    PrintStream outStream = new PrintStream(outFile);

                    // The selected file filter carries the output encoding id, using the same
                    // numbering as the input encodings.
                    short enc = ((DefaultFileFilter)outFileChooser.getFileFilter()).getId();
                    HashMap cTable = null;
                    // the character correction table applies to ASCII output only
                    if (enc == 0) {
                        int chCorr = ClarkEditor.SYSINFO.getCharCorrector();
                        if (chCorr > 0) {
                            cTable = CharManager.getReverseTable(chCorr);
                        }
                    }
                    DOMPrinter.export(outStream, content, enc, cTable);
                    JOptionPane.showMessageDialog(owner, "Downloaded data successfully saved in file:\n" + outFileChooser.getSelectedFile().getAbsolutePath(),
                            "Data Saved", JOptionPane.INFORMATION_MESSAGE);
                }
                catch (Exception exc) {
                    JOptionPane.showMessageDialog(owner, "Error saving data:\n" + exc.getMessage(),
                            "I/O Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            return;
        }
        ClarkEditor.clarkFrame.showDocument(xmlDoc);
        ClarkEditor.clarkFrame.clearStatus();
    }
}
