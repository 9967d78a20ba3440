package clark.extract;

import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.statistics.NodeInfo;
import clark.validator.Validator;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.util.LinkedList;

import javax.swing.JOptionPane;

/** Implements the current ExtractProcessor processor.
 */
public class ExtractProcessor implements ClarkProcessor {
  /** The main context of the form is stored here. */
  private String context;
  /** The "result" attribute is stored here */
  private boolean resultCheck;
  /** The "source" attribute is stored here */
  private boolean sourceCheck;
  /** The "number" attribute is stored here */
  private boolean numberCheck;
  /** The "path" attribute is stored here */
  private boolean pathCheck;

  /**The "subtree" attribute stored here */
  private boolean include_subtree;  

  /** The "result" element field is stored here */
  private String resultField;
  /** The "number" attribute field is stored here */
  private String numberField;
  /** The "source" attribute field is stored here */
  private String sourceField;
  /** The "path" attribute field is stored here */
  private String pathField;

  /**
   * Root of returnDoc; every extracted node is appended here.
   */
  private Element root;
  private String returnMessage; 
  private Document returnDoc;

  /**
   * -1 until setResultMode is called; 1 starts a fresh result per document, 2 gathers all
   * documents into one result.
   */
  private int resultMode = -1;
  /**
   * Running total across documents, also used as the "number" attribute value; lcount counts only
   * the current document.
   */
  private int count = 0;
  private int lcount = 0;

  private String outDTD;

  /**
   * When it equals 2 the context is not compiled in validateData.
   */
  private int sourceMode; 

  private boolean isSilentMode = false;

  /** Constructor */
  public ExtractProcessor(Document doc, int sourceMode, String outDTD)
    throws Exception {
    this.sourceMode = sourceMode;
    this.outDTD = outDTD;
    // Fields must be parsed before validateData, which reads them.
    parseDOM(doc);
    validateData();
  }

  /** Retrieves data from DOM tree and stores it in appropriate fields */
  public void parseDOM(Document doc){
    resultCheck = false;
    sourceCheck = false;
    numberCheck = false;
    pathCheck = false;
    include_subtree = false;

    Element root = doc.getDocumentElement();
    LinkedList l;
    l = MainXPath.processXPath("xpath/text()", root);
    // An absent xpath child leaves the context as the empty string.
    context = (l.size()!=0) ?((Text)l.removeFirst()).getData().trim() : "";
    Attr resultAttr = root.getAttributeNode("result");
    if (resultAttr !=null) {
      resultCheck = true;
      resultField = resultAttr.getValue().trim();
    }

    Attr sourceAttr = root.getAttributeNode("source");
    if (sourceAttr !=null) {
      sourceCheck = true;
      sourceField = sourceAttr.getValue().trim();
    }

    Attr pathAttr = root.getAttributeNode("path");
    if (pathAttr !=null) {
      pathCheck = true;
      pathField = pathAttr.getValue().trim();
    }

    Attr numberAttr = root.getAttributeNode("number");
    if (numberAttr !=null) {
      numberCheck = true;
      numberField = numberAttr.getValue().trim();
    }
    // Only the exact value "y" turns on subtree copying; a missing attribute gives false.
    include_subtree = root.getAttribute("subtree").equals("y");
  }

  /** Validates the data (context and fields). */
  public void validateData() throws Exception {
    // test context
    if (2 != sourceMode) {
      try { // test compile
        // The context must yield a node set, since processing iterates over the resulting nodes.
        if (! MainXPath.compile(context).checkNodeListResult())
          throw new Exception("Node set result expected!");
      }
      catch (Exception e) {
        // The "Node set result expected!" failure is also caught here and rewrapped with the
        // compile prefix.
        throw new Exception("Error while compiling xpath expression\n" +
                            e.getMessage());
      }
    }

    // test fields
    int errpos;
    if (resultCheck) {
      if (resultField.length()==0)
        throw new Exception("Result element field is empty!");
      // testTagname returns -1 when the name is valid, otherwise the offending position.
      if ((errpos = Validator.testTagname(resultField))!=-1)
        throw new Exception("Result element has invalid symbol at position " +
                            errpos + " !");
    }

    if (sourceCheck) {
      if (sourceField.length()==0)
        throw new Exception("Source attribure field is empty!");
      if ((errpos = Validator.testTagname(sourceField))!=-1)
        throw new Exception("Source attribute has invalid symbol at position " +
                            errpos + " !");
    }

    if (pathCheck) {
      if (pathField.length()==0)
        throw new Exception("Path attribure field is empty!");
      if ((errpos = Validator.testTagname(pathField))!=-1)
        throw new Exception("Path attribute has invalid symbol at position " +
                            errpos + " !");
    }

    if (numberCheck) {
      if (numberField.length()==0)
        throw new Exception("Number attribure field is empty!");
      if ((errpos = Validator.testTagname(numberField))!=-1)
        throw new Exception("Number attribute has invalid symbol at position " +
                            errpos + " !");
    }
  }


  /** Create an Extract node according to the parsed data */
  private Node createExtractNode(Node node, Document doc, String src,
                                 int count) {
    Node result;

    // Without subtree, only the node itself is copied, so an element arrives without its children.
    if (include_subtree){
      result=Loader.adoptSubtree(doc,node);
    }else{
      Node newNode= node.cloneNode(false);
      result=Loader.adoptSubtree(doc,newNode);
    }
       
    // Wrapping happens before the type test, so with a result element the attributes always land
    // on the wrapper, even around a text node.
    if (resultCheck) {
      Node foundNode = result;
      result = doc.createElement(resultField);
      result.appendChild(foundNode);
    }
    // A bare text node cannot take attributes, so source, number and path are dropped for it.
    if(result.getNodeType() == Node.TEXT_NODE)
      return result;

    Element res = (Element)result;
    if (sourceCheck)
      res.setAttribute(sourceField, src);
    if (numberCheck)
      res.setAttribute(numberField, "" + count);
    if(pathCheck)
      res.setAttribute(pathField,NodeInfo.evalXPathExpr(node));
    return res;
  }

