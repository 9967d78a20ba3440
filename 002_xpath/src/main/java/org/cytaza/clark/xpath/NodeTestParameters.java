/*
 * Mode number and normalize flag, read back through NodeTest.getParams when a test's value holds
 * one.
 */
package org.cytaza.clark.xpath;

import java.io.Serializable;

public class NodeTestParameters implements Serializable {
    int mode;
    boolean normalize;

    public NodeTestParameters(int mode, boolean normalize) {
        this.mode = mode;
        this.normalize = normalize;
    }

    public int getMode() {
        return mode;
    }

    public boolean getNormalize() {
        return normalize;
    }
}
