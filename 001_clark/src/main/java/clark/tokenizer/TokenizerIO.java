package clark.tokenizer;

import clark.common.ClarkDialog;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Clark Tokenizer In/Out Class
 * 
 * 
 */
public class TokenizerIO {

  /*********************** Saving part ***********************************/
  /**
   * This method writes the given tokenizers to an XML file
   */
  public static void dumpTokenizers(Vector names, short encoding, String xmlfilename, boolean xslt)
      throws Exception {
    // When xslt is true the tokenizers go under the root of the existing file at xmlfilename;
    // otherwise a fresh "Tokenizers" root is built and printed directly.
    Document xmldoc = null;
    Element root;

    // Append to the existing document
    if (xslt) {
      // Load the document and get its root element
      xmldoc = Loader.loadDocumentAux(xmlfilename, null, encoding, true);
      root = xmldoc.getDocumentElement();
    } else {
      // Create a basic document and its root element
      xmldoc = Loader.getEmptyDocument();
      root = xmldoc.createElement("Tokenizers");
    }
    // Consider each tokenizer in the tokenizer editor separately
    for (int i = 0; i < names.size(); i++) {
      // Tokenizers are written in the order of names, each looked up in MEMORY by name.
      root.appendChild(convertTokenizerToDom(xmldoc, ClarkEditor.MEMORY.getTokenizer(
          (String) names.get(i))));
    }
    // Print the XML document
    DOMPrinter.printDOM(root, xmlfilename, null, null, encoding, true);
  }

  /************************* Loading Part ****************************************/
  /** This method goes through the document and loads the tokenizers */
  public static void loadTokenizer(short encoding, String xmlfilename, TokenizerEditor tzd)
      throws Exception {
    // result of importing a tokenizer
    String lineinfo;
    // Collects one report section per child node, shown in a dialog at the end.
    StringBuffer str = new StringBuffer();
    int num = 0;

    // Load the document and get its root element
    Document xmldoc = Loader.loadDocumentAux(xmlfilename, null, encoding, true);
    Element root = xmldoc.getDocumentElement();
    // Consider each tokenizer in a document separately
    if (root.getNodeName().equals("Tokenizers")) {
      // Every child node, including text between elements, is passed to importTokenizer and
      // counted, so each gets its own numbered section.
      Node node = root.getFirstChild();
      // process each node and create the corresponding tokenizer
      StringBuffer tName = new StringBuffer();
      while (node != null) {
        // tName stays empty when the node is rejected before its name is read.
        lineinfo = importTokenizer(node, tName);
        str.append("Tokenizer " + tName + " Number " + num + " : \n=========================\n"
            + lineinfo + "----------------------\n");
        // increase the tokenizer number
        num++;
        // initialize tokenizers in the tokenizer editor
        tzd.initTokenizers();
        node = node.getNextSibling();
        // get new tokenizer name
        tName = new StringBuffer();
      }
      // num counts child nodes, not successful imports, so this shows only for a root with no
      // children.
      if (num == 0)
        str.append("No tokenizer processed");
    } else
      // invalid document
      throw new Exception("This is not a valid tokenizer document!");
    // display the results
    DialogUtils
        .showResultDialog(ClarkEditor.clarkFrame, "Tokenizer Load Results", str.toString());

  }

