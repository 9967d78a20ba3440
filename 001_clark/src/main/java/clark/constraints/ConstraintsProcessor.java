package clark.constraints;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.multiApply.ClarkProcessor;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.GeneralNode;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Applies value constraints and constraint groups, looked up by name in Memory, either to a given
 * document or to the current editor document.
 */
public class ConstraintsProcessor implements ClarkProcessor
{
	/**
	 * Entries to be applied.
	 */
	private Vector entries; //of (ValueConstraint or ConstraintGroup)

	/**
	 * Reference for the input/resulting document.
	 */
	private Document resultDoc;

	/**
	 * Result message set up for this processor.
	 */
	private String resultMessage;

	/**
	 * A static application counter.
	 */
	private static int applCount = 0;

	/**
	 * Needs to be saved/reloaded boolean.
	 */
	private boolean needSave = false;
	
	/**
	 * Silent mode flag.
	 */
	private boolean isSilentMode = false;

	/**
	 * Builds the processor from a configuration document.
	 */
	public ConstraintsProcessor(Document DOM) throws Exception
	{
		// read the entries from the configuration document.
		this.parseDOM(DOM);

		// check all the groups and throw exception if anything doesn't check out
		this.checkGroups();
	}

	/**
	 * Parses a cfg document into the list of constraints/groups.
	 */
	public void parseDOM(Document DOM) throws Exception
	{
		// retrieve all 'entry' nodes.
		LinkedList entryData = MainXPath.processXPath("/entry", DOM.getDocumentElement());

		this.entries = new Vector();

		ListIterator iter = entryData.listIterator();
		while (iter.hasNext())
		{
			Element entry = (Element) iter.next();
			// Entries with no child or only blank text are skipped silently. Unknown names throw,
			// so one bad entry rejects the whole configuration.
			if (entry.getFirstChild() == null) continue;

			String name = entry.getFirstChild().toString().trim();
			if (name.length() == 0) continue;

			Object item = null;

			// the 'type' attribute tells whether it is a group or a constraint
			if (entry.getAttribute("type").equals("group"))
			{
				// match with already loaded ConstraintGroups in Memory
				item = ClarkEditor.MEMORY.getConstraintGroup(name);
				if (item == null) throw new Exception("Constraint group '" + name + "' not found!");
			}
			else
			{
				// a simple constraint; try to load from Memory
				item = loadConstraint(name);
				if (item == null) throw new Exception("Constraint '" + name + "' not found!");
			}

			this.entries.add(item);
		}

		if (this.entries.size() == 0)
		{
			throw new Exception("No constraints/groups to apply!");
		}
	}

	/**
	 * Checks each group to see if there are constraints that don't exist.
	 */
	private void checkGroups() throws Exception
	{
		// Gathers the missing names of every group into one message, e.g. "group 'g'( a b ) ".
		String info = "";
		for (int i = 0; i < this.entries.size(); i++)
		{
			if (!(this.entries.get(i) instanceof ConstraintGroup))
				continue;

			Vector cs = ((ConstraintGroup) this.entries.get(i)).constNames;
			String temp = "";
			for (int j = 0; j < cs.size(); j++)
			{
				if (ClarkEditor.MEMORY.getValueConstraint((String) cs.get(j)) == null)
				{
					temp += " " + cs.get(j); // collect every missing constraint of this group
				}
			}

			if (temp.length() > 0)
				info += "group '" + ((ConstraintGroup) this.entries.get(i)).name + "'(" + temp + " ) ";
		}

		if (info.length() > 0)
		{
			throw new Exception("Group entries not found: " + info + ".");
		}

	}

