/*
 * Table model that holds parsed query results as TraleInfo rows, shown as Id, Query and Saved
 * columns. addItem splits a raw result line into a query and AVM data. save, load, view and
 * getAllResults each rebuild an AVM document from a row's data through AVMParser. They then, in
 * turn, write it to a file, open it in the editor, show an indented text view, or return every
 * root and empty the table. No cell can be edited; only save changes a row, by marking it saved.
 */
package clark.trale;

import clark.choosers.DTDChooser;
import clark.common.ClarkFileChooser;
import clark.editor.ClarkEditor;
import clark.loader.DOMPrinter;
import clark.loader.DefaultFileFilter;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.validator.Errors;
import clark.w3c.dom.CharacterData;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.awt.Cursor;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

public class TraleTableManager extends AbstractTableModel {

	/**
	 * Rows in display order; an index into this list is the table row index that save, load and
	 * view receive.
	 */
	private LinkedList items = new LinkedList();
    /**
     * Column classes are resolved by name on first use and cached in these static fields.
     */
    static Class numberClass;
    static Class textFieldClass;


	public void addItem(String s) {
	//query(data,[...])
		StringBuffer str = new StringBuffer(s);
		// A line starting with !newdata( loses its first eight characters, which leaves the
		// opening parenthesis, and the rest goes to getBrkExpr. Any other line is cut so that it
		// starts at its first double quote; a line with no quote gives indexOf -1, and delete then
		// throws.
		if(s.startsWith("!newdata(")) {
			str.delete(0,8);
			AVMParser.getBrkExpr(str);
		} else {
			int ind = s.indexOf("\"");
			str.delete(0,ind);
		}
		// The buffer left after getString becomes the row's data, with at most one leading space
		// removed below; an empty remainder makes charAt throw.
		String query = AVMParser.getString(str);
		//delete the extra coma
		if(str.charAt(0) == ' ') {
			str.deleteCharAt(0);
		}

		// Ids count from 1 in the order rows are added; because getAllResults clears the list,
		// numbering starts over after it.
		TraleInfo item = new TraleInfo(items.size()+1, str.toString(),query,false);
		items.add(item);
		fireTableDataChanged();
	}


	public void save(int pos) {
		TraleInfo aux = (TraleInfo)items.get(pos);
		// A row that is already saved is skipped, so choosing Save again does nothing.
		if(aux.getSaved()) {
			return;
		}
		//create DOMDocument from item
		Document doc = Loader.getEmptyDocument();
		Element root = doc.createElement("AVM");
		doc.appendChild(root);
		root.setAttribute("query",aux.getQuery());
		//Transform to a node and pass
		AVMParser.generateXMLFromAVM(aux.getData(),doc,root);
		// The row is marked saved only when saveToFile reports success; cancelling the file dialog
		// or a write error leaves it unsaved.
		if(saveToFile(root,doc)) {
			aux.setSaved();
			items.set(pos,aux);
			fireTableDataChanged();
		}
	}


	public void load(int pos) {
		//create DOMDocument from item
		TraleInfo aux = (TraleInfo)items.get(pos);

		Document doc = Loader.getEmptyDocument();
		Element root = doc.createElement("AVM");
		root.setAttribute("query",aux.getQuery());
		//Transform to a node and pass
		AVMParser.generateXMLFromAVM(aux.getData(),doc,root);
		// Here the AVM content is built under the root before the root is attached to the
		// document, unlike in save.
		doc.appendChild(root);
		//Opens the result in a new window for editing


		String title = "AVM Structure";
		// Cancelling the DTD choice discards the built document without opening anything.
		String name = new DTDChooser("Choose a DTD for the AVM Structure").showDialog();
		if (name == null) {
			return;
		}
		String path = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(name);

		//create domInfo
		DOMInfo domInfo = new DOMInfo(doc, name, path, title, null, new Errors());
		Long docID = ClarkEditor.MEMORY.putDocument(domInfo);

		//opens result in a window for viewing
		ClarkEditor.clarkFrame.showDocument(docID);

	}

	public LinkedList getAllResults() {

		LinkedList res = new LinkedList();

        ClarkEditor.clarkFrame.setStatus("Compiling trees...");

		// Each row becomes its own document, and the root element is what gets returned; the table
		// is emptied afterwards, so a second call returns an empty list.
		for(int i=0; i<items.size(); i++) {
			TraleInfo aux = (TraleInfo)items.get(i);

			Document doc = Loader.getEmptyDocument();
			Element root = doc.createElement("AVM");
			root.setAttribute("query",aux.getQuery());
			//Transform to a node and pass
			AVMParser.generateXMLFromAVM(aux.getData(),doc,root);
			doc.appendChild(root);

			res.add(root);
		}

		//clean
		items.clear();
		fireTableDataChanged();
		return res;

	}


