/*
 * Defines the short codes used by the XPath layer for operator and node kinds, axes, node tests,
 * atom kinds and library functions. It also provides lookups that turn parsed names into codes and
 * codes back into display labels. getAxisCode reads the public, non-final static lastNodeType.
 * Whatever that field holds at the moment of the call decides whether attribute, child and
 * descendant map to their own axis or to USELESS_AXIS.
 */
package clark.xpath;

/**
 * Each group of codes is its own numbering, and the groups overlap, so a bare value means nothing
 * without knowing which group it came from. Example: 4 is EQUAL_OP, PRECEDING_SIBLING_AXIS,
 * NODE_NODE_TEST, LITERAL_ATOM and the function ID all at once.
 */
public class Defs
{
	//Operators
	static public final short UNION_OP 				= 1;
	/**
	 * Operator and node-kind codes run without gaps from UNION_OP (1) to MULTI_VAR_OBJECT (19),
	 * and none of them is 0. decodeOperator has a case for exactly this range.
	 */
	static public final short PLUS_OP 				= 2;
	static public final short MINUS_OP 				= 3;
	static public final short EQUAL_OP 				= 4;
	static public final short NOT_EQUAL_OP 			= 5;
	static public final short LESS_OP 				= 6;
	static public final short LESS_OR_EQUAL_OP 		= 7;
	static public final short GREATER_OP 			= 8;
	static public final short GREATER_OR_EQUAL_OP 	= 9;
	static public final short AND_OP 				= 10;
	static public final short OR_OP 				= 11;
	static public final short MOD_OP 				= 12;
	static public final short DIV_OP 				= 13;
	static public final short MULTIPLY_OP 			= 14;
	static public final short AXIS_OP 				= 15;
	static public final short FUNCTION_CALL 		= 16;
	static public final short ATOMIC_SYMBOL			= 17;
	static public final short VARIABLE_SYMBOL		= 18;
	static public final short MULTI_VAR_OBJECT		= 19;

	//Axises
	static public final short WRONG_AXIS   					= 0;
	/**
	 * Axis codes run from 0 to 20, and WRONG_AXIS (0) marks an unrecognised name. getAxisCode
	 * never returns VARIABLE_AXIS, DOCUMENT_AXIS or FUNCTION_AXIS. It returns USELESS_AXIS only as
	 * the downgraded form of attribute, child or descendant.
	 */
	static public final short ANCESTOR_AXIS 				= 1;
	static public final short ANCESTOR_OR_SELF_AXIS 		= 2;
	static public final short PRECEDING_AXIS 				= 3;
	static public final short PRECEDING_SIBLING_AXIS 		= 4;
	static public final short DESCENDANT_AXIS 				= 5;
	static public final short DESCENDANT_OR_SELF_AXIS 		= 6;
	static public final short FOLLOWING_AXIS 				= 7;
	static public final short FOLLOWING_SIBLING_AXIS	 	= 8;
	static public final short NAMESPACE_AXIS 				= 9;
	static public final short PARENT_AXIS 					= 10;
	static public final short ATTRIBUTE_AXIS 				= 11;
	static public final short CHILD_AXIS 					= 12;
	static public final short SELF_AXIS 					= 13;
	static public final short ROOT_AXIS 					= 14;
	static public final short NEXT_AXIS 					= 15;
	static public final short PREVIOUS_AXIS 				= 16;
	static public final short USELESS_AXIS 					= 17;
	static public final short VARIABLE_AXIS					= 18;
	static public final short DOCUMENT_AXIS					= 19;
	static public final short FUNCTION_AXIS					= 20;

	//Node Tests
	static public final short WRONG_TEST = 0;
	/**
	 * Node-test codes run from 0 to 12. getAxisCode compares lastNodeType only against
	 * NODE_NODE_TEST (4) and ELEMENT_NODE_TEST (5), and this class has no decoder for node tests.
	 */
	static public final short TEXT_NODE_TEST = 1;
	static public final short COMMENT_NODE_TEST = 2;
	static public final short PROCESSING_INSTRUCTION_NODE_TEST = 3;
	static public final short NODE_NODE_TEST = 4;
	static public final short ELEMENT_NODE_TEST = 5;
	static public final short ATTRIBUTE_NODE_TEST = 6;
	static public final short NAME_TEST = 7;
	static public final short EXT1_ATTRIBUTE_TEST = 8;
	static public final short EXT2_ATTRIBUTE_TEST = 9;
	static public final short TEXT_TEST = 10;
	static public final short DOCNAME_TEST = 11;
	static public final short CONTENT_TEST = 12;

