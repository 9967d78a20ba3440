/*
 * Checks that keys and XPath macros stored through Memory are read back by a new Memory instance.
 * It also checks that a stored key keeps its fields when it is migrated to a sort key and back. A
 * second test opens the key editor and chooses, one after another, each prefix its first column
 * offers, and round-trips the key through KeyLoader's write and read. TestProgram.start must run
 * first so that ClarkEditor.MEMORY exists. A modal dialog is shown with invokeLater and found by
 * polling the windows.
 */
package clark.sort.keys;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.loader.Loader;
import clark.memory.Memory;
import clark.sort.keys.editor.EKDialog;
import clark.w3c.dom.Document;

import java.awt.Window;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static clark.xpathTools.XPathToolsTest.first;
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
        // The key is removed before dumpKeys writes the keys, so the stored set must not contain
        // it, as checked below.
        ClarkEditor.MEMORY.removeKey("gone");
        ClarkEditor.MEMORY.dumpKeys();
        ClarkEditor.MEMORY.addXPathMacro("macro", "//p[@n='1']");
        ClarkEditor.MEMORY.dumpXPathMacros();

        // A new Memory reads what the dump calls wrote, standing for a restart.
        Memory next = new Memory();
        assertNull(next.getKey("gone"));
        ClarkKey k = next.getKey("key");
        assertEquals("@lemma", k.getKey());
        // a stored key put into a sort key table (KeyTableManager)
        SortKey s = (SortKey) k.migrate((byte) 0);
        assertEquals("@lemma", s.getKey());
        // Migrating to type 0 and then to type 1 must keep the grammar fields ("true" and "Mixed")
        // across both conversions.
        GrammarKey g = (GrammarKey) s.migrate((byte) 1);
        assertTrue(g.getNormalize());
        assertEquals("Mixed", g.getTokenizer());
        assertEquals("//p[@n='1']", next.getXPathMacro("macro"));
    }

    @Test
    public void everyPrefixTheKeyEditorOffersReadsBack() throws Exception {
        TestProgram.start();
        // The same key object is shown in the dialog and written below, so edits made in the table
        // reach it.
        final TableSortKey key = new TableSortKey("@n");
        // invokeLater because show on a modal dialog blocks until it closes.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    new EKDialog("t", key).show();
                }
            });
        JDialog dialog = null;
        // Polls about ten seconds for the dialog, matched by the title made from the name "t".
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++)
                if (ws[j].isShowing() && ws[j] instanceof JDialog && "Edit Key - t".equals(((JDialog) ws[j]).getTitle()))
                    dialog = (JDialog) ws[j];
        }
        assertNotNull(dialog);
        final JDialog d = dialog;
        final JTable table = (JTable) first(d.getContentPane(), JTable.class);
        // The prefix choices come from the combo box that edits column 0, so the loop covers
        // exactly what a user can pick.
        JComboBox prefixes = (JComboBox) ((DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).getComponent();
        // The empty document supplies the elements writeKey builds.
        Document doc = Loader.getEmptyDocument();
        for (int i = 0; i < prefixes.getItemCount(); i++) {
            // the prefix chosen in the table's first column, saved and read back as a sort query does
            table.setValueAt(prefixes.getItemAt(i), 0, 0);
            StringBuffer errors = new StringBuffer();
            // Written as a sort query stores it and read back as type 3; an empty error buffer
            // means the read raised no complaint.
            TableSortKey read = (TableSortKey) KeyLoader.readKey(KeyLoader.writeKey(key, doc), (byte) 3, errors);
            assertEquals("", errors.toString());
            assertEquals(prefixes.getItemAt(i), read.getPrefix());
        }
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Disposed on the event thread, because the dialog was never closed by a
                    // button.
                    d.dispose();
                }
            });
    }
}
