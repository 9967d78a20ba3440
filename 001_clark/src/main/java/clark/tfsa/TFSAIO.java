/*
 * Converts grammars and grammar queries between in-memory lists and DOM elements. A grammar is
 * held as five parallel lists with one LC, RE, RC, RM and comment string per rule line, plus four
 * parallel vectors of variables: name, positive values, negative values and a longest-match flag.
 * saveTFSAData writes these to a grammar element, and loadTFSAData reads them back into a
 * GrammarHolder. Query settings in a SettingsInfo are written by convertQueryToDom and read by
 * readQueryFromDom, with the element-value pairs handled by convertElValuesToDOM and readElValues.
 * The read methods return messages, where an empty string or null means nothing was reported.
 */
package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.GrammarKey;
import clark.sort.keys.KeyLoader;
import clark.w3c.dom.Comment;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.Text;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.Vector;

public class TFSAIO {

	
	/**
	 * Expects g[0..4] to have equal lengths and vars[0..3] to have equal lengths; vars[1] and
	 * vars[2] hold LinkedLists of Strings and vars[3] holds Booleans. Returns the grammar root
	 * after appending it to a fresh empty document.
	 */
	public static Element saveTFSAData(String name, LinkedList[] g, Vector[] vars, boolean leftToRight) {
		
		 Document doc = Loader.getEmptyDocument();
		 Element root = doc.createElement("grammar");
		 doc.appendChild(root);
		 // A true flag writes right_to_left. TFSALoader passes !out.leftToRight, so a grammar
		 // loaded with leftToRight false is written as right_to_left, and loadTFSAData reads that
		 // back as leftToRight false.
		 root.setAttribute("direction", (leftToRight) ? ("right_to_left") : "left_to_right");
		 
		    
		    Element n = doc.createElement("name");
		    root.appendChild(n);
		    n.appendChild(doc.createTextNode(name));
		    
		    // save variable informations
		    if (vars[0].size() != 0) {
		    	Element var = doc.createElement("variables");
		    	root.appendChild(var);
		    	for (int i=0; i<vars[0].size(); i++) {
		    		Element varElem = doc.createElement("variable");
		    		Element vn = doc.createElement("vname");
		    		varElem.appendChild(vn);
		    		vn.appendChild(doc.createTextNode((String)vars[0].get(i)));
		    		// Example: Boolean.TRUE writes match="longest", and loadTFSAData turns
		    		// anything other than "shortest" back into true.
		    		varElem.setAttribute("match", (((Boolean)vars[3].get(i)).booleanValue()) ? "longest" : "shortest");
		    		Element v = doc.createElement("positive");
		    		LinkedList l = (LinkedList)vars[1].get(i);
		    		for (int j=0; j<l.size(); j++) {
		    			Element value = doc.createElement("value");
		    			value.appendChild(doc.createTextNode((String)l.get(j)));
		    			v.appendChild(value);
		    		}
		    		varElem.appendChild(v);
		    		v = doc.createElement("negative");
		    		l = (LinkedList)vars[2].get(i);
		    		for (int j=0; j<l.size(); j++) {
		    			Element value = doc.createElement("value");
		    			value.appendChild(doc.createTextNode((String)l.get(j)));
		    			v.appendChild(value);
		    		}
		    		varElem.appendChild(v);
		    		var.appendChild(varElem);
		    	}
		    }
		 
		    // save input grammar
		    for (int i=0; i<g[0].size(); i++) {
		    	String lc = (String)g[0].get(i);
		    	String re = (String)g[1].get(i);
		    	String rc = (String)g[2].get(i);
		    	String rm = (String)g[3].get(i);
		    	String comment = (String)g[4].get(i);
		    	Element line = doc.createElement("line");
		    	// LC, RC and Comment are omitted when empty, while RE and RM are always written;
		    	// loadTFSAData reads a missing element as an empty string.
		    	if (lc.length() != 0) {
		    		Element l=doc.createElement("LC");
		    		line.appendChild(l);
		    		l.appendChild(doc.createTextNode(lc));
		    	}
		    	Element l=doc.createElement("RE");
		    	line.appendChild(l);
		    	l.appendChild(doc.createTextNode(re));
		    	if (rc.length() != 0) {
		    		l=doc.createElement("RC");
		    		line.appendChild(l);
		    		l.appendChild(doc.createTextNode(rc));
		    	}
		    	l=doc.createElement("RM");
		    	line.appendChild(l);
		    	l.appendChild(doc.createTextNode(rm));
		    	if (comment.length() != 0) {
		    		l=doc.createElement("Comment");
		    		line.appendChild(l);
		    		l.appendChild(doc.createTextNode(comment));
		    	}
		    	root.appendChild(line);
		    }
		   return root;
	}
	
