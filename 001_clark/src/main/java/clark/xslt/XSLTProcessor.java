package clark.xslt;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.DocumentFragment;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * The class takes care of XSLT transformation of a given Document(XML document).
 * The XSLT may be applied for the whole document or for a selected set of nodes only.
 */
public class XSLTProcessor implements ClarkProcessor
{
  private String transfName;                // name of XSLT document
  private Document transf;                  // compiled XSLT
  // if the transformation is local, the following are set
  private String    xpath=null;                  // xpath expression selecting the nodes to be transformed
  private String resultMessage;             // the message displayed in the output list
  private Document resultDoc;               // the resulting document
  private int sourceMode;                   // current(wrapper) or stored documents
  private boolean isSilentMode = false;


  // constructs a non-local processor whose XSLT transformation is described in given document
  public XSLTProcessor(Document transfDoc, int sourceMode) throws Exception
  {
    this.sourceMode = sourceMode;
    parseDOM(transfDoc);
    XSLTManager xslt = new XSLTManager();
    // The description only names the XSLT; it is loaded by that name and a missing one aborts
    // construction.
    transf = xslt.loadXSLT(transfName);
    if (transf == null)
      throw new Exception("XSLT document '" + transfName + "' not found.");
  }

  // constructs a local processor with a known XSLT
  public XSLTProcessor(Document compiledXSLT, String xsltName)
  {
    this.transf = compiledXSLT;
    this.transfName = xsltName;
    this.sourceMode = 2;
    // An empty xpath with source mode 2 makes the processor local to the nodes passed to
    // processCurrentDoc.
    this.xpath = "";
  }

  public void parseDOM(Document transfDoc)  throws Exception
  {
    // get the description Element
    Element transfElem = transfDoc.getDocumentElement();
    // parse the document
    LinkedList l = MainXPath.processXPath("/transformation/text()",transfElem);
    // The first text node under transformation, once trimmed, must be non-empty; it becomes the
    // XSLT name.
    if (l.size() == 0 || l.getFirst().toString().trim().length() == 0)
   {
      throw new Exception("XSL transformation document not specified.");
   }
    transfName = l.getFirst().toString().trim();
    // now find out if the transformation is local
    if (transfElem.getAttribute("local").equals("y"))
    {
      // In the content-window mode the caller supplies the nodes, so no xpath is read and the
      // empty string marks the processor as local.
      if (sourceMode == 2)
      {   // the xpath expression is not needed for local transformation of the content window
          xpath = "";
          return;
      }
      // ... and get the xpath expression , if any
      l = MainXPath.processXPath("/xpath/text()",transfElem);
      if (l.size() == 0 || l.get(0).toString().trim().length() == 0)
         throw new Exception("XPath expression for local transformation not specified.");
      xpath = l.get(0).toString().trim();
      // check whether xpath is syntactically correct and selects a node-set
      try{
         // Return type 1 is treated as a node-set; any other type, or a compile failure, is
         // reported as an invalid local XPath.
         if (MainXPath.compile(xpath).getReturnType() != 1)
            throw new Exception("Expression not evaluated as a node-set.");
         }
      catch (Exception e) {   // parse exception is thrown by MainXPath.compile
         throw new Exception("Invalid XPath for local transformation:\n" + e.getMessage());
         }
   }
    else xpath = null;
   }

