/*
 * Presents the fileGroup elements of a DOM index as a Swing tree and also draws its nodes, since
 * the class is both the TreeModel and a DefaultTreeCellRenderer. Only direct element children
 * named fileGroup count as tree children, so file entries and text nodes never appear. getChild,
 * getChildCount and getIndexOfChild all apply that same filter, which keeps their indices
 * consistent. Labels show a group's name attribute. clear drops the root and the listeners.
 */
package clark.internalFiles;

import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.awt.Component;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

//##################################################
//  Tree Model for Document Groups
//##################################################
public class FileTreeModel
		extends DefaultTreeCellRenderer
		implements TreeModel {

	Element root;
	LinkedList listeners = new LinkedList();

	public FileTreeModel(Element root) {
		this.root = root;
	}

	public void addTreeModelListener(TreeModelListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Rebuilds the filtered child list on every call, so the cost grows with the number of DOM
	 * children; the index counts fileGroup elements only.
	 */
	public Object getChild(Object parent, int index) {
		Vector fileGroups = new Vector();

		NodeList allChildren = ((Node) parent).getChildNodes();
		for (int i = 0; i < allChildren.getLength(); i++) {
			Node item = allChildren.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE &&
					item.getNodeName().equals("fileGroup"))
				fileGroups.add(item);
		}
		return fileGroups.get(index);
	}

	public int getChildCount(Object parent) {
		int count = 0;
		Node pNode = (Node) parent;
		if (pNode.getFirstChild() == null)
			return count; // no children at all

		NodeList allChildren = pNode.getChildNodes();
		for (int i = 0; i < allChildren.getLength(); i++) {
			Node item = allChildren.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE &&
					item.getNodeName().equals("fileGroup"))
				count++;
		}
		return count;
	}

	/**
	 * Counts fileGroup siblings before the match: for children [text, fileGroup A, file, fileGroup
	 * B], B gets index 1, matching getChild; the result is -1 if child is not a direct child.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		Node lchild = ((Node) parent).getFirstChild();
		int grcount = 0;

		while (lchild != null) {
			if (child.equals(lchild))
				return grcount;
			if (lchild.getNodeName().equals("fileGroup"))
				grcount++;
			lchild = lchild.getNextSibling();
		}
		return -1;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		if (listeners != null)
			listeners.remove(listener);
	}

	/**
	 * Empty, so edits made through the tree never change the DOM.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	protected void fireTreeStructureChanged(Object source,
			Object[] path,
			int[] childIndices,
			Object[] children) {
		// Guaranteed to return a non-null array
		Object[] ls = listeners.toArray();
		// Notifies listeners from last to first, each with its own event.
		for (int i = ls.length - 1; i >= 0; i--) {
			TreeModelEvent te = new TreeModelEvent(source, path, childIndices,
					children);
			((TreeModelListener) ls[i]).treeStructureChanged(te);
		}
	}

	public Component getTreeCellRendererComponent(
			JTree tree, Object value,
			boolean sel,
			boolean expanded,
			boolean leaf, int row,
			boolean hasFocus) {
		Component icon = super.getTreeCellRendererComponent(tree, value, sel,
				expanded,
				leaf, row,
				hasFocus);
		Node node = (Node) value;
		String name;
		if (node.getNodeType() == Node.ELEMENT_NODE &&
				node.getNodeName().equals("fileGroup"))
			name = ((Element) node).getAttribute("name");
		else
			name = node.toString();
		((JLabel) icon).setText(name);
		// Every node shows the closed-folder icon regardless of its leaf or expanded state.
		setIcon(getClosedIcon());
		return icon;
	}

	public void clear() {
		root = null;
		listeners = null;
	}

}
