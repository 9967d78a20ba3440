/*
 * Parses documents against a small DTD and runs Validator.checkTree on their root, collecting
 * every reported message into one string, one message per line. parse starts the program, writes
 * and loads valid.dtd, and parses the XML with it. check passes the root name the document must
 * have and joins the errors.
 */
package clark.validator;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Document > Validate: ClarkEditor.validateCurrent checks the tree with Validator.checkTree
 * against the document's DTD and root name.
 */
public class ValidateTest {

    static Element parse(String xml) throws Exception {
        // Starting the program here is why the tests themselves never call TestProgram.start.
        TestProgram.start();
        File dtd = new File(System.getProperty("java.io.tmpdir"), "valid.dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write(("<!DOCTYPE doc [\n<!ELEMENT doc (p+, q?)>\n<!ELEMENT p (#PCDATA|b)*>\n"
            + "<!ELEMENT b (#PCDATA)>\n<!ELEMENT q EMPTY>\n<!ATTLIST q k (x|y) #REQUIRED>\n]>\n").getBytes("UTF-8"));
        out.close();
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        Document doc = Loader.getEmptyDocument();
        XMLParser.parse(doc, xml, ClarkEditor.MEMORY.getDTD("valid.dtd"), 0);
        return doc.getDocumentElement();
    }

    static String check(Element root, String doctype) {
        Errors errors = new Errors();
        Validator.checkTree(root, "valid.dtd", doctype, errors);
        String s = "";
        // Entry 0 of each error row is skipped; only the entries from index 1 on go into the
        // string.
        String[][] all = errors.getAllErrors();
        for (int i = 0; i < all.length; i++)
            for (int j = 1; j < all[i].length; j++)
                s += all[i][j] + "\n";
        return s;
    }

    @Test
    public void emptyTextOnlyElementIsValid() throws Exception {
        // (#PCDATA) content allows no text at all, as a newly inserted <b/> has
        assertEquals("", check(parse("<doc><p><b/>x<b>y</b></p><q k=\"x\"/></doc>"), "doc"));
    }

    @Test
    public void errorsNameTheNodes() throws Exception {
        // An undeclared u inside p yields two messages: one for its position in p and one because
        // it has no declaration.
        assertEquals("Element \"u\" not allowed as a child at that position for element \"p\"\n"
                     + "Element \"u\" is not declared!\n",
                     check(parse("<doc><p><u/></p></doc>"), "doc"));
        assertEquals("Required attribute \"k\" for element \"q\" is missing!\n",
                     check(parse("<doc><p/><q/></doc>"), "doc"));
        // doc requires one or more p, so an empty doc leaves its content unfinished.
        assertEquals("Content not finished checking type doc!\n",
                     check(parse("<doc></doc>"), "doc"));
        // The document's root is doc but p is demanded, so only the root message is reported.
        assertEquals("Root must be \"p\" !\n", check(parse("<doc><p/></doc>"), "p"));
    }
}
