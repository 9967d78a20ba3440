package clark.internalFiles;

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
 * File > Save, Open and Delete: the document dumped under data/ and recorded in the index of
 * DocumentManager, read back, then removed, through the calls of their MenuCommandHandler
 * branches.
 */
public class StoredDocumentsTest {

    @Test
    public void saveOpenDelete() throws Exception {
        TestProgram.start();
        File dtd = new File(System.getProperty("java.io.tmpdir"), "h1store.dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write("<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (#PCDATA)>\n]>\n".getBytes("UTF-8"));
        out.close();
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        Document doc = Loader.getEmptyDocument();
        XMLParser.parse(doc, "<doc><p>saved \u0436</p></doc>", ClarkEditor.MEMORY.getDTD("h1store.dtd"), 0);
        Long id = ClarkEditor.MEMORY.insertDocument(doc, "h1store.dtd", "doc", "h1 unsaved");

        // Save as "h1 stored" in group Root
        DocumentManager manager = DocumentManager.getManager();
        assertFalse(manager.getAllInternalFilesByDesc().contains("h1 stored"));
        String file = DocumentUtils.generateFileName("h1 stored");
        ClarkEditor.MEMORY.setDocumentDescription(id, "h1 stored");
        ClarkEditor.MEMORY.dumpDocument(id, new File("data/" + file).getAbsolutePath());
        manager.addRecord("h1 stored", "h1store.dtd", file, true);
        assertNull(manager.canAddInGroup("h1 stored", "Root", "h1store.dtd", true));
        manager.addInGroup("h1 stored", "Root");
        manager.updateIndex();
        assertTrue(manager.getAllInternalFilesByDesc().contains("h1 stored"));
        assertTrue(manager.getDocsForGroup("Root").contains("h1 stored"));

        // Open
        Long back = ClarkEditor.MEMORY.getDumpDocument("data/" + file);
        assertNotNull(back);
        // the saved one is still open under that name
        assertEquals("h1 stored(1)", ClarkEditor.MEMORY.getDocumentDescription(back));
        assertEquals("h1store.dtd", ClarkEditor.MEMORY.getDocumentDTDName(back));
        Element p = (Element) ClarkEditor.MEMORY.getDocument(back).getDocumentElement().getFirstChild();
        assertEquals("saved \u0436", p.getFirstChild().getNodeValue());

        // Delete
        assertEquals("Root", manager.getGroupsForDoc("h1 stored").trim());
        manager.deleteFile("data/" + file);
        manager.removeRecord("h1 stored");
        manager.updateIndex();
        assertFalse(new File("data/" + file).exists());
        assertFalse(manager.getAllInternalFilesByDesc().contains("h1 stored"));
        assertFalse(manager.getDocsForGroup("Root").contains("h1 stored"));
    }
}
