package clark.dtd;

import java.util.Enumeration;
import java.util.LinkedList;

/**
 * interfata ce implementeaza PI urile ClarkEditor-ului
 */
interface DTDPIclark{
  /**
   * Names of the processing instructions this interface provides.
   */
  Enumeration getPINames();
  LinkedList getPIValues(String in);
}
