/*
 * Evaluates built-in XPath function calls. execute switches on a code from Defs.getFunctionCode
 * and checks the argument count and types. It coerces arguments with the private toString,
 * toNumber and toBoolean helpers. It then delegates to NodeSetFunctions, StringFunctions,
 * BoolFunctions or NumberFunctions and wraps the result in an AtomicObject. testArgumets
 * separately checks the arity and node-set arguments by function name, working on expression nodes
 * rather than values. The coercion helpers change the passed AtomicObject in place, so after a
 * call the caller's argument array may hold converted values.
 */
package org.cytaza.clark.xpath;

import java.util.LinkedList;

import org.w3c.dom.Node;

public class Executor 
{

	/**
	 * Each case rejects a wrong count with ParseException, coerces or type-checks the arguments,
	 * then returns a result. local-name, namespace-uri, name, string, string-length,
	 * normalize-space and number also accept zero arguments and then use contextNode. arguments
	 * must not be null, since every case reads its length. Any unmatched code reaches default and
	 * throws.
	 */
	public static AtomicObject execute(short fCode,AtomicObject[] arguments,Node contextNode) 
    	throws ParseException
    {
      switch (fCode)
      {
      // last() and position() read neither arguments nor contextNode; their numbers come only from
      // NodeSetFunctions' own static calls, boxed as a Double.
      case Defs.LAST:  
    	if (arguments.length>0) throw new ParseException("Arguments for last() not needed!");
    	else  return  new AtomicObject(Defs.NUMBER_ATOM,new Double(NodeSetFunctions.last()));
     	
      case Defs.POSITION:
    	if (arguments.length>0) throw new ParseException("Arguments for position() not needed!");
    	else  return  new AtomicObject(Defs.NUMBER_ATOM,new Double(NodeSetFunctions.position()));
      	
      
      // count() requires exactly one NODE_SET_ATOM argument; its LinkedList target is counted and
      // the count is returned as a Double inside a NUMBER_ATOM.
      case Defs.COUNT:
          	if (arguments.length==1)
          	{
          		if (arguments[0].getType()!=Defs.NODE_SET_ATOM) 
          			throw new ParseException("Invalid argument for count(). Node-set expected!");
          		else return  new AtomicObject(Defs.NUMBER_ATOM,
          				            new Double(NodeSetFunctions.count((LinkedList) arguments[0].getTarget())));
          	}
            else throw new ParseException("Incorrect number of arguments for count()!");
          
      // With one argument, that argument must be a node set; with none, the name is taken from
      // contextNode, and two or more arguments throw.
      case Defs.LOCAL_NAME:
      	if (arguments.length==1)
      	{
      		if (arguments[0].getType()!=Defs.NODE_SET_ATOM) 
      			throw new ParseException("Invalid argument for local-name()!");
      		else return  new AtomicObject(Defs.LITERAL_ATOM,
      				         NodeSetFunctions.local_name((LinkedList) arguments[0].getTarget())); 
      	}
      	if (arguments.length==0) return new AtomicObject(Defs.LITERAL_ATOM,
    		                    NodeSetFunctions.local_name(contextNode));
      	else throw new ParseException("Incorrect number of arguments for local-name()!");
      	
    	 // Same shape as local-name(): a node-set argument, or none to use contextNode.
    	 case Defs.NAMESPACE_URI:
        	if (arguments.length==1)
          	{
        		if (arguments[0].getType()!=Defs.NODE_SET_ATOM) 
        			throw new ParseException("Invalid argument for namespace-uri()!");
        		else return  new AtomicObject(Defs.LITERAL_ATOM,
        				NodeSetFunctions.namespace_uri((LinkedList) arguments[0].getTarget())); 
          	}
          	if (arguments.length==0) return new AtomicObject(Defs.LITERAL_ATOM,
        		                           NodeSetFunctions.namespace_uri(contextNode));
          	else throw new ParseException("Incorrect number of arguments for namespace_uri()!");

          	
      // Same shape again; only NODE_SET_ATOM is accepted as an argument, so name('x') throws
      // instead of coercing.
      case Defs.NAME:
          	if (arguments.length==1)
           	{
	           	if (arguments[0].getType()!=Defs.NODE_SET_ATOM) 
    	       		throw new ParseException("Invalid argument type for name()!");
        	    else return  new AtomicObject(Defs.LITERAL_ATOM,
        	    		NodeSetFunctions.name((LinkedList) arguments[0].getTarget())); 
          	}
          	if (arguments.length==0) return new AtomicObject(Defs.LITERAL_ATOM,
        		NodeSetFunctions.name(contextNode));
          	else throw new ParseException("Incorrect number of arguments for name()!");

          
      // string() accepts any atom type, because StringFunctions.getString takes the whole
      // AtomicObject; with zero arguments, contextNode is converted instead.
      case Defs.STRING:
          if (arguments.length==1)      
        	     return  new AtomicObject(Defs.LITERAL_ATOM,
        		StringFunctions.getString(arguments[0])); 
        
          if (arguments.length==0) return new AtomicObject(Defs.LITERAL_ATOM,
        		StringFunctions.getString(contextNode));
          else throw new ParseException("Incorrect number of arguments for string()!");

      // concat() needs at least two arguments. Each argument is converted to a literal in place
      // and its String target is stored in order, so concat('a', 1) converts the number before
      // joining.
      case Defs.CONCAT: 
    	  if (arguments.length<2) throw new ParseException("Incorrect number of arguments for concat()!");
       	  String[] val=new String[arguments.length];
          for (int i=0;i<arguments.length;i++) 
        	  {toString(arguments[i]); val[i]=(String) arguments[i].getTarget();} 
          return  new AtomicObject(Defs.LITERAL_ATOM,StringFunctions.concat(val)); 
   	  
      // Both operands are coerced to strings in place first, so numbers or node sets work on
      // either side.
      case Defs.STARTS_WITH: 
    	  if (arguments.length!=2) throw new ParseException("Incorrect number of arguments for starts-with()!");
    	  toString(arguments[0]); toString(arguments[1]);     
    	  return new AtomicObject(Defs.BOOLEAN_ATOM,
    			  StringFunctions.starts_with((String)arguments[0].getTarget(),
    			  (String)arguments[1].getTarget())); 

      case Defs.CONTAINS: 
    	  if (arguments.length!=2) throw new ParseException("Incorrect number of arguments for contains()!");
    	  toString(arguments[0]); toString(arguments[1]);     
    	  return new AtomicObject(Defs.BOOLEAN_ATOM,
    			  StringFunctions.contains((String)arguments[0].getTarget(),
    			  (String)arguments[1].getTarget())); 

  	  // substring-before and substring-after follow the same pattern: exactly two arguments, both
  	  // converted to strings, returning a literal.
  	  case Defs.SUBSTRING_BEFORE: 
    	  if (arguments.length!=2) throw new ParseException("Incorrect number of arguments for substring-before()!");
    	  toString(arguments[0]); toString(arguments[1]);     
    	  return new AtomicObject(Defs.LITERAL_ATOM,
  			     StringFunctions.substring_before((String)arguments[0].getTarget(),
  			     (String)arguments[1].getTarget())); 

      case Defs.SUBSTRING_AFTER: 
      	  if (arguments.length!=2) throw new ParseException("Incorrect number of arguments for substring-after()!");
      	  toString(arguments[0]); toString(arguments[1]);     
      	  return new AtomicObject(Defs.LITERAL_ATOM,
      			     StringFunctions.substring_after((String)arguments[0].getTarget(),
      			     (String)arguments[1].getTarget())); 


      // With one argument, that argument is converted to a string and measured; with none,
      // contextNode is measured.
      case Defs.STRING_LENGTH: 
	        if (arguments.length==1) 
      		    {
	        	toString(arguments[0]);
	        	return new AtomicObject(Defs.NUMBER_ATOM, 
      		                StringFunctions.string_length((String) arguments[0].getTarget()));                        
      		  }
	        if (arguments.length==0) return new AtomicObject(Defs.NUMBER_ATOM, 
      		                               StringFunctions.string_length(contextNode)); 
	        else throw new ParseException("Incorrect number of arguments for substring()!");

     // substring takes two or three arguments. The first becomes a String and the rest become
     // Double. The argument count picks the two- or three-argument overload of
     // StringFunctions.substring.
     case Defs.SUBSTRING: 
        	  if (arguments.length==2) 
        	  {
        		toString(arguments[0]); 
        		toNumber(arguments[1]);
        	    return  new AtomicObject(Defs.LITERAL_ATOM,StringFunctions.substring(
        	    		(String)arguments[0].getTarget(),(Double)arguments[1].getTarget())); 
        	  }
        	  
        	  if (arguments.length==3)
        	  {
        	  toString(arguments[0]); toNumber(arguments[1]); toNumber(arguments[2]);
        	  return new AtomicObject(Defs.LITERAL_ATOM,
        			                  StringFunctions.substring((String) arguments[0].getTarget(),
        			                  (Double) arguments[1].getTarget(),(Double) arguments[2].getTarget())); 
        	  }
        	  else throw new ParseException("Incorrect number of arguments for substring()!");
        	  
        	  
     // With no arguments, contextNode's text is normalized; with one, the argument is converted to
     // a string first.
     case Defs.NORMALIZE_SPACE:
	        if (arguments.length==0) 
     	    return  new AtomicObject(Defs.LITERAL_ATOM,
     			   StringFunctions.normalize_space(contextNode));
	        else
	    	{
	    	if (arguments.length==1)
    	    {
    		toString(arguments[0]); 
    		return  new AtomicObject(Defs.LITERAL_ATOM,
    				StringFunctions.normalize_space((String) arguments[0].getTarget())) ;
    	    }
    	    else throw new ParseException("Incorrect number of arguments for normalize-space()!");
	    	}
    	    
     // translate() needs exactly three arguments, all converted to strings in place before
     // StringFunctions.translate runs.
     case Defs.TRANSLATE:  
    	 
    	   if (arguments.length!=3) 
    	throw new ParseException("Incorrect number of arguments for translate()!"); 
    	   
       toString(arguments[0]); toString(arguments[1]); toString(arguments[2]);
       return  new AtomicObject(Defs.LITERAL_ATOM,
   			   StringFunctions.translate((String) arguments[0].getTarget(),
   			   (String)arguments[1].getTarget(),(String) arguments[2].getTarget()));

   	   
    	   
    	   
     // boolean() converts its argument in place and returns that same object, so the caller's
     // array now holds a BOOLEAN_ATOM rather than the original value.
     case Defs.BOOLEAN:  
         	  if (arguments.length==1) 
         	  {
         		  toBoolean(arguments[0]);
         	    return arguments[0]; 
         	  }
         	  else throw new ParseException("Incorrect number of arguments for boolean()!");

     // not() first coerces its argument to a boolean in place, then wraps the negated value in a
     // new BOOLEAN_ATOM.
     case Defs.NOT:  
    	 if (arguments.length==1) 
    	 {
    		toBoolean (arguments[0]);
    		Boolean ret=new Boolean(
    		BoolFunctions.not((Boolean) arguments[0].getTarget()));
    		return   new AtomicObject(Defs.BOOLEAN_ATOM,ret);
    		}
    	 else throw new ParseException("Incorrect number of arguments for not()!"); 

     // true() and false() reject any argument and build a new BOOLEAN_ATOM holding the constant.
     case Defs.TRUE: 
    	 if (arguments.length==0) 
    		return   new AtomicObject(Defs.BOOLEAN_ATOM,new Boolean(true));
    	 else throw new ParseException("Function true() do not have arguments!"); 

     case Defs.FALSE:
    	 if (arguments.length==0) 
    		return   new AtomicObject(Defs.BOOLEAN_ATOM,new Boolean(false));
    	 else throw new ParseException("Function false() do not have arguments!"); 
    	 	 
     // lang() takes one argument, converted to a string, and tests it against contextNode rather
     // than against any node from the argument.
     case Defs.LANG: 
    	 if (arguments.length==1)    
    	 {
    		 toString(arguments[0]);
    		 return new AtomicObject(Defs.BOOLEAN_ATOM,
    			      new Boolean(BoolFunctions.lang((String) arguments[0].getTarget(),contextNode)));
    	 }
    	 else throw new ParseException("Incorrect number of arguments for lang()!");
    	 
     // With one argument, number() converts it in place and returns the same object; with none, it
     // converts contextNode.
     case Defs.NUMBER: 
    	 if (arguments.length==1)    
    	 {
    		 toNumber(arguments[0]);
    		 return  arguments[0];
    	 }
    	 else
    	if (arguments.length==0)    
        	 {
        		 return new AtomicObject(Defs.NUMBER_ATOM,NumberFunctions.getNumber(contextNode));
        	 }
    	else throw new ParseException("Incorrect number of arguments for number()!");
    	 
   	 // sum() accepts only a node-set argument and attempts no coercion, so a number or string
   	 // argument throws.
   	 case Defs.SUM:
      	if (arguments.length==1)      
      	{
         if (arguments[0].getType()==Defs.NODE_SET_ATOM) 
          return  new AtomicObject(Defs.NUMBER_ATOM,NumberFunctions.sum((LinkedList)arguments[0].getTarget())); 
         else throw new ParseException("Invalid argument type for sum()!"); 
         }	
         else throw new ParseException("Incorrect number of arguments for sum()!");
      	 
   	 // floor, ceiling and round each take one argument, convert it to a Double in place and wrap
   	 // the NumberFunctions result in a new NUMBER_ATOM.
   	 case Defs.FLOOR:
    	if (arguments.length==1)      
    	{
    	toNumber(arguments[0]);
        return  new AtomicObject(Defs.NUMBER_ATOM,NumberFunctions.floor((Double)arguments[0].getTarget())); 
        }
       else throw new ParseException("Incorrect number of arguments for floor()!");
    	 
   	 case Defs.CEILING:
     	if (arguments.length==1)      
      	{
      	toNumber(arguments[0]);
        return  new AtomicObject(Defs.NUMBER_ATOM,NumberFunctions.ceiling((Double)arguments[0].getTarget())); 
        }
         else throw new ParseException("Incorrect number of arguments for ceiling()!");
      	 
   	 case Defs.ROUND:
       	if (arguments.length==1)      
        	{
        	toNumber(arguments[0]);
          return  new AtomicObject(Defs.NUMBER_ATOM,NumberFunctions.round((Double)arguments[0].getTarget())); 
          }
           else throw new ParseException("Incorrect number of arguments for round()!");
      
   	 
   	 
   	 
      default: throw new ParseException("Undefined function call()!");
      }
    }
 
	
    /**
     * Converts arg to a literal in place. StringFunctions.getString reads the old atom before
     * setTarget overwrites it, then the type becomes LITERAL_ATOM so callers can cast getTarget()
     * to String. An argument that is already a literal is left untouched.
     */
    private
    static  void  toString(AtomicObject arg) throws ParseException 
    {
      	 if (arg.getType()!=Defs.LITERAL_ATOM)
      	 {
      	  	arg.setTarget(StringFunctions.getString(arg)); 
      	  	arg.setType(Defs.LITERAL_ATOM);
      	 }
    }
    

