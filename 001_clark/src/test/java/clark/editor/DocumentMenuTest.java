package clark.editor;

import clark.editor.XMLText.XMLFrame;
import clark.loader.AttributeFilter;
import clark.loader.Loader;
import clark.loader.XMLParser;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Element;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Document menu's Change DTD, Change DOCTYPE, Add/Remove Default Attributes, New View, Close
 * and the text layout items, and Edit > Search, Next, Previous, through the calls their
 * MenuCommandHandler branches make.
 */
public class DocumentMenuTest {

    /**
     * Joins every entry after index 0 of each error row, one per line.
     */
    static String errors(Errors e) {
        String s = "";
        String[][] all = e.getAllErrors();
        for (int i = 0; i < all.length; i++)
            for (int j = 1; j < all[i].length; j++)
                s += all[i][j] + "\n";
        return s;
    }

    /**
     * Runs on the Swing thread and waits for it to finish.
     */
    static void onEDT(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Test
    public void changeDtdThenDoctype() throws Exception {
        final Long id = TreeEditingTest.open("chg1", "<doc><p n=\"1\">a</p><p n=\"2\">b</p></doc>");
        TreeEditingTest.write("chg2.dtd", "<!DOCTYPE doc [\n<!ELEMENT doc (p)*>\n"
            + "<!ELEMENT p (#PCDATA)>\n<!ATTLIST p m CDATA \"x\">\n]>\n");
        Loader.loadDTD(System.getProperty("java.io.tmpdir") + "/chg2.dtd", (short) 1);
        Element root = TreeEditingTest.root(id);
        Element p1 = (Element) root.getFirstChild();
        // "Change DTD" to chg2.dtd: n="1" is the old DTD's default, so it goes
        AttributeFilter.removeDefaults(root, ClarkEditor.MEMORY.getDocumentDTD(id));
        // The name changes only after the old DTD's defaults are removed, since getDocumentDTD(id)
        // above must still return the old DTD.
        ClarkEditor.MEMORY.setDocumentDTDName(id, "chg2.dtd");
        ClarkEditor.MEMORY.setDoctype(id, ClarkEditor.MEMORY.getDTDDoctype("chg2.dtd"));
        XMLParser.expandEntitiesAndAttributes(root, ClarkEditor.MEMORY.getDTD("chg2.dtd"));
        onEDT(new Runnable() {
                public void run() {
                    // Cleared first, so only the errors against the new DTD are left.
                    Validator.getCurrentErrors().clearAll(false);
                    ClarkEditor.validateCurrent(false, true);
                }
            });
        assertEquals("", p1.getAttribute("n"));
        // "Add Default Attributes On Loading" is off, so no default of the new DTD comes in
        assertEquals("", p1.getAttribute("m"));
        Errors errors = ClarkEditor.MEMORY.getDocumentErrors(id);
        // n="2" is not declared in the new DTD
        assertEquals("Element \"p\" has no attribute named \"n\"!\n", errors(errors));

        // "Add Default Attributes" and "Remove Default Attributes" against the new DTD
        assertEquals(2, AttributeFilter.addDefaults(root, ClarkEditor.MEMORY.getDocumentDTD(id)));
        assertEquals("x", p1.getAttribute("m"));
        // The two m="x" go again; n="2" stays because the new DTD gives n no default.
        assertEquals(2, AttributeFilter.removeDefaults(root, ClarkEditor.MEMORY.getDocumentDTD(id)));
        assertEquals("2", ((Element) p1.getNextSibling()).getAttribute("n"));

        // "Change DOCTYPE" to p: only the root is checked against it
        ClarkEditor.MEMORY.setDoctype(id, "p");
        // Cleared so the check against the new doctype reports only its own error.
        errors.clearAll(false);
        Validator.checkSingleElement(root, ClarkEditor.MEMORY.getDocumentDTDName(id), "p", errors);
        assertEquals("Root must be \"p\" !\n", errors(errors));
        assertEquals("p", ClarkEditor.MEMORY.getDocumentDoctype(id));
    }

    @Test
    public void searchNextAndPrevious() throws Exception {
        Long id = TreeEditingTest.open("search", "<doc><p>a</p><p>b</p><p>c</p></doc>");
        try {
            // next throws until a search result has been set.
            SearchManager.next();
            fail("no search made yet");
        }
        catch (Exception ex) {
            assertEquals("Make a search first!", ex.getMessage());
        }
        Element root = TreeEditingTest.root(id);
        Element p1 = (Element) root.getFirstChild();
        Element p2 = (Element) p1.getNextSibling();
        Element p3 = (Element) p2.getNextSibling();
        LinkedList found = new LinkedList();
        found.add(p1);
        found.add(p2);
        found.add(p3);
        // With -1 as the position, the first next returns the first result.
        SearchManager.setSearchResult(found, "//p", -1, null);
        assertSame(p1, SearchManager.next());
        assertSame(p2, SearchManager.next());
        // a deleted result is skipped and dropped
        root.removeChild(p3);
        // From p2, next skips the removed p3 and wraps round to p1.
        assertSame(p1, SearchManager.next());
        // previous from p1 wraps to the last result left, p2.
        assertSame(p2, SearchManager.previous());
        assertSame(p1, SearchManager.previous());
        assertEquals(2, ClarkEditor.MEMORY.getDocumentInfo(id).getSearchResult().size());
    }

    @Test
    public void layoutSavedForDtdIsACopy() throws Exception {
        TreeEditingTest.open("layout", "<doc><p>a<b>x</b></p></doc>");
        // the active view's layout, as "Edit Current Text Layout" changes it
        LayoutManager frameLayout = ClarkEditor.MEMORY.getDTDLayoutManager("layout.dtd").cloneLayout();
        int b = frameLayout.getIndex("b");
        frameLayout.setValueAt(Boolean.FALSE, b, 1);
        // The stored layout must not share state with frameLayout, or the change further down
        // would reach it.
        ClarkEditor.MEMORY.updateDTDLayoutManager("layout.dtd", frameLayout);
        assertEquals(Boolean.FALSE, ClarkEditor.MEMORY.getDTDLayoutManager("layout.dtd").getValueAt(b, 1));

        // later changes of the view's layout stay out of the DTD's, for "Reload DTD Text Layout"
        frameLayout.setValueAt(Boolean.TRUE, b, 1);
        assertEquals(Boolean.FALSE, ClarkEditor.MEMORY.getDTDLayoutManager("layout.dtd").getValueAt(b, 1));
    }

    @Test
    public void newViewThenClose() throws Exception {
        final Long id = TreeEditingTest.open("views", "<doc><p>a</p></doc>");
        onEDT(new Runnable() {
                public void run() {
                    // New View opens a second frame on the same document. Close then removes both
                    // and drops the document from Memory.
                    ClarkEditor.clarkFrame.commandHandler.handleMenuCommand("New View");
                }
            });
        assertEquals(2, CLaRKInternalFrameAdapter.countFramesForDoc(id, ClarkEditor.textAreas));
        onEDT(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.commandHandler.handleMenuCommand("Close");
                }
            });
        assertEquals(0, CLaRKInternalFrameAdapter.countFramesForDoc(id, ClarkEditor.textAreas));
        assertNull(ClarkEditor.MEMORY.getDocumentInfo(id));
    }
}