	/**
	 * On success fills holder and returns an empty string; on any other outcome returns a message
	 * and leaves holder untouched.
	 */
	public static String loadTFSAData(Element el, GrammarHolder holder) {
		LinkedList[] g;
		String result;
		if (el == null) return "The system cannot load the grammar from an internal file!";
		else {
		        g = new LinkedList [5];
		        g[0] = new LinkedList();
			    g[1] = new LinkedList();
			    g[2] = new LinkedList();
			    g[3] = new LinkedList();
			    g[4] = new LinkedList();
			    Vector[] vars = new Vector[4];
			    vars[0] = new Vector();
			    vars[1] = new Vector();
			    vars[2] = new Vector();
			    vars[3] = new Vector();
			    
		
			    boolean leftToRight;
			    // match_order_mode takes priority when it is non-blank: "backtr_right" or
			    // "right_left" gives right-to-left, and any other value gives left-to-right.
			    // Otherwise only direction="right_to_left" gives right-to-left.
			    String temp = el.getAttribute("match_order_mode");
			    if ((temp != null) && (temp.trim().length() != 0))
			    leftToRight = !(temp.trim().equals("backtr_right") || temp.trim().equals("right_left"));
				else leftToRight = !el.getAttribute("direction").trim().equals("right_to_left"); 
				
				String name = "";
				LinkedList l = MainXPath.processXPath("name/text()", el);
				if (l.size() != 0)
					name = ((Text)l.getFirst()).getData();
				ClarkEditor.clarkFrame.setStatus("Loading grammar "+((name.length()==0)?"":name));	
			   
				   //add grammar elements to g, add variables to vars
				    l = MainXPath.processXPath("variables/variable[vname/text()]", el);
				    while (l.size() !=0) {
				    	Element v = (Element)l.removeFirst();
				    	vars[0].add(((Text)MainXPath.processXPath("vname/text()", v).getFirst()).getData().trim());
				    	// A missing match attribute gives an empty string here, so it loads as
				    	// longest (true).
				    	vars[3].add(new Boolean(!v.getAttribute("match").equalsIgnoreCase("shortest")));
				    	LinkedList llv = MainXPath.processXPath("positive/value/text()", v);
				    	LinkedList l2 = new LinkedList();
				    	for (int j=0; j<llv.size(); j++) {
				    		l2.add(((Text)llv.get(j)).getData().trim());
				    	}
				    	LinkedList l3 = new LinkedList();
				    	llv = MainXPath.processXPath("negative/value/text()", v);
				    	for (int j=0; j<llv.size(); j++) {
				    		l3.add(((Text)llv.get(j)).getData().trim());
				    	}
				    	vars[1].add(l2);
				    	vars[2].add(l3);
				    }
				    l = MainXPath.processXPath("line", el);
				    while (l.size() !=0) {
				    	Node n = (Node)l.removeFirst();
				  
				    	// check if line is correct									
				    	byte emptylines = 0;
				    	LinkedList ll = MainXPath.processXPath("LC/text()", n);
				    	if (ll.size() != 0) g[0].add(((Text)ll.removeFirst()).getData().trim());
				    	else {g[0].add(""); emptylines++;}
				    	ll = MainXPath.processXPath("RE/text()", n);
				    	if (ll.size() != 0) g[1].add(((Text)ll.removeFirst()).getData().trim());
				    	else {g[1].add(""); emptylines++;}
				    	ll = MainXPath.processXPath("RC/text()", n);
				    	if (ll.size() != 0) g[2].add(((Text)ll.removeFirst()).getData().trim());
				    	else {g[2].add(""); emptylines++;}
				    	
				    	// all three are empty, line ignored
				    	if (emptylines == 3) {g[0].removeLast(); g[1].removeLast(); g[2].removeLast();}
				    	else {
				    		ll = MainXPath.processXPath("RM/text()", n);
				    		if (ll.size() != 0) g[3].add(((Text)ll.removeFirst()).getData().trim());
				    		else g[3].add("");
				    		// The comment is taken from COM text when present. Otherwise it
				    		// concatenates all XML comment nodes of the line, then the text of the
				    		// Comment element written by saveTFSAData.
				    		ll = MainXPath.processXPath("COM/text()", n);
				    		if (ll.size() != 0) g[4].add(((Text)ll.removeFirst()).getData().trim());
				    		else {
				    			StringBuffer s = new StringBuffer();
				    			// add in comments
				    			ll = MainXPath.processXPath("comment()", n);
				    			while(ll.size() !=0)
				    				s.append(((Comment)ll.removeFirst()).getData());
				    			ll = MainXPath.processXPath("Comment/text()",n);
				    			if (ll.size() !=0)
				    			  s.append(((Text)ll.get(0)).getData());
				    			g[4].add(s.toString());
				    		}
				    	}
				    }
				    // g[4] gains one entry per kept line, so an empty g[4] means every line was
				    // dropped or none existed.
				    if (g[4].size() == 0) {
				    	result = "Grammar "+name+" contains no rules!";
				    }
				    else {
				    	holder.data = g;
				    	holder.name=name.trim(); 
				    	holder.leftToRight = leftToRight;
				    	holder.vars = vars;
				    	return "";
				    }
		}
			   return result;
	}
	