	/**
	 * Same in-place pattern for numbers: the target becomes NumberFunctions.getNumber(arg) and the
	 * type becomes NUMBER_ATOM, which callers then cast to Double.
	 */
	private
    static  void  toNumber(AtomicObject arg) throws ParseException 
    {
      	 if (arg.getType()!=Defs.NUMBER_ATOM)
      	 {
      	  	arg.setTarget(NumberFunctions.getNumber(arg)); 
      	  	arg.setType(Defs.NUMBER_ATOM);
      	 }
    }
	
    /**
     * Same in-place pattern for booleans; the primitive from BoolFunctions.getBoolean is boxed
     * before being stored as the target.
     */
    private
    static  void  toBoolean(AtomicObject arg) throws ParseException 
    {
    	
    	
      	 if (arg.getType()!=Defs.BOOLEAN_ATOM)
      	 {
      		Boolean res=new Boolean(BoolFunctions.getBoolean(arg));
      	  	arg.setTarget(res); 
      	  	arg.setType(Defs.BOOLEAN_ATOM);
      	 }
    }

	
	
	
	
	/**
	 * Arity table keyed by exact, case-sensitive name, unlike Defs.getFunctionCode, which
	 * lowercases. For example, substring with n=3 gives true, concat with n=1 gives false, and any
	 * unlisted name, including "id", gives false.
	 */
	private static boolean isArgNoCorrect(String name,int n)
    {
                if (name.equals("last")) return n==0;
		if (name.equals("position")) return n==0;
		if (name.equals("count")) return n==1;
		if (name.equals("namespace-uri")) return n<=1;
		if (name.equals("local-name")) return n<=1;	
		if (name.equals("name")) return n<=1;
		
		if (name.equals("string")) return n<=1;
		if (name.equals("concat")) return n>=2;
		if (name.equals("starts-with")) return n==2;
		if (name.equals("contains")) return n==2;
		if (name.equals("substring-before")) return n==2;
		if (name.equals("substring-after")) return n==2;
		if (name.equals("substring")) return ((n==2) || (n==3));
		if (name.equals("string-length")) return n<=1;
		if (name.equals("normalize-space")) return n<=1;
		if (name.equals("translate")) return n==3;

		if (name.equals("boolean")) return n==1;
		if (name.equals("not")) return n==1;
		if (name.equals("true")) return n==0;
		if (name.equals("false")) return n==0;
		if (name.equals("lang")) return n==1;

		if (name.equals("number")) return n<=1;
		if (name.equals("sum")) return n==1;
		if (name.equals("floor")) return n==1;
		if (name.equals("ceiling")) return n==1;
		if (name.equals("round")) return n==1;
    
		return false;
    }
	
    /**
     * Checks a call while its arguments are still expression nodes. The count must first pass
     * isArgNoCorrect, so an unknown name always throws here. For count() and sum(), the first
     * argument must also report a node-list result through checkNodeListResult.
     */
    public static void testArgumets(String fName,LinkedList arguments) throws ParseException
    {
       if (!isArgNoCorrect(fName, arguments.size()))
    	   throw new ParseException("Incorrect arguments number for function '"+
            fName+"' : "+ arguments.size()+"."); 
     // Check function- argument types for node set arguments
       if (fName.equals("count") || fName.equals("sum"))
       {
        if (!((GeneralNode)arguments.get(0)).checkNodeListResult()) 
    	   throw new ParseException("Invalid argument for function '"+
                fName+"'.Expected Node set.");
       }
       else if (arguments.size()==1)
       {
    	 if (fName.equals("namespace-uri")||fName.equals("local-name")||fName.equals("name"))
    	  if (!((GeneralNode)arguments.get(0)).checkNodeListResult()) 
       	   throw new ParseException("Invalid argument for function '"+
                 fName+"'.Expected Node set.");
       	}
       
       
    }
}
