/*
 * Sets one Attribute Features row for np/lemma through the DTD's AttrSortManager: value order b
 * then a, tokenizer "Mixed" and the number flag. It then stores the DTD with dumpDTD. A new Memory
 * is expected to read the same settings back, including the answers for values and attributes that
 * have no row.
 */
package clark.sort;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.memory.Memory;
import clark.tfsa.GrammarTest;

import java.util.LinkedList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings > Attribute Features: rows added and set as AttrSortDialog does, stored by its OK and
 * read back after a restart.
 */
public class AttributeFeaturesTest {

    @Test
    public void attributeFeaturesSurviveRestart() throws Exception {
        TestProgram.start();
        Long id = GrammarTest.open("attr", "<doc><p><np lemma=\"b\">x</np></p></doc>");
        String dtd = ClarkEditor.MEMORY.getDocumentDTDName(id);
        AttrSortManager m = ClarkEditor.MEMORY.getDTDAttributeSortManager(dtd);
        m.undoint();
        LinkedList order = new LinkedList();
        order.add("b");
        order.add("a");
        m.addRow("np", "lemma", order);
        // Column 3 takes the tokenizer name and column 4 the number flag, as the reads after the
        // restart expect.
        m.setValueAt("Mixed", m.getRowCount() - 1, 3);
        m.setValueAt(Boolean.TRUE, m.getRowCount() - 1, 4);
        m.clear();
        m.undoint();
        ClarkEditor.MEMORY.dumpDTD(dtd);

        // This second Memory can see the row only through what dumpDTD stored.
        Memory next = new Memory();
        assertEquals("Mixed", next.getDTDTokenizerForAttribute(dtd, "np", "lemma").getName());
        assertTrue(next.getDTDAttributeIsNumber(dtd, "np", "lemma"));
        // With the order b, a the value "a" gets number 1. A value not in the list gets -1, and an
        // attribute without a row gets -2.
        assertEquals(1, next.getDTDAttributeValueNumber(dtd, "np", "lemma", "a"));
        assertEquals(-1, next.getDTDAttributeValueNumber(dtd, "np", "lemma", "c"));
        assertEquals(-2, next.getDTDAttributeValueNumber(dtd, "np", "other", "a"));
        // an attribute with no row takes the tokenizer of its element
        assertEquals(Memory.DEFAULT_TOKENIZER, next.getDTDTokenizerForAttribute(dtd, "np", "other").getName());
    }
}
