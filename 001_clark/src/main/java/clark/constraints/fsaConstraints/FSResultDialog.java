/*
 * Displays the outcome of a regular expression constraint in a modal dialog owned by the editor's
 * main frame. The constructor shows the constraint's name and expression above two lists, one
 * built from the approved nodes and one from the rejected nodes. Each list entry is the node's
 * XPath position. When the user selects an entry, its index is mapped back to the node in the
 * matching LinkedList, and that node is published through the editor's event manager. The Close
 * button disposes the dialog.
 */
package clark.constraints.fsaConstraints;

import clark.editor.ClarkEditor;
import clark.events.ClarkEvent;
import clark.events.TopicPublisher;
import clark.statistics.NodeInfo;
import clark.w3c.dom.Node;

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
 * Shows the result of applying a regular expression constraint: the context nodes whose content
 * matches it and those that do not. Selecting a node selects it in the editor.
 */
public class FSResultDialog extends JDialog
                            implements ActionListener, ListSelectionListener, TopicPublisher {

    /**
     * The node lists are kept because the JLists hold only XPath strings; valueChanged needs these
     * lists to turn a selected index back into a node.
     */
    private LinkedList approved;
    private LinkedList rejected;
    /**
     * valueChanged compares the event source with approvedList by identity to decide which node
     * list to read.
     */
    private JList approvedList;
    private JList rejectedList;

    public FSResultDialog(FSConstraint consr, LinkedList approved, LinkedList rejected) {
        super(ClarkEditor.clarkFrame, "Regular Expression Constraint Result", true);
        this.approved = approved;
        this.rejected = rejected;

        JPanel jp = new JPanel(new BorderLayout());

        JPanel info = new JPanel(new GridLayout(2, 1));
        info.setBorder(BorderFactory.createTitledBorder("Constraint"));
        info.add(new JLabel("Name: " + consr.getName()));
        info.add(new JLabel("Expression: " + consr.getExpr()));
        jp.add(info, BorderLayout.NORTH);

        JPanel lists = new JPanel(new GridLayout(1, 2));
        approvedList = createList(approved);
        JScrollPane sp = new JScrollPane(approvedList);
        // The count in the title is the size of the list passed in, so three approved nodes give
        // "Valid (3)".
        sp.setBorder(BorderFactory.createTitledBorder("Valid (" + approved.size() + ")"));
        sp.setPreferredSize(new Dimension(250, 250));
        lists.add(sp);
        rejectedList = createList(rejected);
        sp = new JScrollPane(rejectedList);
        sp.setBorder(BorderFactory.createTitledBorder("Invalid (" + rejected.size() + ")"));
        sp.setPreferredSize(new Dimension(250, 250));
        lists.add(sp);
        jp.add(lists, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton close = new JButton("Close");
        close.addActionListener(this);
        buttonPanel.add(close);
        // As the default button, Close is also pressed by Enter.
        getRootPane().setDefaultButton(close);
        jp.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(jp);
        // pack must run first, so that setLocationRelativeTo centres a dialog whose size is
        // already known.
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Each node is shown by its XPath position, in the order of the list.
     */
    private JList createList(LinkedList nodes) {
        // Entries are added in iteration order, so entry i of the JList stands for element i of
        // nodes; valueChanged depends on this.
        Vector v = new Vector();
        ListIterator lit = nodes.listIterator();
        while (lit.hasNext())
            v.add(NodeInfo.evalXPathExpr((Node) lit.next()));
        JList list = new JList(v);
        // Single selection means getSelectedIndex identifies exactly one node.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        return list;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events, such as those fired while the mouse drags, are skipped, so only the
        // settled selection is published.
        if (e.getValueIsAdjusting()) return;
        JList list = (JList) e.getSource();
        int index = list.getSelectedIndex();
        // The index is -1 when the selection has been cleared, and nothing is published then.
        if (index == -1) return;
        Node node = (Node) (list == approvedList ? approved : rejected).get(index);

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
