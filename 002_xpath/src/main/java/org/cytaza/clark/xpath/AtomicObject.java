package org.cytaza.clark.xpath;

import java.io.Serializable;

import org.w3c.dom.Node;

/* This class holds the evaluated XPath values (node-sets, booleans, numbers and strings).
 * Its evaluation simply returns the object itself.
 */

public class AtomicObject extends GeneralNode implements Serializable{
	
	//the value type of the target: 1 node-set, 2 boolean, 3 number, 4 string
	
	private short type;
	
	/*
	 * the target contains a String, Double or Boolean value
	 * or for node-sets a LinkedList of org.w3c.dom.Nodes 
	 */
	
	private Object target;
	
	public AtomicObject (short type,Object target)
	{
		super();
		
		this.type=type;
		this.target=target;
	}
	
	public short getType(){
		return type;
	}
	
	/**
	 * 17 keeps atomic values apart from steps (15) and from BinaryObject, whose node type is its
	 * operation code 1-14.
	 */
	public short getNodeType(){
		return 17;
	}
	
	public Object getTarget() {
		return target;
	}

	public void setType(short type) {
		this.type = type;
	}

	public void setTarget(Object target) {
		this.target = target;
	}
	
	/**
	 * Returns the same instance, so a caller that changes the result's type or target changes this
	 * value.
	 */
	public AtomicObject eval(Node n) throws org.cytaza.clark.xpath.ParseException{
		return this;
	}
	
	public boolean checkNodeListResult(){
		return (type == 1);
	}

	public short getReturnType(){
		return type;
	}	
}
