/*
 * Applies one chosen tool processor either to the document currently open in the editor or to a
 * batch of stored documents named in a settings document. The constructor reads the settings with
 * parseDOMData and then builds the processor with constructProcessor. apply either runs the
 * processor on the current document at once, or starts run on a background thread. That thread
 * loads each input, processes it, reports progress to an InformationDialog and saves results.
 * retrieveSource works out which nodes a processor acts on, from a node list and an optional XPath
 * expression.
 */
package clark.multiApply;

import clark.common.InformationDialog;
import clark.constraints.ConstraintsProcessor;
import clark.editor.ClarkEditor;
import clark.extract.ConcordanceProcessor;
import clark.extract.ExtractProcessor;
import clark.internalFiles.DocumentManager;
import clark.internalFiles.DocumentUtils;
import clark.memory.DOMInfo;
import clark.multiApply.multitool.MultiQueryProcessor;
import clark.sort.SortDialog;
import clark.sort.SortProcessor;
import clark.statistics.StatisticsProcessor;
import clark.text.ReplaceProcessor;
import clark.tfsa.TFSAQueryDialog;
import clark.tfsa.TFSAQueryProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;
import clark.xpathTools.XPathInsertAttrProcessor;
import clark.xpathTools.XPathInsertChildProcessor;
import clark.xpathTools.XPathInsertParentProcessor;
import clark.xpathTools.XPathInsertSiblingProcessor;
import clark.xpathTools.XPathRemoveProcessor;
import clark.xpathTools.XPathRenameProcessor;
import clark.xslt.XSLTProcessor;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JDialog;

/**
 *  This class is used to apply a tool to multiple documents
 *  Inputs are read from a given xml document
 **/
public class UniversalProcessor implements Runnable {

	/**
	 * Selects the tool in constructProcessor and in the SIProvider capability lookups; IDs 4 and
	 * 13 also get dialog-specific handling in apply.
	 */
	private int processorID;
	private ClarkProcessor processor;

	/**
	 * Filled in parallel by parseDOMData, so outputFiles index i names the result for inputFiles
	 * index i. Both stay null when the settings lack a /multiple element or list no valid inputs,
	 * which makes apply work on the current document only.
	 */
	private LinkedList inputFiles = null;
	private LinkedList outputFiles = null;

	/**
	 * resultMode 1 saves a result per document, while 2 (united) saves one result after all
	 * documents. productMode 2 writes new documents into resultFolder, and 1 overwrites the
	 * source. saveMode forces saving even when processDoc returns false.
	 */
	private int resultMode = 1;
	private boolean saveMode = false;
	private int productMode = 2;
	/**
	 * Null means each result keeps its source document's DTD.
	 */
	private String resultDTD = null;

	private String resultFolder = null;

	private InformationDialog infoMonitor;

	public UniversalProcessor(int processorID, Document inputDoc) throws Exception {
		this.processorID = processorID;
		parseDOMData(inputDoc.getDocumentElement());
		// parseDOMData must run first, because resultDTD is set there and is passed as the
		// factory's xpathStr argument. The processor is always built in result mode 1, and apply
		// switches it later.
		processor = constructProcessor(inputDoc, processorID, resultDTD, 1);
	}

	public void apply(JDialog gui) throws Exception {
		// The dialog is hidden while the current document is processed. If processCurrentDoc
		// returns false, the dialog is shown again so the user can adjust the settings.
		if(inputFiles == null) { //Only current document
			gui.setVisible(false);  //Allow preview
			boolean goNext = false;
			if(processorID == 4) {
				// With all-select checked, tool 4 receives the dialog's targets and sourceMode 2,
				// the mode in which retrieveSource returns the given list unchanged.
				if(((TFSAQueryDialog)gui).isAllSellect()) {
					LinkedList tmpTargets = ((TFSAQueryDialog)gui).getTargetsFromSelect();
					((TFSAQueryProcessor)processor).sourceMode = 2;
					goNext = processor.processCurrentDoc(tmpTargets);
				}
				else {
					goNext = processor.processCurrentDoc(null);
				}
			}
			else {
				goNext = processor.processCurrentDoc(null);
			}

			if(processorID == 13) {
				((SortDialog)gui).setAdvanced(true);
			}
			if(goNext) {
				gui.dispose();
			}
			else {
				gui.setVisible(true);
			}
			processor.clearData();
			return;
		}
		if(outputFiles == null) {
			throw new Exception("Invalid output document names!");
		}
		if(inputFiles.size() == 0) {
			throw new Exception("No documents to process!");
		}

		if(!SIProvider.getDisableUnion(processorID)) {
			processor.setResultMode(resultMode);
		}

		// The bar range allows three steps per document, for example 12 for four documents. run
		// advances it at the start, after loading and after processing. On failure it pads the
		// steps so that each document still takes three.
		infoMonitor = new InformationDialog(gui, "Results");
		// The worker starts before show is called; run polls isVisible, so the loop begins only
		// once the dialog is shown.
		new Thread(this).start();
		pause(50);

		infoMonitor.init(0, inputFiles.size() * 3);
		infoMonitor.show();
	}

