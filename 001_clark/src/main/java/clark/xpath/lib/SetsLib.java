/*
 * Node-set operations for XPath expressions: set algebra, structural comparison, document-order
 * sorting and nested evaluation. A node's position is the int[] built by generatePath, holding the
 * 1-based sibling index at each level from the document down. comparePaths orders two such arrays,
 * and set_leading, set_trailing, set_generate_id and orderNodes all rest on that pair. Structural
 * equality lives in compareNodes, which recurses through attributes and comment-free children and
 * backs both set_distinct and the node-set branch of eq. The membership operations instead use
 * HashSet lookups, so they match by the nodes' equals and hashCode rather than by content.
 */
package clark.xpath.lib;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.validator.Errors;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.Executor;
import clark.xpath.MainXPath;
import clark.xpath.relAnalizer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

public class SetsLib {
	//----------------------------------------------------------------------------------
	public static LinkedList set_difference(LinkedList nodeSet1,LinkedList nodeSet2) {
		if (nodeSet2.size() == 0) {
			return new LinkedList(nodeSet1);
		}
		if (nodeSet1.size() == 0) {
			return new LinkedList();
		}
		// Hashing nodeSet2 makes each lookup constant time instead of a scan of the list for every
		// element.
		HashSet aux = new HashSet(nodeSet2);
		LinkedList result = new LinkedList();
		ListIterator it = nodeSet1.listIterator();
		while (it.hasNext()) {
			Object elem = it.next();
			if (!aux.contains(elem)) {
				result.add(elem);
			}
		}
		return result;
	}
	/**
	 * Same scheme as set_difference, but keeps only the nodes that are present in nodeSet2.
	 */
	public static LinkedList set_intersection(LinkedList nodeSet1,LinkedList nodeSet2) {
		if ((nodeSet1.size() == 0)||(nodeSet2.size() == 0)) {
			return new LinkedList();
		}
		HashSet aux = new HashSet(nodeSet2);
		LinkedList result = new LinkedList();
		ListIterator it = nodeSet1.listIterator();
		while (it.hasNext()) {
			Object elem = it.next();
			if (aux.contains(elem)) {
				result.add(elem);
			}
		}
		return result;
	}
	/**
	 * Drops later nodes that are structurally equal to an earlier one, so the first occurrence
	 * survives; this compares content rather than identity and costs O(n^2) calls to compareNodes.
	 */
	public static LinkedList set_distinct(LinkedList nodeSet) {
		LinkedList result = new LinkedList(nodeSet);
		// size() is read again on each pass because it.remove shrinks the list.
		for (int i=0;i<result.size()-1;i++) {
			Node elem = (Node)result.get(i);
			ListIterator it = result.listIterator(i+1);
			while (it.hasNext()) {
				Object elemNext = it.next();
				if (compareNodes(elem,(Node)elemNext)) {
					// Only positions after i are removed, so result.get(i) on later passes still
					// sees the survivors in order.
					it.remove();
				}
			}
		}
		return result;
	}
	/**
	 * True as soon as any node of nodeSet1 is also in nodeSet2, so an empty list on either side
	 * gives false.
	 */
	public static Boolean set_has_same_node(LinkedList nodeSet1,LinkedList nodeSet2) {
		HashSet aux = new HashSet(nodeSet2);
		ListIterator it1 = nodeSet1.listIterator();
		while (it1.hasNext()) {
			Object elem1 = it1.next();
			if (aux.contains(elem1)) {
				return new Boolean(true);
			}
		}
		return new Boolean(false);
	}
	public static LinkedList set_leading(LinkedList nodeSet1,LinkedList nodeSet2) {
		if (nodeSet2.size() == 0) {
			return new LinkedList(nodeSet1);
		}
		// Only the first node of nodeSet2 is the reference, and it must itself be a member of
		// nodeSet1 or nothing is returned.
		int index = nodeSet1.indexOf(nodeSet2.getFirst());
		if (index == -1) {
			return new LinkedList();
		}
		int [] toRef = generatePath((Node)nodeSet2.getFirst());
		LinkedList result = new LinkedList();
		ListIterator it1 = nodeSet1.listIterator();
		while (it1.hasNext()) {
			Node elem1 = (Node)it1.next();
			int [] act = generatePath(elem1);
			// A negative result means act comes first; an ancestor of the reference also counts,
			// and the reference itself gives 1. With reference [1,2], the nodes [1,1] and [1] are
			// kept, and [1,2] and [1,2,1] are not.
			int compareResult = comparePaths(act,toRef);
			if (compareResult < 0) {
				result.add(elem1);
			}
		}
		return result;
	}
	public static LinkedList set_trailing(LinkedList nodeSet1,LinkedList nodeSet2) {
		if (nodeSet2.size() == 0) {
			return new LinkedList(nodeSet1);
		}
		int index = nodeSet1.indexOf(nodeSet2.getFirst());
		if (index == -1) {
			return new LinkedList();
		}
		int [] toRef = generatePath((Node)nodeSet2.getFirst());
		LinkedList result = new LinkedList();
		ListIterator it1 = nodeSet1.listIterator();
		while (it1.hasNext()) {
			Node elem1 = (Node)it1.next();
			int [] act = generatePath(elem1);
			// The arguments are swapped relative to set_leading, so descendants of the reference
			// count as trailing: with reference [1,2], both [1,2,1] and [1,3] are kept.
			int compareResult = comparePaths(toRef,act);
			// Nodes strictly after the reference are kept. Compared from the reference side, an
			// equal path gives 1, so the reference itself is excluded.
			if (compareResult < 0) {
				result.add(elem1);
			}
		}
		return result;
	}
	/**
	 * Builds a dotted position id, where "1.3" is the third child of the document's first child;
	 * an empty set or a first node that is an attribute gives "".
	 */
	public static String set_generate_id(LinkedList nodeSet) {
		if ((nodeSet.size() == 0) || (((Node)nodeSet.getFirst()).getNodeType() == Node.ATTRIBUTE_NODE)) {
			return "";
		}
		int [] id = generatePath((Node)nodeSet.getFirst());
		StringBuffer sb = new StringBuffer(id.length*3);
		for (int i=0;i<id.length;i++) {
			sb.append(id[i]);
			if (i < id.length-1) {
				sb.append('.');
			}
		}
		return sb.toString();
	}
	//----------------------------------------------------------------------------------
	public static boolean eq(AtomicObject o1,AtomicObject o2) {
		// type 1: node set
		if ((o1.getType() == 1)&&(o2.getType() == 1)) {
			LinkedList nodeSet1 = (LinkedList)o1.getTarget();
			LinkedList nodeSet2 = (LinkedList)o2.getTarget();
			// clearComments edits these lists in place, so the node sets held by o1 and o2 lose
			// their comment nodes as a side effect.
			clearComments(nodeSet1);
			clearComments(nodeSet2);
			if (nodeSet1.size() != nodeSet2.size()) {
				return false;
			}
			ListIterator it1 = nodeSet1.listIterator();
			ListIterator it2 = nodeSet2.listIterator();
			while (it1.hasNext()) {
				Node n1 = (Node)it1.next();
				Node n2 = (Node)it2.next();
				if (!compareNodes(n1,n2)) {
					return false;
				}
			}
			return true;
		}
		return relAnalizer.compare(o1,o2,(short)4);
	}
	//----------------------------------------------------------------------------------
	public static LinkedList set_order(LinkedList nodeSet) {
		return orderNodes(nodeSet,true);
	}
	public static LinkedList set_reverse(LinkedList nodeSet) {
		return orderNodes(nodeSet,false);
	}
	//----------------------------------------------------------------------------------
	public static LinkedList set_eval(String expression,Node contextNode) {
		if (expression.trim().length() == 0) {
			return new LinkedList();
		}
		try {
			AtomicObject atomicNodeSet = MainXPath.processInternalXPath(expression,contextNode);
			if (atomicNodeSet.getType() == 1) {
				return (LinkedList)atomicNodeSet.getTarget();
			}
		}
		catch(Exception e) {
		}
		return new LinkedList();
	}
	/**
	 * Like set_eval, but it converts with Executor.toBoolean, which is relied on to leave a
	 * Boolean target; blank input or any failure gives false.
	 */
	public static Boolean bool_eval(String expression,Node contextNode) {
		if (expression.trim().length() == 0) {
			return new Boolean(false);
		}
		try {
			AtomicObject atomicBool = MainXPath.processInternalXPath(expression,contextNode);
			Executor.toBoolean(atomicBool);
			return (Boolean)atomicBool.getTarget();
		}
		catch (Exception e) {
			return new Boolean(false);
		}
	}
	//----------------------------------------------------------------------------------
	public static Boolean isContextInvalid(Node context) {
		Long id = ClarkEditor.MEMORY.getCurrent();
		if (id == null) {
			return new Boolean(false);
		}
		Errors errors = ClarkEditor.MEMORY.getDocumentErrors(id);
		return new Boolean(!errors.isValid(context));
	}
	//----------------------------------------------------------------------------------
	private static LinkedList orderNodes(LinkedList nodeSet,boolean order) {
		if (nodeSet.size() <= 1) {
			return new LinkedList(nodeSet);
		}
		else {
			// Keys are the int[] objects themselves, which hash by identity, so each array maps
			// back to the one node it was built for even when two nodes share the same numbers.
			// The capacity allows for the default 0.75 load factor.
			HashMap pathNode = new HashMap(nodeSet.size()*4/3);
			int i = 0;
			int [][] paths = new int[nodeSet.size()][];
			ListIterator it = nodeSet.listIterator();
			while (it.hasNext()) {
				Node element = (Node)it.next();
				Node context = null;
				if (element.getNodeType() == Node.ATTRIBUTE_NODE) {
					context = element.getParentNode();
				}
				else {
					context = element;
				}
				int [] path = generatePath(context);
				paths[i++] = path;
				pathNode.put(path,element);
			}
			Arrays.sort(paths,new Comparator () {
				public int compare(Object o1,Object o2) {
					return comparePaths((int[])o1,(int[])o2);
				}
				public boolean equals(Object obj) {
					return (compare(this,obj) == 0);
				}
			});
			LinkedList result = new LinkedList();
			for (i=0;i<paths.length;i++) {
				if (order) {
					result.add(pathNode.get(paths[i]));
				}
				else {
					// Prepending while walking the ascending array builds the list in descending
					// order.
					result.addFirst(pathNode.get(paths[i]));
				}
			}
			return result;
		}
	}
	//----------------------------------------------------------------------------------
	private static LinkedList clearComments(LinkedList nodeSet) {
		ListIterator it = nodeSet.listIterator();
		while (it.hasNext()) {
			Node element = (Node)it.next();
			if (element.getNodeType() == Node.COMMENT_NODE) {
				it.remove();
			}
		}
		return nodeSet;
	}
	//----------------------------------------------------------------------------------
	private static boolean compareNodes(Node n1,Node n2) {
		if (n1.getNodeType() != n2.getNodeType()) {
			return false;
		}
		switch (n1.getNodeType()) {
			case Node.ELEMENT_NODE : {
				if (!n1.getNodeName().equals(n2.getNodeName())) {
					return false;
				}
				// compare attributes
				NamedNodeMap attrs1 = ((Element)n1).getAttributes();
				if ((attrs1 == null)&&(((Element)n2).getAttributes() != null)) {
					return false;
				}
				if (attrs1.getLength() != ((Element)n2).getAttributes().getLength()) {
					return false;
				}
				// Each attribute of n1 is looked up by name on n2, so attribute order does not
				// matter; the equal counts checked above rule out extra attributes on n2.
				for (int i=0;i<attrs1.getLength();i++) {
					Attr attr1 = (Attr)attrs1.item(i);
					Attr attr2 = ((Element)n2).getAttributeNode(attr1.getName());
					if (attr2 == null) {
						return false;
					}
					if (!attr1.getValue().equals(attr2.getValue())) {
						return false;
					}
				}
				// compare children
				LinkedList children1 = clearComments(DOMUtils.pickChildren(n1));
				LinkedList children2 = clearComments(DOMUtils.pickChildren(n2));
				if (children1.size() != children2.size()) {
					return false;
				}
				ListIterator it1 = children1.listIterator();
				ListIterator it2 = children2.listIterator();
				while (it1.hasNext()) {
					Node c1 = (Node)it1.next();
					Node c2 = (Node)it2.next();
					if (!compareNodes(c1,c2)) {
						return false;
					}
				}
				return true;
			}
			case Node.ATTRIBUTE_NODE : {
				return (n1.getNodeName().equals(n2.getNodeName()))&&(n1.getNodeValue().equals(n2.getNodeValue()));
			}
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE : {
				return (n1.toString().equals(n2.toString()));
			}
			default : {
				return false;
			}
		}
	}
	//----------------------------------------------------------------------------------
	public static int comparePaths(int [] path,int [] ref) {
		int min = Math.min(path.length,ref.length);
		for (int i=0;i<min;i++) {
			if (path[i] > ref[i]) {
				return 1;
			}
			else {
				if (path[i] < ref[i]) {
					return -1;
				}
			}
		}
		if (min < ref.length) {
			return -1;
		}
		else {
			return 1;
		}
	}
	//----------------------------------------------------------------------------------
	public static int [] generatePath(Node current) {
		// The first pass counts the steps up to the document node, which sets the array length;
		// the node must reach a DOCUMENT_NODE through getParentNode.
		int depth = 0;
		Node act = current;
		while (act.getNodeType() != Node.DOCUMENT_NODE) {
			depth++;
			act = act.getParentNode();
		}
		int [] path = new int [depth];
		// The second pass fills from the deepest slot upward, each entry being 1 plus the number
		// of preceding siblings of any kind; the second child of the document's first child gives
		// [1,2].
		for (int i=depth-1;i>=0;i--) {
			int count = 1;
			Node cur = current;
			while (cur.getPreviousSibling() != null) {
				count++;
				cur = cur.getPreviousSibling();
			}
			path[i] = count;
			current = current.getParentNode();
		}
		return path;
	}
	//----------------------------------------------------------------------------------
}
