package clark.multiApply.multitool;

/**
 * Representation of a multiquery control operator
 */
public class Control
{
   // possible types
   public static final short EMPTY = 0;
   /**
    * The type values double as indices into the ControlEditor type combo box, so their order must
    * match the items added there; EMPTY (0) is the "-select type-" entry.
    */
   public static final short IF_XPATH_OP = 1;
   public static final short IF_NOT_XPATH_OP = 2;
   public static final short IF_CHANGED_OP = 3;
   public static final short IF_NOT_CHANGED_OP = 4;
   public static final short GOTO_OP = 5;

   // fields
   public short type;         // the operator type
   public String xpath = null;   // the conditional xpath - if any
   public String target = null;  // the target label

   /**
    * Only returned by getDescr/getDescrNorm for EMPTY controls; typed controls ignore it.
    */
   private String description = null; // an arbitrary description for empty controls

   /** Creates a new Control operator
    * @param type the operator type
    * @param xpath the conditional xpath (if any)
    * @param target the target label
    */
   public Control(short type, String xpath, String target)
   {
      this.type = type;
      this.xpath = xpath;
      this.target = target;
   }

   /** Creates a new empty Control placeholder
    * @param description an arbitrary description to display
    */
   public Control(String description)
   {
      type = EMPTY;
      this.description = description;
      // Empty placeholders always point at the "<break>" target, the same entry offered last in
      // the editor's target list.
      this.target = "<break>";
   }

   /** Returns the Control verbal description
    */
   public String getDescr()
   {
     switch (type)
     {
        case EMPTY : return description;
        case IF_XPATH_OP : return "IF (XPath)";
        case IF_NOT_XPATH_OP : return "IF NOT (XPath)";
        case IF_CHANGED_OP : return "IF CHANGED";
        case IF_NOT_CHANGED_OP : return "IF NOT CHANGED";
        case GOTO_OP : return "GOTO";
     }

     // Reached only for a type outside 0..5; callers then get an empty string rather than null.
     return "";
   }

   /** Returns the Control normalized description (used in query generation)
    */
   public String getDescrNorm()
   {
     switch (type)
     {
        case EMPTY : return description;
        case IF_XPATH_OP : return "IF";
        case IF_NOT_XPATH_OP : return "IF_NOT";
        case IF_CHANGED_OP : return "IF_CHANGED";
        case IF_NOT_CHANGED_OP : return "IF_NOT_CHANGED";
        case GOTO_OP : return "GOTO";
     }

     return "";
   }

   /** Decodes a Control type out of a string
    * @param type a string specifying the Control type
    * @return a short number for the Control type or EMPTY if the expression is invalid
    */
   public static short decodeType(String type)
   {
      // Throws on a null string, so callers must pass an attribute value, which is "" when the
      // attribute is absent.
      type = type.trim();

           // Matching ignores case, so "if_not" and "IF_NOT" both decode; any other text,
           // including "", yields EMPTY, never -1.
           if (type.equalsIgnoreCase("IF")) return IF_XPATH_OP;
      else if (type.equalsIgnoreCase("IF_NOT")) return IF_NOT_XPATH_OP;
      else if (type.equalsIgnoreCase("IF_CHANGED")) return IF_CHANGED_OP;
      else if (type.equalsIgnoreCase("IF_NOT_CHANGED")) return IF_NOT_CHANGED_OP;
      else if (type.equalsIgnoreCase("GOTO")) return GOTO_OP;

      // else
      return EMPTY;
   }
}
