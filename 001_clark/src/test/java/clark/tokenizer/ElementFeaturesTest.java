package clark.tokenizer;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.memory.DTDInfo;
import clark.memory.Memory;
import clark.sort.keys.GrammarKey;
import clark.tfsa.GrammarTest;
import clark.tfsa.SettingsInfo;
import clark.w3c.dom.Element;

import java.util.LinkedList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings > Element Features: the per-element tokenizer and value keys set as FeatureSelector's
 * OK stores them, read back after a restart, and used by Apply Grammar with "[DTDTokenizer]".
 */
public class ElementFeaturesTest {

    @Test
    public void featuresSurviveRestartAndDriveTheGrammar() throws Exception {
        TestProgram.start();
        Long id = GrammarTest.open("feat", "<doc><p>ab <np lemma=\"42\">went</np> cd</p></doc>");
        String dtd = ClarkEditor.MEMORY.getDocumentDTDName(id);
        DTDInfo info = ClarkEditor.MEMORY.dtdManager.getDTD(dtd);
        FeatureSelectorManager fsm = info.getTokeSelector();
        // A DTD may have no selector yet; one is made from the DTD and attached.
        if (fsm == null) {
            fsm = new FeatureSelectorManager(info.getDTD());
            info.setTokeSelector(fsm);
        }
        // Rows are found by element name, not by position; p and np are both in the DTD that open
        // writes.
        int p = -1, np = -1;
        for (int i = 0; i < fsm.getRowCount(); i++) {
            if (fsm.getElement(i).equals("p")) p = i;
            if (fsm.getElement(i).equals("np")) np = i;
        }
        fsm.setTokenizer(p, "Mixed");
        LinkedList keys = new LinkedList();
        keys.add(new GrammarKey("@lemma"));
        fsm.setValues(np, keys, true);
        // The DTD-wide tokenizer stays the default, so only p gets Mixed and doc falls back to the
        // default.
        info.setTokenizer(Memory.DEFAULT_TOKENIZER);
        info.elementValues = null;
        ClarkEditor.MEMORY.dumpDTD(dtd);

        // A new Memory reads the DTD data dumpDTD wrote, as after a restart.
        Memory next = new Memory();
        assertEquals("Mixed", next.getDTDTokenizerForElement(dtd, "p").getName());
        assertEquals(Memory.DEFAULT_TOKENIZER, next.getDTDTokenizerForElement(dtd, "doc").getName());
        assertEquals("@lemma", ((GrammarKey) next.getDTDElementXPathValue(dtd, "np").getFirst()).getKey());

        // "ab" is one LATW token only with the tokenizer of p; np by the digits of its lemma
        // (the DTD tokenizer, Default)
        GrammarTest.saveAndCompile("featg", new String[][] {{"", "$LATW,<$DIGIT+>", "", "<x>\\w</x>"}});
        SettingsInfo q = GrammarTest.query("featg");
        q.setTokenizer("[DTDTokenizer]");
        GrammarTest.apply(q);
        Element par = (Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild();
        // x covers ab and the np, whose value 42 matches $DIGIT+, but not cd.
        assertEquals("<x>ab <np>went</np></x> cd", GrammarTest.inner(par));
    }
}