	//Atomic node types
	static public final short NODE_SET_ATOM = 1;
	/**
	 * Atom kinds start at 1 with NODE_SET_ATOM, so 0 is not used in this group.
	 */
	static public final short BOOLEAN_ATOM = 2;
	static public final short NUMBER_ATOM = 3;
	static public final short LITERAL_ATOM = 4;

	//Library Functions

	//Global
	static public final short UNKNOWN_FUNCTION = 0;
    /**
     * Function codes sit in numeric bands: core functions 1 to 20 (8 to 10 unused), boolean 31 to
     * 35, number 41 to 45, math 50 to 66, set 80 to 89, str 100 to 110, clark 120 to 121 and the
     * eval-style entries 130 to 134. UNKNOWN_FUNCTION (0) is what getFunctionCode returns for any
     * name it does not match.
     */
    static public final short LAST             = 1;
    static public final short POSITION         = 2;
    static public final short COUNT            = 3;
    static public final short ID               = 4;
    static public final short LOCAL_NAME       = 5;
    static public final short NAMESPACE_URI    = 6;
    static public final short NAME             = 7;
    static public final short STRING           = 11;
    static public final short CONCAT           = 12;
    static public final short STARTS_WITH      = 13;
    static public final short CONTAINS         = 14;
    static public final short SUBSTRING_BEFORE = 15;
    static public final short SUBSTRING_AFTER  = 16;
    static public final short SUBSTRING        = 17;
    static public final short STRING_LENGTH    = 18;
    static public final short NORMALIZE_SPACE  = 19;
    static public final short TRANSLATE   	   = 20;

	//Boolean Functions
    static public final short BOOLEAN = 31;
    static public final short NOT     = 32;
    static public final short TRUE    = 33;
    static public final short FALSE   = 34;
    static public final short LANG    = 35;

	//Number Functions
    static public final short NUMBER  = 41;
    static public final short SUM     = 42;
    static public final short FLOOR   = 43;
    static public final short CEILING = 44;
    static public final short ROUND   = 45;

	//Math
    static public final short MATH_MIN 		= 50;
    static public final short MATH_MAX 		= 51;
    static public final short MATH_HIGHEST 	= 52;
    static public final short MATH_LOWEST 	= 53;
    static public final short MATH_ABS	   	= 54;
    static public final short MATH_SQRT   	= 55;
    static public final short MATH_POWER  	= 56;
    static public final short MATH_LOG		= 57;
    static public final short MATH_RANDOM 	= 58;
	static public final short MATH_SIN 		= 59;
    static public final short MATH_COS 		= 60;
    static public final short MATH_TAN 		= 61;
    static public final short MATH_ASIN 	= 62;
    static public final short MATH_ACOS 	= 63;
    static public final short MATH_ATAN 	= 64;
    static public final short MATH_ATAN2 	= 65;
    static public final short MATH_EXP   	= 66;

	//Node Set
	static public final short SET_DIFFERENCE		= 80;
	static public final short SET_INTERSECTION		= 81;
	static public final short SET_DISTINCT			= 82;
	static public final short SET_HAS_SAME_NODE		= 83;
	static public final short SET_LEADING			= 84;
	static public final short SET_TRAILING			= 85;
	static public final short SET_GENERATE_ID		= 86;
	static public final short SET_EQ				= 87;
	static public final short SET_ORDER				= 88;
	static public final short SET_REVERSE			= 89;

	//String
	static public final short STR_ALIGN				= 100; 
	static public final short STR_CONCAT			= 101;        
	static public final short STR_PADDING			= 102;
	static public final short STR_INDEX_OF			= 103;
	static public final short STR_LAST_INDEX_OF		= 104;
	static public final short STR_REGION_MATCHES	= 105;
	static public final short STR_TO_LOWER_CASE		= 106;
	static public final short STR_TO_UPPER_CASE		= 107;
	static public final short ENDS_WITH				= 108;
	static public final short STR_COUNT_TOKENS		= 109;
	static public final short STR_TOKEN_AT			= 110;

	/**
	 * The clark: token functions have codes separate from STR_COUNT_TOKENS (109) and STR_TOKEN_AT
	 * (110). A caller switching on the code can therefore tell the clark: and str: spellings
	 * apart.
	 */
	static public final short CLARK_COUNT_TOKENS	= 120;
	static public final short CLARK_TOKEN_AT		= 121;

