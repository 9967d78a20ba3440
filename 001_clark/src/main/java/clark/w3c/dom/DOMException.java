package clark.w3c.dom;

/**
 * W3C DOM exception. Unchecked, so the operations that declare it need no try block.
 */
public class DOMException extends RuntimeException{

  /**
   * This is the DOM error code, kept apart from the message.
   */
  public short code;

  public DOMException(short code, String message)
  {
    super(message);
    this.code = code;
  }
}
