/*
 * Scans an RTF info group for known control words, collects their text values and numeric
 * parameters into a hashtable keyed by field name, then builds a TEI header as XML text and parses
 * it into an element of the given document. parseInfo drives the scan, and readValue and readParam
 * each consume one control word's argument and return the position where scanning resumes. The
 * pref field carries which time group (creation, revision or print) the following date words
 * belong to, and only creation-time values reach the output. Text values are unescaped by
 * normalizeValue, which decodes hex escapes through encTable.
 */
package clark.loader.rtf;

import clark.loader.XMLParser;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.util.Hashtable;

/**
 * Class for parsing info block in RTF documents.<br>
 * Values from the info block are converted to a <i>teiHeader</i> section:
 * <ul>
 *   <li>title, author, operator and company</li>
 *   <li>category</li>
 *   <li>keywords</li>
 * 	 <li><i>creation date</i></li>
 *   <li><i>source word count</i></li>
 *   <li><i>source character count</i></li>
 * </ul>
 */
public class RTFInfoReader
{
	String data;
	/**
	 * Set to 'c', 'r' or 'p' by the last \creatim, \revtim or \printim seen, and prefixed to the
	 * keys of the date and time parameters that follow.
	 */
	char pref;
	/**
	 * Passed to RTFReader.decodeHex to turn \'hh escapes in text values into characters.
	 */
	char[] encTable;
	Hashtable convTable;
	
	public RTFInfoReader(String data, char[] encTable, 
	        Hashtable convTable)
	{
	    // Starting at 'c' makes date words that appear before any time group count as creation
	    // time.
	    pref = 'c';
	    this.data = data;
	    this.encTable = encTable;
	    this.convTable = convTable;
	}

	/**
	 * Parse document 
	 */
	public Element parseInfo(Document document)
	    throws Exception
	{
		int pos = 0;
		Hashtable values = new Hashtable();
		if (data != null)
		{
			while (pos < data.length())
			{
				if (data.charAt(pos) == '\\')
				{
					// escaped character
					if (data.charAt(pos + 1) == '\\' ||
							data.charAt(pos + 1) == '{' ||
							data.charAt(pos + 1) == '}')
					{
						pos += 2;
						continue;
					}
					// test tags
					// document title
					if (data.regionMatches(pos, "\\title ", 0, 7))
					{
					    pos = readValue(pos + 7, values, "TITLE");
					    continue;
					}
					else
					// document author
					if (data.regionMatches(pos, "\\author ", 0, 8))
					{
					    pos = readValue(pos + 8, values, "AUTHOR");
					    continue;
					}
					else
					// last modification operator
					if (data.regionMatches(pos, "\\operator ", 0, 10))
					{
					    pos = readValue(pos + 10, values, 
							"OPERATOR");
					    continue;
					}
					else
					// company
					if (data.regionMatches(pos, "\\company ", 0, 9))
					{
					    pos = readValue(pos + 9, values, 
							"COMPANY");
					    continue;
					}
					else
					// category
					if (data.regionMatches(pos, "\\category ", 0, 10))
					{
					    pos = readValue(pos + 10, values, 
							"CATEGORY");
					    continue;
					}
					else
					// keywords
					if (data.regionMatches(pos, "\\keywords ", 0, 10))
					{
					    pos = readValue(pos + 10, values, 
							"KEYWORDS");
					    continue;
					}
					else
					// file creation time
					if (data.regionMatches(pos, "\\creatim", 0, 8))
					{
					    // Time group words take no argument; they only switch the key prefix used
					    // by the \yr, \mo, \dy, \hr and \min words that follow.
					    pos += 8;
						pref = 'c';
						continue;
					}
					else
					// last revision time
					if  (data.regionMatches(pos, "\\revtim", 0, 7))
					{
					    pos += 7;
						pref = 'r';
						continue;
					}
					else
					// last print time
					if  (data.regionMatches(pos, "\\printim", 0, 8))
					{
					    pos += 8;
						pref = 'p';
						continue;
					}
					else
					// year
					if (data.regionMatches(pos, "\\yr", 0, 3))
					{
					    // The key joins the char prefix with the suffix, for example 'c' + "YR"
					    // gives "cYR". After \revtim it gives "rYR", which constructRoot never
					    // reads.
					    pos = readParam(pos + 3, values, 
							pref + "YR");
					    continue;
					}
					else
					// month
					if (data.regionMatches(pos, "\\mo", 0, 3))
					{
					    pos = readParam(pos + 3, values, 
							pref + "MO");
					    continue;
					}
					else
					// day
					if (data.regionMatches(pos, "\\dy", 0, 3))
					{
					    pos = readParam(pos + 3, values, 
							pref + "DY");
					    continue;
					}
					else
					// hour
					if (data.regionMatches(pos, "\\hr", 0, 3))
					{
					    pos = readParam(pos + 3, values, 
							pref + "HR");
					    continue;
					}
					else
					// minute
					if (data.regionMatches(pos, "\\min", 0, 4))
					{
					    pos = readParam(pos + 4, values, 
							pref + "MIN");
					    continue;
					}
					else
					// source word count
					if (data.regionMatches(pos, "\\nofwords", 0, 9))
					{
					    pos = readParam(pos + 9, values, 
							"NOFWORDS");
					    continue;
					}
					else
					// source caharacter count (including spaces)
					if (data.regionMatches(pos, "\\nofcharsws", 0, 11))
					{
					    pos = readParam(pos + 11, values, "NOFCHARSWS");
					    continue;
					}
					else
					// source character count
					if (data.regionMatches(pos, "\\nofchars", 0, 9))
					{
					    pos = readParam(pos + 9, values, 
							"NOFCHARS");
					    continue;
					}
				}
				// Plain text and unrecognised control words advance one character at a time.
				pos++;
			}
		}
		return constructRoot(document, values);
	}
	
