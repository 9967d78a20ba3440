package clark.extract;

import clark.common.DOMUtils;
import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.internalFiles.DocumentManager;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.statistics.NodeInfo;
import clark.tfsa.ApplyTFSADialog;
import clark.tfsa.SettingsInfo;
import clark.tfsa.TFSAIO;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * Concordance processor used by the multiple apply dialog. Extracts
 * concordance lines either by a grammar query or by xpath expressions.
 */

public class ConcordanceProcessor implements ClarkProcessor
{
	/** The xpath context expression */
	private String context;
	/** For xpath - the xpath query from search box */
	private String search;
	/** For xpath - the xpath query from left box */
	private String searchLeft;
	/** For xpath - the xpath query from right box */
	private String searchRight;
	/** For grammar - processing mode (0 simplified, 1 normal, 2 complete) */
	private short complMode = 2;

	/** For grammar - the search query description; in simplified or normal
	 * processing mode a marker of the auto generated query */
	private String boxSearch;
	/** For complete processing mode, the restriction query */
	private String boxRestriction;
	/** For grammar in simplified or normal processing mode, the auto generated
	 * grammar query */
	private Element tempQuery;
	/** For grammar - a.ag.s. "special" flag, indicating  "childs join" processing*/
	private boolean special;
	/** Return  path  attribute for each result element */
	private boolean pathCheck;
	/** Return  sequence number attribute for each result element */
	private boolean numberCheck;
	/** Return  source attribute for each result element */
	private boolean sourceCheck;

	/** Result document root element */
	private Element root;
	/** Message returned to be displayed */
	private String returnMessage;
	/** Result document */
	private Document returnDoc;
	/** Current document description */
	private String description;
	/** Current node being processed */
	private Node node;

	/** Query settings data for the restriction query (in complete mode only) */
	private SettingsInfo restInfo;
	/** Query settings data for the search query */
	private SettingsInfo info;

	/** Result document processing mode  */
	private int resultMode = -1;
	/** Current number of results extracted */
	private int count = 0;
	/** Number of results extracted from current document */
	private int lcount = 0;

	/** Type of query - grammar or xpath */
	private int type = -1;

	/**
	 * Output DTD name; when null, the source document's DTD name is used for the result.
	 */
	private String outDTD;
	/**
	 * Source mode given to UniversalProcessor.retrieveSource; in mode 2 validateData does not
	 * compile the context expression.
	 */
	private int sourceMode;
	/**
	 * When true, processCurrentDoc shows no message dialogs; the table view and file save still
	 * happen.
	 */
	private boolean isSilentMode = false;

	/**
	 * Constructs a new Text concordance processor and validates input data
	 * @exception Exception if query parsing or validation fails
	 */
	public ConcordanceProcessor(Document query, int sourceMode, String outDTD) throws Exception
	{
		// Both fields must be set before validateData, which reads sourceMode. parseDOM must run
		// first too, since validation uses type, complMode and the parsed expressions.
		this.sourceMode = sourceMode;
		this.outDTD = outDTD;
    	parseDOM(query);
		validateData();
	}

	/**
	 * Builds an "L" result line in returnDoc; the caller appends it. The path attribute is
	 * computed from the node field, i.e. the node last taken from the list in proccessList. With
	 * number 3 the attribute is number="3".
	 */
	public Element createConcordanceElement(int number) {
		Element tmp = returnDoc.createElement("L");

		//add source information
		if (sourceCheck)
			tmp.setAttribute("source", description);

		//add the number of the result in the document
		if (numberCheck)
			tmp.setAttribute("number", "" + number);

		//add xpath to the result
		if (pathCheck)
			tmp.setAttribute("path", NodeInfo.evalXPathExpr(node));

		return tmp;
	}

	/*//////////////////////////////////////////////////////////////////
	//// parsing dialog settings xml tree //////////////////////////////
	//////////////////////////////////////////////////////////////////*/

