/*
 * Builds a parse tree in which a node is a leaf when its child list is null and an inner node
 * otherwise; leaves hold text, inner nodes a label and ordered children. toString renders the tree
 * as nested tags, with each leaf's text and the code of its first char.
 */
package clark.fa;

import java.util.LinkedList;
import java.util.ListIterator;


public class GrammarTreeNode {
    
    private LinkedList children = null;
    
    private String userObject;
    
    /**
     * Creates a leaf: children stays null, so add, addFirst and the child getters must not be
     * called on it.
     */
    public GrammarTreeNode(String userObject) {
        this.userObject = userObject;
    }
    public GrammarTreeNode() {
        children = new LinkedList();
    }
    
    /**
     * Drops all children, turning an inner node into a leaf that holds the given text.
     */
    public void changeStatusToLeaf(String userObject) {
        this.userObject = userObject;
        children = null;
    }
    
    public void add(Object child) {
        children.add(child);
    }
    
    public void addFirst(Object child) {
        children.addFirst(child);
    }
    
    public LinkedList getChildren() {
        return children;
    }
    
    public boolean isLeaf() {
        return children == null;
    }
    
    public GrammarTreeNode getFirstChild() {
        return (GrammarTreeNode)children.getFirst();
    }
    
    /**
     * Moves past the first child, so the node needs at least one child.
     */
    public ListIterator getRemainingChildren() {
        ListIterator iterator = children.listIterator();
        iterator.next();
        return iterator;
    }
    
    public String getUserObject() {
        return userObject;
    }
    
    public void setUserObject(String userObject) {
        this.userObject = userObject;
    }
    
    public String toString() {
        StringBuffer toReturn = new StringBuffer();
        
        if (children != null) {
            toReturn.append("<" + userObject + ">\n");
            ListIterator listIterator = children.listIterator();
            while (listIterator.hasNext())
                toReturn.append(listIterator.next().toString());
            toReturn.append("</" + userObject + ">\n");
        } else if (userObject.length() != 0) {
            char ar = userObject.charAt(0);
            toReturn.append("text - " + userObject + "(" + (int)ar + ")\n");
        } else
            toReturn.append("text - EMPTY\n");
        return toReturn.toString();
    }
}
