package clark.xpath;

import clark.w3c.dom.Node;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
*  This class creates an object that is represents one of the binary
*  operations in an XPath expression (arithmetic, relational, boolean etc operator).
*
*/

public class BinaryObject extends GeneralNode implements Serializable
{
	//short operation:  the type of the binary operation of the object
	private short operation;
	
	//BinaryObject left:
	//A reference to the return value of the left operand or BinaryObject
	protected GeneralNode left;

	//BinaryObject right:
	//A reference to the return value of the right operand or BinaryObject.
	protected GeneralNode right;


	/** 
	 * Returns an instance of class BinaryObject. A binary object has three
 	 * basic attributes:
 	 * 1)  the numerical value of the binary operation that represents,
 	 * that is also used to determine what each node represents. 
 	 * 2) a reference to the first argument of the object
 	 * 3) a reference to the second argument of the object.
	 */
	public BinaryObject(short operation, GeneralNode left, GeneralNode right)
	{
		// The operation code doubles as the node type: 1 union, 2, 3, 12, 13 and 14 arithmetic, 4
		// to 9 relational, 10 and, 11 or.
		this.operation = operation;
		this.left = left;
		this.right = right;
	}

	/**
	 * Returns the numerical value of the operation:
	 */
	public short getNodeType() 
	{
		return operation;
	}

	

	/**
	*  Function that sets left of the object.
	*/
	public void setLeftOperand(GeneralNode left)
	{
		this.left = left;
	}

	/**
	*  Function that sets right of the object.
	*/
	public void setRightOperand(GeneralNode right)
	{
		this.right = right;
	}



	/**
	 * Evaluates the binary operation for the given context node.
	 */
	public AtomicObject eval(Node contextNode)	throws ParseException
	{
		// check if arithmetic, boolean or relational expression and return its own result!
		switch (operation)
		{
			//union
			case 1 :
				return evalUnionExpression(contextNode, left, right) ;
			// Arithmetic expressions: + - % / *
			case 2 :
			case 3 :
		    case 12 :
		    case 13 :
		    case 14 :
		    {
				return evalArithmeticExpression(operation, contextNode, left, right) ;
		    }
		    // Relational expressions
		    case 4:
		    case 5:
		    case 6:
		    case 7:
		    case 8:
		    case 9:
		    {
				return evalRelationalExpression(operation, contextNode, left, right);      
		    }
		    // Boolean expressions: "and", "or"
		    case 10:
		    case 11:
		    {
		        return evalBooleanExpression(operation, contextNode, left, right);
		    }
		    
		    default:
				throw new ParseException("Incorrect usage of BinaryObject!");
		}      
	}

	/************************************************************************/

	/**
	 * This function evaluates an arithmetic expression and returns the result
	 */
	AtomicObject evalArithmeticExpression (short operation, Node contextNode, 
		   GeneralNode leftOperand, GeneralNode rightOperand) throws ParseException
	{     
		// convert both operands to numbers
		AtomicObject value1 = leftOperand.eval(contextNode);
		if (value1.getType()!=3) {
			// Non-numeric operands are changed to Double in place, so the AtomicObject returned by
			// an operand keeps its new type.
			Double aux = NumberFunctions.getNumber(value1);
			value1.setType((short)3);
			value1.setTarget(aux);
		}
		AtomicObject value2 = rightOperand.eval(contextNode);		                
		if (value2.getType()!=3) {
			Double aux = NumberFunctions.getNumber(value2);
			value2.setType((short)3);
			value2.setTarget(aux);
		}
		double val1 = ((Double)value1.getTarget()).doubleValue();   
		double val2 = ((Double)value2.getTarget()).doubleValue();
		double result = 0.0;
		switch (operation)
		{
			// "+"
			case 2 :
			{
				result = val1 + val2;
				break;
			}
			// "-"
			case 3 :
			{
				result = val1 - val2;
				break;
			}
			// "mod"
			case 12 :
			{
				// Java % on doubles keeps the sign of the dividend; for example 5 mod -2 gives 1
				// and -5 mod 2 gives -1.
				result = val1 % val2;
				break;
			}
			// "div"
			case 13 :
			{
				// Division by zero follows IEEE rules and raises no error: 1 div 0 gives Infinity
				// and 0 div 0 gives NaN.
				result = val1 / val2;
				break;
			}
			// "*"
			case 14 :
			{
				result = val1 * val2;
				break;
			}
			
		}
		
        return  new AtomicObject((short)3, new Double(result));
		
        
	} 

