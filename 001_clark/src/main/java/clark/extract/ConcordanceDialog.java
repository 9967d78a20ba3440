/*
 * Edits a concordance query held as a DOM document. initSpecificPanel builds the controls,
 * generateQuery writes them out under a "concordancequery" element, and setQuery reads such a
 * document back into them. The query keeps its options as attributes, the context as an "xpath"
 * text, and one "search" element. That element is of type xpath, with for, left and right texts,
 * or of type grammar in simplified, normal or complete mode. updateFields enables only the
 * controls the chosen type and mode use. Change events set the modified flag, and
 * isContentModified also compares seven texts with a stored baseline. initSpecificPanel must run
 * before the other methods, since it creates every control they read.
 */
package clark.extract;

import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.multiApply.InitUtil;
import clark.tfsa.FEDialog;
import clark.tfsa.TFSAEFTableModel;
import clark.tfsa.TFSAIO;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Concordance dialog (tool 1): for each node the context XPath selects, finds the items by
 * XPath (with left and right context) or by a grammar, and builds the concordance table (rows L
 * with LC, I and RC). The query it writes is read by ConcordanceProcessor.
 */
public class ConcordanceDialog extends AbstractMultiApply {

	/** Context XPath */
	private ClarkComboBox context;
	/** XPath or grammar search */
	private JRadioButton xpathType, grammarType;
	/** XPath search: item, left and right context */
	private ClarkComboBox forBox, leftBox, rightBox;
	/** Grammar mode: Simplified, Normal or Complete */
	private JComboBox grMode;
	/** Simplified and normal grammar: the regular expression and its settings */
	private ClarkTextField expression;
	/**
	 * Grammar settings for the simplified and normal modes; the filter and the element values
	 * button are used only in normal mode.
	 */
	private JComboBox tokenizers;
	private JComboBox filters;
	private JCheckBox normalize;
	private JButton elValues;
	/** Complete grammar: the saved search and restriction grammar queries */
	private ClarkComboBox searchQuery, restrictionQuery;
	/** Childs join mode */
	private JCheckBox special;
	/** Attributes of each result row */
	private JCheckBox sourceCheck, pathCheck, numberCheck;
	/**
	 * Element values of a normal grammar: elements, XPaths and use.
	 */
	private LinkedList[] efdata = new LinkedList[3];
	/**
	 * Last saved texts of the context, xpath, expression and grammar query fields
	 */
	private String[] lastString;
	/**
	 * Tells whether content has been modified
	 */
	private boolean modified;

	/**
	 * lastString has one slot for each of the seven texts that isContentModified compares; all are
	 * blank until setContentModified(false) records the real texts. efdata gets three empty lists,
	 * so the element values dialog always has lists to edit.
	 */
	public ConcordanceDialog() {
		super("Concordance");
		lastString = new String[7];
		for (int i = 0; i < lastString.length; i++)
			lastString[i] = "";
		for (int i = 0; i < 3; i++)
			efdata[i] = new LinkedList();
		modified = false;
	}

	/**
	 * Each option is written as "y" or "n". "special" is "y" only when grammar search is selected,
	 * so a Childs join box left checked from grammar mode is not written in XPath mode.
	 */
	public Document generateQuery() {
		Document query = Loader.getEmptyDocument();
		Element root = query.createElement("concordancequery");
		query.appendChild(root);
		root.setAttribute("source", sourceCheck.isSelected() ? "y" : "n");
		root.setAttribute("path", pathCheck.isSelected() ? "y" : "n");
		root.setAttribute("number", numberCheck.isSelected() ? "y" : "n");
		root.setAttribute("special", (grammarType.isSelected() && special.isSelected()) ? "y" : "n");

		// The context element is always written, and has no text child when the field is empty.
		appendText(query, root, "xpath", context.getText());

		Element search = query.createElement("search");
		root.appendChild(search);
		if (xpathType.isSelected()) {
			search.setAttribute("type", "xpath");
			appendText(query, search, "for", forBox.getText());
			appendText(query, search, "left", leftBox.getText());
			appendText(query, search, "right", rightBox.getText());
			// XPath mode returns here, so the grammar fields are left out of the query entirely.
			return query;
		}

		search.setAttribute("type", "grammar");
		// Index 0 is simplified, 1 is normal, and anything else, which in practice is 2, is
		// complete.
		switch (grMode.getSelectedIndex()) {
			case 0:
			case 1: {
				search.setAttribute("grMode", grMode.getSelectedIndex() == 0 ? "simplified" : "normal");
				// The expression is trimmed, so " ab " is stored as "ab".
				appendText(query, search, "textQuery", expression.getText().trim());
				Element tok = appendText(query, search, "tokenizer", (String) tokenizers.getSelectedItem());
				// Normalization is stored as a "norm" attribute on the tokenizer element, not as
				// an element of its own.
				tok.setAttribute("norm", normalize.isSelected() ? "yes" : "no");
				// Filter and element values belong to the normal mode only.
				if (grMode.getSelectedIndex() == 1) {
					appendText(query, search, "filter", (String) filters.getSelectedItem());
					// Element values are written only when at least one element is listed.
					if (efdata[0].size() != 0)
						search.appendChild(TFSAIO.convertElValuesToDOM(efdata, query));
				}
				break;
			}
			default: {
				search.setAttribute("grMode", "complete");
				appendText(query, search, "sgrammar", searchQuery.getText());
				// The restriction grammar is optional and its element is left out when the field
				// is empty; the search grammar element is always written.
				if (restrictionQuery.getText().length() != 0)
					appendText(query, search, "rgrammar", restrictionQuery.getText());
			}
		}
		return query;
	}

