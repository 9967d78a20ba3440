/*
 * Holds, for one result element, its source parents in parallel columns with their remaining
 * children, and merges them into that element. intersectNodes copies the attributes all parents
 * share, then repeatedly takes a child row matching across all active columns, inserts a copy,
 * registers a child NodeRecord for element copies in the IntersectProcessor work map, clears the
 * row, and finally recurses into the new elements. What cannot be merged stays here, and the
 * getDifference methods report it by value with the indexes of the parents it came from.
 */
package clark.trale.intersect;

import clark.common.DOMUtils;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

public class NodeRecord {
	/**
	 * Column i of parents and chInfo describes the same source; null in both marks an inactive
	 * column, set up front or by refineActiveMask.
	 */
	Node[] parents;			// all parents of the node
	NodeChildInfo[] chInfo;		// the children of the parents
	
	boolean attrComplete = false;	// all attributes found
	boolean nodeComplete = false;	// no more structure to add	
	String dtdName;
	
	public NodeRecord(Node[] parents, String dtdName) {
		this.dtdName = dtdName;
		
		this.parents = parents;
		
		chInfo = new NodeChildInfo[this.parents.length];
		for(int i=0;i<this.parents.length;i++) {
			if (this.parents[i] != null)
				chInfo[i] = new NodeChildInfo(DOMUtils.pickChildren(this.parents[i]),this.dtdName);
			else chInfo[i] = null;
		}
	}
	
	public void intersectNodes(Element root_for_parents, IntersectProcessor ip) {
		if (! attrComplete)	intersectAttributes(root_for_parents);
		
		int[] intersect_match = null;

		LinkedList newNodes;
		newNodes = new LinkedList();

		// A record whose active parents have no children left is complete before any matching.
		if (checkStructureCompleted()) nodeComplete = true;
		
		if (! nodeComplete) {	// perform nodes intersection:
			do {
				// Starting from the column with the fewest remaining children keeps the candidate
				// rows few; if that column is empty, no row can exist and the loop ends.
				int idx_act = findMinData();

				intersect_match = chInfo[idx_act].findIntersectionRow(idx_act,chInfo);
				if (intersect_match == null) {	// no common row left
					break;
				}

				Node match_node = chInfo[idx_act].getNodeAt(intersect_match[idx_act]);
				// The copy goes before the result child whose toString equals the first source
				// sibling no longer pending, so merged children keep the source order; with none
				// it is appended.
				Node next_node = chInfo[idx_act].findFirstFollowingNode(match_node);
				
				Node new_child = produceChild(root_for_parents.getOwnerDocument(),match_node);

				Node old_next_node = locateNextSibling(root_for_parents,next_node);
				if (old_next_node == null) root_for_parents.appendChild(new_child);
				else root_for_parents.insertBefore(new_child,old_next_node);
				
				if(new_child.getNodeType() == Node.ELEMENT_NODE) {
					NodeRecord new_node = createRecord(intersect_match);
					ip.getWorkSpace().put(new_child,new_node);
					
					((Element)(new_child)).setAttribute("miss","*");
					newNodes.add(new_child);
				}
				
				// Clearing the matched index in every active column stops those children from
				// matching again.
				clearIntersectRows(intersect_match);
				if(checkStructureCompleted()) {
					nodeComplete = true;
					break;
				}
			} while (intersect_match != null);
		}		
		
		// A finished element leaves the work map, so later run calls no longer visit it;
		// unfinished ones keep their entry and marker.
		if(attrComplete && nodeComplete) {
			ip.getWorkSpace().remove(root_for_parents);
			root_for_parents.removeAttribute("miss");
		}
		
		// Children are handled depth first right after this row loop, each with the record just
		// stored for it in the work map.
		ListIterator iterator = newNodes.listIterator();
		while(iterator.hasNext()) {
			Element element = (Element)(iterator.next());

			NodeRecord rec = (NodeRecord)(ip.getWorkSpace().get(element));
			if(rec == null) throw new Error("Mnogu stranno!");
			
			rec.intersectNodes(element,ip);
		}
	}

