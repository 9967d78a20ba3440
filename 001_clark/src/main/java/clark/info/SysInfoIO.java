/*
 * Converts a SysInfo settings object to and from a DOM tree rooted at a SysInfo element. createDOM
 * writes scalar settings as attributes on that root, and writes paths, filters, colors, editor
 * bounds and the nested history, fonts and export-options blocks as child elements. parseDOM reads
 * the same names back, attributes first and then by walking the root's direct children. Each
 * reader falls back to the value already in sInfo when an entry is absent or does not parse, so
 * parsing over a default-filled SysInfo yields defaults for anything the file lacks. The element
 * and attribute names in both methods must stay in step.
 */
package clark.info;

import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Rectangle;

public class SysInfoIO {

	public SysInfoIO() {}
	
	/**
	 * Builds the root on a fresh document from Loader and attaches it as the document element
	 * before filling it, so every child created later shares that owner document.
	 */
	public static Element createDOM(SysInfo sInfo) {
		Document doc = Loader.getEmptyDocument();
		
		Element elem = doc.createElement("SysInfo");
		elem.appendChild(doc.createComment("ClarkSystem generated file. Please do NOT modify!"));
		doc.appendChild(elem);
		
		addElement(elem, "lastInternalOpenFile", sInfo.lastInternalOpenFile);
		addElement(elem, "lastOpenDTD", sInfo.lastOpenDTD);
		addElement(elem, "lastImportedFile", sInfo.lastImportedFile);
		addElement(elem, "lastFSADirectory", sInfo.lastFSADirectory);
		addElement(elem, "lastTokenizerDirectory", sInfo.lastTokenizerDirectory);
		addElement(elem, "lastImportFileDirectory", sInfo.lastImportFileDirectory);
		addElement(elem, "lastExportFileDirectory", sInfo.lastExportFileDirectory);
		addElement(elem, "lastDTDDirectory", sInfo.lastDTDDirectory);
		addElement(elem, "keyboard", sInfo.keyboard);
		addElement(elem, "currentGroup", sInfo.currentGroup);
		
		elem.appendChild(sInfo.history.toDOM(doc));
		elem.appendChild(sInfo.fonts.toDOM(doc));
		
		elem.setAttribute("lastInputEncoding", Integer.toString(sInfo.lastInputEncoding));
		elem.setAttribute("lastOutputEncoding", Integer.toString(sInfo.lastOutputEncoding));
		
		elem.setAttribute("defaultAttributePolicy", ""+sInfo.defaultAttributePolicy);
		elem.setAttribute("status", Long.toString(sInfo.status));
		elem.setAttribute("charCorrector", Integer.toString(sInfo.charCorrector));
		elem.setAttribute("showMemoryMonitor", ""+sInfo.showMemoryMonitor);
		elem.setAttribute("insertParentOptions", Short.toString(sInfo.insertParentOptions));
		elem.setAttribute("showAttr", ""+sInfo.showAttr);
		// LaF is omitted when null; parseDOM then leaves the current value, since it only assigns
		// a non-empty attribute.
		if (sInfo.LaF!=null) elem.setAttribute("LaF", sInfo.LaF);
		
		elem.setAttribute("isValidating", ""+sInfo.isValidating);
		elem.setAttribute("mask", Short.toString(sInfo.mask));
		
		Element acFil = doc.createElement("activeFilters");
		elem.appendChild(acFil);
		// Each filter becomes a filter child whose text is the entry's toString; parseDOM reads
		// them back as strings.
		for (int i=0; i<sInfo.activeFilters.size(); i++)
			addElement(acFil, "filter", sInfo.activeFilters.get(i).toString());
		
		Element colors = doc.createElement("colors");
		elem.appendChild(colors);
		colors.appendChild(encodeColor("tagColor", sInfo.tagColor, doc));
		colors.appendChild(encodeColor("textColor", sInfo.textColor, doc));
		colors.appendChild(encodeColor("attrColor", sInfo.attrColor, doc));
		colors.appendChild(encodeColor("commentColor", sInfo.commentColor, doc));
		colors.appendChild(encodeColor("bgColor", sInfo.bgColor, doc));
		
		elem.appendChild(sInfo.exportOptions.toDOM(doc));
		
		Element eSize = doc.createElement("editorSize");
		elem.appendChild(eSize);
		eSize.setAttribute("x", ""+sInfo.editorSize.x);
		eSize.setAttribute("y", ""+sInfo.editorSize.y);
		eSize.setAttribute("w", ""+sInfo.editorSize.width);
		eSize.setAttribute("h", ""+sInfo.editorSize.height);
		
		Element valcolor = doc.createElement("valcolors");
		elem.appendChild(valcolor);
		valcolor.appendChild(encodeColor("elMislacedColor", sInfo.elMislacedColor, doc));
		valcolor.appendChild(encodeColor("elUnknownColor", sInfo.elUnknownColor, doc));
		valcolor.appendChild(encodeColor("elOthersColor", sInfo.elOthersColor, doc));
		
		valcolor.appendChild(encodeColor("attrIDIDRefColor", sInfo.attrIDIDRefColor, doc));
		valcolor.appendChild(encodeColor("attrOthersColor", sInfo.attrOthersColor, doc));
		
		valcolor.appendChild(encodeColor("constraintsColor", sInfo.constraintsColor, doc));
		
		elem.setAttribute("concMode", Short.toString(sInfo.concMode));
		
		elem.setAttribute("dtdreadch", ""+sInfo.performDTDReadCheck);
		elem.setAttribute("dtdmissch", ""+sInfo.performDTDMissingCheck);
		
		elem.setAttribute("hotKey1", ""+sInfo.hotKey1);
		// -1 means there is no second hot key, so it is written only when set; parseDOM restores
		// -1 when the attribute is missing.
		if (sInfo.hotKey2!=-1) elem.setAttribute("hotKey2", ""+sInfo.hotKey2);
		
		return elem;
	}
	