	public void run() {
		DocumentManager manager = DocumentManager.getManager();
		while(!infoMonitor.isVisible()) {
			pause(100);
		}

		for(int i = 0; i < inputFiles.size(); i++) {
			infoMonitor.incBar();
			String filename = (String)inputFiles.get(i);

			infoMonitor.addMessage("\n=============================\nProcessing document " + filename + "\n");
			pause(50);

			ClarkEditor.clarkFrame.setStatus("Processing document " + filename, false);
			pause(50);

			// Cancellation is checked after each slow step. break leaves the loop, but the cleanup
			// after the loop still runs.
			if(!infoMonitor.isRunning()) {
				break; //Operation canceled
			}

			DOMInfo doc = null;
			boolean result = false;
			int infoUsed = 0;
			try {
				doc = manager.loadDocByDescription(filename);

				if(!infoMonitor.isRunning()) {
					break; //Operation canceled
				}
				if(doc == null) {
					throw new Exception("There is problem loading the document!\n");
				}
				else {
					infoMonitor.incBar();
				}
				// A true result marks the document for saving in per-document mode.
				result = processor.processDoc(doc.root, filename, manager.getDocDtd(filename));

				if(!infoMonitor.isRunning()) {
					break; //Operation canceled
				}

				infoMonitor.addMessage(processor.getResultMessage() + "\n");
				infoMonitor.incBar();
				pause(50);

			}
			catch(Exception e) {
				if(!infoMonitor.isRunning()) {
					break; //Operation canceled
				}

				// When loading failed, the post-load step never happened, so it is added here to
				// keep three steps per document.
				if(doc == null) {
					infoMonitor.incBar();
				}
				infoMonitor.incBar();

				e.printStackTrace();
				infoMonitor.addMessage("Error:\n" + e.getMessage() + "\n");
				pause(50);
				// Skips saving and the per-document garbage collection for this document.
				continue;
			}

			// Saving happens only in per-document mode, when the processor returned true or
			// saveMode is set. The name used is the output name, or the input name when
			// overwriting.
			if((saveMode || result == true) && resultMode == 1) {
				String sourceFile = productMode == 2 ?
						(String)outputFiles.get(i) : filename;

				ClarkEditor.clarkFrame.setStatus("Saving document " + sourceFile, false);
				pause(50);
				infoMonitor.addMessage("Saving document " + sourceFile + "\n");
				pause(50);

				Document resultDoc = processor.getResult();

				try {
					String dtd = (resultDTD != null) ? resultDTD : manager.getDocDtd(filename);
					// Mode 2 stores the processor's result as a new internal file in resultFolder.
					// Otherwise the loaded document is written back to its stored file under data/
					// and its record is registered again.
					if(productMode == 2) {
						InitUtil.saveToInternalFile(resultFolder, dtd, sourceFile, resultDoc, false, false);
					}
					else {
						String oldFile = manager.getDocFilename(filename);
						doc.saveToFile("data/" + oldFile);
						manager.addRecord(filename, dtd, oldFile, true);
					}
					if(!infoMonitor.isRunning()) {
						break; //Operation canceled
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					infoMonitor.addMessage("Error:\nThere is problem saving the document " + sourceFile + " !\n");
					pause(50);
					if(!infoMonitor.isRunning()) {
						break;
					}
				}
				// Drops the reference before the collection at the end of the iteration.
				resultDoc = null;
			}

			ClarkEditor.runGC(false);
		}

		// United mode saves a single result under outputFiles index 0, the ufn name. If no DTD was
		// chosen, it uses the first input's DTD. This step is skipped after a cancel.
		if(resultMode == 2 && infoMonitor.isRunning()) {
			String resultFile = (String)outputFiles.get(0);

			try {
				infoMonitor.addMessage("Saving document " + resultFile + "\n");
				pause(50);
				ClarkEditor.clarkFrame.setStatus("Saving document " + resultFile, false);
				pause(50);
				Document doc = processor.getResult();
				if(doc != null) {
					String dtd = (resultDTD != null) ? resultDTD : manager.getDocDtd((String)inputFiles.get(0));
					InitUtil.saveToInternalFile(resultFolder, dtd, resultFile, doc, false, false);
				}
				infoMonitor.addMessage("Final Results:\n" + processor.getFinalResultMessage() + "\n");
				infoMonitor.incBar();
				pause(50);
			}
			catch (Exception e) {
				e.printStackTrace();
				infoMonitor.addMessage("Error:\nProblem saving " + resultFile + "!\n");
				pause(50);
			}
		}

		// Runs even after a cancel, so the index is refreshed and the processor's data released in
		// every case.
		manager.updateIndex();
		processor.clearData();
		ClarkEditor.runGC();
		infoMonitor.incBar();

		if(infoMonitor.isRunning()) {
			infoMonitor.addMessage("Operation Completed");
			infoMonitor.stop();
		}

		ClarkEditor.clarkFrame.clearStatus();
	}

	/**
	 * Actually sleeps time + 100 ms, so pause(50) waits 150 ms; interruptions are ignored.
	 */
	private void pause(long time) {
		try {
			Thread.sleep(time + 100);
		} catch (Exception e) {}
	}

	/**
	 * IDs 4 and 5 both yield a TFSAQueryProcessor, and xpathStr reaches only tools 1, 3 and 101.
	 * An unknown ID throws Error rather than Exception, so callers catching Exception do not catch
	 * it.
	 */
	public static ClarkProcessor constructProcessor(
			Document inputDoc, int processorID, String xpathStr, int resultMode)
	throws Exception {
		switch(processorID) {
		case 1:
			return new ConcordanceProcessor(inputDoc, resultMode, xpathStr);
		case 2:
			return new ConstraintsProcessor(inputDoc);
		case 3:
			return new ExtractProcessor(inputDoc, resultMode, xpathStr);


		case 4:
		case 5:
			return new TFSAQueryProcessor(inputDoc, resultMode);


		case 6:
			return new XPathInsertAttrProcessor(inputDoc, resultMode);
		case 7:
			return new XPathInsertChildProcessor(inputDoc, resultMode);
		case 8:
			return new XPathInsertParentProcessor(inputDoc, resultMode);
		case 9:
			return new XPathInsertSiblingProcessor(inputDoc, resultMode);
		case 10:
			return new XPathRemoveProcessor(inputDoc, resultMode);
		case 11:
			return new XPathRenameProcessor(inputDoc, resultMode);

		case 12:
			return new ReplaceProcessor(inputDoc, resultMode);
		case 13:
			return new SortProcessor(inputDoc, resultMode);
		case 14:
			return new StatisticsProcessor(inputDoc, resultMode);
		case 15:
			return new XSLTProcessor(inputDoc, resultMode);
			
		case 101:
			return new MultiQueryProcessor(inputDoc, xpathStr, resultMode);
		}
		throw new Error("Tool not implemented, ID:" + processorID);
	}

	public static LinkedList retrieveSource(LinkedList currSrc, int srcMode, String xpathStr) {
		GeneralNode xPath = null;

		// A null or blank string means no expression.
		if(xpathStr != null && xpathStr.trim().length() > 0) {
			xPath = MainXPath.compile(xpathStr);
		}
		return retrieveSource(currSrc, srcMode, xPath);
	}

	public static LinkedList retrieveSource(LinkedList currSrc, int srcMode, GeneralNode xPath) {
		// Mode 2 returns the list as given, even if it is null or empty. Otherwise an empty source
		// falls back to the root element of the current document in MEMORY.
		if(srcMode == 2) {
			return currSrc;
		}
		if(currSrc == null || currSrc.size() == 0) {
			currSrc = new LinkedList();
			Long currDocID = ClarkEditor.MEMORY.getCurrent();
			currSrc.add(ClarkEditor.MEMORY.getDocument(currDocID).getDocumentElement());
		}
		// Without an expression the source nodes themselves are returned.
		if(xPath == null) {
			return currSrc;
		}
		LinkedList retrNodes = new LinkedList();
		LinkedList localNode;
		for(ListIterator iter = currSrc.listIterator(); iter.hasNext(); ) {
			AtomicObject evaluated = xPath.eval((Node) iter.next());
			// Only results of return type 1 contribute, and their target is read as a LinkedList
			// of nodes; other results are skipped.
			if(evaluated.getReturnType() != 1) {
				continue;
			}
			localNode = (LinkedList)evaluated.getTarget();

			for(ListIterator iiter = localNode.listIterator(); iiter.hasNext(); ) {
				Node tmp = (Node)iiter.next();
				// Duplicates are dropped while first-seen order is kept. If two sources both yield
				// node A, A appears once.
				if(retrNodes.indexOf(tmp) == -1) {
					retrNodes.add(tmp);
				}
			}
		}

		return retrNodes;
	}

	private void parseDOMData(Element rootNode) throws Exception {
		LinkedList tmpVal;
		LinkedList tmpList = MainXPath.processXPath("/multiple", rootNode);
		// Without a /multiple element the input lists stay null, which selects current-document
		// mode.
		if(tmpList.size() == 0) {
			return;
		}
		rootNode = (Element)tmpList.getFirst();

		tmpList = MainXPath.processXPath("folder/text()", rootNode);
		if(tmpList.size() == 0) {
			throw new Exception("Result Folder not specified!");
		}
		resultFolder = tmpList.getFirst().toString().trim();

		// An empty folder, or one under the Queries branch, is replaced by the tool's default
		// results folder. Otherwise the folder must resolve in the document index, and any failure
		// falls back to the same default.
		if(resultFolder.length() == 0 
				|| resultFolder.startsWith("Root : SYSTEM : Queries")) {
			resultFolder = "Root : SYSTEM : Results : " + SIProvider.getDefaultToolName(processorID);
		}
		else {
			try {
				String xpath = DocumentUtils.local2XPath(resultFolder);
				if(MainXPath.processXPath(xpath, DocumentManager.getManager().getIndex()).size() == 0) {
					throw new Exception();
				}
			} catch (Exception e) {
				resultFolder = "Root : SYSTEM : Results : " + SIProvider.getDefaultToolName(processorID);
			}
		}

		tmpVal = MainXPath.processXPath("output", rootNode);
		if(tmpVal.size() == 0) {
			throw new Exception("Output options not specified!");
		}
		Element outputNode = (Element) tmpVal.getFirst();

		// United output needs a tool that allows union and type "united", and then a non-blank ufn
		// attribute.
		if(!SIProvider.getDisableUnion(processorID)
				&& outputNode.getAttribute("type").equalsIgnoreCase("united")) {
			resultMode = 2;

			if(outputNode.getAttribute("ufn").trim().length() == 0) {
				throw new Exception("United document result name not specified!");
			}
		}

		tmpVal = MainXPath.processXPath("mode", rootNode);
		if(tmpVal.size() == 0) {
			throw new Exception("Result mode options not specified!");
		}
		Element tmpNode = (Element) tmpVal.getFirst();

		// Overwrite is honoured only for tools that allow it.
		if(SIProvider.canOverwrite(processorID)
				&& tmpNode.getAttribute("type").trim().equalsIgnoreCase("overwrite")) {
			productMode = 1;
		}

		String extension = tmpNode.getAttribute("extension").trim();
		if(extension.length() == 0) {
			extension = SIProvider.getExtensionSufix(processorID);
		}
		saveMode = tmpNode.getAttribute("save").trim().equalsIgnoreCase("y");

		if(!SIProvider.getDisableDTD(processorID)) {
			resultDTD = outputNode.getAttribute("dtdname").trim();
		}
		// An empty name or "<Original DTD>" keeps each source DTD. resultDTD also stays null when
		// the tool disables DTD choice.
		if(resultDTD != null && (resultDTD.length() == 0 || resultDTD.equals("<Original DTD>"))) {
			resultDTD = null; //Preserve Original DTD
		}

		LinkedList inputFileNames = MainXPath.processXPath("inputFiles/document/text()", rootNode);
		LinkedList outputFileNames = MainXPath.processXPath("outputFiles/document/text()", rootNode);

		/* Create the list of all output files to be used for result saving. This list
		 * will have as many elements as there are input files, while some of them
		 * can be eliminated. */
		inputFiles = new LinkedList();
		outputFiles = new LinkedList();
		// j counts every listed input, including skipped ones, so output names stay aligned by
		// position. With inputs A, B (ghost) and C and outputs X, Y and Z, C gets Z.
		int j = 0;
		for(ListIterator iter = inputFileNames.listIterator(); iter.hasNext(); j++) {
			String inputName = ((Text)iter.next()).getData();
			if(DocumentManager.getManager().getDocFilename(inputName).length() == 0) {
				continue; /* Skip ghost records, which are no longer valid */
			}

			inputFiles.add(inputName);

			// In united mode only the first valid input gets the ufn name. Later entries fall
			// through to the other branches, but only index 0 is read in that mode.
			if(inputFiles.size() == 1 && resultMode == 2) {
				outputFiles.add(outputNode.getAttribute("ufn").trim()); //United mode
			}
			else if(productMode == 1) {
				outputFiles.add(inputName);
			}
			else if(j >= outputFileNames.size()) {
				outputFiles.add(inputName + extension);
			}
			else {
				outputFiles.add((outputFileNames.get(j)).toString());
			}
		}

		// If every input was skipped, the lists are set to null and apply falls back to the
		// current document.
		if(inputFiles.size() == 0) {
			inputFiles = null;
			outputFiles = null;
		}
	}

}
