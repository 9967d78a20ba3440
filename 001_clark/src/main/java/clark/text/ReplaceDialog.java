package clark.text;

import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.tfsa.TFSASelectDialog;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Text Replace dialog (tool 12): replaces a text or a regular expression in the text nodes
 * that an XPath selects with a markup. The query it writes is read by ReplaceProcessor:
 * xpath, replace, with and settings (simple or regexpr).
 */
public class ReplaceDialog extends AbstractMultiApply {

	/** Apply to: XPath selecting the text nodes */
	private ClarkComboBox context;
	/** Search for */
	private ClarkTextField search;
	/** Replace with: markup, "\w" stands for the matched text */
	private ClarkTextField with;
	/** Simple search or regular expression */
	private JRadioButton simple, regexpr;
	/** Simple search: match case */
	private JCheckBox matchCase;
	/** Regular expression: tokenizer, filter, normalize and longest/shortest match */
	private JComboBox tokenizers;
	private JComboBox filters;
	private JCheckBox normalize;
	private JComboBox match;
	/** Mode of the Select dialog */
	private JComboBox modeb;
	/**
	 * Last saved texts of the context, search and replacement fields
	 */
	private String[] lastString;
	/**
	 * Tells whether content has been modified
	 */
	private boolean modified;

	/**
	 * Baselines start as empty strings, so isContentModified can compare the fields before any
	 * setContentModified(false) has run.
	 */
	public ReplaceDialog() {
		super("Text Replace");
		lastString = new String[3];
		lastString[0] = "";
		lastString[1] = "";
		lastString[2] = "";
		modified = false;
	}

	/**
	 * The search text and the markup are written as they are, untrimmed. The regexpr settings
	 * always carry their tokenizer and filter.
	 */
	public Document generateQuery() {
		Document query = Loader.getEmptyDocument();
		Element root = query.createElement("textreplacequery");
		query.appendChild(root);

		// The xpath and replace elements are always written, even when empty; an empty field gives
		// an element with no text child.
		appendText(query, root, "xpath", context.getText());
		appendText(query, root, "replace", search.getText());
		// An empty replacement leaves the with element out entirely. setQuery then reads it back
		// as "", so an empty replacement survives a save and load.
		if (with.getText().length() != 0)
			appendText(query, root, "with", with.getText());

		Element settings = query.createElement("settings");
		root.appendChild(settings);
		if (simple.isSelected()) {
			Element el = query.createElement("simple");
			el.setAttribute("match_case", matchCase.isSelected() ? "yes" : "no");
			settings.appendChild(el);
		} else {
			Element el = query.createElement("regexpr");
			el.setAttribute("normalize", normalize.isSelected() ? "y" : "n");
			// Index 0 is "Longest"; any other index is written as shortest.
			el.setAttribute("match", match.getSelectedIndex() == 0 ? "longest" : "shortest");
			appendText(query, el, "tokenizer", (String) tokenizers.getSelectedItem());
			appendText(query, el, "filter", (String) filters.getSelectedItem());
			settings.appendChild(el);
		}
		return query;
	}

	private void appendText(Document doc, Element parent, String name, String text) {
		Element el = doc.createElement(name);
		// An empty text node is left out.
		if (text.length() != 0)
			el.appendChild(doc.createTextNode(text));
		parent.appendChild(el);
	}

	/**
	 * Only the first text child of the first matching element is read. A missing element, or one
	 * with no text child, gives "".
	 */
	private String readText(Element root, String path) {
		LinkedList l = MainXPath.processXPath(path + "/text()", root);
		if (l.size() == 0) return "";
		return ((Text) l.getFirst()).getData();
	}

