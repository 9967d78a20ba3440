/*
 * Reads a replace query from a DOM document and applies it to text nodes. The query gives an
 * "Apply to" XPath, a search expression, optional replacement markup and either simple or
 * regular-expression settings, all stored in a SimpleInfo. The constructor parses and validates
 * that query, so every later call works on a checked SimpleInfo. processDoc changes a document it
 * is given and keeps it for getResult. processCurrentDoc changes the editor's current document and
 * handles undo, error bookkeeping, tree updates and revalidation. Both methods report their
 * outcome through returnMessage.
 */
package clark.text;

import clark.dialogs.DialogUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;
import clark.xpath.lib.SetsLib;

import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReplaceProcessor implements ClarkProcessor {
      
      /**
       * Built once by parseDOM and shared by both process methods; each selected text node is
       * handed to ApplySimpleTFSA together with this object.
       */
      private SimpleInfo info;
      private boolean isSilentMode = false;
      private Document returnDoc;
      private int sourceMode;
      private String returnMessage;
      
      public ReplaceProcessor(Document doc, int sourceMode) throws Exception {
            this.sourceMode = sourceMode;
            parseDOM(doc);
            // The "Apply to" XPath must yield a node set unless sourceMode is 2.
            info.validateData( (sourceMode == 2?false:true));
      }
      
      /**
       * Each setting that is absent from the query keeps its default below. Only the XPath and the
       * search value are required; without them an exception is thrown before info is built.
       */
      public void parseDOM(Document doc) throws Exception {
            boolean normalize = false;
            boolean match = true;
            boolean isMatchCase = false;
            String filter = "";
            String expr = "";
            String markUp = "";
            // Default tokenizer name; it is also the fallback when a named tokenizer is unknown to
            // ClarkEditor.MEMORY.
            String Tokenizer = "[DTDTokenizer]";
            String Filter = "[NoFilter]";
            int type = 1;
            
            Element el = doc.getDocumentElement();
            
            LinkedList nodes = MainXPath.processXPath("xpath/text()", el);
            if (nodes.size()==0 || nodes.getFirst().toString().length()==0)
                  throw new Exception("No XPath expression specified in field 'Apply to'!");
            filter = nodes.getFirst().toString();
            
            nodes = MainXPath.processXPath("replace/text()", el);
            if (nodes.size()==0 || nodes.getFirst().toString().length()==0)
                  throw new Exception("No value specified for replacing (field 'Search for')!");
            expr = nodes.getFirst().toString();
            
            nodes = MainXPath.processXPath("xpath/text()", el);
            if (nodes.size()==0 || nodes.getFirst().toString().length()==0)
                  throw new Exception("No XPath expression specified in field 'Apply to'!");
            filter = nodes.getFirst().toString();
            
            // The "with" element is optional; without it the replacement markup stays empty.
            nodes = MainXPath.processXPath("with/text()", el);
            if (nodes.size()!=0)
                  markUp = ((Text) nodes.getFirst()).getData();
            
            LinkedList simpleNodes = MainXPath.processXPath("settings/simple", el);
            // 0 = simple search, 1 = regular expression
            type = simpleNodes.size()==1? 0 : 1; 
            
            nodes = MainXPath.processXPath("settings/regexpr", el);
            // Regular-expression settings are read only in regex mode and only if settings/regexpr
            // exists. From here on, el points at that element and no longer at the document
            // element.
            if (type == 1 && nodes.size() != 0) {
                  el = (Element)nodes.getFirst();
                  LinkedList l = MainXPath.processXPath("tokenizer/text()", el); 
                  if (l.size()!=0) {
                        Tokenizer = ((Text) l.getFirst()).getData().trim();
                        if ((ClarkEditor.MEMORY.getTokenizer(Tokenizer)) == null)
                              Tokenizer = "[DTDTokenizer]";
                  }
                  
                  l = MainXPath.processXPath("filter/text()", el);
                  if (l.size()!=0) {
                        Filter = ((Text) l.getFirst()).getData().trim();
                        if ((ClarkEditor.MEMORY.getFilter(Filter)) == null)
                              Filter = "";
                  }
                  
                  normalize = el.getAttribute("normalize").trim().equalsIgnoreCase("y");
                  // Matching is true only for match="longest". Any other value, including an
                  // absent attribute, gives false.
                  match = el.getAttribute("match").trim().equalsIgnoreCase("longest");
                  
            } else if (simpleNodes.size() != 0){
                  el = (Element) simpleNodes.getFirst();
                  isMatchCase = el.getAttribute("match_case").trim().equalsIgnoreCase("yes");
            }
            
            info = new SimpleInfo();
            info.setXPath(filter);
            info.setExpression(expr);
            info.setMarkUp(markUp);
            // The normalize field has two meanings: in regex mode it holds the normalize flag, and
            // in simple mode it holds the match-case flag.
            info.setNormalize(type == 1 ? normalize : isMatchCase);
            info.setMatch(match);
            info.setTokenizer(Tokenizer);
            info.setFilter(Filter);
            
            info.setType((byte) type);
      }
      
      
      public void clearData() {
            returnMessage = null;
            returnDoc = null;
      }
      
      public String getResultMessage() {
            return returnMessage;
      }
      
      public String getFinalResultMessage() {
            return returnMessage;
      }
      
      /**
       * Unlike processCurrentDoc, this method uses no dialogs, undo or tree model. It changes doc
       * in place and stores it for getResult.
       */
      public boolean processDoc(Document doc, String docName, String DTDID) {
            String s = "";
            // The XPath is evaluated from the document element. The nodes are then walked in the
            // order that SetsLib.set_reverse returns them.
            LinkedList collectedTexts = MainXPath.processXPath(info.getXPath(), doc.getDocumentElement());
            if (collectedTexts.size()!=0) 
                  collectedTexts = SetsLib.set_reverse(collectedTexts);
            
            // A one-element array lets each applyTFSA call add to a single running total of
            // changes.
            int[] vals = new int[1]; vals[0] = 0;
            int counter = 0;
            for (ListIterator lit = collectedTexts.listIterator(); lit.hasNext();) {
                  Node e = (Node) lit.next();
                  // only text nodes are processed
                  if (e.getNodeType() != Node.TEXT_NODE) continue;
                  counter++;
                  ApplySimpleTFSA.applyTFSA(DTDID, e, info, vals);
            }
            
            if (counter == 0)
                  returnMessage = "The Xpath didn't select any text nodes!";
            else
                  if (vals[0] != 0)
                        returnMessage = vals[0] + " number of changes!";
                  else
                        returnMessage = "No changes!";
            returnDoc = doc;
            // True only when at least one change was made. A selection with no text nodes
            // therefore returns false.
            return vals[0] != 0;
      }
      
      public boolean processCurrentDoc(LinkedList selected) {
            // The current document's DTD name is passed on to applyTFSA, and its DTD is used to
            // fix IDs in the error list.
            Long docID = ClarkEditor.MEMORY.getCurrent();
            ClarkEditor.MEMORY.getDocument(docID);
            String DTDID = ClarkEditor.MEMORY.getDocumentDTDName(docID);
            DTD dtd = ClarkEditor.MEMORY.getDTD(DTDID);
            
            // The nodes to process come from the user's selection and sourceMode, combined with
            // the query XPath.
            LinkedList collectedTexts = UniversalProcessor.retrieveSource(selected, sourceMode, info.getXPath());
            
            if (collectedTexts.size() == 0) {
                  returnMessage = "No elements found for processing!";
                  if (!isSilentMode) DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Replace Results", returnMessage);
                  return false;
            }
            collectedTexts = SetsLib.set_reverse(collectedTexts);
            
            int replaced = 0;
            int all = collectedTexts.size();
            UndoManager undo = null;
            
            // Both options start unchecked. In silent mode the dialog is skipped, so no undo is
            // recorded and the undo history is cleared.
            JCheckBox createUndo = new JCheckBox("Create undo information?", false);
            JCheckBox updateView = new JCheckBox("Reload document after processing!", false);
            JPanel checkPan = new JPanel(new GridLayout(2,1));
            checkPan.add(createUndo); 
            checkPan.add(updateView);
            if (!isSilentMode) {
                  if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, checkPan, "Runtime Settings", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)
                        return false;
            }
            // Undo is recorded only when it is requested and no reload is requested. In every
            // other case the existing undo history is dropped.
            if (!createUndo.isSelected() || updateView.isSelected())
                  ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent()).clearUndo();
            else
                  undo = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
            ClarkEditor.clarkFrame.setStatus("Processing Repalce! "+replaced+" of "+all+" nodes processed!");
            
            Node last = null;
            XMLTreeModelZ model  = (XMLTreeModelZ) ClarkEditor.clarkFrame.m_xmlTree.getModel(); 
            int[] vals = new int[1]; vals[0] = 0;
            int counter = 0;
            int a = 0;
            for (ListIterator lit = collectedTexts.listIterator(); lit.hasNext();) {
                  Node e = (Node) lit.next();
                  // only text nodes are processed
                  if (e.getNodeType() != Node.TEXT_NODE) continue;
                  counter++;
                  Node parent = e.getParentNode();
                  
                  // The parent is recorded before it is changed. If nothing is replaced, the event
                  // is popped again, so undo holds only parents that were actually changed.
                  if (undo != null)
                        undo.putEvent(UndoManager.REPLACE, parent);
                  
                  // Stale errors and IDs for the parent are removed before its text changes; the
                  // whole document is validated once after the loop.
                  Errors errors = Validator.getCurrentErrors();
                  errors.fixIDs(parent, false, true, dtd);
                  errors.removeFromErrors(parent, true);
                  
                  boolean applied = ApplySimpleTFSA.applyTFSA(DTDID, e, info, vals);
                  if (!applied){ 
                        if (undo != null)
                              undo.popLastEvent();
                  } else {
                        last = parent;
                        // The changed parent is put back into the tree model at its own index
                        // among its siblings, so the view shows the new content. Validation is
                        // left for after the loop.
                        model.replaceNodeWithoutValidation(parent, parent.getParentNode(), model.getIndexOfChild(parent.getParentNode(), parent));
                  }            
                  a++;
                  ClarkEditor.clarkFrame.setStatus("Processing Replace! "+a+" of "+all+" nodes processed!");
            }
            
            // Closes the undo group so that every replacement in this run is undone together.
            if (undo != null)
                  undo.undoCompleted();
            ClarkEditor.clarkFrame.validateCurrent(false, false);
            
            if (counter != 0)
                  if (vals[0] != 0) {
                        returnMessage = vals[0] + " number of changes!";
                        // The document is marked modified only when the change count is above
                        // zero.
                        ClarkEditor.MEMORY.setCurrentModified(true);
                  } else
                        returnMessage = "No changes!";
                  else
                        returnMessage = "The XPath didn't select any text nodes!";
                  // These lines run whatever message was chosen. The last changed parent is
                  // selected in the tree.
                  if (last != null)
                        model.selectNode(last, true);
                  if (!isSilentMode) DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Replace Results", returnMessage);
                  return counter > 0 && vals[0] > 0;
      }
      
      public Document getResult() {
            return returnDoc;
      }
      
      public void setResultMode(int i) {}
      
      public void setSilentMode(boolean silent) {
            isSilentMode = silent;
      }
}
