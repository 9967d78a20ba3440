/*
 * Interface for asking an implementation whether it supports a named feature version.
 */
package clark.w3c.dom;

public interface DOMImplementation{
	
  public boolean hasFeature(String feature,
                            String version);
}
