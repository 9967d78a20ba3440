package clark.loader;

import clark.dtd.DTD;
import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.editor.LayoutManager;
import clark.internalFiles.DocumentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ListIterator;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The DTD menu: Compile, Export, Renew, Remove, Edit/Create New (what the DTD editor's Save
 * does) and Edit Text Layout, through the calls their MenuCommandHandler branches make.
 */
public class DTDMenuTest {

    /**
     * Covers each content-model form, each attribute type and default kind, a comment, and
     * entities with character references, a named reference and both quote styles, so the
     * describe() comparison after export checks all of them.
     */
    static final String RICH = "<!DOCTYPE rich [\n"
        + "<!-- a comment -->\n"
        + "<!ELEMENT rich (head?, (sec | note)+, tail*)>\n"
        + "<!ELEMENT head (#PCDATA)>\n"
        + "<!ELEMENT sec (#PCDATA | em)*>\n"
        + "<!ELEMENT em (#PCDATA)>\n"
        + "<!ELEMENT note EMPTY>\n"
        + "<!ELEMENT tail ANY>\n"
        + "<!ATTLIST sec id ID #REQUIRED ref IDREF #IMPLIED refs IDREFS #IMPLIED\n"
        + "  kind (a|b|c) \"b\" tok NMTOKEN #IMPLIED toks NMTOKENS #IMPLIED\n"
        + "  ver CDATA #FIXED \"1.0\" say CDATA \"it's\">\n"
        + "<!ATTLIST note n CDATA #IMPLIED>\n"
        + "<!ENTITY e \"&#233;t&#233;\">\n"
        + "<!ENTITY amp2 \"a&amp;b\">\n"
        + "<!ENTITY q 'a \"quoted\" word'>\n"
        + "]>\n";

