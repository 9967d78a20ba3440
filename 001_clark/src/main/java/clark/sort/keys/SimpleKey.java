/*
 * Wraps only a key expression and reports mode 2. It migrates to the richer key kinds with every
 * option at its default: ascending, flags off, empty prefix and the [NoTokenizer] tokenizer.
 */
package clark.sort.keys;

import java.io.Serializable;

public class SimpleKey implements Serializable, ClarkKey {

   private String key;
  
   public SimpleKey(String key) {
      this.key = key;
   }

   /**
    * Every column reads and writes the same key; setValueAt trims the value and throws
    * ClassCastException for a non-String.
    */
   public Object getValueAt(int col) {
        return key;
   }

   public void setValueAt(int col, Object value) {
      key = ((String)value).trim();
   }

   public byte getMode() {
      return 2;
   }

   // modes: 0 sort, 1 grammar, 2 simple, 3 table sort
   public ClarkKey migrate(byte targetMode) {
      switch(targetMode) {
         case 3:{
            return new TableSortKey("",key,true,false,false,false,false,"[NoTokenizer]");
         }
         case 0:{
            return new SortKey(key,true,false,false,false,false,"[NoTokenizer]");
         }
         case 2:{
            return new SimpleKey(key);
         }
         case 1:{
            return new GrammarKey(key,false,"[NoTokenizer]");
         }
      }
      return null;
   }

   public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key=key;
    }

}
