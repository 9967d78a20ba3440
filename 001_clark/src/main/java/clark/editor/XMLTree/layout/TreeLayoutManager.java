package clark.editor.XMLTree.layout;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * This class manages a database for all layout specifications
 * on element names used in an XML document.
 *
 */
public class TreeLayoutManager implements Serializable {
	/**
	 * The keys in this array are element names.
	 */
	private Vector[] data;

	/**
	 * Indicates whether per element tree layout data is used;
	 * <code>false</code> - normal tree rendering, no per element tree
	 * layout data
	 */
	private boolean enabled;

	/**
	 * Indicates whether the original element tooltip
	 * is preserved. Otherwise the tooltip is generated
	 * with this layout.
	 */
	private boolean keepOriginalToolTip;

	/**
	 * Constructs a new empty layout manager.
	 */
	public TreeLayoutManager() {
		enabled = false;
		keepOriginalToolTip = true;
		data = new Vector[4];
		data[0] = new Vector(); // names
		data[1] = new Vector(); // colors (indexes)
		data[2] = new Vector(); // patterns
		data[3] = new Vector(); // strings
	}

	/**
	 * Adds a new element name to the database and returns
	 * its position in it.
	 * 
	 * @param name The given element name.
	 * @return The position of the newly added name in 
	 * the database or the previous existing one if it already
	 * exists in.
	 */
	public int addName(String name) {
		for (int i = 0; i < data[0].size(); i++) {
			int res = name.compareTo((String) data[0].get(i));
			if (res == 0) {
				return i;
			}
			if (res < 0) {
				data[0].insertElementAt(name, i);
				return i;
			}
		}
		data[0].add(name);
		return data[0].size() - 1;
	}
	
	/**
	 * @return Returns the length of the database.
	 */
	public int getLength() {
		return data[0].size();
	}

	/**
	 * Assigns a color index of the layout manager to an element name.
	 * 
	 * @param pos The position in the database of the element name.
	 * @param colorId The index of a color in the database of colors.
	 */
	public void putColor(int pos, Integer colorId) {
		if (data[0].size() == data[1].size()) {
			data[1].setElementAt(colorId, pos);
		} else {
			if (pos == data[1].size()) {
				data[1].add(colorId);
			} else {
				data[1].insertElementAt(colorId, pos);
			}
		}
	}

	/**
	 * Assigns a string to an element name.
	 * 
	 * @param pos The position in the database of the element name.
	 * @param string The string to be assigned.
	 */
	public void putString(int pos, String string) {
		if (data[0].size() == data[3].size()) {
			data[3].setElementAt(string, pos);
		} else {
			if (pos == data[3].size()) {
				data[3].add(string);
			} else {
				data[3].insertElementAt(string, pos);
			}
		}
	}

	/**
	 * Getter for the color of the tree view for 
	 * the element name at a given position in the database.
	 * 
	 * @param pos The given position of the element name.
	 * @return The color of the tree view for the 
	 * element name at the given position in the database.
	 */
	public Color getColor(int pos) {
		return decodeColor(((Integer) data[1].get(pos)).intValue());
	}

	/**
	 * Getter for the index of the color in the color database.
	 *
	 * @param pos The given position of the element name.
	 * @return The color index stored in the database.
	 */
	public int getColorIndex(int pos) {
		return ((Integer) data[1].get(pos)).intValue();
	}

	/**
	 * Assigns a pattern to an element name.
	 * 
	 * @param pos The position in the database of the element name.
	 * @param pattern The pattern to be assigned.
	 */
	public void putPattern(int pos, LinkedList pattern) {
		if (data[0].size() == data[2].size()) {
			data[2].setElementAt(pattern, pos);
		} else {
			if (pos == data[2].size()) {
				data[2].add(pattern);
			} else {
				data[2].insertElementAt(pattern, pos);
			}
		}
	}

	/**
	 * Searches in the database for a given element name and
	 * returns its position.
	 * 
	 * @param element The given element name.
	 * @return The position in the database of the given element name
	 * or <code>-1</code> if it is not found.
	 */
	public int getIndex(String element) {
		if (data[0].size() == 0) {
			return -1;
		}
		int low = 0,
		high = data[0].size() - 1;
		do {
			int med = (low + high) / 2;
			int comp = element.compareTo((String) data[0].get(med));
			if (comp == 0) {
				return med;
			}
			if (comp < 0) {
				high = med - 1;
			} else {
				low = med + 1;
			}
		} while (low <= high);
		return -1;
	}

