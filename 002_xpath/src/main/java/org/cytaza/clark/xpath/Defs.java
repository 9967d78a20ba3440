/*
 * Defines the short codes shared across the XPath code: expression node kinds, axes, node tests,
 * atomic value types and built-in function codes, plus two lookups from names to codes. The groups
 * reuse the same small integers, so a code only means something within the group it came from. For
 * example, axis 1, node test 1 and function 1 all exist. getAxisCode reads the shared static
 * lastNodeType, so that field must hold the right node test before an axis name is looked up.
 * getFunctionCode produces the codes that Executor.execute switches on.
 */
package org.cytaza.clark.xpath;

public class Defs 
{
	 /**
	  * Operator and node-kind codes; Entry compares GeneralNode.getNodeType() against
	  * ATOMIC_SYMBOL from this group.
	  */
	 static public final short UNION_OP=1;
	 static public final short PLUS_OP=2;
	 static public final short MINUS_OP=3;
	 static public final short EQUAL_OP=4;
	 static public final short NOT_EQUAL_OP=5;
	 static public final short LESS_OP=6;
	 static public final short LESS_OR_EQUAL_OP=7;
	 static public final short GREATER_OP=8;
	 static public final short GREATER_OR_EQUAL_OP=9;
	 static public final short AND_OP=10;
	 static public final short OR_OP=11;
	 static public final short MOD_OP=12;
	 static public final short DIV_OP=13;
	 static public final short MULTIPLY_OP=14;
			
	 static public final short AXIS_OP=15;
	 static public final short FUNCTION_CALL=16;
	 static public final short ATOMIC_SYMBOL=17;

	 static public final short VARIABLE_SYMBOL=18;
	 static public final short MULTI_VAR_OBJECT=19;
	 	
	 /**
	  * Axis codes returned by getAxisCode; WRONG_AXIS (0) marks an unrecognised name rather than
	  * causing an exception.
	  */
	 static public final short WRONG_AXIS=0;	
	 static public final short ANCESTOR_AXIS=1;                 
	 static public final short ANCESTOR_OR_SELF_AXIS=2;          
	 static public final short PRECEDING_AXIS=3;                
	 static public final short PRECEDING_SIBLING_AXIS=4;     
	 static public final short DESCENDANT_AXIS=5;
	 static public final short DESCENDANT_OR_SELF_AXIS=6;           
	 static public final short FOLLOWING_AXIS=7;               
	 static public final short FOLLOWING_SIBLING_AXIS=8;          
	 static public final short NAMESPACE_AXIS=9;              
	 static public final short PARENT_AXIS=10;                 
	 static public final short ATTRIBUTE_AXIS=11;               
	 static public final short CHILD_AXIS=12;  
	 static public final short SELF_AXIS=13;
	 static public final short ROOT_AXIS=14;
	 /**
	  * NEXT_AXIS and PREVIOUS_AXIS come from the names "next" and "previous", which getAxisCode
	  * accepts alongside the standard axis names.
	  */
	 static public final short NEXT_AXIS=15;
	 static public final short PREVIOUS_AXIS=16;
	 /**
	  * USELESS_AXIS is returned for an attribute, child or descendant step when lastNodeType is
	  * neither an element test nor a node() test.
	  */
	 static public final short USELESS_AXIS=17;
	 /**
	  * getAxisCode never returns VARIABLE_AXIS or DOCUMENT_AXIS, because no name maps to them
	  * there.
	  */
	 static public final short VARIABLE_AXIS=18;
	 static public final short DOCUMENT_AXIS=19;
	 
	// -------Node types -------
	  static public final short WRONG_TEST=0;
	  /**
	   * getAxisCode compares lastNodeType.getType() against ELEMENT_NODE_TEST and NODE_NODE_TEST
	   * from this group; the other node tests turn the three name-dependent axes into
	   * USELESS_AXIS.
	   */
	  static public final short TEXT_NODE_TEST=1;
	  static public final short  COMMENT_NODE_TEST=2;
	  static public final short  PROCESSING_INSTRUCTION_NODE_TEST=3;
	  static public final short  NODE_NODE_TEST=4;
	  static public final short  ELEMENT_NODE_TEST=5;
	  static public final short  ATTRIBUTE_NODE_TEST=6;
	  static public final short  NAME_TEST=7;
	  static public final short  EXT1_ATTRIBUTE_TEST=8;
	  static public final short  EXT2_ATTRIBUTE_TEST=9;
	  static public final short  TEXT_TEST=10;
	  static public final short  DOCNAME_TEST=11;
	  
