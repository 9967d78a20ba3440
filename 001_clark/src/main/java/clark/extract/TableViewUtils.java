/*
 * Static helpers for the extraction table views. They write a row's comment into its XML node,
 * flatten whitespace for one-line display, render a DOM subtree as tag text filtered by a
 * LayoutManager, and set the column widths and editors of the key tables. The two rendering
 * methods share a one-element boolean array across the recursion to decide whether a text node
 * needs a leading space. initCommom holds the setup that both key-table variants share and runs
 * before their own column settings.
 */
package clark.extract;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.editor.LayoutManager;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class TableViewUtils {

	/**
	 * A non-empty ncomment updates the text of the first Comment child, or creates a Comment
	 * element with a text node; an empty one removes the first Comment child if there is one. A
	 * null ncomment throws NullPointerException on length().
	 */
	public static void updateComment(String ncomment, Node comment) {
		Node ctext;
		Element newelt;
		LinkedList clist;
		
		if (ncomment.length() != 0) {
			clist = MainXPath.processXPath("Comment/text()", comment);
			if (clist.size() != 0) {
				// update existing comment element
				ctext = (Node)clist.removeFirst();
				// Only the first matching text node is changed; any others stay as they were.
				ctext.setNodeValue(ncomment);
			} else {
				// create new comment element
				newelt = comment.getOwnerDocument().createElement("Comment");
				comment.appendChild(newelt);
				newelt.appendChild(comment.getOwnerDocument().createTextNode(ncomment));
			}
		} else {
			clist = MainXPath.processXPath("Comment", comment);
			if (clist.size() != 0) {
				((Node)clist.get(0)).getParentNode().removeChild( (Node)clist.get(0) );
			}
		}
	}
    
	/**
	 * Tabs and newlines become [TAB] and [NL] markers when format is true, otherwise single
	 * spaces; all other characters are copied unchanged.
	 */
	public static String clearWhiteSpace(String m, boolean format) {
	
		StringBuffer temp = new StringBuffer(m.length());
		char m1;
		
		// removing tabs and newlines
		for (int x =0; x < m.length(); x++) {
			m1 = m.charAt(x);
			if ( m1 == '\t' ) {
				if (format) temp.append("[TAB]");
				else temp.append(" ");
			} else if ( m1 == '\n' ) {
				if (format) temp.append("[NL]");
				else temp.append(" ");
			} else if (m1 == '\r') {
				// A carriage return is dropped when it follows or precedes a newline, so each \r\n
				// or \n\r pair yields one marker, and a lone \r counts as a newline. Example with
				// format true: "a\r\nb", "a\n\rb" and "a\rb" all give "a[NL]b".
				if (!(x==0) && m.charAt(x-1) == '\n') {
					// won't append anything
				} else if ( x==m.length()-1 || m.charAt(x+1) != '\n' ) {
					if (format) temp.append("[NL]");
					else temp.append(" ");
				}
			} else {
				temp.append(m1);
			}
		}
		
		return(temp.toString());
	}
    
    /**
     * Renders only the children of n, not n itself; spaceValue starts false, so the first text
     * node gets no leading space.
     */
    public static String treeToString(Node n, LayoutManager lm) {
    	boolean[] spaceValue = {false};
    	StringBuffer result = new StringBuffer();
    	Node m; 
    	
    	if (n.hasChildNodes()) {
	    	m = n.getFirstChild(); 
	    	result.append(treeToStringRecursive(m, spaceValue, lm));
	    	while (m.getNextSibling() != null) {
		    	m = m.getNextSibling();
			result.append(treeToStringRecursive(m, spaceValue, lm));
		}
	}
    
    	return(result.toString());
    }
    
    /**
     * spaceValue[0] is true right after a text node and false after any visible tag, so adjacent
     * text nodes are joined by one space. Example: text "a" and "b" inside sibling w elements give
     * "a b" when the w tags are hidden, but "<w>a</w><w>b</w>" when they are visible.
     */
    public static StringBuffer treeToStringRecursive(Node n, boolean[] spaceValue, LayoutManager lm) {
	Node m;
	
	if (n.getNodeType() == Node.TEXT_NODE) {
		StringBuffer result = 
			new StringBuffer( (spaceValue[0] ? " " : "") + ((Text)n).getData());
		spaceValue[0] = true;
		return(result);
	} else if (n.getNodeType() == Node.ELEMENT_NODE) {
		int gindex;
		boolean tagVisible = true, childrenVisible = true;
		
		// A null lm, or a tag name it returns index -1 for, leaves both the tag and its children
		// visible.
		gindex = -1;
		if (lm != null) gindex = lm.getIndex(n.getNodeName());
		
		if (gindex > -1) {
			tagVisible = lm.isTagVisible(gindex);
			childrenVisible = lm.areChildrenVisible(gindex);
		}
		
		// opening tag
		StringBuffer result = new StringBuffer();
		if (tagVisible) { // only shows tag if lm says should
			spaceValue[0] = false;
			result.append(("<"+n.getNodeName()));
		    	NamedNodeMap attrs = n.getAttributes();
		    	if (attrs.getLength() == 0) {
				result.append(">");
			} else {
				for (int i = 0; i < attrs.getLength(); i++) {
				    	Attr attr = (Attr)attrs.item(i);
				    	result.append(" "+attr.getName()+"="+"\""+attr.getValue()+"\"");
				}
				result.append(">");
			}
		}

		// With the tag hidden and children shown, the children are inlined without markup; with
		// children hidden, a visible tag renders as an empty open and close pair.
		if (n.hasChildNodes() && childrenVisible) { // only show children if lm says should
			m = n.getFirstChild(); 
		    	result.append(treeToStringRecursive(m, spaceValue, lm));
	    		while (m.getNextSibling() != null) {
				m = m.getNextSibling();
				result.append(treeToStringRecursive(m, spaceValue, lm));
			}
		}
		
		if (tagVisible) {  // only show if tag is visible
			spaceValue[0] = false;
			result.append(("</" + n.getNodeName() +">"));
		}
		
	return(result);
	}
	
	
    // Node types other than text and element contribute nothing to the output.
    return(new StringBuffer());
    }

	// Dialog Setup Stuff
	
	private static void initCommom(JTable t) {
	//selection box for sorting
		JComboBox sortBox = new JComboBox();
		sortBox.addItem("Asc");
		sortBox.addItem("Desc");
	//selection box for LC / I / RC
		JComboBox LCIRCBox = new JComboBox();
		LCIRCBox.addItem("");
		LCIRCBox.addItem("LC");
		LCIRCBox.addItem("I");
		LCIRCBox.addItem("RC");
	
		t.setFont(ClarkEditor.SYSINFO.getTableViewFont());
	
		// Columns 0 to 5 are addressed by index, so the table must have at least six columns or
		// getColumn throws.
		t.getColumnModel().getColumn(0).setPreferredWidth(60);
		t.getColumnModel().getColumn(2).setPreferredWidth(55);
		t.getColumnModel().getColumn(3).setPreferredWidth(55);
		t.getColumnModel().getColumn(4).setPreferredWidth(55);
		t.getColumnModel().getColumn(5).setPreferredWidth(55);
	
		t.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(LCIRCBox));
		t.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		t.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(sortBox));
		((DefaultCellEditor)t.getColumnModel().getColumn(1).getCellEditor()).setClickCountToStart(1);
	
		// Reordering is disabled so view column indices stay equal to the model indices that the
		// per-column editors and widths above assume.
		t.getTableHeader().setReorderingAllowed(false);
		t.setRowSelectionAllowed(false);
		t.setRowHeight(22);
		t.setIntercellSpacing(new Dimension(4,2));
		t.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}
    
	public static void setKeyTableDTD(JTable t) {
		initCommom(t);
		t.getColumnModel().getColumn(1).setMinWidth(440);
	}
	
	public static void setKeyTableADV(JTable t) {
		initCommom(t);
		// The ADV variant also needs columns 6 and 7; column 7 edits through a combo whose first
		// entry, [NoTokenizer], comes before the tokenizer names in enumeration order.
		JComboBox Tokbox = new JComboBox();
		Tokbox.addItem("[NoTokenizer]");
		Enumeration names = ClarkEditor.MEMORY.getTokenizersNames();
		while (names.hasMoreElements()) {
			Tokbox.addItem(names.nextElement());
		}
		t.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		t.getColumnModel().getColumn(1).setPreferredWidth(260);
		t.getColumnModel().getColumn(6).setPreferredWidth(55);
		t.getColumnModel().getColumn(7).setPreferredWidth(125);
		t.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(Tokbox));
	}
}
