package clark.sort.keys;

/**
 * A key kept in memory and edited in the key tables: a sort key (mode 0), a grammar key (1), a
 * simple key (2) or a table sort key (3).
 */
public interface ClarkKey {

   /**
    * The value shown in the given column of a key table.
    */
   public Object getValueAt(int col);

   /**
    * Stores a value edited in the given column of a key table.
    */
   public void setValueAt(int col, Object value);

   /**
    * The key mode: 0 sort, 1 grammar, 2 simple, 3 table sort.
    */
   public byte getMode();

   /**
    * A copy of this key converted to the target mode, or null if the mode is unknown.
    */
   public ClarkKey migrate(byte targetMode);

   /**
    * The key expression.
    */
   public String getKey();

   public void setKey(String key);

}
