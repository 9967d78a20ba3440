/*
 * Keeps an index of named grammars in five parallel vectors and maps each grammar to a file stem
 * under swap/, with its XML source in stem.xml and its serialized automata in stem.dat. The
 * constructor reads the index file; the add, remove, copy and rename methods change only the
 * in-memory vectors and the data files, and dumpTFSAIndex writes the index back. ALoader caches
 * the automata by grammar name. For that reason removeRecord, rename and saveTFSAAutomat update
 * that cache, and readAutomat is package-private so the cache can load through it.
 */
package clark.tfsa.tfsaio;

import clark.common.DOMUtils;
import clark.fa.CharFDA;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * The store of the grammars. The index (swap/tfsainfo.xml) lists every grammar
 * with its flags; each grammar has its XML (the grammar element, swap/tfsanoN.xml)
 * and its compiled automata (CharFDA[3]: body, left and right context,
 * swap/tfsanoN.dat). Index i of the vectors belongs to one grammar, so every add
 * and remove must touch all of them.
 */
public class TFSAIOManager {

  /** The name of the index file in swap/. */
  public static final String indexFile = "tfsainfo.xml";

  /**
   * addRecord rejects a name that is already taken, so every name is unique; its position in this
   * vector is the key into the other four vectors.
   */
  private Vector names;

  /** the file name without extension */
  private Vector files;

  /**
   * A Boolean per grammar that is true once its automata are stored in the .dat file.
   */
  private Vector compiled;

  /**
   * A Boolean per grammar; grammars added from automata only are created with false and have no
   * XML source.
   */
  private Vector editable;

  /**
   * A Boolean direction flag per grammar; the automata-only addRecord sets it to the negation of
   * leftToRight.
   */
  private Vector reverse;

  public TFSAIOManager() {
    // A missing or unreadable index file leaves the store empty.
    readTFSAIndex();
  }

  /**
   * All five vectors are replaced together so they start empty and of equal length.
   */
  private void initIndex() {
    names = new Vector();
    files = new Vector();
    compiled = new Vector();
    editable = new Vector();
    reverse = new Vector();
  }

  // /////////////////////////////////////////////////////////////////////////

  /**
   * Writes the index to swap/.
   */
  public void dumpTFSAIndex() {
    if (names == null) {
      return;
    }
    Document document = Loader.getEmptyDocument();
    Element parent = document.createElement("TFSAIndex");
    document.appendChild(parent);
    for (int i = 0; i < names.size(); i++) {
      Element entry = document.createElement("entry");
      entry.setAttribute("name", (String) names.get(i));
      entry.setAttribute("file", (String) files.get(i));
      // Each flag is written as "y" or "n", which readTFSAIndex parses back.
      entry.setAttribute("compiled", flag(compiled, i) ? "y" : "n");
      entry.setAttribute("editable", flag(editable, i) ? "y" : "n");
      entry.setAttribute("reverse", flag(reverse, i) ? "y" : "n");
      parent.appendChild(entry);
    }
    // The swap folder is created first so the output path has its directory.
    makeSwap();
    try {
      DOMPrinter.printDOM(parent, "swap/" + indexFile, null, null, (short) 1, true);
    } catch (Exception e) {
      // A failure is printed, not thrown, so the caller cannot tell whether the index was written.
      System.out.println("Error while saving grammars: " + e.getMessage());
    }
  }

  private void readTFSAIndex() {
    initIndex();
    if (! (new File("swap/" + indexFile)).exists()) {
      return;
    }
    Document document = null;
    try {
      document = Loader.loadDocumentAux("swap/" + indexFile, null, (short) 1, true);
    } catch (Exception e) {
      // Because initIndex already ran, a load failure leaves an empty store.
      System.out.println("There was an error while loading Grammar Database file!\n" +
                         "Grammar database is reset. " + e.getMessage());
    }
    if (document == null) {
      return;
    }
    Element element = document.getDocumentElement();
    if (element == null || !element.getTagName().equals("TFSAIndex")) {
      return;
    }
    ListIterator iter = DOMUtils.pickChildren(element).listIterator();
    while (iter.hasNext()) {
      Node child = (Node) iter.next();
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element e = (Element) child;
      String name = e.getAttribute("name");
      String file = e.getAttribute("file");
      // Entries with a blank name or file are skipped, and none of the vectors gets a value for
      // them.
      if (name.trim().length() == 0 || file.trim().length() == 0) {
        continue;
      }
      names.add(name);
      files.add(file);
      // compiled and reverse are true only for exactly "y", while editable is false only for
      // exactly "n", so an entry without an editable attribute counts as editable.
      compiled.add(new Boolean(e.getAttribute("compiled").equals("y")));
      editable.add(new Boolean(!e.getAttribute("editable").equals("n")));
      reverse.add(new Boolean(e.getAttribute("reverse").equals("y")));
    }
  }

  private static void makeSwap() {
    File folder = new File("swap");
    if (!folder.exists()) {
      folder.mkdir();
    }
  }

  private static boolean flag(Vector v, int i) {
    return ( (Boolean) v.get(i)).booleanValue();
  }

