package clark.constraints.fsaConstraints;

import clark.common.DOMUtils;
import clark.editor.ClarkEditor;
import clark.fa.CharFDA;
import clark.fa.execute.AbstractWord;
import clark.fa.execute.ElementWord;
import clark.text.TextMatcher;
import clark.tfsa.PrepareWord;
import clark.tfsa.TripleFSAEngine;
import clark.tokenizer.ClarkFilter;
import clark.tokenizer.Toke;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Document;
import clark.w3c.dom.Node;

import java.util.LinkedList;

/**
 * Checks the content of a node against a regular expression constraint.
 */
public class FiniteStateConstraints {

    /**
     * Tells whether the whole content of ctx (its text tokens and child elements, or the text
     * itself for a text node) matches the regular expression. A null tokenizer means the DTD
     * tokenizer of the element for documents in memory; a null filter filters nothing. An
     * expression that does not compile gives false.
     */
    public static boolean check(Tokenizer t, String expr, Node ctx, ClarkFilter f) {
        CharFDA fda;
        try {
            fda = new CharFDA(expr, "EMPTY", TripleFSAEngine.se, false);
        }
        catch (Exception e) {
            return false;
        }

        AbstractWord[] words;
        Document doc = ctx.getOwnerDocument();
        Long e;
        if ((e = ClarkEditor.MEMORY.getDocumentIndex(doc)) != null) {
            LinkedList[] dumm = new LinkedList[5];
            for (int i = 0; i < dumm.length; i++)
                dumm[i] = new LinkedList();
            words = PrepareWord.prepareWord(ClarkEditor.MEMORY.getDocumentDTDName(e), ctx, t, f, false, dumm);
        }
        else {
            LinkedList elements;
            if (ctx.getNodeType() == Node.TEXT_NODE) {
                elements = new LinkedList();
                elements.add(ctx);
            }
            else elements = DOMUtils.pickChildren(ctx);
            LinkedList prepared = new LinkedList();
            for (int i = 0; i != elements.size(); i++) {
                Node n = (Node) elements.get(i);
                switch (n.getNodeType()) {
                    case Node.TEXT_NODE:
                        // Without a tokenizer the whole text is one token.
                        if (t != null)
                            PrepareWord.prepareText(prepared, n.getNodeValue(), t, f, false);
                        else
                            prepared.add(new Toke(Toke.UNKNOWN, n.getNodeValue(), null));
                        break;
                    case Node.ELEMENT_NODE:
                        ElementWord ew = new ElementWord(n);
                        if (f != null) ew.setFilterMode(f.filterElement(n));
                        prepared.add(ew);
                        break;
                    case Node.COMMENT_NODE:
                        ew = new ElementWord(n);
                        ew.setFilterMode(true);
                        prepared.add(ew);
                        break;
                }
            }
            words = PrepareWord.listToAbstractWordArray(prepared);
        }

        return TextMatcher.equals(words, fda, '\u0006');
    }

}
