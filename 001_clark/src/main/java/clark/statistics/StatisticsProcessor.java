/*
 * The Statistics tool (tool 14).
 *
 * Query document (written by StatisticsManager, DTD queries/statisticsquery.dtd):
 *   <statisticsquery>
 *     <xpath>nodes to count</xpath>                  (required unless the nodes are given)
 *     <keys>                                         (required, one key or more)
 *       <key expr="." order="asc|desc" trim="y|n" number="y|n" reverse="y|n"
 *            normalize="y|n" tokenizer="[NoTokenizer]"/>     (KeyLoader.writeKey, mode 0)
 *     </keys>
 *     <tokenizer>name</tokenizer>                    (optional: count the words of the texts)
 *     <categories>                                   (optional, only with tokenizer; missing
 *       <category>token category</category>*          means all categories)
 *     </categories>
 *     then, appended by AbstractMultiApply/DocPanelHI: <info>, <multiple>
 *   </statisticsquery>
 *
 * Result document (DTD statistics.dtd), one per document, or one for all with "united" output:
 *   <statistics selected="N" elements="E" values="V">
 *     <documents><document>name</document>+</documents>  (the documents counted)
 *     <xpath>the query's xpath</xpath>                    (empty when the nodes were given)
 *     <keys><key>key expression</key>+</keys>
 *     <values>                                            (one item per group, in key order)
 *       <item count="n" node="node name" text="y|n">
 *         <value>value of key 1</value><value>value of key 2</value>...
 *       </item>*
 *     </values>
 *     <words tokenizer="name" total="W">                  (only when a tokenizer is given)
 *       <word count="n" category="token category">token</word>*
 *     </words>
 *   </statistics>
 * selected = number of nodes selected, elements = the counts in values added up,
 * values = the number of items. With a tokenizer, the text nodes selected are counted as words
 * and are not listed in values; without one, every group is listed.
 */
package clark.statistics;

import clark.dialogs.DialogUtils;
import clark.editor.ClarkEditor;
import clark.extract.ExtractUtils;
import clark.loader.Loader;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.sort.SortChild;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.KeyLoader;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;
import clark.xpath.ParseException;

import java.util.LinkedList;

/**
 * Counts the nodes a statistics query selects, grouped by the values of its sort keys, and the
 * words of the selected texts, and builds the result document.
 */
public class StatisticsProcessor implements ClarkProcessor {
	private String xpath;
	private LinkedList keys;
	private String tokenizerName;
	/**
	 * The token categories to count; null counts all.
	 */
	private LinkedList categories;

	private int sourceMode;
	/**
	 * -1 until setResultMode is called; 1 makes a result per document, 2 one result for all.
	 */
	private int resultMode = -1;
	private boolean isSilentMode = false;

	/**
	 * The groups (CWord) and counts gathered for the result being built.
	 */
	private LinkedList groups;
	private WordCounting counter;
	private TreeInsertNodes grouper;
	private LinkedList docNames;
	private int selected;

	private Document returnDoc;
	private String returnMessage;

	/**
	 * Creates the processor from a statistics query document.
	 *
	 * @param sourceMode 1 selects the nodes by the query's xpath, 2 takes the nodes given
	 */
	public StatisticsProcessor(Document query, int sourceMode) throws Exception {
		this.sourceMode = sourceMode;
		parseDOM(query);
	}

