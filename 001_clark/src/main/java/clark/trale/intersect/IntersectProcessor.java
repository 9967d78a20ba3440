/*
 * Merges several source DOM nodes into one result element, keeping a work map from each unfinished
 * result element to the NodeRecord of its sources. The constructor seeds the map with the root,
 * run merges every pending record, which can add child entries or remove finished ones, and
 * refineActiveMask drops source columns from all records.
 */
package clark.trale.intersect;

import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class IntersectProcessor {
	HashMap records = new HashMap();
	
	public IntersectProcessor(LinkedList nodes, Element root, String dtdName) {
		Node[] nodes_array = new Node[nodes.size()];
		int counter = 0;
		ListIterator iterator = nodes.listIterator();
		while(iterator.hasNext()) {
			nodes_array[counter++] = (Node)(iterator.next());
		}
		
		NodeRecord rec = new NodeRecord(nodes_array,dtdName);
		records.put(root,rec);
	}
	
	public void cleanUp() {
		records.clear();
	}
	
	public LinkedList run() {
		// A snapshot is needed because intersectNodes adds and removes map entries during the
		// loop; the snapshot is also what is returned.
		LinkedList addedNodes = new LinkedList(records.keySet());

		ListIterator iterator = addedNodes.listIterator();
		while(iterator.hasNext()) {
			Element element = (Element)(iterator.next());
			
			NodeRecord record = (NodeRecord)(records.get(element));
			if(record == null) throw new Error("Missing data!");
			
			record.intersectNodes(element,this);
		}
		
		return addedNodes;
	}

	public void refineActiveMask(LinkedList newActiveMask) {
		boolean[] old_mask = null;
		
		Iterator iterator = records.keySet().iterator();
		while(iterator.hasNext()) {
			NodeRecord rec = (NodeRecord)(records.get(iterator.next()));
			
			if(old_mask == null) {
				// All records keep the root's column count, so the mask built from the first
				// record fits every one.
				old_mask = new boolean[rec.chInfo.length];
				for(int i=0;i<old_mask.length;i++) old_mask[i] = newActiveMask.indexOf(new Integer(i)) != -1;
			}
			
			for(int i=0;i<old_mask.length;i++) {
				if(!old_mask[i]) {	//remove the record:
					rec.parents[i] = null;
					rec.chInfo[i] = null;
				}
			}
		}
	}

	public HashMap getWorkSpace() {
		return records;
	}
}
