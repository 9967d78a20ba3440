package clark.extract;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.internalFiles.DocumentManager;
import clark.loader.Loader;
import clark.multiApply.ClarkProcessor;
import clark.multiApply.InitUtil;
import clark.multiApply.UniversalProcessor;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Extract: the query the dialog writes, saved and read back, and the processor
 * UniversalProcessor builds for it, applied to a document as Multiple Apply does.
 */
public class ExtractTest {

    public static Document parse(String name, String xml) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        return Loader.loadDocumentAux(f.getAbsolutePath(), null, (short) 1, true);
    }

    static final String DOC = "<doc><s id=\"1\"><w pos=\"N\">cat</w><w pos=\"V\">runs</w></s>"
        + "<s id=\"2\"><w pos=\"N\">dog</w></s></doc>";

    @Test
    public void extractCopiesMatchesWithAttributes() throws Exception {
        TestProgram.start();
        Document query = parse("extq1.xml", "<extractquery result=\"r\" source=\"src\" number=\"n\""
            + " path=\"p\" subtree=\"y\"><xpath>//w[@pos='N']</xpath></extractquery>");
        ClarkProcessor p = UniversalProcessor.constructProcessor(query, 3, null, 1);
        p.setResultMode(1);
        assertTrue(p.processDoc(parse("extd1.xml", DOC), "extdoc", null));
        Element root = p.getResult().getDocumentElement();
        assertEquals("Extract", root.getTagName());
        assertEquals(2, root.getChildNodes().getLength());
        Element r2 = (Element) root.getLastChild();
        assertEquals("r", r2.getTagName());
        assertEquals("extdoc", r2.getAttribute("src"));
        assertEquals("2", r2.getAttribute("n"));
        assertTrue(r2.getAttribute("p").length() > 0);
        assertEquals("dog", r2.getFirstChild().getFirstChild().getNodeValue());
        assertEquals("2 nodes extracted!", p.getResultMessage());
    }

    @Test
    public void savedQueryIsValidAndLoadsBack() throws Exception {
        TestProgram.start();
        Document query = parse("extq2.xml", "<extractquery source=\"src\" subtree=\"n\">"
            + "<xpath>//s</xpath></extractquery>");
        ExtractDialog d = new ExtractDialog();
        d.initSpecificPanel();
        assertEquals("", d.setQuery(query));
        Document gen = d.generateQuery();
        assertEquals("extractExtQuery", InitUtil.saveQuery(d, "extractExtQuery",
            "Root : SYSTEM : Queries : Extract", "Extract", gen, false));
        Document back = DocumentManager.getManager().loadDocByDescription("extractExtQuery").root;
        Errors errors = new Errors();
        assertTrue(Validator.checkTree(back.getDocumentElement(), "extractquery.dtd", "extractquery", errors));
        Element r = back.getDocumentElement();
        assertEquals("src", r.getAttribute("source"));
        assertEquals("n", r.getAttribute("subtree"));
        assertEquals("//s", r.getFirstChild().getFirstChild().getNodeValue());
    }

    /** Multiple Apply: the query's document list, run by UniversalProcessor under its monitor */
    @Test
    public void multipleApplySavesAResultPerDocument() throws Exception {
        TestProgram.start();
        File dtd = new File(System.getProperty("java.io.tmpdir"), "extmulti.dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write(("<!DOCTYPE doc [\n<!ELEMENT doc (s)*>\n<!ELEMENT s (w)*>\n<!ATTLIST s id CDATA #IMPLIED>\n"
            + "<!ELEMENT w (#PCDATA)>\n<!ATTLIST w pos CDATA #IMPLIED>\n]>\n").getBytes("UTF-8"));
        out.close();
        String dtdName = Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        InitUtil.saveToInternalFile("Root", dtdName, "extMulti1", parse("extd4.xml", DOC), true, false);
        Document query = parse("extq4.xml", "<extractquery subtree=\"y\"><xpath>//w[@pos='V']</xpath>"
            + "<multiple><folder>Root : SYSTEM : Results : Extract</folder><output type=\"separate\" dtdname=\"\"/>"
            + "<mode type=\"new\" save=\"n\" overwrite=\"n\" extension=\"_x\"/>"
            + "<inputFiles><document>extMulti1</document><document>extNoSuchDoc</document></inputFiles>"
            + "</multiple></extractquery>");
        final UniversalProcessor up = new UniversalProcessor(3, query);
        final javax.swing.JDialog owner = new javax.swing.JDialog(ClarkEditor.clarkFrame);
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        up.apply(owner);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        // the monitor reports the end; the XPath parser is not polled meanwhile, as it is not
        // re-entrant across threads
        String report = "";
        for (int t = 0; t < 100 && report.indexOf("Operation Completed") == -1; t++) {
            Thread.sleep(100);
            java.awt.Window[] ws = owner.getOwnedWindows();
            report = "";
            for (int i = 0; i < ws.length; i++)
                report += monitorText((java.awt.Container) ws[i]);
        }
        assertTrue(report, report.indexOf("Saving document extMulti1_x") != -1);
        DocumentManager dm = DocumentManager.getManager();
        assertTrue(dm.getDocsForGroup("Root : SYSTEM : Results : Extract").contains("extMulti1_x"));
        Element root = dm.loadDocByDescription("extMulti1_x").root.getDocumentElement();
        assertEquals("Extract", root.getTagName());
        assertEquals(1, root.getChildNodes().getLength());
        assertEquals("runs", root.getFirstChild().getFirstChild().getNodeValue());
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    java.awt.Window[] ws = owner.getOwnedWindows();
                    for (int i = 0; i < ws.length; i++)
                        ws[i].dispose();
                    owner.dispose();
                }
            });
    }

    static String monitorText(java.awt.Container c) {
        String r = "";
        java.awt.Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof javax.swing.JTextArea) r += ((javax.swing.JTextArea) cs[i]).getText();
            if (cs[i] instanceof java.awt.Container) r += monitorText((java.awt.Container) cs[i]);
        }
        return r;
    }

    @Test(expected = Exception.class)
    public void contextThatIsNoNodeSetIsRefused() throws Exception {
        TestProgram.start();
        UniversalProcessor.constructProcessor(parse("extq3.xml",
            "<extractquery subtree=\"y\"><xpath>count(//w)</xpath></extractquery>"), 3, null, 1);
    }
}
