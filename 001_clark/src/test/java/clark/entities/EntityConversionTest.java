package clark.entities;

import clark.editor.TestProgram;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Tools > Entity --> Char, Char --> Entity and Entity Management: the processor the menu branches
 * run with the active filters, and the filter files the manager lists.
 */
public class EntityConversionTest {

    static final String[] ALL = {"iso-amsa", "iso-amsb", "iso-amsc", "iso-amsn", "iso-amso",
        "iso-amsr", "iso-box", "iso-cyr1", "iso-cyr2", "iso-dia", "iso-grk1", "iso-grk2",
        "iso-grk3", "iso-grk4", "iso-lat1", "iso-lat2", "iso-num", "iso-pub", "iso-tech"};

    @Test
    public void charToEntityAndBack() throws Exception {
        TestProgram.start();
        Vector filters = new Vector();
        filters.add("iso-lat1");
        filters.add("iso-num");
        Document doc = Loader.getEmptyDocument();
        Element root = doc.createElement("ent");
        doc.appendChild(root);
        root.setAttribute("a", "\u00e4 & b");
        root.appendChild(doc.createTextNode("K\u00f6ln & more"));
        Element sub = doc.createElement("s");
        root.appendChild(sub);
        sub.appendChild(doc.createTextNode("  "));
        sub.appendChild(doc.createComment("\u00e9t\u00e9"));

        new EntityProcessor(EntityProcessor.CHAR_TO_ENTITY, filters).start(root);
        assertEquals("K&ouml;ln &amp; more", root.getFirstChild().getNodeValue());
        assertEquals("&auml; &amp; b", root.getAttribute("a"));
        assertEquals("&eacute;t&eacute;", sub.getLastChild().getNodeValue());
        assertEquals("  ", sub.getFirstChild().getNodeValue());

        new EntityProcessor(EntityProcessor.ENTITY_TO_CHAR, filters).start(root);
        assertEquals("K\u00f6ln & more", root.getFirstChild().getNodeValue());
        assertEquals("\u00e4 & b", root.getAttribute("a"));
        assertEquals("\u00e9t\u00e9", sub.getLastChild().getNodeValue());
    }

    @Test
    public void unknownAndUnfinishedReferencesStay() throws Exception {
        TestProgram.start();
        Vector filters = new Vector();
        filters.add("iso-num");
        Document doc = Loader.getEmptyDocument();
        Element root = doc.createElement("ent2");
        doc.appendChild(root);
        root.appendChild(doc.createTextNode("&x &amp; &nosuch; &lt;&gt &amp"));
        new EntityProcessor(EntityProcessor.ENTITY_TO_CHAR, filters).start(root);
        assertEquals("&x & &nosuch; <&gt &amp", root.getFirstChild().getNodeValue());
    }

    @Test
    public void everyListedFilterLoads() throws Exception {
        TestProgram.start();
        for (int i = 0; i < ALL.length; i++) {
            Vector rows = EntityManager.importFilter(ALL[i]);
            assertTrue(ALL[i], rows.size() > 0);
            for (int j = 0; j < rows.size(); j++) {
                Vector row = (Vector) rows.get(j);
                String ent = (String) row.get(0);
                assertTrue(ent, ent.startsWith("&") && ent.endsWith(";"));
                assertEquals(ent, Integer.parseInt(((String) row.get(1)).substring(3, 7), 16),
                             ((Character) row.get(2)).charValue());
            }
        }
        assertEquals(0, EntityManager.importFilter("no-such-filter").size());
    }
}
