/*
 * Attribute queries for a DTD, each keyed by an element tag and often by an attribute name. The
 * interface is package-private and is reached through the public DTD interface, which extends it;
 * many of its methods declare a checked Exception.
 */
package clark.dtd;

import java.util.LinkedList;
import java.util.ListIterator;

interface DTDAttributes
{
	ListIterator checkAttributes( String tag, ListIterator attList) throws Exception;
	
	String[] getAttributes( String tag) throws Exception;
	String[] getAttributesSorted( String tag) throws Exception;
	
	short getAttributeType( String tag, String attribute) throws Exception;
	
	String getAttributeTypeText( String tag, String attribute);
	
	String getAttributeDomain( String tag, String attribute);
	
	String getAttributeDefault( String tag, String attribute) throws Exception;
	
	String isValidValueForAttribute( String tag, String attribute, String value) throws Exception;
	
	LinkedList getRequiredAttributes( String tag);
	
	boolean isAttributeDefined(String tag, String att);
	
}
