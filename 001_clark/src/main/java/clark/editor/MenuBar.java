/*
 * Builds the main frame's menu bar, where each item's label is also its action command and goes to
 * the single listener given to the constructor. register records every item by label, so
 * updateAccelerators can later reassign shortcut keys. The Document menu has fixed commands and
 * then a hidden separator. addDoc, renameDoc and removeDoc add, relabel and drop one item per open
 * document, with command "**" plus its description, and show the separator only while such an item
 * exists. startMemoryMonitor and stopMemoryMonitor add and remove a glue-plus-button pair at the
 * right end, guarded by memoryMonitor so repeated calls do nothing.
 */
package clark.editor;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The menu bar of the main frame. Every item sends its label as the action command to the frame,
 * whose MenuCommandHandler carries it out. The items follow the order of the menu commands in
 * ShortcutEditor.
 */
public class MenuBar extends JMenuBar {

    /** "Simple Tags"; disabled while no document is open. */
    public static JCheckBoxMenuItem simpleTags;
    /** "Show Attributes In Area"; kept in step with ToolBarM.showAttributes. */
    public static JCheckBoxMenuItem showAttributes;

    /** The running memory monitor; null while it is off. */
    public MemoryMonitor memoryMonitor = null;

    /**
     * Receives every action from this bar: the menu items, the open-document items and the monitor
     * button. It is kept so that register and addDoc can attach it after construction.
     */
    private ActionListener listener;
    /** Menu command label -> its item, for the accelerators. */
    private Hashtable items = new Hashtable();

    /** The menu that lists the open documents ("**" + description). */
    private JMenu documentMenu;
    /**
     * Divides the fixed Document commands from the open-document items; it is visible only while
     * docItems holds at least one entry.
     */
    private JPopupMenu.Separator docSeparator;
    /** Description -> the open-document item. */
    private Hashtable docItems = new Hashtable();

    /**
     * The monitor button and the glue that pushes it right; both are non-null exactly while
     * memoryMonitor is.
     */
    private JButton monitorButton;
    private java.awt.Component monitorGlue;

