package clark.tfsa;

import clark.dialogs.DialogUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.UndoManager;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.extract.ConcordanceProcessor;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;
import clark.xpath.lib.SetsLib;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Implements multiple processing of the mixed mark-up grammar.
 */
public class TFSAQueryProcessor implements ClarkProcessor{
	/**
	 * All mixed mark-up grammar.
	 */
	private SettingsInfo[] info;
	/**
	 * Difference between grammars stored as array of LinkedLists.
	 */
	private LinkedList[] diff;
	/**
	 * Result message for displaying.
	 */
	private String returnMessage;
	/**
	 * Result document.
	 */
	private Document returnDoc;
	/**
	 * Mode describing which source nodes to process.
	 */
	public int sourceMode;
	/**
	 * Is post processor in silent mode - not to display any dialogs.
	 */
	private boolean isSilentMode = false;

	/**
	 * Constructor parses grammar stored as DOM.
	 * A single grammar query document is read and validated directly;
	 * otherwise the grammar query uris are taken from "query/text()"
	 * and loaded in groups.
	 * @param	doc	document with a grammar query or a list of queries
	 * @param	sourceMode	mode used for source parsing
	 * @throws	Exception	if no queries are found or a grammar cannot be loaded
	 */
	public TFSAQueryProcessor(Document doc, int sourceMode)throws Exception{
		this.sourceMode = sourceMode;
		//get xpaths grammar queue
		LinkedList queue = parseDOMEx(doc);
		// A null queue means parseDOMEx already filled info[0] from a single grammarquery
		// document, so only validation remains and no grouping is done.
		if(queue == null){
			//it is grammar query processing file
			//validate it!!!
			info[0].validateData(sourceMode!=2);
			return;
		}
		//group queue by xpaths and load every query
		if(queue.size() == 0)
			throw new Exception("No grammar queries found");
		// groups[0] holds the loaded grammars and groups[1] the differences, each paired by index.
		LinkedList[] groups = makeGroups(queue);
		createMultiple(groups[0], groups[1]);
	}

	/**
	 * Constructor used to make information about parsed queries.
	 * @param	info	infos about the queries
	 * @param	diff	difference between queries
	 */
	public TFSAQueryProcessor(LinkedList info, LinkedList diff){
		createMultiple(info, diff);
	}

	/**
	 * Stores information about parsed queries.
	 * @param	info	infos about the queries
	 * @param	diff	difference between queries
	 */
	public void createMultiple(LinkedList info, LinkedList diff){
		this.info = new SettingsInfo[info.size()];
		this.diff = new LinkedList[diff.size()];
		for(int i = 0; i < info.size(); i++){
			this.info[i] = (SettingsInfo)info.get(i);
			// diff is indexed with the same i as info, so the two lists must have the same length;
			// makeGroups always returns them that way, with diff[0] null.
			this.diff[i] = (LinkedList) diff.get(i);
		}
	}

	/**
	 * Makes groups of grammar queries. Used in multiple mark-up processing.
	 * Loads grammar queries and calculates and stores grammar differences.
	 * All queries in one group must have the same XPath expression.
	 * @param	queue	list of Texts with grammar query uris
	 * @return	array with 2 LinkedLists - 1st with grammars, 2nd
	 * with differences. The first difference is <code>null</code>.
	 * @throws	Exception	If error occures during loading of grammar
	 */
	public static LinkedList[] makeGroups(LinkedList queue)throws Exception{
		LinkedList onlyGrammars = new LinkedList();
		LinkedList diffGrammars = new LinkedList();
		//store first element - must not compare it
		int i = 0;
		//trim grammar uri
		String uri = ((Text)queue.get(i)).getData().trim();
		SettingsInfo info, info2;
		//load it
		try{
			info = ConcordanceProcessor.loadGrammarQuery(uri, true);
		}catch(Exception  exc){
			throw new Exception("Error in opening grammar query"+uri+"!\n"+exc.getMessage());
		}
		//add info to return
		onlyGrammars.add(info);
		// The null entry keeps diffGrammars aligned with onlyGrammars, so element i of one pairs
		// with element i of the other.
		diffGrammars.add(null);
		i++;
		//now process every other element
		for(; queue.size() != i; i++){
			//format uri
			uri = ((Text)queue.get(i)).getData().trim();
			//load next grammar
			try{
				info2 = ConcordanceProcessor.loadGrammarQuery(uri, false);
			}catch(Exception  exc){
				throw new Exception("Error in opening grammar query"+uri+"!\n"+exc.getMessage());
			}
			//is xpath different
			//if it is different, cannot be same differences, no matter what
			if(!info.getXPath().equals(info2.getXPath())){
				throw new Exception("Grammar Query "+uri+" has an incorrect XPath expression for this group!");
			}
			//add to return info new info
			onlyGrammars.add(info2);
			//calculate differences
			LinkedList diff = ApplyTFSADialog.diffEFData(info.getEFData(),
			   info2.getEFData(),
			   info.getTokenizer(),
			   info2.getTokenizer(),
			   info.isNormalizing(),
			   info2.isNormalizing());
			diffGrammars.add(diff);
			//make info2 info
			info = info2;
		}
		LinkedList[] ret = new LinkedList[2];
		ret[0] = onlyGrammars;
		ret[1] = diffGrammars;
		return ret;
	}

