package clark.constraints.fsaConstraints;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.tfsa.GrammarTest;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.util.LinkedList;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Edit Regular Expression Constraints (the list written to fsa_const.mem in the form of
 * FSConstraintsManager's OK, read back as the next dialog does) and Tools > Apply Regular
 * Expression Constraints (MassFSAConstDialog: the nodes of the XPath checked by FSConstrainer).
 */
public class RegularExpressionConstraintsTest {

    @Test
    public void storedConstraintChecksTheSelectedNodes() throws Exception {
        TestProgram.start();
        Document d = Loader.getEmptyDocument();
        Element root = d.createElement("CLaRK_reg_constraints");
        d.appendChild(root);
        // The second constraint leaves tokenizer, filter and XPath null, to check that nulls
        // survive the file.
        root.appendChild(new FSConstraint("two", "$LATW,$LATW", "Mixed", "no-blank", "//p").toDOM(d));
        root.appendChild(new FSConstraint("np", "$LATW,<np>", null, null, null).toDOM(d));
        // Written with the same (short) 2 and true that readConstraints is given below.
        DOMPrinter.printDOM(root, "fsa_const.mem", null, null, (short) 2, true);

        Vector consts = FSConstraintsManager.readConstraints("fsa_const.mem", (short) 2, true);
        FSConstraint two = (FSConstraint) consts.get(0);
        assertEquals("two", two.getName());
        assertEquals("Mixed", two.getTokenizer());
        assertEquals("//p", two.getDefaultXPath());
        assertNull(((FSConstraint) consts.get(1)).getTokenizer());

        Long id = GrammarTest.open("regc", "<doc><p>ab cd</p><p>ab</p><p>ab <np>x</np></p></doc>");
        LinkedList ps = MainXPath.processXPath(two.getDefaultXPath(),
            ClarkEditor.MEMORY.getDocument(id).getDocumentElement());
        // The three p of the document, in document order.
        assertEquals(3, ps.size());
        // "Use ... tokenizer" passes null: the constraint's own tokenizer and filter
        assertTrue(FSConstrainer.checkSingle((clark.w3c.dom.Node) ps.get(0), two, null, null));
        // "ab" is a single word, and the expression needs two.
        assertFalse(FSConstrainer.checkSingle((clark.w3c.dom.Node) ps.get(1), two, null, null));
        FSConstraint np = (FSConstraint) consts.get(1);
        // The third p is the word "ab", a space, then the np element. With the no-blank filter
        // that is a word followed by np.
        assertTrue(FSConstrainer.checkSingle((clark.w3c.dom.Node) ps.get(2), np, "Mixed", "no-blank"));
        // without the filter the space stands between the word and the element
        assertFalse(FSConstrainer.checkSingle((clark.w3c.dom.Node) ps.get(2), np, "Mixed", null));
        // an expression that does not compile fails every node
        assertFalse(FSConstrainer.checkSingle((clark.w3c.dom.Node) ps.get(0),
            new FSConstraint("bad", "$LATW,(", "Mixed", null, null), null, null));
    }
}
