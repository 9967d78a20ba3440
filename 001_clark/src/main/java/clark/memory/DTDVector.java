package clark.memory;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Memory representation of the DTDInfo vector
 */
public class DTDVector extends Hashtable implements Serializable, Cloneable {

  /**
   * Returns null when no DTDInfo is stored under the key.
   */
  public DTDInfo getInfo(Long i) {
    return (DTDInfo) get(i);
  }
}
