package clark.sort;

import java.util.LinkedList;

/**
 * SortInfo gives all information about the last processed.
 */
public class SortInfo {
    /**
     * A plain value holder filled by SortChild.sort; it only stores the counts it is given and
     * does not check them against each other.
     */
    private int selected; // number of selected nodes
    private int element; // number of sorted parents
    private int sorted; // number of sorted nodes
    private boolean change; // if document is really changed
    /**
     * Stored as the given reference; SortProcessor reads it back to revalidate each element in it
     * after a change.
     */
    private LinkedList parents; // list of all parents where sorting is done

    /**
     * Create a new SortInfo.
     * @param selected The selected node size.
     * @param element Number of sorted parents.
     * @param sorted Number of sorted nodes.
     * @param change If the document is changed.
     * @param parents List of all parents where sorting is done.
     */
    public SortInfo(int selected, int element, int sorted, boolean change, LinkedList parents) {
        this.selected=selected;
        this.element=element;
        this.sorted=sorted;
        this.change=change;
        this.parents=parents;
    }

    /**
     * Get the number of sorted nodes.
     * @return The number of sorted nodes.
     */
    public int getSorted() {
        return sorted;
    }

    /**
     * Return the sorted parent number.
     * @return Sorted parent number.
     */
    public int getElement() {
        return element;
    }

    /**
     * Return size of selected nodes.
     * @return Size of selected nodes.
     */
    public int getSelected() {
        return selected;
    }

    /**
     * Return the list of all parents where sorting is done.
     * @return A list of all sorted parents.
     */
    public LinkedList getParents() {
        return parents;
    }

    /**
     * Check if something is changed during sorting process.
     * @return <code>true</code> if document is really changed.
     */
    public boolean getChange() {
        return change;
    }

    /**
     * Set the sorted node number.
     * @param sorted New value of a sorted node number.
     */
    public void setSorted(int sorted) {
        this.sorted=sorted;
    }

    /**
     * Set the number of sorted parents.
     * @param element New number of sorted parents.
     */
    public void setElement(int element) {
        this.element=element;
    }

    /**
     * Set the size of selected nodes.
     * @param selected New size of selected nodes.
     */
    public void setSelected(int selected) {
        this.selected=selected;
    }

    /**
     * Set up the change of document statement.
     * @param change New statement for document change.
     */
    public void setChange(boolean change) {
        this.change=change;
    }
}
