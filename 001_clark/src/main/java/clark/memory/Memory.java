package clark.memory;

import clark.constraints.ConstraintGroup;
import clark.constraints.ValueConstraint;
import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.dtd.dtdIO.DTDIOManager;
import clark.editor.ColorManagement.ColorScheme;
import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;
import clark.editor.XMLTree.layout.TreeLayoutManager;
import clark.sort.AttrSortManager;
import clark.sort.SortChild;
import clark.sort.keys.ClarkKey;
import clark.tfsa.tfsaio.TFSAIOManager;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.FSATokenizer;
import clark.tokenizer.FeatureSelectorManager;
import clark.tokenizer.NOTokenizer;
import clark.tokenizer.TokeManager;
import clark.tokenizer.TokenizerCompiler;
import clark.tokenizer.Tokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * The program's store (ClarkEditor.MEMORY). The open documents come from DocMemory, the DTDs are
 * kept by dtdManager and the grammars by tfsaManager. Tokenizers, filters, keys, XPath macros,
 * colour schemes, constraints and grammar groups are kept here and saved under swap/, each in its
 * own file, so that they last between runs.
 */
public class Memory extends DocMemory {
  /**
   * The primitive tokenizer every DTD starts with; it cannot be edited.
   */
  public static final String DEFAULT_TOKENIZER = "Default";

  /**
   * Default for the simple tag view of new text documents.
   */
  public static boolean SIMPLE_TAGS = false;

  public DTDIOManager dtdManager;
  public TFSAIOManager tfsaManager;

  /**
   * A relative path, so the stores are read and written under the directory the program is started
   * in.
   */
  private static final String SWAP = "swap/";
  private static final String TOKENIZERS_FILE = "tokenizers.dat";
  private static final String FILTERS_FILE = "filters.dat";
  private static final String KEYS_FILE = "keys.dat";
  private static final String MACROS_FILE = "macros.dat";
  private static final String SCHEMES_FILE = "colorschemes.dat";
  private static final String CONSTRAINTS_FILE = "constraints.dat";
  private static final String CGROUPS_FILE = "cgroups.dat";
  private static final String TFSAGROUPS_FILE = "tfsagroups.dat";

  /** Tokenizer name -> TokenizerInfo. */
  private Hashtable tokenizers;
  /** Filter name -> FilterInfo. */
  private Hashtable filters;
  /** Key name -> ClarkKey. */
  private Hashtable keys;
  /** Macro name -> XPath string. */
  private Hashtable macros;
  /** Scheme name -> ColorScheme. */
  private Hashtable colorSchemes;
  /** ValueConstraint objects. */
  private Vector valueConstraints;
  /** ConstraintGroup objects. */
  private Vector constraintGroups;
  /** Group name -> TFSAGroupInfo. */
  private Hashtable tfsaGroups;

  private NOTokenizer noTokenizer = new NOTokenizer();

  /**
   * Reads the stores from swap/. The DTD manager is created last: an index from an older version
   * checks every DTD, and that needs the tokenizers and ClarkEditor.MEMORY.
   */
  public Memory() {
    super();
    // The field initializers run before the constructor body goes on. The compileNew flag set
    // inside loadTokenizers is therefore not reset by its own initializer.
    loadTokenizers();
    loadFilters();
    // These casts cannot fail, because readObject returns only an object of the empty store's
    // class.
    keys = (Hashtable) readObject(KEYS_FILE, new Hashtable());
    macros = (Hashtable) readObject(MACROS_FILE, new Hashtable());
    colorSchemes = (Hashtable) readObject(SCHEMES_FILE, new Hashtable());
    valueConstraints = (Vector) readObject(CONSTRAINTS_FILE, new Vector());
    constraintGroups = (Vector) readObject(CGROUPS_FILE, new Vector());
    tfsaGroups = (Hashtable) readObject(TFSAGROUPS_FILE, new Hashtable());
    // The DTD check below and the tokenizer compiler reach the store through ClarkEditor.MEMORY.
    if (ClarkEditor.MEMORY == null)
      ClarkEditor.MEMORY = this;
    if (compileNew) {
      // Mixed is compiled before MixedWord, which is built over it. The results are then saved so
      // the next start reads them compiled.
      compileBuiltIn("Mixed");
      compileBuiltIn("MixedWord");
      dumpTokenizers();
    }
    dtdManager = new DTDIOManager();
    tfsaManager = new TFSAIOManager();
  }

