/*
 * Builds grammars from rule rows, stores and compiles them through the grammar manager, applies
 * them to documents opened in the editor, and compares the markup they insert. saveAndCompile
 * stores the rows, reads them back into a GrammarHolder, compiles that into automata and writes
 * them with the index; open loads a DTD and a document and makes it current; apply turns a
 * SettingsInfo into a query and runs it on the current document. A grammar must be compiled before
 * a query naming it is applied, and apply works on whichever document open made current last.
 * inner prints element content as a compact string for comparison.
 */
package clark.tfsa;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.fa.CharFDA;
import clark.loader.Loader;
import clark.tfsa.tfsaio.ALoader;
import clark.tfsa.tfsaio.TFSAIOManager;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Grammar Manager (a grammar saved and compiled the way TripleFSAManager and TFSAEditor
 * do it) and Tools > Apply Grammar (the query TFSAQueryDialog generates, run on the current
 * document by TFSAQueryProcessor).
 */
public class GrammarTest {

    /**
     * Writes the text as UTF-8 into the temp directory, replacing any earlier file of that name,
     * and returns the file.
     */
    public static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** one row per {LC, RE, RC, RM}; no variables */
    public static LinkedList[] rows(String[][] r) {
        // Yields five column lists: LC, RE, RC and RM from entries 0 to 3 of each row, plus one
        // empty string per row in the fifth. Each row needs at least four entries; the single row
        // {"", "\"big\",$LATW", "", "<np>\\w</np>"} gives five one-element lists, the last holding
        // "".
        LinkedList[] data = new LinkedList[5];
        for (int i = 0; i < 5; i++)
            data[i] = new LinkedList();
        for (int i = 0; i < r.length; i++) {
            for (int j = 0; j < 4; j++)
                data[j].add(r[i][j]);
            data[4].add("");
        }
        return data;
    }

    public static Vector[] noVars() {
        // Four empty vectors mean no variables; variableValueGoesIntoTheMarkup fills the same four
        // slots with one entry each for a variable.
        return new Vector[] {new Vector(), new Vector(), new Vector(), new Vector()};
    }

    /** TripleFSAManager.updateTFSA for a new grammar, then TFSAEditor's Compile */
    public static void saveAndCompile(String name, String[][] r) throws Exception {
        TFSAIOManager man = ClarkEditor.MEMORY.tfsaManager;
        man.addRecord(name, false, false);
        // The grammar is reloaded from what the manager stored, not from the rows in memory, so
        // the compile uses the saved data; an empty string back is what the test requires of the
        // load.
        Element e = TFSAIO.saveTFSAData(name, rows(r), noVars(), false);
        assertTrue(man.saveTFSAData(name, e));
        man.setReverseDirection(name, false);
        GrammarHolder holder = new GrammarHolder();
        assertEquals("", TFSAIO.loadTFSAData(man.loadTFSAData(name).getDocumentElement(), holder));
        // The direction was just set to not reversed, so createFDA receives true here.
        CharFDA[] fdas = BuildTFSA.createFDA(name, !man.isReverseDirection(name), holder.data, holder.vars);
        assertTrue(man.saveTFSAAutomat(name, fdas));
        man.setCompiled(name, true);
        // After the index is dumped, a new TFSAIOManager finds the grammar by name and as
        // compiled, which grammarMarksTheMatchesAndSurvivesRestart checks.
        man.dumpTFSAIndex();
    }