	/**
	 * Empty text gives an element with no child, which readText reads back as "". The element is
	 * returned so that callers can add attributes to it.
	 */
	private Element appendText(Document doc, Element parent, String name, String text) {
		Element el = doc.createElement(name);
		if (text.length() != 0)
			el.appendChild(doc.createTextNode(text));
		parent.appendChild(el);
		return el;
	}

	/**
	 * Evaluates path + "/text()" against root and returns the first text node, trimmed, or "" when
	 * there is none. For example, with <xpath>//p</xpath> under root, readText(root, "xpath")
	 * gives "//p".
	 */
	private String readText(Element root, String path) {
		LinkedList l = MainXPath.processXPath(path + "/text()", root);
		if (l.size() == 0) return "";
		return ((Text) l.getFirst()).getData().trim();
	}

	/**
	 * Returns warnings for a tokenizer, filter or element value that could not be restored.
	 */
	public String setQuery(Document query) {
		// resetFields runs first, so fields the query does not mention keep their defaults rather
		// than values from an earlier query.
		StringBuffer sb = new StringBuffer();
		Element root = query.getDocumentElement();
		resetFields();

		// As in ConcordanceProcessor, the options are on unless written "n".
		sourceCheck.setSelected(!root.getAttribute("source").equals("n"));
		pathCheck.setSelected(!root.getAttribute("path").equals("n"));
		numberCheck.setSelected(!root.getAttribute("number").equals("n"));
		// Unlike the other three options, Childs join is on only when written "y"; a missing
		// attribute leaves it off.
		special.setSelected(root.getAttribute("special").equals("y"));

		context.setText(readText(root, "xpath"));

		LinkedList l = MainXPath.processXPath("search", root);
		if (l.size() != 0) {
			Element search = (Element) l.getFirst();
			// Any type other than "grammar", including a missing attribute, restores an XPath
			// search.
			if (!search.getAttribute("type").equals("grammar")) {
				xpathType.setSelected(true);
				forBox.setText(readText(search, "for"));
				leftBox.setText(readText(search, "left"));
				rightBox.setText(readText(search, "right"));
			} else {
				grammarType.setSelected(true);
				String mode = search.getAttribute("grMode");
				// Any other grMode, including a missing one, is read as the complete mode (index
				// 2).
				if (mode.equals("simplified") || mode.equals("normal")) {
					grMode.setSelectedIndex(mode.equals("simplified") ? 0 : 1);
					expression.setText(readText(search, "textQuery"));
					l = MainXPath.processXPath("tokenizer", search);
					if (l.size() != 0) {
						Element tok = (Element) l.getFirst();
						normalize.setSelected(tok.getAttribute("norm").equals("yes"));
						String tmp = readText(search, "tokenizer");
						tokenizers.setSelectedItem(tmp);
						// For a non-editable JComboBox, setSelectedItem leaves the selection
						// unchanged when the item is not listed. The box therefore stays at index
						// 0, [DTDTokenizer], as resetFields set it, and the mismatch adds the
						// warning.
						if (!tokenizers.getSelectedItem().equals(tmp))
							sb.append("<!> Tokenizer '").append(tmp).
							append("' was not found in the system and it was replaced with '[DTDTokenizer]'.\n");
					}
					// The filter is read in simplified mode too; an empty filter text is skipped
					// and the box stays at [NoFilter].
					String tmp = readText(search, "filter");
					if (tmp.length() != 0) {
						filters.setSelectedItem(tmp);
						if (!filters.getSelectedItem().equals(tmp))
							sb.append("<!> Filter '").append(tmp).
							append("' was not found in the system and it was replaced with '[NoFilter]'.\n");
					}
					l = MainXPath.processXPath("ElValues", search);
					if (l.size() != 0) {
						// readElValues fills efdata; any text it returns is added to the warnings.
						String error = TFSAIO.readElValues((Node) l.getFirst(), efdata);
						if (error != null) sb.append(error);
					}
				} else {
					grMode.setSelectedIndex(2);
					searchQuery.setText(readText(search, "sgrammar"));
					restrictionQuery.setText(readText(search, "rgrammar"));
				}
			}
		}
		// Fields are enabled to match the loaded mode, and the texts are recorded as the baseline,
		// so a freshly loaded query counts as unmodified.
		updateFields();
		setContentModified(false);
		return sb.toString();
	}

