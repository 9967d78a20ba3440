package org.cytaza.clark.xpath;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * This class represents a one argument operator. <br>
 * 
 * Currently, the only operator dealt with here is the unary minus.
 */
public class UnaryObject extends GeneralNode implements Serializable {

	private short operation;

	private GeneralNode argument;

	public UnaryObject(short newoperation, GeneralNode uarg) {
		operation = newoperation;
		argument = uarg;
	}

	/**
	 * returns the operator of this unary operation.
	 */
	public short getNodeType() {
		return operation;
	}

	/**
	 * can be only a number
	 */
	public short getReturnType() {
		return 3;
	}

	public boolean checkNodeListResult() {
		return false;
	}
	
	
	/**
	 * Evaluates a unary object against a given context node: the argument is converted 
	 * to a number and its negation is returned.
	 */
	public AtomicObject eval(Node context) throws ParseException {
		// Non-number results are converted here. The AtomicObject returned by the argument is
		// changed in place to type 3.
		AtomicObject objarg =  argument.eval(context);

		//convert the argument to a number
		if (objarg.getType()!=3) {
			Double tmp=NumberFunctions.getNumber(objarg);
			objarg.setType((short) 3);
			objarg.setTarget(tmp);
		}	

		// Computed as 0 - x, so negating 0.0 gives 0.0 rather than -0.0; NaN stays NaN.
		return new AtomicObject((short) 3, new Double(0 - ((Double) objarg
				.getTarget()).doubleValue()));
	}


}
