/*
 * Holds one session's settings (recent files and directories, XPath and URL histories, fonts,
 * colors, encodings, flags and hot keys), starting from the constructor defaults. getDumpInfo
 * reads a settings file into this instance through Loader and SysInfoIO, and dumpInfo writes the
 * instance back out through SysInfoIO and DOMPrinter. Most getters hand out the stored objects
 * themselves, while the font getters and getAllClarkFonts build new ones. Some update methods save
 * to sysinfo.ini at once; the others change only memory until the next dumpInfo call.
 */
package clark.info;

import clark.loader.DOMPrinter;
import clark.loader.ExportOptions;
import clark.loader.Loader;
import clark.w3c.dom.Element;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * The whole SysInfo associated to a Clark session is consulted and updated by this class.
 * All the information is loaded from/dumped to a file named <TT>sysinfo.ini</TT>.
 */
public class SysInfo{
	
	/**
	 * Both vectors are edited in place by the history update methods and handed out live by the
	 * history getters.
	 */
	CommandHistory history;
	/**
	 * Holds the six ClarkFont entries that the font getters read and updateAllClarkFonts replaces.
	 */
	SystemFonts fonts;
	String lastOpenDTD;
	String lastInternalOpenFile;
	String lastFSADirectory;		// the last Directory chosen on an attempt to load a FSA.
	String lastTokenizerDirectory;	// the last Directory chosen on an attempt to load a tokenizer.
	String lastImportFileDirectory;	// the last Directory chosen on an attempt to import a file.
	String lastExportFileDirectory;	// the last Directory chosen on an attempt to export a file.
	String lastDTDDirectory;	// the last Directory chosen on an attempt to open a DTD.
	String lastImportedFile;	// get the path for last imported file.
	String keyboard;
	int lastInputEncoding;
	int lastOutputEncoding;

	// actual session memory info

	boolean defaultAttributePolicy;	// 'true': allow the insertion of default attributes
	Vector activeFilters;		// what filters are enable/disable.
	long status;		// what features are enable/disable
	String currentGroup;	// name of current "fileGroup"
	int charCorrector;

	Color tagColor;
	Color textColor;
	Color attrColor;
	Color commentColor;
	Color bgColor;

	ExportOptions exportOptions;
	short insertParentOptions;
	/**
	 * A rectangle whose width plus height is zero counts as not set, and getEditorSize then
	 * returns null.
	 */
	Rectangle editorSize;
	boolean showMemoryMonitor;
	boolean showAttr;
	/**
	 * Null means no look and feel was chosen, and getLookAndFeel then falls back to the system
	 * one.
	 */
	String LaF;
	boolean isValidating;

	short mask;

	Color elMislacedColor;
	Color elUnknownColor;
	Color elOthersColor;
	Color attrIDIDRefColor;
	Color attrOthersColor;
	Color constraintsColor;

	short concMode;
	boolean performDTDReadCheck;	// if true, the parser performs this check, otherwise it will not.
	boolean performDTDMissingCheck;	// if true, the parser performs this check, otherwise it will not.

	// hot key codes
	int hotKey1;
	int hotKey2;

	/**
	 * Path and name strings start empty rather than null. LaF is the one string left null, which
	 * getLookAndFeel reads as unset. editorSize starts as an empty Rectangle, so getEditorSize
	 * returns null until updateEditorSize is called with a non-zero size.
	 */
	public SysInfo() {
		this.history = new CommandHistory();
		this.fonts = new SystemFonts();

		this.lastOpenDTD = new String();
		this.lastInternalOpenFile = new String();
		this.lastFSADirectory = new String();
		this.lastTokenizerDirectory = new String();
		this.lastImportFileDirectory = new String();
		this.lastExportFileDirectory = new String();
		this.lastDTDDirectory = new String();
		this.lastImportedFile = new String();

		this.keyboard = new String();
		this.lastInputEncoding = 0;
		this.lastOutputEncoding = 3;
		this.defaultAttributePolicy = false;
		this.activeFilters = new Vector();
		this.status = 63;
		this.currentGroup = "/fileGroup";
		this.charCorrector = 0;

		this.tagColor = Color.blue;
		this.textColor = Color.black;
		this.attrColor = Color.green;
		this.commentColor = Color.gray;
		this.bgColor = Color.lightGray;
		this.exportOptions = new ExportOptions();
		this.insertParentOptions = 9;
		this.editorSize = new Rectangle();
		this.showMemoryMonitor = false;
		this.showAttr = false;
		this.LaF = null;

		this.isValidating = true;
		this.mask = 63;
		this.elMislacedColor = Color.darkGray;
		this.elUnknownColor = Color.darkGray;
		this.elOthersColor = Color.darkGray;
		this.attrIDIDRefColor = Color.darkGray;
		this.attrOthersColor = Color.darkGray;
		this.constraintsColor = Color.darkGray;
		this.concMode = 0;
		this.performDTDReadCheck = true;
		this.performDTDMissingCheck = false;
		this.hotKey1 = 17; // like to say KeyEvent.VK_CONTROL
		this.hotKey2 = 16; // like to say KeyEvent.VK_SHIFT
	}

