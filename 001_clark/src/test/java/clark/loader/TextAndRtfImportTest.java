/*
 * Checks Import Text, Export Text and Import RTF on a small DTD compiled into memory, plus the
 * export chooser's suggested name. Each import returns a document id, and the test inspects that
 * document in ClarkEditor.MEMORY. Export Text is checked by reading its output file back, and the
 * RTF result is checked by collecting its text nodes with XPath. The chooser test needs no program
 * state, so it does not call TestProgram.start.
 */
package clark.loader;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * File > Import Text, Export Text and Import RTF through the Loader calls of their
 * MenuCommandHandler branches, and the suggested file name of the export choosers.
 */
public class TextAndRtfImportTest {

    /**
     * Writes the text as UTF-8 into java.io.tmpdir, overwriting any earlier file of that name.
     */
    static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Reads the whole file with a single read into a buffer sized by its length, then decodes it
     * as UTF-8. So the comparison expects Export Text with code 1 to write UTF-8 bytes.
     */
    static String read(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        byte[] b = new byte[(int) f.length()];
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }

    /**
     * Each test calls this after TestProgram.start, so "text.dtd" is compiled and registered in
     * the memory that test uses.
     */
    static File dtd() throws Exception {
        File dtd = write("text.dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (#PCDATA)>\n]>\n");
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        return dtd;
    }

    @Test
    public void importTextThenExportText() throws Exception {
        TestProgram.start();
        dtd();
        File in = write("text-in.txt", "one <two>\n\u0436 three\n");
        // The imported text is expected under a root named textdata, with the source path as an
        // attribute. The whole text, newlines and the literal "<two>" included, becomes one text
        // node.
        Long id = Loader.importText(in.getAbsolutePath(), "text.dtd", (short) 1);
        Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
        assertEquals("textdata", root.getTagName());
        assertEquals(in.getAbsolutePath(), root.getAttribute("source"));
        assertEquals("one <two>\n\u0436 three\n", root.getFirstChild().getNodeValue());
        assertEquals("text.dtd", ClarkEditor.MEMORY.getDocumentDTDName(id));

        // Export Text writes the text nodes only, in document order
        Document doc = Loader.getEmptyDocument();
        XMLParser.parse(doc, "<doc><p>a &amp; b</p><p>\u0436</p></doc>", ClarkEditor.MEMORY.getDTD("text.dtd"), 0);
        File out = new File(System.getProperty("java.io.tmpdir"), "text-out.txt");
        out.delete();
        Loader.exportText(doc, out.getAbsolutePath(), (short) 1);
        // Only text is written, with nothing between the two paragraphs; the &amp; escape comes
        // out as a plain "&".
        assertEquals("a & b\u0436", read(out));
    }

    @Test
    public void importRtf() throws Exception {
        TestProgram.start();
        dtd();
        // The RTF has a font table, a bold group and two \par breaks.
        File rtf = write("rtf.rtf", "{\\rtf1\\ansi\\deff0 {\\fonttbl {\\f0 Times;}}\n"
            + "\\f0 Hello {\\b bold} text.\\par\nSecond.\\par\n}\n");
        Long id = Loader.loadRTFDocument(rtf.getAbsolutePath(), "text.dtd");
        assertEquals("text.dtd", ClarkEditor.MEMORY.getDocumentDTDName(id));
        String text = "";
        // Gathers every text node under the root in document order, joining them with "|". The
        // assertion expects "Hello ", "bold", " text." and "Second." as separate nodes in that
        // order.
        java.util.List nodes = clark.xpath.MainXPath.processXPath("descendant::text()",
            ClarkEditor.MEMORY.getDocument(id).getDocumentElement());
        for (int i = 0; i < nodes.size(); i++)
            text += nodes.get(i).toString() + "|";
        assertTrue(text, text.indexOf("Hello |bold| text.|Second.|") != -1);
        // a paragraph after the closing div, and one opened inside an open paragraph
        assertTrue(clark.loader.rtf.RTFUtils.correctXML("a</div><p>b").indexOf("b") != -1);
        assertEquals(-1, clark.loader.rtf.RTFUtils.correctXML("a<bold>b<p>c</bold>").indexOf("<p><p>"));
    }

    @Test
    public void exportChooserKeepsNameInEachFolder() throws Exception {
        // The result of mkdir is not checked; the folder may remain from an earlier run.
        File dir = new File(System.getProperty("java.io.tmpdir"), "exportdir");
        dir.mkdir();
        JFileChooser chooser = new JFileChooser(new File(System.getProperty("java.io.tmpdir")));
        // The assertions below expect this listener to place report.xml in each folder the chooser
        // switches to and to set the approve button text to "Export".
        chooser.addPropertyChangeListener(new FileChangeListener("report.xml"));
        chooser.setCurrentDirectory(dir);
        // the suggested name lies in the folder the chooser shows, not in the working directory
        assertEquals(new File(dir, "report.xml").getAbsolutePath(), chooser.getSelectedFile().getAbsolutePath());
        assertEquals("Export", chooser.getApproveButtonText());
    }
}
