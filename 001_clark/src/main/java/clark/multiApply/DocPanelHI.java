/*
 * Holds the multi-apply configuration: a table pairing input documents with output names, a result
 * folder, a result DTD, output and mode states, and the save and overwrite flags.
 * setSelectedDocuments loads this state from a stored node, and getSelectedDocuments writes it
 * back as a "multiple" element. The two methods rely on the same child order: folder, output,
 * mode, inputFiles and an optional outputFiles. The options dialog writes back through setOptions,
 * which recalculates the output column in the table model from the output and mode states. The
 * modified flag records user changes; reset() and a load clear it, and isValidData checks the
 * selection before a run.
 */
package clark.multiApply;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;
import clark.internalFiles.ChooseFolder;
import clark.internalFiles.DocumentManager;
import clark.internalFiles.DocumentSelector;
import clark.internalFiles.DocumentUtils;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * DocPanelHI is a panel that shows the selected internal documents in a table.
 * It supports adding, removing and clearing documents, one can also change the
 * result folder and choose between 2 modes and 2 types of output.
 * Output state: 1 = separate, 2 = united. Mode state: 1 = overwrite,
 * 2 = create new.
 */
public class DocPanelHI extends JPanel implements ActionListener {
	/**
	 * The owning dialog; it provides the tool ID for SIProvider lookups and the tool DTD, and it
	 * is the owner of the message boxes and child dialogs.
	 */
	private AbstractMultiApply parent;
	/**
	 * Holds the input document names and their output names; the output column is rewritten
	 * whenever the output or mode state changes.
	 */
	private DocPanelHIModelFile tabModel;
	private JTable table;

	/**
	 * An internal path whose levels are separated by " : "; setResultFolder keeps folderField in
	 * step with it.
	 */
	private String strFolderPath;
	private ClarkTextField folderField;

	/**
	 * outputState is 1 for Separate and 2 for United; modeState is 1 for Overwrite and 2 for
	 * Create New.
	 */
	private int outputState;
	private int modeState;
	/**
	 * In Create New mode this suffix is appended to an input name to form its output name, for
	 * example "a" plus "_r" gives "a_r".
	 */
	private String defaultSufix;
	/**
	 * In United output this name becomes the single output name, placed on the first table row.
	 */
	private String unionFileName;
	private boolean save;
	private boolean overwrite;
	private JComboBox dtdBox;
	private JLabel outputLabel;
	private JLabel modeLabel;
	/**
	 * true when the configuration has been changed
	 */
	public boolean modified;

	/**
	 * Restores the defaults: "<Original DTD>", an empty table, the tool's Results folder, Separate
	 * output, Create New mode with the tool's suffix, and both flags off.
	 */
	public void reset() {
		dtdBox.setSelectedIndex(0);
		tabModel.clearFiles();
		setResultFolder("Root : SYSTEM : Results : "
				+ SIProvider.getDefaultToolName(parent.getToolID()));
		setOptions(1, "", 2, SIProvider
				.getExtensionSufix(parent.getToolID()), false, false);
		// Cleared after setOptions, which always marks the panel modified.
		this.modified = false;
	}

	/**
	 * @return a boolean indicating if the configuration has been changed.
	 */
	public boolean isContentModified() {
		return modified;
	}

	/**
	 * Sets whether the configuration has been changed.
	 */
	public void setModified(boolean b) {
		this.modified = b;
	}