  /**
   * This method check if the tokenizer is a valid tokenizer, and if it is compile it and call the
   * function which add it to the memory.
   */
  private static String importTokenizer(Node node, StringBuffer tokenizerName) {
    // to know if it is new tokenizer or old one
    boolean oldversion = false;
    StringBuffer str = new StringBuffer();
    // check the node type is element
    if (node.getNodeType() != Node.ELEMENT_NODE)
      return "Tokenizer expected!";
    // check the node name is tokenizer
    if (!node.getNodeName().equals("tokenizer"))
      return "Tokenizer expected!";
    // A missing version attribute reads as an empty string, which marks the older format whose
    // normalization sits inside each line.
    Element e = (Element) node;
    // if the version does not exist then this is old version
    if (e.getAttribute("version").length() == 0)
      oldversion = true;
    // the word categories of the tokenizer
    LinkedList wcat = new LinkedList();
    // the word values of the tokenizer
    LinkedList val = new LinkedList();
    // the normalized categories created because of normalized lines
    LinkedList defaultCategory = new LinkedList();
    // if it is primitive
    boolean prim;
    // normalisation map
    HashMap normalizeSet = new HashMap();
    // number of line in the tokenizer file
    int nbrLine = 0;
    // if the tokenizer is complex, here is its parent
    String parent = null;
    // name of the tokenizer
    String tname;
    try {
      // name
      LinkedList tmp = MainXPath.processXPath("name/text()", e);
      if (tmp.size() == 0)
        return "Invalid or missing tokenizer name!\n";
      // Only the first text node of name is used, trimmed; it is handed back through tokenizerName
      // so the caller can label the report.
      tname = ((Text) tmp.get(0)).getData().trim();
      if (tname.length() == 0)
        return "Invalid or missing tokenizer name!\n";
      tokenizerName.append(tname);
      // type of the tokenizer
      String type = e.getAttribute("type");
      if (type.equalsIgnoreCase("normal")) {
        prim = false;
        // check the parent, if it is missing then it is the default one
        tmp = MainXPath.processXPath("parent/text()[1]", e);
        // A missing or unknown parent falls back to this name; a warning goes into the report but
        // the import goes on.
        String defaultParent = "Default";
        if (tmp.size() == 0) {
          str.append("Unknown tokenizer for parent\nSet to default!\n");
          parent = defaultParent;
        } else {
          // get the parent name
          parent = ((Text) tmp.get(0)).getData();
          // check the validty of the parent
          boolean found = false;
          // The loop has no body: the update step compares each known name and stops at the first
          // match.
          for (Enumeration enums = ClarkEditor.MEMORY.getTokenizersNames(); enums.hasMoreElements()
              && !found; found = parent.equals(enums.nextElement())) {
          }
          if (!found) {
            // "[NoTokenizer]" is accepted as a parent even when it is not among MEMORY's names.
            if (parent.equals("[NoTokenizer]"))
              found = true;
          }
          // if the parent is unknown then it's the default one
          if (!found) {
            parent = defaultParent;
            str.append("Unknown tokenizer for parent\nSet to default!\n");
          }
        }
      } else if (type.equalsIgnoreCase("primitive")) {
        prim = true;
      } else
        return "Tokenizer type is not specified correctly!";

      // line, each tokenizer has to have at least one line
      // if it is a normalization line it is added to the categories
      tmp = MainXPath.processXPath("line", e);
      if (tmp.size() == 0)
        return "At least one grammar line expected!";
      nbrLine = tmp.size();
      // input lines into wcat and val vectors
      for (int i = 0; i < nbrLine; i++) {
        try {
          // The cat and value of each line go into wcat and val at the same index; the first bad
          // line aborts this tokenizer and its 1-based number is reported.
          parseLineNormal((Node) tmp.get(i), wcat, val, oldversion, normalizeSet, prim,
              defaultCategory);
        } catch (Exception ex) {
          return ex.getMessage() + " at line " + (i + 1) + "!\n";
        }
      }
      // parse Normalization if the tokenizer is primitive and in the new
      // version
      if ((prim) && (!oldversion))
        parseNormalize(normalizeSet, e, wcat, defaultCategory);
    } catch (Exception ex) {
      return ex.getMessage() + "\n";
    }
    // check if the tokenizer name is already in use
    String tmpname = null;
    // Repeats until the name is free or the user chooses to overwrite; a replacement name is
    // checked again. A used name of "Default" always ends the import.
    while (usedTokenizerName(tname)) {
      if (tname.equalsIgnoreCase("Default"))
        return "Default tokenizer is ignored by the system!\n";
      // the results of the dialogue box
      int result = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, "The tokenizer name "
          + tname + " is already in use.\nOverwrite the tokenizer?", "Tokenizer Name Already In Use!",
          JOptionPane.YES_NO_CANCEL_OPTION);
      // YES keeps the name and overwrites; CANCEL drops only this tokenizer, later nodes are still
      // processed; NO asks for a new name.
      if (result == JOptionPane.YES_OPTION) {
        break;
      } else if (result == JOptionPane.CANCEL_OPTION)
        return "Canceled by the user!\n";
      else {
        tmpname = new ClarkDialog(ClarkEditor.clarkFrame, "Tokenizer Name Already In Use!")
            .showDialog("Please enter a new name for the tokenizer :", tname);
        // A closed dialog or a blank name drops this tokenizer.
        if (tmpname == null)
          return tname + " is ignored by the user!\n";
        else {
          tmpname = tmpname.trim();
          if (tmpname.length() == 0)
            return tname + " is ignored by the user!\n";
          tname = tmpname;
        }
      }
    }
    // create a new tokenizer based on the type of the tokenizer
    Tokenizer tk;
    // Primitive tokenizers take the normalization map and default categories; normal ones take
    // only the parent, found by the name checked above.
    if (prim) {
      try {
        tk = new TokeManager(tname, wcat, val, normalizeSet, defaultCategory);
      } catch (Exception ex) {
        return ex.getMessage() + "\n";
      }
    } else {
      tk = new FSATokenizer(tname, wcat, val, ClarkEditor.MEMORY.getTokenizer(parent));
    }

