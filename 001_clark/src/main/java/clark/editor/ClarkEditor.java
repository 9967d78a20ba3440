package clark.editor;

import clark.editor.KeyboardManager.KeyboardManager;
import clark.editor.XMLMessage.XMLMessage;
import clark.editor.XMLTable.XMLTable;
import clark.editor.XMLText.ScrollManager;
import clark.editor.XMLText.XMLFrame;
import clark.editor.XMLText.XMLTextPane;
import clark.editor.XMLTree.XMLTree;
import clark.events.ClarkEvent;
import clark.events.EventManager;
import clark.events.TopicPublisher;
import clark.info.SysInfo;
import clark.loader.Loader;
import clark.memory.Memory;
import clark.shortcut.ShortcutManager;
import clark.validator.Errors;
import clark.validator.Validator;
import clark.w3c.dom.Document;
import clark.w3c.dom.Element;
import clark.w3c.dom.Node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The main frame of the editor. It holds the state shared by the whole program in its static
 * fields, shows the tree, the attribute table, the error list and the desktop of document views,
 * and hands the menu and toolbar commands to its MenuCommandHandler.
 */
public class ClarkEditor extends JFrame implements ActionListener, TopicPublisher {

    /** The store of documents, DTDs, tokenizers and grammars. */
    public static Memory MEMORY;
    /** The session settings, read from and written to sysinfo.ini. */
    public static SysInfo SYSINFO;
    /**
     * Topics are identified by number, e.g. 2008 for the error list.
     */
    public static EventManager EVENT_MANAGER;
    /** The one listener of all internal frames (document views). */
    public static CLaRKInternalFrameAdapter FRAME_ADAPTER;
    /** The main frame; null until it is built. */
    public static ClarkEditor clarkFrame;
    /** Mirrors the type of the cursor set on the frame (Cursor.WAIT_CURSOR while busy). */
    public static int currentCursor;
    /**
     * Added as key listener to the tree, the attribute table, the messages and each text pane.
     */
    public static ShortcutManager shortcutManager;
    /** True while the auxiliary keyboard is on. */
    public static boolean auxKeyboardInUse = false;
    public static ToolBarM toolBar;
    /** The open XMLFrames, the most recently activated first. */
    public static LinkedList textAreas;
    /** The log file standard output and error go to; null when there is none. */
    public static FileOutputStream logOut;
    public static boolean areDTDsModified = false;

    /** Name of the log file opened by main. */
    private static final String LOG_FILE = "clark.log";

    public MenuCommandHandler commandHandler;
    public XMLTree m_xmlTree;
    public XMLTable m_xmlAttribTable;
    public XMLMessage z_xmlMessage;
    /** The text pane of the active view; null when no view is open. */
    public XMLTextPane m_xmlTextArea;
    /** Tree and attribute table on the left, the document views on the right. */
    public JSplitPane xmlTextSplitPane;
    public MenuBar m_menuBar;
    public ScrollManager scrollManager;

    private JDesktopPane desktop;
    private JLabel statusBar;

    /**
     * Builds the window. The shared state must exist first (see initialize()).
     */
    public ClarkEditor() {
        super("CLaRK System");
        // Set before anything else is built, so clarkFrame is not null in code run from the
        // constructors below.
        clarkFrame = this;
        // Created before the toolbar and menu bar, which get this frame; actionPerformed forwards
        // their commands to it.
        commandHandler = new MenuCommandHandler(this);

        toolBar = new ToolBarM(this);
        m_menuBar = new MenuBar(this);
        setJMenuBar(m_menuBar);

        m_xmlTree = new XMLTree();
        // SYSINFO, EVENT_MANAGER and shortcutManager must already be set by initialize(), or this
        // constructor fails.
        m_xmlTree.setFont(SYSINFO.getTreeWindowFont());
        m_xmlAttribTable = new XMLTable();
        m_xmlAttribTable.setFont(SYSINFO.getAttributeTableFont());
        z_xmlMessage = new XMLMessage();
        z_xmlMessage.setFont(SYSINFO.getErrorMessagesFont());
        scrollManager = new ScrollManager();
        desktop = new JDesktopPane();
        desktop.setBackground(Color.gray);

        // left: the tree above the attribute table
        JSplitPane treeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                  new JScrollPane(m_xmlTree),
                                                  new JScrollPane(m_xmlAttribTable));
        treeSplitPane.setOneTouchExpandable(true);
        // The tree gets 70% of any extra height, the attribute table the rest.
        treeSplitPane.setResizeWeight(0.7);

