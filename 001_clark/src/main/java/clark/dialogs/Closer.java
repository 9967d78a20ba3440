package clark.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/* Small utility class, used to close a dialog when a button is clicked. */

class Closer implements ActionListener {
   JDialog dialog;
   
   Closer (JDialog d)
      { dialog = d; }

   /**
    * Disposes the dialog given at construction, whatever button or source fires it.
    */
   public void actionPerformed(ActionEvent e)
      { dialog.dispose(); }
}