    if (tk == null)
      return "Error during compilation!\n";
    // The text from savecomp follows any parent warnings in the report.
    str.append(tk.savecomp());
    return str.toString();
  }

  /**
   * This method parses the normalization data in the tokenizer file, it adds the information to
   * the normalization map and the default categories
   */
  private static void parseNormalize(HashMap normalizeSet, Node e, LinkedList wcat,
      LinkedList defaultCategory) throws Exception {
    StringBuffer str = new StringBuffer();
    // Default categories are all or nothing: unless there is exactly one DefaultNormCat per
    // category and every Value is a defined category, the list becomes a copy of wcat, clearing
    // any values already added.
    LinkedList tmp = MainXPath.processXPath("normalizeCategory/DefaultNormCat", e);
    if (tmp.size() == 0 || (tmp.size() != wcat.size())) {
      defaultCategory.clear();
      defaultCategory.addAll(wcat);
    } else {
      for (int i = 0; i < tmp.size(); i++) {
        String value = ((Element) tmp.get(i)).getAttribute("Value");
        if (wcat.indexOf(value) == -1) {
          defaultCategory.clear();
          defaultCategory.addAll(wcat);
          break;
        } else
          defaultCategory.add(value);
      }
    }
    tmp = MainXPath.processXPath("normalize/normalizeUnit", e);
    if (tmp.size() == 0)
      return;
    for (int i = 0; i < tmp.size(); i++) {
      String value = ((Element) tmp.get(i)).getAttribute("Value");
      String normvalue = ((Element) tmp.get(i)).getAttribute("Normalize_Value");
      String normcat = ((Element) tmp.get(i)).getAttribute("Normalize_Category");
      // A category of a single space skips the definition check.
      if ((!normcat.equals(" ")) && (wcat.indexOf(normcat) == -1))
        throw new Exception("The category specified in attribute \n "
            + "'Normalize_Category' for " + (i + 1) + " normalizeUnit element \n"
            + " is not defined in the tokenizer!");
      else if (value.length() == 0)
        throw new Exception("No value defined for attribute 'Value'\n for " + (i + 1)
            + " normalizeUnit element!");
      else if (normvalue.length() == 0)
        throw new Exception("No value defined for attribute 'Normalize_Value'\n for " + (i + 1)
            + " normalizeUnit element!");
      // Codes here are decimal. The key is the character with code Value and the stored string is
      // the Normalize_Value character followed by the category; Value "65", Normalize_Value "97",
      // category "Num" gives 'A' mapped to "aNum". Non-numeric codes throw and abort the import.
      normalizeSet.put(new Character((char) new Integer(value).intValue()), (char) (new Integer(
          normvalue).intValue())
          + normcat);
    }
  }

  /** Checks to see if a tokenizer name is in use */
  private static boolean usedTokenizerName(String name) {
    // Compares case-sensitively with every name in MEMORY.
    for (Enumeration e = ClarkEditor.MEMORY.getTokenizersNames(); e.hasMoreElements();) {
      if (name.equals(e.nextElement()))
        return true;
    }
    return false;
  }

  /** Added wcat and val to the corresponding vectors, add normalization vs values */
  private static void parseLineNormal(Node ll, LinkedList wcat, LinkedList val, boolean oldversion,
      HashMap normalizeSet, boolean prim, LinkedList defaultCategory) throws Exception {
    // LINE is in the form <cat>wcat</cat><value>val</value>
    // get the word category
    LinkedList tmp = MainXPath.processXPath("cat/text()", ll);
    // Each line needs cat and value text; only the first text node of each is used.
    if (tmp.size() == 0)
      throw new Exception("Missing Category name");
    String cat = ((Text) tmp.get(0)).getData();
    // check the category name
    if (TokeManager.testCatName(cat) == '1') {
      // The category is accepted only when testCatName returns the char '1'.
      wcat.add(cat);
    } else
      throw new Exception("Invalid Category name");
    // get the word values
    tmp = MainXPath.processXPath("value/text()", ll);
    if (tmp.size() == 0)
      throw new Exception("Missing Value");
    val.add(((Text) tmp.get(0)).getData());
    // get the normalization from the file in the old version
    if ((oldversion) && (prim)) {
      // Only primitive tokenizers in the older format carry normalization inside their lines.
      loadOldVersion(ll, normalizeSet, cat, ((Text) tmp.get(0)).getData(), defaultCategory);
    }
  }

  /** very old version */
  private static void loadOldVersion(Node ll, HashMap normalizeSet, String cat, String value,
      LinkedList defaultCategory) throws Exception {
    // get the categories of the normalization
    LinkedList tmp1 = MainXPath.processXPath("normalize/normcat/text()", ll);
    // get the values of normalization
    LinkedList norms = MainXPath.processXPath("normalize/norm/text()", ll);
    // get the normalizations
    LinkedList codes = MainXPath.processXPath("normalize/code/text()", ll);
    // normcat comes from the line only when exactly one normcat is given, otherwise the line's own
    // category; one entry is added to defaultCategory per line.
    String normcat;
    // take the value of the normalization category
    if (tmp1.size() == 1)
      normcat = ((Text) tmp1.get(0)).getData();
    else
      normcat = cat;
    defaultCategory.add(normcat);
    if (norms.size() != 0) {
      for (int i = 0; i < norms.size(); i++) {
        // norm and code are hex, so "41" gives 65. codes is read at the same index as norms, so
        // each norm needs a code. The map gets the norm character followed by the normalization
        // category.
        int temp = Integer.valueOf(((Text) norms.get(i)).getData(), 16).intValue();
        int temp3 = Integer.valueOf(((Text) codes.get(i)).getData(), 16).intValue();
        normalizeSet.put(new Character((char) temp3), (char) temp + normcat);
      }
    } else if (!normcat.equals(cat)) {
      try {
        HashSet temp = TokeManager.getCatval(value);
        for (Iterator e = temp.iterator(); e.hasNext();) {
          int temp2 = ((Integer) e.next()).intValue();
          normalizeSet.put(new Character((char) temp2), (char) temp2 + normcat);
        }
      } catch (Exception ex) {
        throw ex;
      }
    }
  }

  /************************* Converting from tokenizer to Dom *******************/

  /**
   * This method return the Dom tree of a tokenizer
   */
  private static Element convertTokenizerToDom(Document xmldoc, Tokenizer tk) {
    // Create the tokenizer Element
    Element rule = xmldoc.createElement("tokenizer");
    // add the version
    rule.setAttribute("version", "2.0");
    // name
    Element name = xmldoc.createElement("name");
    // The "2.0" version makes the loader read normalization from normalizeCategory and normalize,
    // not from the lines.
    rule.appendChild(name);
    name.appendChild(xmldoc.createTextNode(tk.getName()));
    // author
    Element format = xmldoc.createElement("author");
    rule.appendChild(format);
    format.appendChild(xmldoc.createTextNode("Clark System"));

    // it is primitive or not then create the corresponding DOM
    if (tk.isPrimitive())
      rule.setAttribute("type", "primitive");
    else {
      rule.setAttribute("type", "normal");
      // create the parent
      Element parent = xmldoc.createElement("parent");
      rule.appendChild(parent);
      parent.appendChild(xmldoc.createTextNode((tk.getParent()).getName()));
    }

    // add categories and the corresponding values
    LinkedList wcat = tk.getWCat();
    LinkedList val = tk.getVal();
    // wcat and val are index-aligned, one line element per pair.
    for (int i = 0; i < wcat.size(); i++) {
      Element line = xmldoc.createElement("line");
      Element cat = xmldoc.createElement("cat");
      line.appendChild(cat);
      cat.appendChild(xmldoc.createTextNode((String) wcat.get(i)));
      Element value = xmldoc.createElement("value");
      line.appendChild(value);
      value.appendChild(xmldoc.createTextNode((String) val.get(i)));
      rule.appendChild(line);
    }
    // add the normalize elements
    if (tk.isPrimitive()) {
      TokeManager ttmp = (TokeManager) tk;
      // get the normalization map
      HashMap normalizeSet = ttmp.getNormalizeSet();
      // normalizeCategory is always written for primitive tokenizers, even when empty; an empty
      // list reloads as all categories.
      Element normalizecat = xmldoc.createElement("normalizeCategory");
      // get the default categories
      LinkedList temp1 = ttmp.getDefaultCategory();
      for (int i = 0; i < temp1.size(); i++) {
        Element normcat = xmldoc.createElement("DefaultNormCat");
        normcat.setAttribute("Value", (String) temp1.get(i));
        normalizecat.appendChild(normcat);
      }
      rule.appendChild(normalizecat);
      if (normalizeSet.size() > 0) {
        // create the normalize element
        Element normalize = xmldoc.createElement("normalize");
        // HashMap order is unspecified, so normalizeUnit order can differ between saves.
        for (Iterator e = normalizeSet.keySet().iterator(); e.hasNext();) {
          Character key = (Character) e.next();
          Element normalizeUnit = xmldoc.createElement("normalizeUnit");
          // Written as decimal codes, as parseNormalize reads them; the stored string splits into
          // its first char and the category after it.
          normalizeUnit.setAttribute("Value", "" + (int) key.charValue());
          normalizeUnit.setAttribute("Normalize_Value", ""
              + (int) ((String) normalizeSet.get(key)).charAt(0));
          normalizeUnit.setAttribute("Normalize_Category", ((String) normalizeSet.get(key))
              .substring(1));
          normalize.appendChild(normalizeUnit);
        }
        rule.appendChild(normalize);
      }

    }
    // return the element of the tokenizer
    return rule;
  }
}
