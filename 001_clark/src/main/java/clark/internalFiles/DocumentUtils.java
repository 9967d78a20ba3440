package clark.internalFiles;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.multiApply.SIProvider;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

//##################################################
//  Utility Methods for Document Manipulation
//##################################################
public class DocumentUtils {

	public static final int OPEN_DIALOG = 1;
	public static final int REMOVE_DIALOG = 2;
	public static final int MANAGER_DIALOG = 3;

	static int selectedTab = -1;

	// returns the button name for different types of DM dialogs
	// manager-dlg is default
	public static String getApproveButton(int type) {

		switch (type) {
			case OPEN_DIALOG:
				return "Open";
			case REMOVE_DIALOG:
				return "Delete";
		}
		return "Done";
	}

	// transform the given list of XML objects to a list of strings
	public static LinkedList nodes2list(LinkedList nodes) {
		for (int i = 0; i < nodes.size(); i++)
			nodes.set(i, nodes.get(i).toString());
		return nodes;
	}

	// generate a name for a file
	public static String generateFileName(String descr) {

		// descr2file throws when no entry matches, which counts as "no name yet".
		try {
			// 1. try to get an already used name
			String fname = descr2file(descr);
			if (fname.startsWith("CE") && fname.endsWith(".dat"))
				return fname;
		}
		catch (Exception e) {
			// ignore
		}

		// 2. find the first non-used entry
		LinkedList all = DocumentManager.getManager().getAllFileNames();
		// Runs to size() inclusive: n names cannot occupy n+1 slots, so one number is always free.
		for (int i = 0; i <= all.size(); i++)
			if (all.indexOf("CE" + (i + 1) + ".dat") == -1)
				return "CE" + (i + 1) + ".dat";

		return null; // should be never reached
	}