	/**
	 * Reads the query; a missing or wrong xpath, a key that does not compile or no key at all is
	 * refused.
	 */
	public void parseDOM(Document query) throws Exception {
		Element main = query.getDocumentElement();
		xpath = null;
		LinkedList list = MainXPath.processXPath("xpath/text()", main);
		if (list.size() != 0)
			xpath = list.getFirst().toString().trim();
		if (sourceMode != 2) {
			if (xpath == null || xpath.length() == 0)
				throw new Exception("Search xpath expression not found!");
			try {
				if (!MainXPath.compile(xpath).checkNodeListResult())
					throw new Exception("Node Set result expected!");
			} catch (Exception e) {
				throw new Exception("Invalid XPath expression!\n" + e.getMessage());
			}
		}

		keys = new LinkedList();
		list = MainXPath.processXPath("keys/key", main);
		for (int i = 0; i < list.size(); i++) {
			StringBuffer m = new StringBuffer();
			ClarkKey key = KeyLoader.readKey((Element) list.get(i), (byte) 0, m);
			try {
				SortChild.compileTree(key, "");
				keys.add(key);
			} catch (ParseException e) {
				throw new Exception("Error during compiling key number " + (i + 1) + "!\n"
						+ e.getMessage());
			}
		}
		if (keys.size() == 0)
			throw new Exception("Please, define at least one key!");

		tokenizerName = null;
		list = MainXPath.processXPath("tokenizer/text()", main);
		if (list.size() != 0 && list.getFirst().toString().trim().length() > 0) {
			tokenizerName = list.getFirst().toString().trim();
			if (ClarkEditor.MEMORY.getTokenizer(tokenizerName) == null)
				throw new Exception("Tokenizer " + tokenizerName + " not found!");
		}

		categories = null;
		list = MainXPath.processXPath("categories", main);
		if (list.size() != 0) {
			categories = new LinkedList();
			list = MainXPath.processXPath("categories/category/text()", main);
			for (int i = 0; i < list.size(); i++)
				categories.add(list.get(i).toString().trim());
		}
	}

	/**
	 * Starts gathering a new result.
	 */
	private void startResult() {
		groups = new LinkedList();
		grouper = new TreeInsertNodes();
		Tokenizer tok = tokenizerName == null ? null
				: ClarkEditor.MEMORY.getTokenizer(tokenizerName);
		counter = new WordCounting(tok, categories);
		docNames = new LinkedList();
		selected = 0;
		returnDoc = null;
	}

	/**
	 * Counts the nodes of one document into the result being gathered.
	 *
	 * @return the number of nodes selected
	 */
	private int count(LinkedList nodes, String docName) {
		docNames.add(docName);
		selected += nodes.size();
		LinkedList found = grouper.sortList(nodes, keys);
		groups = grouper.merge(groups, found);
		return nodes.size();
	}

	/**
	 * Builds the result document from what was gathered.
	 */
	private Document buildResult() {
		LinkedList listed = new LinkedList();
		int elements = 0;
		for (int i = 0; i < groups.size(); i++) {
			CWord w = (CWord) groups.get(i);
			if (counter.getTokenizer() != null && w.isText()) {
				String[] values = w.getValues();
				for (int j = 0; j < values.length; j++)
					counter.addWord(values[j], w.getCounter());
			} else {
				listed.add(w);
				counter.addElNumber(w.getCounter());
				elements += w.getCounter();
			}
		}

		Document doc = Loader.getEmptyDocument();
		Element root = doc.createElement("statistics");
		doc.appendChild(root);
		root.setAttribute("selected", "" + selected);
		root.setAttribute("elements", "" + elements);
		root.setAttribute("values", "" + listed.size());

		Element el = doc.createElement("documents");
		root.appendChild(el);
		for (int i = 0; i < docNames.size(); i++)
			addText(doc, el, "document", (String) docNames.get(i));

		addText(doc, root, "xpath", xpath == null || sourceMode == 2 ? "" : xpath);

		el = doc.createElement("keys");
		root.appendChild(el);
		for (int i = 0; i < keys.size(); i++)
			addText(doc, el, "key", ((ClarkKey) keys.get(i)).getKey());

		el = doc.createElement("values");
		root.appendChild(el);
		for (int i = 0; i < listed.size(); i++) {
			CWord w = (CWord) listed.get(i);
			Element item = doc.createElement("item");
			item.setAttribute("count", "" + w.getCounter());
			item.setAttribute("node", w.getLabel());
			item.setAttribute("text", w.isText() ? "y" : "n");
			String[] values = w.getValues();
			for (int j = 0; j < values.length; j++)
				addText(doc, item, "value", values[j]);
			el.appendChild(item);
		}

		if (counter.getTokenizer() != null) {
			el = doc.createElement("words");
			root.appendChild(el);
			el.setAttribute("tokenizer", tokenizerName);
			el.setAttribute("total", "" + counter.getWordNumber());
			LinkedList words = counter.getWords();
			for (int i = 0; i < words.size(); i++) {
				CWord w = (CWord) words.get(i);
				Element word = addText(doc, el, "word", w.getWord());
				word.setAttribute("count", "" + w.getCounter());
				word.setAttribute("category", w.getLabel());
			}
		}
		return doc;
	}

