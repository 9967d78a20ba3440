package clark.tokenizer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the normalization of the chars of one tokenizer row. Each table
 * row is a char of the tokenizer row with its replacement char and its category
 * ("" = the default category of the row). It works on a copy of the
 * normalization map: char -> replacement char + category, where the category " "
 * stands for the row default.
 */
public class NormalizeManager extends AbstractTableModel {

  /** the codes of the row, ascending */
  private Integer[] codes;

  /** replacement chars, one per code */
  private char[] norm;

  /** categories, one per code; "" is the row default */
  private String[] cats;

  /**
   * This is a clone of the given map. Entries for chars outside this row stay untouched and come
   * back in getResult.
   */
  private HashMap map;

  /**
   * A null or empty code set throws, so the table always has at least one row.
   */
  public NormalizeManager(HashSet codes, HashMap normalizeMap) throws Exception {
    if (codes == null || codes.size() == 0) {
      throw new Exception("Empty Value!");
    }
    this.codes = (Integer[]) codes.toArray(new Integer[codes.size()]);
    Arrays.sort(this.codes);
    // The map is cloned so the caller's map is never edited. A null map means no char is
    // normalized yet.
    map = (normalizeMap == null) ? new HashMap() : (HashMap) normalizeMap.clone();
    norm = new char[this.codes.length];
    cats = new String[this.codes.length];
    for (int i = 0; i < this.codes.length; i++) {
      char ch = (char) this.codes[i].intValue();
      // A stored value is the replacement char followed by the category. For example, "a " maps to
      // 'a' in the row default and "aWORD" maps to 'a' in WORD.
      String s = (String) map.get(new Character(ch));
      if (s == null) {
        norm[i] = ch;
        cats[i] = "";
      } else {
        norm[i] = s.charAt(0);
        cats[i] = s.substring(1).equals(" ") ? "" : s.substring(1);
      }
    }
  }

  public int getColumnCount() {
    return 3;
  }

  public int getRowCount() {
    return codes.length;
  }

  public String getColumnName(int col) {
    switch (col) {
    case 0:
      return "Symbol";
    case 1:
      return "Normalize to";
    }
    return "Category";
  }

  public Object getValueAt(int row, int col) {
    switch (col) {
    case 0:
      return show( (char) codes[row].intValue());
    case 1:
      return show(norm[row]);
    }
    return cats[row];
  }

  /** The char with its code, e.g. "a (97)". */
  private static String show(char ch) {
    // Chars below space show only their code, e.g. "(9)" for a tab.
    return (ch < ' ' ? "" : ch + " ") + "(" + (int) ch + ")";
  }

  public boolean isCellEditable(int row, int col) {
    return col != 0;
  }

  /**
   * Column 1 takes a char, a quoted char or a decimal code; column 2 a category name.
   */
  public void setValueAt(Object value, int row, int col) {
    // A null value counts as empty, which parseChar turns back into the row's own char.
    String s = (value == null) ? "" : value.toString();
    if (col == 1) {
      try {
        norm[row] = parseChar(s, (char) codes[row].intValue());
      } catch (Exception ex) {
        return;
      }
    } else if (col == 2) {
      cats[row] = s.trim();
    }
    fireTableRowsUpdated(row, row);
  }

  /**
   * Reads a replacement char as getValueAt shows it or as it is typed.
   */
  static char parseChar(String s, char ch) throws Exception {
    // A single digit is taken as a char and not as a code: "7" gives '7', but "55" gives '7' by
    // its code.
    if (s.length() == 0) {
      return ch;
    }
    if (s.length() == 1) {
      return s.charAt(0);
    }
    if (s.length() == 3 && (s.charAt(0) == '\'' || s.charAt(0) == '\"')
        && s.charAt(2) == s.charAt(0)) {
      return s.charAt(1);
    }
    // "a (97)" or "(97)"
    int b = s.lastIndexOf('(');
    if (b != -1 && s.endsWith(")")) {
      s = s.substring(b + 1, s.length() - 1);
    }
    // Anything else that is not a decimal number throws NumberFormatException, which setValueAt
    // catches.
    return (char) Integer.parseInt(s.trim());
  }

  /**
   * The whole normalization map with the rows of this table applied.
   */
  public HashMap getResult() {
    // This starts from the clone so entries for chars outside this row survive.
    HashMap result = (HashMap) map.clone();
    for (int i = 0; i < codes.length; i++) {
      Character ch = new Character( (char) codes[i].intValue());
      // A char left as itself with the default category is removed rather than stored, so
      // unchanged chars leave no entry.
      if (norm[i] == ch.charValue() && cats[i].length() == 0) {
        result.remove(ch);
      } else {
        // An empty category is stored as " ", so every value has a second char.
        result.put(ch, norm[i] + (cats[i].length() == 0 ? " " : cats[i]));
      }
    }
    return result;
  }

  /**
   * The distinct category names of the list, for the category column.
   */
  static LinkedList distinct(LinkedList l) {
    // This keeps the order in which names are first seen, and drops null and "".
    LinkedList r = new LinkedList();
    for (int i = 0; i < l.size(); i++) {
      Object o = l.get(i);
      if (o != null && !o.equals("") && r.indexOf(o) == -1) {
        r.add(o);
      }
    }
    return r;
  }
}
