/*
 * A modal dialog that edits a working array of font settings, one entry per screen area. The combo
 * box order (text, tree, attributes, errors, tables, fields) must match the indexes of allComps,
 * modified and the is*Modified getters. compIndex picks the entry being edited; the font list,
 * style list and size field write into that entry and redraw the preview. On OK, the pending size
 * is committed, checkUpdates flags each entry that differs from the current system fonts, and the
 * array and flags go to system info. The widgets are built in show rather than the constructor, so
 * the helpers that touch them work only after show has built them.
 */
package clark.editor;

import clark.editor.KeyboardManager.KeyboardManager;
import clark.info.ClarkFont;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontManager extends JDialog implements ActionListener, ListSelectionListener, KeyListener {

    JList fonts;
    private ClarkTextField preview;
    private JList styleList;
    private ClarkTextField fontSize;
    private JComboBox areas;
    private String[] allFonts;
    private ClarkFont[] allComps;
    private int compIndex;
    private boolean[] modified;
    
    public FontManager() {
	super(ClarkEditor.clarkFrame, "Choose a Font", true);
	allComps = ClarkEditor.SYSINFO.getAllClarkFonts();
	// One flag per font entry, indexed like allComps.
	modified = new boolean[allComps.length];
	Arrays.fill(modified, false);
	allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	compIndex = 0;
    }
    
    public void show() {
	// font names panel
	fonts = new JList(allFonts);
	fonts.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	fonts.addListSelectionListener(this);
	fonts.setBackground(Color.white);
	JScrollPane fontsScroll = new JScrollPane(fonts);
	fontsScroll.setPreferredSize(new Dimension(300, 330));
	JPanel jj1 = new JPanel();
	jj1.setBorder(BorderFactory.createTitledBorder("All Fonts"));
	jj1.add(fontsScroll);
	//end of names panel

	// component choice panel
	JPanel jj = new JPanel(new BorderLayout());
	JPanel jj00 = new JPanel();//choose area panel
	jj00.setBorder(BorderFactory.createTitledBorder("Apply to "));
	areas = new JComboBox();
	areas.addItem("Text Window (right)");
	areas.addItem("Tree Window (left)");
	areas.addItem("Attribute Table");
	areas.addItem("Error Messages");
        areas.addItem("Tables");
	areas.addItem("Fields");
	areas.addActionListener(this);
	jj00.add(areas);
	jj.add(jj00, "North");
	//end of component panel
	// style panel
	JPanel j0 = new JPanel();//style list panel
	j0.setBorder(BorderFactory.createTitledBorder("Font Style"));
	String[] allFontStyles = {"Regular", "Bold", "Italics", "Bold Italics"};
	styleList = new JList(allFontStyles);
	// The list index is used directly as the Font style: 0 PLAIN, 1 BOLD, 2 ITALIC, 3 BOLD|ITALIC,
	// matching the java.awt.Font constant values.
	styleList.setSelectedIndex(allComps[compIndex].style);
	styleList.setPreferredSize(new Dimension(80, 100));
	styleList.setBackground(Color.white);
	styleList.addListSelectionListener(this);
	j0.add(styleList);
	jj.add(j0, "West");
	//end of style panel
	// main panel (size and preview)
	JPanel j1 = new JPanel();//font size panel
	j1.setBorder(BorderFactory.createTitledBorder("Font Size"));
	fontSize = new ClarkTextField(5);
	fontSize.setText("" + allComps[compIndex].size);
	fontSize.setBackground(Color.white);
	fontSize.addActionListener(this);
	j1.add(fontSize);
	j1.setPreferredSize(new Dimension(80, 100));
	JButton pre0 = new JButton("Preview");
	pre0.addActionListener(this);
	j1.add(pre0);
	jj.add(j1, "Center");
//end of main panel(size and preview)
	//preview and close panel
	JPanel j2 = new JPanel(new GridLayout(2, 1));
	JPanel j3 = new JPanel();// preview panel
	j3.setBorder(BorderFactory.createTitledBorder("Preview"));
	preview = new ClarkTextField("AaBbCc");
	preview.setPreferredSize(new Dimension(120, 50));
	preview.setForeground(Color.blue);
	preview.setBackground(Color.white);
	updatePreview();
	j3.add(preview);
	JPanel j4 = new JPanel();//buttons panel
	JButton ok = new JButton("OK");
	getRootPane().setDefaultButton(ok);
	ok.addActionListener(this);
	JButton cancel = new JButton("Cancel");
	cancel.addActionListener(this);
	j4.add(ok);
	j4.add(cancel);
	j2.add(j3);
	j2.add(j4);
	jj.add(j2, "South");
	//end of preview and close panel
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(jj1, "West");//names panel
	getContentPane().add(jj, "Center");//other panels
	pack();
	setLocationRelativeTo(getOwner());
	addKeyListener(this);
	// The stored name is matched to an installed family ignoring case. The selection is made after
	// the listener is attached, so valueChanged writes that installed spelling back into the
	// entry.
	fonts.setSelectedValue(fontFontFamily(allComps[compIndex].name), true);
	super.show();
    }

    /**
     * Returns the installed family name that equals ss ignoring case, or null when none matches.
     */
    private String fontFontFamily(String ss) {
	for (int i=0; i<allFonts.length; i++) {
	    if (allFonts[i].compareToIgnoreCase(ss) == 0) return allFonts[i];
						  }
	return null;
    }

    private void updatePreview() {
	ClarkFont current = allComps[compIndex];
	preview.setFont(new Font(current.name, current.style, current.size));
    }

    /**
     * Called after compIndex changes. Setting the list selections fires valueChanged, which writes
     * the same values back into the newly selected entry.
     */
    private void updateAll() {
	fonts.setSelectedValue(fontFontFamily(allComps[compIndex].name), true);
	styleList.setSelectedIndex(allComps[compIndex].style);
	fontSize.setText("" + allComps[compIndex].size);
	preview.setFont(new Font(allComps[compIndex].name, allComps[compIndex].style, allComps[compIndex].size));
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("comboBoxChanged")) {
	    // The size typed in the field is committed to the previous entry before compIndex
	    // switches, so the typed value is not lost or applied to the wrong area.
	    setNewSize(fontSize.getText());
	    compIndex = areas.getSelectedIndex();
	    updateAll();
	} 
	else if (e.getActionCommand().equals("OK")) {
	    setNewSize(fontSize.getText());
	    dispose();
	    // The flags are computed after dispose, by comparing the edited entries against the fonts
	    // system info currently holds.
	    checkUpdates();
	    ClarkEditor.SYSINFO.updateAllClarkFonts(allComps, modified);
	} 
	else if (e.getActionCommand().equals("Cancel")) {
	    dispose();
	    // Cancel only clears the flags; edits already written into allComps are not reverted here.
	    Arrays.fill(modified, false);
	} 
	else if (e.getActionCommand().equals("Preview")) {
	    setNewSize(fontSize.getText());
	} 
	else if (e.getSource() instanceof ClarkTextField) {
	    setNewSize(e.getActionCommand());
	}
    }

    /**
     * Clamps the size to 5..50: "72" becomes 50 and "3" becomes 5. Non-numeric text throws and
     * restores the entry's size. The preview is redrawn only when the size actually changes.
     */
    private void setNewSize(String ss) {
	int good;
	try {
	    good = Integer.parseInt(ss);
	    if (good < 5) good = 5;
	    if (good > 50) good = 50;
	    fontSize.setText(""+good);
	    if (good != allComps[compIndex].size) {
		allComps[compIndex].size = good;
		updatePreview();
	    }
	} catch (Exception exc) {
	    fontSize.setText("" + allComps[compIndex].size);
	}
    }

    public void valueChanged(ListSelectionEvent e) {
	if (e.getSource() == fonts) {
	    String selName = (String) fonts.getSelectedValue();
	    if (selName != null) {
		allComps[compIndex].name = selName;
		updatePreview();
	    }
	} else if (e.getSource() == styleList) {
	    int selIndex = styleList.getSelectedIndex();
	    // A cleared selection yields -1 and is ignored.
	    if (selIndex != -1) {
		allComps[compIndex].style = selIndex;
		updatePreview();
	    }
	}
    }

    public void keyPressed(KeyEvent e) { KeyboardManager.check4keys(e); }
    public void keyReleased(KeyEvent e) { KeyboardManager.check4keys(e); }
    public void keyTyped(KeyEvent e) { }
    /*Checks updates to be sure will run updates only if really needed*/
    private void checkUpdates() {
	// The loop runs over the system fonts' length, so allComps must have at least as many entries.
	// An entry is flagged when ClarkFont.equals reports a difference.
	ClarkFont[] systemFonts = ClarkEditor.SYSINFO.getAllClarkFonts();
	for (int i=0; i<systemFonts.length; i++) {
	    modified[i] = !allComps[i].equals(systemFonts[i]);
	}
    }
    /**
     * Index 0 is the text window; the following getters follow the combo order up to index 5, the
     * fields.
     */
    public boolean isTextFontModified() {
	return(modified[0]);
    }
    public boolean isTreeFontModified() {
	return(modified[1]);
    }
    public boolean isAttributeFontModified() {
	return(modified[2]);
    }
    public boolean isErrorFontModified() {
	return(modified[3]);
    }
    public boolean isTableFontModified() {
	return(modified[4]);
    }
    public boolean isFieldFontModified() {
	return(modified[5]);
    }


}
