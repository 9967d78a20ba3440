package clark.info;

import clark.editor.ClarkEditor;
import clark.editor.LayoutManager;
import clark.editor.TestProgram;
import clark.loader.DOMPrinter;
import clark.loader.ExportOptions;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.w3c.dom.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * File > Export Options: the options the dialog's OK stores, used by Export XML.
 */
public class SessionSettingsTest {

    static String read(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        byte[] b = new byte[(int) f.length()];
        in.read(b);
        in.close();
        return new String(b, "UTF-8").replace("\r\n", "\n");
    }

    @Test
    public void exportOptionsShapeTheExport() throws Exception {
        TestProgram.start();
        File dtd = new File(System.getProperty("java.io.tmpdir"), "expopt.dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write("<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (#PCDATA)>\n]>\n".getBytes("UTF-8"));
        out.close();
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        // the DTD's text layout puts p on a new line
        LayoutManager lm = ClarkEditor.MEMORY.getDTDLayoutManager("expopt.dtd").cloneLayout();
        int p = lm.getIndex("p");
        lm.setValueAt(Boolean.TRUE, p, 1);
        assertTrue(lm.isOnNewLine(1, p));
        ClarkEditor.MEMORY.updateDTDLayoutManager("expopt.dtd", lm);

        Document doc = Loader.getEmptyDocument();
        XMLParser.parse(doc, "<doc><p>a</p><p>b</p></doc>", ClarkEditor.MEMORY.getDTD("expopt.dtd"), 0);
        ExportOptions old = ClarkEditor.SYSINFO.getExportOptions();
        File file = new File(System.getProperty("java.io.tmpdir"), "expopt.xml");
        file.delete();
        try {
            // OK in the dialog with "DTD Layout", line offsets of 2 spaces and "Print DTD"
            ClarkEditor.SYSINFO.updateExportOptions(new ExportOptions(1, true, 2, true));
            DOMPrinter.printDOM(doc.getDocumentElement(), file.getAbsolutePath(), "expopt.dtd", "doc", (short) 1, false);
        }
        finally {
            ClarkEditor.SYSINFO.updateExportOptions(old);
        }
        String text = read(file);
        assertTrue(text, text.indexOf("<!DOCTYPE doc SYSTEM \"expopt.dtd\" [\n") != -1);
        assertTrue(text, text.indexOf("<!ELEMENT p (#PCDATA)>") != -1);
        assertTrue(text, text.endsWith("<doc>\n  <p>a</p>\n  <p>b</p></doc>\n"));
    }
}
