package clark.validator;

import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.statistics.NodeInfo;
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
 * The class <code>Errors</code> handles errors for a single document. It stores
 * errors for each node and for the entire document. It stores errors for
 * attributes too. It handles <code>ID</code> and <code>IDREF</code> errors. It
 * stores the errors in an injective manner, for example if an error like "Invalid
 * ID \"" + value + "\"!" is in a node for the second time it is omitted, but if it is
 * in a node with another value it is added.
 * @see clark.editor.ClarkEditor
 * @see clark.dtd.DTD
 * @see clark.w3c.dom.Node
 */
public class Errors {

    /** stores all errors for elements, attributes, texts etc. (except for ID-Attributes) */
    Hashtable errors;

    /** stores all errors for attributes */
    Hashtable attrErrors;

    /** stores all missplaced элементы */
    Set missplaced;

    /** stores constraint errors */
    Hashtable allChildrenInvalid;

    /** stores id attributes and the correspond ids */
    Hashtable ids;

    /** stores all idref attributes */
    Set idrefs;

    //constants for error message evaluation for getErrorsForNode
    public static final short MISPLACED = 1;
    public static final short ELEMENT_UNKNOWN = 2;
    public static final short ELEMENT_OTHERS = 4;
    public static final short ATTRIBUTE_ID_IDREF = 8;
    public static final short ATTRIBUTE_OTHERS = 16;
    public static final short CONSTRAINT = 32;
    public static final short ALL = 63;
    
    public Errors() {
        errors = new Hashtable();
        attrErrors = new Hashtable();
        missplaced = new HashSet();
        allChildrenInvalid = new Hashtable();
        ids = new Hashtable();
        idrefs = new HashSet();
    }

    /**
     * Returns the validity (as boolean) of a node (internally concatenates results for node and attributes) <br><br>
     * If validation is switched off then valid is always <code>true</code>.<br>
     * The validation status is obtained from  <code>ClarkEditor.SYSINFO.isValidating()</code>
     */
    public boolean isValid(Node node) {
        // With validation off every node is reported valid, whatever the stores hold.
        if (!ClarkEditor.SYSINFO.isValidating())
            return true;

        // check errors hashtable
        if (errors.containsKey(node) || missplaced.contains(node) || allChildrenInvalid.containsKey(node))
            return false;

        // check attributes and attribute errors 
        NamedNodeMap attrs = node.getAttributes();
        // Nodes without an attribute map (for example text) have nothing more to check.
        if (attrs == null)
            return true;

        Attr a;
        for (int i = 0; i < attrs.getLength(); i++) {
            a = (Attr) attrs.item(i);
            // An attribute's errors make its element invalid as well.
            if (errors.containsKey(a) || attrErrors.containsKey(a))
                return false;
        }

        return true;
    }

    private Object[] getErrors(Node n) {
        return (Object[]) errors.get(n);
    }

    private Object[] getAttrErrors(Node a) {
        return (Object[]) attrErrors.get(a);
    }

    public void put(Node n, Object text) {

        Object[] e = (Object[]) errors.get(n);
        if (e == null) {
            // Two slots are enough for most nodes; add grows the array when more messages arrive.
            e = new Object[2];
            errors.put(n, e);
        }

        // add may return a larger copy, so the map entry is replaced only when the array actually
        // changed.
        Object[] tmp = add(e, text);
        if (tmp != e) {
            errors.put(n, tmp);
        }
    }

    public void putAttrError(Attr a, String text) {

        Object[] e = (Object[]) attrErrors.get(a);
        if (e == null) {
            e = new Object[2];
            attrErrors.put(a, e);
        }

        Object[] tmp = add(e, text);
        if (tmp != e) {
            attrErrors.put(a, tmp);
        }
    }

    public void putConstraintError(Node n, String text) {

        Object[] e = (Object[]) allChildrenInvalid.get(n);
        if (e == null) {
            e = new Object[2];
            allChildrenInvalid.put(n, e);
        }

        Object[] tmp = add(e, text);
        if (tmp != e) {
            allChildrenInvalid.put(n, tmp);
        }
    }

    /** Clears all constraint errors 
     */
    public void clearConstraintErrors() {
        allChildrenInvalid.clear();
    }

