/*
 * Exercises the keyboard manager's static state: a custom keyboard table is stored, saved to
 * keyboards.mem, reloaded, activated, used to map typed characters and then removed. The switch
 * hot key is driven by synthetic KeyEvents passed to check4keys on the event thread. The hot-key
 * test sets its own keys with setKeys and in finally restores the ones SYSINFO holds, because the
 * switch state and the toolbar button text belong to the whole program.
 */
package clark.editor.KeyboardManager;

import clark.editor.ClarkEditor;
import clark.editor.TestProgram;
import clark.editor.ToolBarM;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Options > Keyboard: the keyboards the editor's OK stores in keyboards.mem, the active keyboard
 * typing through them, and the hot key that switches the Lat/Aux toolbar button.
 */
public class AuxKeyboardTest {

    @Test
    public void keyboardsAreSavedAndTypeTheirCharacters() throws Exception {
        TestProgram.start();
        // The table is indexed by character minus 33: '!' (33) is entry 0 and 'a' (97) is entry
        // 64.
        char[] kbd = KeyboardManager.generateBlank();
        kbd['!' - 33] = '\u03bb';
        kbd['a' - 33] = '\u03b1';
        KeyboardManager.updateKBD("kbd", kbd);
        // Saved before loading, so loadKbds reads back from the file what was just written.
        KeyboardManager.saveKbds();
        assertTrue(new File("keyboards.mem").exists());

        // assertArrayEquals after the reload shows the whole table survives the round trip.
        KeyboardManager.loadKbds();
        assertTrue(KeyboardManager.hasKeyboard("kbd"));
        assertArrayEquals(kbd, KeyboardManager.getKBD("kbd"));

        KeyboardManager.activateKBD("kbd", false);
        assertEquals('\u03bb', KeyboardManager.getAuxChar('!'));
        assertEquals('\u03b1', KeyboardManager.getAuxChar('a'));
        assertEquals('b', KeyboardManager.getAuxChar('b'));       // an empty key
        assertEquals(' ', KeyboardManager.getAuxChar(' '));       // outside '!'..'~'

        // removing the active keyboard makes Default active
        KeyboardManager.removeKBD("kbd");
        KeyboardManager.saveKbds();
        assertEquals("", KeyboardManager.kbdName);
        assertEquals('!', KeyboardManager.getAuxChar('!'));
        // Reloading after the save shows the removal reached the file, not only memory.
        KeyboardManager.loadKbds();
        assertFalse(KeyboardManager.hasKeyboard("kbd"));
    }

    /**
     * Builds a KeyEvent sourced at the Lat/Aux button with time 0, the given modifiers and key
     * code, and no character. invokeAndWait makes each event finish before the next is sent, which
     * keeps the press/release order.
     */
    static void key(final int id, final int code, final int mods) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    KeyboardManager.check4keys(new KeyEvent(ToolBarM.auxKeys, id, 0L, mods, code,
                                                            KeyEvent.CHAR_UNDEFINED));
                }
            });
    }

    @Test
    public void hotKeySwitchesOnlyWhenPressedAlone() throws Exception {
        TestProgram.start();
        // The starting state is captured so the assertions hold whichever keyboard is in use when
        // the test begins.
        boolean before = ClarkEditor.auxKeyboardInUse;
        // The first argument is the main hot key and the second the aux one, matching the order
        // restored from SYSINFO in finally.
        KeyboardManager.setKeys(KeyEvent.VK_ALT, KeyEvent.VK_CONTROL);
        try {
            // Ctrl, then Alt, released with nothing else pressed: switches
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK);
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, InputEvent.CTRL_DOWN_MASK);
            assertEquals(!before, ClarkEditor.auxKeyboardInUse);
            // Across these asserts the button reads "Aux" exactly when auxKeyboardInUse is true
            // and "Lat" otherwise.
            assertEquals(before ? "Lat" : "Aux", ToolBarM.auxKeys.getText());

            // Ctrl+Alt+A is a key chord, not the hot key
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, InputEvent.CTRL_DOWN_MASK);
            assertEquals(!before, ClarkEditor.auxKeyboardInUse);

            // the old hot key Ctrl+Shift no longer switches
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, InputEvent.CTRL_DOWN_MASK);
            assertEquals(!before, ClarkEditor.auxKeyboardInUse);

            // the Lat/Aux button switches back
            SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // Clicked on the event thread, as a user click would be handled.
                        ToolBarM.auxKeys.doClick();
                    }
                });
            assertEquals(before, ClarkEditor.auxKeyboardInUse);
            assertEquals(before ? "Aux" : "Lat", ToolBarM.auxKeys.getText());
        } finally {
            KeyboardManager.setKeys(ClarkEditor.SYSINFO.getMainHotKey(), ClarkEditor.SYSINFO.getAuxHotKey());
        }
    }
}
