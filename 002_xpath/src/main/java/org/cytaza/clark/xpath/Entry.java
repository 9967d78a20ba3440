/*
 * Pairs a variable name with its defining expression node and cached value.
 */
package org.cytaza.clark.xpath;

class Entry 
{
	String name;
	GeneralNode reference;
	AtomicObject value=null;
	Entry(String nm,GeneralNode ref)
	{
		name=nm;
		reference=ref;
		if (ref.getNodeType()==Defs.ATOMIC_SYMBOL) value=(AtomicObject)ref; 
	}
}
