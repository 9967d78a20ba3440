package clark.xpath;

import clark.w3c.dom.Node;

/**
 Superclass for all types of XPath representation objects.
 */
public abstract class GeneralNode{

	/**
	 * Subclasses return a fixed code that callers use to pick the cast, such as 15 for AxisObject
	 * and 16 for FunctionCallObject.
	 */
	public abstract short getNodeType();

	public abstract AtomicObject eval(Node context) throws ParseException;
	/**
	 * True when the expression is expected to yield a node set, that is, when getReturnType is 1.
	 */
	public abstract boolean checkNodeListResult();
	public abstract short getReturnType();
}
