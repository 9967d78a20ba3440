package clark.editor.KeyboardManager;

import clark.editor.ClarkEditor;
import clark.editor.ToolBarM;
import clark.loader.DOMPrinter;
import clark.loader.Loader;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The auxiliary keyboards. A keyboard maps the 94 printable ASCII characters '!'..'~' to other
 * characters; index i holds the character typed for (char)(33+i), and 0 leaves the key as it is.
 * The user keyboards are kept by name and saved in keyboards.mem; the built-in "Default" one
 * (the name "") is the plain ASCII layout. The hot key switches the auxiliary keyboard on and off.
 */
public class KeyboardManager {

    /** Name of the active keyboard; "" is the Default one. */
    public static String kbdName = "";

    private static final String fileName = "keyboards.mem";

    /** Keyboard name -> char[94]. */
    private static Hashtable kbds = new Hashtable();

    /** Hot key: the main key and the second one (-1 = none), as KeyEvent.VK_ codes. */
    private static int mainKey = KeyEvent.VK_CONTROL;
    private static int auxKey = KeyEvent.VK_SHIFT;

    /** The Default keyboard, read by getAuxChar. */
    private static final char[] DEFAULT = getDefault();

    /** Set when the hot key combination was pressed with no other key; its release switches. */
    private static boolean armed = false;

