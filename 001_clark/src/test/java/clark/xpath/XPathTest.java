package clark.xpath;

import clark.editor.TestProgram;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The XPath parser (TreeConstructor.parseExpression, through MainXPath) and its evaluator, as the
 * search field, the Search dialog and the query tools call them.
 */
public class XPathTest {

    private static Element root;

    @BeforeClass
    public static void load() throws Exception {
        TestProgram.start();
        File f = new File(System.getProperty("java.io.tmpdir"), "xpathtest.xml");
        FileOutputStream out = new FileOutputStream(f);
        out.write(("<?xml version=\"1.0\"?>\n<doc id=\"d\"><p n=\"1\">one <w>a</w></p><p n=\"2\">two</p>"
            + "<q><p n=\"3\">x</p>three</q></doc>").getBytes("UTF-8"));
        out.close();
        Document doc = Loader.loadDocumentAux(f.getAbsolutePath(), null, (short) 1, true);
        root = doc.getDocumentElement();
    }

    private static AtomicObject eval(String xpath, Node context) {
        return MainXPath.processXPathCanonical(xpath, context);
    }

    /** The selected nodes as names, elements with their n attribute ("p1"), others with their value. */
    private static String nodes(String xpath, Node context) {
        LinkedList list = MainXPath.processXPath(xpath, context);
        String s = "";
        for (int i = 0; i < list.size(); i++) {
            Node n = (Node) list.get(i);
            s += (i > 0 ? " " : "") + (n.getNodeType() == Node.ELEMENT_NODE
                ? n.getNodeName() + ((Element) n).getAttribute("n") : n.getNodeName() + "=" + n.getNodeValue());
        }
        return s;
    }

    private static String nodes(String xpath) {
        return nodes(xpath, root);
    }

    private static Object value(String xpath) {
        return eval(xpath, root).getTarget();
    }

    private static Node p3() {
        return (Node) MainXPath.processXPath("/q/p", root).getFirst();
    }

    @Test
    public void absolutePathStartsAtTheDocumentElement() {
        assertEquals("p1 p2", nodes("/p"));
        assertEquals("doc", nodes("/self::doc"));
        assertEquals("p3", nodes("/q/p"));
        // the same from a node deep in the tree
        assertEquals("p1 p2", nodes("/p", p3()));
        assertEquals("p1 p2 p3", nodes("//p", p3()));
        // relative paths start at the context node
        assertEquals("", nodes("p", p3()));
        assertEquals("p3", nodes(".", p3()));
        assertEquals("q", nodes("..", p3()));
        // the document node is never reached
        assertEquals("", nodes(".."));
    }

    @Test
    public void axes() {
        assertEquals("q doc", nodes("/q/p/ancestor::*"));
        assertEquals("p3 q doc", nodes("/q/p/ancestor-or-self::node()"));
        assertEquals("p1", nodes("//w/parent::p"));
        assertEquals("p1 p2 p3", nodes("/descendant::p"));
        assertEquals("doc p1 w p2 q p3", nodes("descendant-or-self::node()[name() != \"\"]"));
        assertEquals("p2 q", nodes("/p[1]/following-sibling::*"));
        // reverse axes run nearest first
        assertEquals("p2 p1", nodes("/q/preceding-sibling::p"));
        assertEquals("p2 p1", nodes("/q/p/preceding::p"));
        assertEquals("p2 p3", nodes("/p[1]/following::p"));
        assertEquals("n=1 n=2", nodes("/p/@n"));
        assertEquals("n=1 n=2 n=3", nodes("//@n"));
        assertEquals("#text=one  #text=two", nodes("/p/text()"));
        assertEquals("doc", nodes("self::doc"));
        assertEquals("", nodes("self::p"));
        // "*" is the axis' principal node kind: elements, or attributes on the attribute axis
        assertEquals("p3", nodes("/q/*"));
        assertEquals("p3", nodes("/q/child::*"));
        assertEquals("p3 #text=three", nodes("/q/node()"));
        assertEquals("p2 q p3", nodes("/p[1]/following::*"));
        assertEquals("n=1 n=2", nodes("/p/attribute::*"));
        assertEquals("n=1 n=2", nodes("/p/@*"));
    }

    @Test
    public void predicates() {
        assertEquals("p2", nodes("/p[2]"));
        assertEquals("p2", nodes("/p[last()]"));
        assertEquals("p1", nodes("/p[last() - 1]"));
        assertEquals("p2", nodes("/p[position() = 2]"));
        assertEquals("p2", nodes("/p[@n=\"2\"]"));
        assertEquals("p1", nodes("/p[w]"));
        assertEquals("p2", nodes("/p[text()=\"two\"]"));
        // each predicate filters the result of the one before
        assertEquals("p2", nodes("/p[@n > 1][1]"));
        assertEquals("", nodes("/p[1][@n = 2]"));
        // positions count per step, not over the whole result
        assertEquals("p2", nodes("//p[2]"));
        assertEquals("p1 p3", nodes("//p[not(@n = 2)]"));
        assertEquals("p1", nodes("/p[@n = 1 and w]"));
        assertEquals("p1 p2", nodes("/p[@n = 1 or @n = 2]"));
    }

