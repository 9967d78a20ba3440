/*
 * Tests the XSLT tools end to end: stored stylesheets through XSLTManager, checks by
 * XSLTValidator, direct runs of XSLTEngine, and xsltquery documents that UniversalProcessor turns
 * into processors. SHEET is the shared stylesheet, xml writes a text to a named file and loads it,
 * store keeps SHEET under a name in the manager's index, and xsltQuery builds a query that refers
 * to such a stored sheet only by its name. So a test that applies a transformation stores it
 * first, and each test calls dtd() before its work.
 */
package clark.xslt;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.loader.Loader;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static clark.xpathTools.XPathToolsTest.*;
import static org.junit.Assert.*;

/**
 * Tools > XSLT Manager (stored transformations), Validate XSLT (XSLTValidator on the current
 * document) and Apply XSLT (the xsltquery the dialog writes, run by XSLTProcessor on a document).
 */
public class XSLTTest {

    /**
     * The doc template wraps the results for its p children in a list, and the p template writes
     * "n:text" into an item, so <p n="1">one</p> becomes <item>1:one</item>.
     */
    static final String SHEET = "<xsl:stylesheet>"
        + "<xsl:template match=\"doc\"><list><xsl:apply-templates select=\"p\"/></list></xsl:template>"
        + "<xsl:template match=\"p\"><item><xsl:value-of select=\"@n\"/>:<xsl:value-of select=\".\"/></item>"
        + "</xsl:template></xsl:stylesheet>";

    /**
     * The XML declaration is put in front of the text before it is written to name.xml, and the
     * file is loaded with the same loader arguments as the XPath tests use.
     */
    static Document xml(String name, String text) throws Exception {
        return Loader.loadDocumentAux(write(name + ".xml", "<?xml version=\"1.0\"?>\n" + text).getAbsolutePath(),
                                      null, (short) 1, true);
    }

    /** the stylesheet stored under the name, as "Add Current" does */
    static Document store(String name) throws Exception {
        Document sheet = xml(name, SHEET);
        XSLTManager m = new XSLTManager();
        m.insertXSLT(name, sheet.getDocumentElement());
        // Writing the index lets a new XSLTManager find the name, which
        // managerStoresLoadsAndRemovesTransformations relies on.
        m.dumpXSLTIndex();
        return sheet;
    }

    /**
     * The local flag is "y" exactly when an XPath is given, and only then is an xpath pair added;
     * xsltQuery("sheet2", "//p") gives local y, transformation sheet2, xpath //p.
     */
    static Document xsltQuery(String name, String localXPath) {
        return query("xsltquery", new String[] {"local", localXPath == null ? "n" : "y"},
                     localXPath == null ? new String[][] {{"transformation", name}}
                                        : new String[][] {{"transformation", name}, {"xpath", localXPath}});
    }

    @Test
    public void rootTemplateAndSortedApplyTemplates() throws Exception {
        dtd();
        Document sheet = xml("rootsheet", "<xsl:stylesheet><xsl:template match=\"/\"><list>"
            + "<xsl:apply-templates select=\"p\"><xsl:sort select=\".\"/></xsl:apply-templates></list></xsl:template>"
            + "<xsl:template match=\"p\"><i><xsl:value-of select=\".\"/></i></xsl:template></xsl:stylesheet>");
        // The "/" template applies the p children sorted by their string value, so the source
        // order b, c, a comes out as a, b, c.
        Document out = XSLTEngine.process(xml("rootsrc", "<doc><p>b</p><p>c</p><p>a</p></doc>"), sheet);
        assertEquals("<list><i>a</i><i>b</i><i>c</i></list>", text(out.getDocumentElement()));
    }

