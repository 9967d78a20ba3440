/*
 * Modal dialog for editing the per-DTD attribute sort settings that an AttrSortManager from shared
 * memory holds. The constructor snapshots the manager with undoint. Every close goes through
 * WINDOW_CLOSING, whose adapter calls undo and clear, so Cancel or the window's close box returns
 * to that snapshot. OK retakes the snapshot and writes the DTD before closing, so the same undo
 * keeps the accepted state. Add asks for an element and an attribute not yet listed, collecting
 * enumeration values from the DTD for enumerated attributes. Sort Values opens an ordering editor
 * for an enumerated row.
 */
package clark.sort;

import clark.common.ClarkDialog;
import clark.common.ClarkNewDialog;
import clark.dtd.DTD;
import clark.editor.ClarkEditor;
import clark.tokenizer.SortManager;
import clark.tokenizer.SortTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AttrSortDialog extends JDialog implements ActionListener{

  /**
   * Runs on every close, including the closes this dialog dispatches itself from OK and Cancel.
   */
  static class AttrWindowAdapter extends WindowAdapter{
    AttrSortManager model;
	private final AttrSortDialog owner;
	public AttrWindowAdapter(AttrSortDialog owner, AttrSortManager model){
      this.owner = owner;
      this.model = model;
    }
    public void windowClosing(WindowEvent e){
       model.undo();
       model.clear();
    }
  }


  private AttrSortManager model;

 private JTable table;
 private String dtdName;

 public AttrSortDialog(String dtdName){
        super(ClarkEditor.clarkFrame, "Attribute DTD Features", true);
        this.dtdName = dtdName;
        // The manager is shared state held by ClarkEditor.MEMORY; Add, Remove and Sort Values
        // change it directly, and only undo on close takes back changes that were not accepted.
        model = ClarkEditor.MEMORY.getDTDAttributeSortManager(this.dtdName);
        model.undoint(); //save the state
        this.addWindowListener(new AttrWindowAdapter(this, model));
        this.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 300,
                                 Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 250));
  }


  public void actionPerformed(ActionEvent e){
       if(e.getActionCommand().equals("OK")){
            // Clears and re-snapshots before closing, because the closing adapter also runs undo
            // and clear; undo then lands on this accepted state instead of the one taken at
            // opening.
            model.clear();
            model.undoint(); //save the state
            ClarkEditor.MEMORY.dumpDTD(dtdName);
            this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            this.dispose();
       }else if(e.getActionCommand().equals("Sort Values")){
            // getSelected returns null for rows whose attribute is not an enumeration, so only
            // enumerated rows can be reordered.
            int row = table.getSelectedRow();
            if(row != -1){

              JDialog changeName = new JDialog(this, "Change", true);
              LinkedList list = model.getSelected(row);
              if(list == null) { //it is attribute, not Enumeration
                  JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Attribute type is not Enumeration!", "Nothing to sort", JOptionPane.ERROR_MESSAGE);
                  return;
              }

              SortManager sm = new SortManager(list); //edit values
              SortTable st = new SortTable(sm);
              st.getColumnModel().getColumn(0).setPreferredWidth(50);
              st.getColumnModel().getColumn(1).setPreferredWidth(200);
              st.setRowSelectionAllowed(false);
              st.getTableHeader().setReorderingAllowed(false);
              st.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
              JScrollPane jsp = new JScrollPane(st);
              JPanel p = new JPanel(new BorderLayout());

              p.setPreferredSize(new Dimension(250,300));
              p.add(jsp);
              changeName.getContentPane().add(p);
              changeName.setSize(250, 300);
              changeName.setLocation(new Point(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - 100,
                                   Toolkit.getDefaultToolkit().getScreenSize().height / 2 - 100));
              // show blocks because the dialog is modal, so setSelected runs only after the user
              // closes the editor, copying back the order held in sm.tsort.
              changeName.show();
              model.setSelected(row, sm.tsort);
            }else{
                 JOptionPane.showMessageDialog(ClarkEditor.clarkFrame, "Select row first!", "Nothing to sort", JOptionPane.ERROR_MESSAGE);
            }


       }else if(e.getActionCommand().equals("Add")){
              DTD dtd = ClarkEditor.MEMORY.getDTD(dtdName);

              LinkedList tagDefs = new LinkedList(); //tag defs
              ListIterator iter = dtd.getAllTagsSorted();
              while(iter.hasNext())
               tagDefs.add(iter.next());

              // A null or blank element choice cancels the whole Add.
              String temp = new ClarkNewDialog(tagDefs.toArray(), null, "Choose Element").showDialog(null);

              if(temp == null || temp.trim().length() == 0)
               return;
              String elemStr = temp.trim();
              // Declared elements offer their DTD attributes; an undeclared element falls through
              // to typing the attribute name by hand.
              boolean defined = dtd.isElementDeclared(elemStr);
              LinkedList list = model.getAttributes(elemStr);
              LinkedList enumerations = null;
              String attrStr;

              if(defined){//here you have attributes
                    try{
                       Object[] possibilities = null;
                       LinkedList possibilities1 = new LinkedList();
                       try{
                           possibilities = dtd.getAttributesSorted(elemStr); //all attributes

                           // Attributes already in the model for this element are filtered out; if
                           // the DTD lookup throws, that is ignored and the chooser gets whatever
                           // possibilities holds at that point.
                           for(int i = 0; i< possibilities.length; i++){
                               if(list.indexOf(possibilities[i]) != -1)
                                 continue;
                               possibilities1.add(possibilities[i]);
                           }
                           possibilities = possibilities1.toArray();
                       }catch(Exception ignore){}

                       temp = new ClarkNewDialog(true, possibilities, null, "Choose Attribute").showDialog(null);

                       if(temp == null || temp.trim().length() == 0)
                        return;
                       elemStr = elemStr.trim(); //element

                       attrStr = temp;


                       // Loops until the user picks a name not yet listed for this element, or
                       // cancels.
                       while(list.indexOf(attrStr) != -1){ //this attribute is choosen, but is already defined
                         temp = new ClarkNewDialog(true, possibilities, null, "Attribute already defined! Choose again!").showDialog(attrStr);

                         if(temp == null || temp.trim().length() == 0)
                          return;
                         attrStr = temp.trim();
                       }
                       //here you get attribute ID, lets see is it enumerated

                       if(possibilities1.indexOf(attrStr) != -1){ // this is not fixed attribute, you can add it

                         dtd.getAttributeDefault(elemStr, attrStr);
                         int type = dtd.getAttributeType(elemStr, attrStr);

                         //enumerated values
                         if(type == 5){//just get the enum values
                            enumerations = new LinkedList();
                            // Splits a domain such as (a|b|c) into its values. substring(1) drops
                            // the opening parenthesis, leaving a|b|c). Each pass scans to the next
                            // | or ) and adds the text before it: a first, then b from b|c), then
                            // c, and it stops at the closing parenthesis.
                            String dom = dtd.getAttributeDomain(elemStr, attrStr).substring(1);
                            int nom, found;
                            while(dom.length() > 0){
                                found = 0;
                                // Starting the scan at index 1 means each value is at least one
                                // character, so a separator at index 0 is never taken as the end
                                // of a value.
                                nom = 1;
                                while(true){
                                 if(dom.charAt(nom) != '|' && dom.charAt(nom) != ')'){
                                    nom++;
                                    continue;
                                 }

                                 enumerations.add(dom.substring(0, nom));

                                 if(dom.charAt(nom) == ')'){
                                  found = 1;
                                  break;
                                 }
                                 break;
                                }
                                if(found == 1)
                                  break;
                                dom = dom.substring(nom + 1);
                            } //filled list

                         }
                       } // is not fixed
                    }catch(Exception ignore){
                            // Any DTD lookup or parse failure, for example a domain with no
                            // closing parenthesis that makes charAt run past the end, abandons the
                            // Add with nothing added.
                            return;
                    }
              }else{//having to enter attribute manually
                    // Undeclared elements have no attribute list to choose from, so the name is
                    // typed in; the loop below rejects names already listed for the element.
                    temp = new ClarkDialog(this, null).showDialog("Enter attribute name :");
                    if(temp == null || temp.length() == 0)
                     return ;
                    attrStr = temp.trim();

                    while(list.indexOf(attrStr) != -1){//attribute is defined
                       temp = new ClarkDialog(this, "Attribute already defined!").showDialog("Enter new attribute name :", attrStr);

                       if(temp == null || temp.trim().length() == 0)
                        return ;

                       attrStr = temp.trim();
                    }

              }//attribute has been chosen here eventually

              // enumerations is null unless the chosen attribute is a declared enumeration; fire
              // then refreshes the table from the model.
              model.addRow(elemStr, attrStr, enumerations); // this info is OK to be added

              ((AttrTableModel)table.getModel()).fire();
       }else if(e.getActionCommand().equals("Remove")){
             int row = table.getSelectedRow();
             if(row == -1)
              return ;
             // Nothing happens without a selected row; fire refreshes the view after the removal.
             model.removeRow(row);
             ((AttrTableModel)table.getModel()).fire();
       }else if(e.getActionCommand().equals("Cancel")){
            // Cancel closes through the same WINDOW_CLOSING path, so the adapter reverts the
            // manager.
            this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            this.dispose();
       }

  }


  /**
   * Builds the content on each show, so table exists only from here on, and actionPerformed relies
   * on it being set.
   */
  public void show(){
      JComboBox cb = new JComboBox();
      // The blank first item gives an empty choice ahead of the tokenizer names for column 3.
      cb.addItem("");

      for(Enumeration names = ClarkEditor.MEMORY.getTokenizersNames(); names.hasMoreElements(); )
       cb.addItem(names.nextElement());

      this.getContentPane().setLayout(new BorderLayout());
      table = new JTable(new AttrTableModel(model));
      table.setFont(ClarkEditor.SYSINFO.getTableViewFont());
      table.getTableHeader().setReorderingAllowed(false);

      table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(cb));
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      table.setRowSelectionAllowed(true);
      table.setRowHeight(22);
      JPanel p = new JPanel(new FlowLayout());

      JPanel p1 = new JPanel(new BorderLayout());
      JScrollPane jsp = new JScrollPane(p);
      JScrollPane jsp1 = new JScrollPane(table);
      p1.add(jsp);

      JButton b = new JButton("Sort Values");
      b.addActionListener(this);
      p.add(b);
      b = new JButton("Add");
      this.getRootPane().setDefaultButton(b);
      b.addActionListener(this);
      p.add(b);
      b = new JButton("Remove");
      this.getRootPane().setDefaultButton(b);
      b.addActionListener(this);
      p.add(b);
      p.add(new JLabel("     "));
      b = new JButton("OK");
      // setDefaultButton is called several times; the last call, on OK, is the one in effect, so
      // Enter triggers OK.
      this.getRootPane().setDefaultButton(b);
      b.addActionListener(this);
      p.add(b);
      b = new JButton("Cancel");
      b.addActionListener(this);
      p.add(b);

      jsp1.setPreferredSize(new Dimension(500,300));

      this.getContentPane().add("Center", jsp1);
      this.getContentPane().add("South", p1);
      pack();
      super.show();
  }



}
