/*
 * Holds a group name and its ordered list of grammar names for the group editor, with a public
 * modified flag.
 */
package clark.tfsa;

import clark.editor.ClarkEditor;

import java.util.LinkedList;

public class TFSAGroupModel {
	
    private LinkedList grammars; // list of Strings
    public boolean modified = false;
    private String mName;
    
    public TFSAGroupModel() {
    	mName = null;
    	modified = true;
		grammars = new LinkedList();
    } 
	
    public TFSAGroupModel(String m) {
		mName = m;
		// Works on a clone of the stored list, so edits stay local until the dialog saves them.
		grammars = (LinkedList) (ClarkEditor.MEMORY.getTFSAGroupGrammars(m)).clone();
    }
    
    public void removeRow(int i) {
		grammars.remove(i);
    }

    public void setName(String n) {
    	mName = n;
		modified = true;
    }

	public String getName() { return mName; }
	
    public void addRow(String s) {
		grammars.add(s);
    }
	
    public void insertRow(int i, String s) {
		grammars.add(i, s);
    }
	
	/**
	 * Among the methods that change the list or name, only this one, setData and setName set
	 * modified.
	 */
	public void removePosition(int i) {
		grammars.remove(i);
		modified = true;
	}

    public void setData(LinkedList value) {
		this.grammars = value;
		modified = true;
    }
	
    public LinkedList getGrammars() {
		return grammars;
    }
}
