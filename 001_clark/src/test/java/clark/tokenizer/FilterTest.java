/*
 * Builds a filter that skips SPACE and PUNCT tokens and np elements, registers it with the
 * editor's memory, and reads it back through a new Memory. It also checks that the built-in
 * "no-blank" filter loads while "[NoFilter]" gives null, and then applies a grammar with the new
 * filter on a document.
 */
package clark.tokenizer;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.memory.Memory;
import clark.tfsa.GrammarTest;
import clark.tfsa.SettingsInfo;
import clark.w3c.dom.Element;

import java.util.LinkedList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings > Filters: a filter made and stored as ClarkFilterDialog's New does it, read back after
 * a restart, and skipping its token categories and elements when a grammar is applied.
 */
public class FilterTest {

    @Test
    public void filterSurvivesRestartAndSkipsTokensAndElements() throws Exception {
        TestProgram.start();
        ClarkFilter f = new ClarkFilter("filter");
        LinkedList cats = new LinkedList();
        cats.add("SPACE");
        cats.add("PUNCT");
        f.updateToke(cats);
        LinkedList els = new LinkedList();
        els.add("np");
        f.updateElements(els);
        ClarkEditor.MEMORY.addFilter("filter", f);

        // A new Memory must find the filter, so addFilter alone has to make it readable after a
        // restart.
        ClarkFilter back = new Memory().getFilter("filter");
        assertTrue(back.filterToken("PUNCT"));
        assertFalse(back.filterToken("LATW"));
        assertNotNull(new Memory().getFilter("no-blank"));
        assertNull(ClarkEditor.MEMORY.getFilter("[NoFilter]"));

        GrammarTest.saveAndCompile("filt", new String[][] {{"", "\"big\",$LATW", "", "<x>\\w</x>"}});
        Long id = GrammarTest.open("filt", "<doc><p>a big, <np>very</np> dog</p></doc>");
        SettingsInfo info = GrammarTest.query("filt");
        info.setFilter("filter");
        GrammarTest.apply(info);
        Element p = (Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild();
        // The filter skips the blanks, the comma and the np element, so "big" and "dog" count as
        // adjacent for "big",$LATW, and x spans everything from big to dog, skipped parts
        // included.
        assertEquals("a <x>big, <np>very</np> dog</x>", GrammarTest.inner(p));
    }
}
