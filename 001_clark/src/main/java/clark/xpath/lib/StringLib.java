/*
 * String functions for XPath expressions: nested evaluation to a string, padding and alignment,
 * index lookups, region matching, case conversion and tokenising. Index results are Java's 0-based
 * positions, with -1 for not found, and Double arguments are truncated with intValue. The
 * tokenising functions come in two kinds. The str_ ones split on a delimiter set with
 * StringTokenizer. The clark_ ones look up a named Tokenizer, and optionally a ClarkFilter, in
 * ClarkEditor.MEMORY, then count or index the Toke list left after filtered categories are
 * removed.
 */
package clark.xpath.lib;

import clark.editor.ClarkEditor;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.Executor;
import clark.xpath.MainXPath;
import clark.xpath.StringFunctions;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class StringLib {
	//----------------------------------------------------------------------------------
	public static String str_eval(String expression,Node contextNode) {
		if (expression.trim().length() == 0) {
			return "";
		}
		try {
			AtomicObject atomicStr = MainXPath.processInternalXPath(expression,contextNode);
			Executor.toString(atomicStr);
			return (String)atomicStr.getTarget();
		}
		catch(Exception e) {
			return "";
		}
	}
	//----------------------------------------------------------------------------------
	public static String str_align(String s,String pad) {
		return str_align(s,pad,"left");
	}
	/**
	 * Uses pad as a fixed-width template and lays s over it. With pad "-----" and s "ab", right
	 * gives "---ab", center gives "-ab--" (offset (5-2)/2 = 1), and left gives "ab---". An s at
	 * least as long as pad is cut to pad's length, and an empty s returns pad.
	 */
	public static String str_align(String s,String pad,String locationStr) {
		if (s.length() == 0) {
			return pad;
		}
		if (s.length() >= pad.length()) {
			return s.substring(0,pad.length());
		}
		else {
			// locationStr is trimmed and matched without regard to case, and values other than
			// right or center fall through to left alignment.
			if (locationStr.trim().equalsIgnoreCase("right")) {
				return new StringBuffer().append(pad.substring(0,pad.length()-s.length())).append(s).toString();
			}
			else {
				if (locationStr.trim().equalsIgnoreCase("center")) {
					int pos = (pad.length()-s.length())/2;
					return new StringBuffer().append(pad.substring(0,pos)).append(s).append(pad.substring(pos+s.length())).toString();
				}
				else {
					return new StringBuffer().append(s).append(pad.substring(s.length())).toString();
				}
			}
		}
	}
	/**
	 * Joins the nodes' string values in list order with no separator.
	 */
	public static String str_concat(LinkedList nodeSet) {
		if (nodeSet.size() == 0) {
			return "";
		}
		StringBuffer concat = new StringBuffer(100);
		ListIterator it = nodeSet.listIterator();
		while (it.hasNext()) {
			String str = StringFunctions.getStringValue((Node) it.next());
			concat.append(str);
		}
		return concat.toString();
	}
	public static String str_padding(Double number) {
		return str_padding(number," ");
	}
	public static String str_padding(Double number,String pad) {
		// intValue truncates toward zero and turns NaN into 0, so a count that is NaN or not
		// positive gives "".
		int numberOfChars = number.intValue();
		if ((pad.length() == 0) || (numberOfChars <= 0)) {
			return "";
		}
		StringBuffer padding = new StringBuffer(numberOfChars);
		int patternLength = pad.length();
		// Whole copies of pad are appended while they fit, then a prefix of pad fills the rest: 7
		// with "ab" gives "ababab" plus "a".
		while (padding.length()+patternLength <= numberOfChars) {
			padding.append(pad);
		}
		if (padding.length() < numberOfChars) {
			int leftValue = numberOfChars - padding.length();
			padding.append(pad.substring(0,leftValue));
		}
		return padding.toString();
	}
	public static Double str_index_of(String s,String toLook) {
		return new Double(s.indexOf(toLook));
	}
	public static Double str_index_of(String s,String toLook,Double from) {
		// from must lie in [0, s.length()); otherwise -1 is returned without searching.
		if ((s.length() <= from.intValue()) || (from.intValue() < 0)) {
			return new Double(-1);
		}
		return new Double(s.indexOf(toLook,from.intValue()));
	}
	public static Double str_last_index_of(String s,String toLook) {
		return new Double(s.lastIndexOf(toLook));
	}
	public static Double str_last_index_of(String s,String toLook,Double from) { 
	//returns the last occurrence of toLook starting from 'from' char towards the left
		if (from.intValue() < 0) {
			return new Double(-1);
		}
		return new Double(s.lastIndexOf(toLook,from.intValue()));
	}
	/**
	 * Both regions of the given length must fit: with s of length 5 and a length of 3, toffset 3
	 * fails because 5-3 = 2 is below 3. A length of 0 or less gives false.
	 */
	public static Boolean str_region_matches(String s,Double toffset,String other,Double ooffset,Double llength,Boolean ignoreCase) {
		int length = llength.intValue();
		if (length <= 0) {
			return new Boolean(false);
		}
		int toffsetVal = toffset.intValue();
		int ooffsetVal = ooffset.intValue();
		if ((s.length()-length < toffsetVal) || (other.length()-length < ooffsetVal)) {
			return new Boolean(false);
		}
		return new Boolean(s.regionMatches(ignoreCase.booleanValue(),toffsetVal,other,ooffsetVal,length));
	}
	public static String str_to_lower_case(String s) {
		return s.toLowerCase();
	}
	public static String str_to_upper_case(String s) {
		return s.toUpperCase();
	}
	public static Boolean ends_with(String s,String suf) {
		return new Boolean(s.endsWith(suf));
	}
	public static Double str_count_tokens(String s) {
		// Default delimiters are space, carriage return, newline and tab; StringTokenizer returns
		// no empty tokens, so a run of delimiters counts as one break.
		return str_count_tokens(s," \r\n\t");
	}
	public static Double str_count_tokens(String s,String delimiters) {
		StringTokenizer t = new StringTokenizer(s,delimiters);
		return new Double(t.countTokens());
	}
	public static String str_token_at(String s,Double pos) {
		return str_token_at(s," \r\n\t",pos);
	}
	/**
	 * n is a 0-based token index; NaN gives "", and a negative index also ends in "" because the
	 * countdown never reaches zero.
	 */
	public static String str_token_at(String s,String delimiters,Double n) {
		if (n.isNaN()) {
			return "";
		}
		int pos = n.intValue();
		StringTokenizer t = new StringTokenizer(s,delimiters);
		while (t.hasMoreTokens()) {
			if (pos == 0) {
				return t.nextToken();
			}
			pos--;
			t.nextToken();
		}
		return "";
	}
	public static Double clark_count_tokens(String s,String tokenizerName) {
		return clark_count_tokens(s,tokenizerName,null);
	}
	/**
	 * An unknown tokenizer counts the whole string as one token, which matches clark_token_at
	 * returning s for index 0. With a filter name, tokens whose category the filter accepts are
	 * removed before counting.
	 */
	public static Double clark_count_tokens(String s,String tokenizerName,String filterName) {
		Tokenizer tokenizer = ClarkEditor.MEMORY.getTokenizer(tokenizerName);
		if (tokenizer == null) {
			return new Double(1);
		}
		ClarkFilter filter = null;
		if (filterName != null) {
			filter = ClarkEditor.MEMORY.getFilter(filterName);
		}
		LinkedList tokenized = tokenizer.tokenize(s);
		if (filterName == null) {
			return new Double(tokenized.size());
		}
		ListIterator it = tokenized.listIterator();
		while (it.hasNext()) {
			Toke token = (Toke)it.next();
			if (filter.filterToken(token.getCat())) {
				it.remove();
			}
		}
		return new Double(tokenized.size());
	}
	public static String clark_token_at(String s,Double nn,String tokenizerName) {
		return clark_token_at(s,nn,tokenizerName,null);
	}
	public static String clark_token_at(String s,Double nn,String tokenizerName,String filterName) {
		// n is the 0-based token index, truncated from the Double.
		int n = nn.intValue();
		Tokenizer tokenizer = ClarkEditor.MEMORY.getTokenizer(tokenizerName);
		if (tokenizer == null) {
			if (n == 0) return s;
			return "";
		}
		ClarkFilter filter = null;
		if (filterName != null) {
			filter = ClarkEditor.MEMORY.getFilter(filterName);
		}
		LinkedList tokenized = tokenizer.tokenize(s);
		// Filters as clark_count_tokens does, so n refers to the tokens left after filtering.
		if (filterName != null) {
			ListIterator it = tokenized.listIterator();
			while (it.hasNext()) {
				Toke token = (Toke)it.next();
				if (filter.filterToken(token.getCat())) {
					it.remove();
				}
			}
		}
		// An index at or past the end of the filtered list gives "".
		if (n < tokenized.size()) {
			return ((Toke)tokenized.get(n)).getRealVal();
		}
		return "";
	}
	//----------------------------------------------------------------------------------
}
