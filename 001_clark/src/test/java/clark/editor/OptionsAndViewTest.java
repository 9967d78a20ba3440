/*
 * Drives the Options, View and DTD menus through the same handleMenuCommand the menu bar uses, run
 * on the event thread, and checks the effects on SysInfo, the frame and the open views. Settings
 * are toggled, dumped to sysinfo.ini and read into a fresh SysInfo the way Exit and the next start
 * do, with earlier values captured first and reset in finally, because SYSINFO is shared by the
 * whole program. Other tests open a document with a generated DTD, toggle view items twice so they
 * end as they began, recolour tags and check the text styles, check that the system query DTDs
 * compile, and give a DTD its first tree layout, then read the rendered tree label.
 */
package clark.editor;

import clark.editor.XMLText.XMLTextPane;
import clark.editor.XMLTree.layout.TreeLayoutManager;
import clark.info.SysInfo;
import clark.loader.ExportOptions;
import clark.loader.Loader;
import clark.w3c.dom.Element;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.tree.TreeCellRenderer;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Options and View menus and the DTD menu's Edit Tree Layout, through
 * MenuCommandHandler.handleMenuCommand and the calls the dialogs' OK buttons make; the settings
 * written on Exit are read back as the next start reads them.
 */
public class OptionsAndViewTest {

