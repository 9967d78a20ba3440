package clark.editor;

import clark.editor.XMLTree.XMLTree;
import clark.loader.Loader;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The tree popup's editing items (XMLTree.actionPerformed with the popup labels) on the selected
 * nodes of the current document, and Edit > Undo (the document's UndoManager).
 */
public class TreeEditingTest {

    static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** a document loaded, shown and made current, as File > Import XML does */
    static Long open(String name, String xml) throws Exception {
        TestProgram.start();
        File dtd = write(name + ".dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n"
            + "<!ELEMENT p (#PCDATA|b)*>\n<!ATTLIST p n CDATA \"1\">\n<!ELEMENT b (#PCDATA)>\n]>\n");
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        File in = write(name + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE doc SYSTEM \"" + name + ".dtd\">\n" + xml);
        final Long id = Loader.loadDocument(in.getAbsolutePath(), null, (short) 1);
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.showDocument(id);
                    // the frame is not on screen, so no activation makes it current
                    ClarkEditor.MEMORY.setCurrent(id);
                }
            });
        return id;
    }

    /** the markup of a subtree, without attributes */
    static String text(Node n) {
        if (n.getNodeType() == Node.TEXT_NODE)
            return n.getNodeValue();
        if (n.getNodeType() == Node.COMMENT_NODE)
            return "<!--" + n.getNodeValue() + "-->";
        String s = "<" + n.getNodeName() + ">";
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            s += text(c);
        return s + "</" + n.getNodeName() + ">";
    }

    static Element root(Long id) {
        return ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
    }

    /** selects the nodes in the tree and chooses the popup item */
    static void popup(final String item, final Node[] nodes) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    XMLTree tree = ClarkEditor.clarkFrame.m_xmlTree;
                    TreePath[] paths = new TreePath[nodes.length];
                    for (int i = 0; i < nodes.length; i++) {
                        LinkedList l = new LinkedList();
                        for (Node n = nodes[i]; n != null; n = n.getParentNode())
                            l.addFirst(n);
                        paths[i] = new TreePath(l.toArray());
                    }
                    tree.getSelectionModel().setSelectionPaths(paths);
                    tree.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, item));
                }
            });
    }

    static boolean undo(Long id) {
        return ClarkEditor.MEMORY.getDocumentUndo(id).undo(ClarkEditor.MEMORY.getDocumentDTD(id),
                                                           clark.validator.Validator.getCurrentErrors());
    }

    @Test
    public void deleteSubtreeAndNodeThenUndo() throws Exception {
        Long id = open("tree1", "<doc><p>a<b>x</b>c</p><p>d</p></doc>");
        Element p1 = (Element) root(id).getFirstChild();
        popup("Delete Subtree", new Node[] {p1.getNextSibling()});
        assertEquals("<doc><p>a<b>x</b>c</p></doc>", text(root(id)));

        // the node goes, its children stay in its place, the texts joined by a space
        popup("Delete Node", new Node[] {p1.getFirstChild().getNextSibling()});
        assertEquals("<doc><p>a x c</p></doc>", text(root(id)));
        assertNull(p1.getFirstChild().getNextSibling());

        assertTrue(undo(id));
        assertEquals("<doc><p>a<b>x</b>c</p></doc>", text(root(id)));
        assertTrue(undo(id));
        assertEquals("<doc><p>a<b>x</b>c</p><p>d</p></doc>", text(root(id)));
    }

    @Test
    public void copyCutAndPaste() throws Exception {
        Long id = open("tree2", "<doc><p>a<b>x</b></p><p>d</p></doc>");
        Element p1 = (Element) root(id).getFirstChild();
        Element p2 = (Element) p1.getNextSibling();
        popup("Copy", new Node[] {p2});
        popup("Paste As Sibling", new Node[] {p1});
        assertEquals("<doc><p>a<b>x</b></p><p>d</p><p>d</p></doc>", text(root(id)));

        popup("Cut", new Node[] {p1.getLastChild()});
        assertEquals("<doc><p>a</p><p>d</p><p>d</p></doc>", text(root(id)));
        popup("Paste As Child", new Node[] {p2});
        assertEquals("<doc><p>a</p><p>d</p><p><b>x</b>d</p></doc>", text(root(id)));
    }

    @Test
    public void insertTextAndCommentChildren() throws Exception {
        Long id = open("tree3", "<doc><p><b>x</b></p><p>d</p></doc>");
        Element p1 = (Element) root(id).getFirstChild();
        Element p2 = (Element) p1.getNextSibling();
        popup("Insert Comment Child", new Node[] {p1});
        popup("Insert Text Child", new Node[] {p1, p2});
        // no new text beside the text p2 starts with
        assertEquals("<doc><p> <!-- --><b>x</b></p><p>d</p></doc>", text(root(id)));
        assertTrue(ClarkEditor.MEMORY.isModified(id));
    }
}
