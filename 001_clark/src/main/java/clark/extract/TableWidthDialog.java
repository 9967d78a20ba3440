/*
 * A modal dialog that sets the left and right context lengths of the table view's model, in
 * symbols, and the pixel width of the table's column 3. show() reloads the sliders from the last
 * applied lengths and from the column's current width. OK pushes only the lengths that changed
 * into the model and asks the owning dialog to resize, while Cancel just closes.
 */
package clark.extract;

import clark.editor.ClarkEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class TableWidthDialog extends JDialog implements ActionListener{
	private JSlider lcf;
	private JSlider rcf;
	private JSlider ccf;
	/**
	 * Last applied context lengths; they start at 30 and change only on OK, so the next show()
	 * reopens at the accepted values.
	 */
	private int lc;
	private int rc;
	private TableViewDialog dil;
	public TableWidthDialog(TableViewDialog dl) {
		super(ClarkEditor.clarkFrame,"Table Column Widths",true);
		dil = dl;
		lc = 30;
		rc = 30;
		// Places the dialog's corner 300 pixels left of and 250 pixels above the screen centre.
		this.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width/2 - 300, Toolkit.getDefaultToolkit().getScreenSize().height/2-250));
		JLabel info = new JLabel();
		info.setForeground(Color.red);
		SliderListener listener = new SliderListener(info);
		JPanel hed = new JPanel(new GridLayout(3,1));
		JPanel body = new JPanel(new GridLayout(3,1));
		JPanel left = new JPanel(new FlowLayout());
		// The maximum follows lc+100, so the slider always reaches 100 symbols past the current
		// length; snapping to the 10-step ticks keeps dragged values on multiples of 10 counted
		// from the minimum.
		lcf = new JSlider(JSlider.HORIZONTAL,10,lc+100,30);
		hed.add(new JLabel("  Left Context : "));
		lcf.setPreferredSize(new Dimension(400,45));
		lcf.addChangeListener(listener);
		lcf.setPaintTicks(true);
		lcf.setMajorTickSpacing(50);
		lcf.setMinorTickSpacing(10);
		lcf.setPaintLabels(true);
		lcf.setSnapToTicks(true);
		left.add(lcf);
		left.add(new JLabel(" (Symbols)"));
		body.add(left);
		JPanel right = new JPanel(new FlowLayout());
		rcf = new JSlider(JSlider.HORIZONTAL,10,rc+100,30);
		hed.add(new JLabel("  Right Context : "));
		rcf.setPreferredSize(new Dimension(400,45));
		rcf.addChangeListener(listener);
		rcf.setPaintTicks(true);
		rcf.setMajorTickSpacing(50);
		rcf.setMinorTickSpacing(10);
		rcf.setPaintLabels(true);
		rcf.setSnapToTicks(true);
		right.add(rcf);
		right.add(new JLabel(" (Symbols)"));
		body.add(right);
		JPanel comm = new JPanel(new FlowLayout());
		// The comment slider does not snap, so any pixel width in its range can be picked.
		ccf = new JSlider(JSlider.HORIZONTAL,50,250,50);
		hed.add(new JLabel("  Comment Size : "));
		ccf.setPreferredSize(new Dimension(400,45));
		ccf.addChangeListener(listener);
		ccf.setPaintTicks(true);
		ccf.setMajorTickSpacing(50);
		ccf.setMinorTickSpacing(25);
		ccf.setPaintLabels(true);
		comm.add(ccf);
		comm.add(new JLabel(" (Pixels)"));
		body.add(comm);
		
		JPanel controlPanel = new JPanel();
	    	JButton okb = new JButton("OK");
		okb.setDefaultCapable(true);
		this.getRootPane().setDefaultButton(okb);
		okb.addActionListener(this);
		controlPanel.add(okb);
	    	JButton cnc = new JButton("Cancel");
		cnc.addActionListener(this);
		controlPanel.add(cnc);
	  	controlPanel.add(info);
	  	
	  	getContentPane().add("South", controlPanel);
		getContentPane().add("West",hed);
		getContentPane().add("Center",body);
		pack();
		setResizable(false);
	}
	
	public void actionPerformed(ActionEvent alpha)
	{
		if (alpha.getActionCommand().equals("OK")) {
			// Comparing with lc skips the model update and the resize when the value is unchanged.
			if (lc != lcf.getValue()) {
				lc = lcf.getValue();
				dil.getModel().setLCLength(lc);
				dil.resizeLeft();
			}
			if (rc != rcf.getValue()) {
				rc = rcf.getValue();
				dil.getModel().setRCLength(rc);
				dil.resizeRight();
			}
			// The comment width is applied on every OK, even when it is unchanged.
			dil.getTable().getColumnModel().getColumn(3).setPreferredWidth(ccf.getValue());
			dispose();
		} else if (alpha.getActionCommand().equals("Cancel")) {
			dispose();
		}
	}
	
	public void show() {
		// Maxima are raised before setValue because JSlider clamps a value to its current range.
		// Example: lc 80 gives a range of 10..180 with the knob at 80, and a column width of 120
		// gives a comment range of 50..320.
		lcf.setMaximum(lc+100);
		lcf.setValue(lc);
		rcf.setMaximum(rc+100);
		rcf.setValue(rc);
		int w = dil.getTable().getColumnModel().getColumn(3).getWidth();
		ccf.setMaximum(w+200);
		ccf.setValue(w);
		// The dialog is modal, so this call returns only after OK or Cancel disposes it.
		super.show();
	}
}
