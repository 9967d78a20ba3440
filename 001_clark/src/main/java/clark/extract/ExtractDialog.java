package clark.extract;

import clark.common.ClarkComboBox;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Dialog for use by Multiple apply dialog to set options of
 * an extract action in multiple apply mode
 */
public class ExtractDialog extends AbstractMultiApply{
	
	/** For xpath - the xpath query from context box */
	private ClarkComboBox context;
	
	/**
	 * Whether the extracted element's subtree is included; generateQuery writes it as the subtree
	 * attribute.
	 */
	private JCheckBox include_subtree;
	/**
	 * Create 'result' tag for each result element?
	 */
	private JCheckBox resultCheck;
	/**
	 * Teg name to be used as result for each extracted element
	 */
	private ClarkTextField resultField;
	/**
	 * Return path attribute for each result element?
	 */
	private JCheckBox pathCheck;
	/**
	 * The attribute name to be used for path selection
	 */
	private ClarkTextField pathField;
	/**
	 * Return sequence number attribute for each result element?
	 */
	private JCheckBox numberCheck;
	/**
	 * The attribute name to be used for sequence numbers
	 */
	private ClarkTextField numberField;
	/** 
	 * Return  source attribute for each result element? 
	 */
	private JCheckBox sourceCheck;
	/**
	 * The attribute name to be used for source information
	 */
	private ClarkTextField sourceField;
	/**
	 * Last saved texts of the context and attribute name fields
	 */
	private String[] lastString;
	/**
	 * Tells whether content has been modified
	 */
	private boolean modified;

	/**
	 * The five slots hold the last saved texts of the context, result, source, path and number
	 * fields, in that order. isContentModified compares against them.
	 */
	public ExtractDialog(){
		super("Extract");
		lastString = new String [5];
		lastString[0] = "";
		lastString[1] = "";
		lastString[2] = "";
		lastString[3] = "";
		lastString[4] = "";
		modified = false;
	}

	/**
	 * An option attribute is written only when its box is checked and its trimmed name is
	 * non-empty. An unchecked option is therefore absent rather than empty.
	 */
	public Document generateQuery(){
		//create the result document
		Document query = Loader.getEmptyDocument();
		//create the root element
		Element element = query.createElement("extractquery");
		//append the root element to the document
		query.appendChild(element);

		//append the context
		if (context.getText().length() != 0) {
			// No xpath element is written when the context box is empty.
			Element el = query.createElement("xpath");
			Text text = query.createTextNode(context.getText());
			el.appendChild(text);
			element.appendChild(el);
		}
		//save result label attribut
		if (resultCheck.isSelected() && resultField.getText().trim().length() != 0)
			element.setAttribute("result", resultField.getText().trim());

		//save source label attribute
		if (sourceCheck.isSelected() && sourceField.getText().trim().length() != 0)
			element.setAttribute("source", sourceField.getText().trim());

		//save path label attribute
		if (pathCheck.isSelected() && pathField.getText().trim().length() != 0)
			element.setAttribute("path", pathField.getText().trim());

		//save number label attribute
		if (numberCheck.isSelected() && numberField.getText().trim().length() != 0)
			element.setAttribute("number", numberField.getText().trim());

		// subtree is always written, as y or n.
		element.setAttribute("subtree", (include_subtree.isSelected()) ? "y" : "n");

		return query;
	}

	/**
	 * A present attribute checks its option and fills the field; an absent one unchecks it and
	 * restores the default name. Always returns an empty string.
	 */
	public String setQuery(Document query){
		//roots
		Element rootElement = query.getDocumentElement();
		//parse search box
		LinkedList contextList = MainXPath.processXPath("xpath/text()",rootElement);
		if (contextList.size() != 0){
			context.setText(((Text) contextList.removeFirst()).getData());
		} else {
			context.setText("");
		}

		//detect result tag name
		Attr attr = rootElement.getAttributeNode("result");
		if (attr != null) {
			resultCheck.setSelected(true);
			resultField.setEnabled(true);
			resultField.setText(attr.getValue());
		} else {
			resultCheck.setSelected(false);
			resultField.setText("result");
			resultField.setEnabled(false);
		}

		//detect source info 
		attr = rootElement.getAttributeNode("source");
		if (attr != null) {
			sourceCheck.setSelected(true);
			sourceField.setEnabled(true);
			sourceField.setText(attr.getValue());
		} else {
			sourceCheck.setSelected(false);
			sourceField.setText("source");
			sourceField.setEnabled(false);
		}

		//detect path information
		attr = rootElement.getAttributeNode("path");
		if (attr != null) {
			pathCheck.setSelected(true);
			pathField.setEnabled(true);
			pathField.setText(attr.getValue());
		} else {
			pathCheck.setSelected(false);
			pathField.setText("path");
			pathField.setEnabled(false);
		}

		//detect number information
		attr = rootElement.getAttributeNode("number");
		if (attr != null) {
			numberCheck.setSelected(true);
			numberField.setEnabled(true);
			numberField.setText(attr.getValue());
		} else {
			numberCheck.setSelected(false);
			numberField.setText("number");
			numberField.setEnabled(false);
		}

		//subtree check
		if (rootElement.getAttribute("subtree").equals("y"))
			include_subtree.setSelected(true);
		else
			include_subtree.setSelected(false);

		// The loaded values become the new baseline for change detection.
		setContentModified(false);
		return "";
	}

