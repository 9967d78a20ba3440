/*
 * Lists every stored key, or every XPath macro, with its XPath, and lets the user add, edit and
 * remove entries in ClarkEditor.MEMORY. The constructor copies the entries into three
 * index-aligned lists that back an EditorTableModel, and show() builds the table and buttons.
 * actionPerformed dispatches on the button text and updates MEMORY and the model together. Add and
 * Edit open a modal EKDialog and act on its getKey() result once it closes; macros are edited as a
 * SimpleKey but stored as plain strings. Exit calls dumpKeys or dumpXPathMacros before disposing.
 */
package clark.sort.keys.editor;

import clark.common.ClarkDialog;
import clark.editor.ClarkEditor;
import clark.sort.keys.ClarkKey;
import clark.sort.keys.GrammarKey;
import clark.sort.keys.SimpleKey;
import clark.sort.keys.SortKey;
import clark.sort.keys.TableSortKey;
import clark.tokenizer.TokeManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Class creating dialogue, in which you can edit
 * definitions of keys.
 */

public class KeyEditorDialog extends JDialog implements ActionListener {

    // Table model with the key data
    private EditorTableModel model;
    // Table of keys
    private JTable table;
    // Whether XPath macros are edited instead of keys
    private boolean macro;

    /**
     * Creates the key - editor dialogue.
     */
    public KeyEditorDialog(boolean macroEditor) {
        // The same class serves both editors; only the title and the macro flag differ.
        super(ClarkEditor.clarkFrame,macroEditor? "XPath Macros Editor":"Key Editor",true);
        macro=macroEditor;
        // Names of macros or keys
        Enumeration en=macro? ClarkEditor.MEMORY.getXPathMacros(): ClarkEditor.MEMORY.getKeyNames();
        // Row i of the table is names[i], xpaths[i] and types[i], so the lists must stay aligned.
        // For macros, types stays empty and the model hides the third column.
        LinkedList names=new LinkedList(),
                  xpaths=new LinkedList(),
                  types=new LinkedList();
        if (!macro) {
          // Collect name, xpath and type of each key
          while (en.hasMoreElements()) {
            String name=(String)en.nextElement();
            ClarkKey temp=ClarkEditor.MEMORY.getKey(name);
            names.add(name);
            xpaths.add(temp.getKey());
            // Mode numbers map to the labels shown in the Type column.
            switch (temp.getMode()) {
              case 1:
                types.add("Grammar");
                break;
              case 0:
                types.add("Sort");
                break;
              case 3:
                types.add("Table Sort");
                break;
            }
          }
        }
        else {
          while (en.hasMoreElements()) {
            String name=(String)en.nextElement();
            String temp=ClarkEditor.MEMORY.getXPathMacro(name);
            names.add(name);
            xpaths.add(temp);
          }
        }
        model=new EditorTableModel(names,xpaths,types);
        if (macro) model.hideType();
        // Offsets of 300 and 200 place the 535x300 scroll pane roughly at screen centre.
        setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width/2-300,
                      				 Toolkit.getDefaultToolkit().getScreenSize().height/2-200));
      }

    /**
     * Handles the dialog buttons.
     */
    public void actionPerformed(ActionEvent e) {
        // This is the very list the model displays, so get and indexOf below see the current rows.
        LinkedList list=model.getNames();
        int row=-1;
        if (table!=null)
          row=table.getSelectedRow();
        // Remove the selected row
        if (e.getActionCommand().equals("Remove")) {
          // Remove and Edit need a selected row; -1 also covers the table not yet being built by
          // show().
          if (row==-1) return;
          String name=(String)list.get(row);
          if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Are you sure that you want to remove "+(macro? "xpath macro": "key")+" "+name,"?",JOptionPane.YES_NO_OPTION)== JOptionPane.YES_OPTION) {
            if (macro)
              ClarkEditor.MEMORY.removeXPathMacro(name);
            else
              ClarkEditor.MEMORY.removeKey(name);
            // deleteRow removes the row from the parallel lists so the table stays in step with
            // MEMORY.
            model.deleteRow(row);
            table.repaint();
          }
          return;
        }
        else if (e.getActionCommand().equals("Add")) {
          // Ask for the name of the new entry
          String text=(new ClarkDialog(ClarkEditor.clarkFrame,"Name?")).showDialog("Select name for the new "+(macro? "xpath macro": "key")+":");
          if (text==null) return;
          text=text.trim();
          if (text.length()==0) return;
          // testCatName yields '1' for an acceptable name and otherwise the offending character,
          // which the message quotes.
          char tst=TokeManager.testCatName(text);
          if (tst!='1') {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,""+(macro? "XPath Macro": "Key")+" \""+text+"\" "+
                                          "has invalid symbol '"+tst+"' !","Name problem",JOptionPane.ERROR_MESSAGE);
            return;
          }
          // Duplicates are rejected by exact, case-sensitive String equality against the listed
          // names.
          if (list.indexOf(text)!=-1) {
            JOptionPane.showMessageDialog(ClarkEditor.clarkFrame,""+(macro? "XPath Macro": "Key")+" name already used!","Name problem",JOptionPane.ERROR_MESSAGE);
            return;
          }
          EKDialog dialog;
          ClarkKey newKey=null;
          String what=null;
          // Keys need a type to be chosen, macros are simple keys
          if (!macro) {
            LinkedList types=new LinkedList();
            types.add("Grammar");
            types.add("Sort");
            types.add("Table Sort");
            Object selected=what=(String)JOptionPane.showInputDialog(this,"Select new key type","Type?",JOptionPane.QUESTION_MESSAGE,new ImageIcon("resources/pic/que.gif"),types.toArray(),"Simple");
            if (selected==null) return;
            // The chosen label is told apart by its length, and what keeps the label for the new
            // row's Type column.
            switch (((String)selected).length()) {
              case 4: newKey=new SortKey(""); break;                     // "Sort".length()
              case 7: newKey=new GrammarKey(""); break;                  // "Grammar".length()
              case 10: newKey=new TableSortKey(""); break;               // "Table Sort".length()
            }
            dialog=new EKDialog(text,newKey);
          }
          else {
            newKey=new SimpleKey("");
            dialog=new EKDialog(text,newKey);
          }
          // Blocks until the modal EKDialog is disposed.
          dialog.show();
          ClarkKey temp=dialog.getKey();
          // A cancelled dialog (null) or a blank XPath adds nothing to MEMORY or to the table.
          if (temp==null || temp.getKey().trim().length()==0) return;
          if (macro) {
            ClarkEditor.MEMORY.addXPathMacro(text,temp.getKey());
          }
          else {
            ClarkEditor.MEMORY.addKey(text,temp);
          }
          model.addRow(text,temp.getKey(),what);
          if (table!=null) table.repaint();
          return;
        }
        else if (e.getActionCommand().equals("Edit")) {
          if (row==-1) return;
          String name=(String)list.get(row);
          ClarkKey temp=null;
          if (macro)
            temp=new SimpleKey(ClarkEditor.MEMORY.getXPathMacro(name));
          else
            temp=ClarkEditor.MEMORY.getKey(name);
          // The dialog works on what migrate returns for the key's own mode; MEMORY's entry is
          // stored again below only when OK returns a non-empty key.
          ClarkKey nkey=temp.migrate(temp.getMode());
          EKDialog dialog=new EKDialog(name,nkey);
          dialog.show();
          nkey=dialog.getKey();
          // Null means Cancel and changes nothing; an empty XPath is treated as a request to
          // delete, which the user confirms.
          if (nkey==null)
           {}
          else if (nkey.getKey().length()==0) {
            // Empty key: offer to remove it
            if (JOptionPane.showConfirmDialog(ClarkEditor.clarkFrame,"Do you want to remove "+(macro? "xpath macro":"key")+" "+name,"?",
                                              JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
              if (macro)
                ClarkEditor.MEMORY.removeXPathMacro(name);
              else
                ClarkEditor.MEMORY.removeKey(name);
              model.deleteRow(row);
            }
            return;
          }
          else {
            // The edited value is stored under the unchanged name, and the row keeps that name
            // while showing the new XPath.
            if (macro)
              ClarkEditor.MEMORY.addXPathMacro(name,nkey.getKey());
            else
              ClarkEditor.MEMORY.addKey(name,nkey);
            String some=nkey.getKey();
            model.updateRow(row,name,some);
            if (table!=null) table.repaint();
          }
        }
        // Not chained to the branches above; Edit reaches this test after its update, but only the
        // Exit command matches it.
        if (e.getActionCommand().equals("Exit")) {
          if (macro)
            ClarkEditor.MEMORY.dumpXPathMacros();
          else
            ClarkEditor.MEMORY.dumpKeys();
          dispose();
          return;
        }
    }
    /**
     * Builds the table and buttons and shows the dialog.
     */
    public void show() {
        // The table is created here, not in the constructor, which is why actionPerformed checks
        // it for null.
        table=new JTable(model);
        table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
        table.getColumnModel().getColumn(0).setPreferredWidth(100);
        // Column 2 exists only for keys; macro mode hides it and gives its width to the XPath
        // column: 350+80 = 430.
        if (!macro) {
          table.getColumnModel().getColumn(1).setPreferredWidth(350);
          table.getColumnModel().getColumn(2).setPreferredWidth(80);
        }
        else
          table.getColumnModel().getColumn(1).setPreferredWidth(430);
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowHeight(22);
        // Auto-resize off keeps these preferred widths; 100+430 = 530 fits inside the 535-pixel
        // scroll pane.
        table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
        JScrollPane scroller=new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(535,300));
        // Buttons
        JPanel buttons=new JPanel();
        JButton button;
        button=new JButton("Add");
        button.addActionListener(this);
        buttons.add(button);
        button=new JButton("Edit");
        button.addActionListener(this);
        buttons.add(button);
        button=new JButton("Remove");
        button.addActionListener(this);
        buttons.add(button);
        button=new JButton("Exit");
        button.addActionListener(this);
        buttons.add(button);
        getContentPane().add("Center",scroller);
        getContentPane().add("South",buttons);
        pack();
        // super.show() is needed because calling show() here would recurse into this override; the
        // modal dialog blocks until Exit disposes it.
        super.show();
      }

}
