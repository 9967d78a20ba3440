package clark.xslt;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.io.File;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/*
 * <p>Title: Clark XML Editor</p>
 * <p>Description: Editor of XML documents</p>
 */

public class XSLTManager {

  /**
   * Parallel vectors: xsltFiles.get(i) is the file under swap/ holding the stylesheet named
   * xsltNames.get(i).
   */
  private Vector xsltNames, xsltFiles;

  private static final String xsltFile = "xsltinfo.dat";

  public XSLTManager() {
    readIndex();
  }

  /* Initiates empty - first - xslt vectors; useful when errors reading xslt info
  */

  private void initIndex() {

    xsltNames = new Vector();
    xsltFiles = new Vector();
  }

  /* Load the xslt info
  */

  public void readIndex() {

    Document indexDoc = null;
    try{
      // Any load failure leaves the index empty, and it is not reported.
      indexDoc = Loader.loadDocumentAux("swap/"+xsltFile,null,(short)2,true);
    }
    catch(Exception e){} // just start empty

    if(indexDoc == null){
      initIndex();
      return;
    }

    Element root = indexDoc.getDocumentElement();
    if(root == null || !root.getTagName().equals("XSLTIndex")){
      initIndex();
      return;
    }

    if(xsltNames == null) xsltNames = new Vector();
    else xsltNames.clear();
    if(xsltFiles == null) xsltFiles = new Vector();
    else xsltFiles.clear();

    ListIterator pci = DOMUtils.pickChildren(root).listIterator();
    while(pci.hasNext()) {

      Node next = (Node)pci.next();
      if(next.getNodeType() != Node.ELEMENT_NODE || !next.getNodeName().equals("entry")) continue;

      String name = ((Element)next).getAttribute("name");
      String file = ((Element)next).getAttribute("file");
      // Entries with a blank name or file are silently dropped and vanish on the next dump.
      if(name.trim().length() > 0 && file.trim().length() > 0){
        xsltNames.add(name);
        xsltFiles.add(file);
      }
    }

    return;
  }

  /* Dump the xslt info
  */

  public void dumpXSLTIndex() {

    if(xsltNames == null) return;

    Document indexDoc = Loader.getEmptyDocument();
    Element b = indexDoc.createElement("XSLTIndex");
    indexDoc.appendChild(b);

    for(int i = 0; i < xsltNames.size(); i++){

      Element e = indexDoc.createElement("entry");
      e.setAttribute("name",(String)xsltNames.get(i));
      e.setAttribute("file",(String)xsltFiles.get(i));
      b.appendChild(e);
    }

    // The swap directory is created only when missing; a mkdir failure shows up as the print error
    // below.
    if(!( new File("swap/"+xsltFile) ).exists()){

      File newd = new File("swap");
      if(!newd.exists()) newd.mkdir();
    }

    try{
      DOMPrinter.printDOM(b,"swap/"+xsltFile,null,null,(short)2,true);
    }
    catch(Exception e){System.out.println("Error while saving xslt: "+e.getMessage());}

    return;
  }

  /** Insert xslt in the directory of saved xslts
  * @param xsltName is String uniquely identifying the xslt.
  * @param xslt is Node the xml doc representing the stylesheet.
  */

  public void insertXSLT(String xsltName, Element xslt) {

    String saved = dumpXSLT(xsltName,xslt); // file name or null
    if(saved != null){
      xsltNames.add(xsltName);
      xsltFiles.add(saved);
    }

    return;
  }

  /** Dump the xslt to a file in the dir of saved xslts
  * @param xsltName is String uniquely identifying the xslt.
  * @param xslt is Node the xml doc representing the stylesheet.
  */

  private String dumpXSLT(String xsltName, Element xslt) {

    String file = generateName(xsltName);
    try{
      DOMPrinter.printDOM(xslt,"swap/"+file,null,null,(short)2,true);
    }
    catch(Exception e){
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
          "Error while saving xslt: \n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      return null;
    }

    return file;
  }

  private String generateName(String xsltName) {

    String gen = null;
    // Re-saving an existing name takes it out of the index and reuses its file. If the write then
    // fails, the entry stays removed.
    int j = xsltNames.indexOf(xsltName);
    if(j != -1) {
      xsltNames.remove(j);
      return (String)xsltFiles.remove(j);
    }

    // With n files there are n+1 candidates, so at least one is free. For example, files xsltno1
    // and xsltno2 produce xsltno3.dat.
    for(int i = 1; i < xsltFiles.size()+2; i++){
      gen = "xsltno"+i+".dat";
      j = xsltFiles.indexOf(gen);
      if(j == -1) return gen;
    }

    return "xsltlast.dat"; // not reached: the loop always finds a free name
  }

  /** Returns a name derived from xsltName that is not yet in the index
  * @param xsltName is String uniquely identifying the xslt.
  */

  public String getUniqueName(String xsltName) {

    // Name "a" taken with "a(1)" free gives "a(1)"; if "a(1)" is taken too, the result is "a(2)".
    if( xsltNames.indexOf(xsltName) == -1 ) return xsltName;

    int i = 1;
    while( xsltNames.indexOf( xsltName+"("+i+")" ) != -1 ) i++;

    return xsltName+"("+i+")";
  }

  /** Checks if xsltName is already taken
  * @param xsltName is String uniquely identifying the xslt.
  * @return boolean 'true' if xsltName is in the index
  */

  public boolean hasXSLT(String xsltName) {

    return (xsltNames.indexOf(xsltName) != -1);
  }

  /** Returns vector from strings being xslt names
  */

  public Vector getXSLTNames() {

    if(xsltNames == null) return new Vector();
    // This is the live vector, so changes made by callers alter the index.
    return xsltNames;
  }

  /** Returns the xslt xml doc
  */

  public Document loadXSLT(String xsltName) {

    int i = xsltNames.indexOf(xsltName);
    if(i == -1) return null;

    Document ans = null;
    try{
      ans = Loader.loadDocumentAux( "swap/"+xsltFiles.get(i).toString(),null,(short)2,true );
    }
    catch(Exception e){ return null; }

    return ans;
  }

  /** Removes the xslt from the directory of saved ones
  */

  public void removeXSLT(String xsltName) {

    int i = xsltNames.indexOf(xsltName);
    if(i == -1) return;

    try{
      (new File("swap/"+(String)xsltFiles.get(i))).delete();
    }
    catch(Exception e){
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
          "Error deleting xslt '"+xsltName+"': \n"+e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
      return;
    }

    xsltNames.remove(i);
    xsltFiles.remove(i);
  }

}
