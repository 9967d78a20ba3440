/*
 * Swing dialog panel for an insert-child tool. It collects an XPath, a choice of element or text
 * child, the element name or text data, and an optional position, and converts them to and from an
 * InsertChildQuery document. initSpecificPanel creates every widget, so it has to run before the
 * other methods touch them. The old* fields store the trimmed values and the selected type index
 * as a snapshot that isContentModified compares against to report unsaved edits.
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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//==========================================
//
// Class XPathInsertChildManager
//
//==========================================
public class XPathInsertChildManager extends AbstractMultiApply 
{
	private ClarkComboBox  xpath;
	private ClarkTextField nameField;
	private ClarkTextField posField;
	/**
	 * Index 0 means an element child and index 1 a text child, the order in which
	 * initSpecificPanel adds the items.
	 */
	private JComboBox type;
	
	private String oldXPath		= "";
	private String oldName		= "";
	private String oldPos		= "";
	private int oldType 		= 0;
	
	public boolean isContentModified()
		{ return 	(! nameField.getText().trim().equals(oldName))  
					|| (! posField.getText().trim().equals(oldPos))
					|| (! xpath.getText().trim().equals(oldXPath)) 
					|| (type.getSelectedIndex() != oldType);
		}
	
	/**
	 * True stores a single space as the old name, which trimmed text can never equal, so the
	 * dialog reports modified until the next snapshot; false snapshots the current fields.
	 */
	public void setContentModified( boolean modified )
		{	if (modified)
				{ oldName = " ";}
			else
			{	oldName = nameField.getText().trim();
				oldPos = posField.getText().trim();
				oldXPath = xpath.getText().trim();
				oldType = type.getSelectedIndex();				
			}		
		}
	
	public void resetDialog()
		{	nameField.setText("");
			posField.setText("");
			xpath.setText("");
			type.setSelectedIndex(0);
			
			oldName = "";
			oldPos = "";
			oldXPath = "";
			oldType = 0;
		}
	
	public XPathInsertChildManager ()
		{	super("XPath Insert Child");	}

	
	//--------------------------------------------------------------
	public Document generateQuery()
	{
		Document ref = Loader.getEmptyDocument();
		Element el = ref.createElement("InsertChildQuery");
		ref.appendChild(el);
		
		Element child = ref.createElement("xpath");
		child.appendChild( ref.createTextNode(xpath.getText()) );
		el.appendChild(child);
		
		child = ref.createElement("childInfo");
		child.setAttribute("type", (type.getSelectedIndex() == 0 ? "element" : "text"));
		// The data is stored untrimmed so text content keeps its spaces; the processor trims it
		// only for element names.
		child.setAttribute("data", nameField.getText());
		// The pos attribute is left out when the field is blank, which the processor reads as
		// append; for example "3 " is written as pos="3", and an empty field writes nothing.
		if (posField.getText().trim().length() > 0)
			child.setAttribute("pos", posField.getText().trim());
			
		el.appendChild(child);
		return ref;
	}
	
	//--------------------------------------------------------------------
	
	public int getToolID()
		{return 7;}

	//---------------------------------------------------------------------
	
	public String setQuery(Document qry)
	{	LinkedList lt = MainXPath.processXPath("/xpath/text()", qry.getDocumentElement());
		xpath.setText((lt.size() > 0) ? lt.getFirst().toString() : "");
		
		lt = MainXPath.processXPath("/childInfo", qry.getDocumentElement());
		Element info = ((lt.size() == 0)? null : (Element)lt.getFirst());
		nameField.setText((info == null)? "" : info.getAttribute("data"));
		// getAttribute returns an empty string for a missing pos, leaving the field empty, which
		// means append.
		posField.setText((info == null)? "" : info.getAttribute("pos"));
		// Only the exact value "text" selects the text entry; any other or missing type falls back
		// to element.
		if ((info != null) && info.getAttribute("type").equals("text"))
			type.setSelectedIndex(1);
		else type.setSelectedIndex(0);
		// Loaded values become the new snapshot, so the dialog starts unmodified.
		setContentModified(false);
		return "";
	}
	
	//---------------------------------------------------------------------
	public String getApproveButtonText()
		{ return "Insert Child";}
	
	//-------------------------------------------------------------------
	
	public JPanel initSpecificPanel()
		{	JPanel retVal = new JPanel(new GridLayout(2,1));
			
			// Two grid rows: the XPath combo box above, and the type, name or text, position field
			// and hint below.
			JPanel upper = new JPanel(new FlowLayout(FlowLayout.LEFT));
			upper.add(new JLabel(" XPath :     "));
			xpath = new ClarkComboBox();
			xpath.setPreferredSize(new Dimension(400,20));
			upper.add(xpath);
			retVal.add(upper);
			
			JPanel lower = new JPanel(new FlowLayout(FlowLayout.LEFT));
			lower.add(new JLabel("Insert"));
			type = new JComboBox();
			type.addItem(" element ");
			type.addItem(" text ");
			type.setSelectedIndex(0);
			lower.add(type);

			nameField = new ClarkTextField(18);
			nameField.setPreferredSize(new Dimension(150,22));
			lower.add(nameField);
			
			lower.add(new JLabel(" at position:"));
			posField = new ClarkTextField(4);
			posField.setPreferredSize(new Dimension(20,22));
			lower.add(posField);
			
			lower.add(new JLabel("(empty for append)"));
			
			retVal.add(lower);
			return retVal;
		}
}