	  /**
	   * Atom types as read by AtomicObject.getType() in Executor, which casts the target by type:
	   * a NODE_SET_ATOM target to LinkedList, NUMBER_ATOM to Double, LITERAL_ATOM to String and
	   * BOOLEAN_ATOM to Boolean.
	   */
	  static public final short NODE_SET_ATOM=1;
      static public final short BOOLEAN_ATOM=2;
      static public final short  NUMBER_ATOM=3;
      static public final short  LITERAL_ATOM =4;
	  /**
	   * Returned by getFunctionCode for any unmatched name; Executor.execute has no case for 0, so
	   * it reaches default and throws.
	   */
	  static public final short UNKNOWN_FUNCTION=0;
	  
	  
	  // Context function code
	  static public final short LAST=1;
	  /**
	   * Function codes are grouped by tens: 1–7 for node-set and context functions, 11–20 for
	   * string, 31–35 for boolean and 41–45 for number functions. The gaps between the groups are
	   * never produced by getFunctionCode.
	   */
	  static public final short POSITION=2;
	  static public final short COUNT=3;
	  static public final short ID=4;
	  static public final short LOCAL_NAME=5;
	  static public final short NAMESPACE_URI=6;
	  static public final short NAME=7;
	  
	  

	  static public final short STRING=11;
	  static public final short CONCAT=12;
	  static public final short STARTS_WITH=13;
	  static public final short CONTAINS=14;
	  static public final short SUBSTRING_BEFORE=15;
	  static public final short SUBSTRING_AFTER=16;
	  static public final short SUBSTRING=17;
	  static public final short STRING_LENGTH=18;
	  static public final short NORMALIZE_SPACE=19;
	  static public final short TRANSLATE=20;

	  static public final short BOOLEAN=31;
	  static public final short NOT=32;
	  static public final short TRUE=33;
	  static public final short FALSE=34;
	  static public final short LANG=35;

	  
	  static public final short NUMBER=41;
	  static public final short SUM=42;
	  static public final short FLOOR=43;
	  static public final short CEILING=44;
	  static public final short ROUND=45;
		 