  /** Clears all data */
  public void clearData() {
    resultMode = -1;
    returnMessage = null;
    returnDoc = null;
    root = null;
  }


  /** Composes the result message and returns it.
    *@return String, the final message
    */
  public String getResultMessage() {
    // Zero reads "No nodes extracted!", three reads "3 nodes extracted!".
    returnMessage = (lcount==0) ? "No" : lcount + "";
    returnMessage += " nodes extracted!";
    return returnMessage;
  }

  /** Composes the final result message and returns it.
    *@return String, the final message
    */
  public String getFinalResultMessage() {
    returnMessage = (count==0) ? "No" : count + "";
    returnMessage += " nodes extracted!";
    return returnMessage;
  }

  /** Does the processing with one document, creates the result.
    *@return boolean value
    */
  public boolean processDoc(Document doc, String src, String dtdName){
    lcount = 0;
    // A new result document is made for each file in mode 1, and the first time in any mode;
    // otherwise nodes keep being added to the existing one.
    if (resultMode == 1 || returnDoc == null) {
      returnDoc =  Loader.getEmptyDocument();
      count = 0;
      root = returnDoc.createElement("Extract");
      returnDoc.appendChild(root);
      root.setAttribute("Expr", context);
    }

    // The context is evaluated from the document element, so relative expressions start there.
    LinkedList l = MainXPath.processXPath(context, doc.getDocumentElement());
    if (l.size() == 0) {
      returnMessage = "No elements found for processing!";
      // Returns before normalize, leaving returnDoc as it was.
      return false;
    }
    while (l.size()>0){
      Object obj = l.removeFirst();
      if (!(obj instanceof Node))
        continue;

      Node currentNode = (Node)obj;
      int type = currentNode.getNodeType();
      // Attribute and other node types are skipped and not counted.
      if (type != Node.TEXT_NODE && type != Node.ELEMENT_NODE)
        continue;          // Only text and element nodes are extracted

      // count is numbered across all documents, so numbering goes on from the previous file.
      count++;
      lcount++;
      root.appendChild(
        createExtractNode(currentNode, returnDoc, src, count));
    }

    // Merges adjacent text nodes that result from extracting consecutive text nodes.
    root.normalize();
    if (lcount ==0 )
      return false;
    else
      return true;
  }

  /** Does the processing with current document, creates the result.
    *@param lst - the source list
    *@return boolean value
    */
  public boolean processCurrentDoc(LinkedList lst) {
    Long id = ClarkEditor.MEMORY.getCurrent();
    ClarkEditor.MEMORY.getDocument(id);
    String docDTD = ClarkEditor.MEMORY.getDocumentDTDName(id);

    // The source nodes depend on sourceMode: lst may be used or the context applied.
    LinkedList l = UniversalProcessor.retrieveSource(lst, sourceMode, context);
    String src = ClarkEditor.MEMORY.getDocumentDescription(id);
    lcount = 0;
    // Unlike processDoc, each call always starts a new result document.
    returnDoc =  Loader.getEmptyDocument();
    root = returnDoc.createElement("Extract");
    returnDoc.appendChild(root);
    root.setAttribute("Expr", context);

    if (l.size() == 0) {
      returnMessage = "No elements found for processing!";
      if (!isSilentMode)
        DialogUtils.showResultDialog( ClarkEditor.clarkFrame,
          "Extract Results", returnMessage);
      return false;
    }
    while (l.size()>0){
      Object obj = l.removeFirst();
      if (!(obj instanceof Node))
        continue;

      Node currentNode = (Node)obj;
      int type = currentNode.getNodeType();
      if (type != Node.TEXT_NODE && type != Node.ELEMENT_NODE)
        continue;          // Only text and element nodes are extracted
      lcount++;
      // Numbering here uses lcount, so it restarts at 1 for each call.
      root.appendChild(
        createExtractNode(currentNode, returnDoc, src, lcount));
    }

    returnMessage = (lcount==0) ? "No" : lcount + "";
    returnMessage += " nodes extracted from document " + src + "!";
    if (!isSilentMode)
      JOptionPane.showMessageDialog( ClarkEditor.clarkFrame, returnMessage,
                                   "Extract results", 1);
    // Nothing is saved when no node was extracted, though the message is still shown.
    if (lcount ==0 )
      return false;

    root.normalize();
    ExtractUtils.saveResultToFile(returnDoc, "Extract",
      outDTD==null ? docDTD : outDTD);

    return true;
  }

  /**
   * @return Document
   *Now only if some result is present.
   */
  public Document getResult() {
    // In combined mode, an empty result yields null and not an empty Extract root.
    if (count == 0 && resultMode == 2)
      return null;
    return returnDoc;
  }

  /** Sets the resultMode for multiple files processing */
  public void setResultMode(int mode) {
    resultMode = mode;
    // Combined mode prepares the shared result document before any processDoc call.
    if (resultMode == 2) {
      count = 0;
      returnDoc =  Loader.getEmptyDocument();
      root = returnDoc.createElement("Extract");
      returnDoc.appendChild(root);
      root.setAttribute("Expr", context);
    }
  }

  /** Sets silent mode */
  public void setSilentMode(boolean toSet) {
    isSilentMode = toSet;
  }

}