    /**
     * The listener must be stored before the first addItems call, because register attaches it to
     * each item. The check boxes take their starting states from the settings as they are at
     * construction time.
     */
    public MenuBar(ActionListener listener) {
        this.listener = listener;

        JMenu menu = new JMenu("File");
        addItems(menu, new String[] {"New", "Open", "Save", "Document Manager", "Delete", "Close"});
        menu.addSeparator();
        addItems(menu, new String[] {"Import XML", "ReImport", "Export XML", "Export Options",
                                     "Import RTF", "Import from URL", "Import Text", "Export Text",
                                     "Multi-Import", "Multi-Export"});
        menu.addSeparator();
        addItems(menu, new String[] {"Exit"});
        add(menu);

        menu = new JMenu("Edit");
        addItems(menu, new String[] {"Undo", "Search", "Next", "Previous"});
        add(menu);

        menu = new JMenu("DTD");
        addItems(menu, new String[] {"Compile DTD", "Renew DTD", "Remove DTD", "View DTD",
                                     "Export DTD", "Edit DTD", "Create New DTD"});
        menu.addSeparator();
        addItems(menu, new String[] {"Edit Text Layout", "Edit Tree Layout"});
        add(menu);

        menu = new JMenu("Settings");
        addItems(menu, new String[] {"Tokenizers", "Filters", "Element Features",
                                     "Attribute Features", "XPath Macros", "Keys", "Shortcuts"});
        add(menu);

        menu = new JMenu("Tools");
        addItems(menu, new String[] {"Entity --> Char", "Char --> Entity", "Entity Management"});
        menu.addSeparator();
        addItems(menu, new String[] {"Grammar Manager", "Apply Grammar", "Grammar Groups"});
        menu.addSeparator();
        addItems(menu, new String[] {"Edit Regular Expression Constraints",
                                     "Apply Regular Expression Constraints",
                                     "Edit Value Constraints", "Apply Value Constraints",
                                     "Number Constraints"});
        menu.addSeparator();
        addItems(menu, new String[] {"Apply XSLT", "XSLT Manager", "Validate XSLT"});
        menu.addSeparator();
        addItems(menu, new String[] {"Concordance", "Table View", "Extract", "Sort",
                                     "XPath Insert Attribute", "XPath Insert Child",
                                     "XPath Insert Parent", "XPath Insert Sibling", "XPath Remove",
                                     "XPath Rename", "XPath Transformations", "Statistics",
                                     "Text Replace", "MultiQuery Tool", "Nodes Info"});
        add(menu);

        documentMenu = new JMenu("Document");
        addItems(documentMenu, new String[] {"Change DTD", "Change DOCTYPE", "Validate",
                                             "Apply All Children", "New View",
                                             "Edit Current Text Layout",
                                             "Save Current Layout for DTD",
                                             "Reload DTD Text Layout", "Add Default Attributes",
                                             "Remove Default Attributes", "Switch to Document"});
        docSeparator = new JPopupMenu.Separator();
        docSeparator.setVisible(false);
        documentMenu.add(docSeparator);
        add(documentMenu);

        menu = new JMenu("Options");
        addItems(menu, new String[] {"Keyboard", "Fonts", "Visuals", "Look & Feel",
                                     "Encoding Correction"});
        menu.addSeparator();
        // Kept in static fields so other code can enable them once a document is open; both start
        // disabled.
        simpleTags = addCheckBox(menu, "Simple Tags", clark.memory.Memory.SIMPLE_TAGS);
        simpleTags.setEnabled(false);
        showAttributes = addCheckBox(menu, "Show Attributes In Area",
                                     ClarkEditor.SYSINFO.isShowingAttributes());
        showAttributes.setEnabled(false);
        menu.addSeparator();
        // The box is checked when validation is off, so its state is the inverse of isValidating.
        addCheckBox(menu, "Disable Validation", !ClarkEditor.SYSINFO.isValidating());
        addCheckBox(menu, "Add Default Attributes On Loading", ClarkEditor.SYSINFO.isSettingDefaults());
        addCheckBox(menu, "Check DTDs at Start-up", ClarkEditor.SYSINFO.performDTDReadCheck());
        addCheckBox(menu, "Compile System DTDs at Start-up", ClarkEditor.SYSINFO.performDTDMissingCheck());
        add(menu);

        menu = new JMenu("View");
        addCheckBox(menu, "Toolbar", true);
        addCheckBox(menu, "Scrollbar", true);
        addCheckBox(menu, "Text Area", true);
        // Checked by default while the toolbar does not exist yet; otherwise it follows the
        // toolbar's current path setting.
        addCheckBox(menu, "Show Current Node Path",
                    ClarkEditor.toolBar == null || ClarkEditor.toolBar.getShowPath());
        addCheckBox(menu, "Show Memory Monitor", ClarkEditor.SYSINFO.isShowingMemoryMonitor());
        add(menu);

        menu = new JMenu("Help");
        addItems(menu, new String[] {"Reference", "Memory Status"});
        menu.addSeparator();
        addItems(menu, new String[] {"About"});
        add(menu);
    }

    /**
     * Each label becomes a plain item, added in array order, so the order here is the order shown
     * in the menu.
     */
    private void addItems(JMenu menu, String[] labels) {
        for (int i = 0; i < labels.length; i++)
            register(menu, new JMenuItem(labels[i]));
    }