  // ------------------------------------------------------------------ files

  /**
   * Reads one serialized store; a missing or unreadable file, or one of another type, gives the
   * empty store passed.
   */
  private static Object readObject(String file, Object empty) {
    File f = new File(SWAP + file);
    // A missing file is not an error: the empty store is returned without a message.
    if (f.exists()) {
      ObjectInputStream ois = null;
      try {
        ois = new ObjectInputStream(new FileInputStream(f));
        Object o = ois.readObject();
        // A file that holds another type, such as a Vector where a Hashtable is expected, gives
        // the empty store instead of a ClassCastException in the constructor.
        if (empty.getClass().isInstance(o))
          return o;
        System.out.println("Unexpected data in " + SWAP + file + "; it is reset.");
      } catch (Exception e) {
        System.out.println("Error while loading " + SWAP + file + ": " + e.getMessage());
      } finally {
        try {
          if (ois != null) ois.close();
        } catch (Exception e) {}
      }
    }
    // The empty store is not written back; the file stays as it is until that store is next saved.
    return empty;
  }

  private static void writeObject(String file, Object data) {
    File folder = new File("swap");
    // mkdir makes only the last folder of the path.
    if (!folder.exists()) folder.mkdir();
    ObjectOutputStream oos = null;
    try {
      // A failed save is only printed; the caller is not told.
      oos = new ObjectOutputStream(new FileOutputStream(SWAP + file));
      oos.writeObject(data);
    } catch (Exception e) {
      System.out.println("Error while saving " + SWAP + file + ": " + e.getMessage());
    } finally {
      try {
        if (oos != null) oos.close();
      } catch (Exception e) {}
    }
  }

  // ------------------------------------------------------------- tokenizers

  /**
   * Reads the tokenizers; the built-in ones missing are made again: the primitive "Default",
   * "Mixed" (words of one alphabet and numbers, over Default) and "MixedWord" (words that mix
   * the alphabets, over Mixed).
   */
  private void loadTokenizers() {
    tokenizers = (Hashtable) readObject(TOKENIZERS_FILE, new Hashtable());
    boolean changed = false;
    // Default is made only when absent, so a stored Default is kept as it was read.
    if (tokenizers.get(DEFAULT_TOKENIZER) == null) {
      Tokenizer def = createDefaultTokenizer();
      // def is null when TokeManager failed. Mixed and MixedWord are then not made either, since
      // each needs the tokenizer below it.
      if (def != null) {
        tokenizers.put(DEFAULT_TOKENIZER, new TokenizerInfo(def));
        changed = true;
      }
    }
    if (tokenizers.get("Mixed") == null && getTokenizer(DEFAULT_TOKENIZER) != null) {
      LinkedList cats = new LinkedList();
      LinkedList vals = new LinkedList();
      // The expressions are written in Default's category names (LATCAP, LATSMALL, DIGIT, ...).
      cats.add("LATW");
      vals.add("(LATCAP|LATSMALL)+");
      cats.add("CYRW");
      vals.add("(CYRCAP|CYRSMALL)+");
      cats.add("NUMBER");
      vals.add("DIGIT+");
      tokenizers.put("Mixed", new TokenizerInfo(
          new FSATokenizer("Mixed", cats, vals, getTokenizer(DEFAULT_TOKENIZER))));
      changed = true;
    }
    if (tokenizers.get("MixedWord") == null && getTokenizer("Mixed") != null) {
      LinkedList cats = new LinkedList();
      LinkedList vals = new LinkedList();
      cats.add("WORD");
      // A WORD must start with a Latin run next to a Cyrillic run, then any number of either. So
      // "abcабв" gives LATW,CYRW and is one WORD, while a word of one alphabet stays LATW or CYRW.
      vals.add("(LATW,CYRW|CYRW,LATW),(LATW|CYRW)*");
      tokenizers.put("MixedWord", new TokenizerInfo(
          new FSATokenizer("MixedWord", cats, vals, getTokenizer("Mixed"))));
      changed = true;
    }
    // This is also set when only Default was made, so a stored Mixed or MixedWord that is not
    // compiled gets compiled as well.
    if (changed)
      compileNew = true;
  }

