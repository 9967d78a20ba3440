/*
 * Predicate for DOM nodes: isValid decides whether a node is accepted.
 */
package clark.common;

import clark.w3c.dom.Node;

public interface NodeFilter {
    public boolean isValid(Node node);
} // NodeFilter
