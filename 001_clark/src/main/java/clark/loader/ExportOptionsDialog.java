/*
 * Modal dialog that edits the export settings held by ClarkEditor.SYSINFO. It copies the current
 * options into working fields and lets three radio buttons and two check boxes change them. On OK
 * it checks the spaces count and stores a new ExportOptions only when some value differs. The
 * offsets check box is live only while a layout other than None is chosen, and the spaces field
 * only while offsets are also ticked. Every control reports to the one actionPerformed, which
 * tells them apart by their label text.
 */
package clark.loader;

import clark.editor.ClarkEditor;
import clark.editor.ClarkTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ExportOptionsDialog extends JDialog implements ActionListener {
    
    /**
     * Read in the field initializer, so it runs right after the JDialog constructor and before the
     * null fallback below.
     */
    private ExportOptions oldOptions = ClarkEditor.SYSINFO.getExportOptions();

    /**
     * 0 = None, 1 = DTD Layout, 2 = Current Document Layout, matching the radio buttons and the
     * branches of actionPerformed.
     */
    private int layoutUsage;
    private boolean useOffs;
    private int offsSpaces;
    private boolean printDTD;

    private JCheckBox useOffsCh;
    private ClarkTextField spacesText;
    private JLabel spacesLabel;

    public ExportOptionsDialog() {
        super(ClarkEditor.clarkFrame,"Documents Export Options",true);
        if (oldOptions == null)
            oldOptions = new ExportOptions();
        
        layoutUsage = oldOptions.layoutUsage;
        useOffs = oldOptions.useOffsets;
        offsSpaces = oldOptions.spacesCount;
        printDTD = oldOptions.printDTD;
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        JPanel layoutPanel = new JPanel(new GridLayout(3,1));
        layoutPanel.setBorder(
                BorderFactory.createTitledBorder("Used Layout in Exporting Documants"));
        ButtonGroup radioGroup = new ButtonGroup();
        JRadioButton noneRadio = new JRadioButton("None", (layoutUsage==0 ? true:false));
        noneRadio.addActionListener(this);
        radioGroup.add(noneRadio);
        layoutPanel.add(noneRadio);
        JRadioButton dtdRadio = new JRadioButton("DTD Layout", (layoutUsage==1 ? true:false));
        dtdRadio.addActionListener(this);
        radioGroup.add(dtdRadio);
        layoutPanel.add(dtdRadio);
        JRadioButton documRadio = new JRadioButton("Current Document Layout", 
                (layoutUsage==2 ? true:false));
        documRadio.addActionListener(this);
        radioGroup.add(documRadio);
        layoutPanel.add(documRadio);
        mainPanel.add(layoutPanel, BorderLayout.NORTH);

        JPanel offsetsPanel = new JPanel(new GridLayout(2,1));
        offsetsPanel.setBorder(BorderFactory.createTitledBorder("Line Offsets"));
        useOffsCh = new JCheckBox("Export Line Offsets", useOffs);
        useOffsCh.addActionListener(this);
        // Same enabling rules that actionPerformed applies later, so the first view already agrees
        // with the chosen layout.
        useOffsCh.setEnabled((layoutUsage != 0));
        offsetsPanel.add(useOffsCh);
        JPanel spacePanel = new JPanel();
        spacesLabel = new JLabel("Spaces Count per Generation");
        spacesLabel.setEnabled(useOffs && (layoutUsage != 0)); 
        spacePanel.add(spacesLabel);
        // The leading space does no harm because OK trims the text: a stored 4 shows as " 4" and
        // parses back to 4.
        spacesText = new ClarkTextField(" "+offsSpaces);
        spacesText.setEnabled(useOffs && (layoutUsage != 0)); 
        spacePanel.add(spacesText);
        offsetsPanel.add(spacePanel);
        mainPanel.add(offsetsPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        JCheckBox printCh = new JCheckBox("Print DTD in Document", printDTD);
        printCh.addActionListener(this);
        buttonPanel.add(printCh);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel);
        pack();
        // Keeps the packed height but fixes the width.
        setSize(380, getHeight());
		setLocationRelativeTo(getOwner());
    }

    public void actionPerformed(ActionEvent evt) {
        // These are the default action commands, the button and check-box labels, so renaming a
        // label means changing its branch here too.
        String command = evt.getActionCommand();

        if (command.equals("OK")) {
            String s = spacesText.getText().trim();
            // Offsets count only when the check box is both enabled (layout not None) and ticked;
            // otherwise a bad number is ignored.
            boolean willUseOffs = useOffsCh.isEnabled() && useOffsCh.isSelected();
            try {
                int number = Integer.parseInt(s);
                // Accepts 0..10. Input such as "12" or "abc" lands in the catch; then, with
                // offsets in use, the error is shown and the dialog stays open, otherwise
                // offsSpaces keeps its previous value.
                if (0<=number && number<11)
                    offsSpaces = number;
                else throw new Exception();
            } catch (Exception e) {
                if (willUseOffs) {
                    JOptionPane.showMessageDialog(this,
                        "Invalid number for spaces count!\nExpected number in range 0..10.",
                        "Wrong Number", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // Saves only on an actual change, so OK with nothing edited leaves SYSINFO untouched.
            if (oldOptions.layoutUsage != layoutUsage ||
                oldOptions.useOffsets != useOffs ||
                oldOptions.spacesCount != offsSpaces ||
                oldOptions.printDTD != printDTD)

            	ClarkEditor.SYSINFO.updateExportOptions(
            		new ExportOptions(layoutUsage, useOffs, offsSpaces,printDTD));

            dispose();

        } else if (command.equals("Cancel")) {
            dispose();

        } else if (command.equals("None")) {
            layoutUsage = 0;
            // None turns off the offsets controls but leaves useOffs and the tick as they were, so
            // switching back to a layout restores them.
            useOffsCh.setEnabled(false);
            spacesText.setEnabled(false);
            spacesLabel.setEnabled(false); 

        } else if (command.equals("DTD Layout")) {
            layoutUsage = 1;
            useOffsCh.setEnabled(true);
            // The spaces field comes back only if the check box is still ticked.
            if (useOffsCh.isSelected()) {
                spacesText.setEnabled(true);
                spacesLabel.setEnabled(true); 
            }

        } else if (command.equals("Current Document Layout")) {
            layoutUsage = 2;
            useOffsCh.setEnabled(true);
            if (useOffsCh.isSelected()) {
                spacesText.setEnabled(true);
                spacesLabel.setEnabled(true); 
            }

        } else if (command.equals("Export Line Offsets")) {
            useOffs = useOffsCh.isSelected();
			spacesText.setEnabled(useOffs);
			spacesLabel.setEnabled(useOffs); 

		} else if (command.equals("Print DTD in Document")) {
			printDTD = ((JCheckBox)evt.getSource()).isSelected();

        }
    }
    
}