	/**
	 * Applies all constraints/groups to the given document.
	 * This method is a necessary result of the clarkProcessor interface.
	 */
	public boolean processDoc(Document DOM, String docName, String dtdName)
	{
		// define base context node.
		Element rootNode = DOM.getDocumentElement();

		// for each entry, call corresponding processing
		boolean fin = false;
		// Reset per document; applyGroup also sets this flag.
		this.needSave = false; // initialize this
		this.resultMessage = "";

		ValueConstraint lastUsedConstraint = null;
		for (int i = 0; i < this.entries.size(); i++)
		{
			Object item = this.entries.get(i);
			if (item instanceof ValueConstraint)
			{
				// applCount is static and shared by all instances. It is reset before each
				// constraint and raised in insertNewValue, so the count read below covers this
				// constraint only.
				ConstraintsProcessor.applCount = 0;
				lastUsedConstraint = (ValueConstraint) item;
				fin = applyConstraint(rootNode, (ValueConstraint) item, dtdName);

				// 200 is the verification mode
				if (lastUsedConstraint.getExecMode() == 200)
					this.resultMessage += "   " + lastUsedConstraint.getName() + " . . . " + ConstraintsProcessor.applCount + " not satisfied cases\n";
				else
					this.resultMessage += "   " + lastUsedConstraint.getName() + " . . . " + ConstraintsProcessor.applCount + " applications\n";

				// Here verification results (unsatisfied cases) also set needSave, unlike
				// applyGroup, which counts only mode 201.
				if (ConstraintsProcessor.applCount > 0)
					needSave = true;
			}
			else
			{
				this.resultMessage += "   Constraint Group: " + ((ConstraintGroup) item).name + "\n";
				fin = applyGroup(rootNode, (ConstraintGroup) item, dtdName);
			}

			// applyConstraint returns false on every path, so this loop runs all entries.
			if (fin)
				break;
		}

		// store local reference for the document.
		this.resultDoc = DOM;

		return needSave; // true only if there were constraints applied.
	}

	/**
	 * Returns result message for the current processor.
	 * This method is a necessary result of the clarkProcessor interface.
	 */
	public String getResultMessage()
	{
		return this.resultMessage;
	}

	/**
	 * Sets the result mode.
	 * Unused.
	 */
	public void setResultMode(int mode)
	{
	}

	/**
	 * Returns the final result message.
	 */
	public String getFinalResultMessage()
	{
		return this.resultMessage;
	}

	/**
	 * Clear data at end of program.
	 */
	public void clearData()
	{
		if (this.entries != null) this.entries.clear();
		this.entries = null;
		this.resultDoc = null;
	}

	/**
	 * Applies the entries directly to the current document in memory through a Constrainer.
	 * 
	 * @param nodes the nodes to process; the root element is used when none are given
	 * @return true if any constraint was applied
	 */
	public boolean processCurrentDoc(LinkedList nodes)
	{
		// Works on the current Memory document through a Constrainer, not through applyConstraint.
		Long idx = ClarkEditor.MEMORY.getCurrent();

		if (nodes == null)
		{
			nodes = new LinkedList();
		}
		
		// start from the root element when no nodes are given
		if (nodes.size() == 0)
			nodes.add(ClarkEditor.MEMORY.getDocument(idx).getDocumentElement());

		String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(idx); //associated dtd

		Constrainer constrainer = new Constrainer(dtdName);

		// for each entry, call corresponding processing
		boolean fin = false;
		for (int i = 0; i < this.entries.size(); i++)
		{
			Object item = this.entries.get(i);
			if (item instanceof ValueConstraint)
			{
				ValueConstraint vc = (ValueConstraint) item;
				
				// skip head/tag constraints (type 3).
				if (vc.getConstraintType () == 3)
					continue;
				
				fin = constrainer.applyValueConstraint(nodes, (ValueConstraint) item, false);
			}
			else
			{
				ConstraintGroup cg = (ConstraintGroup) item;
				// create entry list for constrainer
				Vector gItem = new Vector();
				for (int j = 0; j < cg.constNames.size(); j++)
				{
					// Names missing from Memory are dropped silently; a group with none left is
					// skipped.
					ValueConstraint vc = ClarkEditor.MEMORY.getValueConstraint((String) cg.constNames.get(j));
					if (vc != null)
						gItem.add(vc);
				}

				if (gItem.size() == 0)
					continue;

				fin = constrainer.applyGroup(cg.contextXPath, gItem, nodes);
			}

			// This loop goes on only while the constrainer returns true, the opposite of the stop
			// rule in processDoc.
			if (!fin)
				break;
		}

		// conditions for saving/reloading document
		boolean needSave = constrainer.isConstraintApplied();
		if (needSave)
			ClarkEditor.MEMORY.setCurrentModified(true);

		return needSave;
	}

	/**
	 * Retrieve the entire document.
	 * This type of method is a necessary result of the clarkProcessor interface.
	 */
	public Document getResult()
	{
		// set value to return
		Document tempResultDoc = this.resultDoc;

		// destroy reference to this document
		this.resultDoc = null;

		return tempResultDoc;
	}