    /** a document made current and shown, as File > Open does */
    public static Long open(String name, String xml) throws Exception {
        // The DTD lets p hold text, np and x, and x hold text and np, so every element the test
        // grammars insert is declared.
        File dtd = write(name + ".dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n"
            + "<!ELEMENT p (#PCDATA|np|x)*>\n<!ELEMENT x (#PCDATA|np)*>\n<!ELEMENT np (#PCDATA)>\n]>\n");
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        File in = write(name + ".xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE doc SYSTEM \"" + name + ".dtd\">\n" + xml);
        final Long id = Loader.loadDocument(in.getAbsolutePath(), null, (short) 1);
        // showDocument and setCurrent run on the Swing event thread, and invokeAndWait blocks
        // until both have finished, so the document is current when open returns.
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.showDocument(id);
                    // the frame is not on screen, so no activation makes it current
                    ClarkEditor.MEMORY.setCurrent(id);
                }
            });
        return id;
    }

    /** the dialog's Apply: generateQuery, then the processor on the current document */
    public static String apply(SettingsInfo info) throws Exception {
        // convertQueryToDom fills the empty document with the query built from the settings;
        // processCurrentDoc runs on the event thread, and getResultMessage is read only after
        // invokeAndWait has returned.
        Document q = Loader.getEmptyDocument();
        TFSAIO.convertQueryToDom(q, info);
        final TFSAQueryProcessor p = new TFSAQueryProcessor(q, 0);
        p.setSilentMode(true);
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    p.processCurrentDoc(null);
                }
            });
        return p.getResultMessage();
    }

    @Test
    public void grammarMarksTheMatchesAndSurvivesRestart() throws Exception {
        TestProgram.start();
        saveAndCompile("np", new String[][] {{"", "\"big\",$LATW", "", "<np>\\w</np>"}});
        // a restart reads the index and the automata from swap/
        TFSAIOManager next = new TFSAIOManager();
        assertTrue(next.getTFSANames().contains("np"));
        assertTrue(next.isCompiled("np"));
        ALoader.clearCache(true);
        assertNotNull(ALoader.loadFAS("np"));

        Long id = open("gram", "<doc><p>a big dog and a big cat</p></doc>");
        SettingsInfo info = new SettingsInfo();
        info.setGrammarName("np");
        info.setXPath("//p");
        info.setTokenizer("Mixed");
        info.setFilter("no-blank");
        String m = apply(info);
        // The message counts matches per markup: "big dog" and "big cat" each match "big" then a
        // LATW word, with the blank between skipped by the no-blank filter, giving 2.
        assertTrue(m, m.indexOf("<np>\\w</np> - 2") != -1);
        Element p = (Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild();
        assertEquals("a <np>big dog</np> and a <np>big cat</np>", inner(p));
    }

    /**
     * The settings the tests share: the grammar name, every p element, the Mixed tokenizer and the
     * no-blank filter.
     */
    public static SettingsInfo query(String grammar) {
        SettingsInfo info = new SettingsInfo();
        info.setGrammarName(grammar);
        info.setXPath("//p");
        info.setTokenizer("Mixed");
        info.setFilter("no-blank");
        return info;
    }

    @Test
    public void grammarGroupChainsSavedQueries() throws Exception {
        TestProgram.start();
        saveAndCompile("g1", new String[][] {{"", "\"big\",$LATW", "", "<np>\\w</np>"}});
        // g2 needs "a" followed by an np element, so it can only match after g1 has inserted np
        // elements.
        saveAndCompile("g2", new String[][] {{"", "\"a\",<np>", "", "<x>\\w</x>"}});
        // the Save button of Apply Grammar: queries in "Root : SYSTEM : Queries : Grammar"
        String[] g = {"g1", "g2"};
        for (int i = 0; i < 2; i++) {
            Document q = Loader.getEmptyDocument();
            TFSAIO.convertQueryToDom(q, query(g[i]));
            // Each query is saved under its name, q0 or q1, and the group query below refers to
            // them by those names.
            assertNotNull(clark.multiApply.InitUtil.saveQuery(null, "q" + i,
                "Root : SYSTEM : Queries : Grammar", "Grammar", q, false));
        }
        Long id = open("group", "<doc><p>a big dog and a big cat</p></doc>");
        Document group = Loader.getEmptyDocument();
        Element root = group.createElement("grammargroupquery");
        group.appendChild(root);
        // The query children are listed q0 then q1; the expected result shows g2 wrapping "a"
        // together with the np that g1 made.
        for (int i = 0; i < 2; i++) {
            Element n = group.createElement("query");
            n.appendChild(group.createTextNode("q" + i));
            root.appendChild(n);
        }
        final TFSAQueryProcessor p = new TFSAQueryProcessor(group, 0);
        p.setSilentMode(true);
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    p.processCurrentDoc(null);
                }
            });
        Element par = (Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild();
        assertEquals("<x>a <np>big dog</np></x> and <x>a <np>big cat</np></x>", inner(par));
    }

    @Test
    public void grammarErrorsAreReported() throws Exception {
        TestProgram.start();
        // a return markup that is no XML names its row and column
        try {
            // The second row's RM "<np>\\w" never closes np; the error reports row 1 and column 3,
            // that is the second row and the RM column, counting from 0.
            BuildTFSA.createFDA("bad", true, rows(new String[][] {
                {"", "\"a\"", "", "<np>\\w</np>"}, {"", "\"b\"", "", "<np>\\w"}}), noVars());
            fail();
        } catch (GrammarException e) {
            assertEquals(1, e.row);
            assertEquals(3, e.col);
        }
        try {
            // A row with an empty RE is rejected with column 1, the RE column.
            BuildTFSA.createFDA("bad", true, rows(new String[][] {{"", "", "", "\\w"}}), noVars());
            fail();
        } catch (GrammarException e) {
            assertEquals(1, e.col);
        }
        // a query naming no stored grammar cannot run
        try {
            // No grammar named "nogrammar" was stored, so validateData(true) throws, and its
            // message must name the grammar.
            query("nogrammar").validateData(true);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("nogrammar") != -1);
        }
    }

    @Test
    public void contextsAndShortestBody() throws Exception {
        TestProgram.start();
        // The body must sit between "the" and "runs"; only "dog" does, since "cat" is followed by
        // "sleeps", so one match is reported.
        saveAndCompile("ctx", new String[][] {{"\"the\"", "$LATW", "\"runs\"", "<np>\\w</np>"}});
        Long id = open("ctx", "<doc><p>the dog runs and the cat sleeps</p></doc>");
        String m = apply(query("ctx"));
        assertTrue(m, m.indexOf(" - 1") != -1);
        assertEquals("the <np>dog</np> runs and the cat sleeps",
            inner((Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild()));

        // body Longest (the default) and Shortest
        saveAndCompile("short", new String[][] {{"", "$LATW+", "", "<np>\\w</np>"}});
        id = open("long", "<doc><p>ab cd</p></doc>");
        apply(query("short"));
        assertEquals("<np>ab cd</np>",
            inner((Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild()));
        id = open("short", "<doc><p>ab cd</p></doc>");
        SettingsInfo info = query("short");
        info.setMatch(1);
        apply(info);
        assertEquals("<np>ab</np> <np>cd</np>",
            inner((Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild()));

        // a longest body whose right context fails: Longest gives up, Any Down tries shorter
        saveAndCompile("down", new String[][] {{"", "$LATW+", "\"cd\"", "<np>\\w</np>"}});
        id = open("nodown", "<doc><p>ab cd</p></doc>");
        // Longest takes "ab cd", which leaves no "cd" for the right context, so nothing matches;
        // setMatch(3) retries the shorter "ab", which is followed by "cd".
        assertEquals("No changes!", apply(query("down")));
        id = open("down", "<doc><p>ab cd</p></doc>");
        info = query("down");
        info.setMatch(3);
        apply(info);
        assertEquals("<np>ab</np> cd",
            inner((Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild()));
    }

    @Test
    public void variableValueGoesIntoTheMarkup() throws Exception {
        TestProgram.start();
        // One variable X with the values big and small; &X in the rule matches one of them and in
        // the markup is replaced by the matched value, so "small dog" gets size and kind "small"
        // while "red cat" is left alone.
        Vector[] vars = noVars();
        vars[0].add("X");
        LinkedList pos = new LinkedList();
        pos.add("big");
        pos.add("small");
        vars[1].add(pos);
        vars[2].add(new LinkedList());
        vars[3].add(Boolean.TRUE);
        TFSAIOManager man = ClarkEditor.MEMORY.tfsaManager;
        man.addRecord("var", false, false);
        assertTrue(man.saveTFSAData("var", TFSAIO.saveTFSAData("var",
            rows(new String[][] {{"", "\"&X\",$LATW", "", "<np size=\"&X\" kind=\"&X\">\\w</np>"}}), vars, false)));
        GrammarHolder holder = new GrammarHolder();
        assertEquals("", TFSAIO.loadTFSAData(man.loadTFSAData("var").getDocumentElement(), holder));
        // Compiled with true, the same value saveAndCompile passes for a grammar that is not
        // reversed.
        assertTrue(man.saveTFSAAutomat("var", BuildTFSA.createFDA("var", true, holder.data, holder.vars)));
        Long id = open("var", "<doc><p>a small dog and a red cat</p></doc>");
        apply(query("var"));
        // doc's first child is p; the second child of p follows the text "a " and is the inserted
        // np.
        Element np = (Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild().getFirstChild().getNextSibling();
        assertEquals("small", np.getAttribute("size"));
        assertEquals("small", np.getAttribute("kind"));
        assertEquals("a <np>small dog</np> and a red cat",
            inner((Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild()));
    }

    @Test
    public void importedGrammarKeepsItsDirectionAndRows() throws Exception {
        TestProgram.start();
        GrammarHolder h = new GrammarHolder();
        Document d = Loader.getEmptyDocument();
        // The grammar holds three line elements, the middle one empty, and asks for right to left.
        clark.loader.XMLParser.parse(d, "<grammar direction=\"right_to_left\"><name>g</name>"
            + "<line><RE>a</RE><RM>x</RM></line><line/><line><RE>b</RE><RM>y</RM></line></grammar>", null, 0);
        assertEquals("", TFSAIO.loadTFSAData(d.getDocumentElement(), h));
        assertFalse(h.leftToRight);
        // the empty line is left out, and the rules keep their own markup
        assertEquals("[a, b]", h.data[1].toString());
        assertEquals("[x, y]", h.data[3].toString());
        // Loading again into the same holder with left_to_right flips leftToRight back to true.
        d.getDocumentElement().setAttribute("direction", "left_to_right");
        assertEquals("", TFSAIO.loadTFSAData(d.getDocumentElement(), h));
        assertTrue(h.leftToRight);
    }

    @Test
    public void generatedQueryReadsBack() throws Exception {
        TestProgram.start();
        SettingsInfo info = query("np");
        info.setBContext(true);
        info.setMatch(3);
        info.setBool(1, false);
        info.setNormalize(true);
        Document q = Loader.getEmptyDocument();
        TFSAIO.convertQueryToDom(q, info);
        SettingsInfo back = new SettingsInfo();
        // An empty string back, once trimmed, is what the test requires of the read.
        assertEquals("", TFSAIO.readQueryFromDom(q.getDocumentElement(), back).trim());
        assertTrue(back.getBContext());
        assertEquals(3, back.getMatch());
        // setBool(1, false) changed only entry 1; entry 0 is expected back as true without having
        // been set.
        assertTrue(back.getBools()[0]);
        assertFalse(back.getBools()[1]);
        assertTrue(back.isNormalizing());
        assertEquals("Mixed", back.getTokenizer());
        assertEquals("no-blank", back.getFilter());
    }

    /**
     * Elements are written as bare tags without attributes and other nodes as their value, so the
     * tests check attributes separately with getAttribute.
     */
    public static String inner(Element e) {
        StringBuffer b = new StringBuffer();
        for (clark.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == clark.w3c.dom.Node.ELEMENT_NODE)
                b.append("<" + n.getNodeName() + ">" + inner((Element) n) + "</" + n.getNodeName() + ">");
            else
                b.append(n.getNodeValue());
        }
        return b.toString();
    }
}