	/**
	 * Defaults: every option off with its default name, subtree included.
	 */
	public void resetDialog(){
		context.setText("");
		resultCheck.setSelected(false);
		sourceCheck.setSelected(false);
		pathCheck.setSelected(false);
		numberCheck.setSelected(false);
		include_subtree.setSelected(true);
		resultField.setText("result");
		resultField.setEnabled(false);
		numberField.setText("number");
		numberField.setEnabled(false);
		pathField.setText("path");
		pathField.setEnabled(false);
		sourceField.setText("source");
		sourceField.setEnabled(false);
		setContentModified(false);
	}

	/**
	 * The content is modified if any checkbox was toggled since the last save, or if any of the
	 * five texts differs from its saved value.
	 */
	public boolean isContentModified(){
		return (
			modified ||
			!lastString[0].equals(context.getText()) ||
			!lastString[1].equals(resultField.getText()) ||
			!lastString[2].equals(sourceField.getText()) ||
			!lastString[3].equals(pathField.getText()) ||
			!lastString[4].equals(numberField.getText())
		);
	}

	/**
	 * Clearing the flag also records the current texts as the new baseline. Setting it leaves the
	 * baseline unchanged.
	 */
	public void setContentModified(boolean modif){
		modified = modif;
		if (!modif) {
			lastString[0] = context.getText();
			lastString[1] = resultField.getText();
			lastString[2] = sourceField.getText();
			lastString[3] = pathField.getText();
			lastString[4] = numberField.getText();
		}
	}

	public String getApproveButtonText(){
		return "Extract";	
	}

	/**
	 * Creates every control used by setQuery, generateQuery and resetDialog, so it must run before
	 * them.
	 */
	public JPanel initSpecificPanel(){

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		
		//search panel
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.setBorder(BorderFactory.createTitledBorder("Search"));
		context = new ClarkComboBox();
		context.setPreferredSize(new Dimension(250, 22));
		searchPanel.add(context);
		include_subtree = new JCheckBox("Include subtree", true);
		include_subtree.addActionListener(this);
		include_subtree.setActionCommand("include_subtree");
		searchPanel.add(include_subtree);
		panel.add(searchPanel);

		//label panel
		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.setBorder(BorderFactory.createTitledBorder("Options"));
		// Four rows of checkbox and name-field pairs.
		JPanel labPanel = new JPanel(new GridLayout(4, 2));
		
		//append result tag to each extracted element?
		resultCheck = new JCheckBox("Create result tag?", false);
		resultCheck.addActionListener(this);
		resultCheck.setActionCommand("result");
		labPanel.add(resultCheck);
		
		resultField = new ClarkTextField("result");
		resultField.setEnabled(false);
		labPanel.add(resultField);

		//append source attribute to each extracted element
		sourceCheck = new JCheckBox("Create source attribute?", false);
		sourceCheck.addActionListener(this);
		sourceCheck.setActionCommand("source");
		labPanel.add(sourceCheck);

		sourceField = new ClarkTextField("source");
		sourceField.setEnabled(false);
		labPanel.add(sourceField);

		//append path attribute to each extracted element
		pathCheck = new JCheckBox("Create path attribute?", false);
		pathCheck.addActionListener(this);
		pathCheck.setActionCommand("path");
		labPanel.add(pathCheck);
		
		pathField = new ClarkTextField("path");
		pathField.setEnabled(false);
		labPanel.add(pathField);

		//append number attribute to each extracted element
		numberCheck = new JCheckBox("Create number attribute?", false);
		numberCheck.addActionListener(this);
		numberCheck.setActionCommand("number");
		labPanel.add(numberCheck);
		
		numberField = new ClarkTextField("number");
		numberField.setEnabled(false);
		labPanel.add(numberField);

		labelPanel.add(labPanel);
		panel.add(labelPanel);

		// The initial field texts become the baseline, so a fresh dialog reports no changes.
		setContentModified(false);
		return panel;
	}

	/**
	 * Each option checkbox enables its name field only while checked. Any toggle marks the content
	 * modified, even when toggled back.
	 */
	public void eventPerformed(ActionEvent e){

		//source checkbox
		if (e.getActionCommand().equals("source")) {
			modified = true;
			sourceField.setEnabled(sourceCheck.isSelected());
			return;
		}
		//number checkbox
		if (e.getActionCommand().equals("number")) {
			modified = true;
			numberField.setEnabled(numberCheck.isSelected());
			return;
		}
		//path checkbox
		if (e.getActionCommand().equals("path")) {
			modified = true;
			pathField.setEnabled(pathCheck.isSelected());
			return;
		}
		//results checkbox
		if (e.getActionCommand().equals("result")) {
			modified = true;
			resultField.setEnabled(resultCheck.isSelected());
			return;
		}
		//only subtree flag
		if (e.getActionCommand().equals("include_subtree")) {
			modified = true;
			return;
		}
	}

	public int getToolID(){
		return 3;
	}

}
