package clark.sort.keys;

/**
 * The options shared by the keys that order nodes: SortKey and TableSortKey.
 */
public interface CommonSortKey {

   public String getKey();

   /**
    * true for ascending order.
    */
   public boolean getOrder();

   public boolean getRev();

   public boolean getTrim();

   public boolean getNumber();

   public boolean getNormalize();

   public String getTokenizer();

   /**
    * The table column the key is evaluated against: "", "LC", "I" or "RC".
    */
   public String getPrefix();

}