	/**
	 * Restores the defaults the panel is built with: XPath search, simplified mode, the first
	 * tokenizer and filter, no Childs join, and all three options on. The element values are
	 * replaced with fresh empty lists.
	 */
	private void resetFields() {
		context.setText("");
		xpathType.setSelected(true);
		forBox.setText("");
		leftBox.setText("");
		rightBox.setText("");
		grMode.setSelectedIndex(0);
		expression.setText("");
		tokenizers.setSelectedIndex(0);
		filters.setSelectedIndex(0);
		normalize.setSelected(false);
		searchQuery.setText("");
		restrictionQuery.setText("");
		special.setSelected(false);
		sourceCheck.setSelected(true);
		pathCheck.setSelected(true);
		numberCheck.setSelected(true);
		for (int i = 0; i < 3; i++)
			efdata[i] = new LinkedList();
	}

	/**
	 * Only the fields of the selected search type and grammar mode are enabled.
	 */
	private void updateFields() {
		// For example, with Grammar selected and mode 1 (Normal), the expression, tokenizer,
		// normalize, filter and element values controls are enabled, while the XPath boxes and the
		// two grammar query boxes are disabled.
		boolean x = xpathType.isSelected();
		int mode = grMode.getSelectedIndex();
		forBox.setEnabled(x);
		leftBox.setEnabled(x);
		rightBox.setEnabled(x);
		grMode.setEnabled(!x);
		special.setEnabled(!x);
		expression.setEnabled(!x && mode != 2);
		tokenizers.setEnabled(!x && mode != 2);
		normalize.setEnabled(!x && mode != 2);
		filters.setEnabled(!x && mode == 1);
		elValues.setEnabled(!x && mode == 1);
		searchQuery.setEnabled(!x && mode == 2);
		restrictionQuery.setEnabled(!x && mode == 2);
	}

	/**
	 * Unlike setQuery, no query is read; the dialog simply returns to its defaults and a clean
	 * baseline.
	 */
	public void resetDialog() {
		resetFields();
		updateFields();
		setContentModified(false);
	}

	public boolean isContentModified() {
		// Changes to check boxes, combo boxes and radio buttons count only through the modified
		// flag that eventPerformed sets. Text edits are found by comparison with lastString, so
		// typing in the context and deleting it again counts as unmodified.
		return (
			modified ||
			!lastString[0].equals(context.getText()) ||
			!lastString[1].equals(forBox.getText()) ||
			!lastString[2].equals(leftBox.getText()) ||
			!lastString[3].equals(rightBox.getText()) ||
			!lastString[4].equals(expression.getText()) ||
			!lastString[5].equals(searchQuery.getText()) ||
			!lastString[6].equals(restrictionQuery.getText())
		);
	}

	/**
	 * Clearing the flag also records the current texts as the new baseline.
	 */
	public void setContentModified(boolean modif) {
		// Passing true sets the flag but keeps the old baseline.
		modified = modif;
		if (!modif) {
			lastString[0] = context.getText();
			lastString[1] = forBox.getText();
			lastString[2] = leftBox.getText();
			lastString[3] = rightBox.getText();
			lastString[4] = expression.getText();
			lastString[5] = searchQuery.getText();
			lastString[6] = restrictionQuery.getText();
		}
	}

	public String getApproveButtonText() {
		return "Apply";
	}

	public JPanel initSpecificPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setBorder(BorderFactory.createTitledBorder("Context"));
		context = new ClarkComboBox();
		context.setPreferredSize(new Dimension(350, 22));
		p.add(context);
		panel.add(p);

		ButtonGroup group = new ButtonGroup();
		// Both radio buttons use the dialog as listener; their labels "XPath" and "Grammar" are
		// the commands eventPerformed tests.
		xpathType = new JRadioButton("XPath", true);
		xpathType.addActionListener(this);
		group.add(xpathType);
		grammarType = new JRadioButton("Grammar");
		grammarType.addActionListener(this);
		group.add(grammarType);

		// XPath search
		JPanel xpathPanel = new JPanel(new GridLayout(4, 1));
		xpathPanel.setBorder(BorderFactory.createTitledBorder("Search"));
		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(xpathType);
		xpathPanel.add(p);
		forBox = new ClarkComboBox();
		leftBox = new ClarkComboBox();
		rightBox = new ClarkComboBox();
		xpathPanel.add(labeled("For: ", forBox));
		xpathPanel.add(labeled("Left: ", leftBox));
		xpathPanel.add(labeled("Right: ", rightBox));
		panel.add(xpathPanel);