  /**
   * A file name not used by any grammar.
   */
  private String newFile() {
    // Counts up from 0, skipping any stem the index uses or that has a leftover .xml or .dat file;
    // for example, with tfsano0 and tfsano1 in use and a stray tfsano2.dat on disk, the result is
    // "tfsano3".
    int i = 0;
    while (files.indexOf("tfsano" + i) != -1 || new File("swap/tfsano" + i + ".xml").exists()
           || new File("swap/tfsano" + i + ".dat").exists()) {
      i++;
    }
    return "tfsano" + i;
  }

  // /////////////////////////////////////////////////////////////////////////

  public LinkedList getTFSANames() {
    // The caller gets a new list, so changing it leaves the index untouched.
    return new LinkedList(names);
  }

  public LinkedList getAllTFSANamesSorted() {
    LinkedList l = new LinkedList(names);
    Collections.sort(l);
    return l;
  }

  /**
   * The grammars that have their source (XML) and can be edited.
   */
  public LinkedList getAllTFSANamesEditableSorted() {
    LinkedList l = new LinkedList();
    for (int i = 0; i < names.size(); i++) {
      if (flag(editable, i)) {
        l.add(names.get(i));
      }
    }
    Collections.sort(l);
    return l;
  }

  /**
   * The grammars that exist only as compiled automata.
   */
  public LinkedList getAllTFSANamesCompiledSorted() {
    LinkedList l = new LinkedList();
    for (int i = 0; i < names.size(); i++) {
      if (!flag(editable, i)) {
        l.add(names.get(i));
      }
    }
    Collections.sort(l);
    return l;
  }

  // /////////////////////////////////////////////////////////////////////////

  /**
   * Adds an editable grammar with no data yet.
   * @return false when the name is taken
   */
  public boolean addRecord(String name, boolean isCompiled, boolean isReverse) {
    // Only the index changes here; nothing is written to disk until saveTFSAData or
    // saveTFSAAutomat is called.
    if (names.indexOf(name) != -1) {
      return false;
    }
    names.add(name);
    files.add(newFile());
    compiled.add(new Boolean(isCompiled));
    editable.add(new Boolean(true));
    reverse.add(new Boolean(isReverse));
    return true;
  }

  /**
   * Adds a compiled grammar that has no source.
   * @return false when the name is taken or the automata cannot be saved
   */
  public boolean addRecord(String name, boolean leftToRight, CharFDA[] automata) {
    if (names.indexOf(name) != -1) {
      return false;
    }
    names.add(name);
    files.add(newFile());
    compiled.add(new Boolean(true));
    editable.add(new Boolean(false));
    reverse.add(new Boolean(!leftToRight));
    // If the automata cannot be written, the new record is removed again and its files are
    // deleted.
    if (!saveTFSAAutomat(name, automata)) {
      removeRecord(name);
      return false;
    }
    return true;
  }

  public void removeRecord(String name) {
    int i = names.indexOf(name);
    if (i == -1) {
      return;
    }
    // The stem is read before the vectors shrink, because index i is no longer valid after the
    // removals.
    String file = (String) files.get(i);
    names.remove(i);
    files.remove(i);
    compiled.remove(i);
    editable.remove(i);
    reverse.remove(i);
    (new File("swap/" + file + ".xml")).delete();
    (new File("swap/" + file + ".dat")).delete();
    // Dropping the cached automata keeps ALoader from returning them for a name that is gone.
    ALoader.removeFromCache(name);
  }

  /**
   * Copies the grammar under a new name.
   * @return 0 ok, 1 the data cannot be loaded, 2 the data cannot be saved, 3 the automata
   * cannot be loaded, 4 the automata cannot be saved
   */
  public int copyRecord(String from, String to) {
    int i = names.indexOf(from);
    if (i == -1) {
      return 1;
    }
    Document doc = null;
    // The source XML is loaded before the target is added, so a load failure leaves no new record.
    if (flag(editable, i)) {
      doc = loadTFSAData(from);
      if (doc == null) {
        return 1;
      }
    }
    // The target starts as editable and not compiled; the next lines copy the source's editable
    // flag and set compiled only after the automata are saved.
    if (!addRecord(to, false, flag(reverse, i))) {
      return 2;
    }
    int j = names.indexOf(to);
    editable.set(j, editable.get(i));
    if (doc != null) {
      // The copy's XML gets its new name in the name child before it is written to the target's
      // stem.
      Element g = setName(doc, to);
      if (!saveTFSAData(to, g)) {
        // The new record is rolled back if its XML cannot be written.
        removeRecord(to);
        return 2;
      }
    }
    if (flag(compiled, i)) {
      CharFDA[] fas = readAutomat(from);
      if (fas == null) {
        return 3;
      }
      // On a return of 3 or 4 the new record stays in the index with compiled false.
      if (!saveTFSAAutomat(to, fas)) {
        return 4;
      }
      compiled.set(j, new Boolean(true));
    }
    return 0;
  }

