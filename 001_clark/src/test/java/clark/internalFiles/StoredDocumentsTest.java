/*
 * Runs Save, Open and Delete in order on one small document, so each step sees what the earlier
 * ones left. A DTD written to the temp folder is compiled, and a document parsed against it is
 * inserted into ClarkEditor.MEMORY. That document is then dumped under data/, recorded and grouped
 * in the single DocumentManager, reopened from the dump, and finally its file and record are
 * removed.
 */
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
        // Loader.loadDTD registers the DTD under the file's simple name, "store.dtd", which getDTD
        // and insertDocument then use.
        File dtd = new File(System.getProperty("java.io.tmpdir"), "store.dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write("<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n<!ELEMENT p (#PCDATA)>\n]>\n".getBytes("UTF-8"));
        out.close();
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        Document doc = Loader.getEmptyDocument();
        // The text holds a non-ASCII letter, so reading it back checks that dumping and reopening
        // keep it.
        XMLParser.parse(doc, "<doc><p>saved \u0436</p></doc>", ClarkEditor.MEMORY.getDTD("store.dtd"), 0);
        Long id = ClarkEditor.MEMORY.insertDocument(doc, "store.dtd", "doc", "unsaved");

        // Save as "stored" in group Root
        DocumentManager manager = DocumentManager.getManager();
        // This precondition makes the later contains checks meaningful: no record named "stored"
        // may exist before the save.
        assertFalse(manager.getAllInternalFilesByDesc().contains("stored"));
        String file = DocumentUtils.generateFileName("stored");
        ClarkEditor.MEMORY.setDocumentDescription(id, "stored");
        ClarkEditor.MEMORY.dumpDocument(id, new File("data/" + file).getAbsolutePath());
        manager.addRecord("stored", "store.dtd", file, true);
        // A null answer from canAddInGroup is what allows the addition; the test expects no
        // refusal for Root.
        assertNull(manager.canAddInGroup("stored", "Root", "store.dtd", true));
        manager.addInGroup("stored", "Root");
        manager.updateIndex();
        assertTrue(manager.getAllInternalFilesByDesc().contains("stored"));
        assertTrue(manager.getDocsForGroup("Root").contains("stored"));

        // Open
        Long back = ClarkEditor.MEMORY.getDumpDocument("data/" + file);
        assertNotNull(back);
        // the saved one is still open under that name
        assertEquals("stored(1)", ClarkEditor.MEMORY.getDocumentDescription(back));
        assertEquals("store.dtd", ClarkEditor.MEMORY.getDocumentDTDName(back));
        Element p = (Element) ClarkEditor.MEMORY.getDocument(back).getDocumentElement().getFirstChild();
        assertEquals("saved \u0436", p.getFirstChild().getNodeValue());

        // Delete
        assertEquals("Root", manager.getGroupsForDoc("stored").trim());
        // The file is deleted first, then the record is removed, then the index is updated; the
        // three assertions below check one effect each.
        manager.deleteFile("data/" + file);
        manager.removeRecord("stored");
        manager.updateIndex();
        assertFalse(new File("data/" + file).exists());
        assertFalse(manager.getAllInternalFilesByDesc().contains("stored"));
        assertFalse(manager.getDocsForGroup("Root").contains("stored"));
    }
}
