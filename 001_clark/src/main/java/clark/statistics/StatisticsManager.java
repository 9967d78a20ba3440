package clark.statistics;

import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.extract.ColumnTableManager;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.sort.KeyTable;
import clark.sort.KeyTableManager;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.KeyLoader;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The Statistics dialog: the nodes to count (XPath), the sort keys that group them, and the
 * tokenizer and token categories for counting words. The query it writes is described at the top
 * of StatisticsProcessor.
 */
public class StatisticsManager extends AbstractMultiApply {
	private ClarkComboBox xpathField;
	private KeyTableManager keys;
	private KeyTable keytable;
	private JComboBox tokeSelector;
	private ColumnTableManager filterManager;
	private JTable filterTable;

	/**
	 * The xpath, tokenizer and categories as last loaded or saved, for isContentModified.
	 */
	private String lastXPath = "";
	private String lastTokenizer = "";
	private LinkedList lastCategories = new LinkedList();

	public StatisticsManager() {
		super("Statistics");
	}

	/**
	 * Statistics results use statistics.dtd.
	 */
	public String getToolDtd() {
		return "statistics.dtd";
	}

	public String getApproveButtonText() {
		return "Count";
	}

	public int getToolID() {
		return 14;
	}

	public JPanel initSpecificPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// ------------------------------ Select input panel
		JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		xpathField = new ClarkComboBox();
		xpathField.setPreferredSize(new Dimension(300, 20));
		selectPanel.add(new JLabel("Select Nodes :"));
		selectPanel.add(xpathField);
		selectPanel.add(new JLabel("(XPath Expression)"));
		panel.add(selectPanel);

		// ------------------------------ Keys panel
		JComboBox tokenizers = new JComboBox();
		tokenizers.addItem("[NoTokenizer]");
		Enumeration e = ClarkEditor.MEMORY.getTokenizersNames();
		while (e.hasMoreElements())
			tokenizers.addItem(e.nextElement());

		JComboBox extra = new JComboBox();
		extra.addItem("Asc");
		extra.addItem("Desc");

