/*
 * Checks the shortcut map and the shortcut dialog. Two keys are put into the running
 * ShortcutManager's map and written with saveMap, and a newly built ShortcutManager is expected to
 * read them back alongside the default keys. A press of the stored menu key must flip the editor's
 * Lat/Aux flag. Closing the editor window opened by the dialog's Add must leave the dialog's code
 * list unchanged. TestProgram.start has to run before ClarkEditor's static members are used, and
 * the try/finally takes the test keys out and saves again, even when an assertion fails.
 */
package clark.shortcut;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.editor.ToolBarM;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Settings > Shortcuts: what the dialog's Done stores in keymap.mem, read back at the next start,
 * and a stored key running its command.
 */
public class ShortcutsTest {

    @Test
    public void shortcutsSurviveARestartAndRun() throws Exception {
        TestProgram.start();
        final ShortcutManager manager = ClarkEditor.shortcutManager;
        // makeCode folds a key code and a modifier mask into one int, which is boxed as the map
        // key; the KeyEvent below sends the same pair, so the lookup finds this entry.
        int menuKey = ShortcutManager.makeCode(KeyEvent.VK_K, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);
        int queryKey = ShortcutManager.makeCode(KeyEvent.VK_Q, InputEvent.ALT_MASK);
        Vector queries = new Vector();
        queries.add("shortcut-query");
        Vector tools = new Vector();
        tools.add(new Integer(3));
        // Entries are keyed by an Integer of the code, so the finally block can remove them with
        // an equal Integer.
        manager.getShortcuts().put(new Integer(menuKey), new ShortCut(ShortCut.MENU_HANDLER, "Keyboard Switch"));
        manager.getShortcuts().put(new Integer(queryKey), new QueryShortcut(queries, tools, true));
        // Written before the second manager is built, which reads its map from what was stored
        // here.
        manager.saveMap();
        try {
            // A fresh instance stands for the next start of the program, so whatever it returns
            // came from the stored map.
            ShortcutManager restarted = new ShortcutManager();
            assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK | InputEvent.ALT_MASK),
                         restarted.getKeyStroke("Keyboard Switch"));
            // the defaults are kept
            assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK),
                         restarted.getKeyStroke("Compile DTD"));
            QueryShortcut q = (QueryShortcut) restarted.getShortcuts().get(new Integer(queryKey));
            assertNotNull(q);
            assertEquals(ShortCut.QUERY_HANDLER, q.getType());

            // pressing the key runs "Keyboard Switch", which flips the Lat/Aux button
            final boolean before = ClarkEditor.auxKeyboardInUse;
            // invokeAndWait runs the handler on the event thread and returns only once it has
            // finished, so the flag read after it is final.
            SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // The modifiers match the mask given to makeCode, so this press resolves
                        // to the "Keyboard Switch" entry.
                        manager.keyPressed(new KeyEvent(ToolBarM.auxKeys, KeyEvent.KEY_PRESSED, 0L,
                            InputEvent.CTRL_MASK | InputEvent.ALT_MASK, KeyEvent.VK_K, KeyEvent.CHAR_UNDEFINED));
                    }
                });
            assertEquals(!before, ClarkEditor.auxKeyboardInUse);
            // the same key without its modifiers does nothing
            SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // A plain K has no entry, so this press must leave the flag alone.
                        manager.keyPressed(new KeyEvent(ToolBarM.auxKeys, KeyEvent.KEY_PRESSED, 0L,
                            0, KeyEvent.VK_K, KeyEvent.CHAR_UNDEFINED));
                        // doClick flips the flag back by itself, so the assertion below passes
                        // only if the plain key added no flip of its own.
                        ToolBarM.auxKeys.doClick();
                    }
                });
            assertEquals(before, ClarkEditor.auxKeyboardInUse);
        } finally {
            // Removing both test keys and saving again returns the stored map to its defaults for
            // later runs.
            manager.getShortcuts().remove(new Integer(menuKey));
            manager.getShortcuts().remove(new Integer(queryKey));
            manager.saveMap();
        }
    }

    @Test
    public void closingTheEditorWindowAddsNoShortcut() throws Exception {
        TestProgram.start();
        final ShortcutDialog dialog = new ShortcutDialog();
        // The size is taken before Add so the test can tell whether closing the editor added an
        // entry.
        final int before = dialog.codes.size();
        // invokeLater leaves this thread free to find and close the editor while the Add handler
        // is still running.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "Add"));
                }
            });
        ShortcutEditor editor = null;
        // Polls up to 100 times at 100 ms, about ten seconds, for a showing ShortcutEditor.
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++)
                if (ws[j].isShowing() && ws[j] instanceof ShortcutEditor)
                    editor = (ShortcutEditor) ws[j];
        }
        assertNotNull(editor);
        final ShortcutEditor e = editor;
        // the window's close box, not Cancel
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // WINDOW_CLOSING is what the close box sends, so the editor handles it as a
                    // user closing the window.
                    e.dispatchEvent(new WindowEvent(e, WindowEvent.WINDOW_CLOSING));
                }
            });
        // waits for the Add handler, which goes on once the editor is closed
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        // With the empty runnable flushed, the Add handler has finished, so its list size is
        // final.
        assertEquals(before, dialog.codes.size());
    }
}