	/**
	 * Sets internal fields according to the query settings. Information is
	 * retrieved from the specified Document
 	 * @param query query document
	 * @exception Exception if parsing error occurs
	 */
	public void parseDOM(Document query)  throws Exception
	{
		// Reset every query string so that parts missing from this query leave empty strings
		// rather than values from an earlier call; validation tests their lengths.
		boxSearch = "";
		boxRestriction = "";
		search = "";
		searchLeft = "";
		searchRight = "";

		//go through the DOM
		Element rootElement = query.getDocumentElement();
		//parse context element
		LinkedList contextQuery = MainXPath.processXPath("xpath/text()",rootElement);
		// The context is empty when the settings have no xpath element.
		context = (contextQuery.size() != 0) ? contextQuery.getFirst().toString().trim() : "";

		//parse search box
		LinkedList searchBox = MainXPath.processXPath("search",rootElement);
		// With no search element, type keeps its previous value (-1 at first), and validateData
		// then takes the xpath branch.
		if (searchBox.size() > 0){
			Element element = (Element) searchBox.getFirst();
			// Any type value other than "grammar" is treated as xpath.
			type = (element.getAttribute("type").equals("grammar")) ? 0 : 1;
			//grammar node
			if (type == 0) {
				String grMode = element.getAttribute("grMode");
				//simplified grammar query
				if (grMode.equals("simplified")) {
					complMode = 0;
					// The marker stands in for a query description; the query actually loaded is
					// the element built by generateGrammarQuery.
					boxSearch = "***auto_generated***";
					tempQuery = generateGrammarQuery(element);
				//normal grammar query
				} else if (grMode.equals("normal")) {
					complMode = 1;
					boxSearch = "***auto_generated***";
					tempQuery = generateGrammarQuery(element);
				//complete grammar query
				} else {
					// Any other grMode, including a missing attribute, selects complete mode; here
					// boxSearch and boxRestriction hold stored query descriptions that are loaded
					// by name.
					complMode = 2;
					//search query
					LinkedList contentQuery = MainXPath.processXPath("sgrammar/text()",element);
					if (contentQuery.size() != 0)
						boxSearch = ((Text) contentQuery.getFirst()).getData().trim();

					//restriction
					contentQuery = MainXPath.processXPath("rgrammar/text()",element);
					if (contentQuery.size() != 0)
						boxRestriction = ((Text) contentQuery.getFirst()).getData().trim();
				}
			//xpath node
			} else {
				//select expr
				LinkedList contentQuery = MainXPath.processXPath("for/text()",element);
				if (contentQuery.size() != 0)
					search = ((Text) contentQuery.getFirst()).getData().trim();

				//select left
				contentQuery = MainXPath.processXPath("left/text()",element);
				if (contentQuery.size() != 0)
					searchLeft = ((Text) contentQuery.getFirst()).getData().trim();

				//select right
				contentQuery = MainXPath.processXPath("right/text()",element);
				if (contentQuery.size() != 0)
					searchRight = ((Text) contentQuery.getFirst()).getData().trim();
			}
		}
		//options
		sourceCheck = (rootElement.getAttribute("source").equals("n")) ? false : true;
		// These options are on unless the attribute is exactly "n", so a missing attribute turns
		// them on. special, below, is on only for an explicit "y".
		pathCheck = (rootElement.getAttribute("path").equals("n")) ? false : true;
		numberCheck = (rootElement.getAttribute("number").equals("n")) ? false : true;
		//a.ag.s. mode
		special = (rootElement.getAttribute("special").equals("y")) ? true : false;
	}

	/**
	 * Processes single document. Adds a child to the result document (if one
	 * is created) or creates own result document
	 *
	 * @param doc main document representation
	 * @param source document description
	 * @param docTypeName document DTD name
	 * @return a boolean indicating whether data has been extracted
	 */
	/*//////////////////////////////////////////////////////////////////
	//// processing   //////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////*/

