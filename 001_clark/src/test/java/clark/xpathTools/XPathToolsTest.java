/*
 * Tests the XPath tools: Insert Attribute, Insert Child, Insert Parent, Insert Sibling, Remove,
 * Rename and Transformations. Helpers write XML and a small DTD to the temp directory and load
 * them. Other helpers build the query documents the tool dialogs write and compare trees through
 * text(), a compact markup with unquoted attribute values. Queries are turned into processors by
 * UniversalProcessor.constructProcessor and run on the document opened as current, or saved to
 * internal storage and run over several stored documents. Swing work runs on the event thread,
 * while modal windows are found by polling Window.getWindows from the test thread. dtd() calls
 * TestProgram.start, so helpers that load anything must run after it.
 */
package clark.xpathTools;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.internalFiles.DocumentManager;
import clark.loader.Loader;
import clark.memory.DOMInfo;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.InitUtil;
import clark.multiApply.UniversalProcessor;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > XPath Insert Attribute / Child / Parent / Sibling, XPath Remove and XPath Rename: the
 * query each dialog writes (generateQuery), run by the processor UniversalProcessor builds for the
 * tool, on the current document and, saved and reloaded, on several stored documents.
 */
public class XPathToolsTest {

    /**
     * Overwrites any file of that name left by an earlier run, so every test starts from the text
     * it gives.
     */
    public static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    public static String dtd() throws Exception {
        // Each call starts the program and rewrites xpt.dtd; the returned value is what the
        // loaders and insertDocument take as the DTD, and the rename test compares it with a
        // stored document's dtd.
        TestProgram.start();
        // doc holds p, q and w; p may carry n and m; q holds text, p and w; w holds text only.
        // Every tool result in these tests must fit this grammar.
        File f = write("xpt.dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p|q|w)*>\n<!ATTLIST doc id CDATA #IMPLIED>\n"
            + "<!ELEMENT p (#PCDATA|w)*>\n<!ATTLIST p n CDATA #IMPLIED m CDATA #IMPLIED>\n"
            + "<!ELEMENT q (#PCDATA|p|w)*>\n<!ELEMENT w (#PCDATA)>\n]>\n");
        return Loader.loadDTD(f.getAbsolutePath(), (short) 1);
    }

