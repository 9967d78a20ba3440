package clark.tfsa.tfsaio;

import clark.editor.ClarkEditor;
import clark.fa.CharFDA;

import java.util.Hashtable;

/**
 * Loads the compiled automata of the grammars from the grammar store and keeps
 * the loaded ones in a cache.
 */
public class ALoader {

  /** grammar name -> CharFDA[3] */
  private static Hashtable cache = new Hashtable();

  /**
   * The three automata of the grammar (body, left and right context), or null when
   * the grammar is not compiled or its automata cannot be loaded.
   */
  public static CharFDA[] loadFAS(String grammar) {
    // A cached entry is returned without checking the store. Only removeFromCache, putInCache and
    // clearCache change what is returned.
    CharFDA[] fas = (CharFDA[]) cache.get(grammar);
    if (fas != null) {
      return fas;
    }
    TFSAIOManager man = ClarkEditor.MEMORY.getTFSAManager();
    if (man == null || !man.isCompiled(grammar)) {
      return null;
    }
    fas = man.readAutomat(grammar);
    // A failed read is not cached, so the next call tries again.
    if (fas != null) {
      cache.put(grammar, fas);
    }
    return fas;
  }

  /**
   * Drops all the loaded automata; with runGC the memory is collected at once.
   */
  public static void clearCache(boolean runGC) {
    cache.clear();
    if (runGC) {
      ClarkEditor.runGC(false);
    }
  }

  static void putInCache(String grammar, CharFDA[] fas) {
    cache.put(grammar, fas);
  }

  static void removeFromCache(String grammar) {
    cache.remove(grammar);
  }
}