	public boolean processDoc(Document doc, String source, String docTypeName){
		// lcount counts this document only; count accumulates across documents unless mode 1
		// resets it below.
		lcount = 0;
		//create the result document
		if (resultMode == 1) {

			// Mode 1 makes a fresh result document for each document. Other modes reuse the
			// returnDoc and root made by setResultMode or validateData, so results accumulate
			// there.
			returnDoc = Loader.getEmptyDocument();
			//initialize counter
			count = 0;
			//create the root element
			root = returnDoc.createElement("Concordance");
			//append the root element to the document
			returnDoc.appendChild(root);
			//add context string as attribute
			root.setAttribute("Expr",context);
		}

		description = source;
		//process doc here
		LinkedList resultList = MainXPath.processXPath(context,doc.getDocumentElement());
		// Returning here leaves count untouched, so results already collected from earlier
		// documents remain.
		if (resultList.size() == 0) {
			returnMessage = "No elements found for processing!";
			return false;
		}

		//process sublist
		String myDocTypeName = ((outDTD != null)) ? outDTD : docTypeName;
		// outDTD overrides only the result DTD name; the grammar is still applied with the source
		// document's DTD name.
		proccessList(resultList, root, myDocTypeName, docTypeName);

		// Only mode 1 sets a per-document message; otherwise getResultMessage and
		// getFinalResultMessage report.
		if (resultMode == 1) {
			returnMessage = (((count == 0) ? "No" : ""+count)+
							 " nodes extracted from document "+source+"!");
		}
		// Outside mode 1, count includes earlier documents, so this is true once anything has been
		// extracted from any document so far.
		return (count != 0);
	}

	/**
	 * Processes current document. Stores the result and, unless in silent mode,
	 * displays a message in a message dialog. If data has been extracted, shows
	 * the TableView representation and saves the result XML to a file.
	 *
	 * @param result list of nodes to apply the tool to
	 * @return a boolean indicating whether data has been extracted
	 */
	public boolean processCurrentDoc(LinkedList result){

		// Unlike processDoc, this always builds a new result document, whatever resultMode is.
		Long docID = ClarkEditor.MEMORY.getCurrent();
		ClarkEditor.MEMORY.getDocument(docID);
		String docTypeName = ClarkEditor.MEMORY.getDocumentDTDName(docID);
		LinkedList resultList = UniversalProcessor.retrieveSource(result,
																  sourceMode,
																  context);

		//create the result document
		returnDoc = Loader.getEmptyDocument();
		//create the root element
		root = returnDoc.createElement("Concordance");
		//append the root element to the document
		returnDoc.appendChild(root);
		//add context string as attribute
		root.setAttribute("Expr",context);
		//initialize counter
		count = 0;

		description = ClarkEditor.MEMORY.getDocumentDescription(docID);
		if (resultList.size() == 0) {
			returnMessage = "No elements found for processing!";
			if (!isSilentMode)
				DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Grammar Results", returnMessage);
			return false;
		}

		// Here the source DTD name is used for both applying and the result; outDTD affects only
		// the table view and the saved file.
		proccessList(resultList, root, docTypeName, docTypeName);

		returnMessage = (((count == 0) ? "No" : ""+count)+
							 " nodes extracted from document "+description+"!");
		if (!isSilentMode)
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,
				returnMessage, "Concordance results",
				JOptionPane.INFORMATION_MESSAGE);

		// Nothing extracted: no table view is shown and no file is saved.
		if (count == 0)
			return false;

		TableViewDialog viewDialog = new TableViewDialog(returnDoc, (outDTD == null)? docTypeName : outDTD);
		viewDialog.show();
		ExtractUtils.saveResultToFile(returnDoc, "Concordance", (outDTD == null) ? docTypeName : outDTD);


