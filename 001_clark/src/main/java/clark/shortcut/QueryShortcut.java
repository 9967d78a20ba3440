package clark.shortcut;

import java.util.Vector;

/**
 * QueryShortcut
 *
 * This class represents in memory an actual shortcut which invokes a parsed query.
 */

public class QueryShortcut extends ShortCut
{  
  /** the type of query shortcuts. */
  public static final short QUERY_HANDLER = 5;
  
  /** the query descriptions */
  private Vector queries;

  /** the tool types of the queries */
  private Vector qTypes;

  /** whether the selected nodes are used as contexts. */
  private boolean asContexts;

  public QueryShortcut(Vector queries, Vector qTypes, boolean asContexts)
  {
    // Query shortcuts carry no command string.
    super(QUERY_HANDLER, null);
    this.asContexts = asContexts;
    // The vectors are kept as passed; queries and qTypes line up by index.
    this.queries = queries;
    this.qTypes = qTypes;
  }

  /**
   * the type of the shortcut, always the query handler.
   */
  public short getType()
  {
    // Always QUERY_HANDLER, whatever the superclass holds.
    return QUERY_HANDLER;
  }

  /**
   * The queries to invoke.
   */
  public Vector getQueries()
  {
    return queries;
  }

  /**
   * The types of the queries.
   */
  public Vector getQTypes()
  {
    return qTypes;
  }


  /**
   * Checks if the shortcut should be executed in context mode
   */
  public boolean isContextUse()
  {
    return asContexts;  
  }

}
