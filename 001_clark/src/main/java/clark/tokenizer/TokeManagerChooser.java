/*
 * Modal picker listing only the primitive tokenizers held in ClarkEditor.MEMORY. showDialog builds
 * the list and buttons, then blocks in show() until actionPerformed disposes the dialog. It
 * returns the selected name, or null when the dialog was cancelled or closed.
 */
package clark.tokenizer;

import clark.editor.ClarkEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TokeManagerChooser  extends JDialog implements ActionListener {
     JList tms;
     /**
      * Starts true and is cleared only by OK with a selection, so closing the window or pressing
      * Cancel makes showDialog return null.
      */
     boolean cancel=true;

     public TokeManagerChooser(String title) {
        super(ClarkEditor.clarkFrame,title,true);

     }
     public String  showDialog() {
        JScrollPane scroll;
        JPanel panel;
        JButton b;
        Enumeration e=ClarkEditor.MEMORY.getTokenizersNames();
        Vector v=new Vector();
        while (e.hasMoreElements()) {
        Object obj=e.nextElement();
        // the enumeration holds tokenizer names; look up each tokenizer to test it
        if(ClarkEditor.MEMORY.getTokenizer((String)obj).isPrimitive()) v.add(obj);
      }
        tms=new JList(v);
        tms.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scroll=new JScrollPane();
        scroll.getViewport().add(tms);
        panel=new JPanel();
        panel.setLayout(new FlowLayout());
        b=new JButton("OK");
        this.getRootPane().setDefaultButton(b);
        b.addActionListener(this);
        panel.add(b);
        b=new JButton("Cancel");
        b.addActionListener(this);
        panel.add(b);
        this.getContentPane().add("Center",scroll);
        this.getContentPane().add("South",panel);
        this.setSize(400,200);
        this.show();
        // Runs only after the modal dialog has been disposed.
        if(cancel) return null;
        else return (String)tms.getSelectedValue();
     }

     public void actionPerformed(ActionEvent ae) {
      if(ae.getActionCommand().equals("OK")) {
           // OK without a selection shows an error and keeps the dialog open for another choice.
           if(tms.getSelectedIndex()>-1)
            {
              cancel=false;
              this.dispose();
            }
            else {
              JOptionPane.showMessageDialog(this,"Please, choose a tokenizer !","Error!",JOptionPane.ERROR_MESSAGE);
              return;
            }
        }

     if(ae.getActionCommand().equals("Cancel")) this.dispose();
    }
}
