/*
 * Holds the children of one source parent with a comparison string per element child, so children
 * can be matched across several parents. An element's string joins the results of evaluating, on
 * that child, each XPath step the DTD memory lists for its name; other child types keep null and
 * are compared by toString. NodeRecord asks one of these for a row matching across the whole
 * array, then clears that row, so slots only go from filled to null and indexes stay stable.
 */
package clark.trale.intersect;

import clark.editor.ClarkEditor;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;

import java.util.LinkedList;
import java.util.ListIterator;

// Trying to match each child node from an array of nodes with something similar in the other array(s)
public class NodeChildInfo {
	Node[] nodes; 
	String[] values;
	
	NodeChildInfo(LinkedList nodes, String dtdName) {		
		this.nodes = new Node[nodes.size()];
		values = new String[nodes.size()];
		
		int counter = 0;
		ListIterator nodes_iterator = nodes.listIterator();
		while(nodes_iterator.hasNext()) {
			Node node = (Node)(nodes_iterator.next());
			this.nodes[counter] = node;
			values[counter] = null;
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				LinkedList steps = ClarkEditor.MEMORY.getDTDElementXPathParsedTree(dtdName,node.getNodeName());
				String value = "";
				for(int i=0;i<steps.size();i++) {
					GeneralNode step = (GeneralNode)(steps.get(i));
					AtomicObject result = step.eval(node);
					value = value + result.getTarget().toString();
				}
				values[counter] = value;
			}
			counter++;
		}
	}

	/**
	 * Returns, per parent, the index of a matching child, with the source column holding i and
	 * null columns -1, or null when no child matches in all columns. For example, with this parent
	 * (index 0) holding x(v=1), y(v=2) and the other y(v=2), x(v=3), x fails because 1 differs
	 * from 3 and y yields [1, 0].
	 */
	public int[] findIntersectionRow(int srcIndex, NodeChildInfo[] allNodes) {
		for(int i=0;i<nodes.length;i++) {
			if (nodes[i] == null) continue;
			int[] res = new int[allNodes.length];
			boolean ok = true;
			for(int j=0;j<allNodes.length;j++) {
				res[j] = -1;
				if(allNodes[j] == null) continue;
				if (j == srcIndex) res[j] = i;
				else {
					int idx = allNodes[j].getMatchIndex(nodes[i],values[i],false);
					if (idx != -1) res[j] = idx;
					else {
						ok = false;
						break;
					}
				}
			}
			if(ok) {	// yes, that's a good row
				return res;
			}
		}
		
		// Second pass, reached only when no exact row exists: element children may now match on
		// name alone.
		for(int i=0;i<nodes.length;i++) {
			if (nodes[i] == null || nodes[i].getNodeType() != Node.ELEMENT_NODE) continue;
			int[] res = new int[allNodes.length];
			
			boolean ok = true;
			for(int j=0;j<allNodes.length;j++) {
				res[j] = -1;
				if(allNodes[j] == null) continue;
				if (j == srcIndex) res[j] = i;
				else {
					int idx = allNodes[j].getMatchIndex(nodes[i],values[i],true);
					if (idx != -1) res[j] = idx;
					else {
						ok = false;
						break;
					}
				}
			}
			if(ok) {	// yes, that's a good row
				return res;
			}			
		}
		
		return null;
	}

	/**
	 * An exact match needs the same node type and, for elements, the same name and equal value
	 * (any value when the given value is null), for other types equal toString; the first hit
	 * wins.
	 */
	public int getMatchIndex(Node node, String value, boolean level2) {
		for(int i=0;i<nodes.length;i++) {
			if(nodes[i] == null) continue;

			if(node.getNodeType() != nodes[i].getNodeType()) continue;

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if(node.getNodeName().equals(nodes[i].getNodeName())) {
					if(value == null) return i;

					if(value.equals(values[i])) return i;
				}
			}
			else {
				if(node.toString().equals(nodes[i].toString())) return i;
			}
		}
		
		// Fallback for the second pass: the first remaining element with the same name, whatever
		// its value.
		if(level2 && value != null) {
			for(int i=0;i<nodes.length;i++) {
				if(nodes[i] == null) continue;
	
				if(nodes[i].getNodeType() == Node.ELEMENT_NODE 
					&& nodes[i].getNodeName().equals(node.getNodeName())) {
					return i;
				}
			}
		}
		
		return -1;	// not found
	}

	public boolean isValueMatch(int idx, String value) {
		return values[idx].equals(value);
	}
	
	public int getLength() {
		if (nodes == null || nodes.length == 0) return 0;
		
		int count = 0;
		for(int i=0;i<nodes.length;i++) if (nodes[i] != null) count++;
		return count;
	}

	//column [0] -> nodes
	//column [1] -> values
	public LinkedList[] getDataAsLists() {
		LinkedList[] info = new LinkedList[2];
		info[0] = new LinkedList();
		info[1] = new LinkedList();
		
		if (getLength() == 0) return info;
		
		for(int i=0;i<nodes.length;i++) {
			if (nodes[i] == null) continue;
			
			info[0].add(nodes[i]);
			info[1].add(values[i] == null ? "" : values[i]);
		}
		
		return info;
	}
	
	public Node getNodeAt(int idx) {
		return nodes[idx];
	}

	/**
	 * Returns the first later DOM sibling that is no longer among the remaining children, because
	 * it was cleared or never listed, or null when none follows.
	 */
	public Node findFirstFollowingNode(Node node) {
		node = node.getNextSibling();
		while(node != null) {
			if(indexOfNode(node) == -1) return node;
			node = node.getNextSibling();
		}
		
		return null;
	}
	
	private int indexOfNode(Node node) {
		for(int i=0;i<nodes.length;i++) {
			if(nodes[i] == null) continue;
			
			if(nodes[i] == node) return i;
		}
		
		return -1;
	}

	public void clearRow(int idx) {
		nodes[idx] = null;
		values[idx] = null;
	}
}
