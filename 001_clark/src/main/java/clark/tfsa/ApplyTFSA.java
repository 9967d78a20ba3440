package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.fa.execute.AbstractWord;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;

import java.util.Hashtable;
import java.util.LinkedList;

public class ApplyTFSA
	{
        /**
           This method will apply the collection of FAs in the given
           SettingsInfo to the given input.  For each match, store
           the Rule name as a string in one LinkedList and the
           indexes of the matched fragment in the other.
         */
	public static void applyTFSAMark(Node text, SettingsInfo settings, String inline, LinkedList linkedList, LinkedList linkedList2) {

	    // The word array is built by the shared preparation step, so the indexes recorded below
	    // refer to the same subwords that the engine matched.
	    AbstractWord[] word = PrepareWord.prepareWord(inline, text, 
	      ClarkEditor.MEMORY.getTokenizer(settings.getTokenizer()),
	      ClarkEditor.MEMORY.getFilter(settings.getFilter()),
	      settings.isNormalizing(), settings.getCompiledEFData());

	    // One-element array so that tripleMatch can report the end index of a match back to the
	    // caller.
	    int[] end = new int[1];
	    int start = 0;
	    TripleFSAEngine t =
	      new TripleFSAEngine(settings.getMatchMode(), settings.getMatch(),
				  settings.getBools()[0], settings.getBools()[1],
				  settings.getFas());
	    Node allText = null;
	    // text node: work on its parent from this sibling on
	    if (text.getNodeType() == Node.TEXT_NODE) {
	      allText = text.getNextSibling();
	      text = text.getParentNode();
	    }

            // Loop through the subwords until no more matches
            while (start < word.length) {
                String name = t.tripleMatch(word, start, 0,
					    word.length, end);
                // A null name or an empty match means nothing matched here, so the scan moves on
                // by one subword. Without this step the loop would never end on an empty match.
                if (name == null || start == end[0])  {
		    ++start;
		    continue;
		}
		linkedList2.add(name);
		linkedList.add(MarkResult.getIndexes(word, start,
						      end[0], text, allText));
		// Matches never overlap, because the scan goes on from the end of the last match.
		start = end[0];
		}
	    }
 	/**
           This method will apply the collection of FAs in the given
           SettingsInfo to the given input,
           then write the output to the node.
         */
	public static boolean applyTFSA(String inline, Node text, SettingsInfo settings, 
	    Hashtable count) {

	    // Single-element array so that applyArrayToTree and applyArrayToList can set the flag in
	    // place.
	    boolean[] changes = new boolean[1];
	    changes[0] = false;

	    AbstractWord[] word = PrepareWord.prepareWord(inline, text, 
	      ClarkEditor.MEMORY.getTokenizer(settings.getTokenizer()), 
	      ClarkEditor.MEMORY.getFilter(settings.getFilter()),
	      settings.isNormalizing(), settings.getCompiledEFData());


	    TripleFSAEngine t =
	      new TripleFSAEngine(settings.getMatchMode(), settings.getMatch(),
				  settings.getBools()[0], settings.getBools()[1],
				  settings.getFas());
	    Node allText = null;
	    // text node: work on its parent from this sibling on
	    if (text.getNodeType() == Node.TEXT_NODE) {
	      allText = text.getNextSibling();
	      text = text.getParentNode();
	    }
	    return applyArrayToTree(changes, inline, word,
				    t, text, count, allText);
	    }

        /**
           Same as above but for multiple FAs (with different tokenizers
           for different levels)
         */
	public static boolean applyTFSA(String inline, Node text, SettingsInfo[] settings, LinkedList[] linkedList, Hashtable count) {

	    SettingsInfo lastSettings;
	    // settings must have at least one element. The first setting tokenizes the raw input, and
	    // every later level is regenerated from the output of the level before it.
	    SettingsInfo currentSettings = settings[0];
	    Tokenizer lastI;
	    Tokenizer currentI = 
	      ClarkEditor.MEMORY.getTokenizer(currentSettings.getTokenizer());
	    ClarkFilter lastFilter;
	    ClarkFilter currentFilter =
	      ClarkEditor.MEMORY.getFilter(currentSettings.getFilter());
	    AbstractWord[] currentWord = 
	      PrepareWord.prepareWord(inline, text, currentI, currentFilter,
		    currentSettings.isNormalizing(),
		    currentSettings.getCompiledEFData());

	    boolean[] changes = new boolean[1];
	    changes[0] = false;

	    //LinkedList to save the data
	    LinkedList output;

	    // One engine is built here and then reset for each later level instead of being built
	    // again.
	    TripleFSAEngine t =
	      new TripleFSAEngine(currentSettings.getMatchMode(),
				  currentSettings.getMatch(),
				  currentSettings.getBools()[0],
				  currentSettings.getBools()[1],
				  currentSettings.getFas());
	    Node allText = null;
	    // text node: work on its parent from this sibling on
	    if (text.getNodeType() == Node.TEXT_NODE) {
		allText = text.getNextSibling();
		text = text.getParentNode();
	    }
	    output = applyArrayToList(changes, currentWord, t, count, inline,
				      text, text.getOwnerDocument(), allText);
	    // With a single setting this loop never runs, and the first-level output is discarded.
	    for (int i = 1; i < settings.length; ++i) {
		lastSettings = currentSettings;
		currentSettings = settings[i];
		t.resetValue(currentSettings.getMatchMode(),
			     currentSettings.getMatch(),
			     currentSettings.getBools()[0],
			     currentSettings.getBools()[1],
			     currentSettings.getFas());
		// The previous tokenizer and filter are kept because regenWord needs them to map the
		// earlier output back onto the original text.
		lastI = currentI;
		currentI =
		  ClarkEditor.MEMORY.getTokenizer(currentSettings.getTokenizer());
		lastFilter = currentFilter;
		currentFilter = 
		  ClarkEditor.MEMORY.getFilter(currentSettings.getFilter());

		// Now we have code to regenerate from output and the indexes
		currentWord = 
		    PrepareWord.regenWord(output, inline, currentI,
		    currentFilter, currentSettings.isNormalizing(), text,
		    currentSettings.getCompiledEFData(),
		    linkedList[i], lastI, 
		    lastFilter, lastSettings.isNormalizing());
		// Only the last level writes marks into the tree; earlier levels only produce lists for
		// the next level.
		if (i+1 == settings.length) {
		    return applyArrayToTree(changes, inline, currentWord,
					    t, text, count, allText);
		}
		output = applyArrayToList(changes, currentWord, t, count, inline,
					  text, text.getOwnerDocument(), allText);
		}
	    //Reached only with a single setting.
	    return false;
	    }

	//Input: subwords and the index of those sub words.
	//Output: whether the tree was changed. Tree- should be marked in place. 
	// Function: Runs the program on the subwords, then
	// marks the original text.
	public static boolean applyArrayToTree(boolean[] changes, String inline,
		AbstractWord[] word, TripleFSAEngine t,
		Node text, Hashtable count, Node allText) {

	    int[] end = new int[1];
	    int start = 0;

	    // Loop through the subwords until no more matches
	    while (start < word.length) {
		String name = t.tripleMatch(word, start, 0,
		  word.length, end);
		if (name == null || start == end[0]) {
		    ++start;
		    continue;
		}
		try {
		// A rule named "\w" (after trimming) is counted but never marked, so it does not set the
		// change flag.
		if (! name.trim().equals("\\w")) {
		    replaceFragment(text, allText, word, start, end[0], inline,
				name, null);
		    changes[0] = true;
		    }

		//Fill up the Hash Table
		Object o = count.get(name);
		// Each matched rule name gets one count per match. For example, two matches of "np" leave
		// 2 under "np".
		if (o == null) {
		    count.put(name, new Integer(1));
		    }
		else {
		    count.put(name, new Integer((((Integer)o).intValue() + 1)));
		    }
		} catch (Exception e) { 
		// a fragment that cannot be marked is skipped
		}
		start = end[0];
	    }
	    return changes[0];
	    }

	//Input: subwords and the index of those sub words.
	//Output: List of subWords- should be diff of original text. 
	// Function: Runs the program on the subwords, then returns 
	// the new list of subWords
	public static LinkedList applyArrayToList(boolean[] changes, AbstractWord[] word,
		TripleFSAEngine t, Hashtable count, String inline,
		Node text, Document doc, Node allText) {

	    LinkedList linkedList = new LinkedList();

	    int[] end = new int[1];
	    int start = 0;
	    // Loop through the subwords until no more matches
	    while (start < word.length) {
		String name = t.tripleMatch(word, start, 0,
		  word.length, end);
		if (name == null || start == end[0])  {
		    // Unmatched subwords are passed through one by one, so the list keeps every subword,
		    // in order, for the next level.
		    linkedList.add(word[start]);
		    ++start;
		    continue;
		}
		try {
		if (name.trim().equals("\\w")) {
		    // A "\w" match copies its subwords unchanged instead of marking them.
		    for (int i = start; i < end[0]; ++i)
			linkedList.add(word[i]);
		    }
		else {
		    // markResult receives the list, so it appends the marked fragment in place of the
		    // matched subwords.
		    replaceFragment(text, allText, word, start, end[0], inline,
				name, linkedList);
		    changes[0] = true;
		    }

		Object o = count.get(name);
		    if (o == null) {
			count.put(name, new Integer(1));
			}
		    else {
			count.put(name, new Integer((((Integer)o).intValue() + 1)));
			}
		} catch (Exception e) { 
		    // a fragment that cannot be marked is skipped
		    }
		start = end[0];
		}
	    return linkedList;
	    }

	public static void replaceFragment(Node text, Node allText, AbstractWord[] word, 
		    int start, int end, String inline, String name, LinkedList linkedList) throws Exception {

		MarkResult.markResult(text, 
		    MarkResult.getIndexes(word, start, end, text, allText),
		    ClarkEditor.MEMORY.getDTD(inline), 
		    text.getOwnerDocument(), name, linkedList);
		}
	}
