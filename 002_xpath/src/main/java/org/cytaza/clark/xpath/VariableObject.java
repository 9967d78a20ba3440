package org.cytaza.clark.xpath;

import java.io.Serializable;

import org.w3c.dom.Node;

public class VariableObject extends GeneralNode implements Serializable {
	
	private String varName;

	public VariableObject(String newvarName) {
		varName=newvarName;
	 }

	/**
	 * Returns the special code assigned for variables.
	 */
	public short getNodeType() {
	return 18;
	}

	/**
	 * Returns the type of the variable value. 
	 */
	public short getReturnType() {
		return Environment.getVarType(varName);
	}

	public boolean checkNodeListResult() {
		// Depends on the variable's current type in the Environment, so the answer can change
		// between calls.
		return (getReturnType()==1);
	}


	/**
	 * Evaluates a variable object against a give context node. This is done by consulting the 
	 * environment.
	 */
	public AtomicObject eval(Node context) throws ParseException {
		// Looked up on every evaluation, so the current binding is returned, not one fixed at
		// construction.
		return Environment.getVariable(varName);
	}
}