	/**
	 * Returns warnings for a tokenizer or filter that is not in the system; they are replaced by
	 * the defaults.
	 */
	public String setQuery(Document query) {
		StringBuffer sb = new StringBuffer();
		Element root = query.getDocumentElement();

		context.setText(readText(root, "xpath"));
		search.setText(readText(root, "replace"));
		with.setText(readText(root, "with"));

		// The defaults are set first, so settings missing from the query fall back to them instead
		// of keeping the values of the previous query.
		resetSettings();
		LinkedList l = MainXPath.processXPath("settings/simple", root);
		if (l.size() != 0) {
			simple.setSelected(true);
			// Match case is on only for "yes" (trimmed, in any case); any other value turns it
			// off.
			matchCase.setSelected(((Element) l.getFirst()).getAttribute("match_case").trim().equalsIgnoreCase("yes"));
		} else {
			// Without a simple element the regular expression search is selected, even when
			// settings/regexpr is missing too; its options then keep the defaults.
			l = MainXPath.processXPath("settings/regexpr", root);
			regexpr.setSelected(true);
			if (l.size() != 0) {
				Element el = (Element) l.getFirst();
				normalize.setSelected(el.getAttribute("normalize").trim().equalsIgnoreCase("y"));
				// Any value other than "longest" selects shortest.
				match.setSelectedIndex(el.getAttribute("match").trim().equalsIgnoreCase("longest") ? 0 : 1);
				String tmp = readText(el, "tokenizer").trim();
				// An empty name keeps the default without a warning.
				if (tmp.length() != 0) {
					tokenizers.setSelectedItem(tmp);
					// On a non-editable JComboBox, setSelectedItem ignores an item that is not in
					// the list. The default chosen by resetSettings then stays, and the mismatch
					// is reported.
					if (!tokenizers.getSelectedItem().equals(tmp))
						sb.append("<!> Tokenizer '").append(tmp).
						append("' was not found in the system and it was replaced with '[DTDTokenizer]'.\n");
				}
				tmp = readText(el, "filter").trim();
				if (tmp.length() != 0) {
					filters.setSelectedItem(tmp);
					if (!filters.getSelectedItem().equals(tmp))
						sb.append("<!> Filter '").append(tmp).
						append("' was not found in the system and it was replaced with '[NoFilter]'.\n");
				}
			}
		}
		// The combo boxes fire action events while the query is applied, which sets modified.
		// Clearing it afterwards makes the loaded query the new baseline.
		updateSettings();
		setContentModified(false);
		return sb.toString();
	}

	/**
	 * Settings back to their defaults: regular expression, DTD tokenizer, no filter, longest
	 * match.
	 */
	private void resetSettings() {
		regexpr.setSelected(true);
		matchCase.setSelected(false);
		tokenizers.setSelectedIndex(0);
		filters.setSelectedIndex(0);
		normalize.setSelected(false);
		match.setSelectedIndex(0);
	}

	/**
	 * Only the options of the selected kind of search are enabled.
	 */
	private void updateSettings() {
		boolean s = simple.isSelected();
		matchCase.setEnabled(s);
		tokenizers.setEnabled(!s);
		filters.setEnabled(!s);
		normalize.setEnabled(!s);
		match.setEnabled(!s);
	}

	public void resetDialog() {
		context.setText("");
		search.setText("");
		with.setText("");
		resetSettings();
		updateSettings();
		setContentModified(false);
	}

	/**
	 * The modified flag covers the settings controls; the three texts are compared against the
	 * baseline instead.
	 */
	public boolean isContentModified() {
		return (
			modified ||
			!lastString[0].equals(context.getText()) ||
			!lastString[1].equals(search.getText()) ||
			!lastString[2].equals(with.getText())
		);
	}

	/**
	 * Clearing the flag also records the current texts as the new baseline.
	 */
	public void setContentModified(boolean modif) {
		modified = modif;
		if (!modif) {
			lastString[0] = context.getText();
			lastString[1] = search.getText();
			lastString[2] = with.getText();
		}
	}

	public String getApproveButtonText() {
		return "Replace";
	}

	/**
	 * Creates every control used by setQuery, generateQuery and resetDialog, so it must run before
	 * them.
	 */
	public JPanel initSpecificPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		JPanel fields = new JPanel(new GridLayout(3, 1));
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(new JLabel("Apply to: "));
		context = new ClarkComboBox();
		context.setPreferredSize(new Dimension(320, 22));
		p.add(context);
		fields.add(p);

		p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(new JLabel("Search for: "));
		search = new ClarkTextField();
		search.setPreferredSize(new Dimension(320, 22));
		p.add(search);
		fields.add(p);

		p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(new JLabel("Replace with: "));
		with = new ClarkTextField();
		with.setPreferredSize(new Dimension(320, 22));
		p.add(with);
		fields.add(p);
		panel.add(fields);

		JPanel settings = new JPanel();
		settings.setLayout(new BoxLayout(settings, BoxLayout.Y_AXIS));
		settings.setBorder(BorderFactory.createTitledBorder("Settings"));

