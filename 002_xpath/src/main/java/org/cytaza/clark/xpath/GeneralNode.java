/*
 * Base of compiled expression nodes, each evaluated against a DOM context node.
 */
package org.cytaza.clark.xpath;

import org.w3c.dom.Node;

public abstract class GeneralNode {
      public abstract short getNodeType();
      public abstract AtomicObject eval(Node node) throws ParseException;
      public abstract boolean checkNodeListResult();
      public abstract short getReturnType();
}