  /**
   * Set when built-in tokenizers were made at this start; the constructor compiles and saves
   * them.
   */
  private boolean compileNew = false;

  private void compileBuiltIn(String name) {
    Tokenizer tok = getTokenizer(name);
    // Compiled tokenizers are left alone. Failure shows through isCompiled, with the returned text
    // as the reason.
    if (tok instanceof FSATokenizer && !tok.isCompiled()) {
      String mess = TokenizerCompiler.compile((FSATokenizer) tok, this);
      if (!tok.isCompiled())
        System.out.println("Tokenizer " + name + " is not compiled: " + mess);
    }
  }

  /**
   * The primitive default tokenizer: one category per kind of character (the "no-blank" filter
   * uses TAB, LF, CR and SPACE); capital letters are normalized to small ones.
   */
  private static Tokenizer createDefaultTokenizer() {
    // Values are char codes or quoted chars, and ranges are inclusive. For example, 1040-1071
    // holds the 32 capitals of CYRCAP.
    String[][] rows = {
        {"TAB", "9"},
        {"LF", "10"},
        {"CR", "13"},
        {"SPACE", "32"},
        {"DIGIT", "'0'-'9'"},
        {"LATCAP", "'A'-'Z'"},
        {"LATSMALL", "'a'-'z'"},
        {"CYRCAP", "1040-1071"},
        {"CYRSMALL", "1072-1103"},
        {"PUNCT", "33-47,58-64,91-96,123-126"}};
    LinkedList cats = new LinkedList();
    LinkedList vals = new LinkedList();
    for (int i = 0; i < rows.length; i++) {
      cats.add(rows[i][0]);
      vals.add(rows[i][1]);
    }
    HashMap norm = new HashMap();
    // Each capital maps to its small letter plus the category name. For example, 'A' (65) gives
    // 'a' (97) + "LATSMALL", and 1040 gives 1072, the first of CYRSMALL.
    for (char ch = 'A'; ch <= 'Z'; ch++)
      norm.put(new Character(ch), (char) (ch + 32) + "LATSMALL");
    for (char ch = (char) 1040; ch <= 1071; ch++)
      norm.put(new Character(ch), (char) (ch + 32) + "CYRSMALL");
    try {
      return new TokeManager(DEFAULT_TOKENIZER, cats, vals, norm, cats);
    } catch (Exception e) {
      System.out.println("Error while making the default tokenizer: " + e.getMessage());
      return null;
    }
  }

  /**
   * Returns null for null, blank, unknown and "[DTDTokenizer]" names; "[NoTokenizer]" gives the
   * pseudo-tokenizer that keeps the whole text as one token.
   */
  public Tokenizer getTokenizer(String name) {
    if (name == null || name.trim().length() == 0)
      return null;
    // Answered before the table lookup, since "[NoTokenizer]" is never stored.
    if (name.equals(NOTokenizer.NAME))
      return noTokenizer;
    TokenizerInfo info = (TokenizerInfo) tokenizers.get(name);
    if (info == null)
      return null;
    return info.tokenizer;
  }

