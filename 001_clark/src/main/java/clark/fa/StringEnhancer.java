package clark.fa;

/**
 * Turns one atom of a regular expression (a quoted value, a category, a tag)
 * into the string of arcs that the automaton uses for it.
 */
public interface StringEnhancer {

  /**
   * Any failure to convert the atom reaches the caller as a plain Exception.
   */
  public String enhanceString(String string) throws Exception;

}
