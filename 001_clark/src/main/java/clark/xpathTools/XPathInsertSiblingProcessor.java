/*
 * Inserts a new element or text node as the previous or next sibling of each selected node,
 * following an instruction document. The constructor stores the source mode and calls parseDOM,
 * which sets the XPath, node kind, node data and direction, or throws. processDoc edits a given
 * DOM directly and records a count message. processCurrentDoc edits the open editor document
 * through the tree model, recording undo events, calling the text-sibling correction for text
 * inserts, and revalidating parents and new elements.
 */
package clark.xpathTools;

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

public class XPathInsertSiblingProcessor implements ClarkProcessor {

    private String xpath = null;
    /**
     * Holds Node.ELEMENT_NODE or Node.TEXT_NODE, as chosen by parseDOM.
     */
    private int nodeType;
    private String nodeData;
    /**
     * True inserts after the target, false before it.
     */
    private boolean isNext = true;
    private int sourceMode;
    private Document resultDoc;
    private String resultMessage;
    private boolean isSilentMode = false;
    
    public XPathInsertSiblingProcessor(Document instructionDoc, int productMode)
            throws Exception {
        this.sourceMode = productMode;
        parseDOM(instructionDoc);
    }

    /**
     * Targets must be element, text or comment nodes whose parent is not the document node, so
     * nothing is inserted at document level, where DOM does not allow text nodes or a second root
     * element.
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
            if (((toProcess.getNodeType() == Node.ELEMENT_NODE) ||
                 (toProcess.getNodeType() == Node.TEXT_NODE) ||
                 (toProcess.getNodeType() == Node.COMMENT_NODE)) &&
                (toProcess.getParentNode().getNodeType() != Node.DOCUMENT_NODE)){
                Node newNode = (nodeType == Node.ELEMENT_NODE)?
                    (Node)srcDoc.createElement(nodeData) :
                    (Node)srcDoc.createTextNode(nodeData);
                if (isNext) {
                    // An after-insert uses insertBefore on the next sibling, or appendChild when
                    // the target is last; for children [a, b] with target b, the result is [a, b,
                    // new].
                    if (toProcess.getNextSibling() != null) {
                        toProcess.getParentNode().insertBefore(newNode, toProcess.getNextSibling());
                    }
                    else {
                        toProcess.getParentNode().appendChild(newNode);
                    }
                }
                else {
                    // A before-insert puts the new node directly ahead of the target, shifting the
                    // target one place to the right.
                    toProcess.getParentNode().insertBefore(newNode, toProcess);
                }
                count ++;
            }
        }
        resultMessage = "Initially selected " + resultList.size() +
                " node(s), inserted " + count + " sibling node(s).";
        return count > 0;
    }

    public boolean processCurrentDoc(LinkedList ids) throws Exception {
        LinkedList lista = UniversalProcessor.retrieveSource(ids, sourceMode, xpath);
        Long current = ClarkEditor.MEMORY.getCurrent();
        ClarkEditor.MEMORY.getDocumentDTD(current);
        XMLTreeModelZ treeModel = (XMLTreeModelZ) ClarkEditor.clarkFrame.m_xmlTree.getModel();
        //filter selection
        Iterator it = lista.listIterator();
        while (it.hasNext()) {
            Node nodo = (Node) it.next();
            // Applies the same target rule as processDoc, dropping unsuitable nodes through the
            // iterator before anything is counted or inserted.
            if (((nodo.getNodeType() == Node.TEXT_NODE) ||
                 (nodo.getNodeType() == Node.ELEMENT_NODE) ||
                 (nodo.getNodeType() == Node.COMMENT_NODE)) &&
                (nodo.getParentNode().getNodeType() != Node.DOCUMENT_NODE)){
            }
            else {
                it.remove();
            }
        }

        // An empty selection ends here; the warning dialog is shown only outside silent mode.
        if (lista.size() == 0) {
            if (!isSilentMode) {
                JOptionPane.showMessageDialog( ClarkEditor.clarkFrame,"No nodes selected for processing!",
                    "No Nodes", JOptionPane.WARNING_MESSAGE);
            }
            return false;
        }
        else if (isSilentMode || ((JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
                "The sibling insertion will be applied to " + lista.size() + 
                " node(s).\nProceed?", "Selection Result", JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION)){
            HashSet parents = new HashSet();
            HashSet childs = new HashSet();
            Node parent, last;
            it = lista.listIterator();
            UndoManager undoManager = ClarkEditor.MEMORY.getDocumentUndo(current);
            Errors errs = Validator.getCurrentErrors();
            LinkedList aux = new LinkedList();
            while (it.hasNext()) {
                parent = (Node) it.next();
                // Despite its name, parent holds the selected target node, and the new node is
                // created in that node's own document.
                last = (nodeType == Node.ELEMENT_NODE)?
                    (Node)parent.getOwnerDocument().createElement(nodeData) :
                    (Node)parent.getOwnerDocument().createTextNode(nodeData);
                // The tree-model index positions the insert; for a target at index 2, "next"
                // inserts at 3, while "previous" inserts at 2 and pushes the target to 3.
                int index = treeModel.getIndexOfChild(parent.getParentNode(), parent);
                if (isNext) {
                    ++index;
                }
                treeModel.insertNode(last, parent.getParentNode(), index);
                if (undoManager != null) {
                    undoManager.putEvent(UndoManager.INSERT, last);
                }
                if (last.getNodeType() == Node.TEXT_NODE) {
                    // Only text insertions pass the parent to correctTextSiblings; element
                    // insertions skip this step.
                    treeModel.correctTextSiblings(parent.getParentNode());
                }
                // Every affected parent is collected, but only new elements go into childs,
                // because text nodes cannot be checked as elements.
                parents.add(parent.getParentNode());
                if (nodeType == Node.ELEMENT_NODE) {
                    childs.add(last);
                }
            }
            if (undoManager != null) {
                undoManager.undoCompleted();
            }
            if ((parents.size() > 0) || (childs.size() > 0)) {
                String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(current);
                String docType = ClarkEditor.MEMORY.getDocumentDoctype(current);
                it = parents.iterator();
                while (it.hasNext()) {
                    Validator.checkSingleElement((Element)it.next(),
                            dtdName, docType, errs);
                }
                it = childs.iterator();
                while (it.hasNext()) {
                    Validator.checkElement((Element) it.next(), dtdName, docType, errs);
                }
                Validator.publishNewErrors(errs);
                // The document is marked modified whenever at least one parent was collected.
                ClarkEditor.MEMORY.setCurrentModified(true);
            }
            // The list is non-empty in this branch and each pass adds a parent, so this returns
            // true whenever the insertion ran.
            return parents.size() > 0;
        }
        else {
            return false;
        }
    }

    public Document getResult() {
        return resultDoc;
    }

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
     * Source mode 1 validates the XPath exactly as the insert-parent processor does, and other
     * modes leave it empty. siblingInfo must exist. An element type needs a non-blank name that
     * passes testTagname, and the name is stored trimmed. A text type needs non-empty data, which
     * is kept untrimmed. dir must be exactly "p" or "n".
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
                throw new Exception("XPath Insert Sibling: XPath not specified!");
            }
        }
        else {
            xpath = "";
        }
        LinkedList aux = MainXPath.processXPath("/siblingInfo", instruction.getDocumentElement());
        if (aux.size() != 0) {
            Element sibInfo = (Element) aux.getFirst();
            String type = sibInfo.getAttribute("type");
            nodeData = sibInfo.getAttribute("data");
            if (type.equals("element")) {
                if (nodeData.trim().length() == 0) {
                    throw new Exception("XPath Insert Sibling: New sibling node not specified!");
                }
                if (Validator.testTagname(nodeData.trim()) != -1) {
                    throw new Exception("XPath Insert Sibling: Invalid tagname (" + nodeData.trim() + ") !");
                }
                nodeType = Node.ELEMENT_NODE;
                nodeData = nodeData.trim();
            }
            else if (type.equals("text")) {
                // Only empty text is rejected here; for example, data " " passes as text with
                // length 1, but the same value is rejected for an element because it is blank once
                // trimmed.
                if (nodeData.length() == 0) {
                    throw new Exception("XPath Insert Sibling: No text data specified!");
                }
                nodeType = Node.TEXT_NODE;
            }
            else {
                throw new Exception("XPath Insert Sibling: Invalid sibling node type (" + type + ")!");
            }
            String dir = sibInfo.getAttribute("dir");
            if (dir.equals("p") || dir.equals("n")) {
                isNext = dir.equals("n");
            }
            else {
                throw new Exception("XPath Insert Sibling: Invalid insertion direction!");
            }
        }
        else {
            throw new Exception("XPath Insert Sibling: New sibling node not specified!");
        }
    }

    /**
     * Silent mode suppresses both the empty-selection warning and the confirmation dialog.
     */
    public void setSilentMode(boolean silentMode) {
        isSilentMode = silentMode;
    }
}
