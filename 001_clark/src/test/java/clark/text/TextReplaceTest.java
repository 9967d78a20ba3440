/*
 * Applies text replace queries to the text nodes of p elements and checks the edited tree. dtd
 * writes and loads a small DTD and returns the name that processDoc receives. replace builds the
 * query from the search, replacement and settings fragments, runs it on a freshly parsed document,
 * and returns that document's root, which the processor has changed in place.
 */
package clark.text;

import clark.editor.TestProgram;
import clark.extract.ExtractTest;
import clark.loader.Loader;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.UniversalProcessor;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Text Replace through the processor UniversalProcessor builds for the query, with the
 * simple and the regular expression settings.
 */
public class TextReplaceTest {

    private static String dtd() throws Exception {
        // The DTD file is rewritten in the temp directory on every call; the name loadDTD returns
        // is what replace passes to processDoc.
        File f = new File(System.getProperty("java.io.tmpdir"), "trtest.dtd");
        FileOutputStream out = new FileOutputStream(f);
        out.write(("<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (#PCDATA|b)*>\n"
            + "<!ELEMENT b (#PCDATA)>\n]>\n").getBytes("UTF-8"));
        out.close();
        return Loader.loadDTD(f.getAbsolutePath(), (short) 1);
    }

    private static Element replace(String name, String settings, String search, String with, String doc)
        throws Exception {
        String dtdName = dtd();
        // search, with and settings are pasted into the query text unescaped, so they must be
        // valid XML content; markup meant for the replacement is written as &lt; and &gt;.
        Document query = ExtractTest.parse(name, "<textreplacequery><xpath>//p/text()</xpath><replace>"
            + search + "</replace><with>" + with + "</with><settings>" + settings + "</settings></textreplacequery>");
        ClarkProcessor p = UniversalProcessor.constructProcessor(query, 12, null, 1);
        Document d = ExtractTest.parse(name + "d", doc);
        p.processDoc(d, "trdoc", dtdName);
        return d.getDocumentElement();
    }

    @Test
    public void simpleReplaceHonoursMatchCase() throws Exception {
        TestProgram.start();
        Element root = replace("trq1.xml", "<simple match_case=\"yes\"/>", "cat", "dog",
            "<doc><p>cat Cat cat</p></doc>");
        // With match_case yes only the lower-case "cat" tokens change, giving "dog Cat dog"; with
        // no, "Cat" is replaced as well.
        assertEquals("dog Cat dog", root.getFirstChild().getFirstChild().getNodeValue());
        root = replace("trq2.xml", "<simple match_case=\"no\"/>", "cat", "dog",
            "<doc><p>cat Cat</p></doc>");
        assertEquals("dog dog", root.getFirstChild().getFirstChild().getNodeValue());
    }

    @Test
    public void regularExpressionReplaceInsertsMarkup() throws Exception {
        TestProgram.start();
        // The search is the token expression "cat" under the Mixed tokenizer, and the replacement
        // wraps \w, the matched text, in a b element.
        Element root = replace("trq3.xml", "<regexpr normalize=\"n\" match=\"longest\"><tokenizer>Mixed</tokenizer><filter>no-blank</filter></regexpr>", "\"cat\"",
            "&lt;b&gt;\\w&lt;/b&gt;", "<doc><p>a cat runs</p></doc>");
        Element p = (Element) root.getFirstChild();
        // p now holds the text "a ", the new b element and the remaining text, so b is child 1.
        assertEquals("b", p.getChildNodes().item(1).getNodeName());
        assertEquals("cat", p.getChildNodes().item(1).getFirstChild().getNodeValue());
    }
}
