/*
 * Builds the dialog panel for removing nodes by XPath, with an XPath combo box and a subtree check
 * box. generateQuery writes their values into a removequery document, and setQuery loads such a
 * document back into the fields. The old* fields keep the last saved or loaded values, and
 * isContentModified compares the fields against them. initSpecificPanel creates both components,
 * so it has to run before any other method uses them.
 */
package clark.xpathTools;

import clark.common.ClarkComboBox;
import clark.loader.Loader;
import clark.multiApply.AbstractMultiApply;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class XPathRemoveManager extends AbstractMultiApply
{
	// Components
	private	ClarkComboBox	xpath;
	private JCheckBox		delSubtree;
	/**
	 * Baselines for change detection; the XPath baseline is stored trimmed to match the trimmed
	 * comparison in isContentModified.
	 */
	private	boolean			oldSubtree = false;
	private	String			oldXPath = "";

	public boolean isContentModified()
	{
		return ((delSubtree.isSelected() != oldSubtree) || (!xpath.getText().trim().equals(oldXPath)));
	}

	public void setContentModified(boolean modified) 
	{ 
		if(modified)
		{
			// Storing the inverse of the check box makes isContentModified return true until the
			// next save or load, and leaves the XPath baseline untouched.
			oldSubtree = !delSubtree.isSelected();
		}
		else
		{
			oldSubtree = delSubtree.isSelected();
			oldXPath = xpath.getText().trim();
		}
	}

	public void	resetDialog()
	{
		xpath.setText("");
		delSubtree.setSelected(false);
		oldSubtree = false;
		oldXPath = "";
	}

	public XPathRemoveManager()
	{
		super("XPath Remove");
	}

	public Document	generateQuery()
	{
		Document		query = Loader.getEmptyDocument();
		Element			root = query.createElement("removequery");

		query.appendChild(root);
		root.setAttribute("remtree", delSubtree.isSelected() ? "y" : "n");
		// A blank expression produces no xpath child at all, only the remtree attribute.
		if(xpath.getText().trim().length() > 0)
		{
			Element			xpathEl = query.createElement("xpath");
			xpathEl.appendChild(query.createTextNode(xpath.getText().trim()));
			root.appendChild(xpathEl);
		}
		return query;
	}

	public String	setQuery(Document query)
	{
		Element				parent;
		LinkedList			result;

		parent = query.getDocumentElement();

		result =  MainXPath.processXPath("/xpath/text()", parent);
		if(result.size() > 0)
			xpath.setText(result.getFirst().toString());
		delSubtree.setSelected(parent.getAttribute("remtree").equals("y"));
		oldSubtree = delSubtree.isSelected();
		oldXPath = xpath.getText().trim();

		return "";
	}

	public JPanel	initSpecificPanel()
	{
		JPanel			panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		panel.add(new JLabel("XPath : "));

		xpath = new ClarkComboBox();
		xpath.setPreferredSize(new Dimension(300, 20));
		panel.add(xpath);

		delSubtree = new JCheckBox("Delete subtree", false);
		panel.add(delSubtree);

		return panel;
	}

	public int getToolID()
	{
		return 10;
	}

	public String	getApproveButtonText()
	{
		return "Remove";
	}
}
