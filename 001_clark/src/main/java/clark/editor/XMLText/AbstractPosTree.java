package clark.editor.XMLText;

/**
 * Tree of PosTree nodes that keeps a child array and also links each child to its neighbours.
 * Every method that changes the array must keep nextSibling and previousSibling in step with it,
 * because the traversal methods read only the links.
 */
public class AbstractPosTree {
  protected PosTree parent                 = null;
  private PosTree[] children               = null;
  protected PosTree nextSibling            = null;
  protected PosTree previousSibling        = null;

  public void insert(PosTree newChild, int index){
    // A node has one parent at a time, so it is detached from its old parent before it is linked
    // here.
    if (newChild.parent != null){
      newChild.removeFromParent();
    }

    newChild.parent = (PosTree)this;

    if (children == null){
      children = new PosTree[1];
      children[0] = newChild;
    }
    else{
      PosTree[] temp = new PosTree[children.length + 1];
      
      // Links are rewired on the old array before the swap. index must be in 0..children.length;
      // any other value throws before anything is changed.
      if (index > 0){
        System.arraycopy(children, 0, temp, 0, index);
        children[index-1].nextSibling = newChild;
        newChild.previousSibling = children[index-1];
      }

      if (index < children.length){
        System.arraycopy(children, index, temp, index + 1, children.length - index);
        children[index].previousSibling = newChild;
        newChild.nextSibling = children[index];
      }
    
      // Example: children [a,b], index 1 gives temp [a,new,b], with a.next = new and b.previous =
      // new.
      temp[index] = newChild;
      children = temp;
    }
  }

  public void remove(int childIndex){
    // childIndex -1, from remove(PosTree) with a non-child, throws here before anything is
    // changed.
    PosTree removedChild = children[childIndex];
    removedChild.parent = null;

    if (children.length == 1){
      children = null;
    }
    else{
      PosTree[] temp = new PosTree[children.length - 1];

      if (childIndex > 0){
        System.arraycopy(children, 0, temp, 0, childIndex);
        // The neighbours are relinked around the removed child. At either end this stores null, so
        // the first child's previousSibling and the last child's nextSibling stay null.
        children[childIndex-1].nextSibling = removedChild.nextSibling;
      }

      if (childIndex < children.length-1){
        // Copies the tail one slot to the left. Example: length 3, index 1 gives temp length 2,
        // and 1 element is copied from 2 to 1.
        System.arraycopy(children, childIndex+1, temp, childIndex, temp.length - childIndex);
        children[childIndex+1].previousSibling = removedChild.previousSibling;
      }

      children = temp;
    }

    // The removed node is cleared so a later insert starts without stale links.
    removedChild.nextSibling = null;
    removedChild.previousSibling = null;
  }
  
   /**
    * Sets the field only. The parent's child array and the sibling links are left as they are.
    */
   public void setParent(PosTree newParent) {
    parent = newParent;
  }

   public PosTree getParent() {
    return parent;
  }

  public PosTree getChildAt(int index) {
    return children[index];
  }

  public int getChildCount() {
    return (children == null) ? 0 : children.length;
  }

  public int getIndex(PosTree aChild) {
    // Throws when this node has no children, because children is then null.
    for (int i=0; i<children.length; i++) {
      if (children[i] == aChild) return i;
    }

    return -1;
  }

  public void removeFromParent() {
    if (parent != null) parent.remove((PosTree)this);
  }

  public void remove(PosTree aChild) {
    remove(getIndex(aChild));
  }

  public void add(PosTree newChild) {
    // Same rules as insert(newChild, getChildCount()), but only the last slot needs relinking.
    if (newChild.parent != null){
      newChild.removeFromParent();
    }
    newChild.parent = (PosTree)this;

    if (children == null){
      children = new PosTree[1];
      children[0] = newChild;
    }
    else{
      PosTree[] temp = new PosTree[children.length + 1];
      System.arraycopy(children, 0, temp, 0, children.length);

      temp[temp.length-1] = newChild;

      newChild.previousSibling = temp[temp.length-2];
      temp[temp.length-2].nextSibling = newChild;
      newChild.nextSibling = null;

      children = temp;
    }
  }

  /**
   * Number of ancestors, so a root is 0.
   */
  public int getLevel() {
    AbstractPosTree ancestor;
    int levels = 0;

    ancestor = this;

    while((ancestor = ancestor.parent) != null){
      levels++;
    }

    return levels;
  }

  public PosTree[] getPath() {
    // path[0] is the root and the last entry is this node.
    PosTree[] path = new PosTree[getLevel() + 1];
    PosTree node = (PosTree)this;

    for (int i=0; i<path.length; i++) {
      path[path.length-i-1] = node;
      node = node.parent;
    }

    return path;
  }