    /**
     * Runs the menu command on the event thread and waits, so its effects are visible as soon as
     * this returns; an exception thrown by the command reaches the test wrapped by invokeAndWait.
     */
    static void command(final String label) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.commandHandler.handleMenuCommand(label);
                }
            });
    }

    /**
     * Writes a DTD whose root is the given name, with it children carrying an optional n
     * attribute, and compiles it. It then writes and loads a document that points to that DTD, and
     * shows it and makes it current on the event thread so later commands act on it.
     */
    static Long open(String name, String xml) throws Exception {
        TestProgram.start();
        File dtd = new File(System.getProperty("java.io.tmpdir"), name + ".dtd");
        FileOutputStream out = new FileOutputStream(dtd);
        out.write(("<!DOCTYPE " + name + " [\n<!ELEMENT " + name + " (it)*>\n<!ELEMENT it (#PCDATA)>\n"
                   + "<!ATTLIST it n CDATA #IMPLIED>\n]>\n").getBytes("UTF-8"));
        out.close();
        Loader.loadDTD(dtd.getAbsolutePath(), (short) 1);
        File in = new File(System.getProperty("java.io.tmpdir"), name + ".xml");
        out = new FileOutputStream(in);
        // For open("view", ...) this writes view.xml with SYSTEM "view.dtd", the file compiled
        // just above, both in the temp folder.
        out.write(("<!DOCTYPE " + name + " SYSTEM \"" + name + ".dtd\">\n" + xml).getBytes("UTF-8"));
        out.close();
        final Long id = Loader.loadDocument(in.getAbsolutePath(), null, (short) 1);
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.showDocument(id);
                    ClarkEditor.MEMORY.setCurrent(id);
                }
            });
        return id;
    }

    @Test
    public void settingsSurviveExitAndRestart() throws Exception {
        TestProgram.start();
        SysInfo s = ClarkEditor.SYSINFO;
        // The original values are captured so finally can put them back and the assertions can
        // expect their negations.
        boolean validating = s.isValidating(), defaults = s.isSettingDefaults();
        boolean readCheck = s.performDTDReadCheck(), missingCheck = s.performDTDMissingCheck();
        boolean monitor = s.isShowingMemoryMonitor();
        String lastFile = s.getLastImportedFile();
        int inEncoding = s.getInEncoding();
        ExportOptions export = s.getExportOptions();
        try {
            // Each of these items toggles its setting, so after the reload each boolean below is
            // expected to be the opposite of its captured value.
            command("Disable Validation");
            command("Add Default Attributes On Loading");
            command("Check DTDs at Start-up");
            command("Compile System DTDs at Start-up");
            command("Show Memory Monitor");
            // The menu bar holds a memoryMonitor only while the monitor is shown.
            assertEquals(!monitor, ClarkEditor.clarkFrame.m_menuBar.memoryMonitor != null);
            s.updateHotKeys(java.awt.event.KeyEvent.VK_ALT, java.awt.event.KeyEvent.VK_SHIFT);
            s.updateKeyboard("saved");
            // Look & Feel > Apply with a scheme other than the platform's
            s.updateLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            // what Import XML, Import from URL and Export Options keep
            s.updateLastImportedFile("/tmp/last \u0436.xml");
            s.updateUrlHistory("file:///tmp/history.xml");
            s.setInEncoding((short) 3);
            // Read back below as layoutUsage 2, useOffsets true, spacesCount 3 and printDTD true.
            s.updateExportOptions(new ExportOptions(2, true, 3, true));
            // what Exit writes
            s.dumpInfo("sysinfo.ini");

            // A fresh SysInfo, so every value checked comes from the file alone and not from the
            // running settings.
            SysInfo next = new SysInfo();
            next.getDumpInfo("sysinfo.ini");
            assertEquals(!validating, next.isValidating());
            assertEquals(!defaults, next.isSettingDefaults());
            assertEquals(!readCheck, next.performDTDReadCheck());
            assertEquals(!missingCheck, next.performDTDMissingCheck());
            assertEquals(!monitor, next.isShowingMemoryMonitor());
            assertEquals(java.awt.event.KeyEvent.VK_ALT, next.getMainHotKey());
            assertEquals(java.awt.event.KeyEvent.VK_SHIFT, next.getAuxHotKey());
            assertEquals("saved", next.getKeyboard());
            assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", next.getLookAndFeel());
            // Colours and fonts are not changed here, so they must come back equal to the current
            // ones.
            assertEquals(s.getTagColor(), next.getTagColor());
            assertEquals(s.getTextWindowFont(), next.getTextWindowFont());
            assertEquals("/tmp/last \u0436.xml", next.getLastImportedFile());
            assertTrue(next.getUrlHistory().contains("file:///tmp/history.xml"));
            assertEquals(3, next.getInEncoding());
            ExportOptions o = next.getExportOptions();
            assertEquals(2, o.layoutUsage);
            assertTrue(o.useOffsets);
            assertEquals(3, o.spacesCount);
            assertTrue(o.printDTD);
        } finally {
            // A second Show Memory Monitor toggles the monitor again.
            command("Show Memory Monitor");
            // Disable Validation is a toggle, so it is run again only while the setting still
            // differs from the original.
            if (s.isValidating() != validating) command("Disable Validation");
            s.allowDefaults(defaults);
            s.setPerformDTDReadCheck(readCheck);
            s.setPerformDTDMissingCheck(missingCheck);
            s.updateHotKeys(java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_SHIFT);
            s.updateKeyboard("");
            s.updateLookAndFeel(null);
            s.updateLastImportedFile(lastFile);
            s.setInEncoding((short) inEncoding);
            s.updateExportOptions(export);
        }
        // Checked after finally, once the second toggle has run.
        assertNull(ClarkEditor.clarkFrame.m_menuBar.memoryMonitor);
    }

    @Test
    public void systemDtdsCompile() throws Exception {
        TestProgram.start();
        // what "Compile System DTDs at Start-up" runs at the next start
        ClarkEditor.MEMORY.dtdManager.restoreAllDTDs();
        String[] used = {"concordancequery.dtd", "grammargroupquery.dtd", "constraintsquery.dtd",
            "extractquery.dtd", "grammarquery.dtd", "insertattributequery.dtd", "insertchildquery.dtd",
            "insertparentquery.dtd", "insertsiblingquery.dtd", "multiqueryquery.dtd", "removequery.dtd",
            "renamequery.dtd", "sortquery.dtd", "statisticsquery.dtd", "textreplacequery.dtd",
            "xsltquery.dtd", "grammars.dtd", "regConstraint.dtd", "tokenizers.dtd", "Vconstraint.dtd",
            "xslt_transform.dtd", "statistics.dtd"};
        // Absent names are collected rather than asserted one by one, so a failure lists every
        // missing DTD at once.
        String missing = "";
        for (int i = 0; i < used.length; i++)
            if (!ClarkEditor.MEMORY.hasDTD(used[i]))
                missing += used[i] + " ";
        assertEquals("", missing);
    }

    @Test
    public void viewItemsAndVisualsRedraw() throws Exception {
        final Long id = open("view", "<view><it n=\"1\">a</it></view>");
        XMLTextPane shown = null;
        // Searches all text areas for the pane showing this document; if several show it, the last
        // match is kept.
        for (int i = 0; i < ClarkEditor.textAreas.size(); i++) {
            XMLTextPane p = ((clark.editor.XMLText.XMLFrame) ClarkEditor.textAreas.get(i)).getTextPane();
            if (p.getDocID().equals(id))
                shown = p;
        }
        final XMLTextPane pane = shown;
        // Each view item is run twice with an assertion after the first run, so the frame ends as
        // it began.
        boolean toolbar = ClarkEditor.toolBar.isVisible();
        command("Toolbar");
        assertEquals(!toolbar, ClarkEditor.toolBar.isVisible());
        command("Toolbar");
        boolean scroll = ClarkEditor.clarkFrame.scrollManager.isVisible();
        command("Scrollbar");
        assertEquals(!scroll, ClarkEditor.clarkFrame.scrollManager.isVisible());
        command("Scrollbar");
        // The first Text Area locks the areas and the second unlocks them; the assertions expect
        // them to start unlocked.
        command("Text Area");
        assertTrue(ClarkEditor.FRAME_ADAPTER.areAreasLocked());
        command("Text Area");
        assertFalse(ClarkEditor.FRAME_ADAPTER.areAreasLocked());
        boolean path = ClarkEditor.toolBar.getShowPath();
        command("Show Current Node Path");
        assertEquals(!path, ClarkEditor.toolBar.getShowPath());
        command("Show Current Node Path");
        // Nothing is asserted; the test fails only if the command throws on the event thread.
        command("Run CG");

        // Visuals > OK stores the colours; the text areas then redraw in them
        Color old = ClarkEditor.SYSINFO.getTagColor();
        // Only the tag colour changes; the other four colours are passed back as they are.
        Color tag = new Color(153, 0, 51);
        ClarkEditor.SYSINFO.updateColors(tag, ClarkEditor.SYSINFO.getTextColor(),
            ClarkEditor.SYSINFO.getAttrColor(), ClarkEditor.SYSINFO.getCommentColor(),
            ClarkEditor.SYSINFO.getBgColor());
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ClarkEditor.clarkFrame.refreshAllTextAreas(id);
                    }
                });
            // Checks both the markup style and the attributes of the character at offset 0, so the
            // redraw must have reached the text actually shown.
            assertEquals(tag, StyleConstants.getForeground(pane.m_document.MARKUP_STYLE));
            // the first characters of the area are the root's tag
            assertEquals(tag, StyleConstants.getForeground(
                pane.m_document.getCharacterElement(0).getAttributes()));
        } finally {
            // The original tag colour is put back even if an assertion failed.
            ClarkEditor.SYSINFO.updateColors(old, ClarkEditor.SYSINFO.getTextColor(),
                ClarkEditor.SYSINFO.getAttrColor(), ClarkEditor.SYSINFO.getCommentColor(),
                ClarkEditor.SYSINFO.getBgColor());
        }
    }

    @Test
    public void firstTreeLayoutShowsInTheTree() throws Exception {
        Long id = open("tree", "<tree><it n=\"7\">a</it></tree>");
        // Confirms the DTD has no tree layout yet, so the one stored below is its first.
        assertNull(ClarkEditor.MEMORY.getDTDTreeLayout("tree.dtd"));
        // Edit Tree Layout > OK with a pattern for "it", on a DTD that had no tree layout
        TreeLayoutManager layout = new TreeLayoutManager();
        // addName returns the row index that the colour, pattern and string calls below all
        // address.
        int row = layout.addName("it");
        layout.putColor(row, new Integer(0));
        // The pattern reads the n attribute through {@n}, so the element with n="7" should render
        // as "item 7".
        LinkedList pattern = TreeLayoutManager.parsePattern("item {@n}", row);
        layout.putPattern(row, pattern);
        layout.putString(row, "item {@n}");
        layout.setEnabled(true);
        ClarkEditor.MEMORY.updateDTDTreeLayout("tree.dtd", layout);
        // The DTD is dumped and the tree reloads its layout on the event thread before anything is
        // rendered.
        ClarkEditor.MEMORY.dumpDTD("tree.dtd");
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ClarkEditor.clarkFrame.m_xmlTree.reloadTreeLayout();
                }
            });
        final Element it = (Element) ClarkEditor.MEMORY.getDocument(id).getDocumentElement().getFirstChild();
        // A one-element array lets the event-thread runnable hand the label text back to the test
        // thread.
        final String[] label = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The renderer is called directly for the it element as unselected, collapsed,
                    // not a leaf, at row 1 and without focus.
                    TreeCellRenderer r = ClarkEditor.clarkFrame.m_xmlTree.getCellRenderer();
                    Component c = r.getTreeCellRendererComponent(ClarkEditor.clarkFrame.m_xmlTree,
                                                                 it, false, false, false, 1, false);
                    label[0] = ((JLabel) c).getText();
                }
            });
        assertEquals("item 7", label[0]);
    }
}