  /**
   * The names of the stored tokenizers, "[NoTokenizer]" not among them.
   */
  public Enumeration getTokenizersNames() {
    return tokenizers.keys();
  }

  /**
   * Adds the tokenizer or replaces the one of the same name.
   */
  public void addTokenizer(String name, Tokenizer tokenizer) {
    // Not saved here; the change lasts only after dumpTokenizers.
    tokenizers.put(name, new TokenizerInfo(tokenizer));
  }

  public void removeTokenizer(String name) {
    tokenizers.remove(name);
  }

  /**
   * The tokenizer itself is already renamed by the caller; only its key changes.
   */
  public void renameTokenizer(String newName, String oldName) {
    // An unknown old name changes nothing. An entry already under newName is replaced. Not saved
    // here.
    Object info = tokenizers.remove(oldName);
    if (info != null)
      tokenizers.put(newName, info);
  }

  public void dumpTokenizers() {
    writeObject(TOKENIZERS_FILE, tokenizers);
  }

  // ---------------------------------------------------------------- filters

  private void loadFilters() {
    // The initial filter is made only when there is no stored filter file yet.
    boolean fresh = !new File(SWAP + FILTERS_FILE).exists();
    filters = (Hashtable) readObject(FILTERS_FILE, new Hashtable());
    // A filters file that exists but cannot be read gives no filters at all, not the initial one.
    if (fresh) {
      ClarkFilter filter = FilterInit.createInitFilter();
      filters.put(filter.getName(), new FilterInfo(filter));
    }
  }

  /**
   * Returns null for null, "", unknown and "[NoFilter]" names.
   */
  public ClarkFilter getFilter(String name) {
    if (name == null || name.length() == 0)
      return null;
    FilterInfo info = (FilterInfo) filters.get(name);
    if (info == null)
      return null;
    return info.filter;
  }

  public Enumeration getFiltersNames() {
    return filters.keys();
  }

  /**
   * Adds the filter or replaces the one of the same name, and saves the filters.
   */
  public void addFilter(String name, ClarkFilter filter) {
    filters.put(name, new FilterInfo(filter));
    // Saved at once, unlike tokenizers, keys, macros and colour schemes.
    dumpFilters();
  }

  public void removeFilter(String name) {
    filters.remove(name);
    dumpFilters();
  }

  public void dumpFilters() {
    writeObject(FILTERS_FILE, filters);
  }

  // ------------------------------------------------------------------- keys

  public ClarkKey getKey(String name) {
    // Hashtable rejects a null key with a NullPointerException, so null is answered here.
    if (name == null)
      return null;
    return (ClarkKey) keys.get(name);
  }

  public Enumeration getKeyNames() {
    return keys.keys();
  }

  public void addKey(String name, ClarkKey key) {
    // Not saved here; the change lasts only after dumpKeys.
    keys.put(name, key);
  }

  public void removeKey(String name) {
    keys.remove(name);
  }

  public void dumpKeys() {
    writeObject(KEYS_FILE, keys);
  }

  // ----------------------------------------------------------- XPath macros

  /**
   * The XPath of the macro, or null if there is none of that name.
   */
  public String getXPathMacro(String name) {
    // Hashtable rejects a null key, so null is answered here.
    if (name == null)
      return null;
    return (String) macros.get(name);
  }

  /**
   * The names of the macros.
   */
  public Enumeration getXPathMacros() {
    return macros.keys();
  }

  public void addXPathMacro(String name, String xpath) {
    // Not saved here; the change lasts only after dumpXPathMacros.
    macros.put(name, xpath);
  }

  public void removeXPathMacro(String name) {
    macros.remove(name);
  }

  public void dumpXPathMacros() {
    writeObject(MACROS_FILE, macros);
  }

  // ---------------------------------------------------------- colour schemes

  public Enumeration getAllColorSchemeNames() {
    return colorSchemes.keys();
  }

