package clark.extract;

import clark.editor.TestProgram;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.sort.SortChild;
import clark.sort.keys.TableSortKey;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;
import clark.xpath.MainXPath;

import java.util.LinkedList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Concordance with an XPath search, as Multiple Apply runs it, and Tools > Table View on
 * its result: the menu's check of a concordance document and the table's Sort.
 */
public class ConcordanceTest {

    static final String DOC = "<doc><s><w>the</w><w>cat</w><w>runs</w></s>"
        + "<s><w>a</w><w>dog</w></s></doc>";

    static Document concordance(String name, String forExpr) throws Exception {
        Document query = ExtractTest.parse(name, "<concordancequery source=\"y\" path=\"n\" number=\"y\" special=\"n\">"
            + "<xpath>//s</xpath><search type=\"xpath\"><for>" + forExpr + "</for>"
            + "<left>preceding-sibling::w</left><right>following-sibling::w</right></search></concordancequery>");
        ClarkProcessor p = UniversalProcessor.constructProcessor(query, 1, null, 1);
        p.setResultMode(1);
        assertTrue(p.processDoc(ExtractTest.parse("concd.xml", DOC), "concdoc", null));
        return p.getResult();
    }

    @Test
    public void xpathSearchBuildsRowsTheTableViewAccepts() throws Exception {
        TestProgram.start();
        Document res = concordance("concq1.xml", "w[2]");
        Element root = res.getDocumentElement();
        assertEquals("Concordance", root.getTagName());
        assertEquals(2, root.getChildNodes().getLength());
        Element l1 = (Element) root.getFirstChild();
        assertEquals("concdoc", l1.getAttribute("source"));
        assertEquals("1", l1.getAttribute("number"));
        assertEquals("", l1.getAttribute("path"));
        assertEquals("the", text(l1, "LC"));
        assertEquals("cat", text(l1, "I"));
        assertEquals("runs", text(l1, "RC"));
        assertEquals("dog", text((Element) l1.getNextSibling(), "I"));
        // the check Tools > Table View makes before it opens the table
        assertEquals(1, MainXPath.processXPath("self::*[count(L[count(I)=1][count(LC)=1][count(RC)=1])=count(*)]", root).size());
        root.appendChild(res.createElement("x"));
        assertEquals(0, MainXPath.processXPath("self::*[count(L[count(I)=1][count(LC)=1][count(RC)=1])=count(*)]", root).size());
    }

    @Test
    public void simplifiedGrammarSearchFindsTheTokens() throws Exception {
        TestProgram.start();
        Document query = ExtractTest.parse("concq3.xml", "<concordancequery source=\"n\" path=\"n\" number=\"n\" special=\"n\">"
            + "<xpath>//s</xpath><search type=\"grammar\" grMode=\"simplified\"><textQuery>\"cat\"</textQuery>"
            + "<tokenizer norm=\"no\">Mixed</tokenizer><filter>no-blank</filter></search></concordancequery>");
        ClarkProcessor p = UniversalProcessor.constructProcessor(query, 1, null, 1);
        p.setResultMode(1);
        assertTrue(p.processDoc(ExtractTest.parse("concd3.xml", "<doc><s>a cat and a cat</s><s>no dog</s></doc>"), "concdoc3", null));
        Element root = p.getResult().getDocumentElement();
        assertEquals(2, root.getChildNodes().getLength());
        Element l1 = (Element) root.getFirstChild();
        assertEquals("", l1.getAttribute("source"));
        assertEquals(1, MainXPath.processXPath("self::L[count(I)=1][count(LC)=1][count(RC)=1]", l1).size());
        assertEquals("cat", ((Node) MainXPath.processXPath("I/text()", l1).getFirst()).getNodeValue().trim());
    }

    @Test
    public void tableSortOrdersRowsByKey() throws Exception {
        TestProgram.start();
        Element root = concordance("concq2.xml", "w[1]").getDocumentElement();
        ConcordanceInfo[] rows = new ConcordanceInfo[2];
        rows[0] = new ConcordanceInfo("", "the", "", "", root.getFirstChild());
        rows[1] = new ConcordanceInfo("", "a", "", "", root.getLastChild());
        LinkedList keys = new LinkedList();
        keys.add(new TableSortKey("I/w/text()"));
        new SortChild().tableSort(null, rows, keys);
        assertEquals("a", rows[0].getItem());
        assertEquals("the", rows[1].getItem());

        // Update: the rows move in table order into a copy of the root, which then replaces it
        Document doc = root.getOwnerDocument();
        Node newRoot = root.cloneNode(false);
        for (int i = 0; i < rows.length; i++) {
            root.removeChild(rows[i].getNode());
            newRoot.appendChild(rows[i].getNode());
        }
        doc.replaceChild(newRoot, root);
        assertSame(newRoot, doc.getDocumentElement());
        assertEquals("a", text((Element) newRoot.getFirstChild(), "I"));
        assertEquals("Concordance", doc.getDocumentElement().getTagName());
    }

    private static String text(Element l, String child) {
        Node n = (Node) MainXPath.processXPath(child, l).getFirst();
        return ((Element) n).getFirstChild().getFirstChild().getNodeValue();
    }
}
