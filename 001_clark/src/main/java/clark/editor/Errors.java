/*
 * Keeps the validation state of an edited DOM tree in memory: error sets for elements and
 * attributes, a set of misplaced elements, and separate ID/IDREF errors on attribute nodes. For ID
 * bookkeeping, ids groups attributes by their ID value and idrefs holds the referring attributes.
 * putID, removeID and putIDRef add or retract "Duplicate ID" and "not found" messages as
 * attributes are registered or withdrawn. fixIDs walks a subtree and sorts attributes into those
 * calls by their DTD type. isValid, getErrorsForNode and getErrorNodes read all the tables back
 * for display.
 */
package clark.editor;

import clark.dtd.DTD;
import clark.w3c.dom.Attr;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class administrates all errors in the edited
 * document.
 * <P>Errors are applied to the element node,
 * where the error occured. Only the ID/IDREF-errors go
 * to the attribute node, where the error occured!</P>
 */
public class Errors {

	/**
	 * Maps an element or attribute node to its set of error objects; put creates each set on first
	 * use.
	 */
	Hashtable errors = new Hashtable();
	Hashtable attrErrors = new Hashtable();
		// has attribute nodes as keys,
		// sets of error strings as values
	Set missplaced = new HashSet();
	Hashtable ids = new Hashtable();
		// ID string as key,
		// set of attributes with that ID as value
	Set idrefs = new HashSet();

	/**
	 * @return 	boolean Returns false or true respective to
	 * 			the node's and his attribute's validation.
	 */
	public boolean isValid(Node node) {
		// The node's own errors or misplacement decide first; only then are its attributes
		// inspected.
		if(errors.containsKey(node) || missplaced.contains(node)) return false;
		NamedNodeMap anl = node.getAttributes();
		if(anl == null) return true;
			// no attributes: true
		Attr attr;
		// An error on any attribute, in either table, makes the owning element invalid.
		for(int i=0; i<anl.getLength(); i++) {
			attr = (Attr) anl.item(i);
			if(errors.containsKey(attr) ||
				attrErrors.containsKey(attr)) return false;
		}
		return true;
	}

	public Set getErrors(Node node) {
		return((Set) errors.get(node));
	}

	public Set getAttrErrors(Node node) {
		return((Set) attrErrors.get(node));
	}

	public void put(Node node, Object error) {
		Set s = (Set) errors.get(node);
		if(s == null) {
			s = new HashSet();
			errors.put(node, s);
		}
		s.add(error);
	}

	public void putAttrError(Attr attr, String error) {
		Set s = (Set) attrErrors.get(attr);
		if(s == null) {
			s = new HashSet();
			attrErrors.put(attr, s);
		}
		s.add(error);
	}

	public void removeAttrError(Attr attr, String error) {
		Set s = (Set) attrErrors.get(attr);
		if(s == null) return;
		Iterator it = s.iterator();
		while(it.hasNext()) {
			String sw = (String) it.next();
			// Matching ignores case, and only the first matching entry is removed.
			if(sw.compareToIgnoreCase(error) == 0) {
				s.remove(sw);
				break;
			}
		}
		// Empty sets are dropped so that isValid, hasErrors and getErrorsForNode see only
		// attributes that still carry errors.
		if(s.size() == 0) attrErrors.remove(attr);
	}

	public void putMissplaced(Node node) {
		missplaced.add(node);
	}

	public boolean isMissplaced(Node node) {
		return missplaced.contains(node);
	}

	public void clearMissplaced(Node node) {
		missplaced.remove(node);
	}

	public void clear(Node node) {
		errors.remove(node);
	}

	public void clearAll() {
		errors.clear();
		missplaced.clear();
		attrErrors.clear();
		ids.clear();
		idrefs.clear();
	}

	public boolean hasErrors() {
		return(errors.size() > 0 || missplaced.size() > 0 ||
										attrErrors.size() > 0);
	}