  /**
   * Null for a null or unknown name.
   */
  public ColorScheme getColorScheme(String name) {
    // Hashtable rejects a null key, so null is answered here.
    if (name == null)
      return null;
    return (ColorScheme) colorSchemes.get(name);
  }

  public boolean hasColorScheme(String name) {
    return getColorScheme(name) != null;
  }

  public void updateColorScheme(String name, ColorScheme scheme) {
    // Not saved here; the change lasts only after dumpColorSchemes.
    colorSchemes.put(name, scheme);
  }

  public void removeColorScheme(String name) {
    colorSchemes.remove(name);
  }

  public void dumpColorSchemes() {
    writeObject(SCHEMES_FILE, colorSchemes);
  }

  // ------------------------------------------------------------ constraints

  /**
   * The value constraints; never null.
   */
  public Vector getValueConstraints() {
    // This is the stored Vector itself. Changes made to it reach the store, but reach the file
    // only through updateValueConstraints.
    return valueConstraints;
  }

  public ValueConstraint getValueConstraint(String name) {
    for (int i = 0; i < valueConstraints.size(); i++) {
      ValueConstraint vc = (ValueConstraint) valueConstraints.get(i);
      // Constraints without a name never match. If names repeat, the first in the list wins.
      if (vc.getName() != null && vc.getName().equals(name))
        return vc;
    }
    return null;
  }

  /**
   * Replaces the value constraints and saves them.
   */
  public void updateValueConstraints(Vector constraints) {
    // The given Vector becomes the store itself, not a copy, so the caller's later changes to it
    // reach the store.
    valueConstraints = constraints == null ? new Vector() : constraints;
    writeObject(CONSTRAINTS_FILE, valueConstraints);
  }

  /**
   * The constraint groups; never null.
   */
  public Vector getConstraintGroups() {
    return constraintGroups;
  }

  public ConstraintGroup getConstraintGroup(String name) {
    for (int i = 0; i < constraintGroups.size(); i++) {
      ConstraintGroup cg = (ConstraintGroup) constraintGroups.get(i);
      if (cg.name != null && cg.name.equals(name))
        return cg;
    }
    return null;
  }

  /**
   * Replaces the constraint groups and saves them.
   */
  public void updateConstraintGroups(Vector groups) {
    // The given Vector becomes the store itself, not a copy.
    constraintGroups = groups == null ? new Vector() : groups;
    writeObject(CGROUPS_FILE, constraintGroups);
  }

  // ---------------------------------------------------------------- grammars

  public TFSAIOManager getTFSAManager() {
    return tfsaManager;
  }

  // ---------------------------------------------------------- grammar groups

  public Enumeration getAllTFSAGroupNames() {
    return tfsaGroups.keys();
  }

  /**
   * The grammar names of the group; an empty list for an unknown group.
   */
  public LinkedList getTFSAGroupGrammars(String name) {
    // Hashtable rejects a null key, so a null name is checked first.
    TFSAGroupInfo info = name == null ? null : (TFSAGroupInfo) tfsaGroups.get(name);
    if (info == null)
      return new LinkedList();
    // The stored list itself is returned, so changes to it reach the group without being saved.
    return info.grammars;
  }

  /**
   * Adds the group or replaces the one of the same name, and saves the groups.
   */
  public void putTFSAGroup(String name, LinkedList grammars) {
    tfsaGroups.put(name, new TFSAGroupInfo(grammars));
    writeObject(TFSAGROUPS_FILE, tfsaGroups);
  }

  public void removeTFSAGroup(String name) {
    tfsaGroups.remove(name);
    writeObject(TFSAGROUPS_FILE, tfsaGroups);
  }

  public void renameTFSAGroup(String oldName, String newName) {
    // An unknown old name changes nothing. A group already under newName is replaced. The file is
    // written either way.
    Object info = tfsaGroups.remove(oldName);
    if (info != null)
      tfsaGroups.put(newName, info);
    writeObject(TFSAGROUPS_FILE, tfsaGroups);
  }