  /**
   * Writes the name into the grammar element's name child and returns the grammar element.
   */
  private static Element setName(Document doc, String name) {
    // Only the first element child named "name" is rewritten, after all of its children are
    // removed; without such a child the element is returned unchanged.
    Element g = doc.getDocumentElement();
    LinkedList l = DOMUtils.pickChildren(g);
    for (int k = 0; k < l.size(); k++) {
      Node n = (Node) l.get(k);
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("name")) {
        LinkedList t = DOMUtils.pickChildren(n);
        for (int m = 0; m < t.size(); m++) {
          n.removeChild( (Node) t.get(m));
        }
        n.appendChild(doc.createTextNode(name));
        break;
      }
    }
    return g;
  }

  public void rename(String newName, String oldName) {
    int i = names.indexOf(oldName);
    if (i == -1) {
      return;
    }
    // The file stem is kept, so the existing .xml and .dat files now belong to the new name.
    names.set(i, newName);
    ALoader.removeFromCache(oldName);
    if (flag(editable, i)) {
      // The lookup by newName succeeds because the names vector was already updated.
      Document doc = loadTFSAData(newName);
      if (doc != null) {
        Element g = setName(doc, newName);
        saveTFSAData(newName, g);
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////////

  public boolean isCompiled(String name) {
    // Unknown names report false.
    int i = names.indexOf(name);
    return i != -1 && flag(compiled, i);
  }

  public boolean isEditable(String name) {
    int i = names.indexOf(name);
    return i != -1 && flag(editable, i);
  }

  /**
   * False for unknown names.
   */
  public boolean isReverseDirection(String name) {
    int i = names.indexOf(name);
    return i != -1 && flag(reverse, i);
  }

  public void setCompiled(String name, boolean b) {
    int i = names.indexOf(name);
    if (i != -1) {
      compiled.set(i, new Boolean(b));
    }
  }

  public void setEditable(String name, boolean b) {
    int i = names.indexOf(name);
    if (i != -1) {
      editable.set(i, new Boolean(b));
    }
  }

  public void setReverseDirection(String name, boolean b) {
    int i = names.indexOf(name);
    if (i != -1) {
      reverse.set(i, new Boolean(b));
    }
  }

  // /////////////////////////////////////////////////////////////////////////

  /**
   * A new document whose document element is the stored grammar element, or null.
   */
  public Document loadTFSAData(String name) {
    int i = names.indexOf(name);
    if (i == -1) {
      return null;
    }
    // The path comes from the stored stem; for example, stem tfsano3 gives swap/tfsano3.xml.
    String file = "swap/" + files.get(i) + ".xml";
    if (! (new File(file)).exists()) {
      return null;
    }
    try {
      Document doc = Loader.loadDocumentAux(file, null, (short) 1, true);
      // A document without a document element is treated like a missing file.
      if (doc == null || doc.getDocumentElement() == null) {
        return null;
      }
      return doc;
    } catch (Exception e) {
      System.out.println("Error while loading grammar " + name + ": " + e.getMessage());
      return null;
    }
  }

  public boolean saveTFSAData(String name, Element grammar) {
    int i = names.indexOf(name);
    if (i == -1 || grammar == null) {
      return false;
    }
    makeSwap();
    try {
      DOMPrinter.printDOM(grammar, "swap/" + files.get(i) + ".xml", null, null, (short) 1, true);
    } catch (Exception e) {
      System.out.println("Error while saving grammar " + name + ": " + e.getMessage());
      return false;
    }
    return true;
  }

  public boolean saveTFSAAutomat(String name, CharFDA[] automata) {
    int i = names.indexOf(name);
    if (i == -1 || automata == null) {
      return false;
    }
    makeSwap();
    try {
      // The whole CharFDA array is written as one object with Java serialization, and the finally
      // block closes both streams even if the write throws.
      FileOutputStream fos = new FileOutputStream("swap/" + files.get(i) + ".dat");
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      try {
        oos.writeObject(automata);
      } finally {
        oos.close();
        fos.close();
      }
    } catch (Exception e) {
      System.out.println("Error while saving grammar automata " + name + ": " + e.getMessage());
      return false;
    }
    // The cache is updated only after a successful write, so ALoader.loadFAS then returns these
    // automata without reading the file.
    ALoader.putInCache(name, automata);
    return true;
  }

  /**
   * Reads the stored automata of the grammar, or null.
   */
  CharFDA[] readAutomat(String name) {
    // Java deserialization reads back the array that saveTFSAAutomat wrote; an I/O error or a
    // failed cast is printed and gives null.
    int i = names.indexOf(name);
    if (i == -1) {
      return null;
    }
    String file = "swap/" + files.get(i) + ".dat";
    if (! (new File(file)).exists()) {
      return null;
    }
    try {
      FileInputStream fis = new FileInputStream(file);
      ObjectInputStream ois = new ObjectInputStream(fis);
      try {
        return (CharFDA[]) ois.readObject();
      } finally {
        ois.close();
        fis.close();
      }
    } catch (Exception e) {
      System.out.println("Error while loading grammar automata " + name + ": " + e.getMessage());
      return null;
    }
  }
}
