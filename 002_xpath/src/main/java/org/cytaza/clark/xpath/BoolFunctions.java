package org.cytaza.clark.xpath;

import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BoolFunctions {
	
	/**
	 * Converts the object to Boolean value
	 */
	public static boolean getBoolean(AtomicObject ao) {
		// An empty node-set, zero, NaN, an empty string and unknown types are all false.
		switch(ao.getType()){
			case 1:
				LinkedList ll = (LinkedList) ao.getTarget(); 
				return ((ll.size()>0)? true : false);
			case 2:
				return ((Boolean)ao.getTarget()).booleanValue();
			case 3:
				Double d=(Double)ao.getTarget();
				return !((d.isNaN() || d.doubleValue() == 0) ? true : false);
			case 4:
				String s = (String) ao.getTarget();
				return (s.length()>0 ? true : false);
			default:return false;	
		}
	}
	
	
	/**
	 * boolean :not(boolean)
	 */
	public static boolean not(Boolean bool) {
		return !bool.booleanValue();
	}
	
	
	/**
	 * boolean :lang(string (token))
	 * the nearest xml:lang attribute of the node or its ancestors is
	 * matched case insensitively against the trimmed input, sub-languages included
	 */
	public static boolean lang(String langInput, Node n){	
		// The result depends on the context node, so predicates using lang are evaluated per node.
		AxisObject.setUsesContext();
		if (n == null || n.getNodeType() != Node.ELEMENT_NODE)
			return false;
		while (n.getNodeType() == Node.ELEMENT_NODE) {
			Element el = (Element) n;
			String lang = el.getAttribute("xml:lang");
			// DOM getAttribute gives an empty string when the attribute is absent. The nearest
			// non-empty xml:lang decides, and a mismatch there returns false without looking
			// higher.
			if (lang != null && lang.length() > 0) {
				if (lang.compareToIgnoreCase(langInput.trim()) == 0
						|| lang.regionMatches(true, 0, langInput.trim() + "-", 0, langInput.trim().length() + 1))
					return true;
				else
					return false;
			}
			n = n.getParentNode();
		}
		return false;
	}
}