    @Test
    public void namePromptTakesANameAfterAnEmptyOne() throws Exception {
        dtd();
        final ClarkDialog prompt = new ClarkDialog(ClarkEditor.clarkFrame, "Transformation Name?");
        final String[] names = new String[2];
        // showDialog waits for an answer, so both calls run on the event thread while this thread
        // answers them; the second call gets the first answer as its default.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Add Current asks again after an empty name, with the same dialog
                    names[0] = prompt.showDialog("Please enter a name for the XSLT:", "");
                    names[1] = prompt.showDialog("Please enter a name for the XSLT:", names[0]);
                }
            });
        answerPrompt("");
        answerPrompt("named");
        // Polls at most 50 times, 100 ms apart, about five seconds in all, for the second answer.
        for (int i = 0; i < 50 && names[1] == null; i++)
            Thread.sleep(100);
        assertEquals("", names[0]);
        assertEquals("named", names[1]);
    }

    @Test
    public void managerStoresLoadsAndRemovesTransformations() throws Exception {
        dtd();
        store("sheet1");
        // a new manager reads the index back
        XSLTManager m = new XSLTManager();
        assertTrue(m.getXSLTNames().contains("sheet1"));
        // The name sheet1 is taken, so the first free variant has (1) appended.
        assertEquals("sheet1(1)", m.getUniqueName("sheet1"));
        Document loaded = m.loadXSLT("sheet1");
        assertEquals("xsl:stylesheet", loaded.getDocumentElement().getTagName());
        // The two children are the two xsl:template elements of SHEET.
        assertEquals(2, loaded.getDocumentElement().getChildNodes().getLength());
        m.removeXSLT("sheet1");
        m.dumpXSLTIndex();
        assertFalse(new XSLTManager().hasXSLT("sheet1"));
        assertNull(m.loadXSLT("sheet1"));
    }

    @Test
    public void validateXslt() throws Exception {
        dtd();
        XSLTValidator v = new XSLTValidator();
        assertTrue(v.validate(xml("v1", SHEET)));
        // A document element that is not xsl:stylesheet is reported as the error node itself.
        assertFalse(v.validate(xml("v2", "<doc><p/></doc>")));
        assertEquals("doc", v.getErrorNode().getNodeName());
        Document bad = xml("v3", "<xsl:stylesheet><xsl:template match=\"p\">"
            + "<xsl:for-each><x/></xsl:for-each></xsl:template></xsl:stylesheet>");
        assertFalse(v.validate(bad));
        assertEquals("xsl:for-each", v.getErrorNode().getNodeName());
        // A template with no match attribute is refused, and so is a select that does not parse.
        assertFalse(v.validate(xml("v4", "<xsl:stylesheet><xsl:template><x/></xsl:template></xsl:stylesheet>")));
        assertFalse(v.validate(xml("v5", "<xsl:stylesheet><xsl:template match=\"p\">"
            + "<xsl:value-of select=\"p[\"/></xsl:template></xsl:stylesheet>")));
    }

    @Test
    public void applyXsltToWholeDocumentsAndToSelectedNodes() throws Exception {
        dtd();
        store("sheet2");
        // the saved query passes its DTD
        Document q = saveAndLoad("q-xslt", "XSLT", xsltQuery("sheet2", null));

        // the whole document: the root template matches the document element by its name
        ClarkProcessor p = UniversalProcessor.constructProcessor(q, 15, null, 1);
        Document doc = parse("x1", "<doc><p n=\"1\">one</p><q><p n=\"2\">two</p></q></doc>");
        assertTrue(p.processDoc(doc, "x1", null));
        // Only p n="1" is a child of doc; the p inside q is not applied, so the list holds one
        // item.
        assertEquals("<list><item>1:one</item></list>", text(p.getResult().getDocumentElement()));

        // local: each selected node is replaced by what the template matching it gives
        p = UniversalProcessor.constructProcessor(xsltQuery("sheet2", "//p"), 15, null, 1);
        assertTrue(p.processDoc(doc, "x1", null));
        assertEquals("<doc><item>1:one</item><q><item>2:two</item></q></doc>", text(doc.getDocumentElement()));
        assertEquals("2 transformed; 0 ignored; 0 lost", p.getResultMessage());
        // Both p elements were replaced by items, so //p selects nothing and the run reports
        // false.
        assertFalse(p.processDoc(doc, "x1", null));

        // an unknown transformation, or a local one without a node-set XPath, is refused
        try {
            UniversalProcessor.constructProcessor(xsltQuery("nosheet", null), 15, null, 1);
            fail();
        }
        catch (Exception e) {
        }
        try {
            // count(//p) gives a number, not a node set, so the local query is refused.
            UniversalProcessor.constructProcessor(xsltQuery("sheet2", "count(//p)"), 15, null, 1);
            fail();
        }
        catch (Exception e) {
        }
    }
}