	/**
	 * DocPanelHI constructor.
	 *
	 * @param parent_
	 *            the owning multi-apply dialog.
	 */
	public DocPanelHI(AbstractMultiApply parent_) {
		super(new BorderLayout());

		parent = parent_;
		// These starting states match the initial label texts " Separate " and " Create New ".
		outputState = 1;
		modeState = 2;
		defaultSufix = SIProvider.getExtensionSufix(parent.getToolID());
		unionFileName = "";
		save = false;
		overwrite = false;
		modified = false;
		tabModel = new DocPanelHIModelFile();
		JCheckBox ch = new JCheckBox();
		table = new JTable(tabModel);

		JPanel bDtdPanel = new JPanel();
		bDtdPanel.add(new JLabel("Result DTD:"));
		dtdBox = new JComboBox();
		dtdBox.setForeground(Color.red);
		// Fills the DTD box before it is queried, so index 0 is always "<Original DTD>".
		initDTDList();
		// With DTDs disabled, forcing index 0 makes getResultDTD return "" whatever initDTDList
		// had preselected.
		if (SIProvider.getDisableDTD(parent.getToolID())) {// disable dtd
			dtdBox.setEnabled(false);
			dtdBox.setSelectedIndex(0);
		}
		bDtdPanel.add(dtdBox);
		bDtdPanel.add(new JLabel("       Output:"));
		outputLabel = new JLabel(" Separate ");
		outputLabel.setForeground(Color.red);
		bDtdPanel.add(outputLabel);
		bDtdPanel.add(new JLabel("       Mode:"));
		modeLabel = new JLabel(" Create New ");
		modeLabel.setForeground(Color.red);
		bDtdPanel.add(modeLabel);

		add(bDtdPanel, BorderLayout.NORTH);
		JPanel bPanel = new JPanel(new GridLayout(5, 1, 2, 2));
		JButton addButton = new JButton("Add Documents");
		addButton.addActionListener(this);
		bPanel.add(addButton);

		JButton removeButton = new JButton("Remove Documents");
		removeButton.addActionListener(this);
		bPanel.add(removeButton);

		JButton clearButton = new JButton("Clear All");
		clearButton.addActionListener(this);
		bPanel.add(clearButton);
		bPanel.add(new JLabel(" "));

		JButton optionsButton = new JButton("Options");
		optionsButton.addActionListener(this);
		bPanel.add(optionsButton);

		// The default result folder is the Results folder named after the tool; reset and
		// setSelectedDocuments fall back to the same path.
		strFolderPath = "Root : SYSTEM : Results : "
				+ SIProvider.getDefaultToolName(parent.getToolID());
		JButton changeButton = new JButton("Change");
		changeButton.addActionListener(this);
		JLabel bl = new JLabel("Result Folder : ");
		JPanel bfPanel = new JPanel();
		folderField = new ClarkTextField(40);
		folderField.setForeground(Color.red);
		folderField.setEditable(false);
		folderField.setText(strFolderPath);
		bfPanel.add(bl);
		bfPanel.add(folderField);
		bfPanel.add(changeButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(bPanel);

		add(buttonPanel, BorderLayout.EAST);
		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
		add(bfPanel, BorderLayout.SOUTH);

		scrollPane.setPreferredSize(new Dimension(400, 100));

		setBorder(new TitledBorder("Internal Documents"));
	}

	/**
	 * Index 0 is "<Original DTD>", followed by the DTDs held in memory. The tool's DTD is
	 * preselected only when it is one of them.
	 */
	private void initDTDList() {
		dtdBox.addItem("<Original DTD>");
		Vector dtds = ClarkEditor.MEMORY.getDTDs();
		for (int i = 0; i < dtds.size(); i++)
			dtdBox.addItem(dtds.get(i));
		String toolDtd = parent.getToolDtd();
		if (toolDtd != null && dtds.indexOf(toolDtd) != -1)
			dtdBox.setSelectedItem(toolDtd);
		else
			dtdBox.setSelectedItem("<Original DTD>");
	}

	/**
	 * Loads the folder, options and documents stored in the given node.
	 * 
	 * @param node
	 *            the stored configuration.
	 * @return a message listing the missing documents, or an empty string.
	 */
	protected String setSelectedDocuments(Node node) {
		// The names of the existing internal files; stored input names not in this list are
		// dropped and reported as missing.
		Vector docs = DocumentManager.getManager().getAllInternalFilesByDesc();
		// Clears the table and sets the defaults before reading, so options that are skipped below
		// keep these values.
		tabModel.clearFiles();
		outputState = 1;
		modeState = 2;
		defaultSufix = SIProvider.getExtensionSufix(parent.getToolID());
		save = false;
		overwrite = false;

		// Reads the children by position: the second child is output and the third is mode, which
		// is the order getSelectedDocuments appends them in.
		Element outputElement = (Element) node.getFirstChild().getNextSibling();
		Element modeElement = (Element) (outputElement.getNextSibling());
		LinkedList tmpList;
		String path = "";
		try {
			tmpList = MainXPath.processXPath("folder/text()", node);
			// When no folder text exists, getFirst throws NoSuchElementException and the current
			// folder is kept.
			path = ((Text) tmpList.getFirst()).getData().trim();
		} catch (NoSuchElementException e) {
			path = strFolderPath;
		}

		Element index = DocumentManager.getManager().getIndex();
		// Falls back to the tool's Results folder when the stored path is empty, points under the
		// Queries folder, or no longer resolves to any node in the document index.
		if (path.length() == 0
				|| path.startsWith("Root : SYSTEM : Queries")
				|| MainXPath.processXPath(DocumentUtils.local2XPath(path),
						index).size() == 0)
			path = "Root : SYSTEM : Results : " + SIProvider
					.getDefaultToolName(parent.getToolID());
		setResultFolder(path);
		// The output state is read only when the tool allows union; "separate" in any case gives
		// 1, and any other value gives 2.
		if (!SIProvider.getDisableUnion(parent.getToolID()))
			outputState = outputElement.getAttribute("type").trim()
					.equalsIgnoreCase("separate") ? 1 : 2;
		// The mode state is read only when the tool may overwrite; "new" gives 2 and any other
		// value gives 1, otherwise it stays 2.
		if (SIProvider.canOverwrite(parent.getToolID()))
			modeState = modeElement.getAttribute("type").trim()
					.equalsIgnoreCase("new") ? 2 : 1;
		defaultSufix = modeElement.getAttribute("extension").trim();
		save = modeElement.getAttribute("save").trim().equalsIgnoreCase("y");
		overwrite = modeElement.getAttribute("overwrite").trim()
				.equalsIgnoreCase("y");
		// An empty stored extension falls back to the tool's default suffix.
		if (defaultSufix.length() == 0)
			defaultSufix = SIProvider.getExtensionSufix(parent.getToolID());
		outputLabel.setText(outputState == 1 ? " Separate "
				: " United ");
		modeLabel.setText(modeState == 1 ? " Overwrite "
				: " Create New ");
		// The mode label is greyed out in United output, because there the mode does not affect
		// the output names.
		modeLabel.setForeground(outputState == 2 ? Color.gray
				: Color.red);
		unionFileName = outputElement.getAttribute("ufn").trim();
		if (!SIProvider.getDisableDTD(parent.getToolID()))
			dtdBox.setSelectedItem(outputElement.getAttribute("dtdname").trim());
		LinkedList inputFiles = MainXPath.processXPath(
				"inputFiles/document/text()", node);
		LinkedList outputFiles = MainXPath.processXPath(
				"outputFiles/document/text()", node);

		Object[] input = null;
		Object[] output = null;
		LinkedList cI = new LinkedList(); // Check input;
		LinkedList cO = new LinkedList(); // Check output
		int i = 0;
		String missingFiles = "";
		Text txtNode;
		// i counts every stored input, including missing ones, so outputFiles.get(i) stays paired
		// by the stored position. For example, with inputs a, b, c where b is missing, c still
		// takes the third stored output name.
		ListIterator listI = inputFiles.listIterator();
		while (listI.hasNext()) {
			txtNode = (Text) listI.next();
			String internalName = txtNode.getData();
			if (docs.indexOf(internalName) == -1) // file missing
				missingFiles = missingFiles + internalName + ", ";
			else {
				cI.add(internalName);
				if (outputState == 2) { // United
					// In United output only the entry with i == 0 gets the union file name; every
					// other row gets an empty output name.
					cO.add((i == 0) ? unionFileName : "");
				} else {
					if (modeState == 1) { // Overwrite
						cO.add(internalName);
					} else { // Create new
						// When fewer output names are stored than inputs, the name is built from
						// the suffix instead, for example "c" plus "_r" gives "c_r".
						if (i >= outputFiles.size())
							cO.add(internalName + defaultSufix);
						else
							cO.add(((Text) outputFiles.get(i)).getData());
					}
				}
			} // else file exist
			i++;
		} // while
		input = cI.toArray();
		output = cO.toArray();
		tabModel.addFileStandart(input, output);
		// The output column can be edited only in Separate output with Create New mode, the one
		// case where output names are free.
		tabModel.setEditable(outputState != 2 && modeState == 2);
		// A freshly loaded configuration counts as unchanged.
		modified = false;

		if (missingFiles.length() > 0) {
			// Strips the trailing ", " left by the last missing name.
			missingFiles = missingFiles.substring(0, missingFiles.length() - 2);
			missingFiles = "<!> The following document(s) from the current query is/are missing, so\n"
					+ "it/they are excluded from the list:\n"
					+ missingFiles
					+ ";\n";
		}
		return missingFiles;
	}

	/**
	 * Writes the children in the order folder, output, mode, inputFiles, outputFiles, which
	 * setSelectedDocuments relies on. outputFiles is written only for Separate output with Create
	 * New mode; in the other cases a load derives the output names again.
	 */
	public Element getSelectedDocuments(Document doc) {
		LinkedList inputFiles = useWhatInput();
		LinkedList outputFiles = useWhatOutput();
		Element root = doc.createElement("multiple");
		Element destinationFiles = null;
		if (outputState == 1 && modeState == 2) {
			destinationFiles = doc.createElement("outputFiles");
		}
		Element sourceFiles = doc.createElement("inputFiles");
		Element resultPath = doc.createElement("folder");
		Element outputOption = doc.createElement("output");
		Element modeOption = doc.createElement("mode");
		Element tmp;
		int i;
		for (i = 0; i < inputFiles.size(); i++) {
			Object obj = inputFiles.get(i);
			tmp = doc.createElement("document");
			tmp
					.appendChild((Node) doc.createTextNode(obj
							.toString()));
			sourceFiles.appendChild(tmp);
		}

		if (outputState == 1 && modeState == 2) {
			for (i = 0; i < outputFiles.size(); i++) {
				Object obj = outputFiles.get(i);
				tmp = doc.createElement("document");
				tmp
						.appendChild((Node) doc.createTextNode(obj
								.toString()));
				destinationFiles.appendChild(tmp);
			}
		}

		resultPath.appendChild((Node) doc.createTextNode(getResultFolder()));

		outputOption.setAttribute("type",
				outputState == 1 ? "separate" : "united");
		// ufn is written only when a union name is set; a load then reads back whatever the
		// attribute holds.
		if (unionFileName.length() != 0)
			outputOption.setAttribute("ufn", unionFileName);
		// dtdname is written only when DTDs are enabled for the tool, matching the condition under
		// which a load applies it.
		if (!SIProvider.getDisableDTD(parent.getToolID()))
			outputOption.setAttribute("dtdname",
					(String) dtdBox.getSelectedItem());

		modeOption.setAttribute("type", modeState == 2 ? "new"
				: "overwrite");
		modeOption.setAttribute("save", save ? "y" : "n");
		modeOption.setAttribute("overwrite", overwrite ? "y" : "n");
		modeOption.setAttribute("extension", defaultSufix);
		root.appendChild(resultPath);
		root.appendChild(outputOption);
		root.appendChild(modeOption);
		if (sourceFiles != null)
			root.appendChild(sourceFiles);
		if (destinationFiles != null)
			root.appendChild(destinationFiles);
		return root;
	}

	/**
	 * Action listener used to process Add Document, Remove Document, Clear All,
	 * Change and Options buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Add Documents")) {
			Object[] newDocs = new DocumentSelector(parent).showDialog();
			if (newDocs == null || newDocs.length == 0)
				return;
			// The new rows get output names by state. In United output they get an empty string.
			// In Create New mode they get the input name plus the suffix. In Overwrite mode they
			// get the input name itself.
			Object[] newOutput = new Object[newDocs.length];

			for (int i = 0; i < newDocs.length; i++) {
				if (outputState == 2) // United
				{
					newOutput[i] = new String();
				} else if (modeState == 2) { // Create new
					newOutput[i] = ((String) newDocs[i]) + defaultSufix;
				} else { // Overwrite
					newOutput[i] = newDocs[i];
				}
			}
			tabModel.addFileStandart(newDocs, newOutput);
			// Reapplies the union name after rows are added, so it stays on the first row.
			if (outputState == 2) // United
				tabModel.setUnion(unionFileName);
			modified = true;
		} else if (ae.getActionCommand().equals("Change")) {
			ChooseFolder fd = new ChooseFolder(parent, strFolderPath);
			fd.show();

			// A null path leaves the folder unchanged.
			if (fd.path != null) {
				// Picking the same folder keeps the modified flag as it was.
				if (!fd.path.equals(strFolderPath))
					modified = true;
				strFolderPath = fd.path;
				folderField.setText(strFolderPath);
			}
		} else if (ae.getActionCommand().equals("Remove Documents")) {
			// With no rows selected, nothing is removed and the modified flag is left as it was.
			int[] indicies = table.getSelectedRows();
			if (indicies.length == 0)
				return;
			modified = true;
			tabModel.Filter(indicies);
			if (outputState == 2) // United
				tabModel.setUnion(unionFileName);

		}
		if (ae.getActionCommand().equals("Clear All")) {
			tabModel.clearFiles();
			modified = true;
		} else if (ae.getActionCommand().equals("Options")) {
			// The options dialog is modal and shows itself from its constructor; on OK it calls
			// setOptions on this panel.
			new AbstractOptionsDialog(parent);
		}
	}

	/**
	 * Check what options from user selection (checked files from table, output
	 * and mode) is valid
	 * 
	 * @return true if user selection is valid, false otherwise.
	 */
	public boolean isValidData() {
		// The checks stop at the first failure and show a message: first an empty selection, then
		// the per-output rules.
		LinkedList inputFiles = useWhatInput();
		LinkedList outputFiles = useWhatOutput();

		if (inputFiles.isEmpty()) // empty set
		{
			javax.swing.JOptionPane.showMessageDialog(parent,
					"Please select at least one document",
					"No Document(s) Selected",
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		int indx;
		if (outputState == 1) { // Separate output
			// In Separate output every row needs an output name, whatever the mode.
			if (!InitUtil.hasAllOutPutFiles(outputFiles)) {
				javax.swing.JOptionPane.showMessageDialog(parent,
						"Enter all output file names", "Output file name",
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return false;
			} else if (modeState == 2) { // Create new mode
				// When overwrite is on, the tree check is skipped and only duplicates are checked.
				// validOutPut returns the index of a duplicate or -1, and the message shows it
				// one-based, so index 2 is reported as row 3.
				if (!overwrite
						&& !InitUtil
								.validOutPuttoTree(outputFiles, overwrite, outputState))
					return false;
				else if ((indx = InitUtil.validOutPut(outputFiles)) != -1) {
					javax.swing.JOptionPane.showMessageDialog(parent,
							"File on row " + (indx + 1)
									+ " is already in the output!",
							"Dublicate file name",
							javax.swing.JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		} else { // United output
			LinkedList out = new LinkedList();
			Object obj = (String) (outputFiles.get(0));
			out.add(obj);
			// United output checks the output names against the tree, passing the overwrite flag
			// and the output state.
			if (!InitUtil.validOutPuttoTree(outputFiles, overwrite, outputState))
				return false;
		}
		return true;
	}

	/**
	 * Set output, mode and save options and update accordinally.
	 * 
	 * @param aOutputOption
	 *            contain information about the output.
	 * @param aNameText
	 *            contain Output name.
	 * @param aTypeOption
	 *            contain information about the mode.
	 * @param aFile
	 *            contain file extension.
	 * @param aSaveOption
	 *            contain save option.
	 * @param aOverwriteOption
	 *            boolean value for overwriting.
	 */
	public void setOptions(int aOutputOption, String aNameText,
			int aTypeOption, String aFile, boolean aSaveOption,
			boolean aOverwriteOption) {
		// Stores all six options and updates both labels, then rewrites the output column. United
		// output puts the union name on the rows, Overwrite mode copies the input names, and
		// Create New mode applies the suffix. Only Create New leaves the column editable.
		int prvOutput = outputState;
		int prvMode = modeState;
		outputState = aOutputOption;
		unionFileName = aNameText;
		modeState = aTypeOption;
		save = aSaveOption;
		overwrite = aOverwriteOption;
		defaultSufix = aFile;
		outputLabel.setText(outputState == 1 ? " Separate "
				: " United ");
		modeLabel.setText(modeState == 1 ? " Overwrite "
				: " Create New ");
		if (outputState == 2) // United
		{
			modeLabel.setForeground(Color.gray);
			tabModel.setEditable(false);
			tabModel.updateUnionOutput(unionFileName);
		} else // Separate
		{
			modeLabel.setForeground(Color.red);
			if (modeState == 1) { // Overwrite
				tabModel.setEditable(false);
				tabModel.updateOverwriteOutput();
			} else // Create new
			{
				tabModel.setEditable(true);
				tabModel.updateSuffixOutput(defaultSufix);
			}
		}
		// Every option change marks the configuration as changed.
		this.modified = true;
	}

	/**
	 * Set result output folder
	 */
	public void setResultFolder(String str) {
		// Does not change the modified flag; the Change button sets it on its own when the path
		// differs.
		strFolderPath = str;
		folderField.setText(strFolderPath);
	}

	/**
	 * Set save option
	 */
	public void setSaveOption(boolean bool) {
		this.save = bool;
		modified = true;
	}

	/**
	 * Set overwrite option
	 */
	public void setOverwriteOption(boolean bool) {
		this.overwrite = bool;
		modified = true;
	}

	/**
	 * Return the input files from the table.
	 */
	public LinkedList useWhatInput() {
		return tabModel.getInputFiles();
	}

	/**
	 * Return extension text
	 */
	public String getExtensionText() {
		return defaultSufix;
	}

	/**
	 * Return name text
	 */
	public String getNameText() {
		return unionFileName;
	}

	/**
	 * Return LinkedList which will be used for output.
	 */
	public LinkedList useWhatOutput() {
		return tabModel.getOutputFiles();
	}

	/**
	 * Return save option
	 */
	public boolean getSaveOption() {
		return save;
	}

	/**
	 * Return overwrite option
	 */
	public boolean getOverwriteOption() {
		return overwrite;
	}

	/**
	 * Return result output folder
	 */
	public String getResultFolder() {
		return strFolderPath;
	}

	/**
	 * Return state mode option
	 */
	public int getStateMode() {
		return modeState;
	}

	/**
	 * Return state output option
	 */
	public int getStateOutput() {
		return outputState;
	}

	public String getResultDTD() {
		// Index 0 is "<Original DTD>", which is reported as "" to mean no replacement DTD.
		if (dtdBox.getSelectedIndex() == 0)
			return "";
		return (String) dtdBox.getSelectedItem();
	}
}