		// count is positive here because of the early return above.
		return (count > 0);
	}

	/**
	 * Retrieves the result of the last processing operation. Returns null in case
	 * the result document mode is 2 and nothing has been extracted
	 * @return Document result document
	 */
	public Document getResult(){
		// In mode 2 one document collects all results, so null signals that nothing was extracted.
		// Other modes return the document even when it is empty.
		return (resultMode == 2 &&
				count == 0) ? null : returnDoc;
	}

	/**
	 * Sets the result document processing mode
	 * @param newMode result document processing mode
	 */
	public void setResultMode(int newMode){
		// Mode 2 starts one shared result document and resets count; later processDoc calls append
		// to it. Other values leave returnDoc and root as they are.
		resultMode = newMode;
		//create a new document
		if (resultMode == 2) {
			returnDoc = Loader.getEmptyDocument();
			//initialize counter
			count = 0;
			//create the root element
			root = returnDoc.createElement("Concordance");
			//append the root element to the document
			returnDoc.appendChild(root);
			//add context string as attribute
			root.setAttribute("Expr",context);
		}
	}

	/*//////////////////////////////////////////////////////////////////
	//// validation  ///////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////*/

	/**
	 * Returns SettingsInfo container initialized with values obtained from
	 * the query document with the given description.
	 *
	 * @param descriptionName query description (name) string
	 * @param demandsCompliance passed to the settings validation
	 * @return SettingsInfo query settings container
	 * @exception Exception if parsing or validation error occur
	 */
	public static SettingsInfo loadGrammarQuery(String descriptionName, boolean demandsCompliance) throws Exception{
		SettingsInfo data = new SettingsInfo();
		Document query = null;
		DOMInfo document;
		//load document
		try {
			// Load errors are rethrown with the query description in the message.
			document = DocumentManager.getManager().loadDocByDescription(descriptionName);
		} catch (Exception ex) {
			throw new Exception ("Error loading query "+descriptionName+" !\n"+ex.getMessage());
		}

		// Parsing and validation are done by the Element overload.
		return loadGrammarQuery(document.root.getDocumentElement(), demandsCompliance);
	}

	/**
	 * Returns SettingsInfo container initialized with values obtained from
	 * this query element.
	 *
	 * @param query valid query xml tree
	 * @param demandsCompliance passed to the settings validation
	 * @return SettingsInfo query settings container
	 * @exception Exception if parsing or validation error occur
	 */
	public static SettingsInfo loadGrammarQuery(Element query, boolean demandsCompliance) throws Exception{
		SettingsInfo data = new SettingsInfo();

		//try to parse the xml document
		try {
			// Settings are read from the element first. When they name no grammar, the FSA is
			// compiled from the textQuery text instead.
			TFSAIO.readQueryFromDom(query, data);

			if ( data.getGrammarName() == null ||
					data.getGrammarName().length() == 0	) {
				LinkedList textList = MainXPath.processXPath("textQuery/text()",query);
				if (textList.size() > 0) {
					data.compileFSA(textList.getFirst().toString());
				}
			}

			//now validate the data
			data.validateData(demandsCompliance);

		}catch(Exception ex){
			// Parsing and validation errors both come out as a plain Exception with a common
			// prefix; the original exception type is lost.
			throw new Exception ("Error loading query:\n"+ex.getMessage());
		}
		return data;
	}

	//generates internal complete grammar query (in simplified or normal mode)
	private Element generateGrammarQuery(Element in) {
		//create the result document
		Document document = Loader.getEmptyDocument();
		Element node = document.createElement("grammarquery");
		document.appendChild(node);
		node.setAttribute("backtracking_context","false");
		node.setAttribute("match_body","longest");
		node.setAttribute("match_left","shortest");
		node.setAttribute("match_right","shortest");
		node.setAttribute("normalize","no");

		// Each child is adopted into the new document before appending; DOM does not allow
		// appending a node that belongs to another document.
		ListIterator kids = DOMUtils.pickChildren(in).listIterator();
		while (kids.hasNext()) {
			Node kid = Loader.adoptSubtree(document, (Node) kids.next());
			// Text, comments and other non-element children are dropped.
			if (kid.getNodeType() != Node.ELEMENT_NODE) continue;
			node.appendChild(kid);
			// A tokenizer with norm="yes" turns normalization on for the whole query.
			if (kid.getNodeName().equals("tokenizer")) {
				Element el = (Element) kid;
				if (el.getAttribute("norm").equals("yes"))
					node.setAttribute("normalize","yes");
			}
		}
		//copy the context query to the auto generated query
		LinkedList contentQuery = MainXPath.processXPath("preceding-sibling::xpath[1]/text()",in);
		// Uses the nearest xpath element before the search element, if there is one. It is
		// appended after the copied children.
		if (contentQuery.size() > 0) {
			Element element = document.createElement("xpath");
			Text text = document.createTextNode(contentQuery.getFirst().toString());
			element.appendChild(text);
			node.appendChild(element);
		}


		// Returns the root element of the new document, not the document itself.
		return node;
	}

	//loads the search (and restriction) grammar queries into info and restInfo
	private void validateDataGrammar() throws Exception{
		//compile the grammar in simplified or normal mode
		switch (complMode) {
			case 0: {
				restInfo = null;
				info = loadGrammarQuery(tempQuery, false);
			}
			case 1: {
				restInfo = null;
				info = loadGrammarQuery(tempQuery, false);
				break;
			}
			//compile the grammar in complete mode
			case 2: {
				//compile the restriction (if applicable)
				if (boxRestriction.length() != 0)
					restInfo = loadGrammarQuery(boxRestriction, false);
				// A restriction is loaded only when given. testOK then needs both queries loaded.
				info = loadGrammarQuery(boxSearch, false);
				// Throws if the restriction and search queries differ in tokenizer, normalization,
				// filter or element data.
				testOK();
				break;
			}
		}
	}

	/**
	 * Requires info to be loaded. It passes when there is no restriction. A mismatch throws rather
	 * than returning false, so any return is true.
	 */
	private boolean testOK() throws Exception{
		//no check when only for grammar is available
		if (restInfo == null)
			return true;
		//tokenizers check
		if (!restInfo.getTokenizer().equals(info.getTokenizer())) {
			throw new Exception("The search query tokenizer and\n restriction query tokenizer\n are not equal!");
		}
		//normalizings check
		if (restInfo.isNormalizing() != info.isNormalizing()) {
			throw new Exception("The search query normalize and\n restriction query normalize\n are not equal!");
		}
		//filters check
		if (!restInfo.getFilter().equals(info.getFilter())) {
			throw new Exception("The search query filter and\n restriction query filter\n are not equal!");
		}

		//elements check (and values)
		if (ApplyTFSADialog.diffEFData( info.getEFData(), restInfo.getEFData(),
										info.getTokenizer(), restInfo.getTokenizer(),
										info.isNormalizing(), restInfo.isNormalizing()).size() != 0) {
			// Any difference reported by diffEFData counts as a mismatch.
			throw new Exception("The search query element values and\n restriction query element values\n are not equal!");
		}
		return true;
	}

	//validates xpath search expressions
	public void validateDataXPath() throws Exception{
		//search box expression compilation check
		try {
			// The search expression must yield a node set. The left and right expressions are
			// optional and are only checked when non-empty.
			if (!MainXPath.compile(search).checkNodeListResult())
				throw new Exception("Node set result expected!");
		} catch (Exception ex) {
			// This also catches the node-set error thrown just above, so both kinds of failure get
			// the same prefix.
			throw new Exception("Error while compiling xpath search expression\n"+ex.getMessage());
		}
		//left box expression compilation check
		if (searchLeft.length() != 0) {
			try {
				if (!MainXPath.compile(searchLeft).checkNodeListResult())
					throw new Exception("Node set result expected!");
			} catch (Exception ex) {
				throw new Exception("Error while compiling xpath left context expression\n"+ex.getMessage());
			}
		}
		//right box expression compilation check
		if (searchRight.length() != 0) {
			try {
				if (!MainXPath.compile(searchRight).checkNodeListResult())
					throw new Exception("Node set result expected!");
			} catch (Exception ex) {
				throw new Exception("Error while compiling xpath right context expression\n"+ex.getMessage());
			}
		}
	}

	/**
	 * Validates input data. This method must be called before the result document
	 * is generated, or when the processor settings change.
	 * @exception Exception if settings are not valid
	 */
	public void validateData() throws Exception {

		//context box expression compilation check
		if (2 != sourceMode) {
			// Only outside source mode 2 must the context expression compile to a node set.
			try {
				if (!MainXPath.compile(context).checkNodeListResult())
					throw new Exception("Node set result expected!");
			} catch (Exception ex) {
				throw new Exception("Error while compiling xpath context expression\n"+ex.getMessage());
			}
		}

		// type 0 is grammar. Anything else, including -1 when the query had no search element, is
		// validated as xpath.
		if (type == 0) {
			validateDataGrammar();
		} else {
			validateDataXPath();
		}

		//reset the result document parameters
		int _tm = -1;
		// Successful validation resets count and starts a new result document, discarding earlier
		// results.
		count = 0;

		returnDoc = Loader.getEmptyDocument();
		//create the root element
		root = returnDoc.createElement("Concordance");
		//append the root element to the document
		returnDoc.appendChild(root);
		//add context string as attribute
		root.setAttribute("Expr",context);

	}

	/**
	 * Cleans all data and releases all pointers
	 */
	/*//////////////////////////////////////////////////////////////////
	//// robots and cleaners ///////////////////////////////////////////
	//////////////////////////////////////////////////////////////////*/

	public void clearData(){
		// After this, returnDoc stays null until validateData, setResultMode(2) or a mode 1
		// processDoc creates a new one.
		resultMode = -1;
		returnMessage = null;
		returnDoc = null;
		info = null;
		restInfo = null;
		//gc call
		ClarkEditor clarkFrame = ClarkEditor.clarkFrame;
		ClarkEditor.runGC(false);
	}

	/*//////////////////////////////////////////////////////////////////
	//// result message providers //////////////////////////////////////
	//////////////////////////////////////////////////////////////////*/

    /**
     * Retrieves the result string message
      * @return String  result message (number of nodes extracted from the
      * current document).
      */
    public String getResultMessage(){
    	// Reports only the last processed document's count.
    	returnMessage = (((lcount == 0) ? "No" : ""+lcount)+" nodes extracted!");
    	return returnMessage;
    }

	/**
	 * Retrieves the final result string message
     * @return String  result message (number of nodes extracted
	 * in all files).
     */
    public String getFinalResultMessage(){
		// Reports the count accumulated over all documents since the last reset.
		returnMessage = (((count == 0) ? "No" : ""+count)+" nodes extracted!");
		return returnMessage;
	}


