/*
 * Builds the default filter "no-blank", configured with the TAB, SPACE, CR and LF token names.
 */
package clark.memory;

import clark.tokenizer.ClarkFilter;

import java.util.LinkedList;

public class FilterInit {

  public static ClarkFilter createInitFilter() {
    ClarkFilter filter = new ClarkFilter("no-blank");
    LinkedList toke = new LinkedList();
    toke.add("TAB");
    toke.add("SPACE");
    toke.add("CR");
    toke.add("LF");
    filter.updateToke(toke);

    return filter;
  }

}
