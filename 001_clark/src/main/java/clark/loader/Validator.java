/*
 * Checks DOM elements against a DTD held in the editor's memory and records each problem in an
 * Errors object, keyed by node. The four public check methods follow one path. They reset the
 * static valid flag and run the private checkTree over element content and attributes. If the
 * element's parent is the document node, they compare its name with the DTD doctype. Finally they
 * merge the messages from AllChildrenConstrainer. getCurrentErrors and publishNewErrors connect
 * those results to the current document and to the event manager.
 */
package clark.loader;

import clark.constraints.AllChildrenConstrainer;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.editor.Errors;
import clark.editor.XMLTree.XMLTreeModelZ;
import clark.events.ClarkEvent;
import clark.w3c.dom.Attr;
import clark.w3c.dom.Element;
import clark.w3c.dom.NamedNodeMap;
import clark.w3c.dom.Node;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * Provera elemenata dokumenta prema DTD-u.
 */
public class Validator {
    /**
     * Shared by every check: each public method sets it to true, and any recorded error, including
     * those found inside the private checkTree, sets it to false; the public methods return its
     * final value.
     */
    static boolean valid = false;

    /**
     * Proverava celo podstablo zadatog elementa.
     *
     * @param root    koren podstabla koje se proverava
     * @param dtdId   identifikator DTD-a
     * @param damaged greske u koje se upisuju pronadjene greske
     * @return true ako nije pronadjena greska
     */
    public static boolean checkTree(Element root, Long dtdId, Errors damaged) {
        // Reset first so that an error from an earlier call does not make this call fail.
        valid = true;
        DTD dtd = ClarkEditor.MEMORY.getDTD(dtdId);
        // A null root returns true without touching damaged; the DTD lookup above still runs.
        if (root == null)
            return true;
        // Recursive, so every descendant element's content and attributes are checked as well.
        checkTree(root,
                dtd, damaged, true);
        // 9 = cvor dokumenta
        if (root.getParentNode().getNodeType() == 9) {
            // Runs only when the parent is the document node (type 9): with doctype "book" and
            // root "chapter" the root gets the message Root must be "book" !.
            if (!ClarkEditor.MEMORY.getDTDDoctype(dtdId).equals(root.getNodeName())) {
                damaged.put(root, "Root must be \"" + ClarkEditor.MEMORY
                        .getDTDDoctype(dtdId) + "\" !");
                valid = false;
            }
        }
        // The result holds two parallel lists, messages in [0] and the node each message belongs
        // to at the same index in [1]; null means nothing to merge.
        LinkedList[] contentError = AllChildrenConstrainer
                .applyAllChildrenConstraints(root, dtdId, false);
        if (contentError != null) {
            for (int i = 0; i < contentError[0].size(); i++) {
                damaged
                        .put((Node) contentError[1].get(i), contentError[0].get(i));
            }
            // valid is cleared only when at least one message was produced.
            if (contentError[0].size() > 0) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * A document root is handed to checkTree(Element, Long, Errors) so that the doctype check also
     * runs; any other element gets the same subtree check without it.
     */
    public static boolean checkElement(Element root, Long dtdId,
                                       Errors damaged) {
        // The null test must come first because getParentNode is called on root.
        if (root != null && root.getParentNode().getNodeType() == 9)
            return checkTree(root, dtdId, damaged);

        valid = true;
        DTD dtd = ClarkEditor.MEMORY.getDTD(dtdId);
        if (root == null)
            return true;
        checkTree(root,
                dtd, damaged, true);
        LinkedList[] contentError = AllChildrenConstrainer
                .applyAllChildrenConstraints(root, dtdId, false);
        if (contentError != null) {
            for (int i = 0; i < contentError[0].size(); i++) {
                damaged
                        .put((Node) contentError[1].get(i), contentError[0].get(i));
            }
            if (contentError[0].size() > 0) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Checks only the element's own content and attributes (recursive false) and passes true to
     * the children constraints; unlike the other checks it also returns true when no DTD is found.
     */
    public static boolean checkSingleElement(Element root, Long dtdId,
                                             Errors damaged) {
        valid = true;
        DTD dtd = ClarkEditor.MEMORY.getDTD(dtdId);
        if (root == null || dtd == null)
            return true;
        checkTree(root,
                dtd, damaged, false);
        if (root.getParentNode().getNodeType() == 9) {
            if (!ClarkEditor.MEMORY.getDTDDoctype(dtdId).equals(root.getNodeName())) {
                damaged.put(root, "Root must be \"" + ClarkEditor.MEMORY
                        .getDTDDoctype(dtdId) + "\" !");
                valid = false;
            }
        }
        LinkedList[] contentError = AllChildrenConstrainer
                .applyAllChildrenConstraints(root, dtdId, true);
        if (contentError != null) {
            for (int i = 0; i < contentError[0].size(); i++) {
                damaged
                        .put((Node) contentError[1].get(i), contentError[0].get(i));
            }
            if (contentError[0].size() > 0) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * declError is passed as the recursive flag, and valid accumulates across all listed nodes, so
     * one failing node makes the whole call false.
     */
    public static boolean checkElements(LinkedList rootList, Long dtdId,
                                        Errors damaged, boolean declError) {
        valid = true;
        DTD dtd = ClarkEditor.MEMORY.getDTD(dtdId);
        if (rootList == null || rootList.size() == 0)
            return true;
        ListIterator it = rootList.listIterator();
        Node node;
        while (it.hasNext()) {
            node = (Node) it.next();
            // 1 = cvor elementa
            if (node.getNodeType() != 1) {
                continue;
            }
            checkTree((Element) node,
                    dtd, damaged, declError);
            if (node.getParentNode().getNodeType() == 9) {
                if (!ClarkEditor.MEMORY.getDTDDoctype(dtdId).equals(node.getNodeName())) {
                    damaged.put(node, "Root must be \"" + ClarkEditor.MEMORY
                            .getDTDDoctype(dtdId) + "\" !");
                    valid = false;
                }
            }
            LinkedList[] contentError = AllChildrenConstrainer
                    .applyAllChildrenConstraints((Element) node, dtdId, true);
            if (contentError != null) {
                for (int i = 0; i < contentError[0].size(); i++) {
                    damaged
                            .put((Node) contentError[1].get(i), contentError[0].get(i));
                    // Cleared once per message, with the same effect as clearing it once.
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Proverava sadrzaj i atribute elementa prema DTD-u.
     *
     * @param root      element koji se proverava
     * @param dtd       DTD prema kome se proverava
     * @param damaged   greske u koje se upisuju pronadjene greske
     * @param recursive da li se proveravaju i elementi potomci
     */
    private static void checkTree(Element root,
                                  DTD dtd, Errors damaged, boolean recursive) {
        // Without a DTD nothing is checked and valid keeps whatever value the caller set.
        if (dtd == null) {
            return;
        }
        // Old messages for this element are removed before re-checking, so fixed errors disappear.
        damaged.clear(root);
        Node node;
        Element child;
        // Tokens are built in this children order, and the misplaced-node index below relies on
        // that order.
        LinkedList children = XMLTreeModelZ.pickChildren(root);
        if (dtd.isElementDeclared(root.getNodeName())) {
            LinkedList tokenList = new LinkedList();
            ListIterator it = new LinkedList().listIterator();
            it = children.listIterator();
            while (it.hasNext()) {
                node = (Node) it.next();
                damaged.clearMissplaced(node);
                // Element children contribute their tag name and text or CDATA children contribute
                // "#PCDATA"; other node types add no token.
                switch (node.getNodeType()) {
                    case 1: // element
                        tokenList.add(((Element) node).getTagName());
                        break;
                    case 3: // tekst
                    case 4: // CDATA sekcija
                        tokenList.add("#PCDATA");
                }
            }
            ListIterator misplacedTokens = null;
            try {
                // checkValidity returns an iterator over the tokens it could not match; a thrown
                // message is recorded on the element itself.
                misplacedTokens = dtd.checkValidity(root.getTagName(), tokenList
                        .listIterator());
            }
            catch (Exception e) {
                damaged.put(root, e.getMessage());
                valid = false;
            }
            // The leftover tokens are counted and taken as the last children: with 5 children and
            // 2 leftovers, children.get(3) is marked misplaced, and only that one node is marked.
            if (misplacedTokens != null && misplacedTokens.hasNext()) {
                // preostali tokeni odgovaraju poslednjim potomcima
                int numberMissplaced = 0;
                while (misplacedTokens.hasNext()) {
                    ++numberMissplaced;
                    misplacedTokens.next();
                }
                damaged.putMissplaced((Node) children.get(children.size()
                        - numberMissplaced));
                valid = false;
            }
            NamedNodeMap attrMap = root.getAttributes();
            if (attrMap != null) {
                Attr attr;
                // Each attribute present is removed from this list, so whatever remains afterwards
                // is a required attribute that is missing.
                LinkedList requiredAttributes = dtd
                        .getRequiredAttributes(root.getNodeName());
                for (int i = 0; i < attrMap.getLength(); i++) {
                    attr = ((Attr) attrMap.item(i));
                    damaged.clear(attr);
                    requiredAttributes.remove(attr.getName());
                    try {
                        // Types 8 and 9 hold whitespace-separated names, each checked with
                        // isEntityDeclared; type 2 attributes are registered in damaged as IDs and
                        // types 3 and 4 as ID references, without further checking here.
                        switch (dtd.getAttributeType(root.getNodeName(), attr.getName())) {
                            case 8:
                            case 9:
                                String entName;
                                // A value "a b" yields tokens a and b, and each undeclared one
                                // adds its own message to the attribute.
                                StringTokenizer st = new StringTokenizer(attr.getValue());
                                while (st.hasMoreTokens()) {
                                    entName = st.nextToken();
                                    if (!dtd.isEntityDeclared(entName)) {
                                        damaged.put(attr, "Entity \"" + entName
                                                + "\" not declared (in attribute \"" + attr
                                                .getName() + "\") !");
                                        valid = false;
                                    }
                                }
                                break;
                            case 2:
                                damaged.putID(attr);
                                break;
                            case 3:
                            case 4:
                                damaged.putIDRef(attr);
                        }
                        // An empty message means the value is acceptable; a thrown exception is
                        // recorded on the attribute the same way.
                        String errMsg = dtd.isValidValueForAttribute(root
                                .getNodeName(), attr.getName(), attr.getValue());
                        if (errMsg.length() > 0) {
                            damaged.put(attr, errMsg);
                            valid = false;
                        }
                    }
                    catch (Exception exc) {
                        damaged.put(attr, exc.getMessage());
                        valid = false;
                    }
                }
                if (requiredAttributes.size() > 0) {
                    ListIterator li = requiredAttributes.listIterator();
                    while (li.hasNext()) {
                        // One message per missing attribute, all attached to the element.
                        damaged.put(root, "Required attribute \"" + li.next()
                                + "\" for element \"" + root.getNodeName() + "\" is missing!");
                    }
                    valid = false;
                }
            }
        }
        else {
            // An undeclared element gets no content or attribute checks, but its children are
            // still visited when recursive.
            damaged.put(root, "Element \"" + root + "\" is not declared!");
            valid = false;
        }
        if (!recursive)
            return;
        // Recursion visits only element children of the same list, carrying the same DTD and
        // Errors.
        ListIterator it = children.listIterator();
        while (it.hasNext()) {
            node = (Node) it.next();
            if (node.getNodeType() == 1) {
                child = (Element) node;
                checkTree(child, dtd, damaged, recursive);
            }
        }
    }

    /**
     * Returns the error set stored for the document that memory reports as current.
     */
    public static Errors getCurrentErrors() {
        return ClarkEditor.MEMORY.getDocumentErrors(ClarkEditor.MEMORY.getCurrent());
    }

    public static void publishNewErrors(Errors newErrors) {
        // The new errors travel under the key "ERRORS" in an event with id 2008 and source
        // clarkFrame, published through the editor's event manager.
        Hashtable event = new Hashtable();
        event.put("ERRORS", newErrors);
        ClarkEvent ev = new ClarkEvent(2008, 0, true,
                ClarkEditor.clarkFrame, event);
        ClarkEditor.EVENT_MANAGER.topicPublish(ev);
    }
}
