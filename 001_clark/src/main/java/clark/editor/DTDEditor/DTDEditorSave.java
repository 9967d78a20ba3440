/*
 * Checks the DTD editor's tables before saving, writes their contents as DTD declaration text into
 * a StringBuffer, and parses that text into a DTDImpl kept in ClarkEditor.MEMORY. hasAllData runs
 * the element, attribute and entity checks in that order and stops at the first exception, showing
 * its message. The add…InBuffer methods append ELEMENT, ATTLIST and ENTITY declarations. saveDTD
 * then parses the buffer and either replaces the DTD stored under the editor's name or asks for a
 * DOCTYPE and inserts it. The attribute check and writer both reassign dtdEditor.attributePointer
 * while walking elements, leaving it on the last element's rows.
 */
package clark.editor.DTDEditor;

import clark.common.UnifiedTableModel;
import clark.dtd.DTDImpl;
import clark.dtd.dtdIO.DTDIOManager;
import clark.editor.ClarkEditor;
import clark.validator.Validator;

import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DTDEditorSave 
	{
		DTDEditor dtdEditor = null;
		
		DTDEditorSave (DTDEditor editor)
		{	
			dtdEditor = editor;
		}
		
		/**check the database of the DTDeditor , if all the data is OK 
		before saving it
		*/
		public boolean hasAllData()
		{
			try
			{	
				hasAllElements();	
				hasAllAttributes();
				hasAllEntities();
				return true;
			}
			catch (Exception e)
			{	

				JOptionPane.showMessageDialog(dtdEditor,e.getMessage(),
				"Error in DTD Construction",JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		
		/**checks if all the necessary data in the elements table
		 * are preset
		 */
		public void hasAllElements() throws Exception 
		{
			int rowno = 0;
			// Column 0 holds the element name and column 1 its content description; both must be
			// filled.
			rowno = ((UnifiedTableModel)dtdEditor.ellTable.getModel()).getRowCount();
			for (int i = 0; i<rowno; i++)
			{
				String s = (String) dtdEditor.ellTable.getValueAt(i,0);
				if (s.equals("")) throw new Exception(" Elements table - empty Element name in row "
				+ (i+1) + "!");
				// testTagname returns -1 only for an acceptable name, as in DTDEditorOperations.
				if (Validator.testTagname(s)!=-1)
						throw new Exception(" Elements table - wrong Element name in row  "
				+(i+1)+"!");
				if (((String)dtdEditor.ellTable.getValueAt(i,1)).equals(""))
						throw new Exception(" Elements table - empty Element Description in row "
						+(i+1)+"!");				
			}
		}
		
		/** checks if all the necessary data in the attributes table
		 * are preset
		 */
		public void hasAllAttributes() throws Exception
		{
			// Every element in elementsList is looked up in elementsHashtable; each attribute row
			// is [name, type, default], and all three must be non-blank after trimming.
			for (int j = 0; j < dtdEditor.elementsList.size(); j++)
			{
				dtdEditor.attributePointer = (Vector)dtdEditor.elementsHashtable.get((String)dtdEditor.elementsList.get(j));
				for (int i = 0; i< dtdEditor.attributePointer.size(); i++)
				{	
					Vector v = (Vector)dtdEditor.attributePointer.get(i);
					String s1 = ((String)v.get(0)).trim();
					String s2 = ((String)v.get(1)).trim();
					String s3 = ((String)v.get(2)).trim();
					//Empty row is inserted by default
					if ((dtdEditor.attributePointer.size()==1)&&(s1.equals(""))&&
						(s2.equals("")) && (s3.equals("")))
						continue;
					if (s1.equals(""))
					throw new Exception(" Attributes table - Element "+
						(String)dtdEditor.elementsList.get(j) +
						" - Empty Attribute name in row "+ (i+1) + "!");
					if (s2.equals(""))
					throw new Exception(" Attributes table - Element "+
					(String)dtdEditor.elementsList.get(j) +
					" - Empty Attribute Type in row "+ (i+1) + "!");
					if (s3.equals(""))
					throw new Exception(" Attributes table - Element "+
					(String)dtdEditor.elementsList.get(j) +
					" - Empty Attribute Default Value in row "+(i+1)+ "!");				
				}
			}	
		}
		
		/** checks if all the necessary data in the entities table
		 * are preset
		 */
		public void hasAllEntities() throws Exception
		{
			int rowno = 0;			
			// Only name and value are checked, including for the standard entity rows at the top.
			rowno = ((UnifiedTableModel)dtdEditor.entityInfo.getModel()).getRowCount();
			for (int i = 0; i< rowno; i++)
			{
				if (((String)dtdEditor.entityInfo.getValueAt(i,0)).equals(""))
						throw new Exception(" Entity table - Empty Entity Name in row "
				+(i+1)+"!");
				if (((String)dtdEditor.entityInfo.getValueAt(i,1)).equals(""))
						throw new Exception(" Entity table - Empty Entity Value in row "
				+(i+1)+"!");
			}
		}
		
		/** adds if here any data in the element table of the editor is */
		public void addElementsInBuffer(StringBuffer buffer)
		{
			int rowno = 0;
			rowno = ((UnifiedTableModel)dtdEditor.ellTable.getModel()).getRowCount();
			for (int i = 0; i<rowno; i++)
			{
				// Declarations are concatenated with no separator; the row ("a", "(#PCDATA)")
				// becomes <!ELEMENT a (#PCDATA)>.
				buffer.append ("<!ELEMENT " + 
				 ((String) dtdEditor.ellTable.getValueAt(i,0)) + " " + 
				((String) dtdEditor.ellTable.getValueAt(i,1)) + ">");
			}
		}
		
		/** adds if here any data in the attributes table of the editor is  */
		public void addAttributesInBuffer(StringBuffer buffer) throws Exception
		{
			// One ATTLIST is written per element even when it has only the lone blank row, which
			// yields an ATTLIST with no attributes; each real row adds " \n name type default".
			for (int j = 0; j < dtdEditor.elementsList.size(); j++)
			{
				String tempString = new String();
				String tempAttributeValue;
				tempString = tempString.concat(" \n <!ATTLIST " + 
					(String)dtdEditor.elementsList.get(j) + " \n ");
				dtdEditor.attributePointer = (Vector)dtdEditor.elementsHashtable.
						get((String)dtdEditor.elementsList.get(j));
				for (int i = 0; i< dtdEditor.attributePointer.size(); i++)
				{
					Vector v = (Vector)dtdEditor.attributePointer.get(i);
					String s1 = ((String)v.get(0)).trim();
					String s2 = ((String)v.get(1)).trim();
					String s3 = ((String)v.get(2)).trim();
					//skip empty rows
					if ((dtdEditor.attributePointer.size()==1)&&(s1.length()==0)&&
						(s2.length()==0) && (s3.length()==0))
						continue;
					try
					{	
						// The default value is checked and quoted before use; a rejected value
						// aborts the whole write with the same message.
						tempAttributeValue = processDefaultAttributeValue(s3,s1);
					}
					catch (Exception e)
					{	
						throw new Exception(e.getMessage());
					}
					tempString = tempString.concat(" \n " + s1
					+ " " + s2 + " " + tempAttributeValue);
				}
				buffer.append(tempString.concat(">\n"));
			}
		}
		
		/** adds if here any data in the entities table of the editor is  */
		public void addEntitiesInBuffer(StringBuffer buffer)
		{
			int rowno = 0;
			rowno = ((UnifiedTableModel)dtdEditor.entityInfo.
					getModel()).getRowCount();
			//start from STANDART ENTITIES
			for (int i = 5; i< rowno; i++)
			{	
				buffer.append ("<!ENTITY " + 
				((String) dtdEditor.entityInfo.getValueAt(i,0)) + " " +
				"\"" + ((String) dtdEditor.entityInfo.getValueAt(i,1)) +
				"\">");
			}
		}
		/** saves the DTD to the Memory.*/
		
		public void saveDTD(StringBuffer buffer, String documentName) throws Exception
		{
			DTDImpl subset = new DTDImpl(); 
			try
			{
				// Parsing the assembled text validates the whole DTD; a parse failure is rethrown
				// with its message and nothing is stored.
				subset = new DTDImpl(new String(buffer));
	
			}
			catch (Exception e)
			{
				throw new Exception(e.getMessage());
			}
		
			LinkedList tags = subset.getAllTagsLL();
			DTDIOManager DTDManager = new DTDIOManager();
		
			// When updating, the stored DTD under dtdName is replaced. Otherwise the user picks a
			// DOCTYPE from the parsed tags, with the first one preselected, and cancelling the
			// dialog aborts the save.
			if(dtdEditor.isUpdate)
				ClarkEditor.MEMORY.replaceDTD(dtdEditor.dtdName, subset);
			else
			{
				String doctype = (String) JOptionPane.showInputDialog(ClarkEditor.clarkFrame, "Choose a preferred DOCTYPE for " + dtdEditor.dtdName,
					"Loading DTD", JOptionPane.PLAIN_MESSAGE, null,
					tags.toArray(), tags.getFirst());
				if (doctype == null)
					throw new Exception("You must enter a DOCTYPE!");
				ClarkEditor.MEMORY.insertDTD(subset, doctype, documentName);
			}
	}
		
		
/**
 * An empty value is returned as is. A value starting with '#' may contain no quote, and only
 * #FIXED values are changed: "#FIXED yes" becomes #FIXED "yes", because a quote is inserted at
 * index 7 and one appended, which needs at least seven characters. A leading quote is rejected,
 * and any other value is wrapped, so abc becomes "abc".
 */
private String processDefaultAttributeValue (String s, String name)throws Exception
{
	String tempAttributeValue =s;
	if ( !tempAttributeValue.equals(""))
	{
		char ch = tempAttributeValue.charAt(0);
		switch (ch)
		{
			case '#' :
			{	
				//no one " is ok
				if (tempAttributeValue.indexOf("\"")!= -1)
				{
					throw new Exception(("Attribute Table - Default Value for attribute \"")
					+ name + "\" must be without quotes." );
				}
				else if (tempAttributeValue.startsWith("#FIXED"))
				{
					StringBuffer tempBuffer = new StringBuffer(tempAttributeValue);
					tempBuffer.insert(7,"\"");
					tempBuffer.append("\"");
					tempAttributeValue = tempBuffer.toString();
				}
				break;
			}
			case '"' :
			{
				throw new Exception(("Attribute Table - Default Value for attribute \"")
				+ name + "\" must be without quotes." );
			}
			default : tempAttributeValue = "\"" + tempAttributeValue + "\"";
		}

	
	}
	return tempAttributeValue;
	
	}
			
	}