    /**
     * Removes a single error message from an attribute
     * @param a an <code>Attr</code> where we're removing the error message
     * @param text a <code>String</code> a message to remove
     */
    public void removeAttrError(Attr a, String text) {

        Object[] e = (Object[]) attrErrors.get(a);
        if (e == null)
            return;

        for (int i = 0; i < e.length; i++) {
            // Matching ignores case, but the entry removed is the stored string itself, so remove
            // then finds it by equals.
            if (e[i] != null && ((String) e[i]).compareToIgnoreCase(text) == 0) {
                remove(e, (String) e[i]);
                break;
            }
        }

        // An attribute whose last message has gone is dropped from the map, so isValid and
        // hasErrors stop seeing it.
        if (size(e) == 0) {
            attrErrors.remove(a);
        }
    }

    public void putMissplaced(Node n) {
        missplaced.add(n);
    }

    public void clearMissplaced(Node n) {
        missplaced.remove(n);
    }

    public void clear(Node n) {
        // Attribute nodes are cleared only from the attribute table; other nodes only from the
        // general table.
        if (n.getNodeType() == Node.ATTRIBUTE_NODE)
            clearAttrErrors((Attr) n);
        else
            errors.remove(n);
    }

    public void clearAttrErrors(Attr a) {
        attrErrors.remove(a);
    }

    /**
     * ID and IDREF registrations are always cleared. Constraint errors survive unless the caller
     * asks to drop them.
     */
    public void clearAll(boolean clearConstraintErrors) {
        errors.clear();
        missplaced.clear();
        attrErrors.clear();
        ids.clear();
        idrefs.clear();
        if (clearConstraintErrors)
            allChildrenInvalid.clear();
    }

    /**
     * true if any of the errors, missplaced, attrErrors or constraint error stores has entries.
     */
    public boolean hasErrors() {
        return (
            errors.size() > 0
                || missplaced.size() > 0
                || attrErrors.size() > 0
                || allChildrenInvalid.size() > 0);
    }

    /**
     * Obtains an array of the errors for certain node and its attributes.
     * Returns an array of two arrays: the first contains the error messages,
     * the second the corresponding error masks.<br>
     * <code>{messages, masks} = getErrorsForNode(Node n, ALL);</code><br>
     * <code>{messages, masks} = getErrorsForNode(Node n, MISPLACED | ELEMENT_UNKNOWN);</code><br>
     * @param n a <code>Node</code> получить errors for that node
     * @param mask a <code>short</code> an ORed кретирий какие errors to obtain
     * @return a <code>Object[][]</code> or <code>null</code> if there are no matching errors
     * @see #ALL
     * @see #MISPLACED
     * @see #ELEMENT_UNKNOWN
     */
    public Object[][] getErrorsForNode(Node n, short mask) {

        // With validation off no errors are reported, even if some are stored.
        if (!ClarkEditor.SYSINFO.isValidating())
            return null;

        Vector errorStr = new Vector();
        Vector errorMasks = new Vector();
        Vector errors_respective = null;
        
        if (
            (mask & MISPLACED) != 0
                && missplaced.contains(n)) {

            // Misplaced nodes store no message; the text is built on demand and reads the parent
            // node's name.
            errorStr.add(
                    "Element \""
                        + n.getNodeName()
                        + "\" not allowed as a child at that position for element \""
                        + n.getParentNode().getNodeName()
                        + "\"");
            errorMasks.add(new Short(MISPLACED));
        }

        // Either element flag selects all stored messages of the node; the per-message masks
        // returned alongside let the caller tell the two classes apart.
        if (((mask & ELEMENT_UNKNOWN) != 0
            || (mask & ELEMENT_OTHERS) != 0)
            && errors.containsKey(n)) {
            errors_respective = refineArray( getErrors(n) );
            errorStr.addAll(errors_respective);
            errorMasks.addAll(getAllErrorMasks(errors_respective));
        }

        if (
            (mask & CONSTRAINT) != 0
                && allChildrenInvalid.containsKey(n)) {

            // Constraint messages carry no class prefix, so each one is given the CONSTRAINT mask
            // directly.
            Vector temp = refineArray((Object[]) allChildrenInvalid.get(n));
            errorStr.addAll(temp);
            for( int i=0; i<temp.size(); i++)
                errorMasks.add(new Short(CONSTRAINT));
        }

        NamedNodeMap attrs = n.getAttributes();
        if (attrs != null) {

            for (int i = 0; i < attrs.getLength(); i++) {

                Attr a = (Attr) attrs.item(i);

                // Messages stored under an attribute in the general table are reported with the
                // element, under element masks.
                if (((mask & ELEMENT_UNKNOWN) != 0
                    || (mask & ELEMENT_OTHERS) != 0)
                    && errors.containsKey(a)) {
                    errors_respective = refineArray( getErrors(a) );
                    errorStr.addAll(errors_respective);
                    errorMasks.addAll(getAllErrorMasks(errors_respective));
                }
                
                if (((mask & ATTRIBUTE_ID_IDREF) != 0
                    || (mask & ATTRIBUTE_OTHERS) != 0)
                    && attrErrors.containsKey(a)) {
                    errors_respective = refineArray( getAttrErrors(a)) ;
                    errorStr.addAll(errors_respective);
                    errorMasks.addAll(getAllAttrErrorMasks(errors_respective));
                }
            }
        }

        // No matching message gives null instead of empty arrays.
        if (errorStr.size() == 0)
            return null;
        

        
        // result[0] and result[1] are parallel: the mask at index i belongs to the message at
        // index i.
        Object[][] result = new Object[2][];

        result[0] = errorStr.toArray();
        result[1] = errorMasks.toArray();
        
        return result;
    }


