package clark.tokenizer;

import clark.fa.CharFDA;
import clark.fa.MatrixEx;
import clark.fa.execute.AbstractWord;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * A token: its category, its value (normalized when the tokenizer normalizes)
 * and its real (original) value. As a word of the automata it matches first by
 * value and then by category.
 */
public class Toke implements AbstractWord, Serializable {

  public static final String UNKNOWN = "UNKNOWN";

  private String cat;

  private String value;

  private String realValue;

  private boolean isFiltered = false;

  /**
   * With a single text, the value and the real value are the same string.
   */
  public Toke(String cat, String value) {
    this(cat, value, value);
  }

  public Toke(String cat, String value, String realValue) {
    this.cat = cat;
    this.value = value;
    // with no original text the value is the original
    this.realValue = (realValue == null) ? value : realValue;
  }

  public String getCat() {
    return cat;
  }

  public String getValue() {
    return value;
  }

  public String getRealVal() {
    return realValue;
  }

  /**
   * Matches the token by its value and, when that fails, by its category. Slot 3 of
   * currentIndex (the token index) records which of the two a saved variable state
   * belongs to (0 value, 1 category), so a match resumed inside the token (slot 4
   * set) goes on with the same one.
   */
  public int move(boolean backward, MatrixEx matrix, Hashtable variables, int[] currentIndex,
                  LinkedList result, String variable, int is) {
    int st;
    if (currentIndex[4] != -1) {
      st = (currentIndex[3] == 1) ? moveCat(matrix, variables, currentIndex, result, variable, is)
          : moveValue(matrix, variables, currentIndex, result, variable, is);
      currentIndex[3] = -1;
      return st;
    }
    // the value of the token is tried first, then its category
    currentIndex[3] = 0;
    st = moveValue(matrix, variables, currentIndex, result, variable, is);
    // canMove returning -1 counts as no match by value, so the category is tried next.
    if (st == -1) {
      currentIndex[3] = 1;
      st = moveCat(matrix, variables, currentIndex, result, variable, is);
    }
    // Slot 3 is reset to -1 on every return, so it is meaningful only during a move.
    currentIndex[3] = -1;
    return st;
  }

  private int moveValue(MatrixEx matrix, Hashtable variables, int[] currentIndex,
                        LinkedList result, String variable, int is) {
    return matrix.canMove(value, CharFDA.TOKEN_VALUE_PRESUF, CharFDA.ANY_ARC_SYMBOL,
                          currentIndex, result, variables, variable, is);
  }

  private int moveCat(MatrixEx matrix, Hashtable variables, int[] currentIndex,
                      LinkedList result, String variable, int is) {
    return matrix.canMove(cat, CharFDA.TOKEN_CATEGORY_PRESUF, CharFDA.ANY_ARC_SYMBOL,
                          currentIndex, result, variables, variable, is);
  }

  public boolean isFiltered() {
    return isFiltered;
  }

  public void setFilterMode(boolean isFiltered) {
    this.isFiltered = isFiltered;
  }

  /**
   * The text of the token.
   */
  public Object getWord() {
    // Matching uses the normalized value, while toString gives the original text.
    return value;
  }

  public String getDescription() {
    // A filtered token is shown in parentheses, e.g. "(Token: ab [WORD])".
    return ((isFiltered ? "(" : "") + "Token: " + value + " [" + cat + "]" + (isFiltered ? ")" : ""));
  }

  /**
   * This is the original text, not the normalized value.
   */
  public String toString() {
    return realValue;
  }
}
