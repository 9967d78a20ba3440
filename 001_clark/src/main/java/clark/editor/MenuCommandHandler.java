/*
 * Dispatches menu and toolbar command strings to editor actions: it imports, exports, saves and
 * opens documents, manages compiled DTDs, toggles views and options, and opens the tool dialogs.
 * handleMenuCommand compares the command with fixed labels in one long if/else chain, and the
 * first label that matches wins. Most branches work on the document whose id
 * ClarkEditor.MEMORY.getCurrent() returns, and they change shared static state in ClarkEditor
 * (MEMORY, SYSINFO, FRAME_ADAPTER, currentCursor) as well as the editor frame passed to the
 * constructor. Long-running branches set a wait cursor and a status text first and put both back
 * afterwards. ensureHasCurrent and ensureHasDTDs are the guards that many branches call before
 * they touch a document or a DTD.
 */
package clark.editor;

import clark.charConverter.CharManagerDialog;
import clark.choosers.DTDChooser;
import clark.choosers.XMLChooser;
import clark.common.ClarkFileChooser;
import clark.constraints.AllChildrenConstrainer;
import clark.constraints.ApplyConstraintsDialog;
import clark.constraints.ValueConstraintsManager;
import clark.constraints.fsaConstraints.FSConstraintsManager;
import clark.constraints.numberConstraints.NumberConstraintManager;
import clark.dialogs.MassFSAConstDialog;
import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.editor.ColorManagement.VisualsManager;
import clark.editor.DTDEditor.DTDEditor;
import clark.editor.HelpGenerator.HelpGenerator;
import clark.editor.KeyboardManager.KeyboardEditor;
import clark.editor.KeyboardManager.KeyboardManager;
import clark.editor.XMLText.XMLFrame;
import clark.editor.XMLText.XMLTextDocument;
import clark.editor.XMLText.XMLTextPane;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.editor.XMLTree.layout.TreeLayoutEditor;
import clark.entities.EntityManager;
import clark.entities.EntityProcessor;
import clark.events.ClarkEvent;
import clark.extract.ConcordanceDialog;
import clark.extract.ExtractDialog;
import clark.extract.TableViewDialog;
import clark.fileInfo.AddExtent;
import clark.internalFiles.DocumentManager;
import clark.internalFiles.DocumentUtils;
import clark.internalFiles.FileManager;
import clark.internalFiles.MultiExportManager;
import clark.internalFiles.MultiImportManager;
import clark.internalFiles.MultiImportTableManager;
import clark.loader.AttributeFilter;
import clark.loader.DOMPrinter;
import clark.loader.DTDPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.ExportOptionsDialog;
import clark.loader.FileChangeListener;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.multiApply.multitool.MultiQueryManager;
import clark.shortcut.ShortcutDialog;
import clark.sort.AttrSortDialog;
import clark.sort.SortDialog;
import clark.sort.keys.editor.KeyEditorDialog;
import clark.statistics.StatisticsManager;
import clark.text.ReplaceDialog;
import clark.tfsa.GrammarGroupDialog;
import clark.tfsa.TFSAEditor;
import clark.tfsa.TFSAQueryDialog;
import clark.tokenizer.ClarkFilterDialog;
import clark.tokenizer.FeatureSelector;
import clark.tokenizer.TokenizerEditor;
import clark.urlLoader.URLLoader;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpathTools.XPathInsertAttrManager;
import clark.xpathTools.XPathInsertChildManager;
import clark.xpathTools.XPathInsertParentManager;
import clark.xpathTools.XPathInsertSiblingManager;
import clark.xpathTools.XPathRemoveManager;
import clark.xpathTools.XPathRenameManager;
import clark.xpathTools.XPathTransformDialog;
import clark.xslt.ApplyXSLTDialog;
import clark.xslt.XSLTDialog;
import clark.xslt.XSLTValidator;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;

/**
 * Holds no state of its own apart from the editor frame, so every command reads the current
 * document, the settings and the open frames again each time it runs.
 */
public class MenuCommandHandler {
    /**
     * Frame used as the parent of dialogs and as the owner of the cursor, status bar, toolbar,
     * tree and text areas that commands change.
     */
    private ClarkEditor editor;
    
    /**
     * Package-private, so only classes in clark.editor can create a handler; the editor passed in
     * is used by every later call.
     */
    MenuCommandHandler(ClarkEditor editor) {
        this.editor = editor;
    }
    
    /**
     * Matches command against the known labels. Most use equalsIgnoreCase, so "save" and "Save"
     * both work, but "Disable Validation" and the four "XPath Insert ..." labels must match case
     * exactly. A command starting with "**" names a loaded document to bring forward. A command
     * that matches no label does nothing. The method can call itself again, as "Apply All
     * Children" does with "Next".
     */
    public void handleMenuCommand(String command){
    if(command.equalsIgnoreCase("Text Area"))
    {
        // Flips the lock state of the text areas: it unlocks them when they are locked and locks
        // them otherwise.
        if(ClarkEditor.FRAME_ADAPTER.areAreasLocked())
            ClarkEditor.FRAME_ADAPTER.unlockTextAreas();
        else
            ClarkEditor.FRAME_ADAPTER.lockTextAreas();
    }
    else
    if(command.equalsIgnoreCase("Import XML"))                                                                                   // import xml file
    {
        // The chooser starts in the last import directory and preselects the last input encoding,
        // so repeated imports start where the previous one ended.
        ClarkFileChooser chooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastImportFileDirectory(), "Open", "Choose an XML File To Open", ClarkEditor.SYSINFO.getInEncoding());
        // A null parent-approve text keeps the chooser's own button label.
        int r = chooser.showDialog(editor, null);
        // The last directory is saved before the result is checked, so it is remembered even when
        // the user cancels.
        ClarkEditor.SYSINFO.updateLastImportFileDirectory(chooser.getCurrentDirectory().getAbsolutePath());
        if(r == JFileChooser.APPROVE_OPTION) {
            editor.setStatus("Loading document");
            // The previous cursor is kept in sc. ClarkEditor.currentCursor stores the cursor type
            // as an int next to the real cursor, and both are set back together whenever the
            // operation ends.
            Cursor sc = editor.getCursor();
            ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
            editor.setCursor(new Cursor(ClarkEditor.currentCursor));
            // Disables the frame while the file loads so that no other menu command can run
            // against a half-loaded state.
            editor.setEnabled(false);
            
            // The selected file filter also carries the encoding: its id is read as the short
            // encoding code. This cast expects the chooser's filters to be DefaultFileFilter
            // instances.
            short encoding = ((DefaultFileFilter)chooser.getFileFilter()).getId();
            
            // The path and encoding are saved before the read, so "ReImport" can load the same
            // file again later with the same encoding.
            ClarkEditor.SYSINFO.updateLastImportedFile(chooser.getSelectedFile().getAbsolutePath());
            ClarkEditor.SYSINFO.setInEncoding(encoding);
            
            // readDocument returns null when the document cannot be loaded; the branch below then
            // puts back the cursor, status and enabled state and stops.
            Long id = editor.readDocument(chooser.getSelectedFile().getAbsolutePath(), null, encoding);
            if(id == null) {
                editor.setCursor(sc);
                ClarkEditor.currentCursor = sc.getType();
                editor.clearStatus();
                editor.setEnabled(true);
                return;
            }
            
            // The flag is raised before showDocument, so the newly shown document is marked as
            // needing validation.
            ClarkEditor.FRAME_ADAPTER.needsValidation = true;
            editor.showDocument(id);
            editor.setEnabled(true);
        }
    }
    else
      if(command.equalsIgnoreCase("Import Text"))                                                                        // import text
      {
          // The DTD is chosen before the file; a null result means the user cancelled, and nothing
          // has been changed at that point.
          DTDChooser chooser1 = new DTDChooser("Choose a DTD for the text");
          String dtd = chooser1.showDialog();
          if(dtd == null)
              return;

          ClarkFileChooser chooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastImportFileDirectory(), "Import", "Choose a Text File To Import", ClarkEditor.SYSINFO.getInEncoding());
          int r = chooser.showDialog(editor, null);
          ClarkEditor.SYSINFO.updateLastImportFileDirectory(chooser.getCurrentDirectory().getAbsolutePath());
          // When the file chooser is cancelled the method returns before the cursor or the enabled
          // state have been touched, so there is nothing to put back.
          if(r != JFileChooser.APPROVE_OPTION)
              return;

          editor.setStatus("Loading text data");
          Cursor sc = editor.getCursor();
          ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
          editor.setCursor(new Cursor(ClarkEditor.currentCursor));
          editor.setEnabled(false);

          short encoding = ((DefaultFileFilter)chooser.getFileFilter()).getId();
          ClarkEditor.SYSINFO.updateLastImportedFile(chooser.getSelectedFile().getAbsolutePath());
          ClarkEditor.SYSINFO.setInEncoding(encoding);

          Long id = null;
          try {
              // Loader.importText turns the plain text file into a document that follows the
              // chosen DTD and returns its id. Any exception is shown to the user and id stays
              // null.
              id = Loader.importText(chooser.getSelectedFile().getAbsolutePath(), dtd, encoding);
          }
          catch(Exception ex) {
              JOptionPane.showMessageDialog(editor, "Error reading file:\n" + ex.getMessage(), "Error !", JOptionPane.ERROR_MESSAGE);
              ex.printStackTrace();
          }