	public Object[] getErrorsForNode(Node node) {
		Vector errs = new Vector();
		// The message reads the parent's name, so a misplaced node must still have a parent when
		// this is called.
		if(missplaced.contains(node))
			errs.add("Element \"" + node.getNodeName() +
			"\" not allowed as a child at that position for element \"" +
						node.getParentNode().getNodeName() + "\"");
		if(errors.containsKey(node)) {
			Set s = getErrors(node);
			Iterator it = s.iterator();
			while(it.hasNext())
				errs.add(it.next());
		}
		NamedNodeMap anm = node.getAttributes();
		if(anm != null) {
			Attr attr;
			for(int i=0; i<anm.getLength(); i++) {
				attr = (Attr) anm.item(i);
				if(errors.containsKey(attr)) {
					Set s = getErrors(attr);
					Iterator it = s.iterator();
					while(it.hasNext())
						errs.add(it.next());
				}
				if(attrErrors.containsKey(attr)) {
					Set s = getAttrErrors(attr);
					Iterator it = s.iterator();
					while(it.hasNext())
						errs.add((String) it.next());
				}
			}
		}
		// With no errors at all the caller gets null, not an empty array.
		if(errs.size() == 0) return null;
		return(errs.toArray());
	}

	/**
	 * Returns two parallel lists: res[0] holds nodes and res[1] the message at the same index. The
	 * max argument counts nodes, not messages. For example, with max 2, one misplaced node and one
	 * node with three errors give four pairs before the limit stops the loop. Attribute errors are
	 * listed under the attribute's parent node.
	 */
	public LinkedList[] getErrorNodes(int max) {
		LinkedList[] res = new LinkedList[]{new LinkedList(),
											new LinkedList()};
		Iterator it = missplaced.iterator();
		while(it.hasNext()) {
			Node node = (Node) it.next();
			res[0].add(node);
			res[1].add("Element \"" + node.getNodeName() +
			"\" not allowed as a child at that position for element \"" +
						node.getParentNode().getNodeName() + "\"");
			max--;
			if(max <= 0) return res;
		}
		if(max <= 0) return res;
		Enumeration e = errors.keys();
		while(e.hasMoreElements()) {
			Node node = (Node) e.nextElement();
			Set s = getErrors(node);
			Iterator it2 = s.iterator();
			while(it2.hasNext()) {
				res[0].add(node);
				res[1].add(it2.next());
			}
			max--;
			if(max <= 0) return res;
		}
		if(max <= 0) return res;
		e = attrErrors.keys();
		while(e.hasMoreElements()) {
			Node node = (Node) e.nextElement();
			Set s = getAttrErrors(node);
			Iterator it2 = s.iterator();
			while(it2.hasNext()) {
				res[0].add(node.getParentNode());
				res[1].add(it2.next());
			}
			max--;
			if(max <= 0) return res;
		}
		return res;
	}

	public void putID(Attr attr) {
		String s = attr.getValue();
		Set s1 = (Set) ids.get(s);
		if(s1 == null) {
			s1 = new HashSet();
			ids.put(s, s1);
		}
		// Registering the same attribute twice leaves every table unchanged.
		if(s1.contains(attr)) return; // nothing to do!
		String error;
		// With value "a", the first holder gets no error. The second flags itself and the first
		// holder. A third flags only itself, since the earlier two are already flagged.
		if(s1.size() > 0) { // already one or more!
			error = "Duplicate ID for attribute \"" +
					attr.getName() + "\"!";
			putAttrError(attr, error);
			if(s1.size() == 1) {
				Attr a = (Attr) s1.iterator().next();
				error = "Duplicate ID for attribute \"" +
					a.getName() + "\"!";
				putAttrError(a, error);
			}
		}
		s1.add(attr);
		Enumeration e = attrErrors.keys();
		while(e.hasMoreElements()) {
			Attr a = (Attr) e.nextElement();
			StringTokenizer st = new StringTokenizer(s);
			while(st.hasMoreTokens())
				if(st.nextToken().equals(s)) {
					error = "ID \"" + s +
					"\" for attribute \"" + a.getName() +
					"\" not found!";
					removeAttrError(a, error);
					break;
				}
		}
	}

	public void removeID(Attr attr) {
		removeID(attr, attr.getValue());
	}

