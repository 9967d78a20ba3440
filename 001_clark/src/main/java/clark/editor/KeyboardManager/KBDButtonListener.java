/*
 * Lets the user choose the active keyboard from a popup menu that appears when the right mouse
 * button is released over the component this listener is attached to. mouseReleased builds the
 * menu from KeyboardManager's names. Choosing an item sends its action command back through
 * actionPerformed to KeyboardManager.activateKBD.
 */
package clark.editor.KeyboardManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class KBDButtonListener implements ActionListener, MouseListener{
    public void actionPerformed(ActionEvent ev){
        String cmd = ev.getActionCommand();
        if(cmd.equals("Default"))
            cmd="";
        // The command is the keyboard name, or an empty string for the default entry.
        KeyboardManager.activateKBD(cmd,true);
    }

    public void mouseClicked(MouseEvent ev){}
    public void mousePressed(MouseEvent ev){}
    public void mouseReleased(MouseEvent ev){
        if( ( ev.getModifiers() & InputEvent.BUTTON3_MASK ) > 0 ){
            JPopupMenu pop = new JPopupMenu();
            String name=KeyboardManager.kbdName;
            // The default entry is checked when no keyboard name is set or the name is empty.
            JCheckBoxMenuItem mi = new JCheckBoxMenuItem("0.  Default",name==null || name.length()==0);
            mi.addActionListener( this );
            mi.setActionCommand("");
            pop.add( mi );
            pop.addSeparator();
            Enumeration e = KeyboardManager.getKBDNames();
            int counter=1;
            while( e.hasMoreElements() ){
                String nn = (String)e.nextElement();
                // Names are numbered from 1 after the default, so the second reads "2.  name";
                // only the entry equal to the current name is checked.
                mi=new JCheckBoxMenuItem(""+counter+".  "+nn,nn.equals(name));
                mi.setActionCommand(nn);
                mi.addActionListener( this );
                pop.add( mi );
                counter++;
            }
            pop.pack();
            // Subtracting the preferred width from x opens the menu to the left of the pointer.
            pop.show(ev.getComponent(),ev.getX()-pop.getPreferredSize().width,ev.getY());
        }
    }
    public void mouseEntered(MouseEvent ev){}
    public void mouseExited(MouseEvent ev){}
}
