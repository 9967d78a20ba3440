package clark.newDOM;

import clark.w3c.dom.Node;
import clark.w3c.dom.NodeList;

import java.util.ArrayList;

/**
* The NodeList returned by the nodes: a fixed list of nodes collected when it is built.
*/
public class ClarkNodeList implements NodeList {

    private ArrayList nodes = new ArrayList();

    public ClarkNodeList() {
    }

    void add(Node node) {
        nodes.add(node);
    }

    public Node item(int index) {
        if (index < 0 || index >= nodes.size()) {
            return null;
        }
        return (Node) nodes.get(index);
    }

    public int getLength() {
        return nodes.size();
    }
}