	/**
	 * The value is passed separately, so the attribute can be withdrawn under the value it was
	 * registered with, which may differ from its current value.
	 */
	public void removeID(Attr attr, String s) {
		Set s1 = (Set) ids.get(s);
		if(s1 == null) return;
		s1.remove(attr);
		String error;
		switch(s1.size()) {
	 	 // The last holder has gone, so the ID disappears, and every IDREF token naming it gets a
	 	 // "not found" error again.
	 	 case 0:
	 		ids.remove(s);
			Iterator it = idrefs.iterator();
			while(it.hasNext()) {
				Attr a = (Attr) it.next();
				StringTokenizer st = new StringTokenizer(a.getValue());
				while(st.hasMoreTokens()) {
					String s2 = st.nextToken();
					if(s2.equals(s)) {
						error = "ID \"" + s2 +
						"\" for attribute \"" + a.getName() +
						"\" not found!";
						putAttrError(a, error);
					}
				}
			}
			break;
		 // One holder remains and is no longer a duplicate, so both the leaving attribute's
		 // message and the remaining one's are removed.
		 case 1:
		 	error = "Duplicate ID for attribute \"" +
						attr.getName() + "\"!";
			removeAttrError(attr, error);
			Attr a = (Attr) s1.iterator().next();
			error = "Duplicate ID for attribute \"" +
				a.getName() + "\"!";
			removeAttrError(a, error);
			break;
		 // Other attributes still share the value, so only the leaving attribute loses its
		 // duplicate message.
		 default: // = two or more
			error = "Duplicate ID for attribute \"" +
				attr.getName() + "\"!";
			removeAttrError(attr, error);
			break;
		 }
	}

	public Hashtable getIDHashtable() {
		return ids;
	}

	public void putIDRef(Attr attr) {
		idrefs.add(attr);
		String error;
		// Each whitespace-separated token is checked, so an IDREFS value adds one error for every
		// missing ID.
		StringTokenizer st = new StringTokenizer(attr.getValue());
		while(st.hasMoreTokens()) {
			String s = st.nextToken();
			if(!ids.containsKey(s)) {
				error = "ID \"" + s +
					"\" for attribute \"" + attr.getName() +
					"\" not found!";
				putAttrError(attr, error);
			}
		}
	}

	public void removeIDRef(Attr attr) {
		idrefs.remove(attr);
		// Removes every attribute error recorded for this attribute, not only the "not found"
		// ones.
		attrErrors.remove(attr);
	}

	public Set getIDRefSet() {
		return idrefs;
	}

	public void clearIDSets() {
		idrefs.clear();
		ids.clear();
		attrErrors.clear();
	}

	public void removeFromErrors(Node node, boolean recursive) {
		missplaced.remove(node);
		errors.remove(node);
		// Attributes and children are visited only for element nodes; other nodes just lose their
		// own entries.
		if(node.getNodeType() != Node.ELEMENT_NODE) return;
		NamedNodeMap anm = node.getAttributes();
		if(anm != null && anm.getLength() > 0) {
			for(int i=0; i<anm.getLength(); i++) {
				Attr attr = (Attr) anm.item(i);
				attrErrors.remove(attr);
				errors.remove(attr);
			}
		}
		if(!recursive) return;
		NodeList nl = node.getChildNodes();
		for(int i=0; i<nl.getLength(); i++)
			removeFromErrors(nl.item(i), recursive);
	}

	public void fixIDs(Node node, boolean put, boolean recursive, DTD dtd) {
		if(node.getNodeType() != Node.ELEMENT_NODE) return;
		NamedNodeMap anm = node.getAttributes();
		if(anm != null) {
			for(int i=0; i<anm.getLength(); i++) {
				Attr attr = (Attr) anm.item(i);
				try {
					// Per the existing comments, codes 2, 3 and 4 are ID, IDREF and IDREFS; other
					// codes are ignored. An exception from the lookup skips only that attribute.
					switch(dtd.getAttributeType(node.getNodeName(), attr.getName())) {
					 case 2: // ID
					 	if(put) putID(attr);
						else removeID(attr);
						break;
					 case 3: // IDREF
					 case 4: // IDREFS
					 	if(put) putIDRef(attr);
						else removeIDRef(attr);
						break;
					 }
				} catch(Exception ex) {}
			}
		}
		// Children are visited depth-first with the same put and recursive flags, so a whole
		// subtree is registered or withdrawn in one call.
		if(!recursive) return;
		NodeList nl = node.getChildNodes();
		for(int i=0; i<nl.getLength(); i++)
			fixIDs(nl.item(i), put, recursive, dtd);
	}
}
