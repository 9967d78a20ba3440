package clark.loader.rtf;

import clark.charConverter.CharManager;
import clark.charConverter.EncodingNames;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.loader.XMLReader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

public class RTFReader
{


	/**
	 * Raw text of the \fonttbl group, braces included, as captured by processBlock.
	 */
	private String fontTbl = null;

	private String colorTbl = null;

	private String stylesheet = null;

	/**
	 * Raw text of the \info group, parsed later by RTFInfoReader in readDoc.
	 */
	private String info = null;

	/**
	 * Current encoding id, either from EncodingNames or set by \pc or \pca; -1 until one is seen,
	 * so the first such word always loads a table.
	 */
	private int encoding = -1;

	/**
	 * Character table from CharManager for the current encoding; while it is null, decodeHex
	 * returns the byte value itself as the char.
	 */
	private char[] encTable;

	/**
	 * Shared read position in the RTF text; readData, readGroup, readWord and processBlock all
	 * advance it, so they must work in sequence on the same string.
	 */
	private int index;

	/**
	 * Depth of open braces; reading stops once it falls to zero, after the outermost group closes.
	 */
	private int brCount;

	boolean bold = false;

	boolean italic = false;

	boolean underline = false;

	StringBuffer outData = null;

	/**
	 * One entry per open group: the enclosing group's tag list, with its saved flags and uc count
	 * appended at the end.
	 */
	Stack history = new Stack();

	// entries "+tag" are closed when the group ends, "-tag" are reopened
	LinkedList state = new LinkedList();

	/**
	 * Maps simple control words to replacement text; filled by initTable.
	 */
	Hashtable conv;

	int lastUCValue = 1;

	/**
	 * Appends the flags array and then the uc count to the current list, pushes that list and
	 * starts an empty one; restoreState removes them in reverse order, so the append order here
	 * must match it.
	 */
	public void saveState()
	{
		boolean b[] = new boolean[3];
		b[0] = bold;
		b[1] = italic;
		b[2] = underline;
		state.add(b);

		state.add(new Integer(lastUCValue));

		history.push(state);
		state = new LinkedList();
	}

	public void restoreState()
	{
		// A '}' with nothing saved leaves the current state unchanged.
		if (history.size() == 0)
			return;

		state = (LinkedList) history.pop();

		lastUCValue = ((Integer) state.removeLast()).intValue();

		boolean b[] = (boolean[]) state.removeLast();
		bold = b[0];
		italic = b[1];
		underline = b[2];
	}

	/**
	 * Runs on '}'. Tags opened inside the group ("+") are closed newest first, then tags the group
	 * closed ("-") are reopened, so the outer formatting resumes; for a state of
	 * ["+bold","-italics"] it emits </bold><italics>.
	 */
	public void processEndState()
	{
		for (int i = state.size() - 1; i >= 0; i--)
		{
			String tag = (String) state.get(i);

			if (tag.charAt(0) == '+')
			{
				outData.append('<');
				outData.append('/');
				outData.append(tag.substring(1));
				outData.append('>');
			}
		}

		for (int i = state.size() - 1; i >= 0; i--)
		{
			String tag = (String) state.get(i);

			if (tag.charAt(0) == '-')
			{
				outData.append('<');
				outData.append(tag.substring(1));
				outData.append('>');
			}
		}

		restoreState();
	}

	/**
	 * index starts at the first '{'. Each iteration ends with index++, except in branches that
	 * move index themselves and continue.
	 */
	public void readData(String address) throws Exception
	{
		String data = XMLReader.readData(address, (short) 0, false);
		outData = new StringBuffer(data.length());

		initTable();

		index = data.indexOf('{');

		if (index == -1)
			throw new Exception("No RTF data found in file:" + address);

		brCount = 1;
		StringBuffer textBuffer = new StringBuffer();

		char ch;
		while ((index != -1) && (index < data.length()) && (brCount > 0))
		{
			ch = data.charAt(index);

			switch (ch)
			{
				case '\n':
				case '\r':
					break;

				case '{':
					// processBlock has already moved index past a skipped group, so continue
					// avoids the extra increment and leaves brCount as it is.
					if (processBlock(data))
						continue;

					// Text read so far belongs to the enclosing group, so it is flushed before the
					// state is saved.
					brCount++;
					processBuffer(textBuffer);

					saveState();

					break;

				case '}':
					brCount--;

					// Flushed before processEndState so the group's closing tags follow its own
					// text.
					processBuffer(textBuffer);

					processEndState();
					break;

				case '\\':
					// \{, \} and \\ become literal text; the extra index++ plus the loop increment
					// skip both characters.
					char c = data.charAt(index + 1);

					switch (c)
					{
						case '{':
						case '}':
						case '\\':
							textBuffer.append(c);
							index++;
							break;
						default:
							processBuffer(textBuffer);

							// readGroup leaves index on the first character after the control
							// words, so the loop continues without incrementing.
							processGroup(readGroup(data));
							continue;
					}
					break;

				case '<':
					textBuffer.append("&lt;");
					break;

				case '>':
					textBuffer.append("&gt;");
					break;

				default:
					textBuffer.append(ch);
					break;
			}

			index += 1;
		}

		// Reached only if the data ended before the outer group closed.
		if (textBuffer.length() > 0)
			processBuffer(textBuffer);
	}

