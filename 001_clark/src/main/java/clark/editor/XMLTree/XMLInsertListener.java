/*
 * Shows a popup menu of element names that may be inserted as a child of a given DOM node at a
 * given position, and inserts the one the user picks. The constructor takes the names of the
 * parent's children that come before the insertion position, with every non-element child counted
 * as "#PCDATA". It asks the DTD which names may follow that sequence and lists them in sorted
 * order between a "<cancel>" entry and an "<other>" entry. The same listener handles every menu
 * item. Choosing a listed name, or typing one through "<other>", passes the parent, tag and
 * position to the tree model's insertNewNode.
 */
package clark.editor.XMLTree;

import clark.common.DOMUtils;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.events.ClarkEvent;
import clark.w3c.dom.Node;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

public class XMLInsertListener implements java.awt.event.ActionListener,clark.events.TopicPublisher {
    /**
     * dtd may be null, in which case only "<cancel>" and "<other>" are offered; pos is the child
     * index at which the new node is inserted.
     */
    DTD dtd; Node parent; int pos; JTree father;

    XMLInsertListener(JTree father,DTD dtd,int x, int y,Node parent, int pos) {
        this.dtd=dtd;
        this.parent=parent;
        this.pos=pos;
        this.father = father;
        JPopupMenu jpm = new JPopupMenu();
        JMenuItem jmi = new JMenuItem("<cancel>");
        jmi.addActionListener(this);
        jpm.add(jmi);
        if(dtd!=null) {
            XMLTreeModelZ model = (XMLTreeModelZ) father.getModel();
            LinkedList nodelist =DOMUtils.pickChildren(parent);
            // Trims the child list to its first pos entries so the DTD sees only the siblings to
            // the left of the insertion point; for example, with 5 children and pos 2, indices 4,
            // 3 and 2 are removed and two children remain.
            for(int i=nodelist.size()-1;i>=pos;i--) nodelist.remove(i);
            LinkedList temp = new LinkedList();
            Node node;
            for(ListIterator i = nodelist.listIterator();i.hasNext();) {
                if((node=(Node)i.next()).getNodeType()==Node.ELEMENT_NODE) temp.add(node.getNodeName());
                else temp.add("#PCDATA");
            }
            ListIterator choice = null;
            try {
                // If this throws, or returns null, no names are added and the menu keeps just its
                // two fixed entries.
                choice = dtd.choice(parent.getNodeName(),temp.listIterator());
            }
            catch(Exception e) {
                //do nothing			
            }
            String s;
            if(choice!=null) {
                temp = new LinkedList();
                for(;choice.hasNext();) temp.add(choice.next());
                // The names are sorted before the items are created, so the menu lists them in
                // that order.
                XMLTreeModelZ.sortStringList(temp);
                for(choice=temp.listIterator();choice.hasNext();)
                    if((s=(String)choice.next()).compareTo("#PCDATA") != 0) {
                        jmi = new JMenuItem(s);
                        jmi.addActionListener(this);
                        jpm.add(jmi);
                    }
            }
        }
        jmi = new JMenuItem("<other>");
        jmi.addActionListener(this);
        jpm.add(jmi);
        // x and y are coordinates relative to the tree component.
        jpm.show(father,x,y);
    }
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // The action command is the menu item's label, so a listed item's label is used directly
        // as the new tag name.
        if(e.getActionCommand().equals("<cancel>")) return;
        if(e.getActionCommand().equals("<other>")) {
            String tag = JOptionPane.showInputDialog(ClarkEditor.clarkFrame,"Enter new tag");
            // showInputDialog returns null when the dialog is cancelled; an empty entry also
            // inserts nothing.
            if(tag==null || tag.compareTo("")==0) return;
            Hashtable info = new Hashtable();
            XMLTreeModelZ model = (XMLTreeModelZ) father.getModel();
            LinkedList nodelist =DOMUtils.pickChildren(parent);
            Node left;
            if(pos==0) left=null;
            else left=(Node)nodelist.get(pos-1);
            ((XMLTreeModelZ)father.getModel()).insertNewNode(parent,tag,pos);
            return;
        }
        XMLTreeModelZ model = (XMLTreeModelZ) father.getModel();
        LinkedList nodelist =DOMUtils.pickChildren(parent);
        Node left;
        if(pos==0) left=null;
        else left=(Node)nodelist.get(pos-1);
        ((XMLTreeModelZ)father.getModel()).insertNewNode(parent,e.getActionCommand(),pos);
    }
    public void topicHandleResponse(ClarkEvent evt,ClarkEvent resp) { ; }

}
