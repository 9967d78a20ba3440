package clark.editor;

import clark.common.DOMUtils;
import clark.common.NodeFilter;
import clark.memory.DOMInfo;
import clark.w3c.dom.Node;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * For each document manages the notion of current selected node.
 *
 */

public class SearchManager {


    /**
     * Propagates the search results to each document
     * established in <code>par</code> hash, except the current one.
     * @param query String the XPath query behind the search result
     *                     can be the canonical form, or any alias.
     * @param par    Hashtable (Document => LinkedList(Node))
     * @updates DOMInfo associated with each document root which has
     *          newly found nodes in this search.
     */
    static public void updateDocumentSearchResult(String query, Hashtable par) {
        // be carefull: each document has it's own set of selected nodes!
        Enumeration doci = ClarkEditor.MEMORY.getDocumentsInfo();
        while (doci.hasMoreElements()) {
            DOMInfo db = (DOMInfo)doci.nextElement();
            // The current document is skipped because the caller stores its results separately
            // through setSearchResult.
            if (ClarkEditor.MEMORY.isCurrent(db)) continue; // update is for the other documents

            // find the initial search result for this doc
            LinkedList docResult = (LinkedList)par.get(db.root);
            if (docResult == null) continue;

            // mark the new selected nodes
            db.setSearchResult(docResult);
            // Position 0 here, whereas setSearchResult uses -1; in these documents a first Next
            // lands on the second match.
            db.searchPos = 0;
            db.setXPathQuery(query);
        }
    }

    /**
     * Adds for the current selected doc
     *      a new selected nodes set (search performed).
     * @param results LinkedList the search result
     * @param query String the query behind the result
     * @param searchPos int the position in the result
     * @param filter NodeFilter
     * @updates the DOMInfo of the current document
     */
    static public void setSearchResult(LinkedList results, String query,
                                       int searchPos, NodeFilter filter) {
        DOMInfo db = ClarkEditor.MEMORY.getDocumentInfo(ClarkEditor.MEMORY.getCurrent());
        db.setSearchResult(results);
        db.setXPathQuery(query);
        db.searchPos = searchPos;
        db.searchFilter = filter;
    }


    /**
     * Moves to the next node of the search result, wrapping around,
     * and returns it.
     * @return Object the next valid Node
     */
    static public Object next() throws Exception {
        Long ib = ClarkEditor.MEMORY.getCurrent();
        if (ib == null) {
            throw new Exception("There is no current document.");
        }
        DOMInfo db = ClarkEditor.MEMORY.getDocumentInfo(ib);
        if (db.getSearchResult() != null) {
            if (db.getSearchResult().size() == 0) {
                throw new Exception("No nodes selected!");
            }
            // Advance first and wrap to 0, so searchPos always indexes a valid element before
            // get().
            db.searchPos++;
            if (db.searchPos >= db.getSearchResult().size()) {
                db.searchPos = 0;
            }

            Node n = (Node)db.getSearchResult().get(db.searchPos);
            if (DOMUtils.isAlive(n) && checkFilter(n, db)) { // was it deleted?
                return n;
            } else {
                // The increment is undone before filtering so the recursive call advances from the
                // same spot over the cleaned list; the recursion ends because filtering removes
                // every dead or filtered node or throws when none remain.
                db.searchPos--; //  undo increment
                filterSearchResult(db);
                return next();
            }
        }

        throw new Exception("Make a search first!");
    }

    /**
     * Moves to the previous node of the search result, wrapping around,
     * and returns it.
     * @return Object the previous valid Node
     */
    static public Object previous() throws Exception {
        Long ib = ClarkEditor.MEMORY.getCurrent();
        if (ib == null) {
            throw new Exception("There is no current document.");
        }
        DOMInfo db = ClarkEditor.MEMORY.getDocumentInfo(ib);
        if (db.getSearchResult() != null) {
            if (db.getSearchResult().size() == 0) {
                throw new Exception("No nodes selected!");
            }
            // Mirror of next(): step back, wrapping to the last index below zero.
            db.searchPos--;
            if (db.searchPos < 0) {
                db.searchPos = db.getSearchResult().size() - 1;
            }

            Node n = (Node)db.getSearchResult().get(db.searchPos);
            if (DOMUtils.isAlive(n) && checkFilter(n, db)) { // was it deleted?
                return n;
            } else { // undo decrement
                db.searchPos++;
                filterSearchResult(db);
                return previous();
            }
        }

        throw new Exception("Make a search first");
    }


    /**
     * Removes the deleted or filtered-out nodes from the search result
     * of the given document <code>db</code>.
     * @param db DOMInfo associated with a document
     * @updates the DOMInfo.result
     * @requires DOMInfo.result != null
     */
    static private void filterSearchResult(DOMInfo db) throws Exception {

        int posTrace = 0;
        for (ListIterator i = db.getSearchResult().listIterator(); i.hasNext(); ) {
            Node n = (Node)i.next();
            if (DOMUtils.isAlive(n) && checkFilter(n, db)) {
                posTrace++;
                continue;
            }
            i.remove();
            // Each removal at or before the current position shifts the kept position left by one,
            // so searchPos keeps pointing at the same surviving node; e.g. with pos 2, removing
            // index 0 gives pos 1.
            if (posTrace <= db.searchPos) db.searchPos--;
        }
        // An emptied result is reset to null, so later next() or previous() calls report that no
        // search has been made.
        if (db.getSearchResult().size() == 0) {
            db.setSearchResult(null);
            throw new Exception("No previous search hits found for query:\n" +
                                db.getXPathQuery());
        }
    }

    static private boolean checkFilter(Node node, DOMInfo db) {
        // No filter accepts every node.
        if (db.searchFilter == null) return true;
        return db.searchFilter.isValid(node);
    }

}