  /**
   * transforms the tree rooted at the given node;
   * if local transformation is specified, only the selected nodes( xpath = nodeSet must be not null) are transformed
   */
  public  boolean processDoc(Document doc, String docName, String dtdName)
  {
     if (transf == null)
     {
       System.out.println("Transforormation is null!");
       return false;
     }
     Document res;
     if (xpath==null)    // the document is transformed globally
     {
         res = XSLTDialog.applyXSLT(doc,transf);
         if (res == null)
            resultMessage = "No result produced.";
         else resultMessage = "Transformation is successful.";
         resultDoc = res;
         return (res != null);
     }
     int nTransformed = 0;       // nodes successfully transformed
     int nLost = 0;              // "lost" nodes(i.e. may happen modified by other transformers)
     int nIgnored =0;            // nodes from the selected set which have parent attribute-node
     LinkedList nodeSet = MainXPath.processXPath(xpath, doc.getDocumentElement());
     // An empty selection returns false without touching resultDoc, so it keeps its earlier value.
     if (nodeSet.size() == 0)
     {
        resultMessage = "No nodes selected for transforming.";
        return false;
     }
     // try to apply the XSLT on each of the selected nodes
     for (ListIterator it = nodeSet.listIterator(); it.hasNext();)
     {
      Node nd = (Node)it.next();
      // try to transform nodes from the node set
      if (!DOMUtils.isAlive(nd)) {nLost++; continue;}
      // check if nd is child attribute -> do not transform
      Node parentNode = nd.getParentNode();
      // Nodes whose parent is not an element, such as text under an attribute, are counted as
      // ignored because the result could not be spliced in.
      if (parentNode.getNodeType() != Node.ELEMENT_NODE) {nIgnored++; continue;}
      // try to transform
      DocumentFragment df;
      try{
        df = XSLTEngine.processToFragment(nd, transf);
        }
      catch (Exception e)
      {
        // The first failing node stops the loop; nodes replaced before it stay replaced in doc,
        // and resultDoc points at that partly changed document.
        resultMessage = "Error During Tranformation: " + e.getMessage();
        resultDoc = doc;
        return false;
      }
      // An empty fragment leaves the original node in place and does not count as transformed.
      if (df.getFirstChild() == null)  continue ;         // if the result is empty - do not replace
      // replace the selected node with the result of the transformation
      nTransformed ++ ;
      parentNode.replaceChild(df,nd);
      // Always true here, because non-element parents were skipped above; merging adjacent text
      // nodes keeps saving incremental.
      if (parentNode.getNodeType() == Node.ELEMENT_NODE)    // normalize the element for incremental saving
            ((Element)parentNode).normalize();
     }    // end for
     // For example, 3 replaced, 1 under an attribute and 2 detached gives "3 transformed; 1
     // ignored; 2 lost".
     resultMessage = new StringBuffer().append("").append(nTransformed).append(" transformed; ")
         .append(nIgnored).append(" ignored; ").append(nLost).append(" lost").toString();
     resultDoc = doc;
     // Success means at least one node was replaced, even if others were ignored or lost.
     return (nTransformed > 0);
   }

  public boolean processCurrentDoc(LinkedList nodeSet)
  {
     if (transf == null)
     {
       System.out.println("Transformation is null!");
       return false;
     }
     XSLTExecutor xsltEx = new XSLTExecutor();
     if (xpath==null)    // the current document is transformed globally
     {
         // The global case works on the editor's current document; the nodeSet argument is not
         // used.
         Long key = ClarkEditor.MEMORY.getCurrent();
         return xsltEx.runTransform(ClarkEditor.MEMORY.getDocument(key),transf,key);
     }
     // ELSE ... try to apply the XSLT on each of the selected nodes
     nodeSet = UniversalProcessor.retrieveSource(nodeSet,sourceMode,xpath);
     if (nodeSet.size() == 0)
     {
        // In silent mode an empty selection just returns false without showing a dialog.
        if (!isSilentMode)
           JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "The XPath expression: \"" + xpath
                                   + "\" does not select any nodes!", "No Nodes Selected!", JOptionPane.WARNING_MESSAGE);
        return false;
     }
     return xsltEx.runLocalTransform(nodeSet,transf,transfName);
  }

  public Document getResult()
  {
    return resultDoc;
  }

  /**
   * The result mode is not used by this processor.
   */
  public void setResultMode(int resultMode) {}

  public String getResultMessage()
  {
     return resultMessage;
  }

  public String getFinalResultMessage()
  {
    return resultMessage;
  }
  /**
   * After this, both process methods return false until a new processor is built.
   */
  public void clearData()
  {
     transf = null;
     resultDoc = null;
  }
    @Override
  public void setSilentMode(boolean b) {
     isSilentMode = b;
  }
  }
