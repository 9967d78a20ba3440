package clark.statistics;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The "Info" window for one node of the tree: its path, type and name, and what its subtree
 * holds.
 */
public class NodeInfo extends JDialog implements ActionListener {

	private Node node;

	/**
	 * Counters filled by count(): elements, attributes, text nodes, comments, processing
	 * instructions and characters of text in the subtree (the node itself included).
	 */
	private int elements, attributes, texts, comments, pis, chars;

	public NodeInfo(Node node) {
		super(ClarkEditor.clarkFrame, "Info", true);
		this.node = node;

		count(node);

		String value = node.getNodeType() == Node.ELEMENT_NODE ? "" : node.getNodeValue();
		if (value == null)
			value = "";
		if (value.length() > 80)
			value = value.substring(0, 80) + "...";

		int children = 0;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			children++;

		String path;
		try {
			path = evalXPathExpr(node);
		} catch (NullPointerException e) {
			path = "";
		}

		Object[][] data = {
			{ "XPath", path },
			{ "Node Type", getTypeName(node.getNodeType()) },
			{ "Node Name", node.getNodeName() },
			{ "Value", value },
			{ "Children", String.valueOf(children) },
			{ "Elements", String.valueOf(elements) },
			{ "Attributes", String.valueOf(attributes) },
			{ "Text Nodes", String.valueOf(texts) },
			{ "Characters", String.valueOf(chars) },
			{ "Comments", String.valueOf(comments) },
			{ "Processing Instructions", String.valueOf(pis) } };
		Object[] columns = { "Property", "Value" };

		JTable table = new JTable(data, columns) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		table.setRowHeight(20);
		table.getTableHeader().setReorderingAllowed(false);
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(350);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(500, 250));

		JButton close = new JButton("Close");
		close.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(close);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add("Center", scroll);
		panel.add("South", buttons);
		setContentPane(panel);
		getRootPane().setDefaultButton(close);
		pack();
		setLocationRelativeTo(ClarkEditor.clarkFrame);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}

	private void count(Node n) {
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE:
			elements++;
			NamedNodeMap attrs = n.getAttributes();
			if (attrs != null)
				attributes += attrs.getLength();
			break;
		case Node.ATTRIBUTE_NODE:
			attributes++;
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			texts++;
			chars += n.getNodeValue() == null ? 0 : n.getNodeValue().length();
			break;
		case Node.COMMENT_NODE:
			comments++;
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			pis++;
			break;
		}
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			count(c);
	}

	private static String getTypeName(short type) {
		switch (type) {
		case Node.ELEMENT_NODE:
			return "Element";
		case Node.ATTRIBUTE_NODE:
			return "Attribute";
		case Node.TEXT_NODE:
			return "Text";
		case Node.CDATA_SECTION_NODE:
			return "CDATA Section";
		case Node.COMMENT_NODE:
			return "Comment";
		case Node.PROCESSING_INSTRUCTION_NODE:
			return "Processing Instruction";
		case Node.DOCUMENT_NODE:
			return "Document";
		default:
			return "Other (" + type + ")";
		}
	}

	/**
	 * A location path that selects exactly this node when evaluated from the document element,
	 * for which a leading "/" stands: "/self::TEI" for the document element itself,
	 * "/body[1]/p[3]/text()[2]" or "/body[1]/@id" below it. A node outside a document gives a
	 * NullPointerException.
	 */
	public static String evalXPathExpr(Node node) {
		if (node.getNodeType() == Node.DOCUMENT_NODE)
			node = ((Document) node).getDocumentElement();
		String path = evalPath(node);
		if (path.equals("/"))
			return "/self::" + node.getNodeName();
		return path;
	}

	/**
	 * As evalXPathExpr, but the document element gives "/".
	 */
	private static String evalPath(Node node) {
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			Node owner = node.getParentNode();
			String base = evalPath(owner);
			return (base.equals("/") ? "" : base) + "/@" + ((Attr) node).getName();
		}

		Node parent = node.getParentNode();
		if (parent == null) {
			if (node.getOwnerDocument() != null
			    && node == node.getOwnerDocument().getDocumentElement())
				return "/";
			throw new NullPointerException("The node is not in a document");
		}
		// The document element is the root of the path.
		if (parent.getNodeType() == Node.DOCUMENT_NODE && node.getNodeType() == Node.ELEMENT_NODE)
			return "/";

		String step;
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			step = node.getNodeName();
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			step = "text()";
			break;
		case Node.COMMENT_NODE:
			step = "comment()";
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			step = "processing-instruction()";
			break;
		default:
			throw new NullPointerException("No path for node type " + node.getNodeType());
		}

		// Position among the preceding siblings the same step selects.
		int pos = 1;
		for (Node s = node.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
			if (sameStep(s, node))
				pos++;
		}

		String base = evalPath(parent);
		return (base.equals("/") ? "" : base) + "/" + step + "[" + pos + "]";
	}

	private static boolean sameStep(Node a, Node b) {
		short ta = a.getNodeType() == Node.CDATA_SECTION_NODE ? Node.TEXT_NODE : a.getNodeType();
		short tb = b.getNodeType() == Node.CDATA_SECTION_NODE ? Node.TEXT_NODE : b.getNodeType();
		if (ta != tb)
			return false;
		if (ta == Node.ELEMENT_NODE)
			return a.getNodeName().equals(b.getNodeName());
		return true;
	}
}
