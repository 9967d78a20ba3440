package org.cytaza.clark.xpath;

public class TypeAnalizer {
	
	/**
	 * Tells whether a string represents a double value
	 */
	public static boolean isNumber(String arg) {
		// Accepts an optional leading '-', digits and at most one '.'. No '+' or exponent, so
		// "1e3" is false.
		arg=arg.trim();
		if (arg.length()==0) return false;
		int index=0;
		boolean dot=false;
		boolean digit=false;
		if (arg.charAt(0)=='-') index++;
		for (int i=index;i<arg.length();i++) {
			char ch=arg.charAt(i);
			if (ch=='.') {
				if (dot) return false;
				dot=true;
			} else {
				if (ch>'9' || ch<'0') return false;
				digit=true;
			}
		}
		return digit;
	}

	/**
	 * Returns the last index of the name in the expression at which it is used as an operator, 
	 * or -1 if there is none. The search proceeds backward (toward the beginning of the string).
	 * <b>The name that is searched for should go after a 
	 * closing bracket ) or whitespace, and before an open bracket or whitespace. Else,
	 * it will be considered as a subname of some function name and will not be taken into 
	 * acount. </b><br>
         * <br>  		
         */
        public static int opIndex(String expr,String name) throws ParseException {
		// The search runs from the end, so the rightmost operator-like occurrence is returned.
		int start=expr.lastIndexOf(name);
		while (start!=-1) {
			int i,j;
			i=start-1;
			j=start+name.length();
			if (isOperatorName(expr,i,j)) {
				// is it an operator or a part of something else:
				break;
			}
			// Steps back a whole name length, so occurrences overlapping the rejected one are not
			// tried. A negative index ends the search with -1.
			start=expr.lastIndexOf(name,start-name.length());
		}
		return start;
	}

	
        /**
         * This function is designed to search for "<" or ">", including the equality sign if there.
	 * Occurrences inside brackets are skipped.
	 *
	 * This function is almost the same as <code>opIndex</code> 
	 * but it is <b>more relaxed</b>: it doesn't require the relop 
	 * to be surrounded by brackets or whitespace.
	 *
	 * <br>
	 * <br><b>Notice</b>: this function can be used only for searching for "<" or ">" (including these 
	 *  defined in  combination with equality relation). Using it for anything else 
	 *  will produce erroneous results. 
	 * <br>
	 */
        public static int relIndex(String expr,String relop) throws ParseException {
		int start=expr.lastIndexOf(relop);
		while (start!=-1) {
			int balance_br=0;
			int balance_roun=0;
			
			//discover what is inside the brackets
			for (int k=start+1;k<expr.length();k++) {
				char ch=expr.charAt(k);
				if (ch=='(') balance_roun++;
				if (ch==')') balance_roun--;
				if (ch=='[') balance_br++;
				if (ch==']') balance_br--;
									}

			if (balance_br==0 && balance_roun==0) {
				//we have the first index outside the brackets
				//check for a special case
				if (start==0) throw new ParseException("Invalid relational expression. Missing left operand for \""+relop+"\"!");
				//an '=' that belongs to "<=" or ">=" is skipped
				if (expr.charAt(start)!='=' || (expr.charAt(start-1)!='<' && expr.charAt(start-1)!='>')) break;
			}
			//look at the next position
			start=expr.lastIndexOf(relop,start-relop.length());
		}
		return start;
	}

	
	/** 
	 * This function detects whether the substring between i and j is the name of some operator or 
	 * another function. For this to be the case, the name should be followed by open bracket or whitespace, 
	 * and it should be preceded by a closing bracket or a whitespace. <br>
	 */
	public static boolean isOperatorName(String expr,int i,int j) throws ParseException{
		// A name at the very start (i==-1) or ending at the last char is never an operator.
		if (i!=-1 && j<expr.length()) { 
			
			boolean valid=false;

			char inf_c=expr.charAt(i);
			if (j==expr.length()) {
				if (inf_c==' ' || inf_c==')' || inf_c=='\t') valid=true;
				return valid;
			}
			
			// A preceding ':' rejects the match, as in an axis prefix "name::".
			if (inf_c!=':' && j<expr.length()) {
				char sup_c=expr.charAt(j);
			
				if ( (inf_c==' ' || inf_c==')' || inf_c=='\t') && 
			     	  	(sup_c==' ' || sup_c=='(' || sup_c=='\t')) valid=true;
			} else {
				return false;
			}

		if (valid) {
			//although this is quite operator-like, but a function name could still be found around this one
			//test the brackets after this name
			try {
			// A ParseException from the bracket check means "not an operator" rather than a
			// failure.
			return Funct.checkBrackets(expr,j,expr.length());
			} catch (ParseException e) {
			return false;
			}
		}	

		
		
		}
		return false;
	}
}
