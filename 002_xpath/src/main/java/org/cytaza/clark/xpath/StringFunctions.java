package org.cytaza.clark.xpath;

import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringFunctions{

/**
 * This function returns the string value of a node
 * @param node the node to get the string from
 * @return the string value of the node, or the empty string if the node is null
 */
public static String getString(Node node) throws ParseException {
	//first set the context dependent
	AxisObject.setUsesContext();
	
	//no node: the empty string
	if (node==null) return "";

	// Wrap the node in a one-element node list (type 1) so the conversion below is shared with
	// node-list arguments.
	LinkedList list=new LinkedList();
	list.add(node);
	return getString(new AtomicObject((short)1,list));
	}


	/**
	 * Returns a string representation of a given  atomic object
	 * @param source the object that should be converted
	 * @return a string representation of the object
	 */ 
	public static String getString(AtomicObject source) {
		// Type codes: 1 is a node list (only its first node counts), 2 a boolean, 3 a number, 4 a
		// string. An unknown type yields "".
		switch (source.getType())  {
			case 1: {
				if (((LinkedList)source.getTarget()).size()==0) {
					return "";
				} else {
					return getStringValue((Node)((LinkedList)source.getTarget()).get(0));
				}
			}
			case 2: {
				if ((Boolean)source.getTarget()) {
					return "true";
				} else {
					return "false";
				}
			}
			case 3: {
				Double d=(Double)source.getTarget();
				if (d.isNaN()) { return "NaN"; } 
				else if (d.isInfinite()) { return "Infinity"; } 
				// Finite numbers use Double.toString, so 2.0 gives "2.0" and 1e7 gives "1.0E7".
				return d.toString();
			}
			case 4: {
				return (String)source.getTarget();
			}
		}
		return "";
	}
		

/**
 * This function returns the string value of a node
 */
public static String getStringValue(Node n) {
	String result="";
	NodeList daughters;
	// Document and element nodes concatenate the string values of their descendants in
	// document order, leaving out comments and processing instructions. Other nodes take
	// getNodeValue.
	switch(n.getNodeType()) {
		case Node.DOCUMENT_NODE:
		case Node.ELEMENT_NODE: {
			daughters=n.getChildNodes();
			for (int i=0;i<daughters.getLength();i++){
			   if (daughters.item(i).getNodeType()!=Node.PROCESSING_INSTRUCTION_NODE && daughters.item(i).getNodeType()!=Node.COMMENT_NODE)
			   result+=getStringValue(daughters.item(i));
			}
			break;
		}
		case Node.TEXT_NODE:
		case Node.PROCESSING_INSTRUCTION_NODE:
		case Node.ATTRIBUTE_NODE:
		case Node.COMMENT_NODE:  {
		  result=n.getNodeValue(); break;
		}
		default: {
		  result=n.getNodeValue();
		}
	}
	// getNodeValue returns null for several node kinds, so map null to "" and never return null.
	if (result==null) { return "";}
	else { return result;}
}


/**
 * Returns the concatenation of the strings in a given list. 
 */
public static String concat(String[] strs) {
	String result="";
	for (int i=0;i<strs.length;i++) {
		result+=strs[i];
	}
	return result;
}


/**
 * Checks if a string starts with the given prefix
 * @param a the base string
 * @param b the string supposed to be a prefix of the first argument
 * @return true if a is prefixed with b
 */
public static Boolean starts_with(String a, String b){
	return new Boolean(a.startsWith(b));
}

/**
 * Checks if a string contains the given substring
 * @param a the base string
 * @param b the string that should be contained in the base string
 * @return true if a contains b
 */
public static Boolean contains(String a, String b){
	return new Boolean(a.indexOf(b)>=0);
}


/**
 * This function returns th substring of a string, located before 
 * occurence of a subs tring inside it. 
 * if the given substring is not inside the first argument, the empty string is returned. Else  
 * the result is the part of a that goes before b.
 */
public static String substring_before(String a, String b){
	int index=a.indexOf(b);
	if (index==-1){
		return "";
	} else {
		// An empty b matches at index 0, so the result is "".
		return a.substring(0,index);
	}
}

/**
 * This function returns the substring that goes after a specified substring within a string. 
 */
public static String substring_after(String a, String b) {
	int index=a.indexOf(b);
	if (index==-1) {
		return "";
	} else {
		// Takes the text after the first occurrence only; an empty b returns all of a.
		return a.substring(index+b.length(), a.length());
	}
}


/**
 * Returns the substring after a given letter (as numeric value). Note that
 * the indexing of the string is from 1, not from 0!
 */
public static String substring(String a, Double b) {
	// Rounds to the nearest position, 1-based: substring("12345", 2.4) gives "2345". Positions
	// below 1 give the whole string, and past the end give "".
	int i=(int)Math.round(b.doubleValue());		
	if (b.doubleValue()<1.5) i=1;
	if (i>0 && i<=a.length()) return a.substring(i-1,a.length());
	else return "";
}


/**
 * Returns the substring of the given length that starts from i-th letter of the given string.
 * Note that
 * the indexing of the string is from 1, not from 0!
 * For example substring("12345",1.5,2.6) returns "234"
 */
public static String substring(String a, Double b, Double c) {
	// Start and length are each rounded. In the example, 1.5 gives i=1 and 2.6 gives j=1+3=4, so
	// the result is "2345".substring(1,4)="234". The end is clipped to the length, and a start
	// past the end makes i>j, giving "".
	int i=((int)Math.round(b.doubleValue()))-1;
	int j=i+(int)Math.round(c.doubleValue());
	
	if (j>a.length()) j=a.length();
	if (i<0 && !b.isNaN() && !b.isInfinite()) i=0;
	if (i<0 || i>j)  return "";
	else return a.substring(i,j);
}


/**
 * Returns the length of the string.
 */
public static Double string_length(String x){
	return new Double(x.length());
}

/**
 * Returns the length of the string value of the node, or NaN if the node is null.
 * @see string_length(String)
 */
public static Double string_length(Node x) throws ParseException {
	AxisObject.setUsesContext();
	if (x==null) {
		return new Double(Double.NaN);
	}
	LinkedList list=new LinkedList();
	list.add(x);
	AtomicObject source=new AtomicObject((short)1,list);
	return new Double(getString(source).length());
}

/**
 * @see normalize_space(String)
 */
public static String normalize_space(Node a) throws ParseException {
	String res=getString(a);
	return normalize_space(res);
}


/**
 * This function gets the string, and removes all spaces from beginning and the end, and 
 * also - when more than one space follows each other, subtititutes all the space with a 
 * single one.
 */
public static String normalize_space(String a) {
	// trim drops every char up to ' ' at both ends. Inside, only space, tab, backspace and newline
	// collapse; '\r' is kept.
	a=a.trim();

	String result="";
	boolean prev_not_space=true;
	for (int i=0;i<a.length();i++){
		char c=a.charAt(i);
		if (c==' ' || c=='\t' || c=='\b' || c=='\n') {
			if (prev_not_space){
				prev_not_space=false;
				result+=' ';
			}
			continue;
		} else {
			prev_not_space=true;
		}
		result+=c;
		
	}
	return result;
}

/**
 * This function gets three strings: the base string, source and target. Every letter of the 
 * base string that is contained in the source string is replaced by the letter at the same 
 * position in the target string; if the target string has no letter at that position, the 
 * letter is removed. Other letters are kept.
 */
public static String translate(String s1, String from,String to) {
	String result="";
	for (int i=0;i<s1.length();i++){
		char c=s1.charAt(i);
		// The first position in from wins for duplicated letters. A letter whose position is
		// beyond to's end is dropped, e.g. translate("abc","abc","X") gives "X".
		int index=from.indexOf(c);
		if (index==-1) {
			result+=c;
		}else if(index<to.length()){
			result+=to.charAt(index);
		}
	}
	return result;
	}
}
