/*
 * Base interface for nodes holding character data, such as text and comments. Reads and edits
 * address the data by offset and count and may throw DOMException.
 */
package clark.w3c.dom;

public interface CharacterData extends Node{
	
  public String getData() throws DOMException;

  public void setData(String data) throws DOMException;

  public int getLength();

  /**
   * Returns count characters starting at offset.
   */
  public String substringData(int offset,
                              int count)
                       throws DOMException;


  public void appendData(String arg) throws DOMException;

  public void insertData(int offset,
                         String arg)
                  throws DOMException;

  public void deleteData(int offset,
                         int count)
                  throws DOMException;

  public void replaceData(int offset,
                          int count,
                          String arg)
                   throws DOMException;
}