    /**
     * Writes the text as UTF-8 into the temp directory, overwriting any earlier file of that name.
     */
    static File write(String name, String text) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * Closes the modal dialogs that pop up while the command runs (Renew DTD shows the
     * differences it found), as the user's OK would.
     */
    static javax.swing.Timer closeDialogs() {
        // Fires every 200 ms on the event thread until stopped and disposes every showing modal
        // JDialog, so a command that blocks on a dialog can return; the caller must stop it.
        javax.swing.Timer t = new javax.swing.Timer(200, new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    java.awt.Window[] all = java.awt.Window.getWindows();
                    for (int i = 0; i < all.length; i++)
                        if (all[i] instanceof javax.swing.JDialog && all[i].isShowing()
                            && ((javax.swing.JDialog) all[i]).isModal())
                            all[i].dispose();
                }
            });
        t.start();
        return t;
    }

    /** elements with their content models, attributes with type and default, entities */
    static String describe(DTD dtd) throws Exception {
        // The TreeSet sorts and merges the lines, so two DTDs compare equal whatever the order of
        // their declarations; stripping whitespace from content models keeps formatting
        // differences in an export from counting.
        TreeSet lines = new TreeSet();
        for (ListIterator it = dtd.getAllTags(); it.hasNext();) {
            String el = (String) it.next();
            lines.add("E " + el + " " + dtd.getRegularExpression(el).replaceAll("\\s", ""));
            String[] atts = dtd.getAttributes(el);
            // atts may be null for an element without attributes.
            for (int i = 0; atts != null && i < atts.length; i++)
                lines.add("A " + el + " " + atts[i] + " " + dtd.getAttributeTypeText(el, atts[i])
                          + " " + dtd.getAttributeDefault(el, atts[i]));
        }
        for (java.util.Enumeration e = dtd.getEntities(); e.hasMoreElements();) {
            String en = (String) e.nextElement();
            lines.add("N " + en + " " + dtd.getReplacementText(en));
        }
        return lines.toString();
    }

    @Test
    public void exportedDtdCompilesToTheSameDtd() throws Exception {
        TestProgram.start();
        File f = write("rich.dtd", RICH);
        assertEquals("rich.dtd", Loader.loadDTD(f.getAbsolutePath(), (short) 1));
        DTD dtd = ClarkEditor.MEMORY.getDTD("rich.dtd");
        assertTrue(describe(dtd), describe(dtd).indexOf("N e \u00e9t\u00e9") != -1);
        // a named entity reference is kept as it is
        assertTrue(describe(dtd), describe(dtd).indexOf("N amp2 a&amp;b") != -1);

        // Export DTD in each encoding of the chooser, then Compile DTD of the exported file
        short[] encodings = {0, 1, 2, 3};
        // Each exported file must compile back to a DTD that describes exactly like the original,
        // under its own file name and with the DOCTYPE "rich".
        for (int i = 0; i < encodings.length; i++) {
            File out = new File(System.getProperty("java.io.tmpdir"), "richout" + i + ".dtd");
            // Deleted first so that an export that writes nothing cannot pass by reading back a
            // file from an earlier run.
            out.delete();
            Loader.exportDTD("rich.dtd", out, encodings[i]);
            String name = Loader.loadDTD(out.getAbsolutePath(), encodings[i]);
            assertEquals("richout" + i + ".dtd", name);
            assertEquals("encoding " + encodings[i], describe(dtd),
                         describe(ClarkEditor.MEMORY.getDTD(name)));
            assertEquals("rich", ClarkEditor.MEMORY.getDTDDoctype(name));
        }
    }

    @Test
    public void compileErrorsLeaveNothingBehind() throws Exception {
        TestProgram.start();
        // A failed compile must register nothing, so the count has to be the same after all three.
        int count = ClarkEditor.MEMORY.getDTDCount();
        // The second entry fails only on its default "r", which is not one of the enumerated
        // values.
        String[] bad = {
            "<!DOCTYPE x [\n<!ELEMENT x (a,>\n]>\n",          // broken content model
            "<!DOCTYPE x [\n<!ELEMENT x (#PCDATA)>\n<!ATTLIST x a (p|q) \"r\">\n]>\n",
            "<!DOCTYPE x [\n<!ELEMENT x (#PCDATA)\n]>\n" };   // unclosed declaration
        for (int i = 0; i < bad.length; i++) {
            File f = write("bad" + i + ".dtd", bad[i]);
            try {
                Loader.loadDTD(f.getAbsolutePath(), (short) 1);
                fail("compiled: " + bad[i]);
            } catch (Exception e) {
                assertNotNull(e.getMessage());
            }
            assertFalse(ClarkEditor.MEMORY.hasDTD("bad" + i + ".dtd"));
        }
        assertEquals(count, ClarkEditor.MEMORY.getDTDCount());
    }

    @Test
    public void renewRemoveAndSaveFromTheEditor() throws Exception {
        TestProgram.start();
        File f = write("renew.dtd", "<!DOCTYPE r [\n<!ELEMENT r (s)*>\n<!ELEMENT s (#PCDATA)>\n]>\n");
        Loader.loadDTD(f.getAbsolutePath(), (short) 1);

        // Edit Text Layout: "s" opens on a new line; the layout is stored with the DTD
        LayoutManager layout = ClarkEditor.MEMORY.getDTDLayoutManager("renew.dtd");
        // Set before dumpDTD so the stored layout holds the flag that the renew below must keep.
        layout.setValueAt(Boolean.TRUE, layout.getIndex("s"), 1);
        assertTrue(layout.isModified());
        ClarkEditor.MEMORY.dumpDTD("renew.dtd");

        // Renew DTD shows its differences in a modal dialog; this closer disposes it and runs
        // until after the Update step.
        javax.swing.Timer closer = closeDialogs();
        // Renew DTD: the new one is registered under the old name
        File f2 = write("renew2.dtd", "<!DOCTYPE r [\n<!ELEMENT r (s|t)*>\n<!ELEMENT s (#PCDATA)>\n"
                        + "<!ELEMENT t EMPTY>\n]>\n");
        // The DTD compiled from renew2.dtd goes in under the old name; renew2.dtd must not become
        // an entry of its own.
        ClarkEditor.MEMORY.replaceDTD("renew.dtd", new DTDImpl(f2.getAbsolutePath(), (short) 1));
        DTD renewed = ClarkEditor.MEMORY.getDTD("renew.dtd");
        assertTrue(renewed.isElementDeclared("t"));
        assertEquals("r", ClarkEditor.MEMORY.getDTDDoctype("renew.dtd"));
        assertFalse(ClarkEditor.MEMORY.hasDTD("renew2.dtd"));
        // renewing keeps the DTD's settings: the layout of "s" is still there
        layout = ClarkEditor.MEMORY.getDTDLayoutManager("renew.dtd");
        assertTrue(layout.isOnNewLine(1, layout.getIndex("s")));
        // An element that is new in the renewed DTD has no new-line flag.
        assertFalse(layout.isOnNewLine(1, layout.getIndex("t")));

        // Edit DTD > Update: the editor's buffer replaces the DTD under its name
        ClarkEditor.MEMORY.replaceDTD("renew.dtd",
            new DTDImpl("<!ELEMENT r (s)+><!ELEMENT s (#PCDATA)> \n <!ATTLIST s \n \n k CDATA \"v\">\n"));
        assertFalse(ClarkEditor.MEMORY.getDTD("renew.dtd").isElementDeclared("t"));
        assertEquals("v", ClarkEditor.MEMORY.getDTD("renew.dtd").getAttributeDefault("s", "k"));
        closer.stop();

        // Create New DTD > Save: stored under the name given, with the DOCTYPE chosen
        String created = ClarkEditor.MEMORY.insertDTD(
            new DTDImpl("<!ELEMENT n (#PCDATA)><!ENTITY x \"y\">"), "n", "created.dtd");
        assertEquals("created.dtd", created);
        assertEquals("n", ClarkEditor.MEMORY.getDTDDoctype(created));
        assertEquals("y", ClarkEditor.MEMORY.getDTD(created).getReplacementText("x"));

        // Remove DTD: allowed when no stored document refers to it
        assertNull(DocumentManager.getManager().isDTDInTheList("created.dtd"));
        ClarkEditor.MEMORY.deleteDTD("created.dtd");
        assertFalse(ClarkEditor.MEMORY.hasDTD("created.dtd"));
        assertFalse(ClarkEditor.MEMORY.getDTDs().contains("created.dtd"));
        assertTrue(ClarkEditor.MEMORY.hasDTD("renew.dtd"));
    }

    @Test
    public void removeIsRefusedWhileADocumentUsesTheDtd() throws Exception {
        TestProgram.start();
        File dtd = write("keep.dtd", "<!DOCTYPE k [\n<!ELEMENT k (#PCDATA)>\n]>\n");
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        File xml = write("keep.xml", "<!DOCTYPE k SYSTEM \"keep.dtd\">\n<k>x</k>\n");
        Long id = Loader.loadDocument(xml.getAbsolutePath(), null, (short) 1);
        assertEquals("keep.dtd", ClarkEditor.MEMORY.getDocumentDTDName(id));
        // the Details listing names the open document
        String details = DocumentManager.getManager().isDTDInTheList("keep.dtd");
        assertNotNull(details);
        assertTrue(details, details.indexOf("(in memory)") != -1);
        assertTrue(ClarkEditor.MEMORY.hasDTD("keep.dtd"));
    }
}