	/**
	 * Writes every SettingsInfo field as attributes or child elements of a new grammarquery
	 * element appended to doc, in the form readQueryFromDom parses.
	 */
	public static Element convertQueryToDom(Document doc, SettingsInfo info) {
		Element q = doc.createElement("grammarquery");		
		doc.appendChild(q);
		q.setAttribute("backtracking_context", (info.getBContext())?"yes":"no");
		q.setAttribute("normalize", (info.isNormalizing()?"yes":"no"));
		q.setAttribute("match_left", (info.getBools()[0]?"longest":"shortest"));
		q.setAttribute("undo", new Boolean(info.getUndo()).toString());
		// Match codes outside 0–3 leave match_body unset, which readQueryFromDom reads back as
		// shortest (1).
		switch (info.getMatch()) {
			case 0 : q.setAttribute("match_body", "longest"); break;
			case 1 : q.setAttribute("match_body", "shortest");break;
			case 2 : q.setAttribute("match_body", "any_up");break;
			case 3 : q.setAttribute("match_body", "any_down");break;
		}
		q.setAttribute("match_right", (info.getBools()[1]?"longest":"shortest"));
	
		
		
		// add grammar name, xpath, tokenizer and filter
		String temp = info.getGrammarName();
		if (temp.length() != 0) {
			Element grammarEl = doc.createElement("grammar");
			q.appendChild(grammarEl);
			Text t = doc.createTextNode(temp);
			grammarEl.appendChild(t);
		}
		temp = info.getXPath();
		if (temp.length() != 0) {
			Element xpathEl = doc.createElement("xpath");
			q.appendChild(xpathEl);
			Text t = doc.createTextNode(temp);
			xpathEl.appendChild(t);
		}
		temp = info.getTokenizer();
		// The default tokenizer and filter are not written; readQueryFromDom restores these same
		// defaults when the element is absent.
		if ((temp.length() != 0) && (!temp.equals("[DTDTokenizer]"))){
			Element tokenizerEl = doc.createElement("tokenizer");
			q.appendChild(tokenizerEl);
			Text t = doc.createTextNode(temp);
			tokenizerEl.appendChild(t);
		}
		temp = info.getFilter();
		if ((temp.length() != 0) && (!temp.equals("[NoFilter]"))){
			Element filterEl = doc.createElement("filter");
			q.appendChild(filterEl);
			Text t = doc.createTextNode(temp);
			filterEl.appendChild(t);
		}
		// add element-grammar pairs
		LinkedList[] elss = info.getEFData();
		// ElValues is added only when there is at least one element-grammar pair.
		if (elss[0].size() != 0) 
		q.appendChild(convertElValuesToDOM(elss, doc));
		// return query element
		return q;
	}
	
