/*
 * Builds a primitive tokenizer from character ranges and a complex one on top of it, tokenizes
 * with both, and reads them back through a new Memory. It also checks the built-in tokenizers and
 * the error messages that leave a complex tokenizer uncompiled. Categories are set cell by cell,
 * with insert adding a row before it is filled.
 */
package clark.tokenizer;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.memory.Memory;

import java.util.LinkedList;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings > Tokenizers: a primitive and a complex tokenizer made, saved and compiled through the
 * calls TokenizerEditor and TokeDialog make, then used; the built-in ones; the stores of a
 * restart.
 */
public class TokenizerTest {

    /**
     * Writes each token as value/category separated by blanks and trims the ends; a blank token
     * gives " /UNKNOWN", hence the double blanks in the expected strings.
     */
    private static String tokens(LinkedList l) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < l.size(); i++) {
            Toke t = (Toke) l.get(i);
            b.append(t.getValue()).append('/').append(t.getCat()).append(' ');
        }
        return b.toString().trim();
    }

    private static TokeManager primitive(String name) {
        // Row 0 is LET for 'a' to 'z'; insert(1) adds row 1, which becomes DIG for '0' to '9'.
        TokeManager p = new TokeManager(name);
        p.setValueAt("LET", 0, 0);
        p.setValueAt("'a'-'z'", 0, 1);
        p.insert(1);
        p.setValueAt("DIG", 1, 0);
        p.setValueAt("'0'-'9'", 1, 1);
        return p;
    }

    @Test
    public void primitiveAndComplexTokenizerSurviveRestart() throws Exception {
        TestProgram.start();
        TokeManager p = primitive("Prim");
        assertTrue(p.save().indexOf("Tokenizer is successfully saved") != -1);
        // '?' is in no range, so it comes out as UNKNOWN.
        assertEquals("a/LET 1/DIG ?/UNKNOWN", tokens(p.tokenize("a1?")));

        // Comp is built on Prim: WORD is one or more LET, CODE is "x" followed by one or more DIG;
        // in "ab x12 x" x12 is CODE because digits follow, the lone x is WORD, and blanks stay
        // UNKNOWN.
        FSATokenizer c = new FSATokenizer("Comp", ClarkEditor.MEMORY.getTokenizer("Prim"));
        c.setValueAt("WORD", 0, 0);
        c.setValueAt("LET+", 0, 1);
        c.insert(1);
        c.setValueAt("CODE", 1, 0);
        c.setValueAt("\"x\",DIG+", 1, 1);
        String m = c.savecomp();
        assertTrue(m, m.indexOf("Tokenizer is successfully compiled") != -1);
        assertEquals("ab/WORD  /UNKNOWN x12/CODE  /UNKNOWN x/WORD", tokens(c.tokenize("ab x12 x")));
        // Dumped before the new Memory is made, so the restart can read Comp, its compiled state
        // and its parent Prim.
        ClarkEditor.MEMORY.dumpTokenizers();

        Memory next = new Memory();
        Tokenizer back = next.getTokenizer("Comp");
        assertTrue(back.isCompiled());
        assertEquals("Prim", back.getParent().getName());
        assertEquals("x7/CODE", tokens(back.tokenize("x7")));
    }

    @Test
    public void reorderedCategoriesKeepTheirCharacters() throws Exception {
        TestProgram.start();
        TokeManager p = primitive("reorderPrim");
        LinkedList order = new LinkedList();
        order.add("DIG");
        order.add("LET");
        // Swapping the category order must not swap their ranges: a is still LET and 1 still DIG.
        p.updateOrderCatList(order);
        assertEquals("a/LET 1/DIG", tokens(p.tokenize("a1")));
    }

    @Test
    public void builtInTokenizers() throws Exception {
        TestProgram.start();
        Tokenizer mixed = ClarkEditor.MEMORY.getTokenizer("Mixed");
        assertTrue(mixed.isCompiled());
        assertEquals("Abc/LATW  /SPACE 42/NUMBER ,/PUNCT \u0414\u0430/CYRW",
                     tokens(mixed.tokenize("Abc 42,\u0414\u0430")));
        // normalized: capitals become small, the real value stays
        Toke t = (Toke) mixed.tokenizeNorm("Abc").getFirst();
        assertEquals("abc", t.getValue());
        assertEquals("Abc", t.getRealVal());
        assertEquals("ab\u0434/WORD", tokens(ClarkEditor.MEMORY.getTokenizer("MixedWord").tokenize("ab\u0434")));
        // [NoTokenizer] returns the whole input, blank included, as one token.
        LinkedList whole = ClarkEditor.MEMORY.getTokenizer("[NoTokenizer]").tokenize("a b");
        assertEquals(1, whole.size());
        assertEquals("a b", ((Toke) whole.getFirst()).getValue());
    }

    @Test
    public void compileErrorsLeaveTokenizerUncompiled() throws Exception {
        TestProgram.start();
        TokeManager p = primitive("PrimErr");
        p.save();
        // NOPE is not a category of the primitive tokenizer, so compiling fails, the message names
        // it and the tokenizer stays uncompiled.
        FSATokenizer c = new FSATokenizer("UnknownCat", p);
        c.setValueAt("W", 0, 0);
        c.setValueAt("NOPE+", 0, 1);
        String m = c.savecomp();
        assertTrue(m, m.indexOf("NOPE") != -1);
        assertFalse(c.isCompiled());

        // LET+ and LET both match a single letter, which the compiler reports as ambiguous.
        c = new FSATokenizer("Ambig", p);
        c.setValueAt("W1", 0, 0);
        c.setValueAt("LET+", 0, 1);
        c.insert(1);
        c.setValueAt("W2", 1, 0);
        c.setValueAt("LET", 1, 1);
        m = c.savecomp();
        assertTrue(m, m.indexOf("Ambiguous") != -1);
        assertFalse(c.isCompiled());

        // A complex category named LET clashes with the primitive category of that name.
        c = new FSATokenizer("Clash", p);
        c.setValueAt("LET", 0, 0);
        c.setValueAt("DIG", 0, 1);
        m = c.savecomp();
        assertTrue(m, m.indexOf("already used in the hierarchy") != -1);
    }
}
