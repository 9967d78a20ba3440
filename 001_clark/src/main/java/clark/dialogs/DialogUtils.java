/*
 * Shows modal message dialogs. Each public overload creates a modal JDialog owned by the given
 * frame or dialog. The text overloads first wrap their string in a read-only text area. Every path
 * ends in showResultDialogAux, which lays the content out with an OK button and displays it.
 */
package clark.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Utility class, containing static methods for showing a message dialog.
 */

public class DialogUtils {
   public static void showResultDialog(Frame parent, String title, String text)
   {
      showResultDialog(new JDialog(parent, title, true), text);
   }
   public static void showResultDialog(Dialog parent, String title, String text)
   {
      showResultDialog(new JDialog(parent, title, true), text);
   }

   
   public static void showResultDialog(Dialog parent, String title, JComponent panel)
   {
      showResultDialogAux(new JDialog(parent, title, true), panel);
   }
   
   
   /**
    * The caret is moved to position 0 so the scroll pane opens at the start of a long text rather
    * than at its end.
    */
   private static void showResultDialog(JDialog dialog, String text) {
      JTextArea tf = new JTextArea(text);
      tf.setEditable(false);
      tf.setCaretPosition(0);
      tf.setBackground(Color.lightGray);
      tf.setMargin(new Insets(5,10,5,10));
      
      showResultDialogAux(dialog, tf);
   }
   
   private static void showResultDialogAux(JDialog dialog, JComponent panel)
   {
      
      JPanel cont = new JPanel(new BorderLayout());
      cont.add(new JScrollPane(panel), BorderLayout.CENTER);
      JButton ok = new JButton("OK");
      dialog.getRootPane().setDefaultButton(ok);
      ok.setDefaultCapable(true);
      JPanel buttons = new JPanel();
      ok.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dialog.dispose();
         }});
      buttons.add(ok);
      cont.add(buttons, BorderLayout.SOUTH);
      dialog.getContentPane().add(cont);
      dialog.pack();
      // The fixed 500x300 size replaces the packed size, so long content scrolls inside the dialog
      // instead of making it grow.
      dialog.setSize(500, 300);
      dialog.setLocationRelativeTo(dialog.getOwner());
      dialog.getRootPane().setDefaultButton(ok);
      // The dialog was created modal, so this call blocks the caller until the dialog is closed,
      // for instance by the OK button's dispose.
      dialog.show();

   }
}