    @Test
    public void functions() throws Exception {
        assertEquals(3.0, value("count(//p)"));
        assertEquals(6.0, value("sum(//@n)"));
        assertEquals("two", value("string(/p[2])"));
        assertEquals("xthree", value("string(/q)"));
        // comments are no part of the string value
        Document d = Loader.getEmptyDocument();
        clark.loader.XMLParser.parse(d, "<a>one<!--c--></a>", null, 0);
        assertEquals("one", eval("string(.)", d.getDocumentElement()).getTarget());
        assertEquals("q", value("name(/q)"));
        assertEquals("ab", value("concat(\"a\", \"b\")"));
        assertEquals("ell", value("substring(\"hello\", 2, 3)"));
        // a start before the first character is taken from the first character
        assertEquals("hello", value("substring(\"hello\", 0)"));
        assertEquals("he", value("substring(\"hello\", 0, 3)"));
        assertEquals("a,bc", value("concat('a,b', 'c')"));
        assertEquals(Boolean.TRUE, value("contains(\"hello\", \"ell\")"));
        assertEquals(Boolean.TRUE, value("starts-with(\"hello\", \"he\")"));
        assertEquals(5.0, value("string-length(\"hello\")"));
        assertEquals("a b", value("normalize-space(\"  a  b \")"));
        assertEquals("axc", value("translate(\"abc\", \"b\", \"x\")"));
        assertEquals(Boolean.FALSE, value("boolean(/zzz)"));
        assertEquals(Boolean.TRUE, value("not(/zzz)"));
        assertEquals(13.0, value("number(\"12\") + 1"));
        assertEquals(2.0, value("floor(2.7)"));
        assertEquals(-3.0, value("floor(-2.5)"));
        assertEquals(3.0, value("ceiling(2.1)"));
        assertEquals(3.0, value("round(2.5)"));
        // a quote inside a literal is written ^"
        assertEquals("a\"b", value("\"a^\"b\""));
    }

    @Test
    public void comparisonsAndArithmetic() {
        assertEquals(Boolean.TRUE, value("count(//p) > 2"));
        // a node set equals a string if any of its nodes does
        assertEquals(Boolean.TRUE, value("//p = \"two\""));
        assertEquals(Boolean.FALSE, value("//p = \"three\""));
        assertEquals(Boolean.TRUE, value("/q != \"three\""));
        // a string that is no number is NaN, unequal to every number
        assertEquals(Boolean.TRUE, value("1 != \"abc\""));
        assertEquals(Boolean.TRUE, value("//p != 1"));
        assertEquals(Boolean.TRUE, value("/p[2]/@n = 2"));
        assertEquals(Boolean.TRUE, value("sum(/p/@n) = 3"));
        assertEquals(Boolean.TRUE, value("3 > 2 = true()"));
        // strings are ordered as numbers
        assertEquals(Boolean.FALSE, value("\"10\" < \"9\""));
        assertEquals(Boolean.FALSE, value("true() and false()"));
        assertEquals(7.0, value("1 + 2 * 3"));
        assertEquals(9.0, value("(1 + 2) * 3"));
        assertEquals(1.0, value("count(/p) - 1"));
        assertEquals(3.5, value("7 div 2"));
        assertEquals(1.0, value("7 mod 3"));
        assertEquals(-3.0, value("-3"));
        assertEquals(2.0, value("sum(//p/@n) div count(//p)"));
    }

    @Test
    public void variableBindings() {
        assertEquals(3.0, value("{a := //p}count($a)"));
        assertEquals(6.0, value("{a := 3}$a * 2"));
        assertEquals(2.0, value("{$a := 2}$a"));
        // a path can go on from a node-set variable
        assertEquals("w", nodes("{a := //p}$a/w"));
        // a later binding may use an earlier one
        assertEquals(4.0, value("{a := //p}{b := count($a)}$b + 1"));
        assertEquals("p1", nodes("{a := 1}/p[$a]"));
        assertEquals("p2", nodes("{a := \"2\"}/p[@n = $a]"));
    }

    private static void parseFails(String xpath) {
        try {
            MainXPath.compile(xpath);
            fail("parsed: " + xpath);
        }
        catch (ParseException e) {
        }
    }

    @Test
    public void malformedExpressionsAreRejected() {
        parseFails("/p[");
        parseFails("1 +");
        parseFails("concat(\"x\", \"y");
        parseFails("/foo::p");
        parseFails("$undefined");
        // bindings with no expression after them
        parseFails("{a := 1}");
        // text after a function call is not dropped silently
        parseFails("count(/p)-1");
    }
}