	/**
	 * Does nothing; parsing is done by <code>parseDOMEx</code>.
	 * @param	doc	DOM tree with grammar.
	 */
	public void parseDOM(Document doc){
	}

	/**
	 * For a single grammar query document reads the query into
	 * <code>info</code>, otherwise returns the texts holding the query uris.
	 * @param	doc	document with grammar queries.
	 * @return	list of texts with query uris, or <code>null</code> if
	 * the document is a single grammar query.
	 */
	public LinkedList parseDOMEx(Document doc){
		if(doc.getDocumentElement().getTagName().equals("grammarquery")){
			//it is only query file, return result
			info = new SettingsInfo[1];
			info[0] = new SettingsInfo();
			TFSAIO.readQueryFromDom(doc.getDocumentElement(), info[0]);
			//make it to validate
			return null;
		}
		// Every text child of a query element below the root is taken as one grammar query uri.
		return MainXPath.processXPath("query/text()", doc.getDocumentElement());
	}

	/**
	 * Returns the first parsed grammar query.
	 * @return	info that is parsed grammar query.
	 */
	public SettingsInfo getInfo(){
		// With several grammars the first one also supplies the XPath and undo settings.
		return info[0];
	}

	/**
	 * Processes DOM document <code>doc</code> according to the
	 * mark-up grammar <code>info</code>.
	 * @param	doc	DOM tree document to process.
	 * @param	docName	name of the document
	 * @param	dtdName	full path location of DTD
	 * @return	<code>true</code> if document has been modified,
	 *		<code>false</code> if it is unchanged
	 */
	public boolean processDoc(Document doc, String docName, String dtdName){
		//control nodes to process and send them to processor
		LinkedList controlNodes = MainXPath.processXPath(info[0].getXPath(),
		    doc.getDocumentElement());
		//turn to DOM order
		if(controlNodes.size() != 0)
		   controlNodes = SetsLib.set_reverse(controlNodes);
		// offList collects the changes made by the grammars; only its key count and its values are
		// used for the result.
		Hashtable offList = new Hashtable();
		//now process nodes
		ListIterator iter = controlNodes.listIterator();
		while(iter.hasNext()){
			Node tmp = (Node)iter.next();
			boolean isText = (tmp.getNodeType()==Node.TEXT_NODE);
			// A single grammar uses the plain call; several grammars also need the chained
			// differences.
			if(info.length == 1){
				//parsing with 1 info
				ApplyTFSA.applyTFSA(dtdName, tmp, info[0], offList);
			}else{
				ApplyTFSA.applyTFSA(dtdName, tmp, info, diff, offList);
			}
		}
		//show and return result
		Enumeration en = offList.keys();
		// The document counts as changed exactly when offList got at least one key.
		boolean isChanged = en.hasMoreElements();
		if(isChanged)
			returnMessage = "Results : \n";
		else
			returnMessage = "No changes!";
		//set document for return
		returnDoc = doc;
		//add message about result
		while(en.hasMoreElements()){
			String el = (String)en.nextElement();
			returnMessage +=  el + " - "+ offList.get(el) + "\n";
		}
		return !offList.isEmpty();
	}