        // right: the document views, with the scroll buttons beside them
        JPanel textPanel = new JPanel(new BorderLayout());
        textPanel.add(desktop, BorderLayout.CENTER);
        textPanel.add(scrollManager, BorderLayout.EAST);

        xmlTextSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSplitPane, textPanel);
        xmlTextSplitPane.setOneTouchExpandable(true);
        // The left side gets a quarter of any extra width.
        xmlTextSplitPane.setResizeWeight(0.25);

        // the error messages below both
        JScrollPane messagePane = new JScrollPane(z_xmlMessage);
        messagePane.setPreferredSize(new Dimension(100, 100));
        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, xmlTextSplitPane, messagePane);
        mainSplitPane.setOneTouchExpandable(true);
        // The views take 85% of any extra height, the messages 15%.
        mainSplitPane.setResizeWeight(0.85);

        // A space rather than an empty text keeps the label from collapsing to no height.
        statusBar = new JLabel(" ");
        statusBar.setBorder(BorderFactory.createLoweredBevelBorder());
        statusBar.setPreferredSize(new Dimension(100, 22));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(mainSplitPane, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // The toolbar hears topic 0 only when it shows the path.
        if (toolBar.getShowPath())
            EVENT_MANAGER.topicSubscribe(0, toolBar, null);
        EVENT_MANAGER.topicSubscribe(2008, z_xmlMessage, null);

        m_xmlTree.addKeyListener(shortcutManager);
        m_xmlAttribTable.addKeyListener(shortcutManager);
        z_xmlMessage.addKeyListener(shortcutManager);

        // a click while the editor is busy only beeps
        ClarkFocusListenerM busyListener = new ClarkFocusListenerM();
        m_xmlTree.addMouseListener(busyListener);
        m_xmlAttribTable.addMouseListener(busyListener);
        z_xmlMessage.addMouseListener(busyListener);
        desktop.addMouseListener(busyListener);

        // closing goes through XMLWindowAdapter, which may cancel it
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new XMLWindowAdapter());

        if (SYSINFO.isShowingMemoryMonitor())
            m_menuBar.startMemoryMonitor();

        ImageIcon logo = new ImageIcon("resources/pic/logo.gif");
        // The icon is set only when the image loaded completely; a missing file keeps the default
        // icon.
        if (logo.getImageLoadStatus() == MediaTracker.COMPLETE)
            setIconImage(logo.getImage());

        // Saved bounds win; without them the window fills the screen and is maximized.
        Rectangle bounds = SYSINFO.getEditorSize();
        if (bounds != null) {
            setBounds(bounds);
        } else {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            setBounds(0, 0, screen.width, screen.height);
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
    }

    /**
     * Starts the program: the shared state, then the window. Standard output and error go to the
     * log file clark.log.
     */
    public static void main(String[] args) {
        try {
            logOut = new FileOutputStream(LOG_FILE);
            // Autoflush writes each line to the file at once, so the log is complete even if the
            // program stops abruptly.
            PrintStream log = new PrintStream(logOut, true);
            System.setOut(log);
            System.setErr(log);
        } catch (Exception e) {
            // Output then stays on the console and logOut stays null.
            logOut = null;
            System.out.println("Cannot open the log file " + LOG_FILE + ": " + e.getMessage());
        }

        // The shared state must exist before the frame is built, since the constructor reads it.
        initialize();

        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ClarkEditor frame = new ClarkEditor();
                    frame.setVisible(true);
                    // a proportion takes effect only once the split pane has its size
                    frame.xmlTextSplitPane.setDividerLocation(0.25);
                }
            });
    }

    /**
     * Sets up the state the program shares, in the order the parts need each other: the settings
     * (sysinfo.ini, or the defaults when it is missing), the look and feel and the "MyUI" class of
     * the text panes, the event manager, the memory with the start-up DTD checks, the keyboards,
     * the shortcuts and the internal frame listener. Everything but the window.
     */
    public static void initialize() {
        SYSINFO = new SysInfo();
        try {
            SYSINFO.getDumpInfo("sysinfo.ini");
        } catch (Exception e) {
            // no settings saved yet: the defaults stay
            SYSINFO = new SysInfo();
        }

        try {
            UIManager.setLookAndFeel(SYSINFO.getLookAndFeel());
        } catch (Exception e) {
            System.out.println("Failed loading L&F: " + SYSINFO.getLookAndFeel());
        }
        // XMLTextPane.getUIClassID() names this UI class
        UIManager.put("MyUI", "clark.editor.XMLText.MyUI");

        // Matches the frame's cursor before setCurrentCursor is first called.
        currentCursor = java.awt.Cursor.DEFAULT_CURSOR;
        EVENT_MANAGER = new EventManager();

        MEMORY = new Memory();
        if (SYSINFO.performDTDReadCheck())
            MEMORY.dtdManager.checkDTDs();
        if (SYSINFO.performDTDMissingCheck())
            MEMORY.dtdManager.restoreAllDTDs();

        // Keyboards are loaded before one can be activated and its hot keys set.
        KeyboardManager.loadKbds();
        KeyboardManager.activateKBD(SYSINFO.getKeyboard(), false);
        KeyboardManager.setKeys(SYSINFO.getMainHotKey(), SYSINFO.getAuxHotKey());

        shortcutManager = new ShortcutManager();
        FRAME_ADAPTER = new CLaRKInternalFrameAdapter();
        textAreas = new LinkedList();
    }

    /**
     * Frees memory, as runGC(true) does.
     */
    public static void runGC() {
        runGC(true);
    }

    /**
     * Runs the garbage collector twice, with the finalizers between, so the second run frees what
     * the finalizers released. When showStatus is true the status bar says so meanwhile.
     */
    public static void runGC(boolean showStatus) {
        String oldText = null;
        Color oldColor = null;
        // Before the window exists the status bar cannot be used, so the collection runs silently.
        boolean show = showStatus && clarkFrame != null;
        if (show) {
            oldText = clarkFrame.getStatusText();
            oldColor = clarkFrame.getStatusColor();
            clarkFrame.setStatus("Running Garbage Collection");
        }
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // Puts back the text and colour that were there before.
        if (show)
            clarkFrame.setXPathExpr(oldText, oldColor);
    }

    /**
     * Validates the current document against its DTD and publishes its errors. With full, the
     * old errors and ID registrations are dropped first (constraint errors stay). With showResult,
     * a message tells whether the document is valid. Does nothing when there is no current
     * document or validation is switched off.
     */
    public static void validateCurrent(boolean showResult, boolean full) {
        Long id = MEMORY.getCurrent();
        if (id == null || !SYSINFO.isValidating())
            return;

        Document doc = MEMORY.getDocument(id);
        if (doc == null)
            return;
        Element root = doc.getDocumentElement();
        Errors errors = MEMORY.getDocumentErrors(id);
        // Without full, new errors are added to the ones already kept.
        if (full)
            errors.clearAll(false);
        Validator.checkTree(root, MEMORY.getDocumentDTDName(id), MEMORY.getDocumentDoctype(id), errors);
        // Published in every case, so the error list always shows the current state.
        Validator.publishNewErrors(errors);

        if (showResult) {
            if (!errors.hasErrors())
                JOptionPane.showMessageDialog(clarkFrame, "The document is valid.", "Validation",
                                              JOptionPane.INFORMATION_MESSAGE);
            else
                JOptionPane.showMessageDialog(clarkFrame, "The document is not valid: "
                                              + errors.getAllErrors().length + " node(s) with errors.",
                                              "Validation", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Shows a progress message in the status bar, painted at once, since the work that follows
     * usually holds the event thread.
     */
    public void setStatus(String text) {
        setStatus(text, true);
    }

    /**
     * Shows a progress message; immediately tells whether to paint it at once, which is done only
     * on the event thread (worker threads pass false).
     */
    public void setStatus(String text, boolean immediately) {
        setXPathExpr(text, Color.red, immediately);
    }

    public void clearStatus() {
        setXPathExpr(" ", Color.black, false);
    }

    public String getStatusText() {
        return statusBar.getText();
    }

    public Color getStatusColor() {
        return statusBar.getForeground();
    }

    /**
     * Shows the path of the selected node in the status bar.
     */
    public void setXPathExpr(String expr) {
        setXPathExpr(expr, Color.black);
    }

    public void setXPathExpr(String expr, Color color) {
        setXPathExpr(expr, color, true);
    }

    /**
     * Shows a text in the status bar in the given colour; immediately as in setStatus.
     */
    public void setXPathExpr(String expr, Color color, boolean immediately) {
        // Null or empty becomes a space so the bar keeps its height.
        if (expr == null || expr.length() == 0)
            expr = " ";
        statusBar.setText(expr);
        // A null colour keeps the current one.
        if (color != null)
            statusBar.setForeground(color);
        // paintImmediately is used only on the event thread; elsewhere the text waits for the
        // normal repaint.
        if (immediately && SwingUtilities.isEventDispatchThread())
            statusBar.paintImmediately(0, 0, statusBar.getWidth(), statusBar.getHeight());
    }

    public void setCurrentCursor(int type) {
        currentCursor = type;
        // currentCursor is updated first, so it always mirrors the frame's cursor.
        setCursor(new Cursor(currentCursor));
    }

    /**
     * Opens a new view of the document: every call adds a frame, so a document can be shown more
     * than once ("New View").
     */
    public void showDocument(Long id) {
        // Counted before the new frame joins textAreas, so it is true only when no view of the
        // document existed.
        boolean firstView = CLaRKInternalFrameAdapter.countFramesForDoc(id, textAreas) == 0;

        XMLFrame frame = new XMLFrame(id);
        XMLTextPane pane = frame.getTextPane();
        pane.setFont(SYSINFO.getTextWindowFont());
        pane.setDOMDocument(id);
        pane.addKeyListener(shortcutManager);
        frame.addInternalFrameListener(FRAME_ADAPTER);

        // cascade the views over the desktop
        int offset = (textAreas.size() % 10) * 20;
        int width = desktop.getWidth() - offset;
        int height = desktop.getHeight() - offset;
        // A desktop not yet laid out (size 0) or too small gets a fixed 600 x 400 frame.
        if (width < 200 || height < 150) {
            width = 600;
            height = 400;
        }
        frame.setBounds(offset, offset, width, height);

        desktop.add(frame);
        // Added first, so the list stays most recently activated first.
        textAreas.addFirst(frame);
        frame.showText();
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        // One menu entry per document, added with its first view and removed by removeFrame with
        // its last.
        if (firstView)
            m_menuBar.addDoc(MEMORY.getDocumentDescription(id));
    }

    /**
     * Loads a document from a file into the memory; on failure shows the error and returns null.
     */
    public Long readDocument(String path, String dtdName, short encoding) {
        try {
            return Loader.loadDocument(path, dtdName, encoding);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Error reading file:\n" + e.getMessage(), "Error !",
                                          JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Brings the first view of the document to the front and selects it.
     */
    public void activateFrame(Long docId) {
        ListIterator iter = textAreas.listIterator();
        while (iter.hasNext()) {
            XMLFrame frame = (XMLFrame) iter.next();
            // Compared by value, since two Long objects with the same id need not be the same
            // object.
            if (frame.getTextPane().getDocID().longValue() == docId.longValue()) {
                try {
                    frame.setIcon(false);
                    frame.toFront();
                    frame.setSelected(true);
                } catch (PropertyVetoException e) {
                }
                return;
            }
        }
    }

    /**
     * Retitles every view of the document ("description[*] - [DTD : name]") and, when it is the
     * current document, the main window.
     */
    public void refreshTitles(Long docId) {
        if (docId == null)
            return;
        String desc = MEMORY.getDocumentDescription(docId);
        String modified = MEMORY.isModified(docId) ? "*" : "";
        String title = desc + modified + " - [DTD : " + MEMORY.getDocumentDTDName(docId) + "]";
        ListIterator iter = textAreas.listIterator();
        while (iter.hasNext()) {
            XMLFrame frame = (XMLFrame) iter.next();
            if (frame.getTextPane().getDocID().longValue() == docId.longValue())
                frame.setTitle(title);
        }
        Long current = MEMORY.getCurrent();
        // The main title changes only for the current document.
        if (current != null && current.longValue() == docId.longValue())
            setTitle("CLaRK System - " + desc + modified);
    }

    /**
     * Redraws every view of the document from its DOM tree.
     */
    public void refreshAllTextAreas(Long docId) {
        if (docId == null)
            return;
        ListIterator iter = textAreas.listIterator();
        while (iter.hasNext()) {
            XMLTextPane pane = ((XMLFrame) iter.next()).getTextPane();
            if (pane.getDocID().longValue() == docId.longValue())
                pane.m_document.refreshView();
        }
    }

    /**
     * Rebuilds every view of every document from the start, layout included (after a DTD
     * change).
     */
    public void refreshAllTextAreasTrue() {
        ListIterator iter = textAreas.listIterator();
        while (iter.hasNext()) {
            XMLTextPane pane = ((XMLFrame) iter.next()).getTextPane();
            // setDOMDocument rebuilds the view from scratch, unlike refreshView.
            pane.setDOMDocument(pane.getDocID());
        }
    }

    /**
     * Drops the errors of every document (validation switched off) and publishes the empty list.
     */
    public void clearAllDocsErrors() {
        Enumeration keys = MEMORY.getDocumentKeys();
        while (keys.hasMoreElements())
            MEMORY.getDocumentErrors((Long) keys.nextElement()).clearAll(false);
        Long current = MEMORY.getCurrent();
        if (current != null)
            Validator.publishNewErrors(MEMORY.getDocumentErrors(current));
    }

    /**
     * Validates every document from the start (validation switched back on) and publishes the
     * errors of the current one.
     */
    public void validateAllDocuments() {
        Enumeration keys = MEMORY.getDocumentKeys();
        while (keys.hasMoreElements()) {
            Long id = (Long) keys.nextElement();
            Document doc = MEMORY.getDocument(id);
            if (doc == null)
                continue;
            Errors errors = MEMORY.getDocumentErrors(id);
            // Everything is dropped before checking, so no error from an earlier run survives.
            errors.clearAll(false);
            Validator.checkTree(doc.getDocumentElement(), MEMORY.getDocumentDTDName(id),
                                MEMORY.getDocumentDoctype(id), errors);
        }
        Long current = MEMORY.getCurrent();
        if (current != null)
            Validator.publishNewErrors(MEMORY.getDocumentErrors(current));
    }

    public XMLTextPane getActiveTextArea() {
        return m_xmlTextArea;
    }

    public void setActiveTextArea(XMLTextPane pane) {
        m_xmlTextArea = pane;
    }

    /**
     * The view of the active text pane, or else the most recently activated view; null when none
     * is open.
     */
    public XMLFrame getActiveFrame() {
        // A pane without a parent frame falls through to the list.
        if (m_xmlTextArea != null && m_xmlTextArea.getTextParent() != null)
            return m_xmlTextArea.getTextParent();
        if (textAreas.size() == 0)
            return null;
        return (XMLFrame) textAreas.getFirst();
    }

    /**
     * Forgets a closed view: it leaves the list of views, the desktop and the event manager, and
     * the document's menu entry goes with its last view. The document itself is deleted by the
     * tree's handler of event 2019.
     */
    public void removeFrame(XMLFrame frame) {
        // Removed from textAreas before counting below, so the closing frame is not counted as a
        // view.
        textAreas.remove(frame);
        desktop.remove(frame);
        desktop.repaint();
        XMLTextPane pane = frame.getTextPane();
        if (pane == null)
            return;
        EVENT_MANAGER.allTopicsUnsubscribe(pane);
        pane.removeKeyListener(shortcutManager);
        // Drops the reference so no command acts on a closed pane.
        if (m_xmlTextArea == pane)
            m_xmlTextArea = null;
        Long docID = pane.getDocID();
        if (CLaRKInternalFrameAdapter.countFramesForDoc(docID, textAreas) == 0)
            m_menuBar.removeDoc(MEMORY.getDocumentDescription(docID));
    }

    /**
     * Sets the Simple Tags and Show Attributes controls from the active view, by the rules of the
     * "Simple Tags" command: with simple tags, attributes are not shown and cannot be switched on.
     */
    public void updateSimpleTags() {
        XMLTextPane pane = getActiveTextArea();
        if (pane == null || pane.m_document == null)
            return;
        boolean simple = pane.m_document.drawSimpleTags();
        boolean attr = false;
        // Simple tags always hide attributes, whatever the document's own setting is.
        if (!simple)
            attr = pane.m_document.isDrawingAttributes();
        MenuBar.simpleTags.setSelected(simple);
        MenuBar.simpleTags.setEnabled(true);
        ToolBarM.showAttributes.setSelected(attr);
        MenuBar.showAttributes.setSelected(attr);
        ToolBarM.showAttributes.setEnabled(!simple);
        MenuBar.showAttributes.setEnabled(!simple);
    }

    /**
     * Makes the first search result of each document (a Document mapped to a LinkedList of nodes)
     * that document's stored current node, so it is selected when the document is activated.
     */
    public void selectFirstResults(Hashtable byDoc) {
        Enumeration docs = byDoc.keys();
        while (docs.hasMoreElements()) {
            Document doc = (Document) docs.nextElement();
            LinkedList nodes = (LinkedList) byDoc.get(doc);
            Long id = MEMORY.getDocumentIndex(doc);
            // Documents not in memory and documents without results keep their current node.
            if (id == null || nodes == null || nodes.size() == 0)
                continue;
            MEMORY.updateCurrentDocNode(id, (Node) nodes.getFirst());
        }
    }

    public void actionPerformed(ActionEvent e) {
        commandHandler.handleMenuCommand(e.getActionCommand());
    }

    public void topicHandleResponse(ClarkEvent request, ClarkEvent response) {
    }
}