	//Miscallinous

	static public final short SET_EVAL			= 130;
	static public final short STR_EVAL			= 131;
	static public final short MATH_EVAL			= 132;
	static public final short BOOL_EVAL			= 133;
	static public final short BOOL_INVALID_CONTEXT	= 134;


	//Accessory nodeTests
	static public NodeTest lastNodeType = new NodeTest((short) 4, null, null);

	//Function for getting axis codes by its names
	static public short getAxisCode (String axisName)
	{
		// Lowercasing first makes the match case-insensitive, so Ancestor or CHILD are accepted. A
		// null name throws NullPointerException here. Only the exact names below and the single
		// slash are recognised; any other name falls through to WRONG_AXIS.
		axisName = axisName.toLowerCase();
		if (axisName.equals("ancestor")) return (ANCESTOR_AXIS);
		if (axisName.equals("ancestor-or-self")) return(ANCESTOR_OR_SELF_AXIS);
		if (axisName.equals("attribute"))
		{
			// For attribute, child and descendant the result depends on lastNodeType. If its type
			// is 5 or 4, the real axis is returned; otherwise the result is USELESS_AXIS (17).
			// Example: if it reports TEXT_NODE_TEST (1), child yields 17 instead of 12. The field
			// is constructed with code 4, the value of NODE_NODE_TEST.
			if (lastNodeType.getType() == ELEMENT_NODE_TEST || lastNodeType.getType() == NODE_NODE_TEST)
				return(ATTRIBUTE_AXIS);
			else
				return(USELESS_AXIS);
		}

		if(axisName.equals("child"))
		{
			if (lastNodeType.getType() == ELEMENT_NODE_TEST || lastNodeType.getType() == NODE_NODE_TEST)
				return(CHILD_AXIS);
			else
				return(USELESS_AXIS);
		}
		if (axisName.equals("descendant"))
		{
			if (lastNodeType.getType() == ELEMENT_NODE_TEST || lastNodeType.getType() == NODE_NODE_TEST)
				return(DESCENDANT_AXIS);
			else
				return(USELESS_AXIS);
		}
		// The remaining names, descendant-or-self included, map to fixed codes whatever
		// lastNodeType holds.
		if(axisName.equals("descendant-or-self")) return(DESCENDANT_OR_SELF_AXIS);
		if(axisName.equals("following"))          return(FOLLOWING_AXIS);
		if(axisName.equals("following-sibling"))  return(FOLLOWING_SIBLING_AXIS);
		if(axisName.equals("next"))               return(NEXT_AXIS);
		if(axisName.equals("previous"))		      return(PREVIOUS_AXIS);
		if(axisName.equals("namespace"))          return(NAMESPACE_AXIS);
		if(axisName.equals("parent"))             return(PARENT_AXIS);
		if(axisName.equals("preceding"))          return(PRECEDING_AXIS);
		if(axisName.equals("preceding-sibling"))  return(PRECEDING_SIBLING_AXIS);
		if(axisName.equals("self"))               return(SELF_AXIS);
		// The root axis is matched on a lone slash character, which lowercasing leaves unchanged.
		if(axisName.equals("/"))                  return(ROOT_AXIS);
		return (WRONG_AXIS);
	}