	// copies to the root the attributes that all parents share with equal values
	public void intersectAttributes(Element root_for_parents) {
		// The first active parent seeds the list; each later one removes attributes it lacks or
		// holds with another value.
		LinkedList intersected_attributes = null;
		boolean attr_diff_found = false;
		
		for(int i=0;i<parents.length;i++) {
			if (parents[i] == null) continue;
			
			if (intersected_attributes == null) {
				intersected_attributes = new LinkedList();
				NamedNodeMap attrs = parents[i].getAttributes();
				for(int j=0;j<attrs.getLength();j++) {
					intersected_attributes.add(attrs.item(j));
				}
			}
			else {	// intersect the list with the parent's attributes list
				ListIterator iterator = intersected_attributes.listIterator();
				while(iterator.hasNext()) {
					Attr attr = (Attr)(iterator.next());
					
					Attr parent_attr = ((Element)(parents[i])).getAttributeNode(attr.getName());
					if(parent_attr == null || ! parent_attr.getValue().equals(attr.getValue())) {
						attr_diff_found = true;
						iterator.remove();
					}
				}
				
				// With nothing removed so far, a parent holding more attributes than the list has
				// extras the others lack, which also blocks completion.
				if(! attr_diff_found && intersected_attributes.size() < parents[i].getAttributes().getLength()) {
					attr_diff_found = true;	// the parent has attributes missing from the intersection
				}
			}
		}

		// attrComplete needs every active parent to hold exactly the same attributes and values;
		// with no active parent it is set too.
		if (! attr_diff_found) attrComplete = true;
		
		if(intersected_attributes == null) return;
		
		ListIterator iterator = intersected_attributes.listIterator();
		while(iterator.hasNext()) {
			Attr attr = (Attr)(iterator.next());
			if(root_for_parents.getAttributeNode(attr.getName()) != null)
				iterator.remove();
		}
		
		iterator = intersected_attributes.listIterator();
		while(iterator.hasNext()) {
			Attr attr = (Attr)(iterator.next());
			root_for_parents.setAttribute(attr.getName(),attr.getValue());
		}
	}

	/**
	 * Each column's matched child becomes that column's parent in the new record, so the child
	 * keeps the same column count and inactive columns stay null.
	 */
	public NodeRecord createRecord(int[] intersect_match) {
		Node[] _parents = new Node[intersect_match.length];
		
		for(int i=0;i<_parents.length;i++) {
			if(chInfo[i] != null)
				_parents[i] = chInfo[i].getNodeAt(intersect_match[i]);
			else _parents[i] = null;
		}
		
		return new NodeRecord(_parents,dtdName);
	}

	private boolean checkStructureCompleted() {
		for(int i=0;i<chInfo.length;i++) {
			if(chInfo[i] != null && chInfo[i].getLength() > 0) return false;
		}
		
		return true;
	}

	/**
	 * Scans the result's children from the end and returns the last one whose toString equals the
	 * given node's, or null when none matches.
	 */
	private Node locateNextSibling(Node parent, Node result) {
		if (result == null) return null;
		
		LinkedList children = DOMUtils.pickChildren(parent);
		if (children.size() == 0) return null;
		ListIterator iterator = children.listIterator(children.size());
		
		while(iterator.hasPrevious()) {
			Node node = (Node)(iterator.previous());
			if(node.toString().equals(result.toString())) return node;
		}
		
		return null;
	}

	/**
	 * An element copy takes only the name, its attributes and children come later from its own
	 * record; text and comment copies take the source toString; other types give null.
	 */
	private Node produceChild(Document di, Node srcNode) {
		if(srcNode.getNodeType() == Node.ELEMENT_NODE)
			return di.createElement(srcNode.getNodeName());
		
		else if(srcNode.getNodeType() == Node.TEXT_NODE) 
			return di.createTextNode(srcNode.toString());
		
		else if (srcNode.getNodeType() == Node.COMMENT_NODE)
			return di.createComment(srcNode.toString());
		
		else return null;
	}

	/**
	 * Ties keep the lowest index; returns -1 when every column is inactive.
	 */
	private int findMinData() {
		int result = -1;
		int result_min = Integer.MAX_VALUE;
		
		for(int i=0;i<chInfo.length;i++) {
			if (chInfo[i] != null && chInfo[i].getLength() < result_min) {
				result = i;
				result_min = chInfo[i].getLength();
			}
		}
		
		return result;
	}