	//builds an indented text view of the AVM tree
	private void generateView(Node node, int c, StringBuffer sb) {

		// Each node's line starts with c+1 spaces. For example, a struc at c=0 writes one space
		// and "(", renders its children at c=0, so one space each, and then writes ")" with no
		// spaces because addSpace(-1) appends nothing. A reentr numbered 3 at c=0 writes one space
		// and "[3]", then its children at c=4 add five more spaces on the same line.
		addSpace(c,sb);

		if(node.getNodeType()==Node.ELEMENT_NODE) {
			Element node2 = (Element)node;
			String name = node2.getNodeName();
			if(name.equals("AVM")) {
				sb.append("AVM\n");

				parseCh(node2,c,sb);
			}
			else if(name.equals("reentr")) {
				// [3]
				String val = "["+node2.getAttribute("number")+"]";
				sb.append(val);
				parseCh(node2,c+val.length(),sb);
			}
			else if(node2.getNodeName().equals("struc")) {
				sb.append("(\n");
				parseCh(node2,c-1, sb);
				addSpace(c-1, sb);
				sb.append(")\n");
			}
			else if(node2.getNodeName().equals("neset")) {
				sb.append("{\n");
				parseCh(node2,c,sb);
				addSpace(c,sb);
				sb.append("}\n");
			}
			else if(node2.getNodeName().equals("item")) {
				// item and any render only their first child, one level shallower, after the
				// spaces already written for this node.
				generateView(node2.getFirstChild(), c-1, sb);
			}
			else if(node2.getNodeName().equals("any")) {
				generateView(node2.getFirstChild(), c-1, sb);
			}
			else if(node2.getNodeName().equals("nelist")) {
				sb.append("<");
				parseCh(node2,c-1,sb);
				addSpace(c-1,sb);
				sb.append(">\n");
			}
			else if(node2.getNodeName().equals("elist")) {
				sb.append("<>\n");
			}
			else if(node2.getNodeName().equals("eset")) {
				sb.append("{}\n");
			}
			else if(node2.getNodeName().equals("ref")) {
				sb.append("["+node2.getAttribute("target")+"\n");
			}
			else if(node2.getNodeName().equals("relation")) {
				sb.append(node2.getAttribute("functor")+"(\n");
				parseCh(node2,c,sb);
				addSpace(c,sb);
				sb.append(")\n");
			}
			else if(node2.getNodeName().equals("function")) {
				sb.append(node2.getAttribute("functor")+"(\n");
				parseCh(node2,c,sb);
				addSpace(c,sb);
				sb.append(")\n");
			}
			else if(node2.getNodeName().equals("feature")) {
				sb.append(node2.getAttribute("fn"));
				parseCh(node2,c,sb);
			}
			else if(node2.getNodeName().equals("type")) {
				sb.append(node2.getAttribute("name")+"\n");
			}
			else if(node2.getNodeName().equals("tree")) {
			}
			else {
				// An element with an unlisted name just renders its children and ends the line.
				parseCh(node2,c,sb); //calls generateView for its children
				sb.append("\n");
			}

		} else {
			//all other node types are treated as character data
			sb.append(((CharacterData)node).getData()+"\n");
		}
	}

	/**
	 * Children are rendered one level deeper than the c passed in.
	 */
	private void parseCh(Element node2,int c,StringBuffer sb) {
		NodeList list = node2.getChildNodes();
		c++;
		for(int i2=0; i2<list.getLength(); i2++) {
			generateView(list.item(i2), c, sb);
		}
	}


	private void addSpace(int count,StringBuffer s) {
		// count+1 spaces are written, so a count of -1 or lower writes none.
		for(int i=0; i<count+1; i++) {
			s.append(" ");
		}
	}