  public PosTree getRoot() {
    AbstractPosTree ancestor = this;

    while (ancestor.parent != null) {
      ancestor = ancestor.parent;
    }

    return (PosTree)ancestor;
  }

  public boolean isRoot() {
    return parent == null;
  }

  /**
   * Preorder successor: the first child, else the next sibling, else the nearest ancestor's next
   * sibling. Returns null at the end of the tree.
   */
  public PosTree getNextNode() {
    if ((children != null) && (children.length > 0)) {
      return children[0];
    }

    if (nextSibling != null){
      return nextSibling;
    }

    for (PosTree ancestor = parent;ancestor != null; ancestor = ancestor.parent){
      if (ancestor.nextSibling != null)
        return ancestor.nextSibling;
    }

    return null;
  }

  /**
   * Returns the parent when there is no earlier sibling. Otherwise it returns the deepest last
   * descendant of that sibling, which is the preorder predecessor.
   */
  public PosTree getPreviousNode() {
    if (parent == null)
      return null;

    if (previousSibling == null)
      return parent;

    else if (previousSibling.getChildCount() == 0)
      return previousSibling;

    else
      return previousSibling.getLastLeaf();
}

/**
 * Returns the first child of <code>this</code> node.  If this node has
 * no children, returns <code>null</code>.
 *
 * @return the first child of this node, or <code>null</code> if
 * this node has no children
 */
public PosTree getFirstChild() {
    if (getChildCount() == 0) {
        return null;
    } else {
        return children[0];
    }
}

/**
 * Returns the last child of <code>this</code> node.  If this node has
 * no children, returns <code>null</code>.
 *
 * @return the last child of this node, or <code>null</code> if
 * this node has no children
 */
public PosTree getLastChild() {
    if (getChildCount() == 0) {
        return null;
    } else {
        return children[children.length - 1];
    }
}

/**
 * Returns the child in this node's child array that immediately
 * follows <code>aChild</code>, which must be a child of this node.  If
 * <code>aChild</code> is the last child, returns <code>null</code>.
 *
 * @return the child of this node that immediately follows
 * <code>aChild</code>
 * @exception IllegalArgumentException if <code>aChild</code>
 *            is not a child of this node
 * @see #getChildBefore
 */
public PosTree getChildAfter(PosTree aChild) {
    if (aChild.parent != this)
        throw new IllegalArgumentException("node is not a child");

    return aChild.nextSibling;
}

/**
 * Returns the child in this node's child array that immediately
 * precedes <code>aChild</code>, which must be a child of this node.  If
 * <code>aChild</code> is the first child, returns <code>null</code>.
 *
 * @return the child of this node that immediately precedes
 * <code>aChild</code>
 * @exception IllegalArgumentException if <code>aChild</code>
 *            is not a child of this node
 * @see #getChildAfter
 */
public PosTree getChildBefore(PosTree aChild) {
    if (aChild.parent != this)
        throw new IllegalArgumentException("node is not a child");

    return aChild.previousSibling;
}

public PosTree getNextSibling() {
    return nextSibling;
}

public PosTree getPreviousSibling() {
    return previousSibling;
}

/**
 * Returns true if <code>this</code> node is a leaf.
 * Leaf nodes have no children.
 *
 * @return true if <code>this</code> node is a leaf
 */
public boolean isLeaf() {
    return (getChildCount() == 0);
}

/**
 * Returns the first leaf of <code>this</code> node.
 *
 * @return the first leaf of this node
 */
public PosTree getFirstLeaf() {
    AbstractPosTree node = this;

    while (!node.isLeaf()) {
        node = node.getFirstChild();
    }

    return (PosTree)node;
}

/**
 * Returns the last leaf of <code>this</code> node.
 *
 * @return the last leaf of this node
 */
public PosTree getLastLeaf() {
    AbstractPosTree node = this;

    while (!node.isLeaf()) {
        node = node.getLastChild();
    }

    return (PosTree)node;
}

/**
 * Returns the leaf after this node or null if this node is the
 * last leaf in the tree.
 *
 * @return returns the next leaf past this node
 */
public PosTree getNextLeaf() {
    // Returns null for a root even when it has children.
    if (parent == null)
        return null;

    if (nextSibling != null)
        return nextSibling.getFirstLeaf();

    return parent.getNextLeaf(); // tail recursion
}

/**
 * Returns the leaf before this node or null if this node is the
 * first leaf in the tree.
 *
 * @return returns the leaf before this node
 */
public PosTree getPreviousLeaf() {
    if (parent == null)
        return null;

    if (previousSibling != null)
        return previousSibling.getLastLeaf();

    return parent.getPreviousLeaf(); // tail recursion
}
}//class