	/**
	 * Each index writes an element node followed by a sibling xpath node holding its keys, so
	 * readElValues pairs them by position.
	 */
	public static Element convertElValuesToDOM(LinkedList[] elss, Document doc) {
		Element valuesEl = doc.createElement("ElValues");
		for (int i=0; i<elss[0].size(); i++) {
			Element el2 = doc.createElement("element");
			valuesEl.appendChild(el2);
			Text t = doc.createTextNode((String)elss[0].get(i));
			el2.appendChild(t);
			el2 = doc.createElement("xpath");
			valuesEl.appendChild(el2);
			LinkedList l = (LinkedList)elss[1].get(i);
			
			// add grammar settings
			boolean check = ((Boolean)elss[2].get(i)).booleanValue();
			if (check) el2.setAttribute("grammar_settings", (check)?"true":"false");
			
			for (int j=0; j<l.size(); j++)
				el2.appendChild(KeyLoader.writeKey((GrammarKey)l.get(j), doc));
		}
		return valuesEl;
	}
	
	public static String readQueryFromDom(Element grQuery, SettingsInfo info) {
		// read if normalize
		StringBuffer result = new StringBuffer();
		// Only "yes", in any case, enables normalizing; a missing attribute disables it.
		boolean normalize = grQuery.getAttribute("normalize").trim().equalsIgnoreCase("yes");
		String borderMatching = grQuery.getAttribute("match_left").trim();
		// LS is false only for "short" or "shortest"; a missing or unknown value gives longest.
		boolean LS = !((borderMatching.equalsIgnoreCase("short"))||(borderMatching.equalsIgnoreCase("shortest")));
		// 0 = longest, 1 = shortest, 2 = any_up, 3 = any_down
		int match = 1;
		String temp = grQuery.getAttribute("match_body").trim();
		if (temp.equalsIgnoreCase("any_down")) match = 3;
		if ((temp.equalsIgnoreCase("longest")||(temp.equalsIgnoreCase("long")))) match = 0;
		if (temp.equalsIgnoreCase("any_up")) match = 2;
		if (grQuery.getAttribute("undo").trim().equals("true"))
			info.setUndo(true);
		else info.setUndo(false);
		temp = grQuery.getAttribute("match_order_mode").trim();
		// Example: match_order_mode="backtr_right" yields true regardless of backtracking_context;
		// only an empty match_order_mode falls back to backtracking_context="yes".
		boolean bContext = (temp.length() != 0)?(temp.startsWith("backtr")):
			grQuery.getAttribute("backtracking_context").trim().equals("yes");
		borderMatching = grQuery.getAttribute("match_right").trim();
		boolean RS = !((borderMatching.equalsIgnoreCase("short"))||(borderMatching.equalsIgnoreCase("shortest")));
		// get files and data
		String gr = "";
		String xpath = "";
		String tokenizer = "[DTDTokenizer]";
		String filter = "[NoFilter]";
		LinkedList[] elss = new LinkedList[3];
		elss[0] = new LinkedList();
		elss[1] = new LinkedList();
		elss[2] = new LinkedList();
		LinkedList l2 = MainXPath.processXPath("grammar/text()", grQuery);
		if (l2.size() != 0)
			gr = ((Text)l2.getFirst()).getData();
		l2 = MainXPath.processXPath("xpath/text()", grQuery);
		if (l2.size() != 0)
			xpath = ((Text)l2.getFirst()).getData();
		l2 = MainXPath.processXPath("tokenizer/text()", grQuery);
		// A named tokenizer must exist in ClarkEditor.MEMORY; an unknown name is reported and
		// replaced by the default, and the same applies to the filter below.
		if (l2.size() != 0) {
			tokenizer = ((Text)l2.getFirst()).getData().trim();
			if (tokenizer.equals("No Tokenizer")) tokenizer = "[NoTokenizer]";
			Object check = ClarkEditor.MEMORY.getTokenizer(tokenizer);
			if (check == null) {
				result.append("Tokenizer "+tokenizer+" not found and skipped!\n");
				tokenizer = "[DTDTokenizer]";
			}
		}
		l2 = MainXPath.processXPath("filter/text()", grQuery);
		if (l2.size() != 0) {
			filter = ((Text)l2.getFirst()).getData().trim();
			Object check = ClarkEditor.MEMORY.getFilter(filter);
			if (check == null) {
				result.append("Filter "+filter+" not found and skipped!\n");
				filter = "[NoFilter]";
			}
		}
		l2 = MainXPath.processXPath("ElValues", grQuery);
		if (l2.size() != 0) {
			String error = readElValues((Node)l2.removeFirst(), elss);
			if (error != null) result.append(error);
		}
		// All settings are applied even when messages were collected, so the returned text holds
		// warnings rather than a failure signal.
		info.setGrammarName(gr);
		info.setTokenizer(tokenizer);
		info.setXPath(xpath);
		info.setFilter(filter);
		info.setNormalize(normalize);
		info.setBContext((bContext));
		info.setBool(0, LS);
		info.setBool(1, RS);
		info.setMatch(match);
		info.setEFData(elss[0], elss[1], elss[2]);
		return result.toString();
	}