//////////////////////UTILITY METHODS
	private void proccessList(LinkedList list, Element parent, String resultDTDName, String sourceDTDName) {
		// Grammar with special set becomes mode 2 (childs join). Type 1 is plain xpath extraction.
		// Any other value matches no case and extracts nothing.
		int mode = type;
		//handle the childs join mode
		if ((mode == 0) && (special))
			mode = 2;
		//process the result, differs in three different modes
		switch (mode){
			case 0: {//apply the grammar to each element node
				// The list is emptied as it is processed.
				while (list.size() > 0){
					//get the next node
					node =(Node) list.removeFirst();
					// Non-element nodes are skipped.
					if (node.getNodeType() != Node.ELEMENT_NODE) continue;
					int check = GrammarConc.applyTFSA(	this, info, restInfo,
														returnDoc, sourceDTDName, resultDTDName, count,
														Loader.adoptSubtree(returnDoc,node), parent);
					// applyTFSA takes the running count and returns the new total; the difference
					// goes to lcount. For example, count 5 and a return of 8 add 3.
					lcount += (check - count);
					count = check;
				}
				break;
			}
			//a.ag.s. mode
			case 2: {
				while (list.size() > 0){
					//get the next node
					node =(Node) list.removeFirst();
					// Non-element nodes are skipped, since the subtree is cast to Element.
					if (node.getNodeType() != Node.ELEMENT_NODE) continue;
					int check =
						SpecialConc.applyTFSASpecial( this, info, restInfo,
											(Element) Loader.adoptSubtree(returnDoc,node), returnDoc,
											resultDTDName, count, parent);
					lcount += (check - count);
					count = check;
				}
				break;
			}
			//just extract all nodes selected by search box
			case 1: {
				// The search expression is evaluated twice: first on the original node as a test,
				// then on the node adopted into returnDoc, so the matches belong to the result
				// document.
				while (list.size() > 0) {
					node = (Node) list.removeFirst();
					//check if there is any node inside the node
					// -- no point to descend into text nodes or to search 'em
					if (node.getNodeType() == Node.ELEMENT_NODE &&
						MainXPath.processXPath(search,node).size() != 0){
						//gets the source and increments number
						LinkedList list2 = MainXPath.processXPath(search,Loader.adoptSubtree(returnDoc,node));

						//construct the tree for each subnode
						while (list2.size() > 0){
							//get the next node
							count++;
							lcount++;
							// Each match is numbered with the running count; the left and right
							// expressions supply its context when non-empty.
							TextConc.constructTree(this, returnDoc, (Node) list2.removeFirst(), count, searchLeft, searchRight, parent);
						}
					}
				}
			}
		}
	}

	/**
	 * Silent mode suppresses only the message dialogs.
	 */
	public void setSilentMode(boolean newMode) {
		isSilentMode = newMode;
	}
}
