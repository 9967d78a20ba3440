/*
 * Holds the fonts for six editor areas and serializes them as a fonts element with one font child
 * per area, keyed by a comp attribute. loadData walks the sibling chain that starts at the node it
 * is given, which SysInfoIO passes as the first child of fonts.
 */
package clark.info;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.Font;

class SystemFonts {
	
	public SystemFonts() {}
	
	public String toString() {
		return "Text: "+textWindow.name+" st= "+textWindow.style+" sz= "+textWindow.size+"\n"+
			"Tree: "+treeWindow.name+" st= "+treeWindow.style+" sz= "+treeWindow.size+"\n"+
			"Attr: "+attributeTable.name+" st= "+attributeTable.style+" sz= "+attributeTable.size+"\n"+
			"Error: "+errorMessages.name+" st= "+errorMessages.style+" sz= "+errorMessages.size+"\n"+
			"Table: "+table.name+" st= "+table.style+" sz= "+table.size+"\n"+
			"Field: "+field.name+" st= "+field.style+" sz= "+field.size;
	}
	
	/**
	 * Every area starts as plain 12-point Monospaced and keeps that font unless loadData finds a
	 * valid entry for it.
	 */
	ClarkFont textWindow = new ClarkFont("Monospaced", Font.PLAIN, 12);
	ClarkFont treeWindow = new ClarkFont("Monospaced", Font.PLAIN, 12);
	ClarkFont attributeTable = new ClarkFont("Monospaced", Font.PLAIN, 12);
	ClarkFont errorMessages = new ClarkFont("Monospaced", Font.PLAIN, 12);
	ClarkFont table = new ClarkFont("Monospaced", Font.PLAIN, 12);
	ClarkFont field = new ClarkFont("Monospaced", Font.PLAIN, 12);
	
	public clark.w3c.dom.Element toDOM(Document doc) {
		Element el = doc.createElement("fonts");
		// The two parallel arrays pair each font with the comp name that loadData matches on, so
		// an entry renamed here must be renamed there too.
		ClarkFont[] fonts = new ClarkFont[6];
		String[] name = new String[6];
		fonts[0] = textWindow; name[0] = "textWindow";
		fonts[1] = treeWindow; name[1] = "treeWindow";
		fonts[2] = attributeTable; name[2] = "attributeTable";
		fonts[3] = errorMessages; name[3] = "errorMessages";
		fonts[4] = table; name[4] = "table";
		fonts[5] = field; name[5] = "field";
		for (int i=0; i<6; i++) {
			Element e = doc.createElement("font");
			e.setAttribute("comp", name[i]);
			e.setAttribute("name", fonts[i].name);
			e.setAttribute("style", ""+fonts[i].style);
			e.setAttribute("size", ""+fonts[i].size);
			el.appendChild(e);
		}
		return el;
	}
	
	public void loadData(Node node) {
		while (node!=null) {
			if (node.getNodeType()!=Node.ELEMENT_NODE || !node.getNodeName().equals("font")) {
				node = node.getNextSibling();
				continue;
			}
			Element element = (Element)node;
			try {
				int size = Integer.parseInt(element.getAttribute("size"));
				int style = Integer.parseInt(element.getAttribute("style"));
				String fontn = element.getAttribute("name");
				String compo = element.getAttribute("comp");
				
				// Entries with sizes outside 5..50 or an empty name are ignored, so size="60"
				// keeps the previous font; a non-numeric size or style throws into the empty catch
				// and skips only that entry.
				if (size>4 && size<51 && fontn.length()>0) {
					// An unknown comp matches none of these and changes nothing; when a comp
					// repeats, the later entry wins.
					if (compo.equals("textWindow")) textWindow = new ClarkFont(fontn, style, size);
					if (compo.equals("treeWindow")) treeWindow = new ClarkFont(fontn, style, size);
					if (compo.equals("attributeTable")) attributeTable = new ClarkFont(fontn, style, size);
					if (compo.equals("errorMessages")) errorMessages = new ClarkFont(fontn, style, size);
					if (compo.equals("table")) table = new ClarkFont(fontn, style, size);
					if (compo.equals("field")) field = new ClarkFont(fontn, style, size);
				}
			} catch (Exception e) {
			}
			node = node.getNextSibling();
		}
	}
} // SystemFonts
