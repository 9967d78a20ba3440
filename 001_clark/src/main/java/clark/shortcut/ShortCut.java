package clark.shortcut;

/**
 * ShortCut 
 *
 * This class represents in memory an actual shortcut. Subclasses can
 * override its behaviour for special kinds of shortcuts.
 */

public class ShortCut
{
  /** the shortcut handler for the wonderous tree view */ 
  public static final short TREE_HANDLER = 0;

  /** the handler for the special Clark powerful menu */
  public static final short MENU_HANDLER = 1;

  /** the handler for the attr-value table */
  public static final short ATTR_TABLE_HANDLER = 2;

  /** queries have process also */
  public static final short QUERY_HANDLER = 5;

  /** this is the type of the shortcut. */
  private short type;



  /** 
   * this is the command to execute this shortcut. This is some abstract stuff
   * the system uses to connect to the invoking function
   */
  private String command = null;
  /**
   * The type is expected to be one of the handler constants; nothing here checks it.
   */
  public ShortCut(short type, String command)
  {
    this.type = type;
    this.command = command;
  }

  /** 
   * the type of the shortcut. can be tree, table or menu.
   */
  public short getType()
  {
    return type;
  }


  /** 
   * the command of the shortcut meaning.
   */
  public String getCommand()
  {
    return command;
  }
}
