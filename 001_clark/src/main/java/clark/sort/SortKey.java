/*
 * Holds the settings of one sort key: a key string plus a prefix, boolean flags and a tokenizer
 * name, read and changed only through plain getters and setters.
 */
package clark.sort;

public class SortKey {
		
    private  String  prefix;
	private  String  key;
	private  boolean order;
	private  boolean rev;
	private  boolean trim;
	private  boolean number;
	private  boolean normalize;
	private  String  tokenizer;

	/*
	/ Constructor 
	*/

	public SortKey(String st) {
		// Defaults for a key given only its string: empty prefix, order true, every other flag
		// false, and the tokenizer set to "No Tokenizer", the same text the statistics dialog uses
		// for its no-tokenizer choice.
		prefix       = "";
		key          = st;
		order        = true;
		rev          = false;
		trim         = false;
		number       = false;
		normalize    = false;
		tokenizer    = "No Tokenizer";
	}
	
    /**
     * Takes every field in declaration order, from prefix to tokenizer name, with no checks for
     * null.
     */
    public SortKey(String p,
				   String st,
				   boolean ord,
				   boolean r,
				   boolean t,
				   boolean n,
				   boolean norm,
				   String  tok) {
		prefix       = p;
		key          = st;
		order        = ord;
		rev          = r;
		trim         = t;
		number       = n;
		normalize    = norm;
		tokenizer    = tok;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getKey() {
		return key;
	}

	public boolean getOrder() {
		return order;
	}

	public boolean getRev() {
		return rev;
	}

	public boolean getTrim() {
		return trim;
	}

	public boolean getNumber() {
		return number;
	}

	public boolean getNormalize() {
		return normalize;
	}

	public String getTokenizer() {
		return tokenizer;
	}

	public void setPrefix(String p) {
		prefix = p;
	}

	public void setKey(String k) {
		key = k;
	}

	public void setOrder(boolean o) {
		order = o;
	}

	public void setRev(boolean r) {
		rev = r;
	}

	public void setTrim(boolean t) {
		trim = t;
	}

	public void setNumber(boolean n) {
		number = n;
	}
	
	public void setNormalize(boolean n) {
		normalize = n;
	}

	public void setTokenizer(String t) {
		tokenizer = t;
	}
	
}
