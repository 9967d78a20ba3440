/*
 * Round-trips a document through Compile DTD, Import XML and Export XML. A DTD and an XML file are
 * written to the temp folder and loaded through Loader. The loaded tree then has its DTD-default
 * attributes stripped by AttributeFilter, is printed by DOMPrinter, and the printed file is
 * reloaded and compared node by node. The test also checks that tags may break lines between
 * attributes, and that XMLReader drops a byte order mark in both UTF-16 byte orders.
 */
package clark.loader;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Compile DTD, Import XML and Export XML through the calls the File and DTD menus make.
 */
public class ImportExportTest {

    /**
     * Writes the text as UTF-8 bytes into java.io.tmpdir, replacing any file of that name, and
     * returns the file.
     */
    private static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void importThenExportRoundTrips() throws Exception {
        TestProgram.start();
        File dtdFile = write("ietest.dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n"
            + "<!ATTLIST doc id CDATA #IMPLIED>\n<!ELEMENT p (#PCDATA)>\n"
            + "<!ATTLIST p n CDATA \"1\">\n]>\n");
        // The compiled DTD is registered under its simple file name, which is the name the XML's
        // DOCTYPE SYSTEM refers to.
        assertEquals("ietest.dtd", Loader.loadDTD(dtdFile.getAbsolutePath(), (short) 1));

        File in = write("ietest.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE doc SYSTEM \"ietest.dtd\">\n"
            + "<doc id=\"a&amp;b\"><p n=\"1\">x &lt; y \u0436</p><p n=\"2\">second</p><p/></doc>\n");
        Long id = Loader.loadDocument(in.getAbsolutePath(), null, (short) 1);
        assertNotNull(id);
        assertEquals("ietest.dtd", ClarkEditor.MEMORY.getDocumentDTDName(id));
        Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
        // an attribute equal to its DTD default is not written on export
        assertEquals("1", ((Element) root.getFirstChild()).getAttribute("n"));

        File out = new File(System.getProperty("java.io.tmpdir"), "ietest-out.xml");
        // The output file is deleted first, so a file left by an earlier run cannot make the
        // reload pass.
        out.delete();
        String dtdName = ClarkEditor.MEMORY.getDocumentDTDName(id);
        // In the DTD, p's n defaults to "1", so this call takes n="1" off the first p; that is why
        // the reloaded first p has an empty n while the second keeps "2".
        AttributeFilter.removeDefaults(root, ClarkEditor.MEMORY.getDTD(dtdName));
        // The same encoding code, 2, is passed to the reload below, so the file is read back the
        // way it was written.
        DOMPrinter.printDOM(root, out.getAbsolutePath(), dtdName,
            ClarkEditor.MEMORY.getDocumentInfo(id).docType, (short) 2, false);

        // Unlike loadDocument, this returns the Document itself. The escapes &amp; and &lt; are
        // expected to come back as plain characters.
        Document back = Loader.loadDocumentAux(out.getAbsolutePath(), null, (short) 2, true);
        Element r = back.getDocumentElement();
        assertEquals("doc", r.getTagName());
        assertEquals("a&b", r.getAttribute("id"));
        Element p1 = (Element) r.getFirstChild();
        assertEquals("x < y \u0436", p1.getFirstChild().getNodeValue());
        assertEquals("", p1.getAttribute("n"));
        assertEquals("2", ((Element) p1.getNextSibling()).getAttribute("n"));
        // The empty p stays childless and is still the last child of doc.
        assertFalse(p1.getNextSibling().getNextSibling().hasChildNodes());
        assertNull(p1.getNextSibling().getNextSibling().getNextSibling());

        // a line break or a tab may stand between the attributes of a tag
        Document d = Loader.getEmptyDocument();
        XMLParser.parse(d, "<doc\n id=\"1\"\tn=\"2\"\n><p n=\"3\"\n/></doc\n>", null, 0);
        assertEquals("2", d.getDocumentElement().getAttribute("n"));
        assertEquals("3", ((Element) d.getDocumentElement().getFirstChild()).getAttribute("n"));

        // UTF-16 text after its byte order mark, in either byte order
        assertEquals("<a/>", XMLReader.readAsUTF16BE("\ufeff<a/>".getBytes("UTF-16BE")));
        assertEquals("<a/>", XMLReader.readAsUTF16LE("\ufeff<a/>".getBytes("UTF-16LE")));
    }
}