	/**
	 * Only overwrites fields that the element supplies in a readable form, so sInfo should already
	 * hold defaults. Unrecognised attributes and child elements are ignored.
	 */
	public static void parseDOM(SysInfo sInfo, Element el) {
		sInfo.lastInputEncoding = readInt(el, "lastInputEncoding", sInfo.lastInputEncoding);
		sInfo.lastOutputEncoding = readInt(el, "lastOutputEncoding", sInfo.lastOutputEncoding);
		// The booleans follow two conventions: defaultAttributePolicy, showMemoryMonitor, showAttr
		// and dtdmissch are true only for the exact text true, whereas isValidating and dtdreadch
		// stay true for any value except false.
		sInfo.defaultAttributePolicy = (el.getAttribute("defaultAttributePolicy").equals("true"));
		
		if (el.getAttribute("LaF").length()>0) sInfo.LaF = el.getAttribute("LaF");
		
		sInfo.status = readInt(el, "status", (int)sInfo.status);
		sInfo.charCorrector = readInt(el, "charCorrector", sInfo.charCorrector);
		sInfo.showMemoryMonitor = (el.getAttribute("showMemoryMonitor").equals("true"));
		sInfo.showAttr = (el.getAttribute("showAttr").equals("true"));
		sInfo.insertParentOptions = (short)readInt(el, "insertParentOptions", sInfo.insertParentOptions);
		sInfo.isValidating = !(el.getAttribute("isValidating").equals("false"));
		sInfo.mask = (short)readInt(el, "mask", sInfo.mask);
		sInfo.concMode = (short)readInt(el, "concMode", sInfo.concMode);
		sInfo.performDTDReadCheck = !(el.getAttribute("dtdreadch").equals("false"));
		sInfo.performDTDMissingCheck = (el.getAttribute("dtdmissch").equals("true"));
		
		// Children are matched by name regardless of their order; text, comment and other
		// non-element nodes are skipped before the name check.
		Node n = el.getFirstChild();
		while (n!=null) {
			if (n.getNodeType()!=Node.ELEMENT_NODE) {
				n = n.getNextSibling();
				continue;
			}
			String nn = n.getNodeName();
			if (nn.equals("lastInternalOpenFile"))
				sInfo.lastInternalOpenFile = readStr(n, sInfo.lastInternalOpenFile);
			else if (nn.equals("lastOpenDTD"))
				sInfo.lastOpenDTD = readStr(n, sInfo.lastOpenDTD);
			else if (nn.equals("lastImportedFile"))
				sInfo.lastImportedFile = readStr(n, sInfo.lastImportedFile);
			else if (nn.equals("lastFSADirectory"))
				sInfo.lastFSADirectory = readStr(n, sInfo.lastFSADirectory);
			else if (nn.equals("lastTokenizerDirectory"))
				sInfo.lastTokenizerDirectory = readStr(n, sInfo.lastTokenizerDirectory);
			else if (nn.equals("lastImportFileDirectory"))
				sInfo.lastImportFileDirectory = readStr(n, sInfo.lastImportFileDirectory);
			else if (nn.equals("lastExportFileDirectory"))
				sInfo.lastExportFileDirectory = readStr(n, sInfo.lastExportFileDirectory);
			else if (nn.equals("lastDTDDirectory"))
				sInfo.lastDTDDirectory = readStr(n, sInfo.lastDTDDirectory);
			else if (nn.equals("keyboard"))
				sInfo.keyboard = readStr(n, sInfo.keyboard);
			else if (nn.equals("currentGroup"))
				sInfo.currentGroup = readStr(n, sInfo.currentGroup);
			else if (nn.equals("history"))
				sInfo.history.loadData(n.getFirstChild());
			else if (nn.equals("fonts"))
				sInfo.fonts.loadData(n.getFirstChild());
			else if (nn.equals("colors")) {
				NodeList nl = n.getChildNodes();
				for (int i=0; i<nl.getLength(); i++) {
					Node no = nl.item(i);
					if (no.getNodeType()!=Node.ELEMENT_NODE) continue;
					// Each color child is routed by its target attribute; a target that matches no
					// field, or components that fail in getColor, leave the field unchanged.
					String target = ((Element)no).getAttribute("target");
					if (target.equals("tagColor")) sInfo.tagColor = getColor((Element)no, sInfo.tagColor);
					if (target.equals("textColor")) sInfo.textColor = getColor((Element)no, sInfo.textColor);
					if (target.equals("attrColor")) sInfo.attrColor = getColor((Element)no, sInfo.attrColor);
					if (target.equals("commentColor")) sInfo.commentColor = getColor((Element)no, sInfo.commentColor);
					if (target.equals("bgColor")) sInfo.bgColor = getColor((Element)no, sInfo.bgColor);
				}
			}
			else if (nn.equals("activeFilters")) {
				// The list is emptied only when an activeFilters element is present, so a file
				// without one keeps the current filters; children with no leading text node give
				// null from readStr and are dropped.
				sInfo.activeFilters.clear();
				NodeList nl = n.getChildNodes();
				for (int i=0; i<nl.getLength(); i++) {
					Node no = nl.item(i);
					if (no.getNodeType()!=Node.ELEMENT_NODE) continue;
					String f = readStr(no, null);
					if (f!=null) sInfo.activeFilters.add(f);
				}
			}
			else if (nn.equals("exportOptions"))
				sInfo.exportOptions.loadData((Element)n);
			else if (nn.equals("editorSize")) {
				Element ee = (Element)n;
				// All four numbers must parse before editorSize is replaced; if any is missing or
				// malformed, the old rectangle stays.
				try {
					int x = Integer.parseInt(ee.getAttribute("x"));
					int y = Integer.parseInt(ee.getAttribute("y"));
					int w = Integer.parseInt(ee.getAttribute("w"));
					int h = Integer.parseInt(ee.getAttribute("h"));
					sInfo.editorSize = new Rectangle(x, y, w, h);
				} catch (Exception e) {}
			}
			else if (nn.equals("valcolors")) {
				NodeList nl = n.getChildNodes();
				for (int i=0; i<nl.getLength(); i++) {
					Node no = nl.item(i);
					if (no.getNodeType()!=Node.ELEMENT_NODE) continue;
					String target = ((Element)no).getAttribute("target");
					if (target.equals("elMislacedColor")) sInfo.elMislacedColor = getColor((Element)no, sInfo.elMislacedColor);
					if (target.equals("elUnknownColor")) sInfo.elUnknownColor = getColor((Element)no, sInfo.elUnknownColor);
					if (target.equals("elOthersColor")) sInfo.elOthersColor = getColor((Element)no, sInfo.elOthersColor);
					
					if (target.equals("attrIDIDRefColor")) sInfo.attrIDIDRefColor = getColor((Element)no, sInfo.attrIDIDRefColor);
					if (target.equals("attrOthersColor")) sInfo.attrOthersColor = getColor((Element)no, sInfo.attrOthersColor);
					
					if (target.equals("constraintsColor")) sInfo.constraintsColor = getColor((Element)no, sInfo.constraintsColor);
				}
			}
			n = n.getNextSibling();
		}
		
		sInfo.hotKey1 = readInt(el, "hotKey1", sInfo.hotKey1);
		// Defaults to -1 rather than the current value, so a file written without hotKey2 clears
		// any previously loaded second key.
		sInfo.hotKey2 = readInt(el, "hotKey2", -1);
	}
	
