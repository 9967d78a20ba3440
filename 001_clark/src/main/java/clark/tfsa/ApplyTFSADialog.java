/*
 * Returns the names found in both the new and the old data whose GrammarKey lists match pair by
 * pair in key, tokenizer and normalize setting; each data set is parallel lists of names, key
 * lists and Boolean flags.
 */
package clark.tfsa;

import clark.sort.keys.GrammarKey;

import java.util.LinkedList;

public class ApplyTFSADialog {

    public static LinkedList diffEFData(LinkedList[] oldData, 
	LinkedList[] newData, String oldI, String newI, 
	boolean oldNormal, boolean newNormal) {

	String name, oldName, newName;
	LinkedList searches;
	int index;
	LinkedList acceptList = new LinkedList();

	//Variables for GrammarKey objects
	GrammarKey oldKey, newKey;
	int i;
	String oldI_G; // Old GrammarKey's Tokenizer
	String newI_G; // New GrammarKey's Tokenizer
	boolean oldNormal_G, newNormal_G, oldNormal_F, newNormal_F;

	for (int j = 0; j < newData[0].size(); ++j) {
	    name = (String)newData[0].get(j);
	    searches = (LinkedList)newData[1].get(j);
	    newNormal_F = ((Boolean)newData[2].get(j)).booleanValue();
	    // indexOf finds the first old entry with this name, so a name missing from the old data is
	    // never accepted.
	    index = oldData[0].indexOf(name);
	    if (index != -1) {
		boolean isSame = true;  //Did the user change something?
		LinkedList oldSearches = (LinkedList)oldData[1].get(index);
		oldNormal_F = ((Boolean)oldData[2].get(index)).booleanValue();
		// Lists of different lengths count as changed, so the name is dropped without a key-by-key
		// check.
		if (oldSearches.size() == searches.size()) {
		    for (i = 0; i < searches.size(); ++i) {
			oldKey = (GrammarKey)oldSearches.get(i);
			newKey = (GrammarKey)searches.get(i);
			oldName = oldKey.getKey();
			newName = newKey.getKey();
			// A true flag means the set-wide tokenizer and normalize setting apply instead of the
			// key's own.
			if (oldNormal_F) {
			    oldNormal_G = oldNormal;
			    oldI_G = oldI;
			    }
			else {
			    oldNormal_G = oldKey.getNormalize();
			    oldI_G = oldKey.getTokenizer();
			    }
			if (newNormal_F) {
			    // The new side takes newNormal and newI here, the values of the new data
			    // set.
			    newNormal_G = newNormal;
			    newI_G = newI;
			    }
			else {
			    newNormal_G = newKey.getNormalize();
			    newI_G = newKey.getTokenizer();
			    }
			// Null tokenizers compare by reference: two nulls match, and a single null marks the
			// entry as changed.
			if (oldI_G == null || newI_G == null) {
			    if (oldI_G != newI_G) {
				isSame = false; 
				break; 
				}
			    }
			if (!oldName.equals(newName) || (oldI_G != null && !oldI_G.equals(newI_G)) || oldNormal_G != newNormal_G) { 
			    isSame = false;  
			    break;
			    }
			}
		    if (isSame) {
			acceptList.add(name);
			}
		    }
		}
	    }
	return acceptList;
	}
    }
