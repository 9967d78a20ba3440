/*
 * Dispatches the TRALE menu commands through one shared listener, matching each action command
 * without regard to case. "Connect" opens a connection dialog. "Compile Type Hierarchy" validates
 * the editor's current document, collects its features and then compiles constraints, in that
 * order. "Import Type Hierarchy" loads a hierarchy and displays it. "Process AVM" loads an AVM XML
 * file the user picks and hands the children of its root element to a new TraleManager, reading
 * and updating editor state through ClarkEditor's static fields.
 */
package clark.trale;

import clark.common.ClarkFileChooser;
import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.trale.hierarchy.HierarchyLoader;
import clark.trale.hierarchy.HierarchyManager;
import clark.trale.hierarchy.HierarchyValidator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class TraleHandler implements ActionListener {

	/**
	 * Created eagerly as a singleton; menus obtain it through getHandler, so every TRALE command
	 * shares this one listener.
	 */
	private static TraleHandler handler =  new TraleHandler();

	public static TraleHandler getHandler() { return handler; }

	public void actionPerformed (ActionEvent a) {
		String command = a.getActionCommand ();

		if(command.equalsIgnoreCase("Connect")) {
			new TraleConnect().show();
		} else if(command.equalsIgnoreCase("Compile Type Hierarchy")) {
			Long docID = ClarkEditor.MEMORY.getCurrent();
			// The editor reports "no current document" as null, so compiling is refused with an
			// error dialog instead of going on.
			if (docID == null) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Open a type hierarchy" +
							" XML Document first!","No Document",JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Features are collected and constraints compiled only for a tree that passes
			// validation; the validator is given the frame for its own reporting.
			if (!HierarchyValidator.validateTree(docID,ClarkEditor.clarkFrame)) {
				return;
			}
			// collectFeatures is the only step that receives the document id, and
			// compileConstraints takes no arguments, so it must follow collectFeatures.
			HierarchyManager.collectFeatures(docID);
			HierarchyManager.compileConstraints();
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Hierarchy compiled successfully.", "Compilation Result",JOptionPane.INFORMATION_MESSAGE);
		} else if(command.equalsIgnoreCase("Import Type Hierarchy")) {
            try {
				Node hierarchy = HierarchyLoader.importHierarchy();
				// A null hierarchy means nothing was imported, so neither the view nor the success
				// message is shown.
				if (hierarchy == null) {
					return;
				}
				HierarchyManager.showHierarchy(hierarchy, "Type Hierarchy");
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Type Hierarchy Successfully imported!", "Compilation Completed", JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, e.getMessage(), "Error Compiling", JOptionPane.ERROR_MESSAGE);
            }
		} else if(command.equalsIgnoreCase("Process AVM")) {
	    	ClarkFileChooser fc = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastImportFileDirectory(),"Open","Choose an AVM XML File to Open",ClarkEditor.SYSINFO.getInEncoding());
    		int returnVal = fc.showDialog(ClarkEditor.clarkFrame,"Open");
   			// The directory is remembered even when the dialog is cancelled.
   			ClarkEditor.SYSINFO.updateLastImportFileDirectory(fc.getCurrentDirectory().getAbsolutePath());
			if(returnVal == ClarkFileChooser.APPROVE_OPTION) {

                ClarkEditor.clarkFrame.setStatus("Loading document");
                
				// The wait cursor and the disabled frame block input while the file loads; both
				// are restored on the failure path as well as after success.
				Cursor oldCursor = ClarkEditor.clarkFrame.getCursor();
				ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
				ClarkEditor.clarkFrame.setCursor(new Cursor(ClarkEditor.currentCursor));
				ClarkEditor.clarkFrame.setEnabled(false);

                // The selected filter's id is used as the input encoding and is stored as the new
                // default; the cast requires the chooser to offer DefaultFileFilter instances.
                Short encoding = ((DefaultFileFilter)fc.getFileFilter()).getId();
                ClarkEditor.SYSINFO.updateLastImportedFile(fc.getSelectedFile().getAbsolutePath());
				ClarkEditor.SYSINFO.setInEncoding(encoding.shortValue());

				Document doc = null;
				try {
					doc = Loader.loadDocumentAux(fc.getSelectedFile().getAbsolutePath(),null,encoding.shortValue(),false);
				} catch(Exception e) {
					JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
					        "Error during opening file:\n"+e.getMessage(),
							"Error !",JOptionPane.ERROR_MESSAGE);
					ClarkEditor.clarkFrame.setCursor(oldCursor);
					ClarkEditor.currentCursor = oldCursor.getType();
					ClarkEditor.clarkFrame.clearStatus();
					ClarkEditor.clarkFrame.setEnabled(true);
					return;
				}
				ClarkEditor.clarkFrame.setCursor(oldCursor);
				ClarkEditor.currentCursor = oldCursor.getType();
				ClarkEditor.clarkFrame.clearStatus();
				ClarkEditor.clarkFrame.setEnabled(true);
				//doc is not null
				Element e = doc.getDocumentElement();
				// The children of the root element become the input list, and the TraleManager
				// constructor runs the intersection at once.
				LinkedList children = DOMUtils.pickChildren(e);
				new TraleManager(children);

			}
		}
	}
}