  // ------------------------------------------------------------------- DTDs

  private DTDInfo getDTDInfo(String name) {
    // A null name is answered here without asking dtdManager.
    if (name == null)
      return null;
    return dtdManager.getDTD(name);
  }

  public DTD getDTD(String name) {
    DTDInfo info = getDTDInfo(name);
    return info == null ? null : info.getDTD();
  }

  public DTD getDocumentDTD(Long docKey) {
    return getDTD(getDocumentDTDName(docKey));
  }

  /**
   * Stores a new DTD and returns the name it was stored under, which gets a "(n)" suffix when
   * the name is taken.
   */
  public String insertDTD(DTDImpl dtd, String doctype, String name) {
    return dtdManager.insertDTDInfo(new DTDInfo(dtd, doctype, name));
  }

  /**
   * Renews a stored DTD, keeping its settings, and saves it.
   */
  public void replaceDTD(String name, DTDImpl newDtd) {
    DTDInfo info = getDTDInfo(name);
    if (info == null)
      return;
    info.update(newDtd);
    dtdManager.updateDTD(name);
  }

  public void deleteDTD(String name) {
    dtdManager.removeDTD(name);
  }

  public void dumpDTD(String name) {
    dtdManager.updateDTD(name);
  }

  public boolean hasDTD(String name) {
    return dtdManager.isDTDCompiled(name);
  }

  public int getDTDCount() {
    return dtdManager.getDTDCount();
  }

  /**
   * A copy of the names of all stored DTDs.
   */
  public Vector getDTDs() {
    return dtdManager.getAllDTDNames();
  }

  public Vector getDTDVariants(String name) {
    return dtdManager.getVariants(name);
  }

  /**
   * False when the DTD's stored files cannot be read.
   */
  public boolean ensureCanLoad(String name) {
    DTDInfo info = getDTDInfo(name);
    // A DTD with an empty doctype counts as not loadable.
    return info != null && info.getDTD() != null
           && info.getDoctype() != null && info.getDoctype().length() > 0;
  }

  public String getDTDDoctype(String name) {
    return dtdManager.getDoctypeOfDTD(name);
  }

  public LayoutManager getDTDLayoutManager(String name) {
    DTDInfo info = getDTDInfo(name);
    return info == null ? null : info.getLayoutManager();
  }

  /**
   * Sets a copy of the text layout as the layout of the DTD and saves the DTD, so later changes
   * to the given layout (a frame's own) do not reach the DTD.
   */
  public void updateDTDLayoutManager(String name, LayoutManager layout) {
    DTDInfo info = getDTDInfo(name);
    if (info == null)
      return;
    info.setLayoutManager(layout.cloneLayout());
    dtdManager.updateDTD(name);
  }

  public TreeLayoutManager getDTDTreeLayout(String name) {
    DTDInfo info = getDTDInfo(name);
    return info == null ? null : info.getTreeLayout();
  }

  public void updateDTDTreeLayout(String name, TreeLayoutManager layout) {
    DTDInfo info = getDTDInfo(name);
    // Unlike the text layout, the tree layout is stored as given, not copied, and the DTD is not
    // saved.
    if (info != null)
      info.setTreeLayout(layout);
  }

  public AttrSortManager getDTDAttributeSortManager(String name) {
    DTDInfo info = getDTDInfo(name);
    return info == null ? null : info.getAttrSortManager();
  }

  /**
   * The element's tokenizer from the Element Features, else the DTD's default tokenizer, else
   * the default one. Never null.
   */
  public Tokenizer getDTDTokenizerForElement(String dtdName, String element) {
    DTDInfo info = getDTDInfo(dtdName);
    Tokenizer tok = null;
    if (info != null) {
      FeatureSelectorManager fsm = info.getTokeSelector();
      if (fsm != null && element != null)
        tok = getTokenizer(fsm.getTokenizer(element));
      if (tok == null)
        tok = getTokenizer(info.getTokenizer());
    }
    if (tok == null)
      tok = getTokenizer(DEFAULT_TOKENIZER);
    return tok;
  }

