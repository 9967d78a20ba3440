/*
 * Modal picker over every tokenizer name in ClarkEditor.MEMORY; TokeDialog uses it to pick a new
 * parent. showDialog fills the list and blocks in show() until actionPerformed disposes the
 * dialog. It returns the chosen name, or null.
 */
package clark.tokenizer;

import clark.dtd.DTDImpl;
import clark.editor.ClarkEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class TokenizerChooser extends JDialog implements ActionListener {
     int c=0;
     JList tms;
     boolean cancel=true;

     public TokenizerChooser(String title) {
        super(ClarkEditor.clarkFrame,title,true);

     }
     public String  showDialog() {
       LinkedList v=new LinkedList();
       Enumeration en=ClarkEditor.MEMORY.getTokenizersNames();
       while(en.hasMoreElements()) DTDImpl.insertElementInList(v,(String)en.nextElement());
       Vector names=new Vector();
       names.addAll(v);
        JScrollPane sp;
        JPanel panel;
        JButton b;
        tms=new JList(names);
        tms.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sp=new JScrollPane();
        sp.getViewport().add(tms);
        panel=new JPanel();
        panel.setLayout(new FlowLayout());
        b=new JButton("OK");
        b.addActionListener(this);
        panel.add(b);
        this.getRootPane().setDefaultButton(b);
        b=new JButton("Cancel");
        b.addActionListener(this);
        panel.add(b);
        this.getContentPane().add("Center",sp);
        this.getContentPane().add("South",panel);
        this.setSize(400,200);
        this.show();
        // cancel stays true unless OK was pressed with a row selected, so Cancel or the window
        // close box yield null.
        if(cancel) return null;
        else return (String)tms.getSelectedValue();
     }

     public void actionPerformed(ActionEvent ae) {
        if(ae.getActionCommand().equals("OK")) {
           if(tms.getSelectedIndex()>-1) {
              cancel=false;
              this.dispose();
            }
            else {
              // The error is parented on the main frame rather than this dialog, and the chooser
              // stays open for another try.
              JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,"Please, choose a tokenizer !","Error!",JOptionPane.ERROR_MESSAGE);
              return;
            }
        }

     if(ae.getActionCommand().equals("Cancel")) this.dispose();
    }
}