    /**
     * Obtains an array with copies of all the errors in the current document in a LinkedList<br>
     * @return a <code>LinkedList[]</code> with the effected nodes in LinkedList[0], the corresponding
     * error messages in LinkedList[1] and the corresponding error masks in LinkedList[2].
     */
    public LinkedList[] getErrorNodes(int maxErrors, short errorClassesMask) {
        
        // The three lists are parallel: entry i of each describes the same error.
        LinkedList[] retval = new LinkedList[]{ new LinkedList(), new LinkedList(), new LinkedList() };
        
        if (!ClarkEditor.SYSINFO.isValidating())
            return retval;

        if ( (errorClassesMask & MISPLACED) != 0) {
            for (Iterator iter = missplaced.iterator(); iter.hasNext();) {

                Node n = (Node) iter.next();

                retval[0].add(n);
                retval[1].add("Element \""
                        + n.getNodeName()
                        + "\" not allowed as a child at that position for element \""
                        + n.getParentNode().getNodeName()
                        + "\"");
                retval[2].add(new Short(MISPLACED));

                // maxErrors is decremented per node, not per message; once it reaches 0 the lists
                // are returned as they stand.
                if (--maxErrors <= 0)
                    return retval;
            }
        }

        // Each later section runs only while budget is left. Inside a section a node's messages
        // are all added before the budget is checked, so the lists can hold more than maxErrors
        // entries.
        if ( (
                (errorClassesMask & ELEMENT_UNKNOWN) != 0
                || (errorClassesMask & ELEMENT_OTHERS) != 0
            )
            && maxErrors > 0) {
                // iterate over all nodes
                for( Enumeration nodes = errors.keys(); nodes.hasMoreElements(); ) {
                    // evaluate node
                    Node temp = (Node) nodes.nextElement();
                    // get node errors
                    Object[] nodeErrors = getErrors(temp);
                    // iterate over each error
                    for( int i=0; i< nodeErrors.length; i++ ) {
                        if (nodeErrors[i] == null)
                            continue;
                            
                        short tempMask = getErrorMask(nodeErrors[i].toString());

                        // Messages whose class is not in the mask are skipped, but the node still
                        // uses up one unit of the budget.
                        if ( (tempMask & errorClassesMask) != 0 ) {
                            retval[0].add(temp);
                            retval[1].add( nodeErrors[i] );
                            retval[2].add( new Short(tempMask) );
                        }
                    }
                    
                    if (--maxErrors <= 0)
                        return retval;
                }
            }
          
        if ( (
               (errorClassesMask & CONSTRAINT) != 0
            )
            && maxErrors > 0) {
            // iterate over all nodes
            for( Enumeration nodes = allChildrenInvalid.keys(); nodes.hasMoreElements(); ) {
                // evaluate node
				Node temp = (Node) nodes.nextElement();
				// get node constraint errors
				Object[] nodeErrors = (Object[]) allChildrenInvalid.get(temp);
                // iterate over each error
                for( int i=0; i< nodeErrors.length; i++ ) {
                    if( nodeErrors[i] == null)
						continue;
						
                    retval[0].add(temp);
                    retval[1].add( nodeErrors[i] );
                    retval[2].add( new Short(CONSTRAINT) );
                }
				
                if (--maxErrors <= 0)
                    return retval;
            }
        }

        if (( 
                (errorClassesMask & ATTRIBUTE_ID_IDREF) != 0
                || (errorClassesMask & ATTRIBUTE_OTHERS) != 0
            ) 
            && maxErrors > 0) {
            for( Enumeration nodes = attrErrors.keys(); nodes.hasMoreElements(); ) {
				Node temp = (Node) nodes.nextElement();
				Object[] nodeAttrErrors = getAttrErrors(temp);
                for( int i=0; i< nodeAttrErrors.length; i++ ) {
                    if (nodeAttrErrors[i] == null) 
                        continue;

                    short tempMask = getAttrErrorMask(nodeAttrErrors[i].toString());

                    if ( (tempMask & errorClassesMask) != 0) {
                        // Attribute errors are reported against the owning element, taken from the
                        // attribute's parent node.
                        retval[0].add(temp.getParentNode());
                        retval[1].add( nodeAttrErrors[i] );
                        retval[2].add( new Short(tempMask) );
                    }
                }

                if (--maxErrors <= 0)
                    return retval;
            }
        }
        
        return retval;
    }