	  /**
	   * A mutable static that holds one node test for every caller. getAxisCode reads only its
	   * type. It starts as a node() test, so until something replaces it, child, attribute and
	   * descendant resolve to their real axes.
	   */
	  static public NodeTest lastNodeType=new NodeTest(Defs.NODE_NODE_TEST,null,null);

	  
	 static public short getAxisCode(String axisName)
   {

    
     // The name is lowercased first, so "Child" resolves exactly like "child"; a null axisName
     // throws NullPointerException here.
     String str = axisName.toLowerCase();
  
     if (str.equals("ancestor")) return Defs.ANCESTOR_AXIS;
     if (str.equals("ancestor-or-self")) return Defs.ANCESTOR_OR_SELF_AXIS ;
     // Only attribute, child and descendant depend on lastNodeType. With ELEMENT_NODE_TEST (5) or
     // NODE_NODE_TEST (4) they return their real axis, and any other type yields USELESS_AXIS
     // (17). For example, with a TEXT_NODE_TEST (1) in lastNodeType, "child" gives 17 instead of
     // CHILD_AXIS (12).
     if (str.equals("attribute")) 
    	{
        if ((Defs.lastNodeType.getType()==Defs.ELEMENT_NODE_TEST) ||
    		(Defs.lastNodeType.getType()==Defs.NODE_NODE_TEST))   return Defs.ATTRIBUTE_AXIS;
        return Defs.USELESS_AXIS;
    	}
    	if (str.equals("child"))           	
    	{
    	if ((Defs.lastNodeType.getType()==Defs.ELEMENT_NODE_TEST)  ||
    		(Defs.lastNodeType.getType()==Defs.NODE_NODE_TEST)) return Defs.CHILD_AXIS;
        return Defs.USELESS_AXIS;
        }
    		
    	if (str.equals("descendant"))                   	
    	{

    	if ((Defs.lastNodeType.getType()==Defs.ELEMENT_NODE_TEST) ||
    		(Defs.lastNodeType.getType()==Defs.NODE_NODE_TEST))  return Defs.DESCENDANT_AXIS;
    	return Defs.USELESS_AXIS;
    	}
     		
    	// From here on the axes ignore lastNodeType, so "descendant-or-self" always gives 6
    	// whatever the last node test was.
    	if (str.equals("descendant-or-self")) return Defs.DESCENDANT_OR_SELF_AXIS;
     	if (str.equals("following"))          return Defs.FOLLOWING_AXIS;
      	if (str.equals("following-sibling"))  return Defs.FOLLOWING_SIBLING_AXIS;
        if (str.equals("next")) return  Defs.NEXT_AXIS;
    	if (str.equals("previous")) return  Defs.PREVIOUS_AXIS;
    	
      	if (str.equals("namespace"))          return Defs.NAMESPACE_AXIS;
     	if (str.equals("parent"))             return Defs.PARENT_AXIS;
 
        if (str.equals("preceding"))         return Defs.PRECEDING_AXIS;
    	if (str.equals("preceding-sibling")) return Defs.PRECEDING_SIBLING_AXIS;

    	if (str.equals("self"))                 return Defs.SELF_AXIS;
    	// The bare string "/" is accepted as an axis name and yields ROOT_AXIS; anything that
    	// matches none of the tests falls through to WRONG_AXIS.
    	if (str.equals("/") ) return Defs.ROOT_AXIS;
    	return Defs.WRONG_AXIS;
    }

	 static public short getFunctionCode(String fName)
{
    // Matching is case-insensitive after lowercasing, so "COUNT" gives COUNT (3). A name matching
    // none of the tests returns UNKNOWN_FUNCTION (0) instead of throwing.
    String str = fName.toLowerCase();

    if (str.equals("last") )                    return Defs.LAST;  
    if (str.equals("position") )                 return Defs.POSITION;
    if (str.equals("count")   )                    return Defs.COUNT;
    if (str.equals("id")   )                         return Defs.ID;
    if (str.equals("local-name")   )           return Defs.LOCAL_NAME;
    if (str.equals("namespace-uri")   )      return Defs.NAMESPACE_URI;
    if (str.equals("name")   )                    return Defs.NAME;
    if (str.equals("string")   )                   return Defs.STRING;
    if (str.equals("concat")   )                    return Defs.CONCAT;
    if (str.equals("starts-with")   )              return Defs.STARTS_WITH;
    if (str.equals("contains")   )                  return Defs.CONTAINS;
    if (str.equals("substring-before")   )          return Defs.SUBSTRING_BEFORE;
    if (str.equals("substring-after")   )           return Defs.SUBSTRING_AFTER;
    if (str.equals("substring")   )                  return Defs.SUBSTRING;
    if (str.equals("string-length")   )              return Defs.STRING_LENGTH;
 	if (str.equals("normalize-space")   )            return Defs.NORMALIZE_SPACE;
	if (str.equals("translate")   )                   return Defs.TRANSLATE;
	if (str.equals("boolean")   )                      return Defs.BOOLEAN;
	if (str.equals("not")   )                            return Defs.NOT;
	if (str.equals("true")   )                           return Defs.TRUE;
	if (str.equals("false")   )                          return Defs.FALSE;
	if (str.equals("lang")   )                           return Defs.LANG;
	if (str.equals("number")   )                         return Defs.NUMBER;
	if (str.equals("sum")   )                             return Defs.SUM;
	if (str.equals("floor"   ))                           return Defs.FLOOR;
	if (str.equals("ceiling"   ))                         return Defs.CEILING;
	if (str.equals("round"  ))                            return Defs.ROUND;

    return Defs.UNKNOWN_FUNCTION;
}
}
