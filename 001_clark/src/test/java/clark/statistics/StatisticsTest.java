/*
 * Runs a statistics query that selects every w element and groups the selected nodes by their pos
 * attribute, then reads counts out of the result document with XPath. A processor is built from
 * the parsed query and given a result mode. Documents are then fed to it through processDoc, and
 * getResult is read only after all of them are in. One test instead checks that the path
 * NodeInfo.evalXPathExpr gives for a node, evaluated from the root, selects exactly that node.
 * Each test calls TestProgram.start before anything else.
 */
package clark.statistics;

import clark.editor.TestProgram;
import clark.extract.ExtractTest;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Statistics through the processor UniversalProcessor builds for the query, one result
 * per document and one united result.
 */
public class StatisticsTest {

    static final String QUERY = "<statisticsquery><xpath>//w</xpath>"
        + "<keys><key expr=\"@pos\" tokenizer=\"[NoTokenizer]\"/></keys></statisticsquery>";

    @Test
    public void countsNodesGroupedByKey() throws Exception {
        TestProgram.start();
        ClarkProcessor p = UniversalProcessor.constructProcessor(ExtractTest.parse("statq1.xml", QUERY), 14, null, 1);
        p.setResultMode(1);
        assertTrue(p.processDoc(ExtractTest.parse("statd1.xml", "<doc><w pos=\"N\">a</w>"
            + "<w pos=\"V\">b</w><w pos=\"N\">c</w></doc>"), "statdoc", null));
        Element root = p.getResult().getDocumentElement();
        // The document has three w elements, two with pos N and one with V, so selected is 3,
        // values is 2, and the items count N twice and V once.
        assertEquals("3", root.getAttribute("selected"));
        assertEquals("2", root.getAttribute("values"));
        assertEquals("2", ((Element) MainXPath.processXPath("values/item[value='N']", root).getFirst()).getAttribute("count"));
        assertEquals("1", ((Element) MainXPath.processXPath("values/item[value='V']", root).getFirst()).getAttribute("count"));
    }

    /** the path More > Info shows, and that the Extract and Concordance path attributes hold */
    @Test
    public void nodePathSelectsTheNode() throws Exception {
        TestProgram.start();
        Element root = ExtractTest.parse("statd4.xml", "<doc><s/><w n=\"1\">a<b/>c</w></doc>").getDocumentElement();
        Element w = (Element) root.getLastChild();
        clark.w3c.dom.Node[] nodes = {root, w, w.getLastChild(), w.getAttributeNode("n")};
        for (int i = 0; i < nodes.length; i++) {
            // Paths are evaluated with the root element as context; the array covers the root
            // itself, an element, a text node and an attribute node, and each must come back as
            // the one identical node.
            java.util.LinkedList l = MainXPath.processXPath(NodeInfo.evalXPathExpr(nodes[i]), root);
            assertEquals(NodeInfo.evalXPathExpr(nodes[i]), 1, l.size());
            assertSame(nodes[i], l.getFirst());
        }
        // w holds text "a", element b and text "c", so its last child is its second text node; w
        // is the first w under doc even though s precedes it, hence w[1].
        assertEquals("/w[1]/text()[2]", NodeInfo.evalXPathExpr(w.getLastChild()));
    }

    @Test
    public void unitedResultAddsDocumentsUp() throws Exception {
        TestProgram.start();
        ClarkProcessor p = UniversalProcessor.constructProcessor(ExtractTest.parse("statq2.xml", QUERY), 14, null, 1);
        // Here the result adds both documents together: selected is 3 (1 from stat1 plus 2 from
        // stat2), there is one document entry per processDoc call, and N is counted once in each,
        // giving 2.
        p.setResultMode(2);
        p.processDoc(ExtractTest.parse("statd2.xml", "<doc><w pos=\"N\">a</w></doc>"), "stat1", null);
        p.processDoc(ExtractTest.parse("statd3.xml", "<doc><w pos=\"N\">b</w><w pos=\"V\">c</w></doc>"), "stat2", null);
        Element root = p.getResult().getDocumentElement();
        assertEquals("3", root.getAttribute("selected"));
        assertEquals(2, MainXPath.processXPath("documents/document", root).size());
        assertEquals("2", ((Element) MainXPath.processXPath("values/item[value='N']", root).getFirst()).getAttribute("count"));
    }
}