	// get a valid document name and its location
	// check also if the name was already used
	// open a save dialog to choose the group and name of the document
	// null is returned if nothing was selected or by wrong operations
	// Format __ name:::location
	public static String getValidSaveName() {
		Vector all =
				DocumentManager.getManager().getAllInternalFilesByDesc();
		String name =
				ClarkEditor.MEMORY.getDocumentDescription(ClarkEditor.MEMORY.getCurrent());

		// prepare the file selection dialog
		int slInd = name.lastIndexOf('\\');
		if (name.lastIndexOf('/') != -1)
			slInd = Math.max(slInd, name.lastIndexOf('/'));
		if (slInd > 2) // no shorter document names are allowed
			name = name.substring(slInd + 1);

		// get the default path (current group)
		Vector groups = DocumentManager.getManager().getAllGroups(null, false);
		// A blank first entry allows saving outside any group.
		groups.add(0, " ");
		String path = getLocalPath(ClarkEditor.SYSINFO.getCurrentGroup());
		int selection;

		// loop until a name was entered and is ready for storing
		while (true) {
			ClarkDialog sd = new ClarkDialog(ClarkEditor.clarkFrame,
					"Save Document");
			String dialogWord = sd.showDialog("Give a name for the document: ",
					name, groups,
					path,
					"Include in group:");
			if (dialogWord == null)
				return null;
			name = dialogWord.trim();
			path = sd.getChoice();
			if (path == null)
				path = "";
			if (name.length() == 0) {
				JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
						"Please, enter a document name!", "Invalid Name",
						JOptionPane.ERROR_MESSAGE);
				continue;
			}

			// Compares against descriptions, not file names.
			if (all.indexOf(name) == -1)
				return name + ":::" + path;

			selection = JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,
					"Document " + name + " already exists! Overwrite?",
					"Name Clash", JOptionPane.YES_NO_CANCEL_OPTION);
			// "No" asks for another name
			if (selection != JOptionPane.NO_OPTION)
				break;
		}

		return selection == JOptionPane.YES_OPTION ? name + ":::" +
				path : null;
	}

	// get the file group name of the node that is in the local notation
	public static String getLocalPath(Element current) {
		String composit = current.getAttribute("name");
		Element parent = (Element) current.getParentNode();
		while (parent.getNodeName().equals("fileGroup")) {
			composit = parent.getAttribute("name") + " : " + composit;
			parent = (Element) parent.getParentNode();
		}
		return composit;
	}

	// get the file group name of the node as an XPath expression
	public static String getLocalXPath(Element current) {
		return local2XPath(getLocalPath(current));
	}

	// make Xpath expression from the "local" representation of a group
	public static String local2XPath(String name) {
		String composit = "";
		String sub;
		while (name.indexOf(" : ") != -1) {
			sub = name.substring(0, name.indexOf(" : "));
			name = name.substring(name.indexOf(" : ") + 3);
			composit += "/fileGroup[@name=\"" + sub + "\"]";
		}
		composit += "/fileGroup[@name=\"" + name + "\"]";
		return composit;
	}

	// return the local path for the given absolute xpath expression
	public static String getLocalPath(String UUIDxpath) {
		if (UUIDxpath == null || UUIDxpath.trim().length() == 0)
			return null;
		Element start = DocumentManager.getManager().getIndex();
		LinkedList selected;
		try {
			selected = MainXPath.processXPath(UUIDxpath, start);
			if (selected.size() == 0)
				return null;
		}
		catch (ParseException pe) {
			return null;
		}
		return getLocalPath((Element) selected.get(0));
	}

	// get the path of the current document in the description index
	public static TreePath getTreePath(Node current) {
		LinkedList parents = new LinkedList();
		Node now = current;
		while (now.getNodeName().equals("fileGroup")) {
			parents.addFirst(now);
			now = now.getParentNode();
		}
		return new TreePath(parents.toArray());
	}

	// find for the given description the corresponding file name
	public static String descr2file(String descr) {
		Element root = DocumentManager.getManager().getIndex();
		// Throws when no file carries this description, since the first result is read unchecked.
		LinkedList inter = MainXPath.processXPath("/fileDescr/file[dn/text() = \"" + descr + "\"]/fn/text()", root);
		return inter.get(0).toString();
	}

	// the parameter <current> is the queries group
	// return the tool ID for a valid group in "Queries" group
	public static int getFolderProcessor(Node current) {
		LinkedList path = MainXPath.processXPath("ancestor::fileGroup", current);
		if (path.size() < 4)
			return -1;
		if (testGroupName(path.get(path.size() - 2), "SYSTEM") && testGroupName(path.get(path.size() - 3), "Queries"))
			return SIProvider.getToolID(((Element) path.get(path.size() - 4)).getAttribute("name"));
		return -1;
	}

	private static boolean testGroupName(Object dir, String expected) {
		return ((Element) dir).getAttribute("name").equals(expected);
	}

	/**
	 * Allowed depths: a top-level group, SYSTEM directly inside it, Queries or Results inside
	 * SYSTEM, and a known tool group inside one of those. Deeper levels are never required.
	 */
	public static boolean isFolderRequired(Node fileEntryNode) {
		LinkedList path = MainXPath.processXPath("ancestor-or-self::fileGroup/@name", fileEntryNode);
		if (path.size() > 4)
			return false;
		if (path.size() == 1)
			return true;
		String[] asList = new String[path.size()];
		// The collected names are reversed, so asList[0] is the innermost group and the last
		// element is the outermost; the cases test the deepest name.
		for (int i = 0; i < path.size(); i++)
			asList[asList.length - i - 1] = ((Attr) path.get(i)).getValue();
		switch (asList.length) {
			case 2:
				return asList[1].equals("SYSTEM");
			case 3:
				return asList[2].equals("Queries") || asList[2].equals("Results");
			case 4:
				return SIProvider.getToolID(asList[3]) != -1;
		}
		return false;
	}

	// transform a partial Xpath (relative) to tree path
	// root is the current document
	public static TreePath stringToTreePath(String rPath, Element root) {
		TreePath path = null;
		if (rPath != null && rPath.length() > 0) {
			Node current = null;
			try {
				LinkedList selNodes = MainXPath.processXPath(rPath, root);
				if (selNodes.size() > 0)
					current = (Node) selNodes.get(0);
			}
			catch (ParseException pe) {
				;
			}
			if (current != null)
				path = DocumentUtils.getTreePath(current);
		}
		return path;
	}

	// gets a legal group name for new user groups
	// value null is returned on cancel
	public static String readGroupName(JDialog parent, Element current,
			Element parentG) {
		String current_value = null;
		do {
			// the messages format is determined from this procedure
			ClarkDialog dialog = new ClarkDialog(parent, "New Document Group");
			Vector groups = DocumentManager.getManager().getAllGroups(null,
					false);

			// get the name of the group
			String name =
					dialog.showDialog("Enter a new group name:", current_value);

			// Blank input, like Cancel, returns null.
			if (name == null || name.trim().length() == 0)
				return null;
			current_value = name.trim();

			// Reserved names are refused here; they are system groups that other methods test by
			// name.
			if (current_value.equals("SYSTEM") || current_value.equals("Root") ||
					current_value.equals("Results") ||
					current_value.equals("Queries")) {
				JOptionPane.showMessageDialog(parent,
						"\"" + current_value + "\" is a reserved group name." +
						"\nIt cannot be used here!", "Reserved Group",
						JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// ':' is refused because it is part of the " : " separator of the local notation.
			if (current_value.indexOf(":") != -1) {
				JOptionPane.showMessageDialog(parent,
						"The following character: \":\" cannot be used in a group name!",
						"Incorrect Data", JOptionPane.ERROR_MESSAGE);
				continue;
			}

			try {
				LinkedList matching = MainXPath.processXPath("child::fileGroup[@name = \"" + current_value + "\"]", parentG);
				if (matching.size() > 0) {
					JOptionPane.showMessageDialog(parent,
							"This group name is already used in the current group.\n" +
							"Please specify a different group name!",
							"Duplicate Group Name", JOptionPane.ERROR_MESSAGE);
					continue;
				}
			}
			catch (ParseException pe) {
				continue;
			}
			break; // for all tests passed
		}
		while (current_value != null);
		return current_value;
	}

	// generate a string that contains the current time (full)
	// it will be normalized later on demand only
	public static String generateDate() {
		Calendar c = Calendar.getInstance();
		// Milliseconds since the epoch, as a decimal string.
		return Long.toString(c.getTime().getTime());
	}

	// normalize the representation of a date
	public static String normalizeDate(String rd) {
		String datePart;
		String timePart;

		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new Date(Long.parseLong(rd)));
		}
		catch (Exception ex) {
			return "";
		}

		int coeff = 0;
		int day = c.get(Calendar.DAY_OF_MONTH);
		if (day < 10)
			coeff++;
		int month = c.get(Calendar.MONTH) + 1;
		if (month < 10)
			coeff++;

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		char[] spaces = new char[coeff];
		Arrays.fill(spaces, ' ');

		datePart = new String(spaces) + day + "." + month + "." +
				c.get(Calendar.YEAR);

		timePart = hour < 10 ? " " + hour : "" + hour;
		timePart += ":";
		timePart += minute < 10 ? "0" + minute : "" + minute;

		datePart += "  " + timePart;

		return datePart;
	}

	// external representation of the encoded processors required by the cell
	public static String decodeProcessors(String dataProcs) {
		if (dataProcs.length() == 0)
			return "";
		StringBuffer output = new StringBuffer(20);
		for (int i = 0; i < dataProcs.length(); i++) {
			// Each character encodes a tool index from 'A', so "AC" lists tools 0 and 2 separated
			// by ';'.
			output.append(SIProvider.getDefaultToolName(dataProcs.charAt(i) -
					65));

			if (i < dataProcs.length() - 1)
				output.append(';');
		}
		return output.toString();
	}

	// get the first occurrence of a fileGroup with given name in direct children
	// of the specified node
	protected static Element findGroup(Element parent, String group) {

		// finds appropriate folder for the file
		for (Node child = parent.getFirstChild(); // start search from first
		child != null; // no last node was reached
		child = child.getNextSibling()) { // go to the next child

			if ( // continue if not a fileGroup element
				child.getNodeType() != Node.ELEMENT_NODE
				|| !child.getNodeName().equals("fileGroup"))
				continue;
			else if ( // folder found - return it
				((Element) child).getAttribute("name").equals(group))
				return (Element) child;
		}

		return null;
	}

	// check which folder-processor will process this element
	protected static int determineToolID(Element fNode) {

		if (fNode.hasChildNodes()) // has a file entry to check
			return getFolderProcessor(fNode.getFirstChild());

		// else create fake file element
		Element fake = fNode.getOwnerDocument().createElement("temp");
		fNode.appendChild(fake);
		int toolAt = getFolderProcessor(fake);
		fNode.removeChild(fake);

		return toolAt;
	}
}