	/**
	 * Processes current document according to the <code>navigateToNodes</code>
	 * list, <code>sourceMode</code> field and mark-up grammar.
	 * @param	navigateToNodes	source nodes
	 * @return	<code>true</code> if document has been modified,
	 * 		<code>false</code> if it is unchanged
	 */
	public boolean processCurrentDoc(LinkedList navigateToNodes){
		//get info about current doc
		Long current = ClarkEditor.MEMORY.getCurrent();
		Document doc = ClarkEditor.MEMORY.getDocument(current);
		String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(current);
		DTD dtd = ClarkEditor.MEMORY.getDTD(dtdName);
		//get all nodes to process eliminated for not in specific nodes
		LinkedList matchNodes = UniversalProcessor.retrieveSource(
		   navigateToNodes,
		   sourceMode,
		   info[0].getXPath());
		// Nothing matched: report it, optionally show a dialog, and leave the document and undo
		// history untouched.
		if(matchNodes.size()==0){
			returnMessage = "No elements found for processing!";
			if(!isSilentMode)
				DialogUtils.showResultDialog(ClarkEditor.clarkFrame,
					"Grammar Results", returnMessage);
			return false;
		}
		//turn to DOM order
		matchNodes = SetsLib.set_reverse(matchNodes);
		int current_position = 0;
		int total_size = matchNodes.size();
		Hashtable offList = new Hashtable();
		UndoManager undo = null;
		// When the grammar disables undo, the existing undo history of the document is cleared
		// rather than recorded.
		if(info[0].getUndo())
			undo = ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent());
		else
			ClarkEditor.MEMORY.getDocumentUndo(ClarkEditor.MEMORY.getCurrent()).clearUndo();
		ClarkEditor.clarkFrame.setStatus("Processing Grammar! "+
		    current_position+" of "+total_size+" nodes processed!");
		//store element to be selected after processing
		Node elementToSelect = null;
		XMLTreeModelZ modelz = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
		//now process nodes
		ListIterator iter = matchNodes.listIterator();
		while(iter.hasNext()){
			Node tmp = (Node)iter.next();
			Node fix = tmp;
			// A text node cannot be replaced in the tree on its own, so its parent element is the
			// unit that gets recorded, cleaned of errors and replaced.
			if(fix.getNodeType()==Node.TEXT_NODE)
				fix = fix.getParentNode();
			//put event and parse with them
			if(undo != null)
				undo.putEvent(UndoManager.REPLACE, fix);
			//update IDs with remove!!!! - important - before parse
			Errors err = Validator.getCurrentErrors();
			err.fixIDs(fix, false, true, dtd);
			err.removeFromErrors(fix, true);
			boolean parsed = false;
			if(info.length == 1)
				parsed = ApplyTFSA.applyTFSA(dtdName, tmp, info[0], offList);
			else
				parsed = ApplyTFSA.applyTFSA(dtdName, tmp, info, diff, offList);
			//process if something has been changed
			if(parsed){
				//update with remove
				elementToSelect = fix;
				modelz.replaceNodeWithoutValidation(fix,
				    fix.getParentNode(),
				    modelz.getIndexOfChild(fix.getParentNode(), fix));
			}else{
				//if not parsed, remove last undo event
				if(undo != null)
					undo.popLastEvent();
			}
			current_position++;
			ClarkEditor.clarkFrame.setStatus("Processing Grammar! "+
		   	current_position+" of "+total_size+" nodes processed!");
		}
		//set undo point
		if(undo != null)
			undo.undoCompleted();
		//validate current doc
		ClarkEditor.clarkFrame.validateCurrent(false, false);
		Enumeration en = offList.keys();
		boolean isChanged = en.hasMoreElements();
		if(isChanged){
			returnMessage = "Results : \n";
			ClarkEditor.MEMORY.setCurrentModified(true);
		}else
			returnMessage = "No changes!";
		//add message about result
		while(en.hasMoreElements()){
			String el = (String)en.nextElement();
			returnMessage +=  el + " - "+ offList.get(el) + "\n";
		}
		if(!offList.isEmpty()){
			//reload current, but no position save
			ClarkEditor.clarkFrame.setStatus("Reloading document");
			XMLTreeModelZ tmpModelz = (XMLTreeModelZ)ClarkEditor.clarkFrame.m_xmlTree.getModel();
			Long current2 = ClarkEditor.MEMORY.getCurrent();
			// Setting the document again rebuilds the tree model after the edits, followed by
			// another validation.
			tmpModelz.setDocument(doc, current2);
			ClarkEditor.clarkFrame.refreshAllTextAreas(current2);
			ClarkEditor.clarkFrame.validateCurrent(false, false);
		}
		//select element who cousd the change
		if(elementToSelect != null)
			modelz.selectNode(elementToSelect, false);
		//show and return result
		if(!isSilentMode)
			DialogUtils.showResultDialog(ClarkEditor.clarkFrame,
				"Grammar Results",
				returnMessage);
		//change status of panel
		ClarkEditor.clarkFrame.clearStatus();
		return !offList.isEmpty();
	}

	/**
	 * Returns result document.
	 * @return	result document
	 */
	public Document getResult(){
		return returnDoc;
	}

	/**
	 * Result mode is ignored.
	 * @param	mode	mode for result processing
	 */
	public void setResultMode(int mode){
	}

	/**
	 * Clears data not needed for processing and requests GC.
	 */
	public void clearData(){
		// diff is not cleared, so info must be set again through createMultiple before further
		// processing.
		info = null;
		returnMessage = null;
		returnDoc = null;
		ClarkEditor.clarkFrame.runGC(false);
	}

	/**
	 * Returns text for result dialog.
	 * @return	text for result dialog
	 */
	public String getResultMessage(){
		return returnMessage;
	}

	/**
	 * Returns the last result message.
	 * @return	last result message.
	 */
	public String getFinalResultMessage(){
		return returnMessage;
	}

	/**
	 * Sets silent mode - no dialogs will be shown.
	 * @param	silent	silent mode
	 */
	public void setSilentMode(boolean silent){
		isSilentMode = silent;
	}
}