	private int readValue(int pos, Hashtable values, String key)
	    throws Exception
	{
	    // The value runs from pos up to end - 1, and scanning resumes at end + 1, past the block
	    // that findBlockEnd located.
	    int end = RTFReader.findBlockEnd(data, pos);
	    String value = normalizeValue(data.substring(pos, end - 1));
		// Angle brackets become entities so the value can be pasted into the XML built by
		// constructRoot. For example "a<b" becomes "a&lt;b", and i += 3 moves past the inserted
		// entity before the loop's own increment.
		for (int i = 0; i < value.length(); i++)
		{
		    if (value.charAt(i) == '<')
		    {
		        value = value.substring(0, i) + "&lt;" + value.substring(i + 1);
		        i += 3;
		    }
		    else
		    if (value.charAt(i) == '>')
		    {
		        value = value.substring(0, i) + "&gt;" + value.substring(i + 1);
		        i += 3;
		    }
		}
		values.put(key, value);
	    return end + 1;
	}
	
	private int readParam(int pos, Hashtable values, String key)
	{
	    String param = "";
		// Collects the decimal digits that directly follow the control word. For "\yr2004\mo" it
		// stores "2004" and returns the index of the next backslash. If there are no digits,
		// nothing is stored and pos is returned unchanged.
		char ch = data.charAt(pos);
		while (ch >= '0' && ch <= '9')
		{
			param += ch;
			ch = data.charAt(++pos);
		}
		if (param.length() == 0)
		{
			return pos;
		}
		values.put(key, param);
		return pos;
	}
	