          // The document is shown only when the import produced an id. The cleanup after this
          // block runs in both cases, so the cursor and enabled state are always put back.
          if(id != null) {
              ClarkEditor.FRAME_ADAPTER.needsValidation = true;
              editor.showDocument(id);
          }
          editor.setCursor(sc);
          ClarkEditor.currentCursor = sc.getType();
          editor.clearStatus();
          editor.setEnabled(true);
      }
      else if(command.equalsIgnoreCase("Import RTF"))                                        // import rtf
      {
          // RTF import needs at least one compiled DTD, because a DTD is chosen after the file;
          // the guard stops the branch before any dialog opens.
          if(!ensureHasDTDs())
              return;

          // The extra false argument and setANSIFilter() set this chooser up for RTF files instead
          // of the usual XML encodings.
          ClarkFileChooser chooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastImportFileDirectory(), "Open", "Choose a RTF File To Open", ClarkEditor.SYSINFO.getInEncoding(), false);
          chooser.setANSIFilter();
          int r = chooser.showDialog(editor, null);
          ClarkEditor.SYSINFO.updateLastImportFileDirectory(chooser.getCurrentDirectory().getAbsolutePath());
          if(r == JFileChooser.APPROVE_OPTION)
          {
              // The DTD chooser title includes the full path of the chosen RTF file so the user
              // knows which document the DTD is for.
              DTDChooser chooser1 = new DTDChooser("Choose a DTD for " + chooser.getSelectedFile().getAbsolutePath());
              String dtd = chooser1.showDialog();
              if(dtd == null)
                  return;


              editor.setStatus("Loading RTF document");
              Cursor sc = editor.getCursor();
              ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
              editor.setCursor(new Cursor(ClarkEditor.currentCursor));
              editor.setEnabled(false);

              short encoding = ((DefaultFileFilter)chooser.getFileFilter()).getId();

              Long id = null;
              try {
                  // Only the path and the DTD name are passed to the RTF loader. Errors are shown
                  // with the exception message and leave id null, which the check below handles.
                  id = Loader.loadRTFDocument(chooser.getSelectedFile().getAbsolutePath(), dtd);
              }
              catch(Exception ex) {
                  JOptionPane.showMessageDialog(editor, ex.getMessage(), "Error Converting RTF to XML", JOptionPane.ERROR_MESSAGE);
                  ex.printStackTrace();
              }
              // On failure the cursor, status and enabled state are put back before returning; on
              // success the frame is enabled again once the document is shown.
              if(id == null) {
                  editor.setCursor(sc);
                  ClarkEditor.currentCursor = sc.getType();
                  editor.clearStatus();
                  editor.setEnabled(true);
                  return;
              }
              ClarkEditor.FRAME_ADAPTER.needsValidation = true;
              editor.showDocument(id);
              editor.setEnabled(true);
              // end of - ok returned
          }
      }
      else if(command.equalsIgnoreCase("Import from URL")) {
      // The URL loader receives the editor and does its own loading and display; nothing else
      // happens in this branch.
      new URLLoader(editor).show();
    }
      else if(command.equalsIgnoreCase("ReImport"))                      // reimport the last imported file
      {
          // An empty last-imported path means nothing has been imported yet, so there is nothing
          // to load again.
          if(ClarkEditor.SYSINFO.getLastImportedFile().equals(""))
          {
              JOptionPane.showMessageDialog(editor, "Import document first!");
              return;
          }
          editor.setStatus("Loading document");
          Cursor sc = editor.getCursor();
          ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
          editor.setCursor(new Cursor(ClarkEditor.currentCursor));

          // Reads the last imported path again with the stored input encoding. Unlike "Import
          // XML", this branch does not disable the frame while loading.
          Long id = editor.readDocument(ClarkEditor.SYSINFO.getLastImportedFile(), null, (short)ClarkEditor.SYSINFO.getInEncoding());
          // When the load fails, only the cursor and status are put back, because the frame was
          // never disabled.
          if(id == null) {
              editor.setCursor(sc);
              ClarkEditor.currentCursor = sc.getType();
              editor.clearStatus();
              return;
          }
          ClarkEditor.FRAME_ADAPTER.needsValidation = true;
          editor.showDocument(id);
          editor.setCursor(sc);
          ClarkEditor.currentCursor = sc.getType();
          editor.clearStatus();
      }
      else if(command.equalsIgnoreCase("Switch to Document"))                      // make current a loaded document
      {
          // XMLChooser returns the description of a loaded document, or null when cancelled.
          XMLChooser chooser1 = new XMLChooser();
          String doc = chooser1.showDialog();
          if(doc == null)
              return;
          // Choosing the document that is already current does nothing, which avoids activating
          // its frame again.
          if(ClarkEditor.MEMORY.getDocumentDescription(ClarkEditor.MEMORY.getCurrent()).equals(doc))
              return;
          // Descriptions are mapped back to ids; a description that no longer maps to a document
          // gives null and nothing is activated.
          Long id = ClarkEditor.MEMORY.getDocumentIndex(doc);
          if(id != null) editor.activateFrame(id);
      }
      else if(command.startsWith("**"))                                                 //reactivate loaded document
      {
          // The "**" prefix is removed to get the document description, e.g. "**report.xml" gives
          // "report.xml"; the rest works like "Switch to Document" without the chooser.
          String doc = command.substring(2);
          if(ClarkEditor.MEMORY.getDocumentDescription(ClarkEditor.MEMORY.getCurrent()).equals(doc))
              return;
          Long id = ClarkEditor.MEMORY.getDocumentIndex(doc);
          if(id == null)
              return;
          editor.activateFrame(id);
      }
      else if(command.equalsIgnoreCase("Change DTD"))                      // change current document's DTD
      {
          // Every step below works on the current document, so without one the guard shows an
          // error and the branch ends.
          if(!ensureHasCurrent())
              return;
          Long current = ClarkEditor.MEMORY.getCurrent();
          DTDChooser chooser = new DTDChooser("Choose new DTD for " + ClarkEditor.MEMORY.getDocumentDescription(current));
          String dtd = chooser.showDialog();
          if(dtd != null) {
              // Default attributes are removed using the old DTD before the switch. Done after the
              // switch, the old defaults would be measured against the new DTD and could stay in
              // the tree as if they had been typed.
              AttributeFilter.removeDefaults(ClarkEditor.MEMORY.getDocument(current).getDocumentElement(), ClarkEditor.MEMORY.getDocumentDTD(current));
              // The new DTD name and the new DTD's document type are set on the current document
              // before entities and attributes are expanded against the new DTD.
              ClarkEditor.MEMORY.setDocumentDTDName(current, dtd);
              ClarkEditor.MEMORY.setDoctype(current, ClarkEditor.MEMORY.getDTDDoctype(dtd));
              try {
                // Expands entities and adds attributes according to the newly chosen DTD; an
                // exception here is caught and the branch goes on to validation.
                XMLParser.expandEntitiesAndAttributes(ClarkEditor.MEMORY.getDocument(current).getDocumentElement(), ClarkEditor.MEMORY.getDTD(dtd));
              }
              catch(Exception ex) {}

              // Old errors are cleared before validation so that only errors against the new DTD
              // are listed.
              Validator.getCurrentErrors().clearAll(false);
              ClarkEditor.validateCurrent(false, true);

              // Text areas, frame titles and tree layout are refreshed, since all of them depend
              // on the DTD that has just changed.
              editor.refreshAllTextAreasTrue();
              editor.refreshTitles(current);
              editor.m_xmlTree.reloadTreeLayout();
          }
      }
      else if(command.equalsIgnoreCase("Change DOCTYPE"))                        // change current document's DOCTYPE
      {
          if(!ensureHasCurrent())
              return;
          Long current = ClarkEditor.MEMORY.getCurrent();
          // The choices are every tag the current DTD declares, copied from its iterator into a
          // list for the selection dialog.
          DTD dtd = ClarkEditor.MEMORY.getDocumentDTD(current);
          ListIterator iter = dtd.getAllTags();
          LinkedList values = new LinkedList();
          while(iter.hasNext())
              values.add(iter.next());
          Element root = ClarkEditor.MEMORY.getDocument(current).getDocumentElement();
          // The preselected value is the first tag, replaced by the root element's name when the
          // DTD declares it; e.g. root "book" in a DTD that declares "book" preselects "book".
          String dt = (String)values.getFirst();
          if(dtd.isElementDeclared(root.getNodeName()))
              dt = root.getNodeName();
          // The dialog title shows the current DOCTYPE; a null result means the user cancelled and
          // nothing changes.
          dt = (String)JOptionPane.showInputDialog(ClarkEditor.clarkFrame, "Choose a new DOCTYPE for the document :", "Present DOCTYPE: \"" + ClarkEditor.MEMORY.getDocumentDoctype(current) + "\"", JOptionPane.PLAIN_MESSAGE, null, values.toArray(), dt);
          if(dt == null) return;
          ClarkEditor.MEMORY.setDoctype(current, dt);

          Errors errors = ClarkEditor.MEMORY.getDocumentErrors(current);
          // Only the root element is checked against the new DOCTYPE, using the document's
          // existing error list, which is then published to the error display.
          Validator.checkSingleElement(root, ClarkEditor.MEMORY.getDocumentDTDName(current),dt,errors);
          Validator.publishNewErrors(errors);
          // Marks the document as modified so the DOCTYPE change counts as an unsaved edit.
          ClarkEditor.MEMORY.setCurrentModified(true);
      }
      else if(command.equalsIgnoreCase("Compile DTD"))                            // compile DTD
      {
          // Starts in the last DTD directory with the last input encoding preselected.
          ClarkFileChooser chooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastDTDDirectory(), "Open", "Choose a DTD File To Compile", ClarkEditor.SYSINFO.getInEncoding());
          int val = chooser.showDialog(editor, null);

          if(val == JFileChooser.APPROVE_OPTION) {
              Cursor currentCursor = editor.getCursor();
              try {
                  editor.setStatus("Compiling DTD");
                  ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                  editor.setCursor(new Cursor(ClarkEditor.currentCursor));

                  short encoding = ((DefaultFileFilter)chooser.getFileFilter()).getId();
                  // Compiles the chosen DTD file with the encoding taken from the selected filter.
                  // Any failure skips the success message and the encoding update, and shows the
                  // exception message instead.
                  Loader.loadDTD(chooser.getSelectedFile().getAbsolutePath(), encoding);

                  JOptionPane.showMessageDialog(editor, "DTD compilation successful!");

                  // The encoding is stored only after a successful compile, so a failed attempt
                  // keeps the earlier default.
                  ClarkEditor.SYSINFO.setInEncoding(encoding);

                  editor.setCursor(currentCursor);
                  ClarkEditor.currentCursor = currentCursor.getType();

              }
              catch(Exception e) {
                  JOptionPane.showMessageDialog(editor, e.getMessage());
                  editor.setCursor(currentCursor);
                  ClarkEditor.currentCursor = currentCursor.getType();
              }
          }
          // The DTD directory and the status are updated whether the chooser was approved,
          // cancelled or the compile failed.
          ClarkEditor.SYSINFO.updateLastDTDDirectory(chooser.getCurrentDirectory().getAbsolutePath());
          editor.clearStatus();

          chooser = null;
      }
      else
          if(command.equalsIgnoreCase("Renew DTD"))
          {
              DTDChooser chooser = new DTDChooser("Choose a DTD to renew :");
              String dtd = chooser.showDialog();
              if(dtd == null) return;
              // A DTD that open documents still use asks for confirmation, because replacing it
              // affects those documents; answering No stops the branch.
              if(ClarkEditor.MEMORY.dtdManager.getRefDocCount(dtd) > 0) {
                  int val = JOptionPane.showConfirmDialog(editor, "The selected DTD is currently in use by opened document(s) in the editor!\nThis operation will cause changes in other file(s) related to this DTD!", "Update Careful", JOptionPane.YES_NO_OPTION);
                  if(val == JOptionPane.NO_OPTION)
                      return;
              }

              ClarkFileChooser fchooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastDTDDirectory(), "Open", "Choose a DTD File To Compile", ClarkEditor.SYSINFO.getInEncoding());
              int val = fchooser.showDialog(editor, null);
              if(val != JFileChooser.APPROVE_OPTION) return;

              Cursor currentCursor = editor.getCursor();
              editor.setStatus("Loading DTD");
              ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
              editor.setCursor(new Cursor(ClarkEditor.currentCursor));
              short encoding = ((DefaultFileFilter)fchooser.getFileFilter()).getId();
              try {
                  // Compiles the new DTD from the chosen file before anything is replaced, so a
                  // compile error leaves the old DTD as it was.
                  DTDImpl dtd1 = new DTDImpl(fchooser.getSelectedFile().getAbsolutePath(), encoding);

                  // Replaces the DTD known under the chosen name with the newly compiled one.
                  ClarkEditor.MEMORY.replaceDTD(dtd, dtd1);
                  ClarkEditor.SYSINFO.setInEncoding(encoding);

                  editor.setCursor(currentCursor);
                  ClarkEditor.currentCursor = currentCursor.getType();

              }
              catch(Exception e) {
                  JOptionPane.showMessageDialog(editor, e.getMessage());
                  editor.setCursor(currentCursor);
                  ClarkEditor.currentCursor = currentCursor.getType();

              }
              // The DTD directory and status are updated on both the success and the error path.
              ClarkEditor.SYSINFO.updateLastDTDDirectory(fchooser.getCurrentDirectory().getAbsolutePath());
              editor.clearStatus();

              chooser = null;
              fchooser = null;

          }
          else
        if(command.equalsIgnoreCase("Export DTD"))
        {
            DTDChooser chooser = new DTDChooser("Choose a DTD to export :");
            String dtd = chooser.showDialog();
            if(dtd == null)
                return;

            ClarkFileChooser fchooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastDTDDirectory(), "Export", "Choose a File To Store DTD : " + dtd, ClarkEditor.SYSINFO.getOutEncoding());
            // The file name suggested for the export comes from the DTD's canonical name, placed
            // in the chooser's current directory.
            String defaultName = DTDPrinter.getCanonicalName(dtd);
            fchooser.setSelectedFile(new File(fchooser.getCurrentDirectory().getAbsolutePath() +"/"+ defaultName));
            int val = fchooser.showDialog(editor, "Export");
            if(val != JFileChooser.APPROVE_OPTION)
                return;

            Cursor currentCursor = editor.getCursor();
            try {
                editor.setStatus("Exporting DTD");
                ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                editor.setCursor(new Cursor(ClarkEditor.currentCursor));

                short encoding = ((DefaultFileFilter)fchooser.getFileFilter()).getId();
                // Writes the DTD to the chosen file in the encoding of the selected filter. The
                // success message and the stored output encoding are reached only when no
                // exception is thrown.
                Loader.exportDTD(dtd, fchooser.getSelectedFile(), encoding);

                JOptionPane.showMessageDialog(editor, "DTD export successful!");

                ClarkEditor.SYSINFO.setOutEncoding(encoding);

                editor.setCursor(currentCursor);
                ClarkEditor.currentCursor = currentCursor.getType();

            }
            catch(Exception e) {
                JOptionPane.showMessageDialog(editor, e.getMessage());
                editor.setCursor(currentCursor);
                ClarkEditor.currentCursor = currentCursor.getType();
            }
            ClarkEditor.SYSINFO.updateLastDTDDirectory(fchooser.getCurrentDirectory().getAbsolutePath());
            editor.clearStatus();

            chooser = null;
            fchooser = null;

        }
        else
            if(command.equalsIgnoreCase("Remove DTD"))
            {
                DTDChooser chooser = new DTDChooser("Choose a DTD to remove :");
                String dtd = chooser.showDialog();
                if(dtd == null)
                    return;
                // isDTDInTheList returns null when no stored document refers to the DTD, and
                // otherwise a text naming the documents that do; deletion happens only in the null
                // case.
                String err = DocumentManager.getManager().isDTDInTheList(dtd);
                if(err != null) {
                    // A JOptionPane is built by hand so that the buttons can be the custom "OK"
                    // and "Details" labels.
                    JOptionPane pane = new JOptionPane("Cannot delete this DTD!\nThere are internal documents\nreferring to it! (see Details)\n", JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                    pane.setOptions(new String[] {"OK", "Details"});
                    JDialog dialog = pane.createDialog(editor, "Error Deleting DTD");
                    dialog.show();
                    // the value is null when the dialog is closed without choosing an option
                    if("Details".equals(pane.getValue())) {
                        JTextArea area = new JTextArea(err);
                        area.setEditable(false);
                        area.setCaretPosition(0);
                        JScrollPane sp = new JScrollPane(area);
                        sp.setPreferredSize(new Dimension(250, 95));

                        // The details window is non-modal and opens where the error dialog was,
                        // showing the referring documents in a read-only scrolling text area.
                        JDialog sdialog = new JDialog(editor, "Documents Referring to this DTD", false);
                        sdialog.getContentPane().add(sp);
                        sdialog.setSize(new Dimension(270, 122));
                        sdialog.setLocation(dialog.getLocation());
                        sdialog.show();
                    }
                }
                else {
                    // Deletes the DTD only after the check found no stored document referring to
                    // it.
                    ClarkEditor.MEMORY.deleteDTD(dtd);
                    JOptionPane.showMessageDialog(editor, "DTD removal successful!");
                }
            }
            else
            if(command.equalsIgnoreCase("View DTD"))
            {
                DTDChooser chooser = new DTDChooser("Choose a DTD to view :");
                String dtd = chooser.showDialog();
                if(dtd != null)
                   new DTDEditor(ClarkEditor.MEMORY.getDTD(dtd), 2, dtd);
            }
            else
                if(command.equalsIgnoreCase("Create New DTD"))
                {
                    // A new DTD starts from a null DTD and an empty name.
                    new DTDEditor(null, 0, "");
                }
                else
                    if(command.equalsIgnoreCase("Edit DTD"))
                    {
                        DTDChooser chooser = new DTDChooser("Choose a DTD to edit :");
                        String dtd = chooser.showDialog();
                        if(dtd == null)
                            return;
                        // Same confirmation as "Renew DTD": editing a DTD that open documents use
                        // asks first, and No stops the branch.
                        if(ClarkEditor.MEMORY.dtdManager.getRefDocCount(dtd) > 0) {
                            int val = JOptionPane.showConfirmDialog(editor, "The selected DTD is currently in use by opened document(s) in the editor!\nThis operation will cause changes in other file(s) related to this DTD!", "Update Careful", JOptionPane.YES_NO_OPTION);
                            if(val == JOptionPane.NO_OPTION)
                                return;
                        }
                        
                        
                        if(dtd != null){
                            new DTDEditor(ClarkEditor.MEMORY.getDTD(dtd), 1, dtd);
                        }
                    }
                    else
                        if(command.equalsIgnoreCase("Toolbar"))
                        {
                            // The toolbar and scrollbar commands each flip the visibility of their
                            // component; they change no stored setting here.
                            editor.toolBar.setVisible(!editor.toolBar.isVisible());
                        }
                        else
                            if(command.equalsIgnoreCase("Scrollbar"))
                            {
                                editor.scrollManager.setVisible(!editor.scrollManager.isVisible());
                            }
                             else
                                if(command.equalsIgnoreCase("Encoding Correction"))  //encoding correction dialog show
                                {
                                    new CharManagerDialog().show();
                                }
                                else
                                    if(command.equalsIgnoreCase("Add Default Attributes On Loading"))
                                    {
                                        // Flips the setting that controls whether default
                                        // attributes are added when documents are loaded;
                                        // documents that are already open do not change.
                                        ClarkEditor.SYSINFO.allowDefaults(!ClarkEditor.SYSINFO.isSettingDefaults());
                                    }
                                    else
                                        if(command.equalsIgnoreCase("Show Current Node Path"))                   // enables/disables path information
                                        {
                                            // When the path is shown, the toolbar is unsubscribed
                                            // from event topic 0 and the status is cleared.
                                            // Otherwise it is subscribed again and
                                            // topicOnMessage(null) is called so the path appears
                                            // at once, without waiting for the next event.
                                            if(ClarkEditor.toolBar.getShowPath()) {
                                                editor.EVENT_MANAGER.topicUnsubscribe(0, editor.toolBar);
                                                editor.toolBar.setShowPath(false);
                                                ClarkEditor.clarkFrame.clearStatus();
                                            }
                                            else  {
                                                editor.EVENT_MANAGER.topicSubscribe(0, editor.toolBar, null);
                                                editor.toolBar.setShowPath(true);
                                                editor.toolBar.topicOnMessage(null);
                                            }
                                        }
                                        else
                                            if(command.equalsIgnoreCase("Show Memory Monitor"))                   // start memory monitor
                                            {
                                                // The monitor counts as running when its field is
                                                // not null; the branch starts or stops it and then
                                                // saves the new state to the settings.
                                                boolean on = editor.m_menuBar.memoryMonitor == null;
                                                if(on)
                                                    editor.m_menuBar.startMemoryMonitor();
                                                else
                                                    editor.m_menuBar.stopMemoryMonitor();
                                                ClarkEditor.SYSINFO.updateMemoryMonitor(on);
                                            }
                                        else if(command.equalsIgnoreCase("Attribute Features")) //attribute manager
                                        {
                                            DTDChooser chooser = new DTDChooser("Choose a DTD :");
                                            String dtd = chooser.showDialog();
                                            if(dtd == null) return;

                                            // Opens the attribute sort dialog for the chosen DTD;
                                            // cancelling the DTD chooser ends the branch.
                                            new AttrSortDialog(dtd).show();
                                        }
                                        else if(command.equalsIgnoreCase("Validate")) {                                     // validate
                                            if(!ensureHasCurrent())
                                                return;
                                            // Validation must be turned on in the options,
                                            // otherwise the user is told to turn it on and nothing
                                            // is checked.
                                            if(!ClarkEditor.SYSINFO.isValidating()) {
                                                JOptionPane.showMessageDialog(editor, "Validation disabled! Please use menu 'Options' to enable it!");
                                                return;
                                            }
                                            editor.setStatus("Validating");
                                            // Validates the current document with the status bar
                                            // showing "Validating" until it finishes.
                                            ClarkEditor.validateCurrent(true, true);
                                            editor.clearStatus();
                                        }
                                        else if(command.equalsIgnoreCase("Apply All Children")) {                                     // apply All Children constraints
                                            if(!ensureHasCurrent())
                                                return;
                                            if(!ClarkEditor.SYSINFO.isValidating()) {
                                                JOptionPane.showMessageDialog(editor, "Validation disabled! Please use menu 'Options' to enable it!");
                                                return;
                                            }
                                            editor.setStatus("Applying All Children Constraints");

                                            Long current = ClarkEditor.MEMORY.getCurrent();
                                            // Returns the nodes that break the All Children
                                            // constraints of the current document's DTD; an empty
                                            // list means none were found.
                                            LinkedList invalid = AllChildrenConstrainer.applyAllChildrenConstraints(current, ClarkEditor.MEMORY.getDocumentDTDName(current));

                                            if(invalid.size() > 0) {
                                                // Reports how many nodes failed and offers to jump
                                                // to them; e.g. 3 failures gives the text "Invalid
                                                // nodes count: 3".
                                                int val = JOptionPane.showConfirmDialog(editor, "Invalid nodes count: " + invalid.size() + "\n" + "Do you want to select the first node" + "\n(navigate with \'Next\'/\'Previous\')?", "All Children Results", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                                                if(val == JOptionPane.YES_OPTION) {
                                                    // The invalid nodes become the search result under a
                                                    // fixed label, so the usual "Next" and "Previous"
                                                    // commands step through them; calling "Next" here
                                                    // selects the first one.
                                                    SearchManager.setSearchResult(invalid, "-invalid All Children nodes-", -1, null);
                                                    editor.toolBar.updateSearch("-invalid All Children nodes-");
                                                    handleMenuCommand("Next");
                                                }
                                            }
                                            else
                                                JOptionPane.showMessageDialog(editor, "No invalid nodes according to All Children constraints.");

                                            editor.clearStatus();
                                        }
                                        else if(command.equals("Disable Validation"))                                                      // disable validation
                                        {
                                            // The flag flips even when no document is open; with
                                            // no current document the branch stops before clearing
                                            // or validating anything.
                                            ClarkEditor.SYSINFO.setValidating(!ClarkEditor.SYSINFO.isValidating());
                                            if(ClarkEditor.MEMORY.getCurrent() == null)
                                                return;
                                            // Turning validation off clears the errors of every
                                            // document, and turning it on validates every loaded
                                            // document, not just the current one.
                                            if(!ClarkEditor.SYSINFO.isValidating())
                                                editor.clearAllDocsErrors();
                                            else {
                                                editor.validateAllDocuments();
                                            }

                                        }
                                        else
                                            if(command.equalsIgnoreCase("Close"))
                                            {
                                                if(!ensureHasCurrent())
                                                    return;
                                                // Every frame that shows the current document is
                                                // closed, since one document can have several views.
                                                Long id = ClarkEditor.MEMORY.getCurrent();
                                                XMLFrame o = null;
                                                int i = 0;
                                                // After a frame is closed, i-- and i++ cancel out so
                                                // the same position is read again. If the closed
                                                // frame is still at that index, o == temp skips it
                                                // and the loop moves on, so the loop also ends when
                                                // closing leaves the list unchanged.
                                                while(i < editor.textAreas.size()) {
                                                    XMLFrame temp = (XMLFrame)editor.textAreas.get(i);
                                                    if(o != temp && temp.getTextPane().getDocID().longValue() == id.longValue()) {
                                                        o = temp;
                                                        temp.internalFrameClosing(new InternalFrameEvent(temp, InternalFrameEvent.INTERNAL_FRAME_CLOSING));
                                                        i--;
                                                    }
                                                    i++;
                                                }
                                            }
                                            else
                                                if(command.equalsIgnoreCase("Export XML"))                                       // export xml file
                                                {
                                                    if(!ensureHasCurrent())
                                                        return;
                                                    Long current = ClarkEditor.MEMORY.getCurrent();
                                                    ClarkFileChooser chooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastExportFileDirectory(), "Export", "Export Document", ClarkEditor.SYSINFO.getOutEncoding());

                                                    // Descriptions that contain a slash or backslash are
                                                    // reduced with getClearFileName before they are used
                                                    // as the suggested file name.
                                                    String description = ClarkEditor.MEMORY.getDocumentDescription(current);

                                                    if(description.indexOf("\\") != -1 || description.indexOf("/") != -1)
                                                        description = MultiImportTableManager.getClearFileName(description);

                                                    chooser.setSelectedFile(new File(chooser.getCurrentDirectory().getAbsolutePath()+ "/" + description));
                                                    // The listener receives the description that is used
                                                    // for the suggested name.
                                                    chooser.addPropertyChangeListener(new FileChangeListener(description));

                                                    int val = chooser.showDialog(editor, null);
                                                    // The export directory is saved before the result is
                                                    // checked, so it is remembered even when the user
                                                    // cancels.
                                                    ClarkEditor.SYSINFO.updateLastExportFileDirectory(chooser.getCurrentDirectory().getAbsolutePath());

                                                    if(val == JFileChooser.APPROVE_OPTION)
                                                    {
                                                        Cursor currentCursor = editor.getCursor();
                                                        try {
                                                            ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                                                            editor.setCursor(new Cursor(ClarkEditor.currentCursor));

                                                            editor.setStatus("Exporting document");
                                                            short encoding = ((DefaultFileFilter)chooser.getFileFilter()).getId();
                                                            String targetDTD = ClarkEditor.MEMORY.getDocumentDTDName(current);

                                                            Element root = ClarkEditor.MEMORY.getDocument(current).getDocumentElement();

                                                            // Default attributes are removed from the live
                                                            // document tree before it is printed, so the output
                                                            // leaves them out and the document in memory stays
                                                            // without them afterwards.
                                                            AttributeFilter.removeDefaults(root, ClarkEditor.MEMORY.getDTD(targetDTD));
                                                            // Prints the document with the current DTD name, the
                                                            // stored DOCTYPE and the encoding of the selected
                                                            // filter; the final false argument is passed
                                                            // unchanged to DOMPrinter.
                                                            DOMPrinter.printDOM(ClarkEditor.MEMORY.getDocument(current).getDocumentElement(), chooser.getSelectedFile().getAbsolutePath(), targetDTD, ClarkEditor.MEMORY.getDocumentInfo(current).docType, encoding, false);

                                                            ClarkEditor.SYSINFO.setOutEncoding(encoding);
                                                            // Settings are written to sysinfo.ini right after a
                                                            // successful export, so the new output encoding is
                                                            // kept for later sessions.
                                                            ClarkEditor.SYSINFO.dumpInfo("sysinfo.ini");

                                                            editor.setCursor(currentCursor);
                                                            ClarkEditor.currentCursor = currentCursor.getType();
                                                            editor.clearStatus();

                                                        }
                                                        catch(Exception e) {
                                                            // On failure the cursor and status are put back and
                                                            // the exception message is shown; the settings file
                                                            // is not written.
                                                            e.printStackTrace();
                                                            editor.setCursor(currentCursor);
                                                            ClarkEditor.currentCursor = currentCursor.getType();
                                                            JOptionPane.showMessageDialog(editor, e.getMessage());
                                                            editor.clearStatus();

                                                        }
                                                    }


                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Export Text")) {                                       // export text file
                                                        if(!ensureHasCurrent())
                                                            return;
                                                        Long current = ClarkEditor.MEMORY.getCurrent();
                                                        ClarkFileChooser chooser = new ClarkFileChooser(ClarkEditor.SYSINFO.getLastExportFileDirectory(), "Export Text", "Export Document's Text", ClarkEditor.SYSINFO.getOutEncoding());

                                                        String description = ClarkEditor.MEMORY.getDocumentDescription(current);
                                                        // The suggested file name follows the same rule as
                                                        // "Export XML": a description containing a path
                                                        // separator is reduced first.
                                                        if(description.indexOf("\\") != -1 || description.indexOf("/") != -1)
                                                            description = MultiImportTableManager.getClearFileName(description);

                                                        chooser.setSelectedFile(new File(chooser.getCurrentDirectory().getAbsolutePath()+ "/" + description));
                                                        chooser.addPropertyChangeListener(new FileChangeListener(description));

                                                        int val = chooser.showDialog(editor, "Export Text");
                                                        ClarkEditor.SYSINFO.updateLastExportFileDirectory(chooser.getCurrentDirectory().getAbsolutePath());

                                                        if(val != JFileChooser.APPROVE_OPTION)
                                                            return;

                                                        Cursor currentCursor = editor.getCursor();
                                                        try {
                                                            ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                                                            editor.setCursor(new Cursor(ClarkEditor.currentCursor));

                                                            editor.setStatus("Exporting document's text");
                                                            short encoding = ((DefaultFileFilter)chooser.getFileFilter()).getId();

                                                            // Exports the text of the current document to the
                                                            // chosen path in the encoding of the selected
                                                            // filter; on success the encoding is stored and the
                                                            // settings file is written.
                                                            Loader.exportText(ClarkEditor.MEMORY.getDocument(current), chooser.getSelectedFile().getAbsolutePath(), encoding);

                                                            ClarkEditor.SYSINFO.setOutEncoding(encoding);
                                                            ClarkEditor.SYSINFO.dumpInfo("sysinfo.ini");

                                                            editor.setCursor(currentCursor);
                                                            ClarkEditor.currentCursor = currentCursor.getType();
                                                            editor.clearStatus();
                                                        }
                                                        catch(Exception e) {
                                                            editor.setCursor(currentCursor);
                                                            ClarkEditor.currentCursor = currentCursor.getType();
                                                            JOptionPane.showMessageDialog(editor, e.getMessage());
                                                            editor.clearStatus();
                                                        }
                                                    }
                                                else
                                                    if(command.equalsIgnoreCase("Export Options")) {                                       // export options
                                                        ExportOptionsDialog eod = new ExportOptionsDialog();
                                                        eod.show();
                                                    }
                                                 else
                                                    if(command.equalsIgnoreCase("Multi-Export"))  {
                                                        new MultiExportManager(editor).show();
                                                    }
                                        else
                                            if(command.equalsIgnoreCase("Exit"))
                                            {
                                                // Sends a window-closing event to the editor instead
                                                // of exiting directly, so the frame's own closing
                                                // handling runs.
                                                editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING));
                                            }
                                            else
                                                if(command.equalsIgnoreCase("Entity --> Char"))        //entity --> char
                                                {
                                                    if(!ensureHasCurrent())
                                                        return;
                                                    Cursor sc = editor.getCursor();
                                                    ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                                                    editor.setCursor(new Cursor(ClarkEditor.currentCursor));
                                                    editor.setStatus("Converting to characters...");

                                                    // The first argument selects the direction: 0 here
                                                    // for entities to characters, and 1 in "Char -->
                                                    // Entity". The filters active in the settings are
                                                    // passed in both cases.
                                                    EntityProcessor processor = new EntityProcessor((short)0, ClarkEditor.SYSINFO.getActiveFilters());
                                                    // The processor walks the whole tree from the root
                                                    // of the current document; the text areas of that
                                                    // document are refreshed afterwards so they show the
                                                    // converted text.
                                                    processor.start(ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()).getDocumentElement());

                                                    editor.refreshAllTextAreas(ClarkEditor.MEMORY.getCurrent());

                                                    editor.setCursor(sc);
                                                    ClarkEditor.currentCursor = sc.getType();
                                                    editor.clearStatus();

                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Char --> Entity"))  //char --> entity
                                                    {
                                                        if(!ensureHasCurrent())
                                                            return;
                                                        Cursor sc = editor.getCursor();
                                                        ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                                                        editor.setCursor(new Cursor(ClarkEditor.currentCursor));
                                                        editor.setStatus("Converting to entities...");

                                                        EntityProcessor processor = new EntityProcessor((short)1, ClarkEditor.SYSINFO.getActiveFilters());
                                                        processor.start(ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()).getDocumentElement());

                                                        editor.refreshAllTextAreas(ClarkEditor.MEMORY.getCurrent());

                                                        editor.setCursor(sc);
                                                        ClarkEditor.currentCursor = sc.getType();
                                                        editor.clearStatus();
                                                    }
                                                    else
                                                        if(command.equalsIgnoreCase("Entity Management")) {
                                                            new EntityManager().show();
                                                        }
                                                        else
                                                            if(command.equalsIgnoreCase("Edit Text Layout"))    // edit layout dtd
                                                            {
                                                                DTDChooser chooser = new DTDChooser("Choose a DTD to layout :");
                                                                String dtd = chooser.showDialog();
                                                                if(dtd == null)
                                                                    return;

                                                                // Each DTD has its own text layout manager. The DTD
                                                                // is written out only when the dialog was confirmed
                                                                // and the layout was actually changed.
                                                                LayoutManager manager = ClarkEditor.MEMORY.getDTDLayoutManager(dtd);
                                                                boolean ok = manager.showDialog();
                                                                if(ok && manager.isModified())
                                                                    ClarkEditor.MEMORY.dumpDTD(dtd);

                                                            }
                                                            else
                                                                if(command.equalsIgnoreCase("Edit Tree Layout"))
                                                                {
                                                                    DTDChooser chooser1 = new DTDChooser("Choose a DTD for tree layout :");
                                                                    String dtd = chooser1.showDialog();
                                                                    if(dtd == null)
                                                                        return;

                                                                    // The tree layout editor receives only the DTD name;
                                                                    // cancelling the chooser ends the branch.
                                                                    new TreeLayoutEditor(dtd).show();
                                                                }
                                                                else
                                                            if(command.equalsIgnoreCase("Apply Regular Expression Constraints"))                    //mass constraint application
                                                            {
                                                                if(!ensureHasCurrent())
                                                                    return;

                                                                Long id = ClarkEditor.MEMORY.getCurrent();

                                                                // The dialog receives the root of the current
                                                                // document, so the constraints apply to the whole
                                                                // tree.
                                                                new MassFSAConstDialog(editor, ClarkEditor.MEMORY.getDocument(id).getDocumentElement()).show();

                                                            }
                                                            else
                                                                if(command.equalsIgnoreCase("Edit Regular Expression Constraints"))    // fsa const manager
                                                                {
                                                                    new FSConstraintsManager().show();


                                                                }
                                                                else
                                            if(command.equalsIgnoreCase("Number Constraints"))                                          // num const manager
                                            {

                                                new NumberConstraintManager().show();
                                            }
                                            else
                                                if(command.equalsIgnoreCase("Edit Value Constraints"))                                          // value const manager
                                                {

                                                    new ValueConstraintsManager().show();

                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Apply Value Constraints"))                                         // apply value constraints
                                                    {
                                                        new ApplyConstraintsDialog().show();

                                                    }
                                                // query related functions
                                                    else
                                                        if(command.equalsIgnoreCase("Search"))
                                                        {
                                                            if(!ensureHasCurrent())
                                                                return;

                                                            // The search starts from the node selected in the
                                                            // tree; with no selection it starts from the
                                                            // document root.
                                                            javax.swing.tree.TreePath selPath = editor.m_xmlTree.getSelectionModel().getSelectionPath();
                                                            Node current = null;
                                                            if(selPath != null)
                                                                current = (Node)selPath.getLastPathComponent();
                                                            else
                                                                current = ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()).getDocumentElement();

                                                            new SearchDialog(current).show();
                                                        }
                                                        else
                                                            if(command.equalsIgnoreCase("Next")) {
                                                                if(!ensureHasCurrent())
                                                                    return;

                                                                Object node = null;
                                                                try {
                                                                    // Steps forward through the last search result.
                                                                    // Errors, for example when there is no result to
                                                                    // step through, are shown and stop the branch before
                                                                    // any event is sent.
                                                                    node = SearchManager.next();
                                                                }
                                                                catch(Exception ex) {
                                                                    JOptionPane.showMessageDialog(editor, ex.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
                                                                    return;
                                                                }

                                                                // The found node is sent to the editor's subscribers
                                                                // as an event of type 2007 with the node under the
                                                                // key "NODE"; "Previous" and "Validate XSLT" use the
                                                                // same event.
                                                                Hashtable table = new Hashtable();
                                                                table.put("NODE", node);
                                                                ClarkEvent event = new ClarkEvent(2007, 0, true, editor, table);
                                                                editor.EVENT_MANAGER.topicPublish(event);

                                                            }
                                                            else
                                                                if(command.equalsIgnoreCase("Previous"))
                                                                {
                                                                    if(!ensureHasCurrent()) return;

                                                                    Object node = null;
                                                                    try {
                                                                        // The same as "Next", but steps backwards through
                                                                        // the search result.
                                                                        node = SearchManager.previous();
                                                                    }
                                                                    catch(Exception ex) {
                                                                        JOptionPane.showMessageDialog(editor, ex.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
                                                                        return;
                                                                    }

                                                                    Hashtable table = new Hashtable();
                                                                    table.put("NODE", node);
                                                                    ClarkEvent event = new ClarkEvent(2007, 0, true, editor, table);
                                                                    editor.EVENT_MANAGER.topicPublish(event);
                                                                }
                                                                else if(command.equalsIgnoreCase("Text Replace")) {
                                                                    new ReplaceDialog().show();
                                                                }
                                                else if(command.equalsIgnoreCase("MultiQuery Tool")) {
                                                    new MultiQueryManager().show();
                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Save"))                                  // save current document
                                                    {
                                                        if(!ensureHasCurrent())
                                                            return;

                                                        Long currentID = ClarkEditor.MEMORY.getCurrent();
                                                        String oldDescription = ClarkEditor.MEMORY.getDocumentDescription(currentID);

                                                        DocumentManager manager = DocumentManager.getManager();
                                                        // getValidSaveName returns null when the user
                                                        // cancels; otherwise the description and the group
                                                        // are joined by ":::".
                                                        String save = DocumentUtils.getValidSaveName();
                                                        if(save == null)
                                                            return;

              // The split uses the last ":::": "Report:::Corpus/Part1" gives the description
              // "Report" and the group "Corpus/Part1"; "Report:::" gives an empty group, and the
              // group step is skipped.
              String inGroup = save.substring(save.lastIndexOf(":::")+3);
              String description = save.substring(0, save.lastIndexOf(":::"));

                                                    Cursor sc = editor.getCursor();
                                                    // The stored file name is generated from the new
                                                    // description and placed in the data directory,
                                                    // which is relative to the working directory.
                                                    String rec2file = DocumentUtils.generateFileName(description);
                                                    String dtd = ClarkEditor.MEMORY.getDocumentDTDName(currentID);
                                                    File file = new File("data/" + rec2file);
                                                    try {
                                                        ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                                                        editor.setCursor(new Cursor(ClarkEditor.currentCursor));

                                                        editor.setStatus("Saving document");
                                                        // The description is set before writing so that the
                                                        // saved document, the menu entry and the frame
                                                        // titles all use the new name.
                                                        ClarkEditor.MEMORY.setDocumentDescription(currentID, description);
                                                        ClarkEditor.MEMORY.dumpDocument(currentID, file.getAbsolutePath());

                                                        editor.m_menuBar.renameDoc(oldDescription, description);
                                                        editor.refreshTitles(currentID);

                                                        ClarkEditor.MEMORY.setCurrentModified(false);
                                                        // The document counts as valid only when its error
                                                        // list is empty; this value is stored in the record
                                                        // and decides whether it may join a group.
                                                        boolean isValid = !ClarkEditor.MEMORY.getDocumentErrors(currentID).hasErrors();

                                                        // The document manager records the description, DTD
                                                        // name, file name and validity.
                                                        manager.addRecord(description, dtd, rec2file, isValid);

                                                        if(inGroup.trim().length() > 0) {
                                                            // canAddInGroup returns null when the document may
                                                            // join the group, and a reason text otherwise. On
                                                            // refusal the document is still saved but is removed
                                                            // from that system group.
                                                            String err = manager.canAddInGroup(description, inGroup, dtd, isValid);
                                                            if(err != null) {
                                                                String msg = "Warning: document cannot be included in group: " + inGroup + ".\n" + err + "\nThe document is successfully saved";
                                                                // The extra note is added only when the description
                                                                // did not change, that is, when an existing stored
                                                                // document was saved again.
                                                                if(oldDescription.equals(description))
                                                                    msg += ", BUT it is automatically\n excluded (if presented) from the tool query folder(s) as it is not\n a valid query any more";
                                                                JOptionPane.showMessageDialog(editor, msg + " !", "Invalid Query", JOptionPane.WARNING_MESSAGE);
                                                                manager.removeFromSystemGroup(description, inGroup);
                                                            }
                                                            else {
                                                                manager.addInGroup(description, inGroup);
                                                                // After a successful join, the group converted to
                                                                // XPath form becomes the current group in the
                                                                // settings.
                                                                ClarkEditor.SYSINFO.updateCurrentGroup(DocumentUtils.local2XPath(inGroup));
                                                            }
                                                        }

                                                        // The index is updated once, after the record and
                                                        // group changes.
                                                        manager.updateIndex();

                                                        editor.setCursor(sc);
                                                        ClarkEditor.currentCursor = sc.getType();
                                                        editor.clearStatus();
                                                    }
                                                    catch(Exception e) {
                                                        JOptionPane.showMessageDialog(editor, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
                                                        editor.setCursor(sc);
                                                        ClarkEditor.currentCursor = sc.getType();
                                                        editor.clearStatus();
                                                        e.printStackTrace();
                                                    }
                                            }
                                            else
                                                if(command.equalsIgnoreCase("Open"))                                  // open stored document
                                                {
                                                    if(!ensureHasDTDs())
                                                        return;

                                                    // The file manager opens with mode value 1;
                                                    // getChosenFiles gives null when nothing was chosen.
                                                    FileManager fmanager = new FileManager(1);
                                                    fmanager.show();
                                                    String temp[] = fmanager.getChosenFiles();
                                                    if(temp == null)
                                                        return;

                                                    fmanager = null;

                                                    Cursor sc = editor.getCursor();
                                                    ClarkEditor.currentCursor = Cursor.WAIT_CURSOR;
                                                    editor.setCursor(new Cursor(ClarkEditor.currentCursor));
                                                    editor.setStatus("Loading document");

                                                    // Each chosen file is loaded from the data
                                                    // directory. A file that fails to load is reported
                                                    // and skipped, and the remaining files are still
                                                    // loaded.
                                                    for(int i = 0; i < temp.length; i++) {

                                                        Long loadId = null;
                                                        try {
                                                            loadId = ClarkEditor.MEMORY.getDumpDocument("data/" + temp[i]);
                                                        }
                                                        catch(Exception ex) {
                                                            JOptionPane.showMessageDialog(editor, ex.getMessage(), "Error Loading Document", JOptionPane.ERROR_MESSAGE);
                                                            continue;
                                                        }

                                                        boolean b = loadId != null;

                                                        if(b) {
                                                            // Each loaded document gets the validation flag
                                                            // before it is shown, like a normal import.
                                                            ClarkEditor.FRAME_ADAPTER.needsValidation = true;
                                                            editor.showDocument(loadId);
                                                        }
                                                    }
                                                    editor.setCursor(sc);
                                                    ClarkEditor.currentCursor = sc.getType();
                                                    editor.clearStatus();

                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Delete"))                                // delete stored document
                                                    {
                                                        // Mode value 2 is used here. The branch reads both
                                                        // the document descriptions and the file names, and
                                                        // uses them in pairs by index.
                                                        FileManager fmanager = new FileManager(2);
                                                        fmanager.show();
                                                        String[] temp = fmanager.getChosenDocs();
                                                        String tempfiles[] = fmanager.getChosenFiles();
                                                        if(tempfiles == null)
                                                            return;
                                                        fmanager = null;

                                                        String ask = "Are you sure you want to delete document(s):";
                                                        DocumentManager manager = DocumentManager.getManager();

                                                        // The confirmation lists every chosen document and
                                                        // the groups that contain it, so the user sees what
                                                        // deleting it will affect.
                                                        for(int i = 0; i < temp.length; i++) {
                                                            ask += "\n"+"\""+ temp[i]+"\"";
                                                            String list = manager.getGroupsForDoc(temp[i]);
                                                            if(list.length() > 0)
                                                                ask += ",  included in group(s):"+ list;
                                                        }

                                                        int choose = JOptionPane.showConfirmDialog(editor, ask + " ?", "Confirm Document Deletion", JOptionPane.YES_NO_OPTION);
                                                        if(choose != JOptionPane.YES_OPTION)
                                                            return;


                                                        // For each pair the stored file is deleted before
                                                        // the record is removed; the index is updated once
                                                        // after all deletions.
                                                        for(int i = 0; i < tempfiles.length; i++) {
                                                            manager.deleteFile("data/"+tempfiles[i]);
                                                            manager.removeRecord(temp[i]);
                                                        }
                                                        manager.updateIndex();
                                                    }
                                                    else if(command.equalsIgnoreCase("Document Manager"))
                                                        new FileManager(3).show();
                                                else if(command.equalsIgnoreCase("Grammar Manager")) {
                                                    new TFSAEditor().show();
                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Grammar Groups")) {
                                                        new GrammarGroupDialog().show();
                                                    }
                                                    else if(command.equalsIgnoreCase("XPath Transformations")) {
                                                        // Passes the current tree model and the current
                                                        // document id; no guard runs first, so the id is
                                                        // null when no document is open.
                                                        new XPathTransformDialog((XMLTreeModelZ)editor.m_xmlTree.getModel(), ClarkEditor.MEMORY.getCurrent()).show();
                                                    }
                                                else if(command.equalsIgnoreCase("Tokenizers")) {
                                                    new TokenizerEditor().show();
                                                }
                                                else if(command.equalsIgnoreCase("Filters")) {
                                                    new ClarkFilterDialog().show();
                                                }
                                                else if(command.equalsIgnoreCase("Extract")) {
                                                    new ExtractDialog().show();
                                                }
                                                else if(command.equalsIgnoreCase("XPath Remove")) {
                                                    new XPathRemoveManager().show();
                                                }
                                                else if(command.equalsIgnoreCase("XPath Rename")) {
                                                    new XPathRenameManager().show();
                                                }
                                                else if(command.equals("XPath Insert Parent")) {
                                                    new XPathInsertParentManager().show();
                                                }
                                                else if(command.equals("XPath Insert Attribute")) {
                                                    new XPathInsertAttrManager().show();
                                                }
                                                else if(command.equals("XPath Insert Child")) {
                                                    new XPathInsertChildManager().show();
                                                }
                                                else if(command.equals("XPath Insert Sibling")) {
                                                    new XPathInsertSiblingManager().show();
                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Element Features"))  //element features
                                                    {
                                                        DTDChooser chooser = new DTDChooser("Choose a DTD :");
                                                        String dtd = chooser.showDialog();
                                                        if(dtd == null) return;

                                                        new FeatureSelector(dtd).show();

                                                    }
                                                    else
                                                        if(command.equalsIgnoreCase("New"))                                   // create new document from a specified dtd
                                                        {
                                                            // A DTD must be chosen for the new document;
                                                            // cancelling ends the branch before anything is
                                                            // created.
                                                            DTDChooser chooser = new DTDChooser("Choose a DTD for the new document:");
                                                            String dtd = chooser.showDialog();
                                                            if(dtd == null)
                                                                return;
                                                            String description = "Untitled";

                                                            Document doc = Loader.getEmptyDocument();
                                                            try {
                                                                // The new document starts as a single empty root
                                                                // element named after the DTD's document type, e.g.
                                                                // type "text" gives "<text/>", which is parsed
                                                                // against that DTD.
                                                                String s = "<" + ClarkEditor.MEMORY.getDTDDoctype(dtd)+"/>";
                                                                XMLParser.parse(doc, s, ClarkEditor.MEMORY.getDTD(dtd), 0);
                                                            }
                                                            catch(Exception e) {
                                                                e.printStackTrace();
                                                                JOptionPane.showMessageDialog(editor, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                                                                return;
                                                            }

                                                            String tag = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(dtd);
                                                            // Adds the document to memory under the DTD's
                                                            // document type and the description "Untitled", then
                                                            // shows it.
                                                            Long id = ClarkEditor.MEMORY.insertDocument(doc, dtd, tag, description);

                                                            editor.showDocument(id);
                                                            // The new document is marked modified and validated
                                                            // straight away, so errors against the DTD appear
                                                            // before it is first saved.
                                                            ClarkEditor.MEMORY.setCurrentModified(true);
                                                            ClarkEditor.validateCurrent(false, false);
                                                        }
                                                        else
                                                            if(command.equalsIgnoreCase("Visuals"))                                               // visuals
                                                                    {
                                                                        VisualsManager manager = new VisualsManager();
                                                                        manager.show();
                                                                        // Text areas are refreshed only when the visuals
                                                                        // dialog was confirmed.
                                                                        if(manager.ok)
                                                                            editor.refreshAllTextAreas(ClarkEditor.MEMORY.getCurrent());


                                                                    }
                                                                else if(command.equalsIgnoreCase("Look & Feel")) {
                                                                    new LaFManager().show();
                                                                }
                                                                else if(command.equalsIgnoreCase("Simple Tags")) {
                                                                    // Simple tags turn attribute display off and disable
                                                                    // both attribute checkboxes. When simple tags are
                                                                    // turned off, the checkboxes take the active area's
                                                                    // current attribute setting and are enabled again.
                                                                    boolean simple = MenuBar.simpleTags.isSelected();
                                                                    boolean attr = false;

                                                                    if(!simple)
                                                                        attr = editor.getActiveTextArea().m_document.isDrawingAttributes();

                                                                    ToolBarM.showAttributes.setSelected(attr);
                                                                    MenuBar.showAttributes.setSelected(attr);
                                                                    ToolBarM.showAttributes.setEnabled(!simple);
                                                                    MenuBar.showAttributes.setEnabled(!simple);
                                                                    // Only the active text area gets the new tag style;
                                                                    // other open areas are not changed here.
                                                                    editor.getActiveTextArea().m_document.setSimpleTags(simple);
                                                                    editor.getActiveTextArea().m_document.refreshView();

                                                                }
                                                                else
                                                                    if(command.equalsIgnoreCase("Show Attributes In Area"))
                                                                    {
                                                                        // The menu checkbox holds the new value. The toolbar
                                                                        // checkbox is set to match, the setting is saved,
                                                                        // and it is applied to the active text area.
                                                                        boolean attributes = MenuBar.showAttributes.isSelected();
                                                                        ToolBarM.showAttributes.setSelected(attributes);
                                                                        ClarkEditor.SYSINFO.setShowingAttributes(attributes);

                                                                        editor.getActiveTextArea().m_document.setDrawingAttributes(attributes);
                                                                        editor.getActiveTextArea().m_document.refreshView();
                                                                    }
                                                                    else
                                                            if(command.equalsIgnoreCase("Keyboard"))
                                                            {
                                                                // The keyboard editor receives the editor, the
                                                                // current keyboard name and the text window font.
                                                                new KeyboardEditor(editor, KeyboardManager.kbdName, ClarkEditor.SYSINFO.getTextWindowFont());
                                                            }
                                                            else
                                                                if(command.equalsIgnoreCase("Fonts"))                                                              // font editor
                            {
                                FontManager manager = new FontManager();
                                manager.show();
                                // Each font category is applied only when the font manager reports
                                // that it changed. A changed text font is applied to every open
                                // text frame, and each frame's view is refreshed.
                                if(manager.isTextFontModified()) {
                                    ListIterator t = editor.textAreas.listIterator();
                                    while(t.hasNext()) {
                                        XMLTextPane temp = ((XMLFrame)t.next()).getTextPane();
                                        temp.setFont(ClarkEditor.SYSINFO.getTextWindowFont());
                                        temp.m_document.refreshView();

                                    }
                                }
                                if(manager.isTreeFontModified())
                                    editor.m_xmlTree.setFont(ClarkEditor.SYSINFO.getTreeWindowFont());
                                if(manager.isAttributeFontModified())
                                    editor.m_xmlAttribTable.setFont(ClarkEditor.SYSINFO.getAttributeTableFont());
                                if(manager.isErrorFontModified())
                                    editor.z_xmlMessage.setFont(ClarkEditor.SYSINFO.getErrorMessagesFont());
                                if(manager.isFieldFontModified()) {
                                    editor.toolBar.field.setFont(ClarkEditor.SYSINFO.getFieldFont());
                                }
                            }
                            else
                                if(command.equalsIgnoreCase("About"))                                                                                        //about dialogue
                                {
                                    // The About dialog is modal, so handling continues only after
                                    // it is closed.
                                    JDialog dialog = new JDialog(editor, "About CLaRK System - Version 2.0 (ID:20031201)", true);
                                    JPanel content = new JPanel(new BorderLayout());
                                    JLabel pictureLabel = new JLabel(new ImageIcon("resources/pic/title.gif"));
                                    JLabel textLabel = new JLabel("<html><body><center><p>Version 2.0 (ID:20031201)</p><p>The development of the CLaRK System is supported by two joint projects of</p><p></p><p>&nbsp;&nbsp;Department of Example Studies (DES), Sample College, Sampletown, Germany&nbsp;&nbsp;</p><p>and</p><p>Demo Research Group (DRG), Sample Institute, Exampleville, Bulgaria</p><p></p><p><b>CLaRK Programme</b> and <b>Sample Corpus Project</b></a>,<br>funded by the Volkswagen-Stiftung, Germany</p><p></p><p>Sites:</p><p>Volkswagen Stiftung - http://www.volkswagen-stiftung.de<br>DES - http://www.des.example<br>DRG - http://www.drg.example<br>CLaRK - http://www.des.example/clark<br>Sample Corpus - http://www.samplecorpus.example</p><p></p><p>(c) Anna Example, Boris Sample, Carl Demo,<br> Dora Test, Emil Mock, Frida Placeholder</p></body></html>");
                                    content.add(pictureLabel, BorderLayout.NORTH);
                                    content.add(textLabel, BorderLayout.CENTER);
                                    dialog.getContentPane().add(content);

                                    // Places the dialog 250 pixels left of the horizontal screen
                                    // centre and 100 pixels from the top; pack() then sizes it to
                                    // its content.
                                    dialog.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width/2 - 250, 100));

                                    dialog.pack();
                                    dialog.show();

                                }
                                else
                                    if(command.equalsIgnoreCase("Concordance"))
                                    {
                                        new ConcordanceDialog().show();
                                    }
                                    else
                            if(command.equalsIgnoreCase("Sort"))                                                        //sort elements
                            {
                                new SortDialog().show();
                            }
                            else if(command.equalsIgnoreCase("Table View")) {                                                       // table view
                                if(!ensureHasCurrent())
                                    return;
                                // The XPath returns the root only when every child element is an L
                                // with exactly one I, one LC and one RC child. E.g. three such L
                                // children give 3 = 3, a match; if one L has no RC, 2 ≠ 3 and the
                                // document is refused. A root with no children gives 0 = 0 and is
                                // accepted.
                                if(MainXPath.processXPath("self::*[count(L[count(I)=1][count(LC)=1][count(RC)=1])=count(*)]", ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()).getDocumentElement()).size() != 1) {
                                    JOptionPane.showMessageDialog(editor, "This is not a valid concordance document!");
                                    return;
                                }

                                // The table view works on the current document and its DTD name.
                                // Afterwards the document is marked modified and the tree and text
                                // areas are reloaded to show any changes made in the table.
                                new TableViewDialog(ClarkEditor.MEMORY.getDocument(ClarkEditor.MEMORY.getCurrent()), ClarkEditor.MEMORY.getDocumentDTDName(ClarkEditor.MEMORY.getCurrent())).show();

                                ClarkEditor.MEMORY.setCurrentModified(true);
                                ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).setDocument((Document)((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).getRoot(), ClarkEditor.MEMORY.getCurrent());
                                ClarkEditor.clarkFrame.refreshAllTextAreas(ClarkEditor.MEMORY.getCurrent());
                            }
                            else if(command.equalsIgnoreCase("XPath Macros")) {
                                            // The same key editor dialog opens for both labels;
                                            // the boolean passed selects macros (true) or keys
                                            // (false).
                                            new KeyEditorDialog(true).show();
                                        }
                                        else if(command.equalsIgnoreCase("Keys")) {
                                              new KeyEditorDialog(false).show();
                                            }
                                else if(command.equalsIgnoreCase("Shortcuts")) {
                                    new ShortcutDialog().show();
                                }
                                else
                                if(command.equalsIgnoreCase("Statistics"))                                                       // statistics
                                {
                                    StatisticsManager manager = new StatisticsManager();
                                    manager.show();
                                }
                                else
                                    if(command.equalsIgnoreCase("Nodes Info"))                                                             // extent manager
                                    {
                                        // AddExtent receives the editor and shows its own dialog.
                                        new AddExtent(editor).showDialog();
                                    }
                                    else
                                        if(command.equalsIgnoreCase("New View"))                                                  // create new view of current document
                                        {
                                            if(!ensureHasCurrent())
                                                return;
                                            editor.setStatus("Loading document");
                                            // Calls showDocument again with the id that is already
                                            // current, and the status bar reads "Loading document"
                                            // meanwhile.
                                            editor.showDocument(ClarkEditor.MEMORY.getCurrent());
                                            editor.clearStatus();
                                        }
                                        else
                                            if(command.equalsIgnoreCase("Add Default Attributes"))                    // add all attributes
                                            {
                                                if(!ensureHasCurrent())
                                                    return;

                                                Long id = ClarkEditor.MEMORY.getCurrent();
                                                editor.setStatus("Adding attributes");
                                                // addDefaults returns how many attributes were
                                                // added, which is reported to the user.
                                                int count = AttributeFilter.addDefaults(ClarkEditor.MEMORY.getDocument(id).getDocumentElement(), ClarkEditor.MEMORY.getDocumentDTD(id));
                                                JOptionPane.showMessageDialog(editor, "Added " + count + " new attributes.", "Result", JOptionPane.INFORMATION_MESSAGE);
                                                editor.clearStatus();
                                                // Text areas are refreshed only when attributes are
                                                // being shown, since otherwise the change would not
                                                // be visible in them.
                                                if(MenuBar.showAttributes.isSelected())
                                                    editor.refreshAllTextAreas(id);


                                            }
                                            else
                                                if(command.equalsIgnoreCase("Remove Default Attributes"))        // remove all attributes
                                                {
                                                    if(!ensureHasCurrent())
                                                        return;

                                                    Long id = ClarkEditor.MEMORY.getCurrent();
                                                    editor.setStatus("Removing attributes");

                                                    Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
                                                    // removeDefaults returns how many default attributes
                                                    // were removed; the refresh below follows the same
                                                    // rule as for adding.
                                                    int count = AttributeFilter.removeDefaults(root, ClarkEditor.MEMORY.getDocumentDTD(id));
                                                    JOptionPane.showMessageDialog(editor, "Removed " + count + " default attributes.", "Result", JOptionPane.INFORMATION_MESSAGE);
                                                    editor.clearStatus();
                                                    if(MenuBar.showAttributes.isSelected())
                                                        editor.refreshAllTextAreas(id);


                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Apply XSLT")) {
                                                        new ApplyXSLTDialog().show();
                                                    }
                                                    else if(command.equalsIgnoreCase("XSLT Manager")) {
                                                        new XSLTDialog().show();

                                                    }
                                                else if(command.equalsIgnoreCase("Validate XSLT")) {
                                                    if(!ensureHasCurrent())
                                                        return;
                                                    Long current = ClarkEditor.MEMORY.getCurrent();

                                                    XSLTValidator v = new XSLTValidator();
                                                    // validate returns false when the current document
                                                    // is not a valid XSLT document; the error message is
                                                    // shown and the error node is sent with the same
                                                    // event used by "Next".
                                                    if(!v.validate(ClarkEditor.MEMORY.getDocument(current))) {
                                                        JOptionPane.showMessageDialog(editor, v.getErrorMessage());

                                                        Hashtable table = new Hashtable();
                                                        table.put("NODE", v.getErrorNode());
                                                        ClarkEvent event = new ClarkEvent(2007, 0, true, editor, table);
                                                        editor.EVENT_MANAGER.topicPublish(event);
                                                    }
                                                    else
                                                        JOptionPane.showMessageDialog(editor, "No problems detected in the current XSLT document.");
                                                }
                                                else if(command.equalsIgnoreCase("Apply Grammar")) {
                                                    new TFSAQueryDialog().show();
                                                }
                                                else if(command.equalsIgnoreCase("Keyboard Switch"))        // use toolbar button keyboard listener
                                                {
                                                    // Passes the text of the toolbar's auxKeys button as
                                                    // the action command to the toolbar's own listener,
                                                    // with this handler as the source.
                                                    editor.toolBar.actionPerformed(new ActionEvent(this, -1, editor.toolBar.auxKeys.getText()));
                                                }
                                                else
                                                if(command.equalsIgnoreCase("Undo"))                    // undo
                                                {
                                                    if(!ensureHasCurrent())
                                                        return;

                                                    Long index = ClarkEditor.MEMORY.getCurrent();
                                                    // A null undo manager means the document keeps no
                                                    // undo history. undo returns false when there is
                                                    // nothing left to undo.
                                                    UndoManager manager = ClarkEditor.MEMORY.getDocumentUndo(index);
                                                    if(manager == null)
                                                    {
                                                        JOptionPane.showMessageDialog(editor, "Current document does not support undo!");
                                                        return;
                                                    }
                                                    if(!manager.undo(ClarkEditor.MEMORY.getDocumentDTD(index), Validator.getCurrentErrors()))
                                                        JOptionPane.showMessageDialog(editor, "No more undo available!");
                                                }
                                                else
                                                    if(command.equalsIgnoreCase("Multi-Import")) {
                                                        // Multi-import needs at least one compiled DTD, so
                                                        // the same guard as single imports runs first.
                                                        if(!ensureHasDTDs()) return;
                                                        new MultiImportManager().showDialog();
                                                    }
                                                    else if(command.equalsIgnoreCase("Edit Current Text Layout"))
                                                    {
                                                        if(!ensureHasCurrent())
                                                            return;

                                                        // Edits the layout of the active frame only; its
                                                        // view is refreshed when the dialog was confirmed.
                                                        boolean ok = editor.getActiveFrame().getLayoutManager().showDialog();
                                                        if(ok)
                                                            ((XMLTextDocument)editor.getActiveFrame().getTextPane().getDocument()).refreshView();
                                                    }
                                                    else if(command.equalsIgnoreCase("Save Current Layout for DTD"))
                                                    {
                                                        if(!ensureHasCurrent())
                                                            return;

                                                        Long current = ClarkEditor.MEMORY.getCurrent();

                                                        // Copies the active frame's layout to the DTD of the
                                                        // current document, so the layout becomes that DTD's
                                                        // stored layout.
                                                        LayoutManager manager = editor.getActiveFrame().getLayoutManager();
                                                        String dtd = ClarkEditor.MEMORY.getDocumentDTDName(current);
                                                        ClarkEditor.MEMORY.updateDTDLayoutManager(dtd, manager);

                                                        JOptionPane.showMessageDialog(editor, "Text Layout successfully saved for DTD : " + dtd);
                                                    }
                                                    else if(command.equalsIgnoreCase("Reload DTD Text Layout"))
                                                    {
                                                        if(!ensureHasCurrent())
                                                            return;

                                                        Long current = ClarkEditor.MEMORY.getCurrent();

                                                        // Does the reverse of "Save Current Layout for DTD":
                                                        // the DTD's stored layout is set on the active
                                                        // frame's document.
                                                        LayoutManager manager = ClarkEditor.MEMORY.getDTDLayoutManager(ClarkEditor.MEMORY.getDocumentDTDName(current));
                                                        ((XMLTextDocument)editor.getActiveFrame().getTextPane().getDocument()).setLayout(manager);
                                                    }
                                                else
                                                    if(command.equalsIgnoreCase("Reference")) {
                                                        new HelpGenerator().show();
                                                    }
                                                    else if(command.equalsIgnoreCase("Memory Status")) {
                                                        new MemoryStatus().show();
                                                    }
                                                    else if(command.equalsIgnoreCase("Run CG")) {
                                                        // Runs ClarkEditor.runGC() for the "Run CG" label.
                                                        ClarkEditor.runGC();
                                                    }
                                                    else if(command.equalsIgnoreCase("Check DTDs at Start-up")) {
                                                        // These two options each flip a start-up flag in the
                                                        // settings; nothing else changes until the next
                                                        // start.
                                                        ClarkEditor.SYSINFO.setPerformDTDReadCheck(!ClarkEditor.SYSINFO.performDTDReadCheck());
                                                    }
                                            else if(command.equalsIgnoreCase("Compile System DTDs at Start-up")) {
                                                ClarkEditor.SYSINFO.setPerformDTDMissingCheck(!ClarkEditor.SYSINFO.performDTDMissingCheck());
                                            }
    }
    
    /**
     * Returns true when at least one DTD is compiled; otherwise it shows an error and returns
     * false, so callers return at once.
     */
    public boolean ensureHasDTDs() {
        if(ClarkEditor.MEMORY.getDTDCount() > 0)
            return true;

        JOptionPane.showMessageDialog(editor, "There are no DTDs compiled in the system.\nPlease, compile a DTD before using this operation!", "No DTDs", JOptionPane.ERROR_MESSAGE);
        return false;
    }
    
    /**
     * Static, so it can be called without a handler instance; it uses the shared clarkFrame as the
     * dialog parent. It returns false, after showing an error, when no document is current.
     */
    public static boolean ensureHasCurrent() {
        if(ClarkEditor.MEMORY.getCurrent() != null)
            return true;

        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "There is no current document!", "No Document", JOptionPane.ERROR_MESSAGE);
        return false;
    }
}
