/*
 * Checks Advanced sort through the processor UniversalProcessor builds from a sortquery document.
 * The query's XPath selects the nodes to sort and its keys order them. processDoc reports whether
 * anything moved, and construction must refuse a query with no keys.
 */
package clark.sort;

import clark.editor.TestProgram;
import clark.extract.ExtractTest;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Sort in Advanced mode through the processor UniversalProcessor builds for the query.
 */
public class SortTest {

    /**
     * Joins the first child's value of each child with spaces, so every child must itself have a
     * child; the trailing space is trimmed.
     */
    private static String words(Element s) {
        String r = "";
        for (Node n = s.getFirstChild(); n != null; n = n.getNextSibling())
            r += n.getFirstChild().getNodeValue() + " ";
        return r.trim();
    }

    @Test
    public void sortsChildrenOfEachParentByKey() throws Exception {
        TestProgram.start();
        // The first key sorts @n descending as a number; the second breaks ties by text,
        // ascending.
        Document query = ExtractTest.parse("sortq1.xml", "<sortquery type=\"Advanced\"><xpath>//s/w</xpath>"
            + "<keys><key expr=\"@n\" order=\"desc\" number=\"y\" tokenizer=\"[NoTokenizer]\"/>"
            + "<key expr=\"text()\" order=\"asc\" tokenizer=\"[NoTokenizer]\"/></keys></sortquery>");
        ClarkProcessor p = UniversalProcessor.constructProcessor(query, 13, null, 1);
        Document doc = ExtractTest.parse("sortd1.xml", "<doc><s><w n=\"2\">b</w><w n=\"10\">c</w>"
            + "<w n=\"2\">a</w></s><s><w n=\"1\">x</w></s></doc>");
        assertTrue(p.processDoc(doc, "sortdoc", null));
        Element root = doc.getDocumentElement();
        // The values of n are 2, 10 and 2. Read as numbers, 10 comes first (c); the two 2s are
        // then ordered by text, a before b, giving "c a b".
        assertEquals("c a b", words((Element) root.getFirstChild()));
        // Each selected w is sorted only among its own siblings, so the second s, with one child,
        // is unchanged.
        assertEquals("x", words((Element) root.getLastChild()));
        assertTrue(p.getResultMessage().indexOf("The document is changed!") != -1);
        // sorted again, nothing moves
        assertFalse(p.processDoc(doc, "sortdoc", null));
    }

    @Test
    public void selectionWithoutElementsIsLeftAsItIs() throws Exception {
        TestProgram.start();
        ClarkProcessor p = UniversalProcessor.constructProcessor(ExtractTest.parse("sortq3.xml",
            "<sortquery type=\"Advanced\"><xpath>//s/text()</xpath>"
            + "<keys><key expr=\".\" order=\"asc\" tokenizer=\"[NoTokenizer]\"/></keys></sortquery>"), 13, null, 1);
        Document doc = ExtractTest.parse("sortd3.xml", "<doc><s>b<x/>a</s></doc>");
        // //s/text() selects no elements, so nothing moves, processDoc returns false and "b" stays
        // the first text.
        assertFalse(p.processDoc(doc, "sortdoc", null));
        assertEquals("b", doc.getDocumentElement().getFirstChild().getFirstChild().getNodeValue());
    }

    @Test
    public void queryWithoutKeysIsRefused() throws Exception {
        TestProgram.start();
        try {
            UniversalProcessor.constructProcessor(ExtractTest.parse("sortq2.xml",
                "<sortquery type=\"Advanced\"><xpath>//w</xpath></sortquery>"), 13, null, 1);
            fail();
        } catch (Exception e) {
            assertEquals("Please, define at least one key!", e.getMessage());
        }
    }
}
