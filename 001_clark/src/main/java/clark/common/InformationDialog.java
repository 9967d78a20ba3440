/*
 * Modal progress dialog for a long operation: a read-only log area, a progress bar, a Copy to
 * Clipboard button and one button that reads Stop, then Close. A worker calls init(min, max), then
 * addMessage and incBar as it goes, polls isRunning to learn whether the user pressed Stop, and
 * calls stop() when done. Cancelling takes two steps: the Stop click only disables the button and
 * clears running, and the next isRunning call turns that disabled button into the cancelled
 * display.
 */
package clark.common;

import clark.editor.ClarkEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InformationDialog extends JDialog
        implements ActionListener {
    private JPanel mainPanel;
    private JButton exit, copy;
    private JScrollPane pan;
    private JTextArea area;
    private JProgressBar bar;
    private boolean running = false;

    public InformationDialog(JDialog father, String infTitle) {
        // The true flag makes the dialog modal to its parent dialog.
        super(father, infTitle, true);

        mainPanel = new JPanel(new BorderLayout());
        area = new JTextArea();
        area.setFont(ClarkEditor.SYSINFO.getTableViewFont());
        area.setEditable(false);
        area.setBackground(Color.lightGray);
        area.setMargin(new Insets(0, 5, 10, 5));
        pan = new JScrollPane(area);
        pan.setPreferredSize(new Dimension(450, 200));
        mainPanel.add(pan, BorderLayout.CENTER);

        JPanel southPanel = new JPanel(new GridLayout(2, 1));
        JPanel barPanel = new JPanel();
        southPanel.add(barPanel);

        bar = new JProgressBar();
        bar.setPreferredSize(new Dimension(440, 20));
        bar.setStringPainted(true);
        barPanel.add(bar);

        JPanel butPanel = new JPanel();
        southPanel.add(butPanel);

        copy = new JButton("Copy to Clipboard");
        copy.addActionListener(this);
        copy.setEnabled(false);
        butPanel.add(copy);

        exit = new JButton("Stop");
        exit.addActionListener(this);
        butPanel.add(exit);
        // Runs while running is still false, so the bar shows green "Completed" until init is
        // called.
        updateRunningStatus();

        mainPanel.add(southPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel);

        pack();
        setLocationRelativeTo(getOwner());
    }

    public void actionPerformed(ActionEvent e) {
        // Commands are matched against button labels: with no explicit action command Swing uses
        // the button text, so relabelling exit as "Close" switches it from stopping to disposing.
        if (e.getActionCommand().equals("Copy to Clipboard")) {
            // select all the text in the dump area
            area.selectAll();
            area.copy();
            return;
        }
        if (e.getActionCommand().equals("Close")) {
            dispose();
            return;
        }
        if (e.getActionCommand().equals("Stop")) {
            // A Stop click when nothing runs is ignored; otherwise disabling the button is the
            // signal isRunning later detects.
            if (!running)
                return;
            exit.setEnabled(false);
            running = false;
            return;
        }
    }

    public void addMessage(String message) {
        // The append and the caret move are done under one lock on the area so two callers do not
        // interleave them.
        synchronized (area) {
            area.append(message);
            // Moving the caret to the end makes the scroll pane follow the newest text.
            area.setCaretPosition(area.getText().length() - 1);
        }
    }

    /**
     * Clears the previous log and sets the bar to min, so one dialog can be used for several runs.
     */
    public void init(int min, int max) {
        running = true;
        area.setText("");
        updateRunningStatus();
        bar.setMinimum(min);
        bar.setMaximum(max);
        bar.setValue(min);
    }

    public void stop() {
        running = false;
        updateRunningStatus();

        copy.setEnabled(true);
        exit.setText("Close");
        exit.setEnabled(true);
    }

    public void incBar() {
        // No bound check here; the bar's model keeps values within its range, so extra calls past
        // max leave it at max.
        int value = bar.getValue();
        value++;
        bar.setValue(value);
    }

    public void updateRunningStatus() {
        if (running) {
            bar.setForeground(Color.red);
            // A null string makes the bar paint its percentage while the operation runs.
            bar.setString(null);
        }
        else {
            bar.setForeground(Color.green);
            bar.setString("Completed");
        }
    }

    public boolean isRunning() {
        // The exit button is disabled only by a Stop click while running; restoring it to an
        // enabled Close means this cancel branch runs once per cancellation.
        if (!exit.isEnabled()) {
            exit.setText("Close");
            exit.setEnabled(true);

            addMessage("Operation cancelled by user!");
            bar.setValue(bar.getMaximum());
            bar.setForeground(Color.red);
            bar.setString("Cancelled");
            copy.setEnabled(true);
        }
        // False both after a cancellation and after stop().
        return running;
    }
} // InformationDialog