  public Tokenizer getDTDTokenizerForAttribute(String dtdName, String element, String attribute) {
    AttrSortManager asm = getDTDAttributeSortManager(dtdName);
    if (asm == null)
      return getDTDTokenizerForElement(dtdName, element);
    return asm.getTokenizer(element, attribute, dtdName);
  }

  public boolean getDTDAttributeIsNumber(String dtdName, String element, String attribute) {
    AttrSortManager asm = getDTDAttributeSortManager(dtdName);
    return asm != null && asm.isNumber(element, attribute);
  }

  /**
   * -2 when the attribute has no row, -1 when the value is not listed, else the value's index.
   */
  public int getDTDAttributeValueNumber(String dtdName, String element, String attribute,
                                        String value) {
    AttrSortManager asm = getDTDAttributeSortManager(dtdName);
    if (asm == null)
      return -2;
    return asm.getAttributeValueNumber(element, attribute, value);
  }

  public boolean getDTDElementIsNumber(String dtdName, String element) {
    DTDInfo info = getDTDInfo(dtdName);
    if (info == null || info.getTokeSelector() == null)
      return false;
    return info.getTokeSelector().isNumber(element);
  }

  /**
   * The element's place in DTD-order sorting, -1 if not set.
   */
  public int getDTDElementPosition(String dtdName, String element) {
    DTDInfo info = getDTDInfo(dtdName);
    if (info == null || info.getTokeSelector() == null)
      return -1;
    return info.getTokeSelector().getPosition(element);
  }

  /**
   * The element's value keys (GrammarKey); never null.
   */
  public LinkedList getDTDElementXPathValue(String dtdName, String element) {
    DTDInfo info = getDTDInfo(dtdName);
    if (info == null || info.getTokeSelector() == null)
      return new LinkedList();
    LinkedList values = info.getTokeSelector().getValues(element);
    return values == null ? new LinkedList() : values;
  }

  /**
   * The compiled XPath of each value key of the element, in the same order; kept in the DTD's
   * transient elementValues.
   */
  public LinkedList getDTDElementXPathParsedTree(String dtdName, String element) {
    DTDInfo info = getDTDInfo(dtdName);
    if (info == null)
      return new LinkedList();
    if (info.elementValues == null)
      info.elementValues = new Hashtable();
    LinkedList values = getDTDElementXPathValue(dtdName, element);
    // The cache holds the expressions it was compiled from, so an edited key is compiled again.
    StringBuffer exprs = new StringBuffer();
    // Each expression ends with a newline, so keys "a","bc" and "ab","c" give different cache
    // text, as long as no key holds a newline.
    for (int i = 0; i < values.size(); i++)
      exprs.append(((ClarkKey) values.get(i)).getKey()).append('\n');
    Object[] cached = (Object[]) info.elementValues.get(element);
    // cached[0] is the joined key text and cached[1] the trees. For example, keys "@a" and "b" are
    // cached under "@a\nb\n".
    if (cached != null && cached[0].equals(exprs.toString()))
      return (LinkedList) cached[1];
    LinkedList trees;
    try {
      trees = SortChild.compileTrees(values);
    } catch (Exception e) {
      // Nothing is cached on failure, so the next call compiles again and throws again.
      throw new IllegalArgumentException("Invalid element value of " + element + " in DTD "
                                         + dtdName + ": " + e.getMessage());
    }
    info.elementValues.put(element, new Object[] {exprs.toString(), trees});
    return trees;
  }

  /**
   * The element's "ignore the keys' own tokenizers" setting.
   */
  public boolean getDTDElementToolSettings(String dtdName, String element) {
    DTDInfo info = getDTDInfo(dtdName);
    if (info == null || info.getTokeSelector() == null)
      return false;
    return info.getTokeSelector().getToolSettings(element);
  }
}
