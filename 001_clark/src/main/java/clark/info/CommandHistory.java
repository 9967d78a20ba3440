package clark.info;

import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.util.Vector;

/**
 * Holds the two recent-entry lists of a session, each kept newest first by SysInfo and saved with
 * the rest of the session data.
 */
class CommandHistory {

	Vector xPathHistory;
	Vector urlHistory;

	public CommandHistory() {
		this.xPathHistory = new Vector();
		this.urlHistory = new Vector();
	}

	/**
	 * Writes xpath entries first, then the others under the tag "text"; loadData treats any
	 * element not named "xpath" as a url entry, so the tag name only matters for xpath.
	 */
	public Element toDOM(Document document) {
		Element root = document.createElement("history");
		for (int i = 0; i < this.xPathHistory.size(); i++)
			SysInfoIO.addElement(root, "xpath", this.xPathHistory.get(i).toString());
		for (int i = 0; i < this.urlHistory.size(); i++)
			SysInfoIO.addElement(root, "text", this.urlHistory.get(i).toString());
		return root;
	}

	/**
	 * Expects the first child node of the history element and walks its siblings; both lists are
	 * emptied first, so a null node leaves them empty.
	 */
	public void loadData(Node historyNode) {
		this.xPathHistory.clear();
		this.urlHistory.clear();
		while (historyNode != null) {
			if ((historyNode.getNodeType() != Node.ELEMENT_NODE)) {	// not an element node
				historyNode = historyNode.getNextSibling();
				continue;
			}
			// Elements whose first child is missing or not a text node are skipped, so an empty
			// entry is never added.
			if ((historyNode.getFirstChild() != null) &&
					(historyNode.getFirstChild().getNodeType() == Node.TEXT_NODE))	// text node
				if (historyNode.getNodeName().equals("xpath"))
					this.xPathHistory.add(historyNode.getFirstChild().toString());
				else // url
					this.urlHistory.add(historyNode.getFirstChild().toString());
			historyNode = historyNode.getNextSibling();
		}
	}
}