		keys = new KeyTableManager(true, (byte) 0);
		keytable = new KeyTable(keys);
		keytable.setFont(ClarkEditor.SYSINFO.getTableViewFont());
		// Column 0 holds the key expression; column 6 is the tokenizer column.
		keytable.getColumnModel().getColumn(0).setMinWidth(160);
		keytable.getColumnModel().getColumn(1).setMinWidth(55);
		keytable.getColumnModel().getColumn(2).setMinWidth(55);
		keytable.getColumnModel().getColumn(3).setMinWidth(55);
		keytable.getColumnModel().getColumn(4).setMinWidth(55);
		keytable.getColumnModel().getColumn(5).setMinWidth(55);
		keytable.getColumnModel().getColumn(6).setMinWidth(125);
		keytable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new ClarkTextField()));
		((DefaultCellEditor) keytable.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(1);
		keytable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(extra));
		keytable.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(tokenizers));
		keytable.getTableHeader().setReorderingAllowed(false);
		keytable.setRowSelectionAllowed(false);
		keytable.setRowHeight(22);
		keytable.setIntercellSpacing(new Dimension(4, 2));

		JComponent keysScroll = new JScrollPane(keytable);
		keysScroll.setPreferredSize(new Dimension(600, 100));
		JPanel keysPanel = new JPanel();
		keysPanel.setBorder(BorderFactory.createTitledBorder("Sort Keys"));
		keysPanel.add(keysScroll);
		panel.add(keysPanel);

		// ------------------------------ Tokenizer and its categories
		tokeSelector = new JComboBox();
		// Index 0 means no word counting.
		tokeSelector.addItem("No Tokenizer");
		e = ClarkEditor.MEMORY.getTokenizersNames();
		while (e.hasMoreElements())
			tokeSelector.addItem(e.nextElement());
		tokeSelector.setActionCommand("Tokenizer");
		tokeSelector.addActionListener(this);

		JPanel tokeSelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tokeSelPanel.add(new JLabel("Choose Tokenizer: "));
		tokeSelPanel.add(tokeSelector);
		panel.add(tokeSelPanel);

		filterManager = new ColumnTableManager(new Vector(), "Tokenizer category", true);
		filterTable = new JTable(filterManager);
		filterTable.getTableHeader().addMouseListener(filterManager);
		filterTable.getTableHeader().setReorderingAllowed(false);
		JComponent filterScroll = new JScrollPane(filterTable);
		filterScroll.setPreferredSize(new Dimension(600, 100));
		JPanel settingsPanel = new JPanel();
		settingsPanel.setBorder(BorderFactory.createTitledBorder("Tokenizer Category Filter"));
		settingsPanel.add(filterScroll);
		panel.add(settingsPanel);

		return panel;
	}

	/**
	 * A new tokenizer shows its categories, all chosen.
	 */
	public void eventPerformed(ActionEvent ae) {
		if (keytable != null && keytable.getCellEditor() != null)
			keytable.getCellEditor().stopCellEditing();
		if (ae.getActionCommand().equals("Tokenizer"))
			setCategories(null);
	}

	/**
	 * Fills the category table for the chosen tokenizer; with chosen null every category is
	 * chosen, otherwise only those in the list.
	 */
	private void setCategories(LinkedList chosen) {
		Vector cats = new Vector();
		if (tokeSelector.getSelectedIndex() > 0) {
			Tokenizer tok = ClarkEditor.MEMORY.getTokenizer((String) tokeSelector.getSelectedItem());
			if (tok != null)
				cats = new Vector(tok.getCats());
		}
		filterManager = new ColumnTableManager(cats, "Tokenizer category", chosen == null);
		if (chosen != null) {
			Vector use = filterManager.getUseit();
			for (int i = 0; i < cats.size(); i++)
				use.set(i, new Boolean(chosen.contains(cats.get(i))));
		}
		filterTable.setModel(filterManager);
		filterTable.getTableHeader().addMouseListener(filterManager);
	}

	private String getTokenizerName() {
		if (tokeSelector.getSelectedIndex() <= 0)
			return "";
		return (String) tokeSelector.getSelectedItem();
	}

	public Document generateQuery() {
		if (keytable.getCellEditor() != null)
			keytable.getCellEditor().stopCellEditing();
		Document doc = Loader.getEmptyDocument();
		Element query = doc.createElement("statisticsquery");
		doc.appendChild(query);

		String str = xpathField.getText().trim();
		if (str.length() != 0) {
			Element elem = doc.createElement("xpath");
			elem.appendChild(doc.createTextNode(str));
			query.appendChild(elem);
		}

		LinkedList keysList = keys.getNData();
		Element root = doc.createElement("keys");
		for (int i = 0; i < keysList.size(); i++)
			root.appendChild(KeyLoader.writeKey((ClarkKey) keysList.get(i), doc));
		if (root.hasChildNodes())
			query.appendChild(root);

		String tok = getTokenizerName();
		if (tok.length() != 0) {
			Element elem = doc.createElement("tokenizer");
			elem.appendChild(doc.createTextNode(tok));
			query.appendChild(elem);
			Element cats = doc.createElement("categories");
			LinkedList used = filterManager.useWhat();
			for (int i = 0; i < used.size(); i++) {
				Element cat = doc.createElement("category");
				cat.appendChild(doc.createTextNode((String) used.get(i)));
				cats.appendChild(cat);
			}
			query.appendChild(cats);
		}
		return doc;
	}

	public String setQuery(Document query) {
		String mess = "";
		Element main = query.getDocumentElement();

		xpathField.setText("");
		LinkedList list = MainXPath.processXPath("xpath/text()", main);
		if (list.size() != 0)
			xpathField.setText(list.getFirst().toString().trim());

		list = MainXPath.processXPath("keys/key", main);
		LinkedList keysArr = new LinkedList();
		for (int i = 0; i < list.size(); i++) {
			StringBuffer m = new StringBuffer();
			ClarkKey key = KeyLoader.readKey((Element) list.get(i), (byte) 0, m);
			keysArr.add(key);
			if (m.length() > 0)
				mess += "<!> Error in Sort Key with number " + (i + 1) + " :\n   " + m + "!\n";
		}
		if (keysArr.size() == 0) {
			keys.resetKeysByStart();
		} else {
			keys.resetKeys();
			keys.setDataFire(keysArr);
		}

		tokeSelector.removeActionListener(this);
		tokeSelector.setSelectedIndex(0);
		list = MainXPath.processXPath("tokenizer/text()", main);
		if (list.size() != 0) {
			String tok = list.getFirst().toString().trim();
			if (ClarkEditor.MEMORY.getTokenizer(tok) == null)
				mess += "<!> Tokenizer \"" + tok + "\" not found!\n";
			else
				tokeSelector.setSelectedItem(tok);
		}
		tokeSelector.addActionListener(this);

		LinkedList chosen = null;
		if (MainXPath.processXPath("categories", main).size() != 0) {
			chosen = new LinkedList();
			list = MainXPath.processXPath("categories/category/text()", main);
			for (int i = 0; i < list.size(); i++)
				chosen.add(list.get(i).toString().trim());
		}
		setCategories(chosen);

		setContentModified(false);
		return mess;
	}

	public void resetDialog() {
		xpathField.setText("");
		keys.resetKeysByStart();
		tokeSelector.removeActionListener(this);
		tokeSelector.setSelectedIndex(0);
		tokeSelector.addActionListener(this);
		setCategories(null);
		setContentModified(false);
	}

	public boolean isContentModified() {
		return keys.getModified() || !lastXPath.equals(xpathField.getText())
				|| !lastTokenizer.equals(getTokenizerName())
				|| !lastCategories.equals(filterManager.useWhat());
	}

	public void setContentModified(boolean modif) {
		keys.setModified(modif);
		if (!modif) {
			lastXPath = xpathField.getText();
			lastTokenizer = getTokenizerName();
			lastCategories = filterManager.useWhat();
		}
	}
}
