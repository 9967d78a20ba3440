/*
 * A modal dialog listing the installed look-and-feels as radio buttons, with the current one
 * preselected. Any entry whose class cannot be loaded or reports itself unsupported is disabled.
 * Clicking a radio button only records chosenIndex by matching its label to a name. Apply saves
 * the choice to system info, switches UIManager and refreshes the main frame's component tree.
 * When none are installed, the constructor stops early and show displays a message instead of the
 * empty dialog.
 */
package clark.editor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LaFManager extends JDialog implements ActionListener {
	
	private UIManager.LookAndFeelInfo[] allLaFs;
	private int chosenIndex;
	
	public LaFManager() {
		super(ClarkEditor.clarkFrame, "Look & Feel Manager", true);
		// -1 means no radio button has been clicked yet, and Apply does nothing. The preselected
		// button does not set chosenIndex.
		chosenIndex = -1;
		allLaFs = UIManager.getInstalledLookAndFeels();
		//check if there's at least one L&F scheme available
		if (allLaFs == null || allLaFs.length == 0) return;
		JPanel radios = new JPanel(new GridLayout(allLaFs.length, 1, 5, 5));
		radios.setBorder(BorderFactory.createTitledBorder("Select Look & Feel"));
		ButtonGroup bg = new ButtonGroup();
		String currentName = UIManager.getLookAndFeel().getName();
		JRadioButton onerb;
		for (int i=0; i<allLaFs.length; i++) {
			onerb = new JRadioButton(allLaFs[i].getName(), currentName.equals(allLaFs[i].getName()));
			onerb.setEnabled(isAvailableLookAndFeel(allLaFs[i].getClassName()));
			onerb.addActionListener(this);
			bg.add(onerb);
			radios.add(onerb);
		}
		//buttons
		JPanel jj02 = new JPanel();
		JButton apply = new JButton("Apply");
		getRootPane().setDefaultButton(apply);
		apply.addActionListener(this);
		jj02.add(apply);
		JButton close = new JButton("Close");
		close.addActionListener(this);
		jj02.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(radios, "North");
		getContentPane().add(jj02, "South");
		pack();
		setSize(200, getHeight());
		setLocationRelativeTo(getOwner());
	}
	public void show() {
		if (allLaFs == null || allLaFs.length == 0) {
			JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "No Look&Feel schemes available!");
			return;
		}
		super.show();
	}
	public void actionPerformed(ActionEvent e) {
		String actionStr = e.getActionCommand();
		if (actionStr.equals("Close")) {
			dispose();
		} else if (actionStr.equals("Apply")) {
			if (chosenIndex == -1) return;
			updateLookAndFeel(allLaFs[chosenIndex]);
		} else {
			// Any other command comes from a radio button, whose label is the look-and-feel name;
			// with duplicate names, the first match wins.
			for (int i=0; i<allLaFs.length; i++) {
				if (allLaFs[i].getName().equals(actionStr)) {
					chosenIndex = i;
					break;
				}
			}
		}
	}
	
	/**Checks whether this L&F scheme is available*/
	public static boolean isAvailableLookAndFeel(String className) {
		try {
			// Builds an instance to query it; any failure to load, cast or instantiate the class
			// returns false.
			Class lnfClass = Class.forName(className);
			LookAndFeel newLAF = (LookAndFeel) (lnfClass.newInstance());
			return newLAF.isSupportedLookAndFeel();
		} catch (Exception e) { return false; }
	}

	/**
	Uses new Look & Feel.
	It also checks whether the new L&F different from the current one.
	*/
	private void updateLookAndFeel(final UIManager.LookAndFeelInfo scheme) {
		LookAndFeel currentLaF = UIManager.getLookAndFeel();
		if (currentLaF != null) {
			// Nothing happens when the chosen name equals the current one.
			if (currentLaF.getName().equals(scheme.getName())) return;
		}
		// The platform look-and-feel is saved as a null flag and any other by its class name. The
		// preference is saved before switching, so it is stored even if setLookAndFeel then fails.
		if (UIManager.getSystemLookAndFeelClassName().equals(allLaFs[chosenIndex].getClassName())) {
			//the user selected system L&F
			ClarkEditor.SYSINFO.updateLookAndFeel(null);//flag for system L&F
		} else {
			ClarkEditor.SYSINFO.updateLookAndFeel(allLaFs[chosenIndex].getClassName());
		}
		try {
			UIManager.setLookAndFeel(scheme.getClassName());
			// Only the main frame's component tree is refreshed here.
			SwingUtilities.updateComponentTreeUI(ClarkEditor.clarkFrame);
		} catch (Exception ex) {
			System.out.println("Failed loading L&F: " + scheme.getClassName());
		}
	}

}
