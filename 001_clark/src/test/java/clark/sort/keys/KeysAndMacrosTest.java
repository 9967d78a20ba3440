package clark.sort.keys;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.memory.Memory;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings > Keys and Settings > XPath Macros: entries added as KeyEditorDialog's Add does and
 * written by its Exit, read back after a restart.
 */
public class KeysAndMacrosTest {

    @Test
    public void keysAndMacrosSurviveRestart() throws Exception {
        TestProgram.start();
        ClarkEditor.MEMORY.addKey("key", new GrammarKey("@lemma", true, "Mixed"));
        ClarkEditor.MEMORY.addKey("gone", new SimpleKey("text()"));
        // Removed before the dump, so the next Memory must not find it.
        ClarkEditor.MEMORY.removeKey("gone");
        ClarkEditor.MEMORY.dumpKeys();
        ClarkEditor.MEMORY.addXPathMacro("macro", "//p[@n='1']");
        ClarkEditor.MEMORY.dumpXPathMacros();

        // A new Memory reads what dumpKeys and dumpXPathMacros wrote, as after a restart.
        Memory next = new Memory();
        assertNull(next.getKey("gone"));
        ClarkKey k = next.getKey("key");
        assertEquals("@lemma", k.getKey());
        // a stored key put into a sort key table (KeyTableManager)
        SortKey s = (SortKey) k.migrate((byte) 0);
        assertEquals("@lemma", s.getKey());
        // Migrating on from the SortKey gives back the normalize flag and the tokenizer the
        // GrammarKey was stored with.
        GrammarKey g = (GrammarKey) s.migrate((byte) 1);
        assertTrue(g.getNormalize());
        assertEquals("Mixed", g.getTokenizer());
        assertEquals("//p[@n='1']", next.getXPathMacro("macro"));
    }
}