	/**
	 * This method applies all the value constraints of a group to each element selected by the group's 
	 * context xpath. It's called from processDoc().
	 */
	private boolean applyGroup(Element contextNode, ConstraintGroup cg, String dtdName)
	{
		// retrieve the context nodes of the group
		LinkedList elements = MainXPath.processXPath(cg.contextXPath, contextNode);

		ListIterator iter = elements.listIterator();
		while (iter.hasNext())
		{
			// 'mapping' the element IF it is of element type (1)
			Node eventualNode = (Node) iter.next();
			// Only element nodes can serve as context for the group's constraints.
			if (eventualNode.getNodeType() != Node.ELEMENT_NODE) continue;

			// process the entire constraint set for this element.
			for (int i = 0; i < cg.constNames.size(); i++)
			{
				// load constraint by name
				ValueConstraint constraint = loadConstraint((String) cg.constNames.get(i));
				if (constraint == null) continue;

				// skip head/tag constraints
				if (constraint.getConstraintType() == 3)
					continue;

				// Reset per constraint and per context element, so each element adds its own
				// message line.
				ConstraintsProcessor.applCount = 0;
				// apply constraint on eventual node, which is also to be current node
				boolean fin = applyConstraint((Element) eventualNode, constraint, dtdName);

				// 200 is the verification mode, 201 the insert mode
				if (constraint.getExecMode() == 200)
					resultMessage += "   " + constraint.getName() + " . . . " + ConstraintsProcessor.applCount + " not satisfied cases\n";
				else
					resultMessage += "   " + constraint.getName() + " . . . " + ConstraintsProcessor.applCount + " applications\n";

				// Only insertion mode (201) marks the document for saving.
				if (ConstraintsProcessor.applCount > 0 && constraint.getExecMode() == 201)
					needSave = true;

				// finish execution for this group
				if (fin)
					return true;
			}
		}

		return false;
	}

	/**
	 * Method that loads a <name> constraint from Memory. If it cannot be found, a null reference is returned.
	 */
	private ValueConstraint loadConstraint(String name)
	{

		return ClarkEditor.MEMORY.getValueConstraint(name);
	}

	/**
	 * Apply single direct constraint. It takes an element for the current context node and then obtains targets. 
	 * Targets are filtered according to the constraint type.
	 * Then, source is obtained: non-static sources are tokenized once, 
	 * static source expressions are compiled and evaluated for each target.
	 */
	private boolean applyConstraint(Element contextNode, ValueConstraint vc, String dtdName)
	{

		// head/tag constraints are not applied here
		if (vc.getConstraintType() == 3) return false;

		LinkedList qvalues = null;
		GeneralNode qnvalue = null;

		// 100: source expression evaluated per target; otherwise the value list is built once here
		if (vc.getSourceType() != 100)
		{
			LinkedList sourceData;

			// 101: external source
			if (vc.getSourceType() == 101)
				sourceData = ConstraintUtils.compileExternalSource(vc, contextNode.getOwnerDocument());
			else
				sourceData = ConstraintUtils.compileXMLSource(vc, contextNode.getOwnerDocument());

			// A source that cannot be compiled skips the constraint without any application being
			// counted.
			if (sourceData == null) return false; // error here

			qvalues = ConstraintDataUtils.tokenizeNodes(sourceData, dtdName, vc, true);
		}
		else
		{
			qnvalue = MainXPath.compile(vc.getSourceExpr());
		}

		// retrieve a list according to the provided context node and target xpath
		LinkedList targets = MainXPath.processXPath(vc.getTargetXPath(), contextNode);

		// filter the targets by constraint type
		ConstraintUtils.filterTargets(targets, vc.getConstraintType());

		if (targets.size() == 0) return false;

		if (vc.isUsingTemplates())
		{
			// compile list of templates associated with this VC
			ConstraintUtils.compileFDAs(vc.getTemplates());
		}

		ListIterator iter = targets.listIterator();
		while (iter.hasNext())
		{
			// 'mapping' the element (type 1).
			Node eventualNode = (Node) iter.next();
			if (eventualNode.getNodeType() != Node.ELEMENT_NODE) continue;

			// nothing to insert from an empty precompiled value list
			if (qvalues != null && qvalues.size() == 0) continue;

			// process current node; if all done, return false so we wouldn't retrieve any more targets
			if (!processSingleNode((Element) eventualNode, qvalues, qnvalue, dtdName, vc)) return false;
		}

		return false;
	}