	private static Element addText(Document doc, Element parent, String name, String text) {
		Element el = doc.createElement(name);
		if (text.length() > 0)
			el.appendChild(doc.createTextNode(text));
		parent.appendChild(el);
		return el;
	}

	private String makeMessage() {
		String mess = "Selected : " + selected + "\nValues : "
				+ returnDoc.getDocumentElement().getAttribute("values");
		if (tokenizerName != null)
			mess += "\nWords : " + counter.getWordNumber();
		return mess;
	}

	// implementation of ClarkProcessor

	/**
	 * Counts one document. With one result per document the result is built at once; with one
	 * result for all it is built when getResult asks for it.
	 *
	 * @return true if a result document was made
	 */
	public boolean processDoc(Document doc, String docName, String dtdName) {
		if (resultMode != 2 || groups == null)
			startResult();
		LinkedList nodes = MainXPath.processXPath(xpath, doc.getDocumentElement());
		int found = count(nodes, docName);
		if (resultMode == 2) {
			returnDoc = null;
			returnMessage = "Selected : " + found;
			return found > 0;
		}
		if (found == 0) {
			returnMessage = "No nodes selected!";
			return false;
		}
		returnDoc = buildResult();
		returnMessage = makeMessage();
		return true;
	}

	/**
	 * Counts the nodes of the current document (or the nodes given), shows the result and offers
	 * to save it.
	 */
	public boolean processCurrentDoc(LinkedList nodesList) throws Exception {
		Long id = ClarkEditor.MEMORY.getCurrent();
		LinkedList nodes = UniversalProcessor.retrieveSource(nodesList, sourceMode, xpath);
		startResult();
		ClarkEditor.clarkFrame.setStatus("Counting");
		count(nodes, ClarkEditor.MEMORY.getDocumentDescription(id));
		ClarkEditor.clarkFrame.clearStatus();
		if (selected == 0) {
			returnMessage = "No nodes selected!";
			if (!isSilentMode)
				DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Statistics Result",
						returnMessage);
			return false;
		}
		returnDoc = buildResult();
		returnMessage = makeMessage();
		if (!isSilentMode)
			DialogUtils.showResultDialog(ClarkEditor.clarkFrame, "Statistics Result",
					returnMessage);
		ExtractUtils.saveResultToFile(returnDoc, "Statistics", "statistics.dtd");
		return true;
	}

	/**
	 * The result of the last document, or the result for all documents; null if nothing was
	 * selected.
	 */
	public Document getResult() {
		if (returnDoc == null && resultMode == 2 && groups != null && selected > 0) {
			returnDoc = buildResult();
			returnMessage = makeMessage();
		}
		return returnDoc;
	}

	public void setResultMode(int mode) {
		resultMode = mode;
		groups = null;
	}

	public void clearData() {
		resultMode = -1;
		groups = null;
		counter = null;
		grouper = null;
		docNames = null;
		returnDoc = null;
		returnMessage = null;
	}

	public String getResultMessage() {
		return returnMessage;
	}

	public String getFinalResultMessage() {
		if (resultMode == 2 && groups != null)
			getResult();
		if (returnDoc == null)
			return "No nodes selected!";
		return makeMessage();
	}

	public void setSilentMode(boolean mode) {
		isSilentMode = mode;
	}
}
