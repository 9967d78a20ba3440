package clark.xpath;

import clark.w3c.dom.Node;

import java.io.Serializable;

/**
* This class creates an object that represents an atomic tree node of an Xpath
* expression. Specifically, it represents either a constant value or a function 
* call.
*/

public class AtomicObject extends GeneralNode implements Serializable
{

	//The type of the object's value
	private short type;

	//the value of the object
	private Object target;


	/**
	 * Returns an instance of class AtomicObject
	 * @param type AtomicObject's numerical type. This type specifies the type
	 * of the target attribute of the AtomicObject. If the target value is for 
	 * example "John" then the type will be STRING
	 * @param target The actual value of the AtomicObject.
	 */
	public AtomicObject(short type, Object target)
	{
		// Type codes used across this package: 1 node-set, 2 boolean, 3 number, 4 string; the
		// target must hold the matching LinkedList, Boolean, Double or String.
		this.type=type;
		this.target = target;
	}

	public short getType() 
	{
		return type;
	}

	public short getNodeType()
	{
		// 17 marks an atomic leaf so that callers can tell it apart from an AxisObject (15) or a
		// BinaryObject, whose node type is its operation code.
		return Defs.ATOMIC_SYMBOL;
	}

	public Object getTarget() 
	{
		return target;
	}
	
	/**
	 * This method is used to set the type - specified as an integer -
	 * of the object 
	 * @param type ObjectType numerical value
	 */
	public void setType(short type)
	{
		this.type = type;
	}

	/**
	 * This method is used to set the target value of the object, for example:
	 * "3.1415f".
	 */
	public void setTarget(Object target)
	{
		this.target = target;
	}


    // eval() defined in superclass GeneralNode
	public AtomicObject eval(Node n) throws ParseException
	{
		// A constant evaluates to itself whatever the context node, so callers that change type or
		// target on the result change this leaf as well.
		return this;
	}


    /************************************************************************/

	public boolean checkNodeListResult() {

      // type 1 is a node-set
      return (type==1);

	}


    /************************************************************************/

	public short getReturnType() { return type; }

}