   /**
	* Load all the session information from "sysinfo.ini" file.
	*/
	public void getDumpInfo(String systemInfoFileAbsPath) throws Exception{
		// Loads the file as a DOM and passes its document element, together with this instance, to
		// SysInfoIO.parseDOM. Any exception from loading or parsing goes to the caller, so a
		// missing or broken file must be handled there.
		SysInfo info = this;
		Element root = Loader.loadDocumentAux(systemInfoFileAbsPath, null, (short) 2, false).getDocumentElement();
		SysInfoIO.parseDOM(info, root);
	}

   /**
	* Dump all the session information to "sysinfo.ini" file.
	*/
	public void dumpInfo(String systemInfoFileAbsPath){
		// Any exception while building or printing the DOM is caught here and only its message is
		// printed. A failed save therefore never reaches the caller, and the settings in memory
		// stay as they are.
		try {
			SysInfo info = this;
			Element root = SysInfoIO.createDOM(info);
            System.currentTimeMillis();
			DOMPrinter.printDOM(root, systemInfoFileAbsPath, null, null, (short) 2, true);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public String getKeyboard() {
		return this.keyboard;
	}

	public String getLastInternalOpenFile() {
		return this.lastInternalOpenFile;
	}

	public String getLastOpenDTD() {
		return this.lastOpenDTD;
	}

	public String getLastFSADirectory() {
		return this.lastFSADirectory;
	}

	public String getLastTokenizerDirectory() {
		return this.lastTokenizerDirectory;
	}

	public String getLastImportFileDirectory() {
		return this.lastImportFileDirectory;
	}

	public String getLastExportFileDirectory() {
		return this.lastExportFileDirectory;
	}

	public String getLastDTDDirectory() {
		return this.lastDTDDirectory;
	}

	public String getLastImportedFile() {
		return this.lastImportedFile;
	}

	/**
	 * Returns the live vector, so changes a caller makes to it change the stored history and are
	 * saved by the next dumpInfo.
	 */
	public Vector getXPathHistory() {
		return this.history.xPathHistory;
	}

	public Vector getUrlHistory() {
		return this.history.urlHistory;
	}

	/**
	 * Each call builds a new java.awt.Font from the matching ClarkFont entry. The other font
	 * getters follow the same pattern, so changing a returned Font never touches the stored
	 * settings.
	 */
	public Font getTextWindowFont() {
		return new Font(this.fonts.textWindow.name, this.fonts.textWindow.style,
							this.fonts.textWindow.size);
	}

	public Font getTreeWindowFont() {
		return new Font(this.fonts.treeWindow.name, this.fonts.treeWindow.style,
							this.fonts.treeWindow.size);
	}

	public Font getAttributeTableFont() {
		return new Font(this.fonts.attributeTable.name, this.fonts.attributeTable.style,
							this.fonts.attributeTable.size);
	}

	public Font getErrorMessagesFont() {
		return new Font(this.fonts.errorMessages.name, this.fonts.errorMessages.style,
							this.fonts.errorMessages.size);
	}

	public Font getTableViewFont() {
		return new Font(this.fonts.table.name, this.fonts.table.style,
							this.fonts.table.size);
	}

	public Font getFieldFont() {
		return new Font(this.fonts.field.name, this.fonts.field.style,
							this.fonts.field.size);
	}

	public int getInEncoding() {
		return this.lastInputEncoding;
	}

	public int getOutEncoding() {
		return this.lastOutputEncoding;
	}

	public boolean isSettingDefaults() {
		return this.defaultAttributePolicy;
	}

	public Vector getActiveFilters(){
		return this.activeFilters;
	}

	public long getStatus() {
		return this.status;
	}

	public String getCurrentGroup(){
		return this.currentGroup;
	}

	public int getCharCorrector(){
		return this.charCorrector;
	}

	public Color getTagColor() {
		return this.tagColor;
	}

	public Color getTextColor() {
		return this.textColor;
	}

	public Color getAttrColor() {
		return this.attrColor;
	}

	public Color getCommentColor() {
		return this.commentColor;
	}

	public Color getBgColor() {
		return this.bgColor;
	}

	public ExportOptions getExportOptions() {
		return this.exportOptions;
	}

	public short getInsertParentOptions() {
		return this.insertParentOptions;
	}

	public Rectangle getEditorSize() {
		// The default Rectangle has width 0 and height 0, so 0 + 0 == 0 gives null. Once a size
		// such as 800 by 600 is stored, the stored Rectangle itself is returned, not a copy.
		if (this.editorSize.height + this.editorSize.width == 0)
			return null;
		return this.editorSize;
	}

	public boolean isShowingMemoryMonitor() {
		return this.showMemoryMonitor;
	}

	public boolean isShowingAttributes() {
		return this.showAttr;
	}

	public String getLookAndFeel() {
		// UIManager supplies the platform look-and-feel class name whenever none has been stored.
		if (this.LaF == null)	// so it was never set
			return (UIManager.getSystemLookAndFeelClassName());
		return this.LaF;
	}

	public boolean isValidating() {
		return this.isValidating;
	}

	public short getMask() {
		return this.mask;
	}

	public Color getElMislacedColor() {
		return this.elMislacedColor;
	}

	public Color getElUnknownColor() {
		return this.elUnknownColor;
	}

	public Color getElOthersColor() {
		return this.elOthersColor;
	}

	public Color getAttrIDIDRefColor() {
		return this.attrIDIDRefColor;
	}

	public Color getAttrOthersColor() {
		return this.attrOthersColor;
	}

	public Color getConstraintsColor() {
		return this.constraintsColor;
	}

	public short getConcMode() {
		return this.concMode;
	}

	public boolean performDTDReadCheck() {
		return this.performDTDReadCheck;
	}

	public boolean performDTDMissingCheck() {
		return this.performDTDMissingCheck;
	}

	public int getMainHotKey() {
		return this.hotKey1;
	}

	public int getAuxHotKey() {
		return this.hotKey2;
	}

	public void updateLastInternalOpenFile(String lastInternalOpenFile) {
		this.lastInternalOpenFile = lastInternalOpenFile;
	}

	public void updateKeyboard(String keyboard) {
		this.keyboard = keyboard;
	}

	public void updateLastOpenDTD(String lastOpenDTD) {
		this.lastOpenDTD = lastOpenDTD;
	}

	public void updateLastFSADirectory(String lastFSADirectory) {
		this.lastFSADirectory = lastFSADirectory;
	}

	public void updateLastTokenizerDirectory(String lastTokenizerDirectory) {
		this.lastTokenizerDirectory = lastTokenizerDirectory;
	}

	public void updateLastImportFileDirectory(String lastImportFileDirectory) {
		this.lastImportFileDirectory = lastImportFileDirectory;
	}

	public void updateLastExportFileDirectory(String lastExportFileDirectory) {
		this.lastExportFileDirectory = lastExportFileDirectory;
	}

	public void updateLastDTDDirectory(String lastDTDDirectory) {
		this.lastDTDDirectory = lastDTDDirectory;
	}

	public void updateLastImportedFile(String lastImportedFile) {
		this.lastImportedFile = lastImportedFile;
	}

	public void updateXPathHistory(String xPath) {
		// indexOf uses equals, so the same XPath text is found even when it is a different String
		// object. Example: with [a, b, c], passing c gives index 2 and the result is [c, a, b];
		// passing a gives index 0 and nothing changes.
		int index = this.history.xPathHistory.indexOf(xPath);
		if (index == -1) { // it was not in history, so now is at beginning (index 0)
			this.history.xPathHistory.insertElementAt(xPath, 0);
			// Only one entry is dropped per call. With 25 entries, a new one makes 26, and
			// removing the last brings it back to HISTORY_SIZE. A longer list loaded from file
			// shrinks by at most one entry each time.
			if (this.history.xPathHistory.size() > HISTORY_SIZE)
				this.history.xPathHistory.remove(this.history.xPathHistory.size() - 1);
		}
		else // it was in history, so let's erase it and insert it again at beginning (index 0)
			if (index > 0) { // don't let's loose time to erase history(0) and insert it at
                             // position 0.
				this.history.xPathHistory.remove(xPath);
				this.history.xPathHistory.insertElementAt(xPath, 0);
			}
	}

	public void updateUrlHistory(String url) {
		// Unlike the XPath history, an entry already at index 0 is still removed and reinserted,
		// and the result is the same order. Moving an existing entry keeps the size unchanged, so
		// only the insertion of a new URL can push the oldest one out.
		if (this.history.urlHistory.indexOf(url) == -1) { // it was not in history, so now is at beginning (index 0)
			this.history.urlHistory.insertElementAt(url, 0);
			if (this.history.urlHistory.size() > HISTORY_SIZE)
				this.history.urlHistory.remove(this.history.urlHistory.size() - 1);
		}
		else { // it was in history, so let's erase it and insert it again at beginning (index 0)
			this.history.urlHistory.remove(url);
			this.history.urlHistory.insertElementAt(url, 0);
		}
	}

    /**
     * Both arrays are read by position 0 to 5, in the order textWindow, treeWindow,
     * attributeTable, errorMessages, table, field, which matches getAllClarkFonts. Arrays shorter
     * than six throw ArrayIndexOutOfBoundsException. Only entries whose flag is true are replaced,
     * and the passed ClarkFont objects are stored as they are, not copied.
     */
    public void updateAllClarkFonts(ClarkFont[] font, boolean[] updateDest) {
        if (updateDest[0]) this.fonts.textWindow = font[0];
        if (updateDest[1]) this.fonts.treeWindow = font[1];
        if (updateDest[2]) this.fonts.attributeTable = font[2];
        if (updateDest[3]) this.fonts.errorMessages = font[3];
        if (updateDest[4]) this.fonts.table = font[4];
        if (updateDest[5]) this.fonts.field = font[5];
    }

	public ClarkFont[] getAllClarkFonts() {
		// Returns clones in the same order updateAllClarkFonts expects, so a caller can edit the
		// array and pass it back with flags for the entries it changed, without touching the
		// stored fonts in between.
		ClarkFont[] fonts = new ClarkFont[6];
		fonts[0] = (ClarkFont) this.fonts.textWindow.clone();
		fonts[1] = (ClarkFont) this.fonts.treeWindow.clone();
		fonts[2] = (ClarkFont) this.fonts.attributeTable.clone();
		fonts[3] = (ClarkFont) this.fonts.errorMessages.clone();
		fonts[4] = (ClarkFont) this.fonts.table.clone();
		fonts[5] = (ClarkFont) this.fonts.field.clone();
		return fonts;
   }

	public void setInEncoding(short enc) {
		// The short argument widens into the int field, so every short value is kept exactly.
		this.lastInputEncoding = enc;
	}

	public void setOutEncoding(short enc) {
		this.lastOutputEncoding = enc;
	}

	public void allowDefaults(boolean option) {
		this.defaultAttributePolicy = option;
		// This method and updateActiveFilters, updateStatus, updateCharCorrector, updateColors,
		// updateExportOptions, updateValidatingMessageColors and updateHotKeys save at once. They
		// write to the relative name sysinfo.ini, not to the path given to getDumpInfo or
		// dumpInfo.
		this.dumpInfo("sysinfo.ini");
	}

	public void updateActiveFilters(Vector filters){
		// The caller's vector is stored, not copied, so later changes the caller makes to it also
		// change the active filters.
		this.activeFilters = filters;
		this.dumpInfo("sysinfo.ini");
	}

	public void updateStatus(long status) {
		this.status = status;
		this.dumpInfo("sysinfo.ini");
	}

	public void updateCurrentGroup(String group) {
		// This setter and the other update and set methods without a dumpInfo call change only
		// memory. Their values are lost unless dumpInfo runs later.
		this.currentGroup = group;
	}

	public void updateCharCorrector(int charCorrector) {
		this.charCorrector = charCorrector;
		this.dumpInfo("sysinfo.ini");
	}

	public void updateColors(Color tagColor, Color textColor, Color attrColor, Color commentColor, Color bgColor) {
		this.tagColor = tagColor;
		this.textColor = textColor;
		this.attrColor = attrColor;
		this.commentColor = commentColor;
		this.bgColor = bgColor;
		this.dumpInfo("sysinfo.ini");
	}

	public void updateExportOptions(ExportOptions exportOptions) {
		this.exportOptions = exportOptions;
		this.dumpInfo("sysinfo.ini");
	}

	public void updateInsertParentOptions(short insertParentOptions) {
		this.insertParentOptions = insertParentOptions;
	}


	public void updateEditorSize(Rectangle r) {
        // Storing a zero-sized rectangle makes getEditorSize return null again.
        this.editorSize = r;
	}

	public void updateMemoryMonitor(boolean showMemoryMonitor) {
        this.showMemoryMonitor = showMemoryMonitor;
	}

	public void setShowingAttributes(boolean showAttr) {
        this.showAttr = showAttr;
	}

	public void updateLookAndFeel(String LaF) {
		this.LaF = LaF;
	}

	public void setValidating(boolean e) {
        this.isValidating = e;
	}

	public void setMask(short mask) {
		this.mask = mask;
	}

	public void updateValidatingMessageColors(Color elMislacedColor, Color elUnknownColor,
											  Color elOthersColor, Color attrIDIDRefColor,
											  Color attrOthersColor, Color constraintsColor) {
		this.elMislacedColor = elMislacedColor;
		this.elUnknownColor = elUnknownColor;
		this.elOthersColor = elOthersColor;
		this.attrIDIDRefColor = attrIDIDRefColor;
		this.attrOthersColor = attrOthersColor;
		this.constraintsColor = constraintsColor;
		this.dumpInfo("sysinfo.ini");
	}

	public void updateConcMode(short concMode) {
		this.concMode = concMode;
	}

	public void setPerformDTDReadCheck(boolean performDTDReadCheck) {
		this.performDTDReadCheck = performDTDReadCheck;
	}

	public void setPerformDTDMissingCheck(boolean performDTDMissingCheck) {
		this.performDTDMissingCheck = performDTDMissingCheck;
	}

	public void updateHotKeys(int hotKey1, int hotKey2) {
		this.hotKey1 = hotKey1;
		this.hotKey2 = hotKey2;
		this.dumpInfo("sysinfo.ini");
	}

	/**
	 * Prints most settings to standard output, one per line; the fonts and export options appear
	 * through their own toString.
	 */
	private void dumpData() {
		System.out.println("History: xp: " + this.history.xPathHistory + " text: " + this.history.urlHistory);
		System.out.println("Fonts:" + this.fonts.toString());
		System.out.println("lastFSADirectory: " + this.lastFSADirectory);
		System.out.println("lastTokenizerDirectory: " + this.lastTokenizerDirectory);
		System.out.println("lastImportFileDirectory: " + this.lastImportFileDirectory);
		System.out.println("lastExportFileDirectory: " + this.lastExportFileDirectory);
		System.out.println("lastDTDDirectory: " + this.lastDTDDirectory);
		System.out.println("lastImportedFile: " + this.lastImportedFile);
		System.out.println("lastOpenDTD: " + this.lastOpenDTD);
		System.out.println("lastInternalOpenFile: " + this.lastInternalOpenFile);
		System.out.println("keyboard: " + this.keyboard);
		System.out.println("lastInputEncoding: " + this.lastInputEncoding);
		System.out.println("lastOutputEncoding: " + this.lastOutputEncoding);
		System.out.println("defaultAttributePolicy: " + this.defaultAttributePolicy);
		System.out.println("activeFilters: " + this.activeFilters);
		System.out.println("status: " + this.status);
		System.out.println("currentGroup: " + this.currentGroup);
		System.out.println("charCorrector: " + this.charCorrector);

		System.out.println("tagColor: " + this.tagColor);
		System.out.println("textColor: " + this.textColor);
		System.out.println("attrColor: " + this.attrColor);
		System.out.println("commentColor: " + this.commentColor);
		System.out.println("bgColor: " + this.bgColor);

		System.out.println("exportOptions: " + this.exportOptions.toString());
		System.out.println("insertParentOptions: " + this.insertParentOptions);
		System.out.println("editorSize: " + this.editorSize);
		System.out.println("showMemoryMonitor: " + this.showMemoryMonitor);

		System.out.println("mask: " + this.mask);
		System.out.println("elMislacedColor: " + this.elMislacedColor);
		System.out.println("elUnknownColor: " + this.elUnknownColor);
		System.out.println("elOthersColor: " + this.elOthersColor);
		System.out.println("attrIDIDRefColor: " + this.attrIDIDRefColor);
		System.out.println("attrOthersColor: " + this.attrOthersColor);
		System.out.println("constraintsColor: " + this.constraintsColor);
	}

	/**
	 * The largest size that inserting a new entry trims each history back down to.
	 */
	private static final int HISTORY_SIZE = 25;
}