    /**
     * Watches the keys for the hot key: pressing the combination, with no other key pressed
     * before its release, switches the auxiliary keyboard on or off. Every key handler calls this
     * first, so auxKeyboardInUse is current before a typed character is mapped.
     */
    public static void check4keys(KeyEvent e) {
        int code = e.getKeyCode();
        // With auxKey -1 only the main key makes up the hot key. Otherwise a press or release of
        // either key of the pair counts.
        boolean hotKey = code == mainKey || (auxKey != -1 && code == auxKey);
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            // Any other key pressed while the combination is held disarms it, so Ctrl+Shift+A does
            // not switch. Pressing a hot key with an extra modifier down disarms it too.
            armed = hotKey && hotKeysDown(e.getModifiersEx());
        } else if (e.getID() == KeyEvent.KEY_RELEASED) {
            // The switch happens on the release of a hot key, and only after the press that armed
            // it.
            if (armed && hotKey) {
                armed = false;
                switchKeyboard(e.getSource());
            }
        }
    }

    /**
     * True when exactly the modifiers of the hot key are down.
     */
    private static boolean hotKeysDown(int modifiers) {
        // Every modifier outside the hot key must be up. For example, with Ctrl and Shift as the
        // hot key, wanted is CTRL|SHIFT, so having Alt down as well fails the test.
        int all = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK
            | InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;
        int wanted = downMask(mainKey);
        if (auxKey != -1)
            wanted |= downMask(auxKey);
        return (modifiers & all) == wanted;
    }

    private static int downMask(int key) {
        switch (key) {
            case KeyEvent.VK_CONTROL: return InputEvent.CTRL_DOWN_MASK;
            case KeyEvent.VK_SHIFT: return InputEvent.SHIFT_DOWN_MASK;
            case KeyEvent.VK_ALT: return InputEvent.ALT_DOWN_MASK;
            case KeyEvent.VK_META: return InputEvent.META_DOWN_MASK;
            case KeyEvent.VK_ALT_GRAPH: return InputEvent.ALT_GRAPH_DOWN_MASK;
        }
        // A key that is not a modifier adds no bit to the mask.
        return 0;
    }

    /**
     * Switches the auxiliary keyboard the way the toolbar's "Lat"/"Aux" button does.
     */
    private static void switchKeyboard(Object source) {
        // Without the toolbar button only the flag flips, and no button label follows it.
        if (ClarkEditor.toolBar != null && ToolBarM.auxKeys != null)
            ClarkEditor.toolBar.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED,
                                                                ToolBarM.auxKeys.getText()));
        else
            ClarkEditor.auxKeyboardInUse = !ClarkEditor.auxKeyboardInUse;
    }

    /**
     * The character the active keyboard gives for c; characters outside '!'..'~' and empty keys
     * stay as they are.
     */
    public static char getAuxChar(char c) {
        // Only '!'..'~' are mapped. The index is c - 33, so 'A' (65) reads kbd[32].
        if (c < 33 || c > 126)
            return c;
        char[] kbd = getActive();
        char res = kbd[c - 33];
        if (res == 0)
            return c;
        return res;
    }

    private static char[] getActive() {
        char[] kbd = null;
        if (kbdName != null && kbdName.length() > 0)
            kbd = (char[]) kbds.get(kbdName);
        // A stored keyboard shorter than 94 entries falls back to Default, which keeps kbd[c - 33]
        // in bounds.
        if (kbd == null || kbd.length < 94)
            kbd = DEFAULT;
        return kbd;
    }

    public static int getMainKey() {
        return mainKey;
    }

    public static int getAuxKey() {
        return auxKey;
    }

    public static void setKeys(int main, int aux) {
        mainKey = main;
        auxKey = aux;
        // Disarming stops a press made under the old keys from switching on a release under the
        // new ones.
        armed = false;
    }

    /**
     * The names of the user keyboards (Default is not among them).
     */
    public static Enumeration getKBDNames() {
        return kbds.keys();
    }

    public static char[] getKBD(String name) {
        return (char[]) kbds.get(name);
    }

    public static void updateKBD(String name, char[] kbd) {
        kbds.put(name, kbd);
    }

    /**
     * Removes a keyboard; when it was the active one, Default becomes active.
     */
    public static void removeKBD(String name) {
        kbds.remove(name);
        if (name.equals(kbdName))
            kbdName = "";
    }

    public static boolean hasKeyboard(String name) {
        return kbds.containsKey(name);
    }

    /**
     * Reads the user keyboards from keyboards.mem; a missing or unreadable file leaves none.
     * Format: &lt;keyboards&gt;&lt;keyboard name=".." codes="c33 c34 .. c126"/&gt;..&lt;/keyboards&gt;,
     * the codes as decimal numbers.
     */
    public static void loadKbds() {
        // The file replaces the keyboards in memory rather than being merged with them.
        kbds.clear();
        Document doc = null;
        try {
            doc = Loader.loadDocumentAux(fileName, null, (short) 2, false);
        } catch (Exception e) {
            return;
        }
        Element root = doc.getDocumentElement();
        if (root == null)
            return;
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("keyboard"))
                continue;
            Element el = (Element) node;
            String name = el.getAttribute("name");
            // Blank names are skipped because "" stands for Default.
            if (name == null || name.trim().length() == 0)
                continue;
            // a keyboard with a bad code is skipped; the others still load
            try {
                char[] kbd = new char[94];
                StringTokenizer st = new StringTokenizer(el.getAttribute("codes"));
                // With fewer than 94 codes the remaining keys stay 0 (empty), and extra codes are
                // ignored.
                for (int i = 0; i < 94 && st.hasMoreTokens(); i++)
                    kbd[i] = (char) Integer.parseInt(st.nextToken());
                kbds.put(name, kbd);
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Writes all user keyboards to keyboards.mem.
     */
    public static void saveKbds() {
        Document doc = Loader.getEmptyDocument();
        Element root = doc.createElement("keyboards");
        doc.appendChild(root);
        Enumeration names = kbds.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            char[] kbd = (char[]) kbds.get(name);
            StringBuffer codes = new StringBuffer();
            // A shorter array writes fewer codes, and loading it back leaves the missing keys
            // empty.
            for (int i = 0; i < 94 && i < kbd.length; i++) {
                if (i > 0)
                    codes.append(' ');
                codes.append((int) kbd[i]);
            }
            Element node = doc.createElement("keyboard");
            node.setAttribute("name", name);
            node.setAttribute("codes", codes.toString());
            root.appendChild(node);
        }
        try {
            DOMPrinter.printDOM(root, fileName, null, null, (short) 2, true);
        } catch (Exception e) {
            // A failed save is only printed, and the keyboards stay in memory.
            System.out.println("Cannot save the keyboards: " + e.getMessage());
        }
    }

    /**
     * A new copy of the built-in Default keyboard: the plain ASCII layout.
     */
    public static char[] getDefault() {
        char[] res = new char[94];
        for (int i = 0; i < 94; i++)
            res[i] = (char) (33 + i);
        return res;
    }

    /**
     * A new blank keyboard: every key empty, so it types the key's own character.
     */
    public static char[] generateBlank() {
        return new char[94];
    }

    /**
     * Makes the named keyboard the active one; "", null or an unknown name give Default. A choice
     * the user made (interactive) also switches the auxiliary keyboard on.
     */
    public static void activateKBD(String name, boolean interactive) {
        // The null check must come first, because Hashtable.containsKey(null) throws.
        if (name == null || !kbds.containsKey(name))
            name = "";
        kbdName = name;
        // An interactive choice only ever switches the auxiliary keyboard on, never off.
        if (interactive && !ClarkEditor.auxKeyboardInUse)
            switchKeyboard(ToolBarM.auxKeys);
    }
}
