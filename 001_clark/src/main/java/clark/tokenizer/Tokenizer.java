/*
 * Contract shared by the tokenizer kinds, covering tokenizing, category queries, parent and
 * primitive links, and persistence.
 */
package clark.tokenizer;

import java.util.LinkedList;

/**
 * interface for the tokenizers.
 */

public interface Tokenizer {

     public LinkedList tokenize(String text);

     public LinkedList tokenizeNorm(String text);

     public String getName();

     public boolean isPrimitive();

     public TokeManager getPrimitive();

     public Tokenizer getParent();

     public void setTokenizerName(String name);

     public LinkedList getCat();

     public LinkedList getCats();

     public LinkedList getWCat();

     public LinkedList getVal();

     /**
      * TokeDialog calls undoint when it opens, then undo (followed by clear) to roll back to that
      * state.
      */
     public void undoint();

     public void undo();

     public void clear();

     public String save();

     public String savecomp();

     public boolean isCompiled();

}
