/*
 * Modal symbol picker: a table shows one page of character codes, two arrow buttons move between
 * pages, and a double-click on a character stores it and closes the dialog. The constructor builds
 * and packs the panel, and showx blocks in the modal show and then returns what mouseClicked
 * stored. The rows come from KeyboardEditor.preparePreviewModel for the current start code, and a
 * page change swaps the rows in the same model instead of building a new table.
 */
package clark.common;

import clark.editor.ClarkEditor;
import clark.editor.KeyboardManager.KeyboardEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class InsertSymbolDialog extends JDialog
        implements ActionListener, MouseListener {
    private JTable charPreview;
    private UnifiedTableModel previewModel;
    private String returnResult = null;
    private int codePage = 0;

    public InsertSymbolDialog() {
        // Owned by ClarkEditor.clarkFrame; being modal is what lets showx wait for the user's
        // choice.
        super(ClarkEditor.clarkFrame, "Insert Symbol", true);
        // Construct the content
        getContentPane().add(constructPanel(), BorderLayout.CENTER);
        // Pack the whole dialog nicely
        this.pack();
    }

    // Show the modal dialog and return the chosen symbol, or null if none
    public String showx() {
        // Returns only after the dialog is disposed or closed; returnResult is null unless a
        // double-click picked a character.
        super.show();
        return returnResult;
    }

    // Construct the preview panel for displaying characters as chosen code.
    // If selected, a text component will receive corresponding character.
    private JPanel constructPanel() {
        JPanel preview = new JPanel(new BorderLayout());
        preview.setBorder(BorderFactory.createTitledBorder("Character Preview"));
        String[] cols = {
                "Code", "+0", "+1", "+2", "+3", "+4", "+5", "+6", "+7", "+8", "+9"};
        // The first page starts at code 0; the "Code" column labels each row and the "+0" to "+9"
        // columns hold the ten offsets from it.
        previewModel = new UnifiedTableModel
                (KeyboardEditor.preparePreviewModel(0), cols);
        charPreview = new JTable(previewModel);
        charPreview.setFont(ClarkEditor.SYSINFO.getFieldFont());
        charPreview.setBackground(Color.cyan);
        charPreview.addMouseListener(this);     // Listen for click on character
        // With row selection off, a click highlights a single cell rather than the whole row.
        charPreview.setRowSelectionAllowed(false);  // Disallow row selection
        charPreview.getColumn("Code").setMinWidth(40);  // Set width of the first column
        JScrollPane pan = new JScrollPane(charPreview);
        pan.setPreferredSize(new Dimension(340, 220));
        JPanel temp = new JPanel();
        temp.add(pan);

        // Panel to switch pages
        JPanel control = new JPanel(new GridLayout(3, 1));
        JButton up = new JButton(new ImageIcon("resources/pic/up.gif"));
        up.setPreferredSize(new Dimension(50, 50));
        up.addActionListener(this);
        // Explicit commands let actionPerformed tell the icon-only buttons apart.
        up.setActionCommand("Previous");
        JButton down = new JButton(new ImageIcon("resources/pic/down.gif"));
        down.setPreferredSize(new Dimension(50, 50));
        down.addActionListener(this);
        down.setActionCommand("Next");
        // An empty label fills the middle grid cell so the arrows sit at the top and bottom.
        JLabel ikon = new JLabel();

        control.add(up);
        control.add(ikon);
        control.add(down);

        preview.add
                (new JLabel("Note:If you don't see your symbol, please try changing the font!"),
                        BorderLayout.SOUTH);
        preview.add(temp, BorderLayout.WEST);
        preview.add(control, BorderLayout.EAST);
        return preview;
    } //  constructPanel

    // To catch double click on the character
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
            JTable table = (JTable)e.getComponent();
            int col = table.columnAtPoint(e.getPoint());
            int row = table.rowAtPoint(e.getPoint());

            // Column 0 is the "Code" label column and a click outside any row gives -1, so both
            // are ignored.
            if (col <= 0 || row < 0)
                return;

            // The first character of the cell's string form becomes the result as a one-character
            // string.
            char code = table.getValueAt(row, col).toString().charAt(0);
            returnResult = "" + code;
            dispose();      //double-click
        }
    } //  mouseClicked

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    // Switch pages
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Previous")) {
            // Pages move by 0x78 (120) codes, and this check keeps the start from going below 0.
            if (codePage >= 0x78) {
                codePage -= 0x78;
                previewModel.setData(KeyboardEditor.preparePreviewModel(codePage));
                charPreview.getColumn("Code").setMinWidth(40);
            }
            return;
        }
        if (e.getActionCommand().equals("Next")) {
            // Starting from 0, Next gives 120, 240 and so on; 63960 is the last start below 0xfa00
            // (64000), so the final step reaches 64080 and further Next clicks do nothing.
            if (codePage < 0xfa00) {
                codePage += 0x78;
                previewModel.setData(KeyboardEditor.preparePreviewModel(codePage));
                charPreview.getColumn("Code").setMinWidth(40);
            }
            return;
        }
    } //  actionPerformed
} // InsertSymbolDialog
