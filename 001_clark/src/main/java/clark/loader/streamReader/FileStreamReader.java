package clark.loader.streamReader;

/**
 * A reader that returns the chars of a file one at a time, decoding them from the file's
 * encoding. Implemented by ASCIIReader and UTF16Reader.
 */
public interface FileStreamReader {

  /**
   * @return the next char, or '\0' if the end of stream is reached
   */
  public char readChar() throws Exception;
}