	//Function for getting function codes by its names
	static public short getFunctionCode(String funcName)
	{
		// Matching compares the whole lowercased string, prefix included, so MATH:Min maps to
		// MATH_MIN. The prefix is plain text here and is not resolved as a namespace. Every
		// function constant above has exactly one name in this chain.
		funcName = funcName.toLowerCase();
		                            
		if(funcName.equals("last"))               return(LAST);
		if(funcName.equals("position"))           return(POSITION);
		if(funcName.equals("count"))              return(COUNT);
		if(funcName.equals("id"))                 return(ID);
		if(funcName.equals("local-name"))         return(LOCAL_NAME);
		if(funcName.equals("namespace-uri"))      return(NAMESPACE_URI);
		if(funcName.equals("name"))               return(NAME);
		if(funcName.equals("string"))             return(STRING);
		if(funcName.equals("concat"))             return(CONCAT);
		if(funcName.equals("starts-with"))        return(STARTS_WITH);
		if(funcName.equals("contains"))           return(CONTAINS);
		if(funcName.equals("substring-before"))   return(SUBSTRING_BEFORE);
		if(funcName.equals("substring-after"))    return(SUBSTRING_AFTER);
		if(funcName.equals("substring"))          return(SUBSTRING);
		if(funcName.equals("string-length"))      return(STRING_LENGTH);
		if(funcName.equals("normalize-space"))    return(NORMALIZE_SPACE);
		if(funcName.equals("translate"))          return(TRANSLATE);

		if(funcName.equals("boolean"))            return(BOOLEAN);
		if(funcName.equals("not"))                return(NOT);
		if(funcName.equals("true"))               return(TRUE);
		if(funcName.equals("false"))              return(FALSE);
		if(funcName.equals("lang"))               return(LANG);

		if(funcName.equals("number"))             return(NUMBER);
		if(funcName.equals("sum"))                return(SUM);
		if(funcName.equals("floor"))              return(FLOOR);
		if(funcName.equals("ceiling"))            return(CEILING);
		if(funcName.equals("round"))              return(ROUND);

		// Extension functions match only with the fixed prefixes math:, set:, str: and clark:. A
		// bare min, for example, gives UNKNOWN_FUNCTION.
		if(funcName.equals("math:min"))           return(MATH_MIN);
		if(funcName.equals("math:max"))           return(MATH_MAX);
		if(funcName.equals("math:highest"))       return(MATH_HIGHEST);
		if(funcName.equals("math:lowest"))        return(MATH_LOWEST);
		if(funcName.equals("math:abs"))           return(MATH_ABS);
		if(funcName.equals("math:sqrt"))          return(MATH_SQRT);
		if(funcName.equals("math:power"))         return(MATH_POWER);
		if(funcName.equals("math:log"))           return(MATH_LOG);
		if(funcName.equals("math:random"))        return(MATH_RANDOM); 
		if(funcName.equals("math:sin"))           return(MATH_SIN);
		if(funcName.equals("math:cos"))           return(MATH_COS);
		if(funcName.equals("math:tan"))           return(MATH_TAN);
		if(funcName.equals("math:asin"))          return(MATH_ASIN);
		if(funcName.equals("math:acos"))          return(MATH_ACOS);
		if(funcName.equals("math:atan"))          return(MATH_ATAN);
		if(funcName.equals("math:atan2"))         return(MATH_ATAN2);
		if(funcName.equals("math:exp"))           return(MATH_EXP);

		if(funcName.equals("set:difference"))     return(SET_DIFFERENCE);
		if(funcName.equals("set:intersection"))   return(SET_INTERSECTION);
		if(funcName.equals("set:distinct"))       return(SET_DISTINCT);
		if(funcName.equals("set:has-same-node"))  return(SET_HAS_SAME_NODE);
		if(funcName.equals("set:leading"))        return(SET_LEADING);
		if(funcName.equals("set:trailing"))       return(SET_TRAILING);
		if(funcName.equals("set:generate-id"))    return(SET_GENERATE_ID);
		if(funcName.equals("set:eq"))     		  return(SET_EQ);
		if(funcName.equals("set:order"))     	  return(SET_ORDER);
		if(funcName.equals("set:reverse"))     	  return(SET_REVERSE);

		if(funcName.equals("str:align"))          return(STR_ALIGN);
		if(funcName.equals("str:concat"))         return(STR_CONCAT);
		if(funcName.equals("str:padding"))        return(STR_PADDING);
		if(funcName.equals("str:index-of"))       return(STR_INDEX_OF);
		if(funcName.equals("str:last-index-of"))  return(STR_LAST_INDEX_OF);
		if(funcName.equals("str:region-matches")) return(STR_REGION_MATCHES);
		if(funcName.equals("str:to-lower-case"))  return(STR_TO_LOWER_CASE);
		if(funcName.equals("str:to-upper-case"))  return(STR_TO_UPPER_CASE);
		// ENDS_WITH is in the str band as 108, but it matches only the unprefixed ends-with. The
		// name str:ends-with returns UNKNOWN_FUNCTION.
		if(funcName.equals("ends-with"))  		  return(ENDS_WITH);
		if(funcName.equals("str:count-tokens"))   return(STR_COUNT_TOKENS);
		if(funcName.equals("str:token-at"))       return(STR_TOKEN_AT);

		if(funcName.equals("clark:count-tokens")) return(CLARK_COUNT_TOKENS);
		if(funcName.equals("clark:token-at"))     return(CLARK_TOKEN_AT);

		if(funcName.equals("set:eval"))     	  return(SET_EVAL);
		if(funcName.equals("str:eval"))     	  return(STR_EVAL);
		if(funcName.equals("math:eval"))     	  return(MATH_EVAL);
		if(funcName.equals("test"))     		  return(BOOL_EVAL);
		if(funcName.equals("error"))     	  	  return(BOOL_INVALID_CONTEXT);
			
		// Reached for every name not listed above, including the empty string.
		return (UNKNOWN_FUNCTION);
	}

