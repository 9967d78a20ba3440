/*
 * Modal dialog over the main editor frame showing the JVM's free, used and total heap in
 * kilobytes, with one button that runs garbage collection and refreshes the figures and one that
 * closes it. The numbers are read when the dialog is built and again after each collection.
 */
package clark.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MemoryStatus extends JDialog implements ActionListener{

  private JLabel freeStat;
  private JLabel usedStat;
  private JLabel totalStat;

  public MemoryStatus() {
    super(ClarkEditor.clarkFrame,"Memory Status",true);
    this.getContentPane().setLayout(new BorderLayout());
    JPanel dataPanel = new JPanel(new GridLayout(3,2,3,3));
    dataPanel.setBorder(BorderFactory.createTitledBorder("Memory Info"));
    dataPanel.add(new JLabel("Free Memory Size : "));
    freeStat = new JLabel();
    dataPanel.add(freeStat);
    JLabel comment = new JLabel("Used Memory Size : ");
    comment.setForeground(Color.red);
    dataPanel.add(comment);
    usedStat = new JLabel();
    usedStat.setForeground(Color.red);
    dataPanel.add(usedStat);
    dataPanel.add(new JLabel("Total Memory Size : "));
    totalStat = new JLabel();
    dataPanel.add(totalStat);

    this.getContentPane().add(dataPanel,BorderLayout.CENTER);

    JPanel butPanel = new JPanel();
    JButton collectGarbage = new JButton("Run Garbage Collector");
    collectGarbage.addActionListener(this);
    butPanel.add(collectGarbage);
    JButton close = new JButton("Close");
    close.addActionListener(this);
    butPanel.add(close);

    refreshData();

    this.getContentPane().add(butPanel,BorderLayout.SOUTH);

    this.pack();
    this.setLocationRelativeTo(this.getOwner());
  }

  /**
   * Free and total are each divided by 1024 before used is taken as their difference, so 5000 KB
   * total and 1200 KB free show 3800 KB used.
   */
  private void refreshData(){
    long plus,total;
    plus = Runtime.getRuntime().freeMemory();
    plus /= 1024;
    total = Runtime.getRuntime().totalMemory();
    total /= 1024;

    freeStat.setText(plus+"  KB");
    usedStat.setText((total-plus)+"  KB");
    totalStat.setText(total+"  KB");
  }

  /**
   * Runs collection, finalization and a second collection so objects released by finalizers are
   * also reclaimed, then refreshes the labels while the status bar shows progress.
   */
  private void runGC(){
    ClarkEditor.clarkFrame.setStatus("Running Garbage Collection");
    Runtime.getRuntime().gc();
    Runtime.getRuntime().runFinalization();
    Runtime.getRuntime().gc();
    refreshData();
    ClarkEditor.clarkFrame.clearStatus();
  }

  /**
   * Buttons are told apart by their label, which is JButton's default action command.
   */
  public void actionPerformed(ActionEvent e){
    if (e.getActionCommand().equals("Close")){
      this.dispose();
    }else if (e.getActionCommand().equals("Run Garbage Collector")){
      runGC();
      refreshData();
    }
  }

}