	/**
	 * Process a single source-target pair, either using the already compiled qvalues, or obtaining 
	 * a qnvalue on demand. 
	 */
	private boolean processSingleNode(Element nodeObject, LinkedList qvalues, GeneralNode qnvalue, String dtdName, ValueConstraint vc)
	{

		LinkedList qnvalues = null;

		if (vc.getSourceType() == 100)
		{
			// this is a source of single nodes which gets recalculated each time
			try
			{
				qnvalues = MainXPath.toList(qnvalue.eval(nodeObject));
				// Evaluated nodes are localized into the target's document.
				ConstraintUtils.localizeData(qnvalues, nodeObject.getOwnerDocument());
			}
			catch (Exception e)
			{
				return false; // couldn't obtain a node
			}

			if (qnvalues.size() > 0) qnvalues = ConstraintDataUtils.tokenizeNodes(qnvalues, dtdName, vc, true);

			// check that qnvalue is not empty
			if (qnvalues.size() == 0) return true;
		}
		else
		{
			qnvalues = qvalues;
		}

		ConstraintUtils.filterData(qnvalues, vc.getConstraintType());

		// Exactly one candidate value is required; zero or several leave the target unchanged and
		// go on to the next target.
		if (qnvalues.size() == 0) return true;

		if (qnvalues.size() > 1) return true;

		//obtain the target child list (of tokens) 
		LinkedList dataList = ConstraintUtils.retainExistingData(nodeObject, vc);
		// Existing target data is tokenized like the source, so the intersection check compares
		// like with like.
		dataList = ConstraintDataUtils.tokenizeNodes(dataList, dtdName, vc, true);

		//checks for intersection with the data list (if the flag is active)
		if (!vc.skipIntersectCheck)
		{
			// Nothing is inserted when the value is already present in the target.
			if (ConstraintUtils.checkForIntersection(dataList, qnvalues)) return true;
		}

		insertNewValue(nodeObject, vc, qnvalues.get(0), dtdName);

		return true;
	}

	/**
	 * Inserts new node or attribute depending on the type of constraint. For maximum efficiency it always gets a 
	 * naked node/string value, rather than a token string or target expression.
	 * It is called by processSingleNode.
	 */
	public static void insertNewValue(Element ne, ValueConstraint vc, Object child, String dtdName)
	{
		// increase application count (this can mean drastically different things depending on mode of operation)
		ConstraintsProcessor.applCount++;

		// nothing happens if this is a verification mode (200).
		if (vc.getExecMode() == 200) return;

		// Constraint types other than 1, 2 and 4 change nothing but are still counted.
		switch (vc.getConstraintType())
		{
			// Wraps the target: parent > ne becomes parent > p > ne, where p is a copy of the data
			// element without its children.
			case 1: //by moving
				// create a new element with the same name as the data child 
				Node parent = ne.getParentNode();
				Element p = (Element) ((Element) child).cloneNode(false);

				// host the new element under the parent (of ne) and move ne under p as child
				parent.replaceChild(p, ne);
				p.appendChild(ne);

				break;

			case 4:
				// insert a new attribute (will be overwriting any existing attribute !).
				Toke val = (Toke) child;
				// Uses the token's getValue(), not getRealVal().
				ne.setAttribute(vc.getTargetAttr(), val.getValue());
				break;

			case 2:

				insertInTarget(child, ne, vc, dtdName);
				break;
		}
	}