	private void clearIntersectRows(int[] intersect_match) {
		for(int i=0;i<chInfo.length;i++) {
			if(chInfo[i] != null) chInfo[i].clearRow(intersect_match[i]);
		}
	}

	// get the active count of nodes (set via the ActiveMask)
	public int getActiveCount() {
		int result = 0;
		for(int i=0;i<chInfo.length;i++) {
			if(chInfo[i] != null) result++;
		}
		return result;
	}

	//map -> attribute_name vs. info
	//column [0] -> values
	//column [1] -> indexes of the affected parents
	public Hashtable getDifferenceAttrData(Element root_for_parents) {
		// Lists, per attribute name not yet on the result element, each distinct value with the
		// parents holding it; for example parents 0 and 2 with lang=en and parent 1 with lang=de
		// give lang -> [[en, de], [[0, 2], [1]]].
		if(attrComplete) return null;
		
		Hashtable result = new Hashtable();
		HashSet root_existing_attrs = new HashSet();

		NamedNodeMap root_attrs = root_for_parents.getAttributes();
		for(int i=0;i<root_attrs.getLength();i++) {
			Attr attr = (Attr)(root_attrs.item(i));
			root_existing_attrs.add(attr.getName());
		}

		for(int i=0;i<parents.length;i++) {
			if(parents[i] == null) continue;

			NamedNodeMap attrs = parents[i].getAttributes();
			
			for(int j=0;j<attrs.getLength();j++) {
				Attr attr = (Attr)(attrs.item(j));
				
				if(! root_existing_attrs.contains(attr.getName())) {
					LinkedList[] info = (LinkedList[])(result.get(attr.getName()));
					if(info == null) {
						info = new LinkedList[2];
						info[0] = new LinkedList();
						info[1] = new LinkedList();
						
						result.put(attr.getName(),info);
					}
					
					int pos = info[0].indexOf(attr.getValue());

					if(pos == -1) {
						info[0].add(attr.getValue());
						
						LinkedList indexes = new LinkedList();
						info[1].add(indexes);
						
						indexes.add(new Integer(i));
					}
					else ((LinkedList)(info[1].get(pos))).add(new Integer(i));
				}
			}
		}
	
		return result;
	}

	//column [0] -> nodes
	//column [1] -> values
	//column [2] -> indexes of the affected parents
	public LinkedList[] getDifferenceNodeData() {
		// Groups the remaining children of all active parents by their toString and value, listing
		// the parents each pair came from; non-element children group under an empty value.
		LinkedList[] result = new LinkedList[3];
		result[0] = new LinkedList();
		result[1] = new LinkedList();
		result[2] = new LinkedList();

		for(int i=0;i<chInfo.length;i++) {
			if(chInfo[i] == null) continue;
			
			LinkedList[] lists = chInfo[i].getDataAsLists();

			for(int j=0;j<lists[0].size();j++) {
				String name = lists[0].get(j).toString();
				String value = lists[1].get(j).toString();

				int pos = findExRow(name,value,result[0],result[1]);
				if(pos == -1) {
					result[0].add(name);
					result[1].add(value);
					
					LinkedList indexes = new LinkedList();
					result[2].add(indexes);
					
					indexes.add(new Integer(i));
				}
				else ((LinkedList)(result[2].get(pos))).add(new Integer(i));
			}
		}
		
		return result;
	}

	private int findExRow(String name, String value, LinkedList list1, LinkedList list2) {
		for(int i=0;i<list1.size();i++) {
			if(list1.get(i).equals(name) && list2.get(i).equals(value)) return i;
		}
		
		return -1;
	}

	public boolean isAttributeComplete() {
		return attrComplete;
	}

	public boolean isNodeComplete() {
		return nodeComplete;
	}

	public LinkedList getActiveMaskWhenExclude(LinkedList exclude) {
		// Returns the active column indexes minus those in exclude, as Integer objects like those
		// refineActiveMask looks up.
		LinkedList result = new LinkedList();
		
		for(int i=0;i<chInfo.length;i++) {
			if(chInfo[i] == null) continue;

			Integer integer = new Integer(i);
			
			if(exclude.indexOf(integer) == -1) result.add(integer);
		}
		
		return result;
	}
}
