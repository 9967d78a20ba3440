package clark.urlLoader;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.Loader;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * File > Import from URL: the URLLoader dialog's Retrieve runs a URLConnector, which reads the
 * whole stream and loads the document. A file: URL keeps it local.
 */
public class URLConnectorTest {

    /**
     * Writes the text as UTF-8 into the temp directory, replacing any file of that name, and
     * leaves the file there after the test.
     */
    static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test(timeout = 20000)
    public void importFromFileUrl() throws Exception {
        TestProgram.start();
        File dtd = write("url.dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (#PCDATA)>\n]>\n");
        // The DTD is loaded before the document is read, because the document names it as SYSTEM
        // "url.dtd".
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE doc SYSTEM \"url.dtd\">\n<doc>");
        // 500 paragraphs, each ending in a non-ASCII character, so a wrong decoding shows up in
        // the last paragraph's text.
        for (int i = 0; i < 500; i++)
            xml.append("<p>line " + i + " \u0436</p>");
        File in = write("url.xml", xml.append("</doc>\n").toString());

        URLLoader owner = new URLLoader(ClarkEditor.clarkFrame);
        // encoding 1: UTF-8, as chosen in the dialog's combo box
        URLConnector connector = new URLConnector(owner, in.toURI().toURL(), (short) 1);
        // run() is called directly on the test thread, not started as a thread, so the document is
        // already in MEMORY when it returns.
        connector.run();

        // The loaded document is indexed by the absolute path of the file.
        Long id = ClarkEditor.MEMORY.getDocumentIndex(in.getAbsolutePath());
        assertNotNull(id);
        Element root = ClarkEditor.MEMORY.getDocument(id).getDocumentElement();
        assertEquals(500, root.getChildNodes().getLength());
        assertEquals("line 499 \u0436", root.getLastChild().getFirstChild().getNodeValue());
    }
}
