package clark.memory;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Memory representation of the DOMInfo vector
 */
public class DOMVector extends Hashtable implements Serializable {

  /**
   * Keys are the Long counters handed out by DocMemory; an unknown key gives null.
   */
  public DOMInfo getInfo(Long i) {
    return (DOMInfo) get(i);
  }
}
