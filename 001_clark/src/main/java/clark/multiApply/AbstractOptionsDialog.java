/*
 * Shows a modal dialog for editing the output options held by the parent's DocPanelHI: output
 * (Separate or United), mode (Overwrite Input or Create New), a union output name, a default
 * extension, and the Always save and Always overwrite flags. The constructor builds every
 * component and then calls update(). update() copies the panel's current state into the controls
 * and replays the matching action commands through actionPerformed, so the enable and visibility
 * rules live in one place. Because the dialog is modal, show() blocks until the dialog is
 * disposed. OK validates the input, sends the choices back through setOptions and closes the
 * dialog.
 */
package clark.multiApply;

import clark.editor.ClarkTextField;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * An AbstractOptionsDialog is the options dialog used 
 * in multiApply, Xslt Documents ,XQLs.
 */
public class AbstractOptionsDialog extends JDialog implements ActionListener {
	/**
	 * Index 0 is Separate and index 1 is United; OK turns "index 0 selected" into output code 1
	 * and anything else into 2.
	 */
	private JRadioButton[] outputButtons; // Separate, United
	private ClarkTextField nameText;
	/**
	 * Index 0 is Overwrite Input and index 1 is Create New; OK turns "index 0 selected" into mode
	 * code 1 and anything else into 2.
	 */
	private JRadioButton[] modeButtons; // Overwrite Input, Create New
	private ClarkTextField extensionText;
	private JButton resetButton;
	/**
	 * Supplies the tool ID for the SIProvider lookups and the DocPanelHI that is both read by
	 * update() and written on OK.
	 */
	private AbstractMultiApply parent;
	private JCheckBox save;
	private JCheckBox overwrite;
	/**
	 * Kept as a field so that choosing United can hide the whole mode section and choosing
	 * Separate can show it again.
	 */
	private JPanel modePanel;

