/*
 * Static helpers for the multi-apply tools that save a tool's query document into the internal
 * document store and check output names before a run. Saving is prompt-first: getValidQueryName
 * asks for a name and group and returns them joined as "name:::group", the short saveQuery splits
 * that and calls the long one, which compiles the tool's query DTD if memory lacks it and then
 * writes the document through saveToInternalFile. The check methods look for blank output names,
 * duplicates within one list, and names already used by internal documents.
 */
package clark.multiApply;

import clark.common.ClarkDialog;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.internalFiles.DocumentUtils;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.w3c.dom.Document;

import java.awt.Cursor;
import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class InitUtil
{

	// adds to docNames all the document names of the given group
	public static void getQueryNames(Vector docNames, String qType)
	{
		Vector temp = DocumentManager.getManager().getDocsForGroup(qType);

		LinkedList qNames = new LinkedList();

		for (int i = 0; i < temp.size(); i++)
		{
			// Names pass through DTDImpl.insertElementInList into a scratch list and are then
			// appended after whatever docNames already holds.
			DTDImpl.insertElementInList(qNames, (String) temp.get(i));
		}

		docNames.addAll(qNames);
	}

	public static String generateQueryName(String qname)
	{
		Vector verif = DocumentManager.getManager().getAllInternalFilesByDesc();
		int counter = 0;
		String result = qname;
		// Tries the plain name first, then numbered variants from 0; if "q" and "q[0]" exist, the
		// result is "q[1]".
		while (verif.indexOf(result) != -1)
		{
			result = (qname + "[" + counter + "]");
			counter++;
		}
		return result;
	}

	public static String saveQuery(JDialog component, String name, String toolName, Document doc)
	{
		String result = getValidQueryName(name, toolName);
		// A null result means the user cancelled in the name dialog, so nothing is saved.
		if (result == null)
		{
			return null;
		}
		else
		{
			// The group is taken after the last ":::" because getValidQueryName appends it last;
			// the text before that separator is the query name.
			String parentGroup = result.substring(result.lastIndexOf(":::") + 3);
			result = result.substring(0, result.lastIndexOf(":::"));
			return saveQuery(component, result, parentGroup, toolName, doc, true);
		}
	}

	public static String saveQuery(JDialog component, String name, String parentGroup, String toolName, Document doc, boolean warn)
	{
		// Captured before any change so each exit path, success or failure, can put the cursor
		// back.
		Cursor defaultCursor = ClarkEditor.clarkFrame.getCursor();
		// For example, tool "Sort" needs "sortquery.dtd" from resources/dtds/queries/.
		String qDTD = toolName.toLowerCase() + "query.dtd";

		// The DTD is compiled only once per memory; a missing file throws into the catch, which
		// shows the error, restores the cursor and returns null.
		if (!ClarkEditor.MEMORY.hasDTD(qDTD))
		{
			try
			{
				File dtdExists = new File("resources/dtds/queries/" + qDTD);
				if (!dtdExists.exists())
				{
					throw new Exception(qDTD + " dtd not found in resources/dtds/queries/");
				}
				ClarkEditor.clarkFrame.setStatus("Compiling DTD");
				ClarkEditor.clarkFrame.setCurrentCursor(Cursor.WAIT_CURSOR);

				ClarkEditor.clarkFrame.setCursor(new Cursor(ClarkEditor.clarkFrame.getCursor().getType()));

				Loader.loadDTD("resources/dtds/queries/" + qDTD, (short) 0);

				ClarkEditor.clarkFrame.setCursor(defaultCursor);
				ClarkEditor.clarkFrame.setCurrentCursor(defaultCursor.getType());
			}
			catch (Exception e)
			{
				JOptionPane.showMessageDialog(component, "DTD Compilation error!\n" + e.getMessage());
				ClarkEditor.clarkFrame.setCursor(defaultCursor);
				ClarkEditor.clarkFrame.setCurrentCursor(defaultCursor.getType());
				ClarkEditor.clarkFrame.clearStatus();
				return null;
			}
			ClarkEditor.clarkFrame.clearStatus();
		}

		DocumentManager dm = DocumentManager.getManager();
		try
		{

			ClarkEditor.clarkFrame.setCurrentCursor(Cursor.WAIT_CURSOR);

			ClarkEditor.clarkFrame.setCursor(new Cursor(ClarkEditor.clarkFrame.getCursor().getType()));

			ClarkEditor.clarkFrame.setStatus("Saving " + toolName + " query " + name);
			saveToInternalFile(parentGroup, qDTD, name, doc, true, true);

			ClarkEditor.clarkFrame.setCursor(defaultCursor);
			ClarkEditor.clarkFrame.setCurrentCursor(defaultCursor.getType());
			ClarkEditor.clarkFrame.clearStatus();

		}
		catch (Exception e)
		{
			// warn only controls the dialog; the stack trace, cursor reset and null return happen
			// either way.
			if (warn)
			{
				JOptionPane.showMessageDialog(component, e.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			}
			e.printStackTrace();
			ClarkEditor.clarkFrame.setCursor(defaultCursor);
			ClarkEditor.clarkFrame.setCurrentCursor(defaultCursor.getType());
			ClarkEditor.clarkFrame.clearStatus();
			return null;
		}

		dm.updateIndex();
		// Returns the saved name on success and null on any failure, so callers test for null.
		return name;
	}

	public static String getValidQueryName(String defaultName, String toolName)
	{
		DocumentManager dm = DocumentManager.getManager();
		Vector verif = dm.getAllInternalFilesByDesc();
		String docName = defaultName;
		// Strips a directory part only when the last slash or backslash sits past index 2, so
		// "data/x.xml" becomes "x.xml" while "C:\a" keeps its whole text.
		if (docName.length() > 1)
		{
			int posSlash1 = docName.lastIndexOf('\\');
			if (docName.lastIndexOf('/') != -1)
			{
				posSlash1 = Math.max(posSlash1, docName.lastIndexOf('/'));
			}

			if (posSlash1 > 2)
			{
				docName = docName.substring(posSlash1 + 1);
			}
		}

		String pGroup = "Root : SYSTEM : Queries : " + toolName;
		Vector existingGroups = dm.getAllGroups(pGroup, true);

		String newName = docName;
		String destGroup = pGroup;

		boolean bSave = false;
		// Loops until a name is accepted: an empty name or a No to overwrite asks again, Cancel or
		// closing the box returns null, and Yes accepts the existing name.
		while (!bSave)
		{
			ClarkDialog inputName = new ClarkDialog(ClarkEditor.clarkFrame, "Save " + toolName + " query");
			newName = inputName.showDialog("Give a name for the " + toolName + " query: ", newName, existingGroups, destGroup, "Include in group:");

			if (newName == null)
			{
				/* cancel pressed */
				return null;
			}
			newName = newName.trim();
			destGroup = inputName.getChoice();

			// An empty group keeps the returned "name:::group" form intact for the split in
			// saveQuery.
			if (destGroup == null)
			{
				destGroup = "";
			}

			if (newName.length() == 0)
			{
				bSave = false;
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Please, enter a name for the " + toolName + " query!", "Name not valid", JOptionPane.ERROR_MESSAGE);
				continue;
			}

			if (verif.indexOf(newName) == -1)
			{
				/* name not found in the internal files */
				bSave = true;
				break;
			}

			int ans = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame, toolName + " query " + newName + " already exists! Overwrite?", "Name not valid", JOptionPane.YES_NO_CANCEL_OPTION);

			if (ans == JOptionPane.NO_OPTION)
			{
				continue;
			}
			else if (ans != JOptionPane.YES_OPTION)
			{
				return null;
			}
			bSave = (ans == JOptionPane.YES_OPTION);
		}

		return newName + ":::" + destGroup;
	}

	/**
	 * Checks that none of the given output names already exists in the internal files
	 */
	public static boolean validOutPuttoTree(LinkedList filesTreeModel, boolean bErase, int mode)
	{
		DocumentManager dm = DocumentManager.getManager();

		Vector verif = dm.getAllInternalFilesByDesc();

		// When erasing in create-new mode no name checks are made and the outputs pass at once.
		if (bErase && (mode == MDefs.MODE_CREATENEW))
		{
			return true;
		}

		for (int i = 0; i < filesTreeModel.size(); i++)
		{

			String verifFile = (String) filesTreeModel.get(i);
			if (verif.indexOf(verifFile) != -1)
			{

				// The row shown is 1-based, so the third entry is reported as row 3.
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Document " + verifFile + " (row " + (i + 1) + ") found in internal files!" + "\nPlease change the file name!", "Duplicate", JOptionPane.ERROR_MESSAGE);

				return false;
			}
		}

		// The base verifications has been sucessfull so return true
		return true;
	}

	/**
	 * Check if the  files are empty
	 */
	public static boolean hasAllOutPutFiles(LinkedList filesTreeModel)
	{
		// Any entry that is empty after trimming fails the check; an empty list passes.
		for (int i = 0; i < filesTreeModel.size(); i++)
		{
			if (((String) filesTreeModel.get(i)).trim().length() == 0)
			{
				return false;
			}
		}
		return true;
	}

	//Check for the duplicates
	public static int validOutPut(LinkedList filesTreeModel)
	{
		// Returns the index of the second member of the first equal pair found, e.g. ["a","b","a"]
		// gives 2; returns -1 when all names differ or the list is empty.
		Object[] tVector = filesTreeModel.toArray();
		for (int i = 0; i < tVector.length; i++)
		{
			for (int j = 0; j < tVector.length; j++)
			{
				if (i == j)
				{
					continue;
				}

				if (((String) tVector[i]).equals((String) tVector[j]))
				{
					return j;
				}
			}
		}
		return -1;
	}

	//Save the document in the internal db
	public static void saveToInternalFile(String destGroup, String dtdName, String docName, Document doc2, boolean updateManager, boolean overwrite) throws Exception
	{
		DocumentManager dm = DocumentManager.getManager();
		Vector verif = dm.getAllInternalFilesByDesc();

		DOMInfo saveMemory = new DOMInfo(doc2, dtdName, doc2.getDocumentElement().getTagName(), docName, null, null);

		String internalFNR = null;

		// A new name gets a generated file name; an existing one reuses its file, so the document
		// is overwritten in place under data/.
		if (verif.indexOf(docName) == -1)
		{
			internalFNR = DocumentUtils.generateFileName(docName);
		}
		else
		{
			internalFNR = dm.getDocFilename(docName);
		}

		saveMemory.saveToFile("data/" + internalFNR);

		dm.addRecord(docName, dtdName, internalFNR, overwrite);
		dm.addInGroup(docName, destGroup);

		if (updateManager)
		{
			dm.updateIndex();
		}
	}
}