    /**
     * Obtains an array with copies of all the errors in the current document. The String[0]
     * contains the node information (XPath) and String[1+] contains the errors.
     * @return a <code>String[][]</code> with all errors, where each member starts with node info.
     */
    public String[][] getAllErrors() {

        // bei n missplaced => referenz speichern => aufteilen => ergebnis
        Vector effectedNodes = new Vector(missplaced.size() + errors.size() + attrErrors.size());
        Vector errorsForNodes = new Vector(missplaced.size() + errors.size() + attrErrors.size());

        for (Iterator iter = missplaced.iterator(); iter.hasNext();) {
            Node tempNode = (Node) iter.next();
                        
            effectedNodes.add(tempNode);
            
            Vector tempVec = new Vector();
            errorsForNodes.add(tempVec);
            tempVec.add(
                    "Element \""
                        + tempNode.getNodeName()
                        + "\" not allowed as a child at that position for element \""
                        + tempNode.getParentNode().getNodeName()
                        + "\"");
        }

        // errors
        for (Enumeration nodes = errors.keys(); nodes.hasMoreElements();) {

            Node node = (Node) nodes.nextElement();
            
            // One row per node. A node also found among the misplaced ones has its messages
            // appended to that node's existing row.
            int index = effectedNodes.indexOf(node);
            if ( index == -1) {
                effectedNodes.add(node);
                errorsForNodes.add(new Vector());
                index = effectedNodes.size() - 1;
            }
            
            Vector tempVec = ( (Vector) errorsForNodes.get( index ) );
            tempVec.addAll(refineArray(getErrors(node)));
        }

        // attrErrors
        for (Enumeration nodes = attrErrors.keys(); nodes.hasMoreElements();) {

            Node node = (Node) nodes.nextElement();
            
            int index = effectedNodes.indexOf(node);
            if ( index == -1) {
                effectedNodes.add(node);
                errorsForNodes.add(new Vector());
                index = effectedNodes.size() - 1;
            }
            
            Vector tempVec = ( (Vector) errorsForNodes.get( index ) );
            tempVec.addAll(refineArray(getAttrErrors(node)));
        }

        // Each row holds the node's XPath in column 0 and its messages from column 1 on.
        // Constraint errors are not included.
        String[][] result = new String[effectedNodes.size()][];

        for (int i = 0; i < effectedNodes.size(); i++) {
            result[i] = new String[((Vector) errorsForNodes.get(i)).size() + 1];
            result[i][0] = NodeInfo.evalXPathExpr((Node) effectedNodes.get(i));
            Vector temp = ((Vector) errorsForNodes.get(i));
            for (int j = 0; j < temp.size(); j++)
                result[i][j + 1] = (String) temp.get(j);
        }

        return result;
    }

