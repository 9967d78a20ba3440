/*
 * Keeps a character tokenizer as a table of rows. Each row has a category name (tcat), a value
 * spec string (tval), the set of character codes that spec parses to (tatoms) and a default
 * category (defaultCategory); the four lists are parallel, and row insertion, deletion and moves
 * update all of them at the same index. Cell edits arrive through setValueAt, where getCatval,
 * tokez and indexOfminus parse value specs and testCor stops rows from sharing codes.
 * normalizeCategory maps a character to a string whose first char is its replacement and whose
 * remainder is a category name, and it drives the Norm variants of tokenizing and ordering. save
 * checks names, rebuilds the symbol order string behind getSymbolCode, registers the tokenizer
 * with the editor memory and takes an undo snapshot.
 */
package clark.tokenizer;

import clark.common.TableHandler;
import clark.editor.ClarkEditor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class TokeManager implements Tokenizer, Serializable, TableHandler {
  
  private String tname;
  
  /**
   * Every declared character, in row order and then in the order of each row's value items; a
   * character's position here is its sort rank for getSymbolCode. It is rebuilt only by the second
   * constructor and by save, so edits made since the last save are not reflected.
   */
  private StringBuffer allSymbolsForOrder;

  private LinkedList tcat;

  private LinkedList tval;

  /**
   * One HashSet of Integer character codes per row, kept equal to getCatval of the same row's tval
   * entry.
   */
  private LinkedList tatoms = new LinkedList();

  /**
   * Per row, the category reported by getNCat for that row's codes when normalization gives no
   * explicit category.
   */
  private LinkedList defaultCategory; 
  
  /**
   * Character key to a String whose charAt(0) is the replacement character and whose substring(1)
   * is a category name, or a single space meaning "use the row's default category".
   */
  private HashMap normalizeCategory; 
  
  /**
   * Undo snapshot taken by undoint; transient, so after deserialization all five are null until
   * undoint runs again.
   */
  transient LinkedList ucat = null;

  transient LinkedList uval = null;

  transient LinkedList utatoms = null;

  transient HashMap unormalizeCategory = null; 
  
  transient LinkedList udefaultCategory = null; 
  
  // /////////////////////////////////////////////////////////////////////////
  
  public TokeManager(String tokenizerName) {
    // A new table starts with one blank row in each parallel list, so there is always an editable
    // row to fill in.
    this.tname = tokenizerName;
    defaultCategory = new LinkedList();
    tval = new LinkedList();
    tcat = new LinkedList();
    tval.add("");
    tcat.add("");
    defaultCategory.add(""); 
    // Stays empty until save calls generateStringForOrder, so getSymbolCode returns -1 for every
    // character until then.
    allSymbolsForOrder = new StringBuffer();
    normalizeCategory = new HashMap();
    tatoms.add( new HashSet());
  }

  public TokeManager(String tokenizerName, LinkedList cats, LinkedList val, HashMap norm, LinkedList defaultCategory) throws Exception {
    // Copies the caller's lists so later table edits do not change them; defaultCategory and val
    // are expected to have at least as many entries as cats.
    this.defaultCategory = new LinkedList(); 
    this.defaultCategory.addAll(defaultCategory); 
    this.tname = tokenizerName;
    tval = new LinkedList();
    tcat = new LinkedList();
    tcat.addAll(cats);
    tval.addAll(val);
    // Parses each row's value spec into its code set, so a malformed spec aborts construction with
    // getCatval's message; overlap between rows is not checked here.
    for (int index = 0; index < tcat.size(); index++) {
      try {
        tatoms.add(getCatval((String) tval.get(index)));
      } catch (Exception ex) {
        throw ex;
      }
    }

    if(norm == null) {
      normalizeCategory = new HashMap(); 
    } else {
      // HashMap.clone is shallow, but the values are immutable Strings, so edits to this map
      // cannot reach the caller's map.
      normalizeCategory = (HashMap)norm.clone();
    }
    
    generateStringForOrder();
  } // TokeManager(String tokenizerName, LinkedList cats, LinkedList val, ...) ...

  // /////////////////////////////////////////////////////////////////////////
  
  public static char testCatName(String name) {
    // Returns the first reserved symbol found in the fixed check order, not in string order:
    // "a_b@" yields '@'. '1' is the "no reserved symbol" result that callers test for.
    if (name.indexOf('@') != -1) {
      return '@';
    }
    if (name.indexOf('<') != -1) {
      return '<';
    }
    if (name.indexOf('>') != -1) {
      return '>';
    }
    if (name.indexOf('\"') != -1) {
      return '\"';
    }
    if (name.indexOf('\'') != -1) {
      return '\'';
    }
    if (name.indexOf('#') != -1) {
      return '#';
    }
    if (name.indexOf('$') != -1) {
      return '$';
    }
    if (name.indexOf('*') != -1) {
      return '*';
    }
    if (name.indexOf('?') != -1) {
      return '?';
    }
    if (name.indexOf('+') != -1) {
      return '+';
    }
    if (name.indexOf('(') != -1) {
      return '(';
    }
    if (name.indexOf(')') != -1) {
      return ')';
    }
    if (name.indexOf(',') != -1) {
      return ',';
    }
    if (name.indexOf('!') != -1) {
      return '!';
    }
    if (name.indexOf('_') != -1) {
      return '_';
    }
    return '1';
  } // testCatName()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void setValueAt(Object value, int row, int col) {
    // The dialog is marked modified before validation, so a rejected edit still flags it.
    TokeDialog.updateModified();
    switch (col) {
    case 0:
      char ch = testCatName( (String) value);
      if (ch != '1') {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Symbol \"" + ch +
                                      "\" not allowed in Category Declaration!",
                                      "Category Name",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The trimmed text is used only for the blank check; the untrimmed value is what gets
      // stored.
      String trim = ( (String) value).trim();
      if (trim.equals("")) {
        JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                      "Category name is empty!",
                                      "Category Name",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      String oldVal = (String) tcat.get(row); 
      // A row that had no name yet takes its own new name as its default category. For a rename,
      // every row whose default pointed at the old name is redirected to the new one.
      if(oldVal.equals("")) {
        defaultCategory.set(row, value); 
      } else 
      if(!oldVal.equals(value)) {
        int i = defaultCategory.indexOf(oldVal); 
        while(i != -1) {
          defaultCategory.set(i, value); 
          i = defaultCategory.indexOf(oldVal); 
        }
      }
      // Normalization entries that named the old category are renamed as well; this runs before
      // tcat.set but does not read tcat.
      updateNormCategoryDelete(oldVal, (String)value, false);
      tcat.set(row, value);
      break;

    default:
      // Clearing a value also clears its code set, which frees those codes for other rows.
      if (value.equals("")) {
        tval.set(row, value);
        tatoms.set(row, new HashSet());
      } else {
        try {
          // Validation happens before any list changes, so if either testCor or getCatval throws,
          // the row keeps its previous value and codes and the error is shown.
          testCor( (String) value, (String) tval.get(row), row);
          tval.set(row, value);
          HashSet hs = getCatval( (String) value);
          tatoms.set(row, hs);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                        ex.getMessage(),
                                        "Category Value",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
      break;
    }

    return;
  } // setValueAt()...

  // /////////////////////////////////////////////////////////////////////////

  public boolean isPrimitive() {
    return true;
  }

  // /////////////////////////////////////////////////////////////////////////

  public boolean isCompiled() {
    return true;
  }

  // /////////////////////////////////////////////////////////////////////////

  public TokeManager getPrimitive() {
    return this;
  }

  // /////////////////////////////////////////////////////////////////////////

  public LinkedList getSort() {
    // Returns the live list, so callers that change it change this table.
    return tcat;
  }

  public LinkedList getWCat() {
    return tcat;
  }

  // /////////////////////////////////////////////////////////////////////////  
  
  public LinkedList getCat() {
    // Returns distinct category names in order of first appearance; for example, rows A, B, A give
    // [A, B].
    LinkedList l = new LinkedList();
    for (int i = 0; i < tcat.size(); i++) {
      String string = (String) tcat.get(i);
      if (l.indexOf(string) == -1) {
        l.add(string);
      }
    }
    return l;
  } // getCat()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void generateNumbers(Hashtable h) {
    // Assigns each category the index of its first row unless the caller's table already has that
    // name. "UNKNOWN" is always set to the row count; with three rows, UNKNOWN gets 3.
    for (int i = 0; i < tcat.size(); i++) {
      String string = (String) tcat.get(i);
      if (!h.containsKey(string)) {
        h.put(string, new Integer(i));
      }
    }
    h.put("UNKNOWN", new Integer(tcat.size()));
  }

  public LinkedList getCats() {
    return getCat();
  }

  // /////////////////////////////////////////////////////////////////////////

  public LinkedList getVal() {
    return tval;
  }

  public HashMap getNormalizeSet() {
    return normalizeCategory;
  }
  
  public Tokenizer getParent() {
    return null;
  }

  // /////////////////////////////////////////////////////////////////////////

  public String getName() {
    return tname;
  }

  // /////////////////////////////////////////////////////////////////////////  
  
  public int last() {
    // Index of the last row, or -1 when the table is empty.
    return tcat.size() - 1;
  }

  // /////////////////////////////////////////////////////////////////////////  
  
  public void updateOrderCatList(LinkedList p) {
    // Rebuilds all four row lists in the order given by p. Each name is looked up by indexOf, so
    // duplicate names resolve to their first row, rows not named in p are dropped, and every name
    // in p must exist in tcat. normalizeCategory is keyed by character, so it needs no change.
    LinkedList t = new LinkedList();
    LinkedList tt = new LinkedList();
    LinkedList ta = new LinkedList();
    LinkedList dc = new LinkedList();
    for (int index = 0; index < p.size(); index++) {
      String cat = (String)(p.get(index)); 
      int i = tcat.indexOf(cat); 
      t.add(tval.get(i));
      tt.add(tcat.get(i));
      ta.add(tatoms.get(i));
      dc.add(defaultCategory.get(i));
    }
    tcat = tt;
    tval = t;
    tatoms = ta;
    defaultCategory = dc;

  } // updateOrderCatList(LinkedList p) ...

  // /////////////////////////////////////////////////////////////////////////
  
  public void updateNorm(int index) {
    // Both the value and the name must be set before normalization can be edited, because the
    // dialog works on the row's codes and category.
    if(tval.get(index).equals("")) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Empty Value!",
                                    "Category Declaration",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    if(tcat.get(index).equals("")) {
      JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
                                    "Category name is empty!",
                                    "Category Name",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      // The dialog receives this row's codes, the whole map, all category names and the row's
      // current default. A null result from either getter leaves that part unchanged.
      NormalizeManager nm = new NormalizeManager(getCatval( (String) tval.get(
          index)), normalizeCategory);
      NormalizeDialog nd = new NormalizeDialog(nm, (String)tcat.get(index), tcat, (String)defaultCategory.get(index)); 
      nd.show();
      TokeDialog.updateModified();
      HashMap v = nd.getResult();
      if(v != null) {
        normalizeCategory = v;
      }
      String cats = nd.getDefaultCategory(); 
      if(cats != null) {
        defaultCategory.set(index, cats); 
      }
    } catch (Exception ex) {
      System.out.println("Never happen!");
    }

    return;
  } // updateNorm(int index) ...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void up(int index) {
    // Swaps a row with the one above it in all four lists, so index must be at least 1. down needs
    // index + 1 < row count, and change swaps two arbitrary rows the same way.
    Object t = tcat.get(index - 1);
    tcat.set(index - 1, tcat.get(index));
    tcat.set(index, t);
    t = tval.get(index - 1);
    tval.set(index - 1, tval.get(index));
    tval.set(index, t);
    t = tatoms.get(index - 1);
    tatoms.set(index - 1, tatoms.get(index));
    tatoms.set(index, t);
    t = defaultCategory.get(index - 1); 
    defaultCategory.set(index-1, defaultCategory.get(index)); 
    defaultCategory.set(index, t);
  } // up()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void down(int index) {
    Object t = tcat.get(index + 1);
    tcat.set(index + 1, tcat.get(index));
    tcat.set(index, t);
    t = tval.get(index + 1);
    tval.set(index + 1, tval.get(index));
    tval.set(index, t);
    t = tatoms.get(index + 1);
    tatoms.set(index + 1, tatoms.get(index));
    tatoms.set(index, t);
    t = defaultCategory.get(index + 1); 
    defaultCategory.set(index+1, defaultCategory.get(index)); 
    defaultCategory.set(index, t);
  } // down()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void change(int index, int index1) {

    Object t = tval.get(index);
    tval.set(index, tval.get(index1));
    tval.set(index1, t);

    t = tcat.get(index);
    tcat.set(index, tcat.get(index1));
    tcat.set(index1, t);
    t = tatoms.get(index);
    tatoms.set(index, tatoms.get(index1));
    tatoms.set(index1, t);
    t = defaultCategory.get(index); 
    defaultCategory.set(index, defaultCategory.get(index1)); 
    defaultCategory.set(index1, t);
    return;
  } // change()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void undoint() {
    // LinkedList.clone and HashMap.clone are shallow, so the snapshot shares the per-row HashSets.
    // That holds only because setValueAt replaces a row's set instead of changing it in place.
    udefaultCategory = (LinkedList)defaultCategory.clone();  
    ucat = (LinkedList) tcat.clone();
    uval = (LinkedList) tval.clone();
    utatoms = (LinkedList) tatoms.clone();
    unormalizeCategory = (HashMap)normalizeCategory.clone(); 
  }

  // /////////////////////////////////////////////////////////////////////////

  public void undo() {
    // Clones the snapshot again instead of adopting it, so undo can be repeated and always returns
    // to the same state. It throws NullPointerException if undoint has not been called since
    // construction, deserialization or clear.
    defaultCategory = (LinkedList)udefaultCategory.clone();  
    tcat = (LinkedList) ucat.clone();
    tval = (LinkedList) uval.clone();
    tatoms = (LinkedList) utatoms.clone();
    normalizeCategory = (HashMap)unormalizeCategory.clone(); 
  }

  // /////////////////////////////////////////////////////////////////////////  
  
  public void setTokenizerName(String s) {
    tname = s;
  }

  // /////////////////////////////////////////////////////////////////////////

  public void clear() {
    ucat = null;
    uval = null;
    utatoms = null;
    unormalizeCategory = null; 
    udefaultCategory = null; 
  }

  // /////////////////////////////////////////////////////////////////////////

  private String testcat() {
    // Only empty names block saving; duplicate names and empty values are accepted.
    for (int i = 0; i < tcat.size(); i++) {
      String cat = (String) tcat.get(i);
      if (cat.equals("")) {
        return "Empty Category Declaration!";
      }
    }
    return "";
  }

  // /////////////////////////////////////////////////////////////////////////

  public String save() {
    String err = testcat();
    if (err.length() == 0) {
      // After a successful check, the order is fixed: drop the old snapshot, rebuild the symbol
      // order, register under tname (replacing any tokenizer of that name, if MEMORY works that
      // way), then snapshot, so undo goes back to the state just saved.
      clear();
      generateStringForOrder();
      ClarkEditor.MEMORY.addTokenizer(tname, this);
      undoint();
      return "Tokenizer is successfully saved.\n";
    }
    return "Tokenizer is not saved!\n" + err;
  } // save() ...

  // /////////////////////////////////////////////////////////////////////////

  public String savecomp() {
    return save();
  }

  // /////////////////////////////////////////////////////////////////////////  
  
  public void insert(int index) {
    TokeDialog.updateModified();
    // Inserts a blank row at the same index in all four lists so they stay aligned; the blank
    // value claims no codes.
    tcat.add(index, "");
    tval.add(index, "");
    tatoms.add(index, new HashSet());
    defaultCategory.add(index, ""); 
  } // insert()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public void delete(int index) {
    String cat = (String) tcat.get(index); 
    // The quick path applies only when this row is the sole holder of its own name in
    // defaultCategory. If another row uses the name as its default, or this row's default is
    // something else, the user must confirm first.
    if(index == defaultCategory.indexOf(cat) && index == defaultCategory.lastIndexOf(cat)) {
      defaultCategory.remove(index); 
      tcat.remove(index); 
    } else {
      int m = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, 
          "Wnimanie trie se kategoria koiato se izpolzwa w Default categoria na druga kategoria da prodalja li te stanat smeneni?","Runtime Settings", JOptionPane.OK_CANCEL_OPTION) ;
      // Only an explicit cancel aborts the deletion.
      if(m == JOptionPane.CANCEL_OPTION) {
        return; 
      }
      defaultCategory.remove(index); 
      tcat.remove(index); 
      // Both lists have just lost the same index, so i still addresses the same row in each. Any
      // row that defaulted to the deleted category falls back to its own name.
      int i = defaultCategory.indexOf(cat); 
      while(i != -1) {
        defaultCategory.set(i, tcat.get(i)); 
        i = defaultCategory.indexOf(cat); 
      }
    }
    // Normalization entries naming the deleted category are dropped if they map a character to
    // itself; otherwise they keep their replacement character with a blank category.
    updateNormCategoryDelete(cat, null, true);
    TokeDialog.updateModified();
    
    tval.remove(index);
    
    // Normalization keys for the deleted row's own codes are removed as well; the codes are
    // Integers and the keys are Characters, hence the conversion.
    HashSet hs = (HashSet) tatoms.remove(index);
    Iterator it = hs.iterator();
    Integer i;
    while (it.hasNext()) {
      i = (Integer)it.next(); 
      normalizeCategory.remove(new Character((char)i.intValue()));
    }
  } // delete()...

  // /////////////////////////////////////////////////////////////////////////  
  
  public int getSymbolCode(char ch) {
    // Rank of ch in the declaration order from the last save, or -1 if ch is not declared.
    return allSymbolsForOrder.indexOf(ch + "");
  }

  public int getSymbolNormCode(char ch) {
    // The rank comes from the character ch normalizes to. For example, if 'A' maps to an entry
    // whose first char is 'a', the result is the rank of 'a'. An unmapped ch ranks as itself.
    Integer in = getNormCode(new Integer(ch)); 
    return allSymbolsForOrder.indexOf( ((char)(in.intValue())) + "");
  }

  // /////////////////////////////////////////////////////////////////////////  
  
  /**
   * Checks that the values newly added by a row are not used by any row yet.
   * @param value String
   * @param oldValue String
   * @param row int
   * @throws Exception
   */
  private void testCor(String value, String oldValue, int row) throws Exception {
    // Only codes that the row did not already hold are checked. For example, changing a row from
    // "1-3" to "1-5" checks just 4 and 5, so re-entering a row's own codes never conflicts with
    // itself.
    HashSet hs = getCatval(value);
    HashSet oldhs = getCatval(oldValue);
    for (Iterator it = hs.iterator(); it.hasNext(); ) {
      Integer i = (Integer) it.next();
      if (!oldhs.contains(i)) {
        for (int j = 0; j < tatoms.size(); j++) {
          HashSet rowCodes = (HashSet) tatoms.get(j);
          if (rowCodes.contains(i)) {
            throw new Exception("Value '" + ( (char) i.intValue()) + "'" +
                                " already used!");
          }
        }
      }
    } // for(it)
  } // testCor() ...

  // ///////////////////////////////////////////////////////////////////////////
  
  public static HashSet getCatval(String value) throws Exception {
    // Items are comma separated. A lone digit stands for that small code (so "5" means code 5, not
    // the character '5'); a multi-digit number is a code as written; a quoted single character
    // means its char code; "x-y" is an inclusive range in either direction whose ends use the same
    // forms. For example, "1,'a'-'c'" gives {1, 97, 98, 99}.
    HashSet hst = new HashSet();
    if (value.equals("")) {
      return hst;
    }
    LinkedList tok = tokez(value, ',');
    for (int i = 0; i < tok.size(); i++) {
      String val = (String) tok.get(i);
      // Arises from adjacent separators such as "1,,2".
      if (val.length() == 0) {
        throw new Exception("Empty Value!");
      }
      if (val.length() == 1) {
          if (val.charAt( 0)<'0' || val.charAt( 0)>'9' ) {
          throw new Exception("Invalid Value " + val + " !");
        } else {
          // Within one value, declaring the same code twice is rejected, including where a range
          // overlaps an earlier item.
          if (hst.contains(new Integer(val.charAt( 0) - '0'))) {
            throw new Exception("Repeated Value Declaration!");
          } else {
            hst.add(new Integer(val.charAt( 0) - '0'));
          }
        }
      } else {
        int gInd = indexOfminus(val);
        if (gInd != -1) {
          int i1 = 0, i2 = 0;
          try {
            String leftString = val.substring(0, gInd);
            if((leftString.charAt(0) == '\'' && leftString.charAt(leftString.length() -1) == '\'') ||
              (leftString.charAt(0) == '\"' && leftString.charAt(leftString.length() -1) == '\"')) {
              // A quoted end must be exactly one character between quotes; a length of 2 (two
              // quotes only) or more than 3 is rejected.
              if(leftString.length() > 3 || leftString.length() == 2) 
                throw new Exception("Invalid Value " + leftString + " !");
              i1 = (new Integer(leftString.charAt(1)));
            } else {
              // A left side longer than one character is parsed as a decimal number; a single
              // character must be a digit, giving 0 to 9.
              if (gInd != 1) {
                i1 = (new Integer(val.substring(0, gInd))).intValue();
              } else {
                if (val.charAt( 0) < '0' || val.charAt( 0) > '9') { 
                  throw new Exception("Invalid Value " + leftString + " !");
                }
                i1 = val.charAt( 0) - '0';              
              }
            }
            String rightString = val.substring(gInd + 1);
            if((rightString.charAt(0) == '\'' && rightString.charAt(rightString.length() -1) == '\'') ||
                (rightString.charAt(0) == '\"' && rightString.charAt(rightString.length() -1) == '\"')) {
                if(rightString.length() > 3 || rightString.length() == 2) 
                    throw new Exception("Invalid Value " + rightString + " !");
                i2 = (new Integer(rightString.charAt(1)));
            } else {
              if (gInd + 2 != val.length()) {
                i2 = (new Integer(val.substring(gInd + 1, val.length()))).intValue();
              } else {
                if (val.charAt( gInd + 1) < '0' || val.charAt( gInd + 1) > '9') { 
                  throw new Exception("Invalid Value " + rightString + " !");
                }
                i2 = val.charAt( gInd + 1) - '0';              
              }
            }
          } catch (NumberFormatException ex) {
            throw new Exception("Invalid Value " + val +
                " !\nNumber Expected.");
          }

          // A reversed range such as "9-7" is walked downward and yields the same set as "7-9".
          if (i1 > i2) {
            for (int j = i1; j >= i2; j--) {
              if (hst.contains(new Integer(j))) {
                throw new Exception("Repeated Value Declaration!");
              } else {
                hst.add(new Integer(j));
              }
            }
          } else {
            for (int j = i1; j <= i2; j++) {
              if (hst.contains(new Integer(j))) {
                throw new Exception("Repeated Value Declaration!");
              } else {
                hst.add(new Integer(j));
              }
            }
          }
        } else {
          try {
            Integer itg = null;
            if((val.charAt(0) == '\'' && val.charAt(val.length() -1) == '\'') ||
                (val.charAt(0) == '\"' && val.charAt(val.length() -1) == '\"')) {
              if(val.length() > 3 || val.length() == 2) 
                  throw new Exception("Invalid Value " + val + " !");
                itg = new Integer(val.charAt(1));
            } else {
              if (val.charAt( 0) < '0' || val.charAt( 0) > '9') { 
                throw new Exception("Invalid Value " + val + " !");
              }
              // The first-character test rejects text such as "+5" before parsing, so only
              // unsigned decimal numbers get through.
              itg = new Integer(val);  
            }
            if (hst.contains(itg)) {
              throw new Exception("Repeated Value Declaration!");
            } else {
              hst.add(itg);
            }
          } catch (NumberFormatException ex) {
            throw new Exception("Invalid Value " + val + " !");
          } catch (Exception ex) {
            throw ex;
          }
        }
      }
    }
    return hst;
  } // getCatval() ...

  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Position of the range separator '-', ignoring a quoted '-' on either side.
   * @param val String
   * @return int
   */
  public static int indexOfminus(String val) {
    // A quoted '-' standing alone is a single character, not a range.
    if (val.equals("\'-\'")) {
      return -1;
    }
    if (val.equals("\"-\"")) {
      return -1;
    }
    // A quoted '-' as the left end puts the separator right after it at index 3; a quoted '-' as
    // the right end puts it four characters before the end. For example, "'a'-'-'" gives 3.
    if (val.startsWith("\'-\'-")) {
      return 3;
    }
    if (val.startsWith("\"-\"-")) {
      return 3;
    }
    if (val.endsWith("-\'-\'")) {
      return val.length() - 4;
    }
    if (val.endsWith("-\"-\"")) {
      return val.length() - 4;
    }
    return val.indexOf('-');
  } // indexOfminus(String val) ...

  // ///////////////////////////////////////////////////////////////////////////

  public static LinkedList tokez(String value, char zn) {
    // Splits value on zn while keeping a quoted separator inside its item. For example, "1,',',3"
    // gives ["1", "','", "3"].
    LinkedList l = new LinkedList();
    if (value.equals("")) {
      return l;
    }
    int index = 0, start = 0, fr = 0;
    while (true) {
      //   1,1-9,,,-,11
      index = value.indexOf(zn, fr);
      if (index == -1) {
        l.add(value.substring(start, value.length()));
        break;
      }
      // When fr equals start, the search is at the first separator of a new item, so the checks
      // below test whether that separator is the quoted character itself, either alone or as the
      // right end of a range.
      if (fr == start) {
        // a quoted separator belongs to the current item
        if ( (index - start == 1) && (index + 2 <= value.length()) &&
            value.substring(index - 1, index + 2).equals("\"" + zn + "\"")) {
          fr = index + 1;
          continue;
        }
        if ( (index - start == 1) && (index + 2 <= value.length()) &&
            value.substring(index - 1, index + 2).equals("\'" + zn + "\'")) {
          fr = index + 1;
          continue;
        }
        // Covers a range whose right end is the quoted separator, such as "'a'-','". The item
        // itself being a quoted '-' is excluded.
        if ( (index - start > 2) && (index + 2 <= value.length()) &&
            value.substring(index - 2, index + 2).equals("-\'" + zn + "\'") &&
            !value.substring(start, index).equals("\'-\'")) {
          fr = index + 1;
          continue;
        }
        if ( (index - start > 2) && (index + 2 <= value.length()) &&
            value.substring(index - 2, index + 2).equals("-\"" + zn + "\"") &&
            !value.substring(start, index).equals("\"-\"")) {
          fr = index + 1;
          continue;
        }

        l.add(value.substring(start, index));
        fr = index + 1;
        start = index + 1;
        continue;
      } else {
        // Here a quoted separator has already been skipped in this item, so only a range ending in
        // a quoted separator can still continue it, and a preceding quoted '-' end is excluded.
        if ( (index - start > 4) && (index + 2 <= value.length()) &&
            value.substring(index - 2, index + 2).equals("-\'" + zn + "\'") &&
            !value.substring(index - 4, index).equals("-\'-\'")) {
          fr = index + 1;
          continue;
        }
        if ( (index - start > 4) && (index + 2 <= value.length()) &&
            value.substring(index - 2, index + 2).equals("-\"" + zn + "\"") &&
            !value.substring(index - 4, index).equals("-\"-\"")) {
          fr = index + 1;
          continue;
        }
        l.add(value.substring(start, index));
        fr = index + 1;
        start = index + 1;
        continue;
      }
    }
    return l;
  } // tokez()...

  // ///////////////////////////////////////////////////////////////////////////

  public LinkedList tokenize(String p) {
    // Each character becomes one token whose category comes from the raw character code, with no
    // normalization.
    LinkedList tokens = new LinkedList();
    for (int i = 0; i < p.length(); i++) {
      tokens.add(obr(new Integer( (int) p.charAt(i)), p.charAt(i)));
    }
    return tokens;
  }

  // ///////////////////////////////////////////////////////////////////////////

  public LinkedList tokenizeNorm(String p) {
    LinkedList tokens = new LinkedList();
    for (int i = 0; i < p.length(); i++) {
      tokens.add(obrNorm(p.charAt(i)));
    }
    return tokens;
  }

  // ///////////////////////////////////////////////////////////////////////////
  
  private Toke obr(Integer val, char ch) { // ch is necessary!
    // The first row whose code set holds val wins. testCor keeps rows from overlapping when values
    // are edited, but the second constructor does not check overlap.
    for (int i = 0; i < tcat.size(); i++) {
      HashSet hstg = (HashSet) tatoms.get(i);
      if (hstg.contains(val)) {

        return new Toke( (String) tcat.get(i), ch + "");
      }
    }
    return new Toke(Toke.UNKNOWN, ch + "");
  }

  // ///////////////////////////////////////////////////////////////////////////  
  
  public String getTCat(Integer val) {
    for (int i = 0; i < tcat.size(); i++) {
      HashSet hstg = (HashSet) tatoms.get(i);
      if (hstg.contains(val)) {
        return (String) tcat.get(i);
      }
    }
    return Toke.UNKNOWN;
  }

  // ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Renames the category oldc to newc in the normalization entries, or,
   * when deleting, drops or resets the entries that refer to oldc.
   */

  private void updateNormCategoryDelete(String oldc, String newc, boolean delete) {
    // Changes are collected in separate structures and applied after the loop, because modifying
    // normalizeCategory while iterating its keySet would throw ConcurrentModificationException.
    HashMap normalizeCategory1 = new HashMap(); // for putAll();
    LinkedList l = new LinkedList(); // for remove();
    for (Iterator it = normalizeCategory.keySet().iterator(); it.hasNext(); ) {

      Character ch = (Character) it.next();
      String cats = (String) normalizeCategory.get(ch);
      // cats.charAt(0) is a new char;
      // cats.substring() is a old name Category;
      if (cats.substring(1).equals(oldc)) {
        if (delete) {
          // An entry that maps a character to itself carries nothing but the category, so it is
          // dropped. Others keep their replacement character with the blank marker, which getNCat
          // resolves through the row's default category.
          if (cats.charAt(0) == ch.charValue()) {
            l.add(ch);
          } else {
            normalizeCategory1.put(ch, cats.charAt(0) + " ");
          }
        } else {
          normalizeCategory1.put(ch, cats.charAt(0) + newc);
        }
      }
    }
    if (delete) {
      for (int i = 0; i < l.size(); i++) {
        Character cr = (Character) (l.get(i));
        normalizeCategory.remove(cr);
      }
    }
    normalizeCategory.putAll(normalizeCategory1);

  } // updateNormCategoryDelete() ...

  // ///////////////////////////////////////////////////////////////////////////  
  
  public String getNCat(Integer val, char[] ch) {
    // ch[0] receives the replacement character only when an entry exists; otherwise it is left
    // untouched. The default-category lookup uses the original code val, not the replacement.
    Object obc = normalizeCategory.get(new Character( (char) val.intValue()));
    if (obc != null) {
      ch[0] = ( (String) obc).charAt(0);
      String res = ( (String) obc).substring(1);
      // A blank category means the entry only changes the character, so the category comes from
      // the default of the row that declares the original code, or UNKNOWN if no row declares it.
      if(res.equals(" ")) {
        for (int i = 0; i < tcat.size(); i++) {
          HashSet hstg = (HashSet) tatoms.get(i);
          if (hstg.contains(val)) {
            return (String) defaultCategory.get(i);
          }
        }
        return Toke.UNKNOWN;
      }
      return res; 
    }
    for (int i = 0; i < tcat.size(); i++) {
      HashSet hstg = (HashSet) tatoms.get(i);
      if (hstg.contains(val)) {
        return (String) defaultCategory.get(i); 
      }
    }
    return Toke.UNKNOWN;
  }

  // ///////////////////////////////////////////////////////////////////////////

  private Integer getNormCode(Integer val) {
    // Returns the replacement character's code from the entry, or val itself when the character
    // has no normalization entry.
    Object obc = normalizeCategory.get(new Character( (char) val.intValue()));
    if (obc != null) {
      char ch = ( (String) obc).charAt(0);
      return new Integer( (int) ch);
    }
    return val;
  } // getNormCode() ...

  // ///////////////////////////////////////////////////////////////////////////  
  
  private Toke obrNorm(char ch) {
    char[] chArr = new char[1];
    String cats = getNCat(new Integer( (int) ch), chArr);
    Integer inttg = getNormCode(new Integer( (int) ch));
    // The token carries the category, the normalized character and the original character.
    return new Toke(cats, ( (char) inttg.intValue()) + "", ch + "");
  }

  // ///////////////////////////////////////////////////////////////////////////

  private void generateStringForOrder() {
    // Re-parses every row's value like getCatval but without its checks, relying on values having
    // passed getCatval when they were set. For example, rows "3" and "'a'-'c'" give the sequence
    // code 3, a, b, c.
    StringBuffer sb = new StringBuffer();
    int i;
    for (int index = 0; index < tval.size(); index++) {
      String value = (String) tval.get(index);
      if (!value.equals("")) {
        LinkedList tok = tokez(value, ',');
        for (int j = 0; j < tok.size(); j++) {
          String val = (String) tok.get(j);
          if (val.length() == 1) {
            if (val.charAt( 0) >= '0' && val.charAt( 0) <= '9') { 
              i = val.charAt( 0) - '0';
              sb.append( (char) i);
            }
          } else {
            int gInd = indexOfminus(val);
            if (gInd != -1) {
              int i1 = 0, i2 = 0;
              
                String leftString = val.substring(0, gInd);
                if((leftString.charAt(0) == '\'' && leftString.charAt(leftString.length() -1) == '\'') ||
                  (leftString.charAt(0) == '\"' && leftString.charAt(leftString.length() -1) == '\"')){
                  
                  i1 = (new Integer(leftString.charAt(1))).intValue();
                } else {
                  if(gInd != 1) {
                    i1 = (new Integer(val.substring(0, gInd))).intValue();
                  } else 
                  if (val.charAt( 0) >= '0' && val.charAt( 0) <= '9') { 
                    i1 = val.charAt( 0) - '0';                    
                  }
                }
                
                String rightString = val.substring(gInd + 1);
                if((rightString.charAt(0) == '\'' && rightString.charAt(rightString.length() -1) == '\'') ||
                    (rightString.charAt(0) == '\"' && rightString.charAt(rightString.length() -1) == '\"')){
                  
                  i2 = (new Integer(rightString.charAt(1))).intValue();
                } else {
                  if(gInd + 2 != val.length()) {
                    i2 = (new Integer(val.substring(gInd + 1, val.length()))).intValue();
                  } else 
                  if (val.charAt( gInd + 1) >= '0' && val.charAt( gInd + 1) <= '9') { 
                    i2 = val.charAt( gInd + 1) - '0';                    
                  }
                }
              

              // Descending ranges are appended in descending order, so "9-7" ranks 9 before 8
              // before 7.
              if (i1 > i2) {
                for (int k = i1; k >= i2; k--) {
                  sb.append( (char) k);
                }
              } else {
                for (int k = i1; k <= i2; k++) {
                  sb.append( (char) k);
                }
              }
            } else {
              Integer itg = null;
              if((val.charAt(0) == '\'' && val.charAt(val.length() -1) == '\'') ||
                  (val.charAt(0) == '\"' && val.charAt(val.length() -1) == '\"')){
                  itg = (new Integer(val.charAt(1)));
              }
              else {
                itg = new Integer(val);   
              }
              sb.append( ( (char) itg.intValue()));
            }
          }
        } // for(j<tok.size())...
      }
    } // for(index<tval.size()) ...

    this.allSymbolsForOrder = sb;
    return;
  } // generateStringForOrder() ...

// ///////////////////////////////////////////////////////////////////////////  
  
  public LinkedList getDefaultCategory() {
    // Returns the live list, aligned index for index with the category and value lists.
    return defaultCategory; 
  }
} // class TokeManager...