	private Element constructRoot(Document document, Hashtable values)
	    throws Exception
	{
		StringBuffer b = new StringBuffer();	
		// Each field is written only when its value was found, except title, author and publisher,
		// whose elements are always present even when empty.
		b.append("<TEI.2><teiHeader><fileDesc><titleStmt><title>");	
		if (values.get("TITLE") != null)
		{
			b.append(values.get("TITLE"));
		}
		b.append("</title><author>");
		if (values.get("AUTHOR") != null)
		{
			b.append(values.get("AUTHOR"));
		}
		b.append("</author>");
		if (values.get("OPERATOR") != null)
		{
			b.append("<respStmt><name>")
			 .append(values.get("OPERATOR"))
			 .append("</name></respStmt>");
		}
		b.append("</titleStmt><publicationStmt><publisher>");
		if (values.get("COMPANY") != null)
		{
			b.append(values.get("COMPANY"));
		}
		b.append("</publisher></publicationStmt><sourceDesc><bibl>");
		if (values.get("NOFWORDS") != null)
		{
			b.append("<extent>")
			 .append(values.get("NOFWORDS"))
			 .append(" words</extent>");
		}
		if (values.get("NOFCHARS") != null)
		{
			b.append("<extent>")
			 .append(values.get("NOFCHARS"))
			 .append(" characters</extent>");
		}
		if (values.get("NOFCHARSWS") != null)
		{
			b.append("<extent>")
			 .append(values.get("NOFCHARSWS"))
			 .append(" characters (incl. whitespaces)</extent>");
		}
		b.append("</bibl></sourceDesc></fileDesc>");
		if (values.get("CATEGORY") != null)
		{
	        b.append(constructEncodingDesc((String)values.get("CATEGORY")));
		}
		b.append(constructProfileDesc(values))
		 .append("</teiHeader><text></text></TEI.2>");	
		// The parsed fragment's first child is the TEI.2 element that wraps the whole header.
		return (Element)(XMLParser.parseString(document, 
				b.toString(), null).getFirstChild());
	}
	
	private String constructEncodingDesc(String content)
	{
	    StringBuffer b = new StringBuffer();
	    b.append("<encodingDesc><classDecl><taxonomy><category>")
	     .append(content)
	     .append("</category></taxonomy></classDecl></encodingDesc>");
	    return b.toString();
	}
	
	private String constructProfileDesc(Hashtable values)
	{
	    // profileDesc is left out entirely unless keywords or at least one creation date part was
	    // read.
	    if (!values.containsKey("KEYWORDS") && 
	        !values.containsKey("cYR") && 
			!values.containsKey("cMO") && 
			!values.containsKey("cDY"))
	    {
	        return "";
	    }
	    StringBuffer b = new StringBuffer();
		b.append("<profileDesc>");
		if (values.containsKey("cYR") || 
			values.containsKey("cMO") || 
			values.containsKey("cDY"))
		{
			// Missing date parts are filled with placeholders. With only cYR = "2004" the value is
			// "2004-mm-dd".
			String cDY = (String)(values.get("cDY"));
			if (cDY == null)
			{
			    cDY = "dd";
			}
			String cMO = (String)(values.get("cMO"));
			if (cMO == null)
			{
			    cMO = "mm";
			}
			String cYR = (String)(values.get("cYR"));
			if (cYR == null)
			{
			    cYR = "yyyy";
			}
			b.append("<creation><date value=\"")
			 .append(cYR + "-" + cMO + "-" + cDY)
			 .append("\"></date>");
			// Time is written only when both hour and minute exist, without zero padding, so hour
			// 9 and minute 5 give "9:5".
			if (values.containsKey("cHR") && values.containsKey("cMIN"))
			{
			    b.append("<time value=\"")
			     .append(values.get("cHR"))
			     .append(':');
			    b.append(values.get("cMIN")).append("\"></time>");
			}
			b.append("</creation>");
		}
		if (values.containsKey("KEYWORDS"))
		{
		    b.append("<textClass><keywords><term>")
		     .append(values.get("KEYWORDS"))
		     .append("</term></keywords></textClass>");
		}
		b.append("</profileDesc>");		
		return b.toString();	
	}
	
	private String normalizeValue(String text)
	    throws Exception
	{
		StringBuffer param = new StringBuffer();
		int pos = 0;
		while (pos < text.length())
		{
			char ch = text.charAt(pos);
			if (ch == '\\')
			{
			    // For \'hh the two hex digits after the quote are decoded, pos += 2 lands on the
			    // last digit, and the pos++ below steps past it. For \{, \} and \\ only the
			    // escaped character is kept. For any other character, both the backslash and that
			    // character are dropped.
			    ch = text.charAt(++pos);
				switch (ch)
				{
				case '\'':
					param.append(
					    RTFReader.decodeHex(text.substring(
							pos + 1, pos + 3), encTable));
					pos += 2;
					break;
				case '{':
				case '}':
				case '\\':
				    param.append(ch);
				    break;
				}
				pos++;
				continue;
			}
			param.append(ch);
			pos++;
		}
		return param.toString();
	}
}