    public void putID(Attr a) {

        String id_str = a.getValue();

        Object[] tmp_ids = (Object[]) ids.get(id_str);
        
        if (tmp_ids == null) {
            tmp_ids = new Object[1];
            ids.put(id_str, tmp_ids);
        }

        // Registering the same attribute twice is a no-op, so no duplicate error is raised against
        // itself.
        if (contains(tmp_ids, a)) {
            return; // already есть
        }

        // At least one other attribute already holds this value, so the new attribute gets a
        // duplicate error.
        if (size(tmp_ids) > 0) {

            // put "duplicate ID" error to the new and the first registered attribute
            putAttrError(
                    a,
                    "Duplicate ID for attribute \"" + a.getName() + "\"!");

            // The first holder is marked only when it was alone until now. A third or later holder
            // finds the first one already marked, and add would ignore the repeat anyway.
            if (size(tmp_ids) == 1) {
                Attr affected = (Attr) getFirst(tmp_ids);
                putAttrError(
                        affected,
                        "Duplicate ID for attribute \""
                            + affected.getName()
                            + "\"!");
            }
        }
        
        // The holder array may have grown, so the table must point at the returned copy.
        Object[] tmpTmp = add(tmp_ids, a);
        if ( tmp_ids != tmpTmp )
            ids.put(id_str, tmpTmp);


        // check for idrefs referencing id_Str in attrErrors
        for (Enumeration empty = attrErrors.keys();
            empty.hasMoreElements();
            ) {
            Attr val = (Attr) empty.nextElement();
            // The value is split on whitespace and each token is compared with the value. Only
            // after a matching token is the "not found" message for that key removed;
            // removeAttrError ignores keys that carry no such message.
            StringTokenizer tokenizer = new StringTokenizer(id_str);
            while (tokenizer.hasMoreTokens()) {
                String temp = tokenizer.nextToken();
                if (temp.equals(id_str)) {
                    removeAttrError(
                        val,
                        "ID \""
                            + id_str
                            + "\" for attribute \""
                            + val.getName()
                            + "\" not found!");
                    break;
                }
            }
        }
    }

    public void removeID(Attr a) {
        removeID(a, a.getValue());
    }

    public void removeID(Attr a, String value) {

        Object[] tmp_ids = (Object[]) ids.get(value);
        if (tmp_ids == null) {
            return;
        }
        
        remove(tmp_ids, a);
        // The number of holders left decides which duplicate messages to drop.
        switch ( size(tmp_ids) ) {
            case 0 :
                // With no holder left the value is unregistered, and every IDREF or IDREFS token
                // naming it gets a "not found" error.
                ids.remove(value);

                // put "not found" errors on all idrefs referencing the removed id
                for (Iterator itr = getIDRefSet().iterator(); itr.hasNext();) {
                    Attr temp = (Attr) itr.next();
                    StringTokenizer tokenizer =
                        new StringTokenizer(temp.getValue());
                    while (tokenizer.hasMoreTokens()) {
                        String tempStr = tokenizer.nextToken();
                        if (tempStr.equals(value)) {
                            putAttrError(
                                temp,
                                "ID \""
                                    + tempStr
                                    + "\" for attribute \""
                                    + temp.getName()
                                    + "\" not found!");
                        }
                    }
                }

                break;
                
            // Exactly one holder remains, so it is no longer a duplicate either and loses its
            // message too.
            case 1:
                // remove multiple id error
                removeAttrError(
                    a,
                    "Duplicate ID for attribute \"" + a.getName() + "\"!");

                Attr temp = (Attr) getFirst(tmp_ids);
                removeAttrError(
                    temp,
                    "Duplicate ID for attribute \"" + temp.getName() + "\"!");
                break;
                
            // Two or more holders remain and are still duplicates of each other, so only the
            // removed attribute loses its message.
            default :
                // remove multiple id error
                removeAttrError(
                    a,
                    "Duplicate ID for attribute \"" + a.getName() + "\"!");
                break;
        }
    }

