/*
 * Rewrites character data in a DOM subtree in place, either turning entity references into literal
 * characters or the reverse, with the direction fixed at construction. start requires at least one
 * filter name and builds convTable from the filters loaded through EntityManager.importFilter. If
 * any filter failed to load, it asks the user whether to go on, then passes the node to
 * processNode. processNode converts text, comment and CDATA data and element attribute values,
 * recursing through element children. Every conversion reads the shared convTable, so start (or
 * initConvTable) must run before processNode.
 */
package clark.entities;

import clark.editor.ClarkEditor;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

public class EntityProcessor {
	public static final short 	ENTITY_TO_CHAR = 0,
								CHAR_TO_ENTITY = 1;
	private short direction;
	private Vector filters;
	private Hashtable convTable;
	private String errors = "";
	
	public EntityProcessor(short direction, Vector filters) {
		this.direction = direction;
		this.filters = filters;
	}
	
	public void start(Node node) {
		if (filters==null || filters.size()==0) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "No entity filters added. Processing cancelled!");
			return;
		}
		initConvTable();
		if (errors.length()>0)
			if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
				"Unable to load filter(s):\n" + errors + "Proceed anyway?", 
				"Error In Loading Filters", JOptionPane.YES_NO_OPTION) == 
				JOptionPane.NO_OPTION) return;
		processNode(node);
	}
		
	public void processNode(Node node) {
		if (node.getNodeType()==Node.TEXT_NODE ||
			node.getNodeType()==Node.COMMENT_NODE ||
			node.getNodeType()==Node.CDATA_SECTION_NODE) {
			CharacterData cd = (CharacterData)node;
			String str = cd.getData();
			// Whitespace-only data is left as it is, so spacing between tags is never converted.
			if (!str.trim().equals("")) {
				cd.setData(convertString(str));
			}
		}
		else if (node.getNodeType()==Node.ELEMENT_NODE) {
			NodeList children = node.getChildNodes();
			NamedNodeMap attrs = node.getAttributes();
			// Attribute values are converted before the element's children are visited.
			for (int i=0; i<attrs.getLength(); i++) {
				String str = convertString(attrs.item(i).getNodeValue());
				attrs.item(i).setNodeValue(str);
			}
			for (int i=0; i<children.getLength(); i++)
				processNode(children.item(i));
		}
	}
	
	private String convertString(String str) {
		// Any direction value other than ENTITY_TO_CHAR converts characters to entities.
		return (direction==ENTITY_TO_CHAR) ? toCharacters(str) : toEntities(str);
	}

	// replace entity refs with chars
	private String toCharacters(String str) {
		boolean isentity = false;
		StringBuffer sb = new StringBuffer(str.length());
		String key = "";
		for (int i=0; i<str.length(); i++) {
			// A ';' closes a key only after an '&' opened one. A second '&' flushes the pending
			// key unchanged and starts a new one, so "&x &amp;" keeps "&x " and looks up "&amp;".
			// Unknown keys come back as written.
			if (str.charAt(i)==';' && isentity) {
				sb.append(getChar(key+';'));
				isentity = false;
				key = "";
			}
			else {
				if (str.charAt(i)=='&')
					if (!isentity)
						isentity = true;
					else {
						sb.append(key);
						key = "";
					}
				if (isentity) 
					key += str.charAt(i);
				else sb.append(str.charAt(i));
			}
		}
		// A key still open at the end is kept as written, so "a&b" stays "a&b".
		if (isentity) sb.append(key);
		return sb.toString();
	}

	// replace chars with entity refs
	private String toEntities(String str) {
		// Each character is looked up on its own; if the table maps '<' to "&lt;", then "a<b"
		// becomes "a&lt;b".
		StringBuffer sb = new StringBuffer(str.length());
		for (int i=0; i<str.length(); i++)
			sb.append(getEntity(str.charAt(i)));
		return sb.toString();
	}

	private void initConvTable() {
		convTable = new Hashtable(50);
		int counter = 0;
		for (int i=0; i<filters.size(); i++) {
			Vector glist = EntityManager.importFilter((String)filters.get(i));
			// A filter that yields no items is added to errors by name, one per line, and start
			// shows that list.
			if (glist.size()==0) errors += ((String)filters.get(i)) + "\n";
			else 
				for (int j=0; j<glist.size(); j++) {
					counter++;
					Vector litem = (Vector)glist.get(j);
					// Element 0 of each item is the entity string and element 2 is its Character.
					// The direction decides which one is the key, and a later filter overwrites an
					// earlier entry with the same key.
					if (direction==ENTITY_TO_CHAR) 
						convTable.put((String)litem.get(0), litem.get(2));
					else convTable.put(litem.get(2), litem.get(0));
				}
		}
	}
		
	private String getChar(String en) {
		Character c = (Character)convTable.get(en);
		// An unknown entity comes back unchanged, including its '&' and ';'.
		if (c==null) return en;
		else return ""+c.charValue();
	}

	private String getEntity(char c) {
		String s = (String)convTable.get(new Character(c));
		if (s==null) return ""+c;
		else return s;
	}
}
