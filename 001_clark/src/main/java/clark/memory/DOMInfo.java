/*
 * Holds one open document's state: its DOM tree, DTD name, doctype, display description, undo
 * manager, validation errors, search results and current node. The file constructor reads a saved
 * document in one of two layouts. In the older one, the description and the DTD name sit on two
 * text lines before a '*' marker. In the newer one, these and the current position, stored as an
 * XPath, come from processing instructions in the header. saveToFile writes the newer layout by
 * inserting those instructions before the root element, printing the tree, and then removing the
 * leading instructions again.
 */
package clark.memory;

import clark.choosers.DTDChooser;
import clark.common.NodeFilter;
import clark.dtd.dtdIO.DTDIOManager;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.ExternalProcessor;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.loader.XMLReader;
import clark.newDOM.ClarkDocument;
import clark.statistics.NodeInfo;
import clark.validator.Errors;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.LinkedList;

public class DOMInfo {
  public Document root;
  public String dtd;
  public String docType;
  public String description;
  public UndoManager undo;
  public Errors errors;
  public short type = -1;
  public ExternalProcessor manager = null;
  public boolean isModified = false;
  private LinkedList searchResult = null;
  public int searchPos = -1;
  private String xpathQuery = null;
  public NodeFilter searchFilter = null;

  /**
   * Current position in the document
   */
  public Node pos = null;

  public LinkedList getSearchResult() {
    return searchResult;
  }

  public String getXPathQuery() {
    return xpathQuery;
  }

  public void setSearchResult(LinkedList lst) {
    searchResult = lst;
  }

  public void setXPathQuery(String query) {
    xpathQuery = query;
  }

  /**
   * Package-private empty instance: no tree or DTD yet, an empty description and a fresh error
   * list.
   */
  DOMInfo() {
    root = null;
    dtd = null;
    docType = null;
    description = "";
    undo = null;
    errors = new Errors();
  }

  /**
   * Load saved document from file
   */
  public DOMInfo(String fileName) throws Exception {
    boolean oldVers = false;
    FileInputStream inFile = new FileInputStream(fileName);

    char ch;
    int first = inFile.read();

    // A first byte below 254 selects the older text-line layout; 254 or 255 starts the newer
    // layout, and the else branch discards the byte after it.
    if (first < 254) {
      StringBuffer buff = new StringBuffer();
      buff.append((char) first);
      ch = (char) inFile.read();

      while (ch != '\n' && ch != '\r' && ch != (char) -1) {
        buff.append(ch);
        ch = (char) inFile.read();
      }

      // Hitting end of stream before the first line break rejects the file; an empty file (first
      // is -1) also ends up here.
      if (ch == (char) -1) {
        inFile.close();
        throw new Exception("Invalid file format!");
      }

      ch = (char) inFile.read();
      description = buff.toString(); //FIRST LINE
      StringBuffer dtdBuff = new StringBuffer();

      // Skips one extra line-break char so that a CRLF pair does not produce an empty DTD line.
      if (ch == '\r' || ch == '\n') {
        ch = (char) inFile.read();
      }

      while (ch != '\n' && ch != '\r' && ch != (char) -1) {
        dtdBuff.append(ch);
        ch = (char) inFile.read();
      }

      if (ch == (char) -1) {
        inFile.close();
        throw new Exception("Invalid file format!");
      }

      dtd = dtdBuff.toString(); //SECOND LINE

      // Everything up to and including the '*' marker is skipped; the bytes after it are the
      // document body.
      while (ch != '*' && ch != (char) -1) {
        ch = (char) inFile.read();
      }

      oldVers = true;
    } else {
      inFile.read();
    }

    byte[] bb = new byte[inFile.available()];
    inFile.read(bb);
    inFile.close();
    // The body is decoded as UTF-16BE, and its header is parsed before the tree; shiftPos tells
    // the parser where the content starts after the header.
    String content = XMLReader.readAsUTF16BE(bb).trim();
    Hashtable headerInfo = new Hashtable();
    int shiftPos = XMLParser.parseHeader(content, headerInfo);
    root = Loader.getEmptyDocument();
    XMLParser.parse(root, content, null, shiftPos);

    // In the newer layout, description, DTD name and position come from the header map; an XPath
    // that fails to parse or matches nothing leaves pos null.
    if (!oldVers) {
      dtd = (String) headerInfo.get("<?dtd");
      description = (String) headerInfo.get("<?name");

      String posXP = (String) headerInfo.get("<?pos");

      if (posXP != null) {
        try {
          LinkedList posList = MainXPath.processXPath(posXP,
                                                      root.getDocumentElement());

          if (posList.size() > 0) {
            pos = (Node) posList.getFirst();
          }
        } catch (ParseException pe) {
        }
      }
    }

    if (description == null) {
      description = "untitled";
    }

    // If the DTD is neither compiled nor restorable, the user picks another one; a null choice
    // aborts loading with an exception below.
    if (!ClarkEditor.MEMORY.dtdManager.isDTDCompiled(dtd) &&
          !(new DTDIOManager()).restoreDTD(dtd)) {
      DTDChooser chooser =
        new DTDChooser(dtd + " not found! Choose a new DTD for " +
                       description + " :");
      dtd = chooser.showDialog();
    }

    if (dtd == null) {
      throw new Exception("Loading canceled!");
    }

    ((ClarkDocument) root).setDoctype(dtd);

    // A DOCTYPE from the header takes precedence; otherwise the DTD's own doctype is used.
    docType = (String) headerInfo.get("DOCTYPE");

    if (docType == null) {
      docType = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(dtd);
    }

    undo = null;
    errors = new Errors();
  }

  public DOMInfo(Document root, String dtd, String docType, String description,
                 UndoManager undo, Errors errors) {
    this.root = root;
    this.dtd = dtd;
    this.docType = docType;
    this.description = description;
    this.undo = undo;
    this.errors = errors;

    // The doctype is set on the tree only when a DTD name is given, and root must then be a
    // ClarkDocument.
    if (dtd != null) {
      ((ClarkDocument) root).setDoctype(dtd);
    }
  }

  /**
   * Save document to file
   **/
  public void saveToFile(String fileName) throws Exception {
    File file = new File(fileName);
    // The old file is deleted first so the output starts from an empty file.
    file.delete();

    FileOutputStream outFile = new FileOutputStream(file);
    PrintStream fOut = new PrintStream(outFile);

    // The name, dtd and optional pos instructions go before the root element so that the file
    // constructor's header parsing can read them back.
    Element beforeNode = root.getDocumentElement();
    root.insertBefore(root.createProcessingInstruction("name", description),
                        beforeNode);
    root.insertBefore(root.createProcessingInstruction("dtd", dtd), beforeNode);

    if (pos != null) {
      try {
        // If the position's XPath cannot be computed, the NullPointerException is swallowed and
        // the file is saved without a pos entry.
        String XPathPos = NodeInfo.evalXPathExpr(pos);
        root.insertBefore(root.createProcessingInstruction("pos", XPathPos),
                          beforeNode);
      } catch (NullPointerException e) {
      }
    }

    DOMPrinter.printDOM(root, fOut, null, docType, (short) 2);

    fOut.close();

    // Removes every consecutive leading processing instruction, not only the ones added above, so
    // the in-memory tree no longer carries the save header.
    while ( (root.getFirstChild() != null) &&
           (root.getFirstChild().getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)) {
      root.removeChild(root.getFirstChild());
    }
  }
}