    /**
     * Each whitespace-separated token of an IDREFS value is checked on its own. For "a b" with
     * only "a" registered, a single "not found" error is added, for "b".
     */
    public void putIDRef(Attr a) {

        idrefs.add(a);

        StringTokenizer tokenizer = new StringTokenizer(a.getValue());
        while (tokenizer.hasMoreTokens()) {
            String temp = tokenizer.nextToken();
            if (!ids.containsKey(temp)) {
                putAttrError(
                    a,
                    "ID \""
                        + temp
                        + "\" for attribute \""
                        + a.getName()
                        + "\" not found!");
            }
        }
    }

    public void removeIDRef(Attr a) {
        idrefs.remove(a);
        // All messages on the attribute are dropped, not just the "not found" ones.
        attrErrors.remove(a);
    }

    private Set getIDRefSet() {
        return idrefs;
    }

    /**
     * Clears the registered IDs and IDREFs and all attribute errors.
     *
     * @see #putID
     * @see #putIDRef
     */
    public void clearIDSets() {
        // Attribute errors other than ID ones are cleared here as well.
        idrefs.clear();
        ids.clear();
        attrErrors.clear();
    }

    private boolean contains(Object[] arr, Object o) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].equals(o))
                return true;
        }
        return false;
    }

    /**
     * Stores o in the first free slot, or returns arr unchanged if an equal entry already exists;
     * this is what keeps each store free of duplicate messages. If the array is full, a copy two
     * slots longer is returned, for example length 2 becomes length 4 with o at index 2. Callers
     * must store the returned array whenever it differs from arr.
     */
    private Object[] add(Object[] arr, Object o) {
        
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == null) {
                arr[i] = o;
                return arr;
            } else if (arr[i].equals(o))
                return arr;
        }
        
        Object[] tmp = new Object[arr.length + 2];
        System.arraycopy(arr, 0, tmp, 0, arr.length);
        tmp[arr.length] = o;
        
        return tmp;
    }

    /**
     * Clears only the first equal entry and leaves a null hole in place of compacting. For this
     * reason size and getFirst skip nulls instead of trusting the array length.
     */
    private void remove(Object[] arr, Object o) {
        
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && arr[i].equals(o)) {
                arr[i] = null;
                return;
            }
        }   
    }

    /**
     * Counts the non-null entries. A null array counts as 0, so callers need not check for a
     * missing entry first.
     */
    private int size(Object[] arr) {
        if (arr == null)
            return 0;

        int size = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null)
                size++;
        }

        return size;
    }

    /**
     * Returns the first non-null entry, or null for a null or all-empty array.
     */
    private Object getFirst(Object[] arr) {
        if (arr == null)
            return null;

        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null)
                return arr[i];
        }

        return null;
    }
    
    /**
     * Copies the non-null messages in order; a null array gives an empty Vector.
     */
    private Vector refineArray(Object[] arr) {
        
        Vector result = new Vector();

        if (arr == null)
            return result;

        for (int i = 0; i < arr.length; i++)
            if (arr[i] != null)
                result.add(arr[i]);

        return result;
    }

    private String toStr(Object[] arr) {
        if (arr == null)
            return "[]";

        String tmp = "[";
        for (int i = 0; i < arr.length; i++) {
            tmp += arr[i] + ((i < arr.length - 1) ? "," : "");
        }

        return tmp + "]";
    }

    /**
     * Removes n and if recursive is true it removes all the children of n from all the errors
     * hashtables and sets. It also removes the attributes (but only if n is an element).
     * 
     * @param recursive a <code>boolean</code> value
     */
    public void removeFromErrors( Node n, boolean recursive ) {
        
        missplaced.remove(n);
        errors.remove(n);
        allChildrenInvalid.remove(n);
        
        // Only elements carry attributes and children here, so the recursion stops at other node
        // types.
        if ( n.getNodeType() != Node.ELEMENT_NODE )
            return; // not an element, so no attributes and no children
        
		NamedNodeMap attrs = n.getAttributes();
        if (attrs != null && attrs.getLength() > 0) {
            for( int i=0; i<attrs.getLength(); i++ ) {
                Attr a = (Attr) attrs.item(i);
                // An attribute may have entries in both the attribute table and the general table,
                // so both are cleared.
                attrErrors.remove(a);
                errors.remove(a);
            }
        }
        
        if (recursive) {
            NodeList nl = n.getChildNodes();
            // The same recursive flag is passed down, so the whole subtree is cleared.
            for(int i=0; i<nl.getLength(); i++)
                removeFromErrors( nl.item(i), recursive );
        }
    }
    
    /**
     * Calls the spezialized on ID methods depending on the type if the attribute (ID or IDREF)
     * and the register status.<br>
     * If recursive is true it recurses beneath the node to register all the ID attributes.
     * If node is of Node type different than element the method returns.
     *  
     * see #removeID
     * see #putID
     * see #putIDRef
     * see #removeIDRef
     * @param register a <code>boolean</code> true if we're registering nodes or 
     * false if we're unregistering them
     * @param recursive a <code>boolean</code> value
     * @param dtd a <code>DTD</code> used to look up the attribute types
     */
    public void fixIDs( Node node, boolean register, boolean recursive, DTD dtd) {
        
        // Only elements are handled; other node types are neither scanned nor descended into.
        if ( node.getNodeType() != Node.ELEMENT_NODE )
            return;
        
        NamedNodeMap map = node.getAttributes();
        if (map != null) {
            for( int i=0; i<map.getLength(); i++ ) {
                
                Attr a = (Attr) map.item(i);
                
                try {
                    // Attribute type codes from the DTD: 2 is ID, and 3 and 4 are IDREF and
                    // IDREFS. Other codes are ignored.
                    switch (dtd.getAttributeType(node.getNodeName(), a.getName())) {

                        case 2 : // ID
                            if (register)
                                putID(a);
                            else
                                removeID(a);
                            break;

                        case 3 : // IDREF
                        case 4 : // IDREFS
                            if (register)
                                putIDRef(a);
                            else
                                removeIDRef(a);
                            break;
                    }
                } catch (Exception e) {
                    // skipping
                }
            }
        }
        
        // register and recursive are passed down unchanged, so the whole subtree is registered or
        // unregistered in one call.
        if (recursive) {
            NodeList nl = node.getChildNodes();
            for(int i=0; i<nl.getLength(); i++ ) {
                fixIDs(nl.item(i), register, recursive, dtd);
            }
        }
    }

    private short getErrorMask( String error ) {
        // Element messages are sorted into classes by their first letters and by a trailing "Y!".
        // Any message that begins with "E" but ends in "Y!" falls through to ELEMENT_OTHERS, so
        // new message texts must follow these prefixes or their mask is 0 and getErrorNodes drops
        // them.
        if ( error.startsWith("#") || error.startsWith("Re") || ( error.startsWith("E") && !error.endsWith("Y!") ) ) {
            return ELEMENT_UNKNOWN;
        } else if ( error.startsWith("Ro") || error.endsWith("Y!") || error.startsWith("C")) {
            return ELEMENT_OTHERS;
        } else {
            return 0;
        }
    }
    
    private short getAttrErrorMask( String error ) {
        // Attribute messages are classified by first letter only. The "ID ... not found!" and
        // "Duplicate ID ..." texts built in this class start with "I" and "D", so they land in
        // ATTRIBUTE_ID_IDREF.
        if ( error.startsWith("I") || error.startsWith("D") || error.startsWith("B") ) {
            return ATTRIBUTE_ID_IDREF;
        } else if ( error.startsWith("E") || error.startsWith("A") || error.startsWith("V")) {
            return ATTRIBUTE_OTHERS;
        } else {
            return 0;
        }
    }
    
    private Vector getAllErrorMasks( Vector msgs ) {
        Vector retval = new Vector();
        
        for( int i = 0; i < msgs.size(); i++ )
            retval.add(new Short(getErrorMask((String) msgs.get(i))));
            
        return retval;
    }
    
    private Vector getAllAttrErrorMasks( Vector msgs ) {
        Vector retval = new Vector();
        
        for( int i = 0; i < msgs.size(); i++ )
            retval.add(new Short(getAttrErrorMask((String) msgs.get(i))));
            
        return retval;
    }
}