	private boolean saveToFile(Node node, Document doc) {
	    // The export directory is remembered even when the dialog is cancelled.
	    ClarkFileChooser fc = new ClarkFileChooser (ClarkEditor.SYSINFO.getLastExportFileDirectory(),"Save","Save",ClarkEditor.SYSINFO.getOutEncoding());
		int returnVal = fc.showDialog (ClarkEditor.clarkFrame,"Save");
		ClarkEditor.SYSINFO.updateLastExportFileDirectory(fc.getCurrentDirectory().getAbsolutePath());
		 if (returnVal != ClarkFileChooser.APPROVE_OPTION) {
			return false;
		}

		// The selected filter's id is used as the output encoding.
		Short encoding = ((DefaultFileFilter)fc.getFileFilter()).getId();

		 try {

			DOMPrinter.printDOM(node,fc.getSelectedFile().getAbsolutePath(),
			                    null, null, encoding.shortValue(), false);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
			return false;


		}

		// After a successful write the user may open the AVM; cancelling the DTD choice still
		// counts as a successful save.
		if(JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Open the file?","Open?",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				String name = new DTDChooser("Choose a DTD for "+fc.getSelectedFile().getAbsolutePath()).showDialog();
			if(name == null) {
				return true;
			}
			String path = ClarkEditor.MEMORY.dtdManager.getDoctypeOfDTD(name);

           			ClarkEditor.clarkFrame.setStatus("Loading document");

					ClarkEditor.clarkFrame.getCursor();
					ClarkEditor.clarkFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					// The frame stays disabled while the copy is built and shown, and is
					// re-enabled at the end.
					ClarkEditor.clarkFrame.setEnabled(false);

					doc = Loader.getEmptyDocument();
					Node node2 = Loader.adoptSubtree(doc, node);
					doc.appendChild(node2);
					((Element)doc.getFirstChild()).normalize();
					// The written subtree is adopted into a fresh empty document, and normalize
					// merges adjacent text nodes before it is stored under the AVM Structure
					// title.
					Long docID = ClarkEditor.MEMORY.insertDocument(doc, name, path, "AVM Structure");

					//Show up results
					ClarkEditor.FRAME_ADAPTER.needsValidation = true;
					ClarkEditor.clarkFrame.showDocument(docID);

					ClarkEditor.clarkFrame.setEnabled(true);

		}
		return true;
	}



	public void view(int pos) {
		TraleInfo aux = (TraleInfo)items.get(pos);
		// The title shows the zero-based table row.
		JDialog dial = new JDialog(ClarkEditor.clarkFrame,"View : "+aux.getQuery()+" at row "+pos,true); //modal dialog
		Document doc = Loader.getEmptyDocument();
		Element root = doc.createElement("AVM");
		root.setAttribute("query",aux.getQuery());
		//Transform to a node and pass
		AVMParser.generateXMLFromAVM(aux.getData(),doc,root);
		StringBuffer sb = new StringBuffer();
		generateView(root,0,sb);
		JTextArea area = new JTextArea(sb.toString());
		area.setEditable(false);
		area.setLineWrap(true);
		JScrollPane scr = new JScrollPane(area);
		scr.setPreferredSize(new Dimension(400,300));
		dial.getContentPane().add("Center",scr);
		dial.pack();
		// The dialog is modal, so this call blocks until the user closes it.
		dial.show();

	}



	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return items.size();
	}


	/**
	 * Column 0 reports Number, so the table uses its number renderer for ids; every other column
	 * reports ClarkTextField.
	 */
	public Class getColumnClass(int i) {
		switch(i) {
			case 0:
				return (numberClass == null ? (numberClass = classForName("java.lang.Number")) : numberClass);
		}
		return (textFieldClass == null ? (textFieldClass = classForName("clark.editor.ClarkTextField")) : textFieldClass);
	}

	public Object getValueAt(int row, int col) {
		switch(col) {
			case 0:
				return new Integer(((TraleInfo)items.get(row)).getId());
			case 1:
				return ((TraleInfo)items.get(row)).getQuery();
			case 2:
				return new Boolean(((TraleInfo)items.get(row)).getSaved());
		}
		// A column index outside 0 to 2 yields an empty string.
		return "";
	}

	public String getColumnName(int col) {
		switch(col) {
			case 0:
				return "Id";
			case 1:
				return "Query";
			case 2:
				return "Saved";
		}
		return "";
	}

	//no cell is editable
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public void setValueAt(Object o, int row, int col) {

	}

	/**
	 * Replacing the listener list drops every registered listener, so tables attached earlier stop
	 * receiving change events.
	 */
	public void clearListeners() {
		listenerList = new EventListenerList();
	}

    /**
     * A missing class is rethrown as NoClassDefFoundError, which is an Error, so callers need no
     * checked exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
