package clark.sort;

import clark.editor.ClarkEditor;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.KeyLoader;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * Implementation of Sort processing for Advanced Batch Sort selection.
 */
public class SortProcessor implements ClarkProcessor {
    private boolean mode;
    private LinkedList keys;
    private String xpath;
    private String returnMessage;
    private Document returnDoc;
    private int sourceMode;
    private boolean isSilentMode = false;
    /**
     * Create a sort processor from a sort query document.
     */
    public SortProcessor(Document root, int source) throws Exception {
        sourceMode = source;
        parseDOM(root);
    }

    /**
     * Parse the sort query DOM.
     */
    public void parseDOM(Document queryRoot) throws Exception {
        Element main = queryRoot.getDocumentElement();
        // Same rule as SortDialog: only the exact "DTD" value turns Advanced mode off.
        mode = ! main.getAttribute("type").equals("DTD");
        // Source mode 2 needs no xpath here, so xpath stays null and the node selection comes from
        // elsewhere.
        if (sourceMode != 2) {
            LinkedList xpathList = MainXPath.processXPath("xpath/text()", main);
            if (xpathList.size() == 0) {
                throw new Exception("Search xpath expression not found!");
            }
            xpath = ((Text)xpathList.getFirst()).getData();
            // Any failure, including the node-set check just below, is rethrown with the "Invalid
            // XPath expression!" prefix.
            try {
                boolean use = MainXPath.compile(xpath).checkNodeListResult();
                if (! use) {
                    throw new Exception("Node Set result expected!");
                }
            } catch(Exception e) {
                throw new Exception("Invalid XPath expression!\n" + e.getMessage());
            }
        }

        // keys
        LinkedList keysList = MainXPath.processXPath("keys/key", main);
        keys = new LinkedList();
        for (int i = 0; i < keysList.size(); i++) {
            StringBuffer m = new StringBuffer();
            // Errors that readKey writes into m are ignored here; only a ParseException from
            // compileTree rejects a key.
            ClarkKey key = KeyLoader.readKey((Element)keysList.get(i), (byte) 0, m);
            try {
                SortChild.compileTree(key, "");
                keys.add(key);
            } catch(ParseException e) {
                // Unlike the dialog's message, this key number is 0-based.
                throw new Exception("Error during compiling key number " + i + "!\n" + e.getMessage());
            }
        }
        // A query whose keys element is empty or missing is rejected at construction time.
        if (keys.size() == 0) {
            throw new Exception("Please, define at least one key!");
        }
    }

    // implementation of Clark Processor

    /**
     * Forget all processing data.
     */
    public void clearData() {
        returnMessage = null;
        returnDoc = null;
    }

    /**
     * Get the result message after this processor run.
     * @return Message result of this processing.
     */
    public String getResultMessage() {
        return returnMessage;
    }

    /**
     * Get the final processing result message.
     * @return Final result message.
     */
    public String getFinalResultMessage() {
        return returnMessage;
    }

    /**
     * Process a specific document with a processing query and determine if is changed.
     * @param xmlTree The XML document to process.
     * @param xmlName An XML document name.
     * @param dtdName A document DTD name.
     * @return <code>true</code> if current document is changed.
     */
    public boolean processDoc(Document xmlTree, String xmlName, String dtdName) {
        ClarkEditor.clarkFrame.setStatus("Sorting document " + xmlName);
        SortChild sortChild = new SortChild();
        returnDoc = xmlTree;
        sortChild.stopUndo();
        Element root = xmlTree.getDocumentElement();
        // Passing a null dtdName is what selects Advanced sorting; in DTD mode the document's DTD
        // name is passed.
        SortInfo info = sortChild.sort(mode ? null : dtdName, root, xpath, keys);
        XMLTreeModelZ treeModel = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
        returnMessage =
            "Selected : " + info.getSelected() +
            "\nElement : " + info.getElement() +
            "\nSorted : " + info.getSorted() +
            "\n\nThe document is " + (info.getChange() ? "" : "not ") + "changed!";
        return info.getChange();
    }

    /**
     * Process current document with a processing query and determine if is changed and/or opened.
     * @param documentNodesList List of changed/opened document nodes.
     * @return Current document is changed.
     */
    public boolean processCurrentDoc(LinkedList documentNodesList) {
        // The current document is read before sorting, and the tree is refreshed with that same
        // document afterwards.
        Long documentId = ClarkEditor.MEMORY.getCurrent();
        Document xmlTree = ClarkEditor.MEMORY.getDocument(documentId);
        String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(documentId);
        // Source mode and xpath decide which nodes are sorted; xpath may be null when the source
        // mode is 2.
        LinkedList nodesList = UniversalProcessor.retrieveSource(documentNodesList, sourceMode, xpath);

        Long resultId = ClarkEditor.MEMORY.getCurrent();
        SortChild sortChild = new SortChild();
        ClarkEditor.clarkFrame.setStatus("Sorting");
        SortInfo info = sortChild.sort(mode ? null : dtdName, nodesList, keys);
        ClarkEditor.clarkFrame.clearStatus();
        if (isSilentMode == false) {
            JOptionPane.showMessageDialog(
                    ClarkEditor.clarkFrame,
                    "Selected : " + info.getSelected() +
                    "\nElement : " + info.getElement() +
                    "\nSorted : " + info.getSorted() +
                    "\n\nThe document is " + (info.getChange() ? "" : "not ") + "changed!",
                    "Sort Result",
                    JOptionPane.DEFAULT_OPTION);
        }
        // Refresh, modified flag and revalidation happen only when the sort really reordered
        // something.
        if (info.getChange()) {
            XMLTreeModelZ treeModel = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
            ClarkEditor.MEMORY.setCurrentModified(true);
            treeModel.setDocument(xmlTree, resultId);
            ClarkEditor.clarkFrame.refreshAllTextAreas(resultId);
            LinkedList parents = info.getParents();
            Errors errors = Validator.getCurrentErrors();
            String documentDoctype = ClarkEditor.MEMORY.getDocumentDoctype(resultId);
            // revalidate every parent whose children were reordered
            for (Element element : (LinkedList<Element>) parents) {
                // The dtdName captured before sorting is passed, together with the stored document
                // doctype, for each reordered parent.
                Validator.checkSingleElement(element, dtdName, documentDoctype, errors);
            }
            Validator.publishNewErrors(errors);
            return true;
        }
        return false;
    }

    /**
     * Get the processing result.
     * @return Result of the processing, if is not valid a <code>null</code>.
     */
    public Document getResult() {
        return returnDoc;
    }

    /**
     * Result mode is not used by this processor.
     * @param resultMode Some of the predefined results.
     */
    public void setResultMode(int resultMode) {
    }

    /**
     * Set silent mode of the processing.
     * @param isSilent <code>true</code> to suppress the result dialog.
     */
    public void setSilentMode(boolean isSilent) {
        isSilentMode = isSilent;
    }
}
