/*
 * Holds a key expression plus a prefix and the same sort options as a sort key: order, reverse,
 * trim, number, normalize and a tokenizer name, and reports mode 3. Columns 0 to 7 expose the
 * fields for row-style editing, with the prefix first. migrate converts to the other key kinds by
 * dropping the fields they lack, so the prefix is lost in every target except table sort itself.
 */
package clark.sort.keys;

import java.io.Serializable;

public class TableSortKey implements Serializable, ClarkKey, CommonSortKey {

   private String prefix;
   private String key;
   private boolean order,rev,trim,number,normalize;
   private String tokenizer;
   
   /**
    * The defaults match SortKey's: empty prefix, ascending, all flags off and the [NoTokenizer]
    * tokenizer.
    */
   public TableSortKey(String key) {
      prefix="";
      this.key = key;
      order = true;
      rev = false;
      trim = false;
      number = false;
      normalize = false;
      tokenizer = "[NoTokenizer]";
   }

   public TableSortKey(TableSortKey key) {
      prefix=key.getPrefix();
      this.key = key.getKey();
      order = key.getOrder();
      rev = key.getRev();
      trim = key.getTrim();
      number = key.getNumber();
      normalize = key.getNormalize();
      tokenizer = key.getTokenizer();
   }

   public TableSortKey(String prefix,String key,boolean order,boolean rev,boolean trim,boolean number,boolean normalize, String tokenizer) {
      this.prefix = prefix;
      this.key = key;
      this.order = order;
      this.rev = rev;
      this.trim = trim;
      this.number = number;
      this.normalize = normalize;
      this.tokenizer = tokenizer;
   }

   /**
    * The prefix takes column 0, so columns sit one place after SortKey's: column 2 is order as Asc
    * or Desc and column 7 the tokenizer. Other columns read as an empty string.
    */
   public Object getValueAt(int col) {

        switch(col) {
            case 0: return prefix;
            case 1: return key;
            case 2: return order?"Asc":"Desc";
            case 3: return new Boolean(rev);
            case 4: return new Boolean(trim);
            case 5: return new Boolean(number);
            case 6: return new Boolean(normalize);
            case 7: return tokenizer;
            default: return "";
        }
   }

   public void setValueAt(int col, Object value) {

        switch(col) {
            // Only the key column is trimmed; the prefix is kept as given, and order becomes
            // ascending only for the exact string Asc.
            case 0: prefix = (String)value; break;
            case 1: key = ((String)value).trim(); break;
            case 2: order = value.equals("Asc");break;
            case 3: rev = (Boolean)value;break;
            case 4: trim = (Boolean)value;break;
            case 5: number = (Boolean)value;break;
            case 6: normalize = (Boolean)value;break;
            case 7: tokenizer = (String)value;break;
        }
   }
   
   public byte getMode() {
      return 3;
   }
   
   // modes: 0 sort, 1 grammar, 2 simple, 3 table sort
   public ClarkKey migrate(byte targetMode) {
      // Every target builds a new object, so even migrating to mode 3 returns a copy rather than
      // this key; targets outside 0 to 3 yield null.
      switch(targetMode) {
         case 3:{
            return new TableSortKey(prefix,key,order,rev,trim,number,normalize,tokenizer);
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

    public String getPrefix() {
        return prefix;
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

    public void setPrefix(String prefix) {
        this.prefix=prefix;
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
