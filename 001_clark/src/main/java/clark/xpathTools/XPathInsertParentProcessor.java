/*
 * Wraps each selected element or text node in a new element whose tag name comes from an
 * instruction document. The constructor stores the source mode and then calls parseDOM, which
 * validates the XPath (only in source mode 1) and the tag name, throwing on bad input. processDoc
 * applies the change directly to a given DOM and records a count message. processCurrentDoc
 * applies it to the document open in the editor through the tree model, recording undo events,
 * revalidating touched elements and selecting one new node. clearData drops the stored result
 * document and message.
 */
package clark.xpathTools;

import clark.common.DOMUtils;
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
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

public class XPathInsertParentProcessor implements ClarkProcessor {
    private String xpath = null;
    private String newTag;
    private int sourceMode;
    private Document resultDoc;
    private String resultMessage;
    private boolean isSilentMode = false;
    
    public XPathInsertParentProcessor(Document instructionDoc, int productMode)
            throws Exception {
        this.sourceMode = productMode;
        parseDOM(instructionDoc);
    }

    /**
     * Nodes other than elements and text are skipped but still counted as selected; for example,
     * three matches that include one attribute give "selected 3 node(s), processed 2 node(s)".
     */
    public boolean processDoc(Document srcDoc,String docName, String dtdName) {
        resultDoc = srcDoc;
        LinkedList resultList = MainXPath.processXPath(xpath, srcDoc.getDocumentElement());
        if (resultList.size() == 0 ) {
            resultMessage = "No nodes selected for processing.";
            return false;
        }
        int count = 0;
        ListIterator it = resultList.listIterator();
        while(it.hasNext()) {
            Node toProcess = (Node) it.next();
            if ((toProcess.getNodeType() == Node.ELEMENT_NODE) || (toProcess.getNodeType() == Node.TEXT_NODE)) {
                Node newElem = srcDoc.createElement(newTag);
                // replaceChild must come before appendChild, because appending first would move
                // the node out of its parent and leave nothing to replace; this order also keeps
                // the original position.
                toProcess.getParentNode().replaceChild(newElem, toProcess);
                newElem.appendChild(toProcess);
                count ++;
            }
        }
        resultMessage = "Initially selected " + resultList.size() +
                " node(s), processed " + count + " node(s).";
        // True only when at least one node was wrapped.
        return count > 0;
    }

