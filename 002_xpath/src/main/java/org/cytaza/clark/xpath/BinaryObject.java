package org.cytaza.clark.xpath;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

import org.w3c.dom.Node;

/** This class represents the binary operations - union, arithmetic, relational and logical.
 * The field "operation" holds the current sub-type of the operation to be performed.
 * After the arithmetic computations a number object is returned and 
 * for the relational and logical expressions a boolean object is created.
 */

public class BinaryObject extends GeneralNode implements Serializable{

	/**
	 * Operation codes: 1 union, 2 +, 3 -, 4-9 relational, 10 and, 11 or, 12 mod, 13 div, 14 *. The
	 * same code is returned as the node type.
	 */
	private short operation;
	
	private GeneralNode left;
	private GeneralNode right;
	
	public BinaryObject(short operation,GeneralNode left,GeneralNode right)
	{
		super();
		this.operation=operation;
		this.left=left;
		this.right=right;
	}
	
	public short getNodeType()
	{
		return operation;
	}
	public void setLeftOperand(GeneralNode AONodelef) 
	{ 
		this.left = AONodelef; 
	}
	
	public void setRightOperand(GeneralNode AONoderig) 
	{ 
		this.right = AONoderig; 
	}
	
	/**When evaluation is called a type is checked
	and the corresponding evaluation method is called 
	according to it*/
	public AtomicObject eval (Node c) throws org.cytaza.clark.xpath.ParseException
	{
		org.cytaza.clark.xpath.ParseException pe;

		switch (operation){ 
			case 1: //union
				return evalUnionExpression(c, left, right);

			case 10: //and
			case 11: //or
				return evalBooleanExpression(operation, c, left, right);

			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				//relational operators
				return evalRelationalExpression(operation, c, left, right);


			case 2:
			case 3:
			case 13:
			case 14:
			case 12:
				//arithmetic operators
				return evalArithmeticExpression(operation, c, left, right);

			default: pe=new org.cytaza.clark.xpath.ParseException("Incorrect usage of BinaryObject!"); throw pe;
		}//type

	}/*eval*/

	/*Perfoms the Arithmetic Operations X+Y, X-Y, X*Y, X div Y, X mod Y
	depending on the operation type
	Both operands are converted to numbers first
	*/
	AtomicObject evalArithmeticExpression (short type, Node c, GeneralNode Aoleft, GeneralNode Aoright) throws org.cytaza.clark.xpath.ParseException
	{
		// The left operand is evaluated and converted before the right one. A converted result has
		// its type and target replaced in place.
		AtomicObject ao1 = Aoleft.eval(c);

		/*if needed we perfom the necessary conversions*/
		if (ao1.getType() != 3)
		{
			Double Aoleftnum = NumberFunctions.getNumber(ao1);
			ao1.setType((short) 3);
			ao1.setTarget(Aoleftnum);		
		}

		AtomicObject ao2 = Aoright.eval(c);
		/*if needed we perfom the necessary conversions*/

		if (ao2.getType() != 3)
		{
			Double Aorightnum = NumberFunctions.getNumber(ao2);
			ao2.setType((short) 3);
			ao2.setTarget(Aorightnum);
		}

		double d1 = ((Double)ao1.getTarget()).doubleValue();
		double d2 = ((Double)ao2.getTarget()).doubleValue();

		/*for the operations we always return a Double value*/
		double d3 = 0;
		switch (type)
		{ 
			case 2: d3=d1 + d2; break;
			case 3: d3=d1 - d2; break;
			// Java double arithmetic: division by zero gives Infinity or NaN without throwing.
			case 13: d3=d1 / d2; break;
			case 14: d3=d1 * d2; break;
			// % keeps the sign of the dividend, e.g. -5 mod 2 = -1.
			case 12: d3=d1 % d2; break;
		}
		
		Double number = new Double(d3);
		return new AtomicObject((short) 3, number);
	}

	/*Perfoms the Union Operator operations -X|Y
	the operands are evaluated and they must return 
	only node-set values (lists of nodes). The operation
	creates a new nodeSet containing all the nodes from the
	two input lists ensuring that there will not be repeating 
	nodes.
	*/
	AtomicObject evalUnionExpression (Node c, GeneralNode Aoleft, GeneralNode Aoright) throws org.cytaza.clark.xpath.ParseException
	{
		AtomicObject t1, t2;
		org.cytaza.clark.xpath.ParseException pe;
		
		/*Perfoms the necessary evaulations of the operands*/
		t1 = Aoleft.eval(c);
		t2 = Aoright.eval(c);
		/*if the results are not node-sets then throw exception*/
		if ((t1.getType()!= 1)||(t2.getType()!= 1))
		{
			pe=new org.cytaza.clark.xpath.ParseException("There is Path Expresion that returns other than Node Set");
			throw pe;			
		}

		/*Create the new List and add the nodes by the rules described above*/
		LinkedList ll=(LinkedList) t1.getTarget();
		LinkedList ll1=(LinkedList) t2.getTarget();
		
		Node currNode;
		ListIterator i = ll1.listIterator();
		
		while(i.hasNext())
		{
			currNode = (Node)i.next();
			if (ll.indexOf(currNode) == -1) 
				ll.add(currNode); 
		}
		t1.setTarget(ll);
		return t1;
	}
	
	/*Perfoms the Relational Operator operations -X=Y, X!=Y, 
	X>Y, X<Y, X>=Y, X<=Y depending on the operation type*/
	AtomicObject evalRelationalExpression (short type, Node c, GeneralNode Aoleft, GeneralNode Aoright)  
	throws org.cytaza.clark.xpath.ParseException	{
		AtomicObject aoL = Aoleft.eval(c);
		AtomicObject aoR = Aoright.eval(c);
		AtomicObject result= new AtomicObject((short) 2, null);
		/*Calls the corresponding method implemented in its utility class 
		according to the operation type*/
		result.setTarget(new Boolean (relAnalizer.compare(aoL, aoR, type)));
		return result;
	}
	
	/*Perfoms the Logical Operator operations -X&&Y, X||Y depending on the
	operation type*/
	AtomicObject evalBooleanExpression (short type, Node c, GeneralNode Aoleft, GeneralNode Aoright)
	throws org.cytaza.clark.xpath.ParseException
	{
		boolean res = BoolFunctions.getBoolean(Aoleft.eval(c));

		// The right operand is evaluated only when it can change the result: after true for and,
		// after false for or.
		if (((res == true)&&(type == 10))||((res == false)&&(type == 11)))
		{
			res = BoolFunctions.getBoolean(Aoright.eval(c));		
		}

		return new AtomicObject((short) 2, new Boolean(res));
	}

	public boolean checkNodeListResult() {
	      // Only a union of node-set expressions yields a node list.
	      if (operation != 1) {
	         return false;
	      }
	      return left.checkNodeListResult() && right.checkNodeListResult();
	}

	/** 
	 * The following block of code gives operation correspondance to the resulting 
	 * returned type - which is checked by other operations
	 */
	public short getReturnType() {
		switch(this.operation)
		{
			case 10:
			case 11:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				return 2;
			case 2:
			case 3:
			case 13:
			case 14:
			case 12:
				return 3;
			case 1:
				return 1;
			// Unknown operation codes report -1.
			default:return -1;	
		}
	}
}/*BinaryObject*/
