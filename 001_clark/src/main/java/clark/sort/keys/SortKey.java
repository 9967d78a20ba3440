/*
 * Holds a key expression with sort options: ascending order, reverse, trim, number and normalize
 * flags, plus a tokenizer name, and reports mode 0. Columns 0 to 6 give row-style access to these
 * fields, with order shown as Asc or Desc text. migrate copies the shared fields into the other
 * key kinds. getPrefix always answers an empty string, so callers reading a prefix get none for
 * this kind.
 */
package clark.sort.keys;

import java.io.Serializable;

public class SortKey implements Serializable, ClarkKey, CommonSortKey {

   private String key;
   /**
    * order true means ascending; the one-argument constructor starts the other four flags as
    * false.
    */
   private boolean order,rev,trim,number,normalize;
   private String tokenizer;
   
   public SortKey(String key) {
      this.key = key;
      order = true;
      rev = false;
      trim = false;
      number = false;
      normalize = false;
      tokenizer = "[NoTokenizer]";
   }

   public SortKey(SortKey key) {
      this.key = key.getKey();
      order = key.getOrder();
      rev = key.getRev();
      trim = key.getTrim();
      number = key.getNumber();
      normalize = key.getNormalize();
      tokenizer = key.getTokenizer();
   }

   public SortKey(String key,boolean order,boolean rev,boolean trim,boolean number,boolean normalize, String tokenizer) {
      this.key = key;
      this.order = order;
      this.rev = rev;
      this.trim = trim;
      this.number = number;
      this.normalize = normalize;
      this.tokenizer = tokenizer;
   }

   /**
    * For example, a descending key with number on reads Desc at column 1 and Boolean true at
    * column 4; columns outside 0 to 6 read as an empty string.
    */
   public Object getValueAt(int col) {

        switch(col) {
            case 0: return key;
            case 1: return order?"Asc":"Desc";
            case 2: return new Boolean(rev);
            case 3: return new Boolean(trim);
            case 4: return new Boolean(number);
            case 5: return new Boolean(normalize);
            case 6: return tokenizer;
            default: return "";
        }
   }

   public void setValueAt(int col, Object value) {

        switch(col) {
            case 0: key = ((String)value).trim(); break;
            // Order becomes true only for the exact string Asc, so any other value, including
            // lowercase asc, sets descending.
            case 1: order = value.equals("Asc");break;
            case 2: rev = (Boolean)value;break;
            case 3: trim = (Boolean)value;break;
            case 4: number = (Boolean)value;break;
            case 5: normalize = (Boolean)value;break;
            case 6: tokenizer = (String)value;break;
        }

   }
   
   public byte getMode() {
      return 0;
   }
   
   // modes: 0 sort, 1 grammar, 2 simple, 3 table sort
   public ClarkKey migrate(byte targetMode) {
      // Migrating to table sort adds an empty prefix, to grammar keeps only key, normalize and
      // tokenizer, and to simple keeps only the key; unknown targets yield null.
      switch(targetMode) {
         case 3:{
            return new TableSortKey("",key,order,rev,trim,number,normalize,tokenizer);
         }
         case 0:{
            return new SortKey(key,order,rev,trim,number,normalize,tokenizer);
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

    public boolean getOrder() {
        return order;
    }

    public boolean getRev() {
        return rev;
    }

    public boolean getTrim() {
        return trim;
    }

    public boolean getNumber() {
        return number;
    }

    public boolean getNormalize() {
        return normalize;
    }

    public String getTokenizer() {
        return tokenizer;
    }

    public String getPrefix() {
        return "";
    }
    
    public void setKey(String key) {
        this.key=key;
    }

     public void setOrder(boolean order) {
        this.order = order;
    }

    public void setRev(boolean rev) {
        this.rev = rev;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public void setNumber(boolean number) {
        this.number = number;
    }

    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }
    
    public void setTokenizer(String tokenizer) {
        this.tokenizer = tokenizer;
    }   

}