    public boolean processCurrentDoc(LinkedList ids) throws Exception {
        // The candidate nodes come from UniversalProcessor using the source mode and the XPath;
        // xpath is the empty string unless the source mode is 1.
        LinkedList lista = UniversalProcessor.retrieveSource(ids, sourceMode, xpath);
        Long current = ClarkEditor.MEMORY.getCurrent();
        ClarkEditor.MEMORY.getDocumentDTD(current);
        XMLTreeModelZ treeModel = (XMLTreeModelZ) ClarkEditor.clarkFrame.m_xmlTree.getModel();
        //filter selection
        Iterator it = lista.listIterator();
        while (it.hasNext()) {
            Node nodo = (Node) it.next();
            // The empty branch keeps text and element nodes, and every other node is removed
            // through the iterator, so the count shown in the confirmation covers only nodes that
            // can be wrapped.
            if (nodo.getNodeType() == Node.TEXT_NODE || nodo.getNodeType() == Node.ELEMENT_NODE) {
            }
            else {
                it.remove();
            }
        }
        //ask confirmation
        if (isSilentMode || (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                "The parent insertion will be applied to " + lista.size() + " node(s).\nProceed?", 
                "Selection Result", JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION) {
            // Reached in silent mode without a dialog, or after the user answers Yes; No or
            // closing the dialog falls through to return false.
            HashSet parents = new HashSet();
            HashSet childs = new HashSet();
            Node last;
            it = lista.listIterator();
            UndoManager undoManager = ClarkEditor.MEMORY.getDocumentUndo(current);
            Errors errs = Validator.getCurrentErrors();
            LinkedList aux = new LinkedList();
            while (it.hasNext()) {
                aux.clear();
                // Each node goes to changeParent alone in a one-element list, so nodes are wrapped
                // one at a time; the returned node feeds both the undo record and validation.
                aux.add(it.next());
                last = ((XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel()).changeParent(newTag, aux);
                if (undoManager != null) {
                    undoManager.putEvent(UndoManager.INSERT_SINGLE, last);
                }
                // A parent that is the document node is not collected, since the later cast to
                // Element would fail for it.
                if (last.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
                    parents.add(last.getParentNode());
                }
                childs.add(last);
            }
            if (undoManager != null) {
                // Called once after the loop, when the event for every wrapped node has been
                // recorded.
                undoManager.undoCompleted();
            }
            if ((parents.size() > 0) || (childs.size() > 0)) {
                String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(current);
                String docType = ClarkEditor.MEMORY.getDocumentDoctype(current);
                it = parents.iterator();
                while (it.hasNext()) {
                    Node parent = (Node) it.next();
                    // Collected parents that DOMUtils.isAlive rejects are skipped instead of being
                    // validated.
                    if (DOMUtils.isAlive(parent)) {
                        Validator.checkSingleElement((Element)parent,
                            dtdName, docType, errs);
                    }
                }
                it = childs.iterator();
                while (it.hasNext()) {
                    // New nodes get the full checkElement, while their parents only get
                    // checkSingleElement; the cast assumes changeParent returns an element.
                    Validator.checkElement((Element) it.next(),
                         dtdName, docType, errs);
                }
                Validator.publishNewErrors(errs);
            }
            if (!childs.isEmpty()) {
                // HashSet order is unspecified, so whichever new node the iterator yields first is
                // selected.
                ClarkEditor.MEMORY.setCurrentModified(true);
                //select one of the new nodes
                treeModel.selectNode((Node) childs.iterator().next(), false);
            }
            return (childs.size() > 0);
        }
        else {
            return false;
        }
    }

    public Document getResult() {
        return resultDoc;
    }

    /**
     * Has no effect; the source mode stays as it was given to the constructor.
     */
    public void setResultMode(int productMode) {
    }

    public void clearData() {
        resultMessage = null;
        resultDoc = null;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getFinalResultMessage() {
        return resultMessage;
    }

    /**
     * Source mode 1 requires non-blank XPath text that compiles to return type 1, and a
     * ParseException is rethrown as a plain Exception carrying its message. Other modes set xpath
     * to "". The tag name must be present, and any testTagname result other than -1 rejects it.
     */
    public void parseDOM(Document instruction) throws Exception {
        if (sourceMode == 1) {
            LinkedList aux = MainXPath.processXPath("/xpath/text()", instruction.getDocumentElement());
            if ((aux.size() != 0) && (aux.get(0).toString().trim().length() != 0)) {
                try {
                    if (MainXPath.compile(aux.get(0).toString()).getReturnType() != 1) {
                        throw new Exception("Expression does not return a node-set.");
                    }
                }
                catch (ParseException pe) {
                    throw new Exception("Invalid XPath expression:\n" + pe.getMessage());
                }
                xpath = aux.get(0).toString().trim();
            }
            else {
                throw new Exception("XPath Insert Parent: XPath not specified!");
            }
        }
        else {
            xpath = "";
        }
        LinkedList aux = MainXPath.processXPath("/parentTag/text()", instruction.getDocumentElement());
        if (aux.size() != 0) {
            newTag = aux.get(0).toString().trim();
            if ((Validator.testTagname(newTag) != -1)) {
                throw new Exception("XPath Insert Parent: Invalid new parent name : '" + newTag + "'!");
            }
        }
        else {
            throw new Exception("XPath Insert Parent: New parent name not specified!");
        }
    }

    /**
     * Silent mode skips the confirmation dialog and applies the change straight away.
     */
    public void setSilentMode(boolean silentMode) {
        isSilentMode = silentMode;
    }
}