	/**
	 * Separate method for parameterized insertion after a certain position.
	 */
	private static void insertInTarget(Object child, Element ne, ValueConstraint vc, String dtdName)
	{

		int ipos;
		if (child instanceof Toke)
		{
			String val = ((Toke) child).getRealVal();
			LinkedList doclist = DOMUtils.pickChildren(ne);

			// An empty target just gets the value as its only text node.
			if (doclist.size() == 0)
			{
				ne.appendChild(ne.getOwnerDocument().createTextNode(val));
				return;
			}

			// for each 'positioned' (not simple) insertion, try to count in the regular data, against the doclist, and find the outstrings node.
			ipos = vc.insPos - 1;
			if (ipos < 0)
			{
				// set data at text node BEFORE the end node

				Node endNode = ne.getLastChild();
				if (endNode.getNodeType() == Node.TEXT_NODE) // text node
					((Text) endNode).appendData(vc.sep + val);
				else
					ne.insertBefore(ne.getOwnerDocument().createTextNode(val), endNode);
				return;
			}

			// set up a tokenized list for this childList
			LinkedList dataList = ConstraintDataUtils.tokenizeNodes(doclist, dtdName, vc, false);

			// get filter and see if it's applicable in this insertion routine.
			String filterName = vc.getFilter();
			ClarkFilter filter = null;
			if (filterName != null && filterName.length() > 0)
				filter = ClarkEditor.MEMORY.getFilter(filterName);

			ListIterator iter = dataList.listIterator();
			// This skips insPos - 1 items. Tokens whose category the filter discards do not count;
			// non-token items always count.
			while (iter.hasNext() && ipos != 0)
			{
				Object cur = iter.next();
				if (cur instanceof Toke && filter != null && filter.filterToken(((Toke) cur).getCat())) continue; //discard! 
				ipos--;
			}

			// check to see if we're in the middle of a 'split' string
			int ip = 0;
			Node outStrings = null; //the node holding our outside strings
			// This walks back to the nearest non-token item, summing token lengths. ip is then the
			// character offset in the text after that element, or after the start when there is
			// none. Example: preceding tokens "ab" and "cd" give ip = 4.
			while (iter.hasPrevious())
			{
				Object cur = iter.previous();
				if (!(cur instanceof Toke))
				{
					outStrings = (Element) cur;
					break;
				}
				ip += ((Toke) cur).getValue().length(); // add up the length of the prefix.
			}

			//apparently not
			if (ip == 0)
			{
				// find the text node following outStrings (or the first child), if any.
				Node prevChild = null;
				if (outStrings != null)
				{
					if (outStrings.getNextSibling() != null && outStrings.getNextSibling().getNodeType() == Node.TEXT_NODE)
						prevChild = outStrings.getNextSibling();
				}
				else
				{
					if (ne.getFirstChild().getNodeType() == Node.TEXT_NODE)
						prevChild = ne.getFirstChild();
				}

				if (prevChild != null)
				{
					// prepend the value to that text node, followed by a 'sep' separator.
					String data = child + vc.sep + prevChild.toString();
					((Text) prevChild).setData(data); // set as the new one only
					return;
				}

				// no text: create a new and get a handle to it. and put it right after outStrings node/textnode.
				Text stxt = ne.getOwnerDocument().createTextNode(val);
				if (outStrings == null)
					ne.insertBefore(stxt, ne.getFirstChild());
				else if (outStrings.getNextSibling() == null)
					ne.appendChild(stxt);
				else
					ne.insertBefore(stxt, outStrings.getNextSibling());
				return;
			}

			// there has been text in the middle of the run: split the text at ip and insert the value there.
			Node outStrings2;
			if (outStrings != null)
				outStrings2 = outStrings.getNextSibling();
			else
				outStrings2 = ne.getFirstChild();

			String sstring = outStrings2.toString();
			// Example: text "abcd", ip 2, sep " ", child X gives "ab X cd". When ip is at the end,
			// no trailing sep is added.
			String nstring = sstring.substring(0, ip) + vc.sep + child + (ip < sstring.length() ? vc.sep : "") + sstring.substring(ip);
			((Text) outStrings2).setData(nstring);

		}
		else
		{ // the targ is a node
			int childCount = ne.getChildNodes().getLength();
			// For a node value, insPos counts all child nodes starting at 1. Outside
			// 1..childCount, a deep copy is appended; insPos 1 inserts before the first child.
			if (vc.insPos > childCount)
				ne.appendChild(((Node) child).cloneNode(true)); //append at end
			else
			{
				if (vc.insPos < 1)
					ne.appendChild(((Node) child).cloneNode(true)); //append at end
				else
				{
					Node tgtNode = ne.getChildNodes().item(vc.insPos - 1);
					ne.insertBefore(((Node) child).cloneNode(true), tgtNode);
				}
			}

		}
	}

	/**
	 * Sets the silent mode flag.
	 */
	public void setSilentMode(boolean flag)
	{
		this.isSilentMode = flag;
	}
}
