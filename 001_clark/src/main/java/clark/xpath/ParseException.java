package clark.xpath;

/** General exception that can be thrown during parsing or evaluating an XPath expression. */

public class ParseException extends RuntimeException
  {
  /**
   * Unchecked, so parse and evaluation methods may throw it without callers declaring it.
   */
  public ParseException(String msg)
    { super(msg); }

  ParseException()
    { super(); }
  }
