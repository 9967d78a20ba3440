/*
 * Checks document nodes against a regular-expression constraint and reports the outcome:
 * applyConstraint runs checkSingle on each context node, splits the nodes into matching and
 * non-matching lists, and hands both lists to a result dialog.
 */
package clark.constraints.fsaConstraints;

import clark.editor.ClarkEditor;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Node;

import java.util.LinkedList;
import java.util.ListIterator;

public class FSConstrainer {

    /**
     * Both lists keep the order of contexts, and a node goes to rejected whenever the check
     * returns false.
     */
    public static void applyConstraint (FSConstraint consr,LinkedList contexts, String toknzNm, String filNm) {
        LinkedList approved = new LinkedList();
        LinkedList rejected = new LinkedList();

        ListIterator lit = contexts.listIterator();
        while (lit.hasNext()) {
            Node ctx = (Node)lit.next();
            if (checkSingle(ctx,consr,toknzNm,filNm)) approved.add(ctx);
            else rejected.add(ctx);
        }

        showResults (approved,rejected,consr);
    }


    /**
     * A name passed in overrides the constraint's own tokenizer or filter, while a null argument
     * falls back to the constraint's setting; if that is also null, null is passed on to the
     * check.
     */
    public static boolean checkSingle (Node ctx, FSConstraint consr, String toknzNm, String filNm) {
        if (toknzNm == null) toknzNm = consr.getTokenizer();
        if (filNm == null) filNm = consr.getFilter();

        Tokenizer tknz = null;
        if (toknzNm != null) tknz = ClarkEditor.MEMORY.getTokenizer(toknzNm);

        ClarkFilter fil = null;
        if (filNm != null) fil = ClarkEditor.MEMORY.getFilter(filNm);

        return FiniteStateConstraints.check(tknz,consr.getExpr(),ctx,fil);
    }

    public static void showResults (LinkedList approved,LinkedList rejected, FSConstraint consr) {
        FSResultDialog registers = new FSResultDialog(consr,approved,rejected);
        registers.show();
    }
}
