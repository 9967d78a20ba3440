/*
 * Swing dialog panel for an insert-attribute tool. It collects an XPath, an attribute name and
 * value, and a skip-existing flag, writes them into an InsertAttributeQuery document, and can load
 * such a document back into the fields. initSpecificPanel must run before any other method,
 * because it creates the widgets that the rest read and write. The old* fields hold a snapshot of
 * the last saved or loaded values, and isContentModified compares the trimmed field contents
 * against that snapshot to report unsaved changes.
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

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//==========================================
//
// Class XPathInsertAttrManager
//
//==========================================

public class XPathInsertAttrManager extends AbstractMultiApply 
{
	private ClarkComboBox   xpath;
	private ClarkTextField  attrNameField;
	private ClarkTextField  attrValueField;
	private JCheckBox        skipExistingCh;
	
	/**
	 * Snapshot of the trimmed field values taken at the last setContentModified(false), setQuery
	 * or resetDialog call; it starts at the same empty values and checked state that resetDialog
	 * puts into the widgets.
	 */
	private String oldXPath		= "";
	private String oldAttrName	= "";
	private String oldAttrValue	= "";
	private boolean oldSkipStat	= true;
	
	public boolean isContentModified()
		{ return 	(! attrNameField.getText().trim().equals(oldAttrName))  
					|| (! attrValueField.getText().trim().equals(oldAttrValue))
					|| (! xpath.getText().trim().equals(oldXPath)) 
					|| (oldSkipStat != skipExistingCh.isSelected());}
	
	/**
	 * Passing true forces a modified state by storing a single space as the old name: the compared
	 * text is trimmed, so it can never equal " ", and isContentModified returns true until the
	 * next snapshot. Passing false takes a new snapshot of the current fields.
	 */
	public void setContentModified( boolean modified )
		{	if (modified)
				{ oldAttrName = " ";}
			else
			{	oldAttrName = attrNameField.getText().trim();
				oldAttrValue = attrValueField.getText().trim();
				oldXPath = xpath.getText().trim();
				oldSkipStat = skipExistingCh.isSelected();				
			}
		}
	
	public void resetDialog()
		{	attrNameField.setText("");
			attrValueField.setText("");
			xpath.setText("");
			skipExistingCh.setSelected(true);
			
			oldAttrName = "";
			oldAttrValue = "";
			oldXPath = "";
			oldSkipStat = true;
		}
	
	public XPathInsertAttrManager ()
		{	super("XPath Insert Attribute");	}

	
	//--------------------------------------------------------------
	public Document generateQuery()
	{
		Document ref = Loader.getEmptyDocument();
		Element el = ref.createElement("InsertAttributeQuery");
		ref.appendChild(el);
		
		Element child = ref.createElement("xpath");
		// The XPath is stored untrimmed, while name and value are trimmed; skipExisting is written
		// as "y" or "n".
		child.appendChild( ref.createTextNode(xpath.getText()) );
		el.appendChild(child);
		
		child = ref.createElement("attrInfo");
		child.setAttribute("name", attrNameField.getText().trim());
		child.setAttribute("value", attrValueField.getText().trim());
		child.setAttribute("skipExisting", (skipExistingCh.isSelected() ? "y" : "n"));
		el.appendChild(child);
		return ref;
	}
	
	//--------------------------------------------------------------------
	
	public int getToolID()
		{return 6;}

	//---------------------------------------------------------------------
	
	public String setQuery(Document qry)
	{	LinkedList lt = MainXPath.processXPath("/xpath/text()", qry.getDocumentElement());
		// An empty result, as when the query has no xpath text, clears the field.
		xpath.setText((lt.size() > 0) ? lt.getFirst().toString() : "");
		
		lt = MainXPath.processXPath("/attrInfo", qry.getDocumentElement());
		Element info = ((lt.size() == 0)? null : (Element)lt.getFirst());
		attrNameField.setText((info == null)? "" : info.getAttribute("name"));
		attrValueField.setText((info == null)? "" : info.getAttribute("value"));
		// A query without attrInfo leaves skipping on, matching the panel's default; otherwise
		// only the exact value "y" checks the box.
		skipExistingCh.setSelected((info == null) || (info.getAttribute("skipExisting").equals("y")));
		// Loaded values become the new snapshot, so a freshly loaded query does not count as
		// modified.
		setContentModified(false);
		return "";
	}
	
	
	//---------------------------------------------------------------------
	public String getApproveButtonText()
		{ return "Insert Attribute";}
	
	//-------------------------------------------------------------------
	
	public JPanel initSpecificPanel()
		{	JPanel retVal = new JPanel(new GridLayout(3,1));
			
			// Three grid rows: the XPath combo box, then the name and value fields, then the skip
			// checkbox, which starts checked.
			JPanel upper = new JPanel(new FlowLayout(FlowLayout.LEFT));
			upper.add(new JLabel(" XPath :     "));
			xpath = new ClarkComboBox();
			xpath.setPreferredSize(new Dimension(400,20));
			upper.add(xpath);
			
			JPanel middle = new JPanel(new FlowLayout(FlowLayout.LEFT));
			middle.add(new JLabel(" Attribute Name:"));
			
			attrNameField = new ClarkTextField(20);
			attrNameField.setPreferredSize(new Dimension(160,22));
			middle.add(attrNameField);
			
			middle.add(new JLabel(" Value:"));
			attrValueField = new ClarkTextField(20);
			attrValueField.setPreferredSize(new Dimension(160,22));
			middle.add(attrValueField);
			
			JPanel lower = new JPanel(new FlowLayout(FlowLayout.LEFT));
			skipExistingCh = new JCheckBox("Skip Existing Attributes", true);
			lower.add(skipExistingCh);
			
			retVal.add(upper);
			retVal.add(middle);
			retVal.add(lower);
			return retVal;
		}
}