	/************************************************************************/

	/**
	 * This function evaluates the result of a union expression. This expression
	 * must return a NODESET for both of its arguments in order for the actual union
	 * operation to take place!
	 */
	AtomicObject evalUnionExpression (Node contextNode, 
		  GeneralNode leftOperand, GeneralNode rightOperand) throws ParseException
	{
		AtomicObject leftResultList = leftOperand.eval(contextNode);
		AtomicObject rightResultList = rightOperand.eval(contextNode);
		
		// if both are  node list objects!
		if ( (leftResultList.getType()==1)&&
			(rightResultList.getType()==1))
		{
			// add the nodes of the right list that are not in the left one
			LinkedList result = (LinkedList)leftResultList.getTarget();
			ListIterator iterator = ((LinkedList)rightResultList.getTarget()).listIterator();
			while (iterator.hasNext() ) {
			    Node n = (Node)iterator.next();				
				// indexOf goes by equals, so each right node is checked against the whole list;
				// the union keeps the left order, with new right nodes appended at the end.
				if ( result.indexOf(n) ==-1)
					result.add(n);
			}
			// The left operand's own list is extended in place and returned, not copied.
			leftResultList.setTarget(result);
			return leftResultList;
		}
		else throw new ParseException("There is Path Expression that returns other than a" +
			" Node Set!");
	
	}

	/************************************************************************/

	/**
	 * This function evaluates a relational expression and returns the result.
	 */
	AtomicObject evalRelationalExpression (short operation, Node contextNode,
	GeneralNode leftOperand, GeneralNode rightOperand) throws ParseException
	{
		// get context evaluation
	    AtomicObject value1 =  leftOperand.eval(contextNode);
	    AtomicObject value2 = rightOperand.eval(contextNode); 
		
		AtomicObject returnValue = new AtomicObject((short)2, null);        
		
		// relAnalizer.compare takes the operation code and decides the comparison rules for each
		// pair of operand types.
		returnValue.setTarget( new Boolean(  relAnalizer.compare(value1, value2, operation) ) );
		
		return returnValue;
		
	}

	/************************************************************************/

	/**
	 * This function evaluates a boolean expression.
	 */
	AtomicObject evalBooleanExpression (short operation, Node contextNode,
	GeneralNode leftOperand, GeneralNode rightOperand) throws ParseException
	{
       
		// Get context evaluation
		boolean value1 =BoolFunctions.getBoolean(leftOperand.eval(contextNode));
		
		// the right operand decides the result only for "and" (10) after true
		// or for "or" (11) after false
		if( ( value1 && operation==10) || 
				( !value1 && operation==11) ) {
			// The right operand is evaluated only when it can change the result, which gives
			// short-circuit behaviour, so its errors and side effects are skipped otherwise.
			value1 = BoolFunctions.getBoolean(rightOperand.eval(contextNode));
		}
		
		// return atomic object with the boolean result
	  	return new AtomicObject((short)2,new Boolean(value1));    
	}


	/************************************************************************/

	public boolean checkNodeListResult() {
    		
    		if (operation != 1)  
        		return false;
    		
    		// Only a union can promise a node-set, and only when both of its sides do.
    		return ( left.checkNodeListResult() && 
		             right.checkNodeListResult()) ;

	}


	public short getReturnType() { 
	
	switch (operation)
	{
		// union: node-set
		case 1 :
			return 1;   
			
		// arithmetic: number
		case 2 :
		case 3 :
	    case 12 :
	    case 13 :
	    case 14 :
			return 3;
	
	    // relational and boolean: boolean
	    case 4 :
		case 5:
		case 6:
		case 7:
  		case 8:
  		case 9:
	    	
  		case 10 :
  		case 11 :
        return 2;
	    
	    default :
    		// -1 marks an operation code with no known result type.
    		return -1;	
	}	

    }


}
