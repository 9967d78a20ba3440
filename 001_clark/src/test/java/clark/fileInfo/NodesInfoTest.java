package clark.fileInfo;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.extract.ExtractTest;
import clark.tokenizer.Tokenizer;
import clark.w3c.dom.Element;
import clark.xpath.MainXPath;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Nodes Info: the counting its "Show Info" runs for each chosen document, in Tag Info
 * mode (the selected elements and those below them) and in Word Info mode (token categories).
 */
public class NodesInfoTest {

    @Test
    public void tagInfoCountsElementNames() throws Exception {
        TestProgram.start();
        Element root = ExtractTest.parse("nid1.xml", "<doc><s><w>a</w><w>b</w></s><s><w>c</w></s></doc>")
            .getDocumentElement();
        Vector names = new Vector();
        Vector counts = new Vector();
        // the XPath "/s" as the dialog extends it in Tag Info mode
        new AddExtent(null).countTags(MainXPath.processXPath("/s/descendant-or-self::element()", root), names, counts);
        assertEquals("[s, w]", names.toString());
        assertEquals("[2, 3]", counts.toString());
    }

    @Test
    public void wordInfoCountsTokenCategories() throws Exception {
        TestProgram.start();
        Element root = ExtractTest.parse("nid2.xml", "<doc><w>ab cd</w><w>ef</w></doc>").getDocumentElement();
        Tokenizer toke = ClarkEditor.MEMORY.getTokenizer("Mixed");
        Vector cats = new Vector();
        Vector counts = new Vector();
        new AddExtent(null).countElements(MainXPath.processXPath("//w/text()", root), toke.getCat(), toke, cats, counts);
        // every category of the tokenizer gets a row; the words and the blank are counted
        assertTrue(cats.size() >= toke.getCat().size());
        int total = 0;
        for (int i = 0; i < counts.size(); i++)
            total += ((Integer) counts.get(i)).intValue();
        assertEquals(4, total);
    }
}