	/**
	 * Parses a given pattern and returns it as a sequence of text patterns
	 * and dynamic expressions. The parsing takes into account escape symbols
	 * '^{' and splits the pattern into text segments.
	 * 
	 * @param pattern Textual representation of the pattern 
	 * consisting of text segments and/or expressions written between '{' and '}'.
	 * @param guiIndex The row where this pattern is found.
	 * @return A pattern generated from the given string.
	 * @throws Exception When the pattern is syntactically incorrect.
	 */
	public static LinkedList parsePattern(String pattern, int guiIndex) throws Exception {
		LinkedList res = new LinkedList();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char token = pattern.charAt(i);
			if (token == '{' && (i == 0 || pattern.charAt(i - 1) != '^')) {
				int closeIndex = pattern.indexOf('}', i);
				if (closeIndex == -1) {
					throw new Exception("Expected '}' at row " + (guiIndex + 1) + ".");
				}
				if (buf.length() > 0) {
					filterForEsc(buf);
					res.add(buf.toString());
					buf = new StringBuffer();
				}
				if (pattern.charAt(i + 1) == '@') {
					String attrName = pattern.substring(i + 2, closeIndex).trim();
					if (attrName.length() == 0) {
						throw new Exception("Invalid attribute name at row " + (guiIndex + 1) + ".");
					}
					// attribute references are marked with a leading '\u0001'
					res.add('\u0001' + attrName);
					i = closeIndex;
				} else if (pattern.charAt(i + 1) == '%') {
					String keyName = pattern.substring(i + 2, closeIndex).trim();
					if (keyName.length() == 0) {
						throw new Exception("Invalid key name at row " + (guiIndex + 1) + ".");
					}
					String xp = ClarkEditor.MEMORY.getXPathMacro(keyName);
					if (xp == null) {
						throw new Exception("Key name not found at row " + (guiIndex + 1) + " : '"
								+ keyName + "'.");
					}
					try {
						res.add(MainXPath.compile(xp));
					} catch (ParseException ex) {
						throw new Exception("Error compiling key '" + xp + "' at row " + (guiIndex + 1)
								+ " :\n" + ex.getMessage());
					}
					i = closeIndex;
				} else {
					try {
						res.add(MainXPath.compile(pattern.substring(i + 1, closeIndex).trim()));
					} catch (ParseException ex) {
						throw new Exception("Error compiling XPath at row " + (guiIndex + 1)
								+ " :\n" + ex.getMessage());
					}
					i = closeIndex;
				}
			} else {
				buf.append(token);
			}
		}
		if (buf.length() > 0) {
			filterForEsc(buf);
			res.add(buf.toString());
		}
		if (res.size() == 0) {
			res = null;
		}
		return res;
	}

	/**
	 * All escape sequences are removed from the given pattern.
	 * 
	 * @param buf The given pattern.
	 */
	public static void filterForEsc(StringBuffer buf) {
		for (int i = indexOf(buf, "^{"); i != -1; i = indexOf(buf, "^{", i)) {
			buf.deleteCharAt(i);
		}
	}

	/**
	 * Searches for a given token in a string.
	 * 
	 * @param buf The given string.
	 * @param token The given token.
	 * @return The smallest index of the token 
	 * found in the string or <code>-1</code> if not found.
	 */
	public static int indexOf(StringBuffer buf, String token) {
		return indexOf(buf, token, 0);
	}

	/**
	 * Searches for a given token in a string at a position 
	 * greater or equal to a given one.
	 * 
	 * @param buf The given string.
	 * @param token The given token.
	 * @param pos The given position.
	 * @return The smallest index >= pos of the token
	 * found in the string or <code>-1</code> if not found.
	 */
	public static int indexOf(StringBuffer buf, String token, int pos) {
		boolean flag = false;
		for (int i = pos; i < buf.length(); i++) {
			flag = buf.charAt(i) == token.charAt(0);
			if (flag && i + token.length() <= buf.length()) {
				for (int j = 1; j < token.length(); j++) {
					flag = buf.charAt(i + j) == token.charAt(j);
					if (!flag) {
						break;
					}
				}
				if (flag) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Generates a string from a given element and a pattern
	 * present at a row in the database.
	 * 
	 * @param guiIndex The row at which the pattern is found.
	 * @param element The given element.
	 * @return The string obtained by evaluating the pattern
	 * for this element.
	 */
	public String getText(int guiIndex, Element element) {
		LinkedList pattern = (LinkedList) data[2].get(guiIndex);
		if (pattern == null) {
			return null;
		}
		String str = "";
		for (int i = 0; i < pattern.size(); i++) {
			if (pattern.get(i) instanceof GeneralNode) {
				AtomicObject res = MainXPath.executeCanonical((GeneralNode) pattern.get(i), element);
				switch (res.getType()) {
				case 1: // node set
					LinkedList set = (LinkedList) res.getTarget();
					for (int j = 0; j < set.size(); j++) {
						Node n = (Node) set.get(j);
						switch (n.getNodeType()) {
						case Node.ELEMENT_NODE:
							str += ((Node) set.get(j)).getNodeName();
							break;
						case Node.ATTRIBUTE_NODE:
							str += ((Node) set.get(j)).getNodeValue();
							break;
						case Node.TEXT_NODE:
							str += ((Node) set.get(j)).toString();
							break;
						default:
							str += ((Node) set.get(j)).getNodeValue();
							break;
						}
						if (j < set.size() - 1) {
							str += " ";
						}
					}
					break;
				case 3: // number
					Double num = (Double) res.getTarget();
					if (num.intValue() == num.doubleValue()) {
						str += num.intValue();
					} else {
						str += num.doubleValue();
					}
					break;
				default:
					str += res.getTarget().toString();
					break;
				}
			} else {
				String chunk = pattern.get(i).toString();
				if (chunk.charAt(0) == '\u0001') {
					str += element.getAttribute(chunk.substring(1).trim());
				} else {
					str += chunk;
				}
			}
		}
		return str;
	}

	/**
	 * Getter for the original pattern of an element name at a given row.
	 * 
	 * @param guiIndex The given row
	 * @return The pattern of the name at row guiIndex.
	 */
	public String getPattern(int guiIndex) {
		return (String) data[3].get(guiIndex);
	}

	/**
	 * @param enabled <code>true</code> - tree view with per element layout data;
	 *                <code>false</code> - normal tree view.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return Whether the layout is enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Constructs a color from a representative code.
	 * 
	 * @param color The given code.
	 * @return The color associated with the given code. 
	 */
	public static Color decodeColor(int color) {
		switch (color) {
		case 0:
			return Color.white; // white
		case 1:
			return Color.green; // green
		case 2:
			return Color.blue; // blue
		case 3:
			return Color.red; // red
		case 4:
			return Color.black; // black
		case 5:
			return Color.gray; // gray
		case 6:
			return Color.lightGray; // light gray
		case 7:
			return Color.cyan; // cyan
		case 8:
			return Color.yellow; // yellow
		case 9:
			return Color.orange; // orange
		case 10:
			return Color.pink; // pink
		case 11:
			return Color.magenta; // magenta
		default:
			return null;
		}
	}

	/**
	 * Recompiles all pattern segments if they contain dynamic expressions i.e. keys.
	 * This is necessary after the change of the here used key definitions.
	 */
	public void recompileKeys() {
		for (int i = 0; i < data[2].size(); i++) {
			if (containsKeys((String) data[3].get(i))) {
				try {
					data[2].setElementAt(parsePattern((String) data[3].get(i), -1), i);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Checks whether a pattern contains dynamic expressions i.e. keys.
	 * 
	 * @param pattern The given pattern.
	 * @return <code>true</code> if the given pattern contains keys;
	 * <code>false</code> otherwise.
	 */
	private boolean containsKeys(String pattern) {
		for (int j = -1; ; ) {
			j = pattern.indexOf("{%", j + 1);
			if (j == -1) {
				break;
			} else {
				if (j == 0) {
					return true;
				}
				if (pattern.charAt(j - 1) != '^') {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes all data stored in this layout database.
	 */
	public void clearAll() {
		data[0].clear();
		data[1].clear();
		data[2].clear();
		data[3].clear();
	}

	/**
	 * Updates this layout manager according to the latest version
	 * of the DTD to which it pertained. It removes all obsolete element
	 * names from the database.
	 * 
	 * @param dtd The latest version of the DTD.
	 */
	public void update(DTD dtd) {
		for (int i = 0; i < data[0].size(); i++) {
			if (!dtd.isElementDeclared((String) data[0].get(i))) {
				data[0].remove(i);
				data[1].remove(i);
				data[2].remove(i);
				data[3].remove(i);
				i--;
			}
		}
	}

	/**
	 * @return Whether the original tooltip is preserved.
	 */
	public boolean isOriginalToolTip() {
		return keepOriginalToolTip;
	}

	/**
	 * Setter for preserving the original tooltip.
	 * 
	 * @param keepOriginalToolTip <code>true</code> 
	 * if the original tooltip is to be preserved;
	 * <code>false</code> otherwise.
	 */
	public void setOriginalToolTip(boolean keepOriginalToolTip) {
		this.keepOriginalToolTip = keepOriginalToolTip;
	}
}