	// helpers
	private static Color getColor(Element el, Color def) {
		// Parse failures and Color's range check on 0..255 both land in the catch, so r=300 or a
		// missing g returns def unchanged.
		try {
			int r = Integer.parseInt(el.getAttribute("r"));
			int gg = Integer.parseInt(el.getAttribute("g"));
			int b = Integer.parseInt(el.getAttribute("b"));
			return new Color(r, gg, b);
		} catch (Exception e) {}
		return def;
	}
	
	/**
	 * Creates the child from node's owner document, so node must already belong to a document,
	 * gives it one text node holding value, appends it under node and returns the new child.
	 */
	public static Element addElement(Node node, String name, String value) {
		Element e = node.getOwnerDocument().createElement(name);
		e.appendChild(node.getOwnerDocument().createTextNode(value));
		node.appendChild(e);
		return e;
	}
	/**
	 * Writes a color element tagged with target=name; only red, green and blue are stored, so
	 * alpha is not kept.
	 */
	private static Element encodeColor(String name, Color col, Document doc) {
		Element e = doc.createElement("color");
		e.setAttribute("target", name);
		e.setAttribute("r", ""+col.getRed());
		e.setAttribute("g", ""+col.getGreen());
		e.setAttribute("b", ""+col.getBlue());
		return e;
	}
	
	/**
	 * Returns def when the attribute is missing, empty or not a decimal integer; for example,
	 * hotKey2="x" yields the -1 that parseDOM passes in.
	 */
	public static int readInt(Element elem, String attr, int def) {
		try {
			return Integer.parseInt(elem.getAttribute(attr));
		} catch (Exception e) {}
		return def;
	}
	private static String readStr(Node node, String def) {
		// Returns def unless the first child is a text node; only that first child is read, so
		// text split across several nodes or preceded by a comment falls back to def.
		if (node.getFirstChild()==null || node.getFirstChild().getNodeType()!=Node.TEXT_NODE) return def;
		return node.getFirstChild().toString();
	}
}// SysInfoIO
