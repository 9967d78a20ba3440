package clark.urlLoader;

import clark.charConverter.CharManager;
import clark.common.ClarkComboBox;
import clark.editor.ClarkEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** class <tt>URLLoader</tt> provides a dialog for retrieving an XML document
 from a given URL address and importing it into the document editor.
 */
public class URLLoader extends JDialog implements ActionListener {
    /** the reference to the connection thread that downloads data */
    private URLConnector connection;

    /** the combo box for entering the URL address */
    private ClarkComboBox addrField;

    /** the button which triggers downloading */
    JButton startButton;

    /**  the window status bar */
    JLabel statusBar;

    /** the combo box to choose the character encoding for the downloaded text */
    JComboBox encChooser;

    /** constructs a new <tt>URLLoader</tt> dialog unit
     * @param parent reference to the parent window
     */
    public URLLoader(JFrame parent) {
        // Modal dialog; the download itself runs on a separate URLConnector thread so this window
        // stays responsive.
        super(parent, "URL Loader", true);
        JPanel addrPanel = new JPanel();
        addrPanel.add(new JLabel("URL: "));
        addrField = ClarkComboBox.createURLComboBox();
        addrField.setPreferredSize(new Dimension(400, 20));
        addrPanel.add(addrField);
        startButton = new JButton("Retrieve");
        startButton.addActionListener(this);
        // Enter triggers Retrieve, and the same button becomes Cancel while a download is running.
        this.getRootPane().setDefaultButton(startButton);
        addrPanel.add(startButton);

        int chCorr = ClarkEditor.SYSINFO.getCharCorrector();
        String corrAddon = "";
        // When a character corrector is configured, its name is appended to the ASCII entry
        // because it changes how ASCII text is read.
        if(chCorr > 0) corrAddon = " / "+ CharManager.getEncName(chCorr);
        encChooser = new JComboBox();
        encChooser.addItem("ASCII Text File"+corrAddon);
        encChooser.addItem("UNICODE (UTF-8) Text File");
        encChooser.addItem("UNICODE (UTF-16BE) Text File");
        encChooser.addItem("UNICODE (UTF-16LE) Text File");
        // The item order must match the encoding ids used by URLConnector: the selected index is
        // passed on as the encoding.
        encChooser.setSelectedIndex(ClarkEditor.SYSINFO.getInEncoding());
        JPanel encPanel = new JPanel();
        encPanel.add(encChooser);

        statusBar = new JLabel(" Status: idle");
        statusBar.setForeground(Color.blue);

        this.getContentPane().setLayout(new GridLayout(3, 1, 5, 5));
        this.getContentPane().add(addrPanel);
        this.getContentPane().add(encPanel);
        this.getContentPane().add(statusBar);
        this.pack();
        this.setLocationRelativeTo(parent);
    }

    /** handles triggered events
     * @param e event object
     */
    public void actionPerformed(ActionEvent e) {
        // The button's label doubles as its action command, so the branch taken follows the label
        // set below.
        if (e.getActionCommand().equals("Retrieve")) {
            // Ignores a second Retrieve while a download thread is still running.
            if (connection != null && connection.isAlive()) {
                return;
            }

            String addr = addrField.getText().trim();
            if (addr.length() == 0) {
                return;
            }
            else {
                // Any non-empty address is recorded in history, even one that then fails URL
                // parsing.
                ClarkEditor.SYSINFO.updateUrlHistory(addr);
            }
            URL urlQuery = null;
            try {
                urlQuery = new URL(addr);
            } catch (Exception exc) {
                JOptionPane.showMessageDialog(this, "Invalid URL:\n" + exc.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            startButton.setText("Cancel");
            connection = new URLConnector(this, urlQuery, (short)encChooser.getSelectedIndex());
            connection.start();
        }
        else if (e.getActionCommand().equals("Cancel")) {
            // Interrupts repeatedly until the thread ends, since a single interrupt may be cleared
            // inside the thread's sleep calls; this blocks the event thread until then.
            while (connection.isAlive()) {
                connection.interrupt();
                try {
                    Thread.sleep(10);
                } catch (Exception irrExc) {
                }
            }
            startButton.setText("Retrieve");
        }
    }
}
