/*
 * Displays the results of the number constraint checks in a modal dialog owned by the editor's
 * main frame. The dialog stacks one titled block per entry of results. Each block shows the
 * context, the XPath and the two limits, above a Passed list and a Failed list of node XPath
 * positions. createListPane records each JList with its node list in listNodes. valueChanged uses
 * that record to turn a selected index back into a node and publish it through the editor's event
 * manager. Close disposes the dialog.
 */
package clark.constraints.numberConstraints;

import clark.editor.ClarkEditor;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.statistics.NodeInfo;
import clark.w3c.dom.Node;
import clark.xpath.AtomicObject;
import clark.xpath.GeneralNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the result of checking the number constraints: one block per applied constraint, with
 * the context nodes that passed and those that failed. Selecting a node selects it in the editor.
 */
public class NCResultDialog extends JDialog
                            implements ActionListener, ListSelectionListener, TopicPublisher {

    /**
     * The node list shown by each JList.
     */
    private Hashtable listNodes = new Hashtable();

    /**
     * @param results one LinkedList[3] per constraint: [0] the matched context nodes, [1] the
     * unmatched ones, [2] {context, xpath, minimum limit, maximum limit}
     */
    public NCResultDialog(Vector results) {
        super(ClarkEditor.clarkFrame, "Number Constraints Result", true);

        // A vertical BoxLayout stacks the blocks top to bottom, in the order of results.
        JPanel blocks = new JPanel();
        blocks.setLayout(new BoxLayout(blocks, BoxLayout.Y_AXIS));
        for (int i = 0; i < results.size(); i++) {
            // Each entry must be a LinkedList array with at least three elements; the passed
            // nodes, failed nodes and constraint description are read from indices 0, 1 and 2.
            LinkedList[] res = (LinkedList[]) results.get(i);
            LinkedList cons = res[2];

            JPanel block = new JPanel(new BorderLayout());
            // Blocks are numbered from 1, so the first entry is titled "Constraint 1".
            block.setBorder(BorderFactory.createTitledBorder("Constraint " + (i + 1)));
            JPanel info = new JPanel(new GridLayout(2, 1));
            // The context and the XPath are shown through their toString text.
            info.add(new JLabel("Context: " + cons.get(0) + "    XPath: " + cons.get(1)));
            info.add(new JLabel("Minimum: " + limitText((GeneralNode) cons.get(2))
                                + "    Maximum: " + limitText((GeneralNode) cons.get(3))));
            block.add(info, BorderLayout.NORTH);

            JPanel lists = new JPanel(new GridLayout(1, 2));
            lists.add(createListPane("Passed", res[0]));
            lists.add(createListPane("Failed", res[1]));
            block.add(lists, BorderLayout.CENTER);
            blocks.add(block);
        }
        // The glue takes up spare height, so that the blocks stay packed at the top.
        blocks.add(Box.createVerticalGlue());

        JPanel jp = new JPanel(new BorderLayout());
        JScrollPane sp = new JScrollPane(blocks);
        // The preferred size is 560 wide, and 420 high with more than one constraint or 260 with
        // one; the scroll pane handles taller content.
        sp.setPreferredSize(new Dimension(560, results.size() > 1 ? 420 : 260));
        jp.add(sp, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton close = new JButton("Close");
        close.addActionListener(this);
        buttonPanel.add(close);
        getRootPane().setDefaultButton(close);
        jp.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(jp);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * A numeric limit shows its value; the defaults of an empty limit show as "none"; a limit
     * given as XPath is evaluated for each context node.
     */
    private String limitText(GeneralNode limit) {
        // Only an AtomicObject whose getType() is 3 is read as a Double, and its target is cast
        // without a check; any other GeneralNode falls through to the XPath label.
        if (limit instanceof AtomicObject && ((AtomicObject) limit).getType() == 3) {
            double d = ((Double) ((AtomicObject) limit).getTarget()).doubleValue();
            // Either extreme double shows "none". Any other value is printed through string
            // concatenation, so a limit of 2 shows "2.0".
            if (d == Double.MAX_VALUE || d == -Double.MAX_VALUE)
                return "none";
            return "" + d;
        }
        return "XPath (per context)";
    }

    private JScrollPane createListPane(String title, LinkedList nodes) {
        Vector v = new Vector();
        ListIterator lit = nodes.listIterator();
        while (lit.hasNext())
            v.add(NodeInfo.evalXPathExpr((Node) lit.next()));
        JList list = new JList(v);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Five visible rows keep each block short when there are many blocks.
        list.setVisibleRowCount(5);
        list.addListSelectionListener(this);
        // The JList is the key, so valueChanged can find the node list of whichever list fired;
        // index i in the JList stands for element i of nodes.
        listNodes.put(list, nodes);
        JScrollPane sp = new JScrollPane(list);
        // The count is the size of the node list, so four failed nodes give "Failed (4)".
        sp.setBorder(BorderFactory.createTitledBorder(title + " (" + nodes.size() + ")"));
        return sp;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events fired while the selection is still changing are skipped.
        if (e.getValueIsAdjusting()) return;
        JList list = (JList) e.getSource();
        int index = list.getSelectedIndex();
        // The index is -1 when the selection has been cleared, and nothing is published then.
        if (index == -1) return;
        Node node = (Node) ((LinkedList) listNodes.get(list)).get(index);

        Hashtable table = new Hashtable();
        table.put("NODE", node);
        // The node goes under the key "NODE", with this dialog as the event source.
        ClarkEditor.EVENT_MANAGER.topicPublish(new ClarkEvent(2007, 0, true, this, table));
    }

    public void actionPerformed(ActionEvent e) {
        // A JButton's action command defaults to its label, so this test depends on the button
        // text staying "Close".
        if (e.getActionCommand().equals("Close"))
            dispose();
    }

    /**
     * Responses to the published event are ignored.
     */
    public void topicHandleResponse(ClarkEvent request, ClarkEvent response) {
    }

}
