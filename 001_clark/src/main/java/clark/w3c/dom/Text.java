/*
 * Text node interface that can split its data at an offset.
 */
package clark.w3c.dom;

public interface Text extends CharacterData{
  
  public Text splitText(int offset)
                 throws DOMException;
}
