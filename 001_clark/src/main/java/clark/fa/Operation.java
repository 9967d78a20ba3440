package clark.fa;

/**
 * Klasa predstavlja operaciju zadatu jednim znakom.
 */
class Operation {
  /** Znak operacije */
  char op;

  /**
   * Konstruktor operacije.
   *
   * @param op znak operacije
   */
  Operation(char op) {
    // Any character is accepted; nothing is validated here.
    this.op = op;
  }

  /**
   * Vraca znak operacije.
   *
   * @return znak operacije
   */
  char getOperation() {
    return op;
  }
}