	/**
	 * Creates a new AbstractOptionsDialog.
	 */
	public AbstractOptionsDialog(AbstractMultiApply parent) {
		super(parent, "Result Options", true);
		this.parent = parent;

		outputButtons = new JRadioButton[2];
		modeButtons = new JRadioButton[2];

		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));

		JPanel resultPanel = new JPanel();
		resultPanel.setBorder(BorderFactory.createTitledBorder("Output"));
		resultPanel.setLayout(new GridLayout(3, 1));

		ButtonGroup rOutputGroup = new ButtonGroup();

		outputButtons[0] = new JRadioButton("Separate", true);
		outputButtons[0].addActionListener(this);
		rOutputGroup.add(outputButtons[0]);
		resultPanel.add(outputButtons[0]);

		outputButtons[1] = new JRadioButton("United", false);
		outputButtons[1].addActionListener(this);
		outputButtons[1].setEnabled(!SIProvider
				.getDisableUnion(parent.getToolID()));
		rOutputGroup.add(outputButtons[1]);
		resultPanel.add(outputButtons[1]);

		JPanel nameFilePanel = new JPanel();
		nameFilePanel.add(new JLabel("Name: "));
		nameText = new ClarkTextField(30);
		nameText.setEnabled(false);
		nameFilePanel.add(nameText);
		resultPanel.add(nameFilePanel);
		westPanel.add(resultPanel);

		modePanel = new JPanel();
		modePanel.setBorder(BorderFactory.createTitledBorder("Mode"));
		// bMode is false when the tool may not overwrite its input; then Overwrite Input is
		// disabled, Create New starts selected and the extension field and Reset start enabled.
		// update() later reselects the mode from the panel state.
		boolean bMode = SIProvider.canOverwrite(parent.getToolID());
		ButtonGroup rModeGroup = new ButtonGroup();
		modePanel.setLayout(new GridLayout(3, 1));
		modeButtons[0] = new JRadioButton("Overwrite Input", true);
		modeButtons[0].setEnabled(bMode);
		modeButtons[0].addActionListener(this);
		rModeGroup.add(modeButtons[0]);
		modePanel.add(modeButtons[0]);

		modeButtons[1] = new JRadioButton("Create New", !bMode);
		modeButtons[1].addActionListener(this);
		rModeGroup.add(modeButtons[1]);
		modePanel.add(modeButtons[1]);

		JPanel extensionPanel = new JPanel();
		extensionPanel.add(new JLabel("Default Extension: "));
		extensionText = new ClarkTextField(10);
		extensionText.setEnabled(!bMode);
		extensionPanel.add(extensionText);
		// Starts with the tool's default suffix; update() replaces it with the panel's stored
		// extension, and Reset restores this default.
		extensionText.setText(SIProvider.getExtensionSufix(parent.getToolID()));
		resetButton = new JButton("Reset");
		resetButton.addActionListener(this);
		resetButton.setEnabled(!bMode);
		extensionPanel.add(resetButton);
		modePanel.add(extensionPanel);
		westPanel.add(modePanel);

		JPanel alwaysPanel = new JPanel();
		alwaysPanel.setBorder(BorderFactory.createTitledBorder("Always"));
		alwaysPanel.setLayout(new GridLayout(1, 2));

		save = new JCheckBox("Always save", false);
		alwaysPanel.add(save);

		overwrite = new JCheckBox("Always overwrite", false);
		alwaysPanel.add(overwrite);
		westPanel.add(alwaysPanel);

		// The content pane uses the default BorderLayout, so "North" and "South" pick its regions.
		getContentPane().add("North", westPanel);

		JPanel bPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		okButton.setDefaultCapable(true);
		bPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		bPanel.add(cancelButton);
		getContentPane().add("South", bPanel);

		getRootPane().setDefaultButton(okButton);
		// Must run after every control exists, because the replayed actions touch nameText,
		// modePanel, extensionText, resetButton and both checkboxes.
		update();
		pack();
		this.setLocationRelativeTo(parent);
		// The dialog is modal, so construction does not return until OK or Cancel disposes it.
		show();
	}

	/**
	 * Action listener used to process the output and mode choices, Reset, OK
	 * and Cancel buttons.
	 */
	public void actionPerformed(ActionEvent ae) {
		// A button's action command defaults to its label text, so these comparisons depend on the
		// exact captions set in the constructor.
		if (ae.getActionCommand().equals("Separate")) {
			nameText.setEnabled(false);
			modePanel.setVisible(true);
			pack();
		} else if (ae.getActionCommand().equals("United")) {
			nameText.setEnabled(true);
			modePanel.setVisible(false);
			pack();
		} else if (ae.getActionCommand().equals("Overwrite Input")) {
			extensionText.setEnabled(false);
			resetButton.setEnabled(false);
			overwrite.setEnabled(false);
			save.setEnabled(false);
		} else if (ae.getActionCommand().equals("Create New")) {
			extensionText.setEnabled(true);
			resetButton.setEnabled(true);
			overwrite.setEnabled(true);
			save.setEnabled(true);
		} else if (ae.getActionCommand().equals("Reset")) {
			extensionText
					.setText(SIProvider.getExtensionSufix(parent.getToolID()));
		} else if (ae.getActionCommand().equals("OK")) {
			// When validation fails, the method returns and the dialog stays open with the user's
			// entries intact.
			if (!isValidOptions())
				return;

			// 1 = separate, 2 = united
			int typeOutput = outputButtons[0].isSelected() ? 1 : 2;
			// 1 = overwrite, 2 = create new
			int type = modeButtons[0].isSelected() ? 1 : 2;

			String nameText_ = nameText.getText();
			String extensionText_ = extensionText.getText();
			// setOptions also rebuilds the panel's output column and marks the configuration as
			// modified.
			parent.getDocPanel().setOptions(typeOutput, nameText_, type,
					extensionText_, save.isSelected(), overwrite.isSelected());
			dispose();
		} else if (ae.getActionCommand().equals("Cancel")) {
			dispose();
		}
	}

	/**
	 * Check if the options are valid.
	 * 
	 * @return true if options are valid, false otherwise.
	 */
	public boolean isValidOptions() {
		// For example, choosing United with an empty name is rejected; choosing Separate with
		// Create New and an empty extension is rejected; choosing Separate with Overwrite always
		// passes.
		if (outputButtons[1].isSelected()) {// Union output
			if (nameText.getText().equals("")) {
				javax.swing.JOptionPane.showMessageDialog(this,
						"Please insert output name", "No Name",
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} else // Separate output
		{
			if (modeButtons[1].isSelected()) {// Create new
				if (extensionText.getText().equals("")) {
					javax.swing.JOptionPane
							.showMessageDialog(
									this,
									"Please insert output name extension",
									"No Extension",
									javax.swing.JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Updates all components of the dialog.
	 */
	private void update() {
		// The output choice is replayed first and the mode choice second, so the mode replay
		// settles the enabled state of the extension controls and checkboxes.
		if (parent.getDocPanel().getStateOutput() == 1) { // Separate
			outputButtons[0].setSelected(true);
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
					"Separate"));
			modePanel.setVisible(true);
		} else {
			outputButtons[1].setSelected(true);
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
					"United"));
			modePanel.setVisible(false);
		}
		pack();
		if (parent.getDocPanel().getStateMode() == 2) { // Create new
			modeButtons[1].setSelected(true);
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
					"Create New"));
		} else { // Overwrite
			modeButtons[0].setSelected(true);
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST,
					"Overwrite Input"));
		}
		// The texts and checkbox values are filled in after the replays, because the replays
		// change only enabled state and visibility, not values.
		nameText.setText(parent.getDocPanel().getNameText());
		extensionText.setText(parent.getDocPanel().getExtensionText());
		save.setSelected(parent.getDocPanel().getSaveOption());
		overwrite.setSelected(parent.getDocPanel().getOverwriteOption());
	}
}
