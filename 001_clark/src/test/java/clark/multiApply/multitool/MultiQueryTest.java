/*
 * Builds a multiquery from three saved tool queries and two controls. UniversalProcessor turns it
 * into a processor, which runs on stored documents and on the document open in the editor. The
 * test also checks the shapes of multiquery that construction must refuse. The helpers dtd,
 * saveAndLoad, query, parse, open and text come from XPathToolsTest. Each tool query is saved
 * before the multiquery names it, and the multiquery itself is saved as "mq" so that another one
 * can include it.
 */
package clark.multiApply.multitool;

import clark.editor.ClarkEditor;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static clark.xpathTools.XPathToolsTest.*;
import static org.junit.Assert.*;

/**
 * Tools > MultiQuery Tool: saved tool queries and controls run in order by MultiQueryProcessor,
 * on stored documents and on the current one.
 */
public class MultiQueryTest {

    /** the multiquery the dialog writes; the queries it names are saved first */
    static Document multiQuery() throws Exception {
        dtd();
        // The first query renames each //p to w.
        saveAndLoad("mq-rename", "Rename", query("renamequery", null, new String[][] {{"xpath", "//p"}, {"newTag", "w"}}));
        // This query removes //w with remtree set to "y". The IF_CHANGED control skips it whenever
        // the rename changed something.
        saveAndLoad("mq-remove", "Remove", query("removequery", new String[] {"remtree", "y"},
                                                   new String[][] {{"xpath", "//w"}}));
        // The attrInfo row gives attribute m with value x and skipExisting "n"; its entry carries
        // the label "a" that the IF_CHANGED control jumps to.
        saveAndLoad("mq-attr", "InsertAttribute", query("InsertAttributeQuery", null, new String[][] {
            {"xpath", "/w"}, {"attrInfo", null, "name", "m", "value", "x", "skipExisting", "n"}}));
        Document mq = query("multiquery", new String[] {"nowarn", "n", "noresultbreak", "n", "usegc", "n"},
            new String[][] {
                // no p: stop at once
                {"control", null, "label", "", "type", "IF_NOT", "xpath", "//p", "target", "<break>"},
                {"query", "mq-rename", "label", "r", "tool", "Rename"},
                // the rename changed something: the removal is skipped
                {"control", null, "label", "", "type", "IF_CHANGED", "target", "a"},
                {"query", "mq-remove", "label", "", "tool", "Remove"},
                {"query", "mq-attr", "label", "a", "tool", "InsertAttribute"}});
        return saveAndLoad("mq", "MultiQuery", mq);
    }

    @Test
    public void queriesAndControlsOnStoredDocuments() throws Exception {
        ClarkProcessor p = UniversalProcessor.constructProcessor(multiQuery(), 101, null, 1);
        Document d1 = parse("mq1", "<doc><p>1</p><w>2</w></doc>");
        // Tracing mq1: a p exists, so IF_NOT passes on. The rename turns p into w and succeeds, so
        // IF_CHANGED jumps to "a" and skips the removal. Then m=x is added, giving two w elements
        // with m=x.
        assertTrue(p.processDoc(d1, "mq1", null));
        assertEquals("<doc><w m=x>1</w><w m=x>2</w></doc>", text(p.getResult().getDocumentElement()));
        assertTrue(p.getResultMessage().indexOf("Control 'IF CHANGED' has succeeded. Control moved to 'a'.") != -1);

        Document d2 = parse("mq2", "<doc><w>3</w></doc>");
        // Tracing mq2: there is no p, so IF_NOT jumps to <break> at once. processDoc returns false
        // and the document is left untouched.
        assertFalse(p.processDoc(d2, "mq2", null));
        assertEquals("<doc><w>3</w></doc>", text(d2.getDocumentElement()));
    }

    @Test
    public void queriesAndControlsOnTheCurrentDocument() throws Exception {
        Document mq = multiQuery();
        Long id = open("mq3", "<doc><q><p n=\"1\">1</p></q></doc>");
        // processCurrentDoc runs on the Swing event thread through invokeAndWait. The one-element
        // final arrays carry the result and any exception out of the anonymous Runnable, which
        // cannot throw checked exceptions.
        final ClarkProcessor p = UniversalProcessor.constructProcessor(mq, 101, null, 1);
        final boolean[] done = new boolean[1];
        final Exception[] failed = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        done[0] = p.processCurrentDoc(null);
                    }
                    catch (Exception e) {
                        failed[0] = e;
                    }
                }
            });
        assertNull(failed[0]);
        assertTrue(done[0]);
        // The p nested in q is still renamed and keeps n. Unlike the stored case, that w is
        // expected to get no m attribute.
        assertEquals("<doc><q><w n=1>1</w></q></doc>", text(ClarkEditor.MEMORY.getDocument(id).getDocumentElement()));
    }

    @Test
    public void badMultiQueriesAreRefused() throws Exception {
        multiQuery();
        String[][][] bad = {
            // controls only
            {{"control", null, "label", "", "type", "GOTO", "target", "<break>"}},
            // a query saved for another tool
            {{"query", "mq-rename", "label", "", "tool", "Remove"}},
            // a target no entry has
            {{"query", "mq-rename", "label", "", "tool", "Rename"},
             {"control", null, "label", "", "type", "GOTO", "target", "nowhere"}},
            // the same label twice
            {{"query", "mq-rename", "label", "a", "tool", "Rename"},
             {"query", "mq-attr", "label", "a", "tool", "InsertAttribute"}}};
        // Each bad multiquery must make constructProcessor throw; the message is not checked here.
        for (int i = 0; i < bad.length; i++) {
            try {
                UniversalProcessor.constructProcessor(query("multiquery", new String[] {"nowarn", "n"}, bad[i]), 101, null, 1);
                fail("accepted " + i);
            }
            catch (Exception e) {
            }
        }
        // mq included in another is fine; included in itself it is refused
        saveAndLoad("mq-outer", "MultiQuery", query("multiquery", new String[] {"nowarn", "n", "noresultbreak", "n", "usegc", "n"},
            new String[][] {{"query", "mq", "label", "", "tool", "MultiQuery"}}));
        // A multiquery whose only entry is mq-outer, which in turn includes mq, is expected to
        // build without error.
        UniversalProcessor.constructProcessor(query("multiquery", null, new String[][] {
            {"query", "mq-outer", "label", "", "tool", "MultiQuery"}}), 101, null, 1);
        // mq-self is saved first so that its own name resolves; building a multiquery that
        // includes it must then fail with a message containing "Recursive".
        saveAndLoad("mq-self", "MultiQuery", query("multiquery", new String[] {"nowarn", "n", "noresultbreak", "n", "usegc", "n"},
            new String[][] {{"query", "mq-self", "label", "", "tool", "MultiQuery"}}));
        try {
            UniversalProcessor.constructProcessor(query("multiquery", null, new String[][] {
                {"query", "mq-self", "label", "", "tool", "MultiQuery"}}), 101, null, 1);
            fail("recursive multiquery accepted");
        }
        catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Recursive") != -1);
        }
    }
}