		// Grammar search
		JPanel grammarPanel = new JPanel(new GridLayout(5, 1));
		grammarPanel.setBorder(BorderFactory.createTitledBorder(""));
		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(grammarType);
		p.add(new JLabel("   Mode: "));
		grMode = new JComboBox();
		grMode.addItem("Simplified");
		grMode.addItem("Normal");
		grMode.addItem("Complete");
		// The explicit command lets eventPerformed tell a mode change from the tokenizer and
		// filter boxes, which keep JComboBox's default command "comboBoxChanged".
		grMode.setActionCommand("grMode");
		grMode.addActionListener(this);
		p.add(grMode);
		special = new JCheckBox("Childs join", false);
		special.addActionListener(this);
		p.add(special);
		grammarPanel.add(p);

		p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(new JLabel("Expression: "));
		expression = new ClarkTextField();
		expression.setPreferredSize(new Dimension(330, 22));
		p.add(expression);
		grammarPanel.add(p);

		// Index 0 of both boxes is the default of the grammar settings.
		tokenizers = new JComboBox();
		tokenizers.addItem("[DTDTokenizer]");
		tokenizers.addItem("[NoTokenizer]");
		// User tokenizers follow the two built-ins, so index 0 is [DTDTokenizer], which
		// resetFields and the warning in setQuery rely on.
		Enumeration enum1 = ClarkEditor.MEMORY.getTokenizersNames();
		while (enum1.hasMoreElements())
			tokenizers.addItem(enum1.nextElement());
		tokenizers.setSelectedIndex(0);
		tokenizers.addActionListener(this);
		filters = new JComboBox();
		filters.addItem("[NoFilter]");
		enum1 = ClarkEditor.MEMORY.getFiltersNames();
		while (enum1.hasMoreElements())
			filters.addItem(enum1.nextElement());
		filters.setSelectedIndex(0);
		filters.addActionListener(this);
		normalize = new JCheckBox("Normalize", false);
		normalize.addActionListener(this);
		elValues = new JButton("Element Values");
		elValues.addActionListener(this);

		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel("Tokenizer"));
		p.add(tokenizers);
		p.add(new JLabel("Filter"));
		p.add(filters);
		p.add(normalize);
		p.add(elValues);
		grammarPanel.add(p);

		// The saved grammar queries are offered for the complete mode.
		Vector queries = new Vector();
		// The same list of saved grammar query names fills both the search box and the restriction
		// box.
		InitUtil.getQueryNames(queries, "Root : SYSTEM : Queries : Grammar");
		searchQuery = ClarkComboBox.createGrammarComboBox(queries);
		restrictionQuery = ClarkComboBox.createGrammarComboBox(queries);
		grammarPanel.add(labeled("Search query: ", searchQuery));
		grammarPanel.add(labeled("Restriction query: ", restrictionQuery));
		panel.add(grammarPanel);

		// Options
		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setBorder(BorderFactory.createTitledBorder("Options"));
		sourceCheck = new JCheckBox("Source attribute", true);
		sourceCheck.addActionListener(this);
		p.add(sourceCheck);
		pathCheck = new JCheckBox("Path attribute", true);
		pathCheck.addActionListener(this);
		p.add(pathCheck);
		numberCheck = new JCheckBox("Number attribute", true);
		numberCheck.addActionListener(this);
		p.add(numberCheck);
		panel.add(p);

		// The enabled states and the baseline are set up here, matching the defaults the controls
		// were created with.
		updateFields();
		setContentModified(false);
		return panel;
	}

	/**
	 * Every labeled box gets the same preferred size, so the rows line up under right alignment.
	 */
	private JPanel labeled(String label, ClarkComboBox box) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(new JLabel(label));
		box.setPreferredSize(new Dimension(330, 22));
		p.add(box);
		return p;
	}

	public void eventPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// A change of search type or grammar mode must also update which fields are enabled.
		if (cmd.equals("XPath") || cmd.equals("Grammar") || cmd.equals("grMode")) {
			modified = true;
			updateFields();
			return;
		}
		if (cmd.equals("Element Values")) {
			// A table model is built from the three lists; after show returns, the lists are read
			// back from it and replace efdata.
			TFSAEFTableModel table = new TFSAEFTableModel(efdata[0], efdata[1], efdata[2]);
			new FEDialog(table).show();
			efdata[0] = table.getElements();
			efdata[1] = table.getXPaths();
			efdata[2] = table.getUse();
			modified = true;
			return;
		}
		// Any other checkbox or box change marks the content modified.
		modified = true;
	}

	/**
	 * Identifies this dialog as tool 1 among the multi-apply tools.
	 */
	public int getToolID() {
		return 1;
	}

}
