/*
 * Provides the dialog panel for renaming nodes by XPath, with an XPath combo box on one row and a
 * new-name text field on the next. generateQuery packs both values into a renamequery document,
 * and setQuery fills the fields from one. oldTag and oldXPath hold the last saved or loaded values
 * that isContentModified compares against. initSpecificPanel creates the components, so it must
 * run before the other methods use them.
 */
package clark.xpathTools;

import clark.common.ClarkComboBox;
import clark.editor.ClarkTextField;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the graphical component that handles Rename queries.
 * 
 * @see AbstractMultiApply
 */
public class XPathRenameManager extends AbstractMultiApply
{
	// Members
	private	ClarkTextField				tagField;
	private ClarkComboBox				xpath;
	private	String						oldTag = "";
	private	String						oldXPath = "";

	public boolean isContentModified()
	{
		return (!tagField.getText().trim().equals(oldTag)) || (!xpath.getText().trim().equals(oldXPath));
	}

	public void setContentModified(boolean modified) 
	{ 
		if(modified)
		{
			// A single space can never equal the trimmed tag text, so this keeps isContentModified
			// true until the next save or load.
			oldTag = " ";
		}
		else
		{
			oldTag = tagField.getText().trim();
			oldXPath = xpath.getText().trim();
		}
	}

	public void	resetDialog()
	{
		tagField.setText("");
		xpath.setText("");
		oldTag = "";
		oldXPath = "";
	}

	public XPathRenameManager()
	{
		super("XPath Rename");
	}
	
	public Document	generateQuery()
	{
		Document		query = Loader.getEmptyDocument();
		Element			root = query.createElement("renamequery");

		query.appendChild(root);

		Element				xpathEl = query.createElement("xpath");
		// Both children are always written, using the raw untrimmed text, even when a field is
		// empty.
		xpathEl.appendChild(query.createTextNode(xpath.getText()));
		root.appendChild(xpathEl);

		Element				tagtoEl = query.createElement("newTag");
		tagtoEl.appendChild(query.createTextNode(tagField.getText()));
		root.appendChild(tagtoEl);

		return query;
	}

	public int getToolID()
	{
		return 11;
	}

	public String	setQuery(Document query)
	{
		Element				parent;
		LinkedList			listres;

		parent = query.getDocumentElement();
		
		listres =  MainXPath.processXPath("/xpath/text()", parent);
		// A missing child clears the field rather than keeping earlier text.
		xpath.setText((listres.size() > 0) ? listres.getFirst().toString() : "");
		
		listres =  MainXPath.processXPath("/newTag/text()", parent);
		tagField.setText((listres.size() > 0) ? listres.getFirst().toString() : "");

		// Baselines are taken from the fields as loaded, so content without surrounding spaces
		// starts out unmodified.
		oldTag = tagField.getText();
		oldXPath = xpath.getText();

		return "";
	}

	public String	getApproveButtonText()
	{
		return "Rename";
	}

	public JPanel initSpecificPanel()
	{
		JPanel		mainPanel = new JPanel(new GridLayout(2,1)),   // main panel -> 2 rows
					panel0,                                        // 0th row - XPath query
					panel1;      			          	           // 1st row - new tag
		JLabel			label;

		// XPath construct
		panel0 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		label = new JLabel(" XPath :     ");
		panel0.add(label);
		xpath = new ClarkComboBox();
		xpath.setPreferredSize(new Dimension(400, 20));
		panel0.add(xpath);

		// New tag
		panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		label = new JLabel(" New name:");
		panel1.add(label);
		tagField = new ClarkTextField(20);
		tagField.setPreferredSize(new Dimension(160, 22));
		panel1.add(tagField);

		// Whole panel
		mainPanel.add(panel0);
		mainPanel.add(panel1);

		return mainPanel;
	}
}
