/*
 * Manages a grammar-group panel inside the multi-apply framework. The user picks grammar queries
 * from the document store, and they are listed in a table. generateQuery writes their names into a
 * "grammargroupquery" document, and setQuery rebuilds the list from such a document. Rows live in
 * three parallel Vectors in queries (name, a constant Integer, loaded root element) that
 * MultiQueryTModel also reads, so each add or remove must touch all three at the same index and
 * then fire a table event. model and table are created in initSpecificPanel, and the methods that
 * fire events use them.
 */
package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.internalFiles.DocumentSelector;
import clark.internalFiles.DocumentUtils;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.multiApply.AbstractMultiApply;
import clark.multiApply.multitool.MultiQueryTModel;
import clark.tokenizer.TokeTable;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GrammarGroupDialog extends AbstractMultiApply {

	/**
	 * Index i of each Vector describes the same row, so the three must always stay the same
	 * length.
	 */
	private Vector[] queries;
	private MultiQueryTModel model;
	private TokeTable table;
	private JDialog dialog;
	private boolean modified = false;
	/**
	 * Missing names, each followed by ", "; it is cleared only by setQuery.
	 */
	private String invalidEntries = "";

	public GrammarGroupDialog() {
		// Create dialog
		super("Grammar Group Manager");
		resetQueries();
	}

	/**
	 * A name already listed is added again as another row that reuses its loaded element. A name
	 * whose file check throws is recorded in invalidEntries. A load that returns null is skipped
	 * silently, and a load error is shown and skipped.
	 */
	private void addQueries(Vector names) {
		DocumentManager dm = DocumentManager.getManager();

		for (int i = 0; i < names.size(); i++) {
			String qName = ((String)names.get(i));
			int index = queries[0].indexOf(qName);
			Element response;

			if (index != -1) {
				response = (Element)queries[2].get(index);
			}
			else {
				DOMInfo info = null;
				response = null;

				try {
					DocumentUtils.descr2file(qName); // Check for its existance

				}
				catch (Exception ex) {
					invalidEntries += qName + ", ";
					continue;
				}

				try {
					info = dm.loadDocByDescription(qName);
					if (info == null) continue;
					response = info.root.getDocumentElement();
				}
				catch (Exception ex) {
					JOptionPane.showMessageDialog(this,
							"The system was not able to load a query:\n" +
							ex.getMessage(),
							"Error Reading Query",
							JOptionPane.ERROR_MESSAGE);
					continue;
				}
			}

			queries[0].add(qName);
			// Every row gets the same value 4 in the middle column.
			queries[1].add(new Integer(4));
			queries[2].add(response);

		}

	}

	/**
	 * Creates the Vectors on first use and afterwards clears them in place, so the same Vector
	 * objects stay in use.
	 */
	private void resetQueries() {
		if (queries == null) {
			queries = new Vector[3];
			queries[0] = new Vector();
			queries[1] = new Vector();
			queries[2] = new Vector();
		}
		else {
			queries[0].clear();
			queries[1].clear();
			queries[2].clear();
		}
	}

	public void resetDialog() {
		// The old size is taken before clearing, so the delete event covers the old rows; three
		// rows give rows 0 to 2.
		int size = queries[0].size();
		resetQueries();
		if (size > 0) model.fireTableRowsDeleted(0, size - 1);

		modified = false;
	}

	public boolean isContentModified() {
		return modified;
	}

	public void setContentModified(boolean b) {
		modified = b;
	}



	/**
	 * Run when the user presses event buttons.
	 *
	 * @param evt the actionevent
	 */
	public void eventPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("Add Grammar Query")) {
			DocumentSelector selector = new DocumentSelector(this,
					"Root : SYSTEM : Queries : Grammar");

			Object[] names = selector.showDialog();
			if (names == null || names.length == 0) return;

			// The selection is rejected when the last child of the chosen group yields -1 from
			// getFolderProcessor.
			if (DocumentUtils.getFolderProcessor(selector.getSelectionGroup().getLastChild()) == -1) {
				JOptionPane.showMessageDialog(this,
						"The selected documents either do not represent tool queries,\n" +
						"or they do not appear in an appropriate group.",
						"No Queries",
						JOptionPane.ERROR_MESSAGE);

				return;
			}

			Vector newQ = new Vector();
			// The first new row index is taken before addQueries appends the new rows.
			int first = model.getRowCount();

			for (int i = 0; i < names.length; i++) {
				newQ.add(names[i]);
			}

			addQueries(newQ);
			if (model.getRowCount() > first) model.fireTableRowsInserted(first, model.getRowCount() - 1);
			modified = true;
		}

		else if (evt.getActionCommand().equals("Remove Grammar Query")) {
			// Get selection
			int selRow = table.getSelectedRow();
			// Single-selection mode means at most this one row is removed.
			if (selRow == -1) return;

			queries[0].remove(selRow);
			queries[1].remove(selRow);
			queries[2].remove(selRow);

			model.fireTableRowsDeleted(selRow, selRow);

			modified = true;

		}
	}

	/**
	 * Only the names are written; the middle column and the loaded elements are not saved.
	 */
	public Document generateQuery() {
		Document doc = Loader.getEmptyDocument();

		Element node = doc.createElement("grammargroupquery");
		doc.appendChild(node);

		for (int i = 0; i < queries[0].size(); i++) {
			Element n = doc.createElement("query");
			n.appendChild(doc.createTextNode(queries[0].get(i).toString()));
			node.appendChild(n);
		}

		return doc;
	}

	public int getToolID() { return 5; }

	public String setQuery(Document responseDoc) {
		LinkedList qNodes = MainXPath.processXPath("/query/text()", responseDoc.getDocumentElement());

		resetQueries();

		// With no query nodes, the cleared list stands and an empty message is returned.
		if (qNodes.size() == 0) return "";

		Vector buffer = new Vector();
		invalidEntries = "";

		for (ListIterator iter = qNodes.listIterator(); iter.hasNext();) {
			Node n = (Node)iter.next();
			// Each text node goes through addQueries on its own, reusing one single-element
			// buffer.
			buffer.clear();
			buffer.add(n.toString());

			addQueries(buffer);
		}

		if (queries[0].size() > 0) {
			model.fireTableRowsInserted(0, queries[0].size() - 1);
		}
		else model.fireTableStructureChanged();

		modified = false;

		// The substring drops the trailing ", "; for example "a, b, " is reported as "a, b".
		if (invalidEntries.length() > 0) {
			return "<!> The following Grammars are missing, and they are excluded:\n" +
					invalidEntries.substring(0, invalidEntries.length() - 2) + ";\n";
		}
		else return "";
	}

	public String getApproveButtonText() {
		return "Apply";
	}

	public JPanel initSpecificPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Grammar Queries"));

		// The model is built on the same queries array that the add, remove and reset code
		// changes.
		model = new MultiQueryTModel(queries);
		model.hideMid();

		table = new TokeTable(model);
		table.setPrimitive();
		table.getColumnModel().getColumn(1).setMaxWidth(100);

		table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		table.getTableHeader().setReorderingAllowed(false);
		table.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		JScrollPane jsp = new JScrollPane(table);
		jsp.setPreferredSize(new Dimension(300, 100));
		panel.add(jsp, "Center");

		// Adding command buttons
		JPanel panel2 = new JPanel(new GridLayout(3, 1, 2, 2));

		JButton button = new JButton("Add Grammar Query");
		button.addActionListener(this);
		panel2.add(button);

		button = new JButton("Remove Grammar Query");
		button.addActionListener(this);
		panel2.add(button);

		JPanel fill = new JPanel();

		fill.add(panel2);
		panel.add(fill, "East");

		return panel;
	}
}
