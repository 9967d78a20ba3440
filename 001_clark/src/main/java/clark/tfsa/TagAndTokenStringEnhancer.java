package clark.tfsa;

import clark.fa.StringEnhancer;

/**
 * Implements enhancer for TFSA algorithm for tag and token processing.
 */
public class TagAndTokenStringEnhancer implements StringEnhancer{
	/**
	 * Creates a new <code>TagAndTokenStringEnhancer</code> instance.
	 */
	public TagAndTokenStringEnhancer(){
	}

	/**
	 * Enhances string <code>chars</code>: a tag in angle brackets, a quoted
	 * token, a token category starting with '$', "$$" or "^" are replaced by
	 * their marked forms. Strings starting with a control character are
	 * returned as is.
	 * @param	chars	string to enhance
	 * @return	enhanced string
	 * @throws	Exception	if the string is none of the accepted forms
	 */
	public String enhanceString(String chars)throws Exception{
		//check for length
		if(chars.length() == 0)
			return chars;
		if(chars.charAt(0) == '<' && chars.charAt(chars.length() - 1) == '>')
			return '\u0001' + chars.substring(1, chars.length() - 1) + '\u0001';
		//for quoted string remove quotes
		if(chars.charAt(0) == '"' || chars.charAt(0) == '\''){
			return '\u0003' + chars.substring(1, chars.length() - 1) + '\u0003';
		}
		if(chars.equals("$$"))
			return "\u0005";
		if(chars.length() != 1 && chars.charAt(0) == '$')
			return '\u0002' + chars.substring(1, chars.length()) + '\u0002';
		if(chars.length() == 1 && chars.charAt(0) == '^')
			return "\u0004";
		if(chars.charAt(0) < 8)
			return chars;
		throw new Exception("If "+ chars +" is Token Category, put '$' in front of it!");
	}
}