    public static Document parse(String name, String xml) throws Exception {
        File f = write(name + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
        // Loaded against the DTD, so a document that does not fit it fails here rather than in a
        // tool.
        return Loader.loadDocumentAux(f.getAbsolutePath(), dtd(), (short) 1, true);
    }

    /** the markup of a subtree, attributes included */
    public static String text(Node n) {
        // Non-elements come back as their value, so text appears bare: <p n="1">one</p> gives <p
        // n=1>one</p>.
        if (n.getNodeType() != Node.ELEMENT_NODE)
            return n.getNodeValue();
        String s = "<" + n.getNodeName();
        // Attributes are written as name=value without quotes, in the order the attribute map
        // gives.
        for (int i = 0; i < n.getAttributes().getLength(); i++)
            s += " " + n.getAttributes().item(i).getNodeName() + "=" + n.getAttributes().item(i).getNodeValue();
        s += ">";
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            s += text(c);
        return s + "</" + n.getNodeName() + ">";
    }

    /** a query document: root with attributes, then children given as {name, text or null, attr, value, ...} */
    public static Document query(String root, String[] rootAttrs, String[][] children) {
        Document q = Loader.getEmptyDocument();
        Element r = q.createElement(root);
        q.appendChild(r);
        // rootAttrs is read in name/value pairs; null means the root gets none.
        for (int i = 0; rootAttrs != null && i < rootAttrs.length; i += 2)
            r.setAttribute(rootAttrs[i], rootAttrs[i + 1]);
        for (int i = 0; i < children.length; i++) {
            Element c = q.createElement(children[i][0]);
            // A null text gives an element with no text child, so {"attrInfo", null, "name", "n"}
            // yields an empty attrInfo carrying name=n.
            if (children[i][1] != null)
                c.appendChild(q.createTextNode(children[i][1]));
            // From index 2 on, the row is read as name/value pairs.
            for (int j = 2; j < children[i].length; j += 2)
                c.setAttribute(children[i][j], children[i][j + 1]);
            r.appendChild(c);
        }
        return q;
    }

    /** the queries the six dialogs write, with the tool ID each dialog gives */
    static Document insertAttr(String xpath, String name, String value, boolean skip) {
        // The boolean is stored as "y" or "n" in skipExisting.
        return query("InsertAttributeQuery", null, new String[][] {{"xpath", xpath},
            {"attrInfo", null, "name", name, "value", value, "skipExisting", skip ? "y" : "n"}});
    }

    static Document insertChild(String xpath, String type, String data, String pos) {
        // With a null position the pos attribute is left out; inserting the text "!" into p[2]
        // below relies on that.
        return query("InsertChildQuery", null, new String[][] {{"xpath", xpath},
            pos == null ? new String[] {"childInfo", null, "type", type, "data", data}
                        : new String[] {"childInfo", null, "type", type, "data", data, "pos", pos}});
    }

    static Document insertParent(String xpath, String tag) {
        return query("InsertParentQuery", null, new String[][] {{"xpath", xpath}, {"parentTag", tag}});
    }

    static Document insertSibling(String xpath, String type, String data, String dir) {
        return query("InsertSiblingQuery", null, new String[][] {{"xpath", xpath},
            {"siblingInfo", null, "type", type, "data", data, "dir", dir}});
    }

    static Document remove(String xpath, boolean subtree) {
        // remtree sits on the root element, "y" when the whole subtree goes.
        return query("removequery", new String[] {"remtree", subtree ? "y" : "n"}, new String[][] {{"xpath", xpath}});
    }

    static Document rename(String xpath, String tag) {
        return query("renamequery", null, new String[][] {{"xpath", xpath}, {"newTag", tag}});
    }

    /** as the dialog's apply does on the current document, without the confirmations */
    static boolean applyToCurrent(final int tool, final Document query) throws Exception {
        // The array carries either a Boolean or the caught exception out of the event thread;
        // catching it there keeps the original exception, whereas an exception thrown from the
        // runnable would reach invokeAndWait's caller wrapped in InvocationTargetException.
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        // Tool IDs as this file pairs them: 6 attribute, 7 child, 8 parent, 9
                        // sibling, 10 remove, 11 rename.
                        ClarkProcessor p = UniversalProcessor.constructProcessor(query, tool, null, 1);
                        p.setSilentMode(true);
                        // The Boolean is processCurrentDoc's result; removing "/zzz" selects
                        // nothing and is expected to give false.
                        result[0] = new Boolean(p.processCurrentDoc(null));
                    }
                    catch (Exception e) {
                        result[0] = e;
                    }
                }
            });
        if (result[0] instanceof Exception)
            throw (Exception) result[0];
        return ((Boolean) result[0]).booleanValue();
    }

    public static Long open(String name, String xml) throws Exception {
        Document doc = parse(name, xml);
        // The document goes into memory under its name as description, and is then shown and made
        // current on the event thread, because applyToCurrent and transform act on the current
        // document.
        final Long id = ClarkEditor.MEMORY.insertDocument(doc, dtd(), "doc", name);
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.showDocument(id);
                    ClarkEditor.MEMORY.setCurrent(id);
                }
            });
        return id;
    }

    @Test
    public void eachToolOnTheCurrentDocument() throws Exception {
        Long id = open("xpt1", "<doc><p n=\"1\">one <w>a</w></p><p>two</p><q>three</q></doc>");
        Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();

        // existing attributes are kept when skipExisting is set
        assertTrue(applyToCurrent(6, insertAttr("/p", "n", "9", true)));
        assertEquals("<doc><p n=1>one <w>a</w></p><p n=9>two</p><q>three</q></doc>", text(root));
        // the position counts the children before the new one
        assertTrue(applyToCurrent(7, insertChild("/q", "element", "w", "0")));
        // a text next to a text is joined to it with a space
        assertTrue(applyToCurrent(7, insertChild("/p[2]", "text", "!", null)));
        // The w went in at position 0 of q, before "three", and "!" was joined to "two" as "two
        // !".
        assertEquals("<doc><p n=1>one <w>a</w></p><p n=9>two !</p><q><w></w>three</q></doc>", text(root));
        // Traced from the result: direction "n" put a w after q, and "p" put one before p[1].
        assertTrue(applyToCurrent(9, insertSibling("/q", "element", "w", "n")));
        assertTrue(applyToCurrent(9, insertSibling("/p[1]", "element", "w", "p")));
        assertEquals("<doc><w></w><p n=1>one <w>a</w></p><p n=9>two !</p><q><w></w>three</q><w></w></doc>",
                     text(root));
        // The q becomes p[2]'s new parent, so the following rename addresses that p as /q[1]/p.
        assertTrue(applyToCurrent(8, insertParent("/p[2]", "q")));
        assertEquals("<doc><w></w><p n=1>one <w>a</w></p><q><p n=9>two !</p></q><q><w></w>three</q><w></w></doc>",
                     text(root));
        assertTrue(applyToCurrent(11, rename("/q[1]/p", "w")));
        assertEquals("<doc><w></w><p n=1>one <w>a</w></p><q><w n=9>two !</w></q><q><w></w>three</q><w></w></doc>",
                     text(root));
        // without the subtree the children stay in place of the removed element
        assertTrue(applyToCurrent(10, remove("/q[1]", false)));
        // After q[1] is removed with its children left in place, the union takes the w elements
        // without n (the first and the last) together with /q/w and /p/w; w n=9 survives.
        assertTrue(applyToCurrent(10, remove("/w[not(@n)] | /q/w | /p/w", true)));
        assertEquals("<doc><p n=1>one </p><w n=9>two !</w><q>three</q></doc>", text(root));
        // nothing selected: nothing done
        assertFalse(applyToCurrent(10, remove("/zzz", true)));
        // The failed "/zzz" removal adds no undo step, so one undo reverses the union removal and
        // brings back the three w elements and p's w, while q[1]'s removal stays.
        assertTrue(ClarkEditor.MEMORY.getDocumentUndo(id).undo(ClarkEditor.MEMORY.getDocumentDTD(id),
                                                                Validator.getCurrentErrors()));
        assertEquals("<doc><w></w><p n=1>one <w>a</w></p><w n=9>two !</w><q><w></w>three</q><w></w></doc>",
                     text(root));
    }

    /**
     * fills the XPath Transformations dialog (source document and insert position when given),
     * presses OK and closes the report it shows
     */
    static void transform(final String source, final String dest, final boolean cut, final boolean absolute,
                          final Long sourceDoc, final String position) throws Exception {
        // The one-element array lets the event-thread runnables share the dialog created in the
        // first of them.
        final XPathTransformDialog[] d = new XPathTransformDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    d[0] = new XPathTransformDialog((clark.editor.XMLTree.XMLTreeModelZ) ClarkEditor.clarkFrame.m_xmlTree.getModel(),
                                                    ClarkEditor.MEMORY.getCurrent());
                    d[0].sourceXPath.setText(source);
                    d[0].destXPath.setText(dest);
                    for (int i = 0; sourceDoc != null && i < d[0].k.length; i++)
                        if (d[0].k[i].equals(sourceDoc))
                            d[0].sourceDocs.setSelectedIndex(i);
                    // Clicks the position button whose action command equals position, such as
                    // "pParent"; a null position leaves the dialog's default.
                    for (Enumeration e = d[0].posButtons.getElements(); position != null && e.hasMoreElements();) {
                        AbstractButton b = (AbstractButton) e.nextElement();
                        if (b.getActionCommand().equals(position))
                            b.doClick();
                    }
                    // Index 1 of sourceButtons is a cut and 0 a copy; index 0 of contextButtons is
                    // an absolute destination and 1 a relative one.
                    d[0].sourceButtons[cut ? 1 : 0].doClick();
                    d[0].contextButtons[absolute ? 0 : 1].doClick();
                }
            });
        // invokeLater because OK leads to modal windows that would block this thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    d[0].actionPerformed(new java.awt.event.ActionEvent(d[0], 0, "OK"));
                }
            });
        // a cut asks first ("Warning!"), then the report shows; any other warning fails
        Component ok = null;
        // Polls about ten seconds. A warning is answered before its assertion, so a failing test
        // does not leave a modal window open.
        for (int i = 0; i < 100 && ok == null; i++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length && ok == null; j++)
                if (ws[j].isShowing() && ws[j] instanceof JDialog) {
                    String title = ((JDialog) ws[j]).getTitle();
                    if ("Transformation successful!".equals(title))
                        ok = find(ws[j], "OK");
                    else if ("Warning!".equals(title)) {
                        final AbstractButton yes = (AbstractButton) find(ws[j], cut ? "Yes" : "OK");
                        SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    yes.doClick();
                                }
                            });
                        assertTrue("a warning was shown", cut);
                    }
                }
        }
        assertNotNull(ok);
        final AbstractButton b = (AbstractButton) ok;
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    b.doClick();
                    // The report is closed first, then the transformation dialog itself.
                    d[0].dispose();
                }
            });
    }

    @Test
    public void xpathTransformations() throws Exception {
        Long id = open("xpt2", "<doc><p>a<w>x</w></p><p>b</p></doc>");
        Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
        // relative: the destination is found from each source node; first child
        transform("/p[1]/w", "..", false, false, null, null);
        // The relative ".." taken from /p[1]/w is p[1], and the copy goes in as its first child,
        // ahead of "a".
        assertEquals("<doc><p><w>x</w>a<w>x</w></p><p>b</p></doc>", text(root));
        // cut, absolute destination
        transform("/p[1]/w[2]", "/p[2]", true, true, null, null);
        // w[2] is the original w; the cut takes it out of p[1] and puts it first in p[2].
        assertEquals("<doc><p><w>x</w>a</p><p><w>x</w>b</p></doc>", text(root));
    }

    @Test
    public void transformationsFromAnotherDocument() throws Exception {
        Long source = open("xpt3", "<doc><p>red</p></doc>");
        Long id = open("xpt4", "<doc><q>b</q></doc>");
        // The source is xpt3 and the destination is the current document, xpt4.
        transform("/p", "/q", false, true, source, null);
        assertEquals("<doc><q><p>red</p>b</q></doc>", text(ClarkEditor.MEMORY.getDocument(id).getDocumentElement()));
        assertEquals("<doc><p>red</p></doc>", text(ClarkEditor.MEMORY.getDocument(source).getDocumentElement()));
        // The source keeps its p, and only the destination is marked modified.
        assertTrue(ClarkEditor.MEMORY.isModified(id));
    }

    @Test
    public void transformationAsParentIsOneUndoStep() throws Exception {
        Long id = open("xpt5", "<doc><p>b</p><q>c</q></doc>");
        Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
        // With "pParent", a copy of /q becomes /p's parent, and p follows q's text "c".
        transform("/q", "/p", false, true, null, "pParent");
        assertEquals("<doc><q>c<p>b</p></q><q>c</q></doc>", text(root));
        // the next tool's undo leaves the transformation, which is undone on its own
        assertTrue(applyToCurrent(11, rename("/q[2]", "p")));
        // The first undo reverses the rename and the second the whole transformation, giving back
        // the loaded text.
        for (int i = 0; i < 2; i++)
            assertTrue(ClarkEditor.MEMORY.getDocumentUndo(id).undo(ClarkEditor.MEMORY.getDocumentDTD(id),
                                                                    Validator.getCurrentErrors()));
        assertEquals("<doc><p>b</p><q>c</q></doc>", text(root));
    }

    @Test
    public void badQueriesAreRefusedByTheProcessors() throws Exception {
        TestProgram.start();
        // Each query spoils one field: a count instead of a path, a name starting with a digit, a
        // comment child, position "x", an unfinished predicate, direction "up", an empty path, and
        // a name with a space.
        Document[] bad = {insertAttr("count(/p)", "n", "1", false), insertAttr("/p", "1n", "1", false),
                          insertChild("/p", "comment", "x", null), insertChild("/p", "element", "w", "x"),
                          insertParent("/p[", "q"), insertSibling("/p", "element", "w", "up"),
                          remove("", false), rename("/p", "a b")};
        // Paired by index with bad, giving the tool each query was written for.
        int[] tools = {6, 6, 7, 7, 8, 9, 10, 11};
        for (int i = 0; i < bad.length; i++) {
            try {
                // Reaching the fail line means the query was accepted.
                UniversalProcessor.constructProcessor(bad[i], tools[i], null, 1);
                fail("accepted query " + i);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * The multiple element sends output to Results : Rename as separate new documents, not saved
     * and not overwritten, each named after its input plus "-rename-". inputFiles lists input
     * descriptions, and outputFiles starts empty.
     */
    static Element multiple(Document q, String[] inputs) {
        Element m = q.createElement("multiple");
        Element folder = q.createElement("folder");
        folder.appendChild(q.createTextNode("Root : SYSTEM : Results : Rename"));
        m.appendChild(folder);
        Element output = q.createElement("output");
        output.setAttribute("type", "separate");
        m.appendChild(output);
        Element mode = q.createElement("mode");
        mode.setAttribute("type", "new");
        mode.setAttribute("save", "n");
        mode.setAttribute("overwrite", "n");
        mode.setAttribute("extension", "-rename-");
        m.appendChild(mode);
        Element in = q.createElement("inputFiles");
        for (int i = 0; i < inputs.length; i++) {
            Element d = q.createElement("document");
            d.appendChild(q.createTextNode(inputs[i]));
            in.appendChild(d);
        }
        m.appendChild(in);
        m.appendChild(q.createElement("outputFiles"));
        // Appended last, so getLastChild below is this element and info goes in before it.
        q.getDocumentElement().appendChild(m);
        return m;
    }

    /** saved as the dialog's Save button does, loaded back as selecting it in the query box does */
    public static Document saveAndLoad(String name, String tool, Document query) throws Exception {
        // saveQuery returns the name it stored the query under, which must be the one asked for.
        assertEquals(name, InitUtil.saveQuery(null, name, "Root : SYSTEM : Queries : " + tool, tool, query, false));
        DOMInfo info = DocumentManager.getManager().loadDocByDescription(name);
        // The DTD name comes from the tool name, so "Rename" gives "renamequery.dtd".
        assertEquals(tool.toLowerCase() + "query.dtd", info.dtd);
        Element root = info.root.getDocumentElement();
        Errors errors = new Errors();
        // The failure message shows the last field of the first error row, or nothing when there
        // are none.
        boolean valid = Validator.checkTree(root, info.dtd, root.getTagName(), errors);
        String[][] all = errors.getAllErrors();
        assertTrue(name + ": " + (all.length > 0 ? all[0][all[0].length - 1] : ""), valid);
        return info.root;
    }

    /**
     * Depth first, it returns the first button whose text is exactly text, or null.
     */
    static Component find(Container c, String text) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText()))
                return cs[i];
            if (cs[i] instanceof Container) {
                Component f = find((Container) cs[i], text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    /** types the text into the showing name prompt and presses its OK, as a user does */
    public static void answerPrompt(final String text) throws Exception {
        // Polls about ten seconds; if several ClarkDialogs are showing, the last one in the window
        // list wins.
        ClarkDialog prompt = null;
        for (int i = 0; i < 100 && prompt == null; i++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++)
                if (ws[j].isShowing() && ws[j] instanceof ClarkDialog)
                    prompt = (ClarkDialog) ws[j];
        }
        assertNotNull(prompt);
        final ClarkDialog p = prompt;
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // the topmost field, the one the user sees, comes first
                    ((JTextField) first(p.getContentPane(), JTextField.class)).setText(text);
                    ((AbstractButton) find(p, "OK")).doClick();
                }
            });
    }

    /**
     * A pre-order search, so a match that comes earlier in container order beats a deeper later
     * one.
     */
    public static Component first(Container c, Class type) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i]))
                return cs[i];
            if (cs[i] instanceof Container) {
                Component f = first((Container) cs[i], type);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    @Test
    public void blankQueryAfterSaveStartsANewQuery() throws Exception {
        // Called for TestProgram.start and for the DTD file the tool needs.
        dtd();
        final XPathRemoveManager m = new XPathRemoveManager();
        // invokeLater because show may block until the manager closes.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m.show();
                }
            });
        for (int i = 0; i < 100 && !m.isShowing(); i++)
            Thread.sleep(100);
        final AbstractButton save = (AbstractButton) find(m, "Save");
        // Save opens the name prompt, so it is pressed with invokeLater and answered from this
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    save.doClick();
                }
            });
        answerPrompt("q-blank");
        // The button turning to "Update" shows that the save has finished.
        for (int i = 0; i < 100 && !"Update".equals(save.getText()); i++)
            Thread.sleep(100);
        final JComboBox queries = (JComboBox) first(save.getParent(), JComboBox.class);
        final Object[] saved = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    saved[0] = queries.getSelectedItem();
                    // Index 0 is the blank entry; choosing it is expected to turn the button back
                    // to "Save".
                    queries.setSelectedIndex(0);
                    saved[1] = save.getText();
                    m.dispose();
                }
            });
        assertEquals("q-blank", saved[0]);
        assertEquals("Save", saved[1]);
    }

    @Test
    public void savedQueriesMatchTheirDTDs() throws Exception {
        dtd();
        saveAndLoad("q-attr", "InsertAttribute", insertAttr("/p", "m", "x", false));
        saveAndLoad("q-child", "InsertChild", insertChild("/p", "text", "x", "1"));
        saveAndLoad("q-parent", "InsertParent", insertParent("/p", "q"));
        saveAndLoad("q-sibling", "InsertSibling", insertSibling("/p", "element", "w", "n"));
        Document q = remove("/p", true);
        multiple(q, new String[] {"doc1"});
        Element info = q.createElement("info");
        info.appendChild(q.createTextNode("removes p"));
        // Inserted before the multiple element that multiple() appended last.
        q.getDocumentElement().insertBefore(info, q.getDocumentElement().getLastChild());
        saveAndLoad("q-remove", "Remove", q);
        // the check does catch a query its DTD refuses (one xpath at most)
        Document bad = query("removequery", new String[] {"remtree", "y"}, new String[][] {{"xpath", "/p"}, {"xpath", "/q"}});
        // Two xpath children must fail the check, which shows that saveAndLoad's validation can
        // reject a query.
        assertFalse(Validator.checkTree(bad.getDocumentElement(), "removequery.dtd", "removequery", new Errors()));
    }

    @Test
    public void savedRenameQueryOnSeveralDocuments() throws Exception {
        String dtd = dtd();
        // Both inputs are stored under the descriptions that multiple() lists, with the same DTD.
        InitUtil.saveToInternalFile("Root", dtd, "xpt-a", parse("src-a", "<doc><p>1</p><q><p>2</p></q></doc>"), true, false);
        InitUtil.saveToInternalFile("Root", dtd, "xpt-b", parse("src-b", "<doc><w>3</w></doc>"), true, false);
        Document q = rename("//p", "w");
        multiple(q, new String[] {"xpt-a", "xpt-b"});
        final Document loaded = saveAndLoad("q-rename", "Rename", q);

        // Apply in the dialog: UniversalProcessor runs the documents in a thread under a modal
        // results window, which is closed once it offers "Close".
        final JDialog owner = new JDialog(ClarkEditor.clarkFrame);
        final Exception[] failed = new Exception[1];
        // apply blocks under the modal results window, so it runs on its own thread and keeps any
        // exception in failed.
        Thread t = new Thread() {
                public void run() {
                    try {
                        new UniversalProcessor(11, loaded).apply(owner);
                    }
                    catch (Exception e) {
                        failed[0] = e;
                    }
                }
            };
        t.start();
        Component close = null;
        // Polls up to 200 times, about twenty seconds, among windows owned by owner, and stops
        // early if apply failed.
        for (int i = 0; i < 200 && close == null && failed[0] == null; i++) {
            Thread.sleep(100);
            Window[] ws = owner.getOwnedWindows();
            for (int j = 0; j < ws.length && close == null; j++)
                if (ws[j].isShowing())
                    close = find(ws[j], "Close");
        }
        assertNull(failed[0]);
        assertNotNull(close);
        final AbstractButton b = (AbstractButton) close;
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    b.doClick();
                }
            });
        // Waits at most five seconds for apply to return once Close is pressed.
        t.join(5000);

        // The output description is the input's with the "-rename-" extension set in multiple().
        DOMInfo a = DocumentManager.getManager().loadDocByDescription("xpt-a-rename-");
        assertEquals("<doc><w>1</w><q><w>2</w></q></doc>", text(a.root.getDocumentElement()));
        assertEquals(dtd, a.dtd);
        // no p in the second: nothing renamed, nothing saved
        assertFalse(DocumentManager.getManager().getAllInternalFilesByDesc().contains("xpt-b-rename-"));
        // the inputs are left as they were
        assertEquals("<doc><p>1</p><q><p>2</p></q></doc>",
                     text(DocumentManager.getManager().loadDocByDescription("xpt-a").root.getDocumentElement()));
    }
}