    /**
     * The check box is registered like any item and also returned, so a caller can keep it, as
     * simpleTags and showAttributes do.
     */
    private JCheckBoxMenuItem addCheckBox(JMenu menu, String label, boolean selected) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, selected);
        register(menu, item);
        return item;
    }

    /**
     * The label is the action command; the accelerator comes from the shortcut manager.
     */
    private void register(JMenu menu, JMenuItem item) {
        // Two items with the same label would share one command, and the later one replaces the
        // earlier in items, so only the later one gets accelerator updates.
        String label = item.getText();
        item.setActionCommand(label);
        item.addActionListener(listener);
        // shortcutManager can still be null while the frame is being built; the items then have no
        // accelerator until updateAccelerators runs.
        if (ClarkEditor.shortcutManager != null) {
            KeyStroke ks = ClarkEditor.shortcutManager.getKeyStroke(label);
            if (ks != null)
                item.setAccelerator(ks);
        }
        items.put(label, item);
        menu.add(item);
    }

    /**
     * Shows the memory in use on a button at the right end of the bar; the button frees memory
     * ("Run CG").
     */
    public void startMemoryMonitor() {
        // A second call while the monitor runs returns here, so at most one button and one glue
        // are on the bar.
        if (memoryMonitor != null)
            return;
        // The glue takes up the free width and pushes the button to the right end of the bar.
        monitorGlue = Box.createHorizontalGlue();
        add(monitorGlue);
        // The button is handed to MemoryMonitor; clicking it sends "Run CG" to the same listener
        // as the menu items.
        monitorButton = new JButton(" ");
        monitorButton.setActionCommand("Run CG");
        monitorButton.setToolTipText("Memory in use; click to run the garbage collector");
        monitorButton.addActionListener(listener);
        add(monitorButton);
        memoryMonitor = new MemoryMonitor(monitorButton);
        memoryMonitor.start();
        // Revalidate and then repaint, so the bar lays out the added components at once.
        revalidate();
        repaint();
    }

    public void stopMemoryMonitor() {
        if (memoryMonitor == null)
            return;
        // Clearing isAlive is the only stop signal given to the monitor. The fields are nulled so
        // that a later startMemoryMonitor builds a fresh button and monitor.
        memoryMonitor.isAlive = false;
        remove(monitorButton);
        remove(monitorGlue);
        monitorButton = null;
        monitorGlue = null;
        memoryMonitor = null;
        revalidate();
        repaint();
    }

    /**
     * Renames the entry of an open document (after "Save" gave it a new description).
     */
    public void renameDoc(String oldDesc, String newDesc) {
        // The item is removed under the old key first, so an unknown oldDesc returns without
        // touching the menu. For example, renaming "a.xml" to "b.xml" keeps the same item under
        // key "b.xml", with command "**b.xml".
        JMenuItem item = (JMenuItem) docItems.remove(oldDesc);
        if (item == null)
            return;
        item.setText(newDesc);
        item.setActionCommand("**" + newDesc);
        docItems.put(newDesc, item);
    }

    /**
     * Adds an entry for an open document; choosing it activates the document.
     */
    public void addDoc(String desc) {
        // Null and duplicate descriptions are ignored, so each description has at most one item.
        if (desc == null || docItems.containsKey(desc))
            return;
        JMenuItem item = new JMenuItem(desc);
        item.setActionCommand("**" + desc);
        item.addActionListener(listener);
        docItems.put(desc, item);
        // Items go after the separator in the order addDoc was called.
        documentMenu.add(item);
        docSeparator.setVisible(true);
    }

    /**
     * Removes the entry of a document whose last view was closed.
     */
    public void removeDoc(String desc) {
        if (desc == null)
            return;
        JMenuItem item = (JMenuItem) docItems.remove(desc);
        if (item == null)
            return;
        documentMenu.remove(item);
        // The separator hides again when the last document item is removed.
        docSeparator.setVisible(docItems.size() > 0);
    }

    /**
     * Sets the accelerators from a table of menu command label -> KeyStroke; an item that is not
     * in the table loses its accelerator.
     */
    public void updateAccelerators(Hashtable keys) {
        // The loop runs over the registered items, not the table, so labels in keys that have no
        // item are ignored. Hashtable.get gives null for a missing label, and setAccelerator(null)
        // clears the key.
        Enumeration labels = items.keys();
        while (labels.hasMoreElements()) {
            String label = (String) labels.nextElement();
            ((JMenuItem) items.get(label)).setAccelerator((KeyStroke) keys.get(label));
        }
    }
}