	public void processBuffer(StringBuffer textBuffer)
	{
		outData.append(textBuffer.toString());
		textBuffer.delete(0, textBuffer.length());
	}

	/**
	 * Handles each control word in order, writing straight to outData. Formatting words update the
	 * flags and the state list so the group end can undo them. Unknown words are dropped unless
	 * conv has a replacement.
	 */
	public void processGroup(Vector words)
	{
		for (int i = 0; i < words.size(); i++)
		{
			String word = (String) words.get(i);
			if (word.length() == 0)
				continue;

			// For example "u233" becomes the single char with code 233.
			if ((word.charAt(0) == 'u') && (word.charAt(1) >= '0')
					&& (word.charAt(1) <= '9'))
			{
				outData.append(decodeUni(word.substring(1)));
			}
			else if (word.charAt(0) == '\'')
			{
				outData.append(decodeHex(word.substring(1), encTable));
			}
			else if (word.equals("par"))
			{
				// A paragraph break closes the active formatting tags, emits </p><p>, and then
				// reopens those tags in the new paragraph.
				String close = "";
				String open = "";

				if (bold)
				{
					close += "</bold>";
					open += "<bold>";
				}
				if (italic)
				{
					close += "</italics>";
					open += "<italics>";
				}

				if (underline)
				{
					close += "</underlined>";
					open += "<underlined>";
				}

				outData.append(close);
				outData.append("</p><p>");
				outData.append(open);
			}
			else if (word.equals("sect"))
			{
				outData.append("</div><div>");
			}
			else if (word.equals("header") || word.equals("headerl")
					|| word.equals("headerr") || word.equals("headerf"))
			{
				// Recorded with "+" so the end of the header group closes the tag.
				outData.append("<head>");
				state.add("+head");
			}
			else if (word.equals("footer") || word.equals("footerl")
					|| word.equals("footerr") || word.equals("footerf"))
			{
				outData.append("<trailer>");
				state.add("+trailer");
			}
			else if (word.equals("b"))
			{
				// Acts only on a change, so a repeated \b adds no second tag; storeCloseTag
				// records the change for the group end.
				if (bold == false)
				{
					outData.append("<bold>");
					storeCloseTag('+', "bold");
					bold = true;
				}
			}
			else if (word.equals("b0"))
			{
				if (bold == true)
				{
					outData.append("</bold>");
					storeCloseTag('-', "bold");
					bold = false;
				}
			}
			else if (word.equals("i"))
			{
				if (italic == false)
				{
					outData.append("<italics>");
					storeCloseTag('+', "italics");
					italic = true;
				}
			}
			else if (word.equals("i0"))
			{
				if (italic == true)
				{
					outData.append("</italics>");
					storeCloseTag('-', "italics");
					italic = false;
				}
			}
			else if (word.equals("ul"))
			{
				if (underline == false)
				{
					outData.append("<underlined>");
					storeCloseTag('+', "underlined");
					underline = true;
				}
			}
			else if (word.equals("ul0"))
			{

				if (underline == true)
				{
					outData.append("</underlined>");
					storeCloseTag('-', "underlined");
					underline = false;
				}
			}
			else if (word.equals("plain"))
			{
				if (bold == true)
				{
					outData.append("</bold>");
					storeCloseTag('-', "bold");
					bold = false;
				}

				if (italic == true)
				{
					outData.append("</italics>");
					storeCloseTag('-', "italics");
					italic = false;
				}

				if (underline == true)
				{
					outData.append("</underlined>");
					storeCloseTag('-', "underlined");
					underline = false;
				}

			}
			else if (word.startsWith("uc"))
			{
				updateUCValue(word);
			}
			else if (word.equals("pc"))
			{
				// The table is reloaded only when the id actually changes.
				if (encoding != 22)
				{
					encoding = 22;
					encTable = clark.charConverter.CharManager
							.getTable(encoding);
				}
			}
			else if (word.equals("pca"))
			{
				if (encoding != 26)
				{
					encoding = 26;
					encTable = clark.charConverter.CharManager
							.getTable(encoding);
				}
			}
			else if (word.startsWith("ansicpg"))
			{
				// The digits after "ansicpg" are mapped by EncodingNames; -1 means unrecognised
				// and keeps the current encoding.
				int cur = EncodingNames.detectRTFEncoding(word.substring(7));
				if (cur != -1)
				{
					if (cur != encoding)
					{
						encoding = cur;
						encTable = clark.charConverter.CharManager
								.getTable(encoding);
					}
				}

			}
			else
			{
				Object tmpObj = conv.get(word);
				if (tmpObj != null)
					outData.append(tmpObj);
			}
		}
	}

