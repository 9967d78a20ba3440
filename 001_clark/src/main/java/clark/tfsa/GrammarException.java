/*
 * Checked exception that carries a message together with the row and column it concerns.
 */
package clark.tfsa;

public class GrammarException extends Exception {

  public int col;
  public int row;

  public GrammarException (String arg, int _row, int _col) {
    super(arg);
    col = _col;
    row = _row;
  }
}