	/**
	 * Appends each readable pair to the three parallel lists elss[0..2] (value, key list,
	 * grammar-settings flag). Returns null when there is nothing to report, including when no
	 * pairs exist, and otherwise returns the accumulated messages.
	 */
	public static String readElValues(Node el, LinkedList[] elss) {
		String result = "";
		// return element is null, if all correct and error string if any element
		// found that cannot be read
		// get als values and xpath values
		LinkedList values = MainXPath.processXPath("element/text()", el);
		LinkedList xpaths = MainXPath.processXPath("xpath", el);
		if ((values.size() == 0) || (xpaths.size() ==0)) return null;
		int index = 0;
		// Pairs values and xpath nodes by position. Example: three element texts and two xpath
		// nodes process two pairs, and the leftover is reported after the loop.
		while ((values.size() > 0)&&(xpaths.size() > 0)) {
			String val = values.removeFirst().toString();
			Node xpath  = (Node)xpaths.removeFirst();
			// get all keys and description from xpath
			LinkedList keys = MainXPath.processXPath("key", xpath);
			// check grammar content
			boolean grammarCheck = true;
			// Without key children, the text of the xpath node is used as a single key expression,
			// and grammarCheck stays true.
			if (keys.size() == 0) keys = MainXPath.processXPath("text()", xpath);
			else {
				String check = ((Element)xpath).getAttribute("grammar_settings");
				// Only the exact value "false" turns the grammar check off; a missing or other
				// value keeps it on.
				grammarCheck = ((check != null) && check.equals("false"))?false:true;
			}
			// check values
			if ((val.length() == 0) || (keys.size() == 0)) {
				result = result+"Element Value defined at "+(index+1)+" is not correct!\n";
				continue;
			}
			// read passed values
			LinkedList key = new LinkedList();
			LinkedList kdesc = new LinkedList();
			int jindex = -1;
			while (keys.size() != 0) {
				jindex++;
				Node n = (Node)keys.removeFirst();
				ClarkKey currKey = null;
				String kerr = "";
				int kt = 0;
				StringBuffer err = new StringBuffer();
					
				// A text node becomes a GrammarKey from its trimmed text, and a key element is
				// parsed by KeyLoader.readKey, which may write problems into err.
				if (n.getNodeType() == Node.TEXT_NODE) {
					String s = n.getNodeValue().trim();
					// check value
					if ((s==null)||(s.length()==0))
						err.append("Key expression is not defined!");
					else {
						currKey = new GrammarKey(s);
					}
				}
				else if (n.getNodeType() == n.ELEMENT_NODE) {
						currKey = KeyLoader.readKey((Element)n, (byte) 1, err);
				} else {
						err.append("Element key expected!");
				}
				// A null key is dropped. A non-null key that comes with err text is kept and
				// reported as repaired.
				if (currKey == null) {
					result = result+"Element Value "+(index+1)+" has incorrect key "+(jindex+1)
						+"!\n"+err.toString()+"The key is skipped!\n";
					continue;
				}
				key.add(currKey);
				if (err.length() != 0)
					result = result+"Element Value "+(index+1)+" has incorrect key "+(jindex+1)
						+"!\n"+err+" The key is repaired!\n";
					
			}
			// add data to list
			if (key.size() == 0) {
				result = result+"Element Value "+(index+1)+" has no valid keys!\n";
			} else {
				elss[0].add(val);
				elss[1].add(key);
				elss[2].add(new Boolean(grammarCheck));
			}
			index++;
		}
		// Any values or xpath nodes left unmatched mean the two counts differed.
		if ((values.size() > 0) || (xpaths.size()>0))
			 result = result + "Element Values are no correct number!\n";
		return (result.length() == 0)?null:result;
	}
}