		ButtonGroup group = new ButtonGroup();
		simple = new JRadioButton("Simple");
		simple.setActionCommand("Simple");
		simple.addActionListener(this);
		group.add(simple);
		regexpr = new JRadioButton("Regular Expression", true);
		regexpr.setActionCommand("Regular Expression");
		regexpr.addActionListener(this);
		group.add(regexpr);

		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(simple);
		matchCase = new JCheckBox("Match case", false);
		matchCase.addActionListener(this);
		p.add(matchCase);
		settings.add(p);

		// Index 0 of both boxes is the default that ReplaceProcessor also falls back to.
		tokenizers = new JComboBox();
		tokenizers.addItem("[DTDTokenizer]");
		tokenizers.addItem("[NoTokenizer]");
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

		match = new JComboBox();
		match.addItem("Longest");
		match.addItem("Shortest");
		match.setSelectedIndex(0);
		match.addActionListener(this);

		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(regexpr);
		settings.add(p);
		p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.add(new JLabel("    Tokenizer"));
		p.add(tokenizers);
		p.add(new JLabel("Filter"));
		p.add(filters);
		p.add(normalize);
		p.add(new JLabel("Match"));
		p.add(match);
		settings.add(p);
		panel.add(settings);

		updateSettings();
		// The listeners may have fired while the boxes were filled, so the fresh panel is marked
		// unmodified here.
		setContentModified(false);
		return panel;
	}

	/**
	 * The Select button shows the matches in the current document one by one (TFSASelectDialog).
	 */
	public void addSpecificButtons(JPanel buttons) {
		JButton select = new JButton("Select");
		select.addActionListener(this);
		// Select and Mode depend on whether a document is current when the buttons are made; they
		// are not updated later.
		select.setEnabled(ClarkEditor.MEMORY.getCurrent() != null);
		buttons.add(select);
		buttons.add(new JLabel(" Mode:"));
		modeb = new JComboBox();
		modeb.setEnabled(ClarkEditor.MEMORY.getCurrent() != null);
		modeb.addItem("Everywhere");
		modeb.addItem("Down");
		modeb.addItem("Up");
		buttons.add(modeb);
	}

	/**
	 * The search settings as ReplaceProcessor builds them from the query.
	 */
	public SimpleInfo getInfo() {
		SimpleInfo info = new SimpleInfo();
		info.setXPath(context.getText());
		info.setExpression(search.getText());
		info.setMarkUp(with.getText());
		// 0 is simple search, 1 is regular expression.
		info.setType((byte) (simple.isSelected() ? 0 : 1));
		// For simple search the normalize slot carries the match-case flag.
		info.setNormalize(simple.isSelected() ? matchCase.isSelected() : normalize.isSelected());
		// True means longest match.
		info.setMatch(match.getSelectedIndex() == 0);
		info.setTokenizer((String) tokenizers.getSelectedItem());
		info.setFilter((String) filters.getSelectedItem());
		return info;
	}

	public void eventPerformed(ActionEvent e) {
		// These are the action commands set on the two radio buttons in initSpecificPanel.
		if (e.getActionCommand().equals("Simple") || e.getActionCommand().equals("Regular Expression")) {
			modified = true;
			updateSettings();
			return;
		}
		if (e.getActionCommand().equals("Select")) {
			SimpleInfo info = getInfo();
			// An empty search text is rejected before validateData is reached.
			if (info.getExpression().length() == 0) {
				JOptionPane.showMessageDialog(this, "No value specified for replacing (field 'Search for')!",
				                              "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				info.validateData(true);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this,
				                              ex.getMessage() != null && ex.getMessage().length() > 0 ?
				                              ex.getMessage() : "Problem",
				                              "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The dialog is hidden while the Select dialog runs.
			setVisible(false);
			// The mode is the index in modeb: 0 Everywhere, 1 Down, 2 Up.
			new TFSASelectDialog(info, modeb.getSelectedIndex(), null);
			setVisible(true);
			return;
		}
		// JComboBox fires its action events with the command "comboBoxChanged".
		if (e.getActionCommand().equals("comboBoxChanged") ||
		    e.getActionCommand().equals("Normalize") ||
		    e.getActionCommand().equals("Match case")) {
			modified = true;
		}
	}

	public int getToolID() {
		return 12;
	}

}