	//Function for representing axis names by its codes
	static public String decodeAxis(short code)
	{
		// Returns a capitalised display label. Every axis code from 0 to 20 has a case, so the
		// empty string at the end comes back only for codes outside that range, such as -1 or 21.
		switch (code)
		{
			case (ANCESTOR_AXIS) :
			{
				return("Ancestor");
			}
			case (ANCESTOR_OR_SELF_AXIS) :
			{
				return("Ancestor-or-self");
			}
			case (PRECEDING_AXIS) :
			{
				return("Preceding");
			}
			case (PRECEDING_SIBLING_AXIS) :
			{
				return("Preceding-sibling");
			}
			case (DESCENDANT_AXIS) :
			{
				return("Descendant");
			}
			case (DESCENDANT_OR_SELF_AXIS) :
			{
				return("Descendant-or-self");
			}
			case (FOLLOWING_AXIS) :
			{
				return("Followong");
			}
			case (FOLLOWING_SIBLING_AXIS) :
			{
				return("Following-sibling");
			}
			case (NAMESPACE_AXIS) :
			{
				return("Namespace");
			}
			case (PARENT_AXIS) :
			{
				return("Parent");
			}
			case (ATTRIBUTE_AXIS) :
			{
				return("Attribute");
			}
			case (CHILD_AXIS) :
			{
				return("Child");
			}
			case (SELF_AXIS) :
			{
				return("Self");
			}
			case (ROOT_AXIS) :
			{
				return("Root");
			}
			case (NEXT_AXIS) :
			{
				return("Next");
			}
			case (PREVIOUS_AXIS) :
			{
				return("Previous");
			}
			case (USELESS_AXIS) :
			{
				return("Useless");
			}
			case (VARIABLE_AXIS) :
			{
				return("VariableAxis");
			}
			case (DOCUMENT_AXIS) :
			{
				return("Document");
			}
			case (FUNCTION_AXIS) :
			{
				return("FunctionAxis");
			}
			case (WRONG_AXIS) :
			{
				// WRONG_AXIS gets a visible marker rather than the empty string, so an
				// unrecognised axis shows up in the output.
				return("WRONG!!!");
			}

		}
		return("");
	}

	//Function for representing operator names by its codes
	static public String decodeOperator (short code)
	{
		// Each case returns directly, so nothing falls through between labels; the braces only
		// scope the case bodies.
		switch (code)
		{
			case (UNION_OP) :
			{
				return ("Union");
			}
			case (PLUS_OP) :
			{
				return ("Plus");
			}
			case (MINUS_OP) :
			{
				return ("Minus");
			}
			case (EQUAL_OP) :
			{
				return ("Equals");
			}
			case (NOT_EQUAL_OP) :
			{
				return ("NotEquals");
			}
			case (LESS_OP) :
			{
				return ("Less");
			}
			case (LESS_OR_EQUAL_OP) :
			{
				return ("LessOrEquals");
			}
			case (GREATER_OP) :
			{
				return ("Greater");
			}
			case (GREATER_OR_EQUAL_OP) :
			{
				return ("GreaterOrEq");
			}
			case (AND_OP) :
			{
				return ("And");
			}
			case (OR_OP) :
			{
				return ("Or");
			}

			case (MOD_OP) :
			{
				return ("Mod");
			}
			case (DIV_OP) :
			{
				return ("Div");
			}
			case (MULTIPLY_OP) :
			{
				return ("Multiply");
			}
			case (AXIS_OP) :
			{
				return ("Axis");
			}
			case (FUNCTION_CALL) :
			{
				return ("Function");
			}
			case (ATOMIC_SYMBOL) :
			{
				return ("Atomic");
			}
			case (VARIABLE_SYMBOL) :
			{
				return ("Variable");
			}
			case (MULTI_VAR_OBJECT) :
			{
				return ("MultyVar");
			}

		}
		// Reached for any code outside 1 to 19, for instance an axis code such as 20 passed in
		// here.
		return ("*unknown*");
	}

}
