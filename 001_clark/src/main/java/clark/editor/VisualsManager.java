/*
 * Modal dialog for choosing the tag and text colors. It works on local copies of Memory.TAG_COLOR
 * and Memory.TEXT_COLOR and shows each on its button's background. Both are written back to Memory
 * only when OK is pressed; Cancel leaves Memory untouched. Callers read ok after the dialog closes
 * to see which way it ended.
 */
package clark.editor;

import clark.memory.Memory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class VisualsManager extends JDialog implements ActionListener {

  JButton tagColor, textColor;
  /**
   * Working copies, which start from Memory's values each time a dialog is built.
   */
  Color tagC = Memory.TAG_COLOR;
  Color textC = Memory.TEXT_COLOR;
  JFrame parent;
  public boolean ok = false;

  public VisualsManager() {
    super(ClarkEditor.clarkFrame, "Visuals manager", true);
    this.parent = ClarkEditor.clarkFrame;
    getContentPane().setLayout(new BorderLayout());


    this.tagColor = new JButton("Tag color");
    this.tagColor.addActionListener(this);
    this.textColor = new JButton("Text color");
    this.textColor.addActionListener(this);
    this.tagColor.setBackground(this.tagC);
    this.textColor.setBackground(this.textC);
    getContentPane().add("West", this.tagColor);
    getContentPane().add("East", this.textColor);
    // buttons
    JPanel panel = new JPanel(new FlowLayout());
    JButton okButton = new JButton("OK");
    okButton.addActionListener(this);
    panel.add(okButton);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    panel.add(cancelButton);
    getContentPane().add("South", panel);
    this.pack();
    // Centers against the parent's size rather than its screen position. For example, an 800 by
    // 600 parent and a 200 by 100 dialog give (300, 250).
    this.setLocation(new Point(this.parent.getSize().width/2-this.getSize().width/2, this.parent.getSize().height/2-this.getSize().height/2));
  }

  public void actionPerformed(ActionEvent e) {
    // The action command defaults to the button's label, so these strings must match the button
    // texts.
    if (e.getActionCommand().equals("OK")) {
      Memory.TAG_COLOR = this.tagC;
      Memory.TEXT_COLOR = this.textC;
      this.ok = true;
      dispose();
      return;
    }
    if (e.getActionCommand().equals("Cancel")) {
      dispose();
      return;
    }
    if (e.getActionCommand().equals("Tag color")) {
      Color tmp = JColorChooser.showDialog(this.parent, "Choose tag color", this.tagC);
      // showDialog returns null when the chooser is cancelled, which leaves the color unchanged.
      if (tmp!=null) {
        this.tagC = tmp;
        this.tagColor.setBackground(this.tagC);
      }
      return;
    }
    if (e.getActionCommand().equals("Text color")) {
      Color tmp = JColorChooser.showDialog(this.parent, "Choose text color", this.textC);
      if (tmp!=null) {
        this.textC = tmp;
        this.textColor.setBackground(this.textC);
      }
      return;
    }
  }
}