	/**
	 * Replacements for control words with no special handling; "line" becomes an empty lb element,
	 * which cleanGarbage keeps.
	 */
	private void initTable()
	{
		conv = new Hashtable();
		conv.put("line", "<lb/>");
		conv.put("tab", "\t");
		conv.put("emdash", "-");
		conv.put("endash", "-");
		conv.put("lquote", "'");
		conv.put("rquote", "'");
		conv.put("ldblquote", "\"");
		conv.put("rdblquote", "\"");
		conv.put("bullet", " -  ");
		conv.put("|", "|");
		conv.put("~", " ");
		conv.put("-", "-");
		conv.put("_", "-");

	}

	/**
	 * Records a formatting change in the current group's state. If the opposite entry is there
	 * (say "+bold" when bold is turned off in the same group), it is removed, because the tag
	 * opened and closed inside the group and needs nothing at its end. Otherwise the new entry is
	 * added. The search runs newest first and removes one match.
	 */
	public void storeCloseTag(char opSign, String classNameName)
	{
		int negativeSign;
		if (opSign == '-')
			negativeSign = '+';
		else
			negativeSign = '-';

		for (int i = state.size() - 1; i >= 0; i--)
		{
			if (state.get(i).equals((char) negativeSign + classNameName))
			{
				state.remove(i);
				return;
			}

		}

		state.add(opSign + classNameName);

	}

	/**
	 * Collects consecutive control words from index. It stops at text, a brace, or \\, \{ or \},
	 * which readData then treats as literal characters.
	 */
	public Vector readGroup(String fileBuffer)
	{
		Vector words = new Vector();

		while ((index < fileBuffer.length())
				&& (fileBuffer.charAt(index) == '\\')
				&& (fileBuffer.charAt(index + 1) != '\\')
				&& (fileBuffer.charAt(index + 1) != '{')
				&& (fileBuffer.charAt(index + 1) != '}'))
		{
			words.add(readWord(fileBuffer));
		}

		return words;
	}

	/**
	 * Reads one control word from the backslash at index and leaves index just after it. For \'hh
	 * it returns "'" plus the two hex digits, and a symbol word returns the symbol. Otherwise it
	 * takes letters, digits, '-' and '*', so "\b0 text" gives "b0".
	 */
	public String readWord(String fileBuffer)
	{
		StringBuffer word = new StringBuffer(10);

		index++;
		char ch = fileBuffer.charAt(index);

		switch (ch)
		{
			case '\'':
				word.append('\'').append(fileBuffer.charAt(index + 1)).append(
						fileBuffer.charAt(index + 2));
				index += 3;
				return word.toString();
			case '~':
			case '-':
			case '_':
			case ':':
			case '|':
				index++;
				return "" + ch;
		}

		while ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
				|| (ch >= '0' && ch <= '9') || ch == '-' || ch == '*')
		{

			word.append(ch);
			index++;
			ch = fileBuffer.charAt(index);
		}

		// One space after a word is its delimiter and is consumed rather than copied as text.
		if ((ch == ' ') && (word.length() > 0) && (word.charAt(0) != '\''))
		{
			index++;

			ch = fileBuffer.charAt(index);
		}

		// skip the replacement characters that follow a \\uN keyword
		if ((word.length() > 1) && (word.charAt(0) == 'u')
				&& (word.charAt(1) >= '0') && (word.charAt(1) <= '9'))
		{
			int realCount = lastUCValue;
			for (; realCount > 0; realCount--)
			{
				if (ch == '{' || ch == '}')
					return word.toString();

				if (ch == '\\')
				{
					// a \'hh fallback counts as one character
					if ((index + 1 >= fileBuffer.length())
							|| (fileBuffer.charAt(index + 1) != '\''))
						return word.toString();
					// This plus the index++ below covers the four characters of \'hh.
					index += 3;
				}

				index++;
				if (index >= fileBuffer.length())
					break;
				ch = fileBuffer.charAt(index);
			}
		}

