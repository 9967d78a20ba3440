/*
 * Saves a list of extracted nodes to a user-chosen file under a new root element named by
 * datatype, with the expression stored in an "expr" attribute, and can open the result as a new
 * document. saveToFile appends the nodes to that root and prints it with Loader.printDOM in the
 * format of the selected file filter. When importf is set and the user agrees, it copies the root
 * into an empty document, registers that document in memory and displays it. It returns the DTD
 * index it used, which the user may have chosen. It returns null after a write error, or when no
 * DTD is chosen for the document to be opened.
 */
package clark.extract;

import clark.common.ClarkFileChooser;
import clark.editor.ClarkEditor;
import clark.editor.DTDChooser;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ListSaver extends JDialog {
    /** saves the node list into the file specified by the user using datatype as root tag**/
    public static Long saveToFile(String datatype,String regexp,LinkedList list, Document memory, Long dtdIndex,boolean importf, boolean internal) {
        // The chooser opens in the last export directory, and that directory is updated from the
        // chooser whether or not the user approves.
        JFileChooser save = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastExportFileDirectory(),"Save to File","Save",ClarkEditor.SYSINFO.getOutEncoding());
        int value = save.showDialog(ClarkEditor.clarkFrame,"Save to file");
        ClarkEditor.SYSINFO.updateLastExportFileDirectory(save.getCurrentDirectory().getAbsolutePath());
        Element fakeroot=null;
        // If the dialog is not approved, nothing is written, but the open step below can still
        // run.
        if(value==save.APPROVE_OPTION) {
            // The output format id comes from the selected file filter, which is cast to
            // DefaultFileFilter.
            short formatType = ((DefaultFileFilter) save.getFileFilter()).getId();

            fakeroot = memory.createElement(datatype);
            fakeroot.setAttribute("expr",regexp);
            ListIterator i = list.listIterator();
            while(i.hasNext())fakeroot.appendChild((Node)i.next());
            try {
                // For non-internal extraction, a missing DTD index falls back to the current
                // document's DTD; for internal extraction, the user picks one with DTDChooser.
                if(!internal) {
                    if(dtdIndex==null) {
                        dtdIndex = ClarkEditor.MEMORY.getDocumentDTDIndex(ClarkEditor.MEMORY.getCurrent());
                    }
                    Loader.printDOM(fakeroot,save.getSelectedFile().getAbsolutePath(),dtdIndex,formatType,false);
                }
                else {
                    if(dtdIndex==null) {
                        DTDChooser dialog = new DTDChooser("Choose a DTD for "+save.getSelectedFile().getAbsolutePath());
                        dtdIndex = dialog.showDialog();
                    }
                    Loader.printDOM(fakeroot,save.getSelectedFile().getAbsolutePath(),dtdIndex,formatType,false);
                }
            }
            catch(Exception e) {
                JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                // A write error shows a message and returns null, skipping the open step.
                return null;
            }
        }

        if(importf) {
            if(JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Open extracted file?","Open?",JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
                // The user must supply a DTD before the document can be opened; cancelling the
                // chooser returns null.
                if(dtdIndex==null) {
                    dtdIndex = new DTDChooser("Choose a DTD for extracted document").showDialog();
                    if(dtdIndex==null) return null;
                }
                // fakeroot is still null only when the file dialog was not approved, so the root
                // is built here instead.
                if(fakeroot==null) {
                    fakeroot = memory.createElement(datatype);
                    fakeroot.setAttribute("expr",regexp);
                    ListIterator i = list.listIterator();
                    while(i.hasNext())fakeroot.appendChild((Node)i.next());
                }

                ClarkEditor.clarkFrame.setStatus("Loading document");
                ClarkEditor.clarkFrame.getCursor();
                // The frame shows a wait cursor and is disabled while the document loads; it is
                // re-enabled after the new document is displayed.
                ClarkEditor.clarkFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
                ClarkEditor.clarkFrame.setEnabled(false);
                Document root = Loader.getEmptyDocument();
                // The adopted copy of the root becomes the new document's element, and normalize
                // merges its adjacent text nodes.
                root.appendChild(Loader.adoptSubtree(root,fakeroot));
                ((Element)root.getFirstChild()).normalize();
                Long docid = null;
                if(!internal)
                    docid = ClarkEditor.MEMORY.insertDocument(root,dtdIndex,"Extracted from "+ClarkEditor.MEMORY.getDocumentDescription(ClarkEditor.MEMORY.getCurrent()));
                else
                    docid = ClarkEditor.MEMORY.insertDocument(root,dtdIndex,"Extracted from internal documents.");
                // Sets the flag that requests validation of the document that has just been
                // inserted.
                ClarkEditor.FRAME_ADAPTER.needsValidation=true;
                ClarkEditor.clarkFrame.showDocument(docid);
                ClarkEditor.clarkFrame.setEnabled(true);
            }
        }
        // The DTD index is returned so the caller can reuse it the next time it saves.
        return dtdIndex;
    }



}
