/*
 * Holds a key expression with a normalize flag and a tokenizer name, and reports mode 1. The three
 * fields are exposed as columns 0 to 2 for row-style get and set access. migrate turns the key
 * into the other key kinds, carrying over the fields they share and filling the rest with
 * defaults.
 */
package clark.sort.keys;

import java.io.Serializable;

public class GrammarKey implements Serializable,ClarkKey {

   private String key;
   private boolean normalize;
   private String tokenizer;
   
   public GrammarKey(String key) {
      this.key = key;
      normalize = false;
      tokenizer = "[NoTokenizer]";
   }
 
   public GrammarKey(GrammarKey key) {
      this.key = key.getKey();
      normalize = key.getNormalize();
      tokenizer = key.getTokenizer();
   }
 
   public GrammarKey(String key,boolean normalize,String tokenizer) {
      this.key = key;
      this.normalize = normalize;
      this.tokenizer = tokenizer;
   }

   /**
    * Column 0 is the key, 1 the normalize flag boxed as a Boolean, and 2 the tokenizer name; any
    * other column reads as an empty string.
    */
   public Object getValueAt(int col) {

        switch(col) {
            case 0: return key;
            case 1: return new Boolean(normalize);
            case 2: return tokenizer;
            default: return "";
        }

   }

   public void setValueAt(int col, Object value) {

        switch(col) {
            // Keys entered through column 0 are trimmed, but setKey stores its argument as given.
            // A value of the wrong type throws ClassCastException, and other columns are ignored.
            case 0: key = ((String)value).trim();break;
            case 1: normalize = (Boolean)value;break;
            case 2: tokenizer = (String)value;break;
        }

   }
   
   public byte getMode() {
      return 1;
   }
   
   // modes: 0 sort, 1 grammar, 2 simple, 3 table sort
   public ClarkKey migrate(byte targetMode) {
      // Sort and table-sort targets get ascending order with reverse, trim and number off, and
      // table sort also gets an empty prefix; a target outside 0 to 3 yields null.
      switch(targetMode) {
         case 3:{
            return new TableSortKey("",key,true,false,false,false,normalize,tokenizer);
         }
         case 0:{
            return new SortKey(key,true,false,false,false,normalize,tokenizer);
         }
         case 2:{
            return new SimpleKey(key);
         }
         case 1:{
            return new GrammarKey(key,normalize,tokenizer);
         }
      }
      return null;
   }

    public String getKey() {
        return key;
    }

    public boolean getNormalize() {
        return normalize;
    }
    
    public String getTokenizer() {
        return tokenizer;
    }
    
    public void setKey(String key) {
        this.key=key;
    }

    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }
    
    public void setTokenizer(String tokenizer) {
        this.tokenizer = tokenizer;
    }   

}