		return word.toString();
	}

	/**
	 * An unparseable number yields an empty string, so the keyword adds nothing.
	 */
	public String decodeUni(String unicode)
	{
		try
		{
			int code = Integer.parseInt(unicode);
			return "" + (char) code;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Parses the hex digits, e.g. "e9" to 233, and maps the value through the code-page table when
	 * one is loaded; bad input gives "".
	 */
	public static String decodeHex(String hexa, char table[])
	{
		try
		{
			int code = Integer.parseInt(hexa, 16);
			if (table == null)
				return "" + (char) code;

			else
				return "" + clark.charConverter.CharManager.correctChar(code,
						table);

		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Called with index on a '{'. For a listed destination, the whole group up to its matching '}'
	 * is captured, or dropped for \*\ groups. index is set past it, so readData goes on without
	 * counting those braces. Any other group returns false.
	 */
	public boolean processBlock(String data) throws Exception
	{
		if (data.regionMatches(index + 1, "\\fonttbl", 0, 8))
		{
			int end = findBlockEnd(data, index);
			fontTbl = data.substring(index, end);
			index = end;
			return true;
		}

		if (data.regionMatches(index + 1, "\\colortbl", 0, 9))
		{
			int end = findBlockEnd(data, index);
			colorTbl = data.substring(index, end);
			index = end;
			return true;
		}

		if (data.regionMatches(index + 1, "\\info", 0, 5))
		{
			int end = findBlockEnd(data, index);
			info = data.substring(index, end);
			index = end;
			return true;
		}

		if (data.regionMatches(index + 1, "\\stylesheet", 0, 11))
		{
			int end = findBlockEnd(data, index);
			stylesheet = data.substring(index, end);
			index = end;
			return true;
		}

		if (data.regionMatches(index + 1, "\\*\\", 0, 3))
		{
			index = findBlockEnd(data, index);
			return true;
		}

		return false;

	}


	/**
	 * readData must run first, since it sets outData, info, encTable and conv for the steps below.
	 */
	public Document readDoc(String address) throws Exception
	{
		readData(address);
		String tmpData = RTFUtils.correctXML(outData.toString());

		Document doc = Loader.getEmptyDocument();

		// The first child of the parsed fragment is the body element built by correctXML.
		Element el = (clark.w3c.dom.Element) XMLParser.parseString(doc,
				tmpData, null).getFirstChild();

		RTFUtils.cleanGarbage(el);
		RTFUtils.renameTags(el);

		RTFUtils.correctHeaders(el);

		RTFInfoReader inf = new RTFInfoReader(info, encTable, conv);
		Element root = inf.parseInfo(doc);
		doc.appendChild(root);

		// The converted body goes under the last child of the root built by RTFInfoReader.
		root.getLastChild().appendChild(el);

		return doc;
	}

	private void updateUCValue(String ucWord)
	{
		try
		{
			int tmp = Integer.parseInt(ucWord.substring(2));
			lastUCValue = tmp;
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns the position of the first '{' at or after start that has no backslash before it, or
	 * -1.
	 */
	public static int findBlockStart(String in, int start)
	{
		for (int i = start; i < in.length(); i++)
		{
			i = in.indexOf('{', i);
			if (i == -1)
				break;
			else if (i == 0)
				return i;
			else if (in.charAt(i - 1) != '\\')
				return i;
		}
		return -1;
	}

	/**
	 * Counts nesting from the '{' at start, skipping braces that have a backslash before them, and
	 * returns the position just past the matching '}'. For "{a{b}c}" from 0 it returns 7; it
	 * throws if the text ends first.
	 */
	public static int findBlockEnd(String in, int start) throws Exception
	{
		int openBlocks = 1;
		start++;
		int ifCondition = 0;
		while (start < in.length())
		{
			char ch = in.charAt(start);

			if (ch == '{')
				if (in.charAt(start - 1) == '\\')
				{
					start++;
					continue;
				}
				else
					openBlocks++;

			if (ch == '}')
				if (in.charAt(start - 1) == '\\')
				{
					start++;
					continue;
				}
				else
				{
					openBlocks--;
					if (openBlocks == 0)
					{
						return start + 1;
					}
				}
			start++;
		}

		throw new Exception("Unexpected end of file. Expected '}'.");
	}

}
