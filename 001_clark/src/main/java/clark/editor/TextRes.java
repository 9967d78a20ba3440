package clark.editor;

/**
 * <p>Title: CLARK - data container for text resolvence problem</p>
 */

class TextRes {
  /**
   * A start and end position pair. No ordering between the two is checked.
   */
  public int start;
  public int end;

  public TextRes(int start, int end) {
    super();
    this.start = start;
    this.end = end;
  }
}
