/*
 * Turns two content-model strings into trees and unifies them into a third tree that records how
 * the first maps onto the second. buildTree parses ',', '|', '?', '+', '*' and brackets into
 * DefaultMutableTreeNode trees whose user objects are the shared Integer constants or leaf name
 * strings. unifyTwo walks two such trees together and builds Holder nodes, using unifyStrict,
 * unifyChildrenDis and unifyChildrenDisDel for the children of sequences and choices.
 * convertToString turns a Holder tree back into a string, and compareTwoDTDs2 runs
 * getTransformation2 on tags both DTDs hold with differing expressions. unifyTwo may leave wrapper
 * nodes inserted in the second tree it is given.
 */
package clark.dtd;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class AutoTransform {

    /**
     * Operators are compared by reference (==) everywhere, so tree nodes must carry these exact
     * instances; an equal Integer made elsewhere would not match.
     */
    public static Integer DIS = new Integer(0);
    public static Integer CON = new Integer(1);
    public static Integer QM = new Integer(2);
    public static Integer PLUS = new Integer(3);
    public static Integer EMPTY = new Integer(4);

    private AutoTransform() { };

                           //accepts regular expressions in the form of strings!
    public static DefaultMutableTreeNode getTransformation2
				(String re1, String re2) throws Exception {
        DefaultMutableTreeNode TN1 = buildTree(re1);
        DefaultMutableTreeNode TN2 = buildTree(re2);
        // A null unification is reported as an exception; on success the root is wrapped in a CON
        // Holder with one child, which convertToString passes straight through.
        DefaultMutableTreeNode root = unifyTwo(TN1,TN2);
        if (root == null) throw new Exception("Can't find unificator!");
        else {
	    DefaultMutableTreeNode TN = new DefaultMutableTreeNode();
            TN.add(root);
	    TN.setUserObject(new Holder(CON,null));
	    return TN;
	}
    }
    
    public static DefaultMutableTreeNode buildTree(String re) throws Exception {
        int brackets = 0;        
        int i = 0;
        int commaPos = -1;

        //we examine what is the level of topest element in re-format
        while (i < re.length()) {
            // A top-level '|' stops the scan at once while only the last top-level ',' is kept, so
            // choice binds looser than sequence: "a,b|c" splits at the bar into DIS(CON(a,b),c).
            if ((brackets == 0) && (re.charAt(i) == '|')) break;
            if ((brackets == 0) && (re.charAt(i) == ',')) commaPos = i;
            if (re.charAt(i) == ')') brackets--;
            if (re.charAt(i) == '(') brackets++;
            i++;
        }

        if (brackets != 0) throw new Exception("Wrong nesting of brackets!");

        // With no top-level bar the split falls on the last top-level comma, so "a,b,c" first
        // becomes CON(CON(a,b),c).
        if ((i == re.length()) && (commaPos >= 0)) i = commaPos;

        //first option - i is closer to the beggining
        if (i < re.length()) {
	    DefaultMutableTreeNode TN = new DefaultMutableTreeNode();
            TN.add(buildTree(re.substring(0,i)));
            TN.add(buildTree(re.substring(i + 1)));
            
            if (re.charAt(i) == ',') TN.setUserObject(CON);                  
            else TN.setUserObject(DIS);
     
            // Children are already flat from the recursion, so one level of merging suffices:
            // "a|b|c", split at the first bar into DIS(a,DIS(b,c)), ends as DIS(a,b,c).
            processBinary(TN);
            return TN;
        }
        //second case - there is no comma at the topest level
        if ((i == re.length()) && (re.charAt(i - 1) != ')')
		&& (re.charAt(i - 1) != '+')
                        && (re.charAt(i - 1) != '*') 
                                && (re.charAt(i - 1) != '?')) {
	    // A leaf keeps its whole text, with no trimming, as a String user object.
	    DefaultMutableTreeNode TN = new DefaultMutableTreeNode();
            TN.setUserObject(re);
            return TN;
        }
        
        //third case - tis is elemen in brackets
        if (re.charAt(i - 1) == ')')
            return buildTree(re.substring(1,i - 1));

        //in last case unary operation is at the top of tree
        DefaultMutableTreeNode TN = new DefaultMutableTreeNode();
        // The operator is the last character and the operand is everything before it, so "(a,b)?"
        // gives QM over the tree of "(a,b)".
        TN.add(buildTree(re.substring(0,i - 1)));
        
        if (re.charAt(i - 1) == '?') TN.setUserObject(QM);
        if (re.charAt(i - 1) == '+') TN.setUserObject(PLUS);
        if (re.charAt(i - 1) == '*') {
            //special case - *=?+
	    DefaultMutableTreeNode TN2 = new DefaultMutableTreeNode();
            // processUnary runs on the PLUS node first and then on the QM wrapper, so "a*" gives
            // QM(PLUS(a)) and "(a?)*" collapses its duplicate QM into the same shape.
            TN2.setUserObject(QM);
            TN.setUserObject(PLUS);
            TN = processUnary(TN);
            TN2.add(TN);
            return processUnary(TN2);
        } else
            return processUnary(TN);
    }
    
    /**
     * Replaces, in place, each child carrying the same operator object as root by that child's own
     * children. Children are gathered first and spliced afterwards so the enumeration is not
     * changed while it runs; insert detaches each grandchild from child, which is what ends the
     * while loop.
     */
    public static void processBinary(DefaultMutableTreeNode root) {
        LinkedList toRemove = new LinkedList();
        for (Enumeration E = root.children(); E.hasMoreElements();) {
	    DefaultMutableTreeNode node = 
					(DefaultMutableTreeNode)E.nextElement();
            if (node.getUserObject() == root.getUserObject())
                toRemove.add(node);
        }
        for (ListIterator LI = toRemove.listIterator(); LI.hasNext();) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode)LI.next();
            int ind = root.getIndex(child);
            root.remove(child);
            while (child.getChildCount() > 0) {
                root.insert((MutableTreeNode)child.getChildAt(0),ind);
                ind++;
            }
        }
    }
    
    /**
     * A repeated operator such as "a??" collapses to the child. PLUS over QM swaps the two user
     * objects, leaving the nodes in place, so (a?)+ takes the same QM(PLUS(a)) shape as a*. A leaf
     * child holds a String, which never equals an operator.
     */
    public static DefaultMutableTreeNode processUnary(DefaultMutableTreeNode root) {
	DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(0);
        if (root.getUserObject() == child.getUserObject())
            return child;
        if ((root.getUserObject() == PLUS) && (child.getUserObject() == QM)) {
            root.setUserObject(QM);
            child.setUserObject(PLUS);
        }
        return root;
    }
    
    /**
     * Returns a new Holder tree shaped like node1 where it matches node2, or null. Leaves match
     * only on equal names, and PLUS and QM unify their single children. CON tries strict
     * position-by-position pairing first and then the reordering and deleting match, while DIS
     * goes straight to the latter.
     */
    public static DefaultMutableTreeNode unifyTwo(DefaultMutableTreeNode node1
				, DefaultMutableTreeNode node2) {
        Object obj1 = node1.getUserObject();
        Object obj2 = node2.getUserObject();
        
	Holder holder = new Holder();
	DefaultMutableTreeNode result = new DefaultMutableTreeNode();
	result.setUserObject(holder);
       
        // When node1 is CON or DIS and the operators differ, node2 is retried as a one-child node
        // of node1's operator; for example, CON(a,b) against leaf a retries as CON(a,b) against
        // CON(a), which succeeds by deleting b.
        if ((obj1 != obj2) &&
		(!((obj1 instanceof String) && (obj2 instanceof String)))) {
            //wrap node2 into a node with node1's operator and retry
            if ((obj1 == CON) || (obj1 == DIS)) {
		DefaultMutableTreeNode newNode = 
					new DefaultMutableTreeNode(obj1);
                DefaultMutableTreeNode parent = 
					(DefaultMutableTreeNode)node2.getParent();
                int ind = -1;
                // add detaches node2 first, so ind is still its slot for the wrapper; a failed
                // retry restores the old order, and a successful one leaves the wrapper in node2's
                // tree.
                if (parent != null) ind = parent.getIndex(node2);
		newNode.add(node2);
                if (parent != null) parent.insert(newNode,ind);
                DefaultMutableTreeNode wrapped = unifyTwo(node1,newNode);
                if ((wrapped == null) && (parent != null)) {
                    parent.insert(node2,ind);
                    parent.remove(newNode);
                }
                return wrapped;
            }
            // A unary or leaf node1 facing a different kind of node cannot be unified.
            return null;
        }
        // Reached only when both operators are the same object or both nodes are leaves, whose
        // name then becomes op.
        holder.op = obj1;
        if ((obj1 == PLUS) || (obj1 == QM)) {
            DefaultMutableTreeNode unified = unifyTwo(
			(DefaultMutableTreeNode)node1.getChildAt(0),
			(DefaultMutableTreeNode)node2.getChildAt(0));
            if (unified == null) return null;
            result.add(unified);
            return result;
        }
        if (obj1 == DIS) {
            LinkedList candidates = new LinkedList();
            unifyChildrenDis(node1,node2,candidates,holder);
            if (candidates.size() == 0) return null;
            for (ListIterator LI = candidates.listIterator();LI.hasNext();) {
		result.add((DefaultMutableTreeNode)LI.next());
            }
            return result;
        }
        if (obj1 == CON) {
	    LinkedList candidates = new LinkedList();
	    // unifyStrict can add pairs before it fails, so they are cleared before the looser match
	    // fills the list again.
	    if (!unifyStrict(node1,node2,candidates)) {
	    	candidates.clear();
                unifyChildrenDis(node1,node2,candidates,holder);
	    }
            if (candidates.size() == 0) return null;
            for (ListIterator LI = candidates.listIterator();LI.hasNext();) {
		result.add((DefaultMutableTreeNode)LI.next());
            }
            return result;
	}
        //in case of leafs - they must be identical
        String input1 = (String)obj1;
        String input2 = (String)obj2;
        if (input1.compareTo(input2) == 0) return result;
        else return null;
    }
      
    /**
     * Each node1 child, in order, takes the first unused node2 child it unifies with, without
     * backtracking, and the unified trees are added in node1's order. More node1 children hand
     * over to unifyChildrenDisDel, while fewer leaves result empty so the caller returns null.
     */
    public static void unifyChildrenDis(DefaultMutableTreeNode node1,
				DefaultMutableTreeNode node2 
				,LinkedList result, Holder th) {
        LinkedList list1 = new LinkedList();
        for (Enumeration E = node1.children(); E.hasMoreElements();)
            list1.add(E.nextElement());

        LinkedList list2 = new LinkedList();
        for (Enumeration E = node2.children(); E.hasMoreElements();)
            list2.add(E.nextElement());
        
        if (list1.size() > list2.size()) {
            unifyChildrenDisDel(list1,list2,result,th);
            return;
        }
        if (list1.size() < list2.size()) {
            return;
        }
        // per[j] is the node1 index matched to node2's child j; for example, CON(a,b) against
        // CON(b,a) gives per = [1,0].
        int []per = new int[list1.size()];
        LinkedList used = new LinkedList();
        for (int i = 0; i < list1.size(); i++) {
	    DefaultMutableTreeNode child1 = (DefaultMutableTreeNode)list1.get(i);
            int j = 0;
            for (; j < list2.size(); j++) {
                if (!used.contains(list2.get(j))) {
		    DefaultMutableTreeNode child2 = 
					(DefaultMutableTreeNode)list2.get(j);
                    DefaultMutableTreeNode unified = unifyTwo(child1,child2);
                    if (unified != null) {
                        used.add(child2);
                        result.add(unified);
                        per[j] = i;
                        break;
                    }
                }
            }
            // One unmatched node1 child fails the whole match, and clearing result lets the caller
            // see that.
            if (j >= list2.size()) {
                result.clear();
                return;
            }
        }
        // Only a CON holder gets per, and it gets it even when the order is unchanged.
        if (th.op == CON) th.perm = per;
    }
       
    /**
     * Matches when node1 has more children, allowing exactly list1.size() - list2.size() of them
     * to go unmatched. Each unmatched child is listed in th.del in increasing order and unified
     * with itself, so result keeps one entry per node1 child. More unmatched children than that
     * clears result; since each node2 child is used at most once, success means every node2 child
     * was matched.
     */
    public static void unifyChildrenDisDel(LinkedList list1, LinkedList list2
				,LinkedList result, Holder th) {
        int per[] = new int[list1.size()];
        th.del = new int[list1.size() - list2.size()];
        int last = 0;
        
        LinkedList used = new LinkedList();
        for (int i = 0; i < list1.size(); i++) {
	    DefaultMutableTreeNode child1 = (DefaultMutableTreeNode)list1.get(i);
            int j = 0;
            for (; j < list2.size(); j++) {
                // Once every node2 child is taken, the remaining node1 children go straight to
                // deletion.
                if (used.size() == list2.size()) {
                    j = list2.size();
                    break;
                }
                if (!used.contains(list2.get(j))) {
		    DefaultMutableTreeNode child2 = 
						(DefaultMutableTreeNode)list2.get(j);
                    DefaultMutableTreeNode unified = unifyTwo(child1,child2);
                    if (unified != null) {
                        used.add(child2);
                        result.add(unified);
                        per[j] = i;
                        break;
                    }
                }
            }
            if (j >= list2.size()) {
                if (last >= th.del.length) {
                    result.clear();
                    return;
                }
                th.del[last] = i;
                result.add(unifyTwo(child1,child1));
                last++;
            }
        }
        // per2 renumbers the matched node1 indices as if the deleted children were gone, by
        // subtracting the count of deleted indices below each. For example, list1 (a,x,b) against
        // list2 (b,a) gives per starting [2,0] and del = [1], so per2 = [1,0]. Unlike the
        // equal-size case, perm is stored for DIS as well, but only when the order changed.
        int []per2 = new int[per.length - last];
        int ind = 0;
        boolean reordered = false;
        for (int i = 0; i < per2.length; i++) {
            per2[i] = per[i];
            for (int j = 0; (j < th.del.length) && (per[i] > th.del[j]); j++)
                per2[i]--;
            if (per2[i] != i) reordered = true;
        }
        if (reordered) th.perm = per2;
    }

    /**
     * Needs equal child counts and pairs children by position; it returns false on the first
     * failed pair, possibly after adding earlier pairs to result.
     */
    public static boolean unifyStrict(DefaultMutableTreeNode node1,
			DefaultMutableTreeNode node2, LinkedList result) {
        if (node1.getChildCount() != node2.getChildCount()) return false;

	LinkedList list1 = new LinkedList();

        for (Enumeration E = node1.children(); E.hasMoreElements();)
            list1.add(E.nextElement());

	LinkedList list2 = new LinkedList();
	for (Enumeration E = node2.children(); E.hasMoreElements();)
	    list2.add(E.nextElement());

	for (ListIterator LI1 = list1.listIterator(),LI2 = list2.listIterator();
        				LI1.hasNext(); ) {
	    DefaultMutableTreeNode tmp = unifyTwo(
			(DefaultMutableTreeNode)LI1.next(),
			(DefaultMutableTreeNode)LI2.next());
	    if (tmp == null) return false;
	    result.add(tmp);
	}
	return true;
    }
    
    public static void showTree(DefaultMutableTreeNode root, String s) {
        String s2 = new StringBuffer().append(s).append(" ").toString();
	for (Enumeration E = root.children(); E.hasMoreElements();)
	    showTree((DefaultMutableTreeNode)E.nextElement(),s2);
    }
    
    /**
     * Reads only op, not perm or del, so children come out in the order they are stored. Sequence
     * members are bracketed one by one and joined by ',', choices are joined by '|' without
     * brackets, and a single-child CON or DIS yields its child alone; for example, CON(a,DIS(b,c))
     * gives "(a),(b|c)".
     */
    public static String convertToString(DefaultMutableTreeNode root) {
	String result = "";
	if (((Holder)root.getUserObject()).op == EMPTY) return result;

	if (((Holder)root.getUserObject()).op == CON) {
	    if (root.getChildCount() == 1)
		return convertToString((DefaultMutableTreeNode)root.getFirstChild());
	    	
	    for (Enumeration E = root.children(); E.hasMoreElements();) {
	        result += "," + "(" + convertToString((DefaultMutableTreeNode)
						E.nextElement()) + ")";
	    }
	    // Drops the separator added before the first child.
	    if (result.length() > 0)
		result = result.substring(1);
	    return result;
	}

	if (((Holder)root.getUserObject()).op == DIS) {
	    if (root.getChildCount() == 1)
		return convertToString((DefaultMutableTreeNode)root.getFirstChild());
	    	
	    for (Enumeration E = root.children(); E.hasMoreElements();) {
	        result += "|" + convertToString((DefaultMutableTreeNode)
						E.nextElement());
	    }
	    if (result.length() > 0)
		result = result.substring(1);
	    return result;
	}
	if (((Holder)root.getUserObject()).op == PLUS) {
	    return new StringBuffer().append("(").append(convertToString((DefaultMutableTreeNode)root.getChildAt(0))).append(")+").toString();
	} 
	if (((Holder)root.getUserObject()).op == QM) {
	    return new StringBuffer().append("(").append(convertToString((DefaultMutableTreeNode)root.getChildAt(0))).append(")?").toString();
	}
	// Anything else is a leaf, whose op is its name.
	return (String)((Holder)root.getUserObject()).op;
    }

    /**
     * Returns two parallel lists: result[0] holds tag names and result[1], at the same index, the
     * getTransformation2 tree for dtd1's and dtd2's expressions. Tags absent from either DTD, with
     * identical expressions, whose lookup throws, or that cannot be unified are left out.
     */
    public static LinkedList[] compareTwoDTDs2(DTD dtd1,DTD dtd2) {
	LinkedList tags1 = new LinkedList();	
	LinkedList tags2 = new LinkedList();
	LinkedList[] result = new LinkedList[2];
	result[0] = new LinkedList();
	result[1] = new LinkedList();

	for (ListIterator LI = dtd1.getAllTags();LI.hasNext(); )
	    tags1.add(LI.next());
        for (ListIterator LI = dtd2.getAllTags();LI.hasNext(); )
	    tags2.add(LI.next());
	
	for (int i = 0; i < tags1.size(); i++) {
	    String tmp1 = (String)tags1.get(i);
	    String tmp2 = "";
	    int j;
	    // After this search tmp2 holds the last name tried, so the test below checks whether a
	    // match was actually found.
	    for (j = 0; j < tags2.size(); j++) {
		tmp2 = (String)tags2.get(j);
		if (tmp1.compareTo(tmp2) == 0) break;
	    }
	    if (tmp1.compareTo(tmp2) == 0) {
	        String s1, s2;
		try {
		    s1 = dtd1.getRegularExpression(tmp1);
		    s2 = dtd2.getRegularExpression(tmp2);
		} catch(Exception e) {continue;}
	        if (s1.compareTo(s2) == 0) {
	            tags1.remove(tmp1);
	            tags2.remove(tmp2);
		    // Removing tmp1 by value takes it out at i when names are unique, shifting the next
		    // tag there, so i steps back to visit it.
		    i--;
	            continue;
	        }

		DefaultMutableTreeNode tmp;
	        try {
	    	    tmp = getTransformation2(s1,s2);
	        } catch(Exception e) {
		    e.printStackTrace();
	  	    // The failure is printed and the tag stays unreported.
	  	    continue;
	        }
                result[0].add(tmp1);
		result[1].add(tmp);
		tags1.remove(tmp1);
		tags2.remove(tmp2);
		i--;
	    }
	}
	return result;
    }
}
