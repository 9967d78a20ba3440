/*
 * Handles closing the main window: it asks about each document with unsaved changes, then records
 * editor settings, closes the log and ends the process. Each modified frame is brought forward and
 * selected before the prompt, so the Save menu command acts on that document. Cancelling or
 * dismissing any prompt stops the whole shutdown.
 */
package clark.editor;

import clark.editor.KeyboardManager.KeyboardManager;
import clark.editor.XMLText.XMLFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * <code>XMLWindowAdapter</code> implements the XMLWindow close when
 * <b>x</b> is clicked.
 */
public class XMLWindowAdapter extends WindowAdapter {


    /**
     * This method overrides WindowAdapter's windowClosing method. 
     */
    public void windowClosing(WindowEvent e)    {
        // Iterates a copy of the open frames, so the loop is not affected if the list changes
        // while a save runs.
        ListIterator i=(new LinkedList(ClarkEditor.textAreas)).listIterator();
        while (i.hasNext())    {
            XMLFrame current=(XMLFrame)i.next();
            Long id=current.getTextPane().getDocID();
            if (ClarkEditor.MEMORY.isModified(id))    {
                try    {
                    // A veto only leaves the frame as it was; the prompt is still shown.
                    current.setIcon(false);
                    current.toFront();
                    current.setSelected(true);
                }catch (PropertyVetoException ex)    {
                  ;
                }
                int n=JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, "Save changes to "+
                                                           ClarkEditor.MEMORY.getDocumentDescription(id)+"?", 
                                                           "File Not Saved",JOptionPane.YES_NO_CANCEL_OPTION); 
                // Cancel, or closing the dialog (CLOSED_OPTION),
                // stops the loop; a cancel aborts the exit before any settings are written.
                if (n==JOptionPane.CANCEL_OPTION || n==JOptionPane.CLOSED_OPTION)    {
                    return;
                }else if (n==JOptionPane.NO_OPTION)    {
                    // Clearing the flag discards the edits for this check, so the document no
                    // longer counts as modified.
                    ClarkEditor.MEMORY.setModified(id, false);
                }else if (n==JOptionPane.YES_OPTION)    {
                    ClarkEditor.clarkFrame.commandHandler.handleMenuCommand("Save");
                }
            }
        }
        // Keyboard layout and window bounds are recorded before sysinfo.ini is written, so the
        // file includes them.
        ClarkEditor.SYSINFO.updateKeyboard(KeyboardManager.kbdName);
        ClarkEditor.SYSINFO.updateEditorSize(ClarkEditor.clarkFrame.getBounds());
        ClarkEditor.SYSINFO.dumpInfo("sysinfo.ini");
        if (ClarkEditor.logOut!=null)    {
            try    {
                ClarkEditor.logOut.close();                
            }catch (IOException ex)    {
                ;
            }
        }
        System.exit(0);
    }
    
}
